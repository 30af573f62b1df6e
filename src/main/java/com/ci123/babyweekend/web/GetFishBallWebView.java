/*
 * Configures an X5 (TBS) web view for the app's pages and takes over every link the page opens.
 * The two factory overrides hand the base frame a fresh URL-routing client and a plain chrome
 * client. initNecessaryParams sets up the user agent, storage, JavaScript and mixed content on the
 * given view. shouldOverrideUrlLoading turns each URL into an intent: activity detail, closing the
 * screen, an external browser, the phone dialer, or a MyBoxActivity page. The back action needs
 * setActivity to have been called first.
 */
package com.ci123.babyweekend.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetFishBallWebView extends TBSFrame {
    /**
     * Only the "ios:back" branch reads this field, so it must be set before such a URL arrives.
     */
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public GetFishBallWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected WebViewClient getDescendantWebViewClient() {
        // Each call returns a new client instance, so nothing is shared between views.
        return new GetFishBallWebViewClient();
    }

    @Override
    protected TBSFrame.TBSWebChromeClient getDescendantWebChromeClient() {
        return new GetFishBallWebChromeClient();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initNecessaryParams(WebView wv) {
        Context context = wv.getContext();
        WebSettings webSettings = wv.getSettings();
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); // 设置数据库路径
        // The user agent is "babyweekend " followed by the saved "save_agent" value, or
        // "babyweekend android" when nothing is saved.
        String userAgent = "babyweekend " + SPUtils.getString(wv.getContext(), "save_agent", "android");
        webSettings.setUserAgent(userAgent);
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

        // The mixed-content setting is only applied on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            // 兼容模式，允许混合内容
            webSettings.setMixedContentMode(2);
        }
    }

    /**
     * @param url 跳转的url
     */
    private void goToMyBox(String url) {
        // The page URL travels to MyBoxActivity as the "url" extra; the slide animation is applied
        // only when the view's context is an Activity.
        Context context = getContext();
        Intent intent = new Intent(context, MyBoxActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }


    public class GetFishBallWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = GetFishBallWebView.this.getContext();
            if (url.contains("view.php") && url.contains("act_id")) {
                String actId = Uri.parse(url).getQueryParameter("act_id");
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("act_id", actId);
                intent.putExtra("act_type", 3);
                intent.putExtra("origin", 10);
                intent.putExtra("order_from", "活动详情页的网页链接");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            } else if (url.indexOf("ios:back") > -1) {
                // This closes the host activity held in the field, not the view's context, and
                // reverses the slide animation.
                activity.finish();
                activity.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
            } else if (url.contains("action=goto_out")) {
                Uri browserUri = Uri.parse(url);
                // The whole URL, marker included, goes to whatever app handles ACTION_VIEW.
                Intent intent = new Intent("android.intent.action.VIEW", browserUri);
                context.startActivity(intent);
            } else {
                // "0" is used when no qq_id has been saved.
                String qqId = SPUtils.getString(context, "qq_id", "0");
                // matches() needs the whole string, so this takes exactly "tel:" plus 11 digits
                // starting with 1, e.g. "tel:13800000000".
                Pattern mobilePattern = Pattern.compile("^tel:1[0-9]\\d{9}");
                // This accepts area-code numbers such as "tel:010-12345678" (3+8 digits) or
                // "tel:0571-1234567" (4+7 digits).
                Pattern telPattern = Pattern.compile("^tel:(\\d{3}-\\d{8}|\\d{4}-\\d{7,8})");
                Matcher mobileMatcher = mobilePattern.matcher(url);
                Matcher telMatcher = telPattern.matcher(url);
                boolean telMatches = telMatcher.matches();
                boolean mobileMatches = mobileMatcher.matches();

                Log.e("matches", "url: " + url + ", mobileMatches: " + (mobileMatches ? "true" : "false"));
                Log.e("matches", "url: " + url + ", telMatches: " + (telMatches ? "true" : "false"));

                // This test comes before the phone test, so a tel: URL that carries a query string
                // is opened in MyBoxActivity instead of the dialer.
                if (url.contains("?")) {
                    if (HomeActivity.isAppHost(url)) {
                        // The query already exists, so the parameters are joined with "&", as in
                        // "a?x=1" becoming "a?x=1&qq_id=0&…".
                        url = url + "&qq_id=" + qqId + "&" + AppUtils.getCommonParams(context);
                    }
                    goToMyBox(url);
                } else if (mobileMatches || telMatches) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // The new-task flag lets the dialer start from a context that may not be an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    if (HomeActivity.isAppHost(url)) {
                        url = url + "?qq_id=" + qqId + "&" + AppUtils.getCommonParams(context);
                    }
                    goToMyBox(url);
                }

            }
            // It returns true for every URL, so the web view never loads a link itself; each one
            // is handed to an activity.
            return true;
        }

    }

    /**
     * It adds no behaviour to the base chrome client.
     */
    private class GetFishBallWebChromeClient extends TBSFrame.TBSWebChromeClient {
        private GetFishBallWebChromeClient() {
            super();
        }
    }

    public interface ViewStateChangeListener {
        void onViewStateChange(boolean isNearTop);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
