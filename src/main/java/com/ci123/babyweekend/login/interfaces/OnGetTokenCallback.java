/*
 * Token retrieval callback for three stages: started, token received, or failed with a code.
 */
package com.ci123.babyweekend.login.interfaces;

public interface OnGetTokenCallback {

    void onGettingToken();

    void onGotToken(String token);

    void onTokenFailed(String code);
}
