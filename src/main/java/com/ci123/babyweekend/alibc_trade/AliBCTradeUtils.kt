/*
 * Opens Taobao links through the Alibaba Baichuan trade SDK, using companion functions that are
 * also exposed to Java. openPage and authTaobao first check MyApplication's SDK-initialized flag
 * and return early when it is false. authTaobao also requires the Taobao app to be installed, then
 * opens the url directly when a login session exists, or after a successful login prompt.
 * openPageByUrl builds the display and taoke parameters and hands the url, WebView and clients to
 * AlibcTrade.openByUrl. Posting, toasts and failure reports all go through the shared
 * MainHandlerGlobal.
 */
package com.ci123.babyweekend.alibc_trade

import android.app.Activity
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.ci123.babyweekend.application.MyApplication
import com.ci123.babyweekend.util.MainHandlerGlobal
import com.ci123.babyweekend.util.kot.goToAppStore
import com.ci123.babyweekend.util.kot.hasInstalled
import com.ci123.babyweekend.util.kot.mutate
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class AliBCTradeUtils {

    companion object {

        private const val TAG = "AliBCTrade"

        @JvmStatic
        fun openPage(activity: Activity, jsonObject: JSONObject) {
            if (!MyApplication.isAliBCTradeSDKInitialized) {
                Log.e(TAG, "AliBCTradeSDK has not been initialized yet.")
                return
            }

            // The trade work runs later as a TradeTask posted to the main handler, not inside this
            // call.
            MainHandlerGlobal.retrieve().post(TradeTask(activity, jsonObject))
        }

        @JvmStatic
        /**
         * JSONObject Description:
         * url: the link to open after the Taobao authorization.
         */
        fun authTaobao(
            activity: Activity,
            webView: WebView,
            webViewClient: WebViewClient,
            webChromeClient: WebChromeClient,
            jsonObject: JSONObject
        ) {
            // Captured once and reused by the logged-in path and by both login callbacks.
            val handler = MainHandlerGlobal.retrieve()
            if (!MyApplication.isAliBCTradeSDKInitialized) {
                Log.e(TAG, "AliBCTradeSDK has not been initialized yet.")
                handler.toast("初始化失败，无法进行淘宝授权登录")
                return
            }

            val taobao = "com.taobao.taobao"
            if (!hasInstalled(activity, taobao)) {
                // When Taobao is missing, the user is sent to the store and no login or page
                // opening happens.
                activity.goToAppStore(taobao)
                return
            }

            // optString gives an empty string when the key is absent, which openPageByUrl then
            // rejects with a toast.
            val url = jsonObject.optString("url")

            val loginInstance = AlibcLogin.getInstance()
            if (loginInstance.isLogin) {
                // Already logged in: skip the prompt and open the page on the main handler.
                handler.post {
                    openPageByUrl(
                        handler,
                        activity,
                        webView,
                        webViewClient,
                        webChromeClient,
                        url
                    )
                }
            } else {
                AlibcLogin
                    .getInstance()
                    .showLogin(object : AlibcLoginCallback {
                        override fun onSuccess(
                            loginResult: Int,
                            openId: String?,
                            userNick: String?
                        ) {
                            // Any other result code ends the login without opening the page.
                            if (loginResult == 2) { // 已经登录成功了
                                handler.post {
                                    openPageByUrl(
                                        handler,
                                        activity,
                                        webView,
                                        webViewClient,
                                        webChromeClient,
                                        url
                                    )
                                }
                            }
                        }

                        override fun onFailure(code: Int, msg: String?) {
                            val message = msg ?: "授权登录失败"
                            // Failure messages containing 取消 are suppressed. Others are toasted
                            // with ' code = ' and the code appended, and a null message falls back
                            // to the default text first.
                            if (!message.contains("取消")) {
                                handler.toast(message.mutate().append(" code = $code").toString())
                            }
                        }
                    })
            }
        }

        fun openPageByUrl(
            handler: MainHandlerGlobal = MainHandlerGlobal.retrieve(),
            activity: Activity,
            webView: WebView,
            webViewClient: WebViewClient,
            webChromeClient: WebChromeClient,
            url: String
        ) {
            if (url.isEmpty()) {
                handler.toast("无法打开链接，url为空")
                return
            }

            // create AlibcShowParams：
            val showParams = AlibcShowParams().apply {
                this.setClientType("taobao")
                this.openType = OpenType.Native
                this.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeNONE
            }

            // set AlibcTaokeParams：
            val taokeParams = AlibcTaokeParams("", "", "")
            taokeParams.pid = "YOUR_TAOKE_PID"

            AlibcTrade.openByUrl(
                activity,
                activity.javaClass.simpleName,
                url,
                webView,
                webViewClient,
                webChromeClient,
                showParams,
                taokeParams,
                mutableMapOf(),
                object : AlibcTradeCallback {
                    override fun onFailure(code: Int, msg: String?) {
                        // SDK failures toast the message, or 'onFailure' when it is null, followed
                        // by ' code = ' and the code.
                        handler.toast((msg ?: "onFailure").mutate().append(" code = $code").toString())
                    }

                    override fun onTradeSuccess(alibcTradeResult: AlibcTradeResult?) {
                        //Do nothing.
                    }
                }
            )
        }
    }
}
