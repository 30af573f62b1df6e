/* Stand-in for the Aliyun one-tap phone sign-in SDK (com.mobile.auth.gatewayauth, distributed only as
   AAR files, not by any registry): receives the token result as a JSON string (see model.TokenRet). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
