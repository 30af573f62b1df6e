package com.ci123.babyweekend.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.regex.Pattern;

/**
 * The web page frame embedded in the home tabs (community, welfare/sign-in). Set up like
 * GetFishBallWebView (same web settings and user agent); links tapped in the page do not load in
 * the frame:
 * <ul>
 * <li>"isrefresh=1" reloads the page;</li>
 * <li>an activity page link (weekend/view.php or view_new.php with act_id) opens DetailActivity,
 * with the host name set by setHost as the order source;</li>
 * <li>"action=goto_out" opens the link in the system browser, a tel: number the dialer;</li>
 * <li>"ios:back" goes back in the frame's history, if any;</li>
 * <li>any other link gets qq_id and the common request parameters appended and goes to the
 * callback's onPreOverrideUrlLoading, or, without a callback, opens in MyBoxActivity.</li>
 * </ul>
 * A tab that sets its own WebViewClient (setWebViewClient) replaces this handling.
 */
public class BrowserFrame extends TBSFrame {

    private static final Pattern MOBILE_PATTERN = Pattern.compile("^tel:1[0-9]\\d{9}");
    private static final Pattern TEL_PATTERN = Pattern.compile("^tel:(\\d{3}-\\d{8}|\\d{4}-\\d{7,8})");

    private String host;
    private BFCallback callback;

    public BrowserFrame(@NonNull Context context) {
        super(context, null, 0);
    }

    public BrowserFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BrowserFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Name of the screen holding the frame, passed on as the order source of activity pages
     * opened from it.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setCallback(BFCallback callback) {
        this.callback = callback;
    }

    @Override
    protected WebViewClient getDescendantWebViewClient() {
        return new BrowserWebViewClient();
    }

    @Override
    protected TBSFrame.TBSWebChromeClient getDescendantWebChromeClient() {
        return new BrowserWebChromeClient();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initNecessaryParams(WebView wv) {
        Context context = wv.getContext();
        WebSettings webSettings = wv.getSettings();
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); // 设置数据库路径
        webSettings.setUserAgent("babyweekend " + SPUtils.getString(context, "save_agent", "android"));
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式，允许混合内容
            webSettings.setMixedContentMode(2);
        }
    }

    private void startActivityFromFrame(Intent intent) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.e("BrowserFrame", "no activity for " + intent);
            return;
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    private void goToMyBox(String url) {
        Intent intent = new Intent(getContext(), MyBoxActivity.class);
        intent.putExtra("url", url);
        startActivityFromFrame(intent);
    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Context context = getContext();
            if (url.contains("isrefresh=1")) {
                view.reload();
            } else if ((url.contains("weekend/view.php") || url.contains("weekend/view_new.php")) && url.contains("act_id")) {
                String actId = Uri.parse(url).getQueryParameter("act_id");
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("act_id", actId);
                intent.putExtra("act_type", 3);
                intent.putExtra("origin", 10);
                intent.putExtra("order_from", TextUtils.isEmpty(host) ? BrowserFrame.class.getSimpleName() : host);
                startActivityFromFrame(intent);
            } else if (url.contains("ios:back")) {
                if (view.canGoBack()) {
                    view.goBack();
                }
            } else if (url.contains("action=goto_out")) {
                startActivityFromFrame(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (MOBILE_PATTERN.matcher(url).matches() || TEL_PATTERN.matcher(url).matches()) {
                startActivityFromFrame(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                String qqId = SPUtils.getString(context, "qq_id", "0");
                String target = !HomeActivity.isAppHost(url) ? url
                        : url + (url.contains("?") ? "&" : "?") + "qq_id=" + qqId + "&" + AppUtils.getCommonParams(context);
                if (callback != null) {
                    callback.onPreOverrideUrlLoading(target);
                } else {
                    goToMyBox(target);
                }
            }
            return true;
        }
    }

    private class BrowserWebChromeClient extends TBSFrame.TBSWebChromeClient {
        private BrowserWebChromeClient() {
            super();
        }
    }

    /**
     * Told of links the frame does not handle itself, so the host screen can open them.
     */
    public interface BFCallback {
        void onPreOverrideUrlLoading(String url);
    }
}
