/*
 * Polls a server endpoint once per second for the use state of an order and tells a single
 * registered listener when the response has ret equal to 1. getCheck stores the ids in the shared
 * singleton and posts message 1 to the handler at once. The handler sends a POST with order_id and
 * user_id. On any other answer, or on a network error, it posts the message again after 1000 ms,
 * but only while a listener is still set. So removeListener ends the loop, and doListener calls
 * onShowSuccess once and then clears the listener.
 */
package com.ci123.babyweekend.util;

import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CheckQuanListener {
    private static CheckQuanListener instance;
    private CheckListener listener = null;
    private String orderId;
    private String userId;
    private String code;

    private CheckQuanListener() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares the fields and the one listener slot.
     */
    public static CheckQuanListener getInstance() {
        if (instance == null) {
            instance = new CheckQuanListener();
        }
        return instance;
    }

    /**
     * Only one listener is kept, so a second call replaces the first and the first is never
     * notified.
     */
    public void addListener(CheckListener listener) {
        LogUtils.e("cwt", "添加监听1");
        this.listener = listener;
    }

    public void removeListener() {
        LogUtils.e("cwt", "结束监听1");
        if (listener != null) {
            LogUtils.e("cwt", "结束监听2");
            this.listener = null;
        }
    }

    private void doListener() {
        LogUtils.e("cwt", "执行监听1");
        if (listener != null) {
            LogUtils.e("cwt", "执行监听2");
            listener.onShowSuccess();
            removeListener();
        }
    }

    /**
     * Calling again while a poll is running overwrites the ids used by the next request and starts
     * a second chain of messages alongside the first.
     */
    public void getCheck(String oid, String openid, String code) {
        this.orderId = oid;
        this.userId = openid;
        this.code = code;
        handler.sendEmptyMessageDelayed(1, 0);
    }

    // 轮询使用状态，直到成功或监听被移除
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PostRequest req = OkGo.post("http://api.weekend-app.example/ios/weekend/use_state_v38.php").tag(this)
                        .params("order_id", orderId)
                        .params("user_id", userId);
                req.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.e("cwt", "获取监听" + System.currentTimeMillis());
                        final JSONObject json = Utils.strToObject(s);
                        // A null parse result or any ret other than 1 counts as not yet used.
                        if (json != null && json.optInt("ret") == 1) {
                            doListener();
                        } else {
                            if (listener != null) {
                                // With no listener left the chain ends here, since nothing posts
                                // message 1 again.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (listener != null) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                });
            }
        }
    };

    public interface CheckListener {
        void onShowSuccess();
    }
}
