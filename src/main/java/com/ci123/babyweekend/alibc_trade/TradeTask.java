/*
 * Opens an item or link in the Taobao or Tmall app through the Baichuan trade SDK, driven by a
 * JSON object. run() reads the fields, checks which clients are installed and, if the preferred
 * client is missing, shows a toast and jumps to the app store instead. Otherwise it builds the
 * display and PID params and opens the value either by URL or as a detail page. Toasts go through
 * MainHandlerGlobal.
 */
package com.ci123.babyweekend.alibc_trade;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.kot.KotlinCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class TradeTask implements Runnable {


    private Activity activity;
    private JSONObject jsonObject;

    public  String  testVal;
    TradeTask(Activity activity, JSONObject jsonObject) {
        this.activity = activity;
        this.jsonObject = jsonObject;
    }


    /** TAG */
    private static final String TAG = "TradeTask";


    /**
     * Posting to the main handler moves the store jump onto the main thread, whatever thread calls
     * this.
     */
    private void dealWithFailure(String clientType, boolean isTaobaoInstalled, boolean isTmallInstalled, boolean needDownLoad) {
        MainHandlerGlobal.retrieve().post(new DealWithFailureTask(activity, clientType, isTaobaoInstalled, isTmallInstalled, needDownLoad));
    }

    @Override
    public void run() {
        // Both constructor arguments may be null, and the task then only logs and ends.
        if (activity == null || jsonObject == null) {
            LogUtils.e(TAG,"null parameters.");
            return;
        }

        String value = jsonObject.optString("value");
        String clientType = jsonObject.optString("apppreferred");
        String pid = jsonObject.optString("pid");
        String isDownlod = jsonObject.optString("isdownload");
        boolean isTaobaoInstalled = MyUtils.isInstalled(activity, AliBCTradeInfo.TAOBAO);
        boolean isTmallInstalled = MyUtils.isInstalled(activity, AliBCTradeInfo.TMALL);



        // unwrap downloading installing option
        boolean needDownLoad = false;
        // Only the exact string "1" turns on needDownLoad; "true", "01" or a missing key leave it
        // false.
        if(!TextUtils.isEmpty(isDownlod)){
            if(isDownlod.equals("1")){
                needDownLoad = true;
            }
        }

        // 解析APPpreferred
        if (TextUtils.isEmpty(clientType)) {
            // 默认打开手机淘宝;
            clientType = AliBCTradeInfo.CLIENT_TAOBAO;
        }

        // This check runs before "value" is read and ignores needDownLoad, so a missing client
        // always causes a toast and a store jump, even when no download was asked for or value is
        // empty.
        if (clientType.equals(AliBCTradeInfo.CLIENT_TAOBAO)
                && !isTaobaoInstalled) {
            // 本地不存在手机淘宝，跳转到应用商店
            MainHandlerGlobal.retrieve().toast("未安装手机淘宝，即将跳转到应用商店", 1);
            KotlinCompat.goToAppStore(activity,AliBCTradeInfo.TAOBAO);
            return;
        } else if (clientType.equals(AliBCTradeInfo.CLIENT_TMALL)
                && !isTmallInstalled) {
            MainHandlerGlobal.retrieve().toast("未安装天猫，即将跳转到应用商店", 1);
            KotlinCompat.goToAppStore(activity, AliBCTradeInfo.TMALL);
            return;
        }

        // Stops here only after the install checks have passed, so an empty value with the client
        // installed opens nothing.
        if (TextUtils.isEmpty(value)) {
            Log.e(TAG,"value值为空，中断");
            return;
        }

        AlibcDetailPage alibcDetailPage = null;

        // A value starting with "http" (which also covers "https") is opened by URL. Anything
        // else, such as "12345", is wrapped as an item detail page.
        boolean isHttp = value.startsWith("http");

        if (!isHttp) {
            alibcDetailPage = new AlibcDetailPage(value);
        }

        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native); // 使用客户端打开
        alibcShowParams.setClientType(clientType);
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);
        alibcShowParams.setBackUrl(AliBCTradeInfo.DEFAULT_BACK_URL);

        // An empty "pid" falls back to the shared default from AliBCTradeInfo.
        if (TextUtils.isEmpty(pid)) {
            Log.e("TradeTask", "淘客pid为空，使用默认PID");
            pid = AliBCTradeInfo.DEFAULT_TAOKE_PID;
        }

        // 设置淘客参数
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        // The params are built with empty strings, and only the PID is then set.
        alibcTaokeParams.setPid(pid);
        HashMap<String, String> trackParams = new HashMap<>();

        AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                // 打开电商组件，用户操作中成功信息的回调
            }

            // Failures are only shown to the user as a toast with the code and message, and
            // nothing is retried.
            @Override
            public void onFailure(int code, String msg) {
                // 打开电商组件失败，失败信息回调
                MainHandlerGlobal.retrieve().toast("code: " + code + " msg: " + msg);
            }
        };

        // Picks the SDK entry point from the same isHttp test that decided whether alibcDetailPage
        // was built, so openByBizCode never gets a null page.
        if(isHttp){
            AlibcTrade.openByUrl(activity, activity.getClass().getSimpleName(), value, null,
                    new WebViewClient(),
                    new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, alibcTradeCallback);
        }else {
            AlibcTrade.openByBizCode(activity, alibcDetailPage, null,
                    new WebViewClient(), new WebChromeClient(), "detail", alibcShowParams, alibcTaokeParams, trackParams, alibcTradeCallback);
        }

    }

}
