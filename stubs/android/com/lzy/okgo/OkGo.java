/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry). Does the real work with okhttp3:
   OkGo.get/post build requests (see request.BaseRequest), sent by one shared OkHttpClient (60 s
   timeouts, as OkGo's default) that carries the common headers and, once set, the cookie store;
   results are delivered on the main thread. */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    public static final int DEFAULT_MILLISECONDS = 60000;

    private static Application context;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private OkHttpClient okHttpClient;

    private OkGo() {
        okHttpClient = newBuilder().build();
    }

    private static class OkGoHolder {
        private static final OkGo INSTANCE = new OkGo();
    }

    public static OkGo getInstance() {
        return OkGoHolder.INSTANCE;
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("请先在全局Application中调用 OkGo.init() 初始化！");
        }
        return context;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    public synchronized OkGo setCookieStore(PersistentCookieStore cookieStore) {
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieStore).build();
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        synchronized (commonHeaders) {
            commonHeaders.put(headers);
        }
        return this;
    }

    /** A copy of the headers every request carries. */
    public HttpHeaders getCommonHeaders() {
        HttpHeaders copy = new HttpHeaders();
        synchronized (commonHeaders) {
            copy.put(commonHeaders);
        }
        return copy;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }
}
