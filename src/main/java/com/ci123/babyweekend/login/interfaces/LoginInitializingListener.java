/*
 * Callback reporting an initialization result string, or a failure code with a message.
 */
package com.ci123.babyweekend.login.interfaces;

public interface LoginInitializingListener {

    void onSuccess(String result);

    void onFailed(String code, String msg);
}
