/* Stand-in for the Aliyun one-tap phone sign-in SDK (com.mobile.auth.gatewayauth, distributed only as
   AAR files, not by any registry). One-tap sign-in asks the mobile carrier for the SIM's number over
   mobile data, which this host has not got: checkEnvAvailable() is false, and accelerateLoginPage /
   getLoginToken report failure on the main thread through their listeners with the SDK's
   "mobile network off" result ({"code":"600008",...}), so the app falls back to SMS sign-in. The
   sign-in page is never shown; the page settings are accepted and kept no further. */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    private static final String CODE_NO_MOBILE_NETWORK = "600008";
    private static final String RESULT_NO_MOBILE_NETWORK =
            "{\"code\":\"" + CODE_NO_MOBILE_NETWORK + "\",\"msg\":\"移动网络未开启\",\"requestId\":\"\",\"vendorName\":\"\"}";

    private static PhoneNumberAuthHelper instance;

    private volatile TokenResultListener tokenListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    /**
     * This stub drops the secret, while the real SDK keeps it to authenticate the app before it
     * asks the carrier for a token.
     */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    /** No mobile network to a carrier: one-tap sign-in is not available. */
    public boolean checkEnvAvailable() {
        return false;
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", RESULT_NO_MOBILE_NETWORK);
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener listener = tokenListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(RESULT_NO_MOBILE_NETWORK);
            }
        });
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
