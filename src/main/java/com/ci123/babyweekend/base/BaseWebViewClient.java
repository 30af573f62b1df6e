/*
 * Intercepts page navigations in a hosting activity's WebView and turns recognized URL markers
 * into native actions: closing the activity, reloading without a marker, opening post detail, box,
 * post list or activity detail screens, handing the URL to an outside viewer, or opening the
 * dialer. Activity-detail URLs carrying act_id go straight to DetailActivity and finish the
 * current screen. Every other URL is tested against the markers in a fixed order, where the first
 * match wins and returns true. URLs matching nothing fall back to the default WebViewClient
 * handling. All branches share the activity field for starting screens, transitions and reading
 * stored preferences.
 */
package com.ci123.babyweekend.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostDetailActivity;
import com.ci123.babyweekend.PostListActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseWebViewClient extends WebViewClient {

    /**
     * Every matched branch dereferences this, so it must be set before any intercepted navigation.
     */
    public BaseActivity activity = null;

    public BaseWebViewClient(BaseActivity mactivity) {
        activity = mactivity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Because && binds tighter than ||, this branch runs when the URL names neither view page,
        // or when it lacks act_id. For example, "…/weekend/view.php?act_id=5" goes to the else
        // branch, while "…/weekend/view.php?id=5" stays here.
        if(!url.contains("weekend/view.php") && !url.contains("weekend/view_new.php") || !url.contains("act_id")){
            if (url.indexOf("ios:back") > -1) {
                activity.finish();
                activity.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
                return true;
            }
            if (url.indexOf("action=close") != -1) {
                Log.i("cwt", "跳转3");
                activity.finish();
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }

            if (url.indexOf("action=oauth") != -1) {
                Log.i("cwt", "跳转4");
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(url.substring(0, url.indexOf("action=oauth") - 1));
                return true;
            }

            if (url.indexOf("action=goto_postdetail") != -1) {
                Log.i("cwt", "跳转5");
                // 跳转到帖子详情
                Intent intent = new Intent();
                intent.setClass(activity, PostDetailActivity.class);
                Bundle bundle = new Bundle();

                // indexOf returns -1 when there is no "?", so the whole URL is then scanned as the
                // query.
                String tail = url.substring(url.indexOf("?") + 1);
                String[] strings = tail.split("&");
                String strId = "";
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i].trim().startsWith("id=")) {
                        strId = strings[i].trim();
                        break;
                    }
                }

                // "id=42" splits into ["id","42"], giving post_id "42". With no id parameter strId
                // stays empty, split yields one element, and the navigation is consumed without
                // opening anything.
                String[] idParts = strId.split("=");
                if (idParts.length < 2) {
                    return true;
                }
                bundle.putString("post_id", idParts[1]);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }

            if (url.indexOf("action=goto_box") != -1) {
                Log.i("cwt", "跳转8");
                String url_w = "";
                String city_id = "";
                String user_id = "";
                String qq_id = "";
                url_w = AppUtils.getIntVersionName(activity);
                // Stored values default to "0" when absent, so the appended parameters are always
                // present.
                user_id = SPUtils.getString(activity, "user_id", "0");
                qq_id = SPUtils.getString(activity, "qq_id", "0");
                city_id = SPUtils.getString(activity, "home_city_code", "0");
                String box_url = url.substring(0, url.indexOf("action=goto_box") - 1);
                if (box_url.contains("?")) {
                    box_url = box_url + "&user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + url_w;
                } else {
                    box_url = box_url + "?user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + url_w;
                }

                Intent intent = new Intent(activity, MyBoxActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", box_url);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }else if(url.contains("newwebview=1")){

                Log.i("cwt","跳转8");
                String url_w = "";
                String city_id = "";
                String user_id = "";
                String qq_id = "";
                url_w = AppUtils.getIntVersionName(activity);
                user_id = SPUtils.getString(activity,"user_id","0");
                qq_id = SPUtils.getString(activity,"qq_id","0");
                city_id = SPUtils.getString(activity,"home_city_code","0");
                if(url.contains("?")){
                    url = url + "&user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + url_w;
                }else{
                    url = url + "?user_id=" + user_id + "&qq_id=" + qq_id + "&city_id=" + city_id + "&version=" + url_w;
                }
                Intent intent4 = new Intent(activity,MyBoxActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("url", url);
                intent4.putExtras(bundle4);
                activity.startActivity(intent4);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                return true;
            }



            if (url.indexOf("action=goto_postlist") != -1) {

                Log.i("cwt", "跳转13");

                String key = url.substring(0, url.indexOf("action=goto_postlist") - 1);
                key = key.substring(key.indexOf("?s=") + 3, key.length());
                String url_new = "http://www.app-host.example/ios/api/" + "adr_search_list.php?key=" + key;
                Intent intent = new Intent(activity, PostListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url_new);
                bundle.putString("jsonname", "search");
                // The key stays URL-encoded in url_new and is decoded only for the screen title.
                String pre_key = URLDecoder.decode(key);       // 汉字

                String item_title = "";                             // title

                // A decoded key of 9 characters becomes its first 7 characters plus "...". Keys of
                // 7 or fewer characters are shown whole.
                if (pre_key.length() > 7) {
                    pre_key = pre_key.substring(0, 7);              // 截取搜索内容
                    item_title = pre_key + "...";
                } else {
                    item_title = pre_key;
                }

                bundle.putString("item_name", item_title);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                return true;
            }

            // 处理外部跳转行为
            if (url.indexOf("action=goto_out") != -1) {
                Log.i("cwt", "跳转14");

                // The full URL, marker included, is passed to whatever app handles ACTION_VIEW for
                // it.
                Uri outUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, outUri);
                activity.startActivity(intent);
                return true;

            }


            if (url.indexOf("ios:mamabbs_closeWebview") > -1) {
                activity.finish();
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }

            Log.i("cwt", "跳转15");

            // Requires "tel:" then "1" and ten more digits, eleven digits in all, for example
            // "tel:13800000000".
            final String pattern_mobile = "^tel:1[0-9]\\d{9}";

            // Accepts a 3-digit prefix with 8 digits, or a 4-digit prefix with 7 or 8 digits,
            // joined by a hyphen. For example, "tel:010-12345678".
            final String pattern_phone = "^tel:(\\d{3}-\\d{8}|\\d{4}-\\d{7,8})";

            Pattern pat_m = Pattern.compile(pattern_mobile);

            Pattern pat_p = Pattern.compile(pattern_phone);

            Matcher match_m = pat_m.matcher(url);

            // matches() needs the entire URL to fit, so any trailing text after the number
            // prevents dialing.
            boolean match_p = pat_p.matcher(url).matches();

            if (match_m.matches() || match_p) {

                Log.i("cwt", "跳转15-->");

                // ACTION_DIAL only fills in the dialer and leaves placing the call to the user.
                Intent mobile_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                mobile_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(mobile_intent);

                return true;

            }

            // Reached only when none of the markers above matched.
            return super.shouldOverrideUrlLoading(view, url);
        }else{
            // Reads act_id from the query, and the extras below pass fixed act_type, origin and an
            // empty order_from.
            String aid=Uri.parse(url).getQueryParameter("act_id");
            Intent intent=new Intent(activity ,DetailActivity.class);
            intent.putExtra("act_id",aid);
            intent.putExtra("act_type",3);
            intent.putExtra("origin",10);
            LogUtils.d("1218","1");
            intent.putExtra("order_from","");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            // Finishes after starting DetailActivity, so the web screen is replaced rather than
            // left on the back stack.
            activity.finish();

            return true;
        }

    }



}
