/* Stand-in for the Aliyun one-tap phone sign-in SDK (com.mobile.auth.gatewayauth, distributed only as
   AAR files, not by any registry): result of accelerateLoginPage. */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
