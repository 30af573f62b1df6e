/*
 * Callback pair reporting either an obtained access token or an error message.
 */
package com.ci123.babyweekend.login.interfaces;

public interface ITokenResult {

    void onTokenSuccess(String accessToken);

    void onTokenFailed(String errorMsg);
}
