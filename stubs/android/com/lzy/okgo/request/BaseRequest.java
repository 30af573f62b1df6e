/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry): what GET and POST requests share.
   params(key, value[, isReplace]) collects parameters (isReplace defaults to true: a key keeps one
   value); execute(callback) sends the request on OkHttp's own threads and calls the callback on the
   main thread: onSuccess(body, call, response), or onError(call, response, e) on a failure, on HTTP
   404 / 5xx (the body left unread), or when the body cannot be read, as OkGo 2.x does. */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    private void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) {
            return;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        values.add(value);
    }

    /** Sets the URL and method (with the parameters) on the builder. */
    protected abstract Request generateRequest(Request.Builder builder);

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            HttpHeaders headers = okGo.getCommonHeaders();
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (tag != null) {
                builder.tag(tag);
            }
            request = generateRequest(builder);
        } catch (IllegalArgumentException | NullPointerException e) {
            deliverError(okGo, callback, null, null, e);
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(okGo, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    deliverError(okGo, callback, call, response, new IllegalStateException("服务器数据异常!"));
                    return;
                }
                final String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(okGo, callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                if (callback == null) {
                    return;
                }
                okGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                    }
                });
            }
        });
    }

    private static void deliverError(OkGo okGo, final StringCallback callback, final Call call,
                                     final Response response, final Exception e) {
        if (callback == null) {
            return;
        }
        okGo.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
