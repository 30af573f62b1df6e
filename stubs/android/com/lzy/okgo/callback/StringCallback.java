/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry): receives a request's result on
   the main thread, the body read as a string. onError gets a null response when the request never got
   one (no connection, bad URL), and the unread response for HTTP 404 and 5xx, as in OkGo 2.x. */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
