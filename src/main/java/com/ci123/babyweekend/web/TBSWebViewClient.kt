/*
 * Intercepts each URL a TBS web view tries to load in the host activity and routes it by substring
 * tests on the URL. A refresh marker reloads the page. Known action markers open the activity
 * detail, post detail, box or post-list screens, passing extras in a Bundle. Other markers close
 * the host, load an oauth URL with JavaScript on, or hand the URL to an external viewer or the
 * dialer. The tests run in a fixed if/else order, so the first marker found wins even when a URL
 * carries several, and the cloasble flag decides whether the host finishes after opening the
 * activity detail.
 */
package com.ci123.babyweekend.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ci123.babyweekend.DetailActivity
import com.ci123.babyweekend.MyBoxActivity
import com.ci123.babyweekend.PostDetailActivity
import com.ci123.babyweekend.PostListActivity
import com.ci123.babyweekend.R
import com.ci123.babyweekend.util.AppUtils
import com.ci123.babyweekend.util.MainHandlerGlobal
import com.ci123.babyweekend.util.SPUtils
import com.ci123.babyweekend.util.kot.goToActivityByCustomizedIntent
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * @description : TBS webViewClient，拦截页面内的跳转链接并分发到对应页面
 **/
open class TBSWebViewClient(private val host: Activity,private var cloasble:Boolean) : WebViewClient() {

