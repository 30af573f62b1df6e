package com.ci123.babyweekend.login.core;

import android.app.Activity;
import android.content.Intent;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.login.TokenFailedLoginActivity;
import com.ci123.babyweekend.util.LogUtils;

public class LoginHelper {

    /**
     * A null activity is a no-op. The extras set need_phone to 0 and third_show to 1, and the page
     * slides in from the right. A negative requestCode starts it without awaiting a result.
     */
    static void goToNormalLoginPage(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        LogUtils.d("LoginHelper", "LoginHelper");
        Intent intent = new Intent(activity, TokenFailedLoginActivity.class);
        intent.putExtra("need_phone", 0);
        intent.putExtra("third_show", 1);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Does nothing before initialize(), because loginRunnable is created in init().
     */
    public static void setCallbackState(boolean initialized) {
        if (LoginRouterSinceV253.getRouter().loginRunnable != null) {
            LoginRouterSinceV253.getRouter().loginRunnable.hasCallbackInitialized = initialized;
        }
    }
}
