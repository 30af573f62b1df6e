/* Stand-in for the Umeng push SDK (com.umeng.message; the served AAR needs native libraries that
   cannot load on the JVM): result of PushAgent.register. */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
