/*
 * Implements all four auth callbacks with logging only. A subclass overrides the callbacks that
 * settle a login and can call super to keep the log line. The Message is taken from the handler
 * once, in the constructor, so each instance has exactly one message to fill and send.
 */
package com.ci123.babyweekend.login.um;

import android.os.Message;

import com.ci123.babyweekend.login.handler.LoginHandler;
import com.ci123.babyweekend.util.LogUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Base of the WeChat / QQ authorisation listeners of the login: it logs every step and holds a
 * {@link Message} of the login's LoginHandler, which a subclass fills (what = LoginMessage code,
 * obj = result) and sends when the third-party login is settled.
 */
public abstract class UMAuthImpl implements UMAuthListener {

    private static final String TAG = "UMAuthImpl";

    /** The message to send to the login handler with the outcome. */
    protected final Message message;

    public UMAuthImpl(LoginHandler handler) {
        // Obtained from the handler, so the message is already targeted at it; a subclass only
        // sets what and obj before sending.
        this.message = handler.obtainMessage();
    }

    @Override
    public void onStart(SHARE_MEDIA shareMedia) {
        LogUtils.d(TAG, "auth start: " + shareMedia);
    }

    @Override
    public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> data) {
        // The data map is not logged; only the platform and action are.
        LogUtils.d(TAG, "auth complete: " + shareMedia + " action=" + action);
    }

    @Override
    public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
        // A null throwable is logged with empty text instead of throwing.
        LogUtils.e(TAG, "auth error: " + shareMedia + " " + (throwable == null ? "" : throwable.getMessage()));
    }

    @Override
    public void onCancel(SHARE_MEDIA shareMedia, int action) {
        LogUtils.d(TAG, "auth cancelled: " + shareMedia);
    }
}