    /**
     * Returns true for every URL except one that reaches the last else without matching a phone
     * pattern. That URL gets the superclass's answer. The annotation covers the oauth branch,
     * which turns JavaScript on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Checked first, so any URL holding isrefresh=1 reloads the current page whatever other
        // markers it has, and that URL is not loaded itself.
        if(url.contains("isrefresh=1")) {
            webView.reload()
        } else {
            // Both a view page path and act_id must appear; e.g. .../weekend/view.php?act_id=12
            // gives act_id "12" through getQueryParameter.
            if((url.contains("weekend/view.php") || url.contains("weekend/view_new.php"))
                && url.contains("act_id")){
                //活动详情
                val actid = Uri.parse(url).getQueryParameter("act_id")
                val intent = Intent(host,DetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("act_id",actid)
                // The detail screen receives fixed act_type and origin values for links opened
                // here, and order_from carries the host's simple class name.
                bundle.putInt("act_type",3)
                bundle.putInt("origin",10)
                bundle.putString("order_from",host.javaClass.simpleName)
                intent.putExtras(bundle)
                // resolveActivity returns null when no component handles the intent, so a toast is
                // shown instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(host.packageManager) == null) {
                    MainHandlerGlobal.retrieve().toast("未找到对应的Activity!")
                } else {
                    host.startActivity(intent)
                    host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                }
                // Runs whether or not the start succeeded, so with cloasble true the host closes
                // even after the toast.
                if (cloasble) {
                    host.finish()
                }
            } else {
                // indexOf(...) > -1 is a plain contains test. ios:back finishes the host and plays
                // the slide-out exit animation.
                if (url.indexOf("ios:back", 0) > -1) {

                    host.finish()
                    // 退出动画,第一个为进入的activity的动画,第二个为退出的activity的动画
                    host.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out)

                } else {
                    // action=close also finishes the host, but it plays the slide-in pair used
                    // when opening screens, unlike the ios:back branch.
                    if (url.indexOf("action=close", 0) != -1) {
                        host.finish()
                        host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                    } else {

                        if (url.indexOf("action=oauth", 0) != -1) {
                            val ws = webView.settings
                            ws.javaScriptEnabled = true
                            val url_oauth = url.substring(0, url.indexOf("action=oauth", 0) - 1)
                            webView.loadUrl(url_oauth)


                        } else if (url.contains("action=goto_postdetail")) {
                            // Takes everything after the first '?'. With no '?', indexOf gives -1
                            // and -1+1 is 0, so the whole URL is used. It then splits on '&', and
                            // dropLastWhile removes empty pieces left by a trailing '&'.
                            val postdetail = url.substring(url.indexOf("?", 0) + 1)
                            val  postarray = postdetail.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            var post_id_first = ""
                            // Keeps the first parameter that starts with id= after spaces are
                            // trimmed, and ignores any later ones; a=1&id=42&id=7 gives id=42.
                            for (po in postarray) {
                                if (po.trim { it == ' ' }.startsWith("id=")) {
                                    post_id_first = po.trim { it == ' ' }
                                    break
                                }
                            }
                            // Splitting id=42 on '=' gives [id, 42], so index 1 is the post id. If
                            // no id= parameter was found, or it is a bare id= whose empty piece is
                            // dropped, index 1 is missing and the method returns true without
                            // opening anything.
                            val post_arry = post_id_first.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val post_id = post_arry.getOrNull(1) ?: return true
                            val intent = Intent(host, PostDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("post_id", post_id)
                            intent.putExtras(bundle)

                            if (intent.resolveActivity(host.packageManager) == null) {
                                MainHandlerGlobal.retrieve().toast("未找到对应的Activity!")

                            } else {

                                host.startActivity(intent)
                                host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                            }


                            return true


                        } else if (url.contains("action=goto_box")) {
                            // The box screen receives the unchanged URL, markers included.
                            val intent = Intent(host, MyBoxActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("url", url)
                            intent.putExtras(bundle)

                            if (intent.resolveActivity(host.packageManager) == null) {
                                MainHandlerGlobal.retrieve().toast("未找到对应的Activity!")

                            } else {
                                host.startActivity(intent)
                                host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                            }
                        } else if (url.contains("newwebview=1")) {
                            // Builds the URL for a new box screen from stored values. SPUtils
                            // reads user_id, qq_id and home_city_code, each with "0" as its
                            // default.
                            val version = AppUtils.getIntVersionName(host)
                            //获取新资源
                            val user_id = SPUtils.getString(host, "user_id", "0")
                            val qq_id = SPUtils.getString(host, "qq_id", "0")
                            val city_id = SPUtils.getString(host, "home_city_code", "0")

                            val getbox_url = url.substring(0, url.indexOf("newwebview=1", 0) - 1)
                            var url_box: String? = null
                            if (getbox_url.contains("?")) {
                                url_box = getbox_url + "&user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + version
                            } else {
                                url_box = getbox_url + "?user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + version
                            }

                            val intent = Intent(host, MyBoxActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("url", url_box)
                            intent.putExtras(bundle)

                            if (intent.resolveActivity(host.packageManager) == null) {
                                MainHandlerGlobal.retrieve().toast("未找到对应的Activity!")

                            } else {
                                host.startActivity(intent)
                                host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                            }
                        } else if (url.contains("action=goto_postlist")) {
                            val url_postlist = url.substring(0, url.indexOf("action=goto_postlist", 0) - 1)
                            val putstrKey = url_postlist.substring(url.indexOf("?s=", 0) + 3, url_postlist.length)
                            // The key goes into the search URL still encoded, and its decoded form
                            // is used only for the title.
                            val url_search = "http://www.service.example/ios/api/adr_search_list.php?key=$putstrKey"

                            var item_name = ""
                            // If UTF-8 were reported unsupported, the exception is swallowed and
                            // item_name stays empty.
                            try {
                                item_name = URLDecoder.decode(putstrKey, "utf-8")
                            } catch (e: UnsupportedEncodingException) {
                            }

                            // Titles longer than seven characters are cut to seven followed by
                            // "...", so a nine-character name shows its first seven.
                            if (item_name.length > 7) {
                                item_name = item_name.substring(0, 7) + "..."
                            }

                            val intent = Intent(host, PostListActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("url", url_search)
                            bundle.putString("jsonname", "search")
                            bundle.putString("item_name", item_name)
                            intent.putExtras(bundle)
                            if (intent.resolveActivity(host.packageManager) == null) {
                                MainHandlerGlobal.retrieve().toast("未找到对应的Activity!")
                            } else {
                                host.startActivity(intent)
                                host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                            }
                        } else if (url.contains("action=goto_out")) {
                            // 外站连接
                            host.goToActivityByCustomizedIntent(optional = {

                                it.action = Intent.ACTION_VIEW

                                it.data = Uri.parse(url)
                            })
                        } else if (url.indexOf("ios:mamabbs_closeWebview", 0) > -1) {
                            // ios:mamabbs_closeWebview closes the host with the same animation
                            // pair as action=close.
                            host.finish()
                            host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                        }else{
                            // The mobile pattern matches tel: followed by 1 and ten more digits,
                            // eleven in all. The landline pattern matches a three-digit code with
                            // eight digits, or a four-digit code with seven or eight, joined by a
                            // hyphen. matches() needs the whole URL to fit, so tel:010-12345678
                            // matches and tel:010-12345678?x=1 does not.
                            val pattern = Pattern.compile("^tel:1[0-9]\\d{9}")
                            val patternTel = Pattern.compile ("^tel:(\\d{3}-\\d{8}|\\d{4}-\\d{7,8})")
                            val matcherPhone: Matcher = pattern.matcher(url)
                            val matcherTel: Matcher = patternTel.matcher(url)

                            // The value of the when is returned, so an unmatched URL gets the
                            // superclass's answer instead of the shared true below.
                            return when {

                                // A matching number opens the dialer with the number filled in and
                                // does not place the call.
                                matcherPhone.matches() || matcherTel.matches() -> {

                                    // 拨打电话函数

                                    host.goToActivityByCustomizedIntent(optional = {
                                        it.action = Intent.ACTION_DIAL
                                        it.data = Uri.parse(url)
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    })

                                    return true

                                }

                                else -> super.shouldOverrideUrlLoading(webView, url)

                            }
                        }
                    }
                }
            }
        }
        // Reached by every branch that does not return early, including reload, finish and
        // external-link cases, so the web view itself never loads those URLs.
        return true
    }

}
