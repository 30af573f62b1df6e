/*
 * Sends the user to the app store for the preferred client when it is missing and a download was
 * asked for. It is meant to be posted to the main thread by TradeTask.dealWithFailure, so the
 * store jump runs on the main thread.
 */
package com.ci123.babyweekend.alibc_trade;

import android.app.Activity;

import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.kot.KotlinCompat;

public class DealWithFailureTask implements Runnable {

    private Activity activity;
    private String clientType;
    private boolean isTaobaoInstalled;
    private boolean isTmallInstalled;
    private boolean needDownLoad;


    /** TAG */
    private static final String TAG = "DealWithFailure";

    DealWithFailureTask(Activity activity, String clientType, boolean isTaobaoInstalled, boolean isTmallInstalled, boolean needDownLoad){
        this.activity = activity;
        this.clientType = clientType;
        this.isTaobaoInstalled = isTaobaoInstalled;
        this.isTmallInstalled = isTmallInstalled;
        this.needDownLoad = needDownLoad;
    }

    @Override
    public void run() {
        // All three conditions must hold for a client. A Tmall request with Tmall installed, or
        // needDownLoad false, does nothing. clientType must be non-null, since equals is called on
        // it.
        if(clientType.equals(AliBCTradeInfo.CLIENT_TAOBAO) && !isTaobaoInstalled && needDownLoad){
            LogUtils.e(TAG,"未安装且需要安装手机淘宝，跳转");
            KotlinCompat.goToAppStore(activity,AliBCTradeInfo.TAOBAO);
        }else if(clientType.equals(AliBCTradeInfo.CLIENT_TMALL) && !isTmallInstalled && needDownLoad) {
            LogUtils.e(TAG,"未安装且需要安装天猫，跳转");
            KotlinCompat.goToAppStore(activity,AliBCTradeInfo.TMALL);
        }
    }
}
