/*
 * Wraps an android.webkit.WebView and a progress bar in a FrameLayout inflated from x5_webview.
 * All three constructors chain to the last one, which inflates the layout and configures the
 * WebView, so initWeb and refreshWeb can be called right after construction. The chrome client
 * drives the progress bar and hides it once loading reaches 100. refreshWeb shows the bar again,
 * so each reload repeats that cycle.
 */
package com.ci123.babyweekend.tbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.SPUtils;

public class X5WebView extends FrameLayout {
    private Activity activity;
    private ProgressBar progressBar;
    private WebView webView;
    private String getUrl;
    private Context context;
    private OnWebListener listener;

    public X5WebView(@NonNull Context context) {
        this(context, null);
    }

    public X5WebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X5WebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        this.context = context;
        // The context must be an Activity; a plain Context makes this cast throw
        // ClassCastException during inflation.
        activity = (Activity) context;
        // Attaches the inflated children to this view, which is why initWebView can find web_view
        // and progress_bar with its own findViewById.
        LayoutInflater.from(context).inflate(R.layout.x5_webview, this, true);
        initWebView();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            // Progress runs from 0 to 100. Only the final value reveals the page and removes the
            // bar, so partial loads keep the bar visible.
            if (progress >= 100) {
                webView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning the superclass result leaves every navigation to the WebView's default
            // handling.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // The user agent is "babyweekend " followed by the stored "save_agent" value, or
        // "babyweekend android" when nothing has been saved.
        ws.setUserAgentString("babyweekend " + SPUtils.getString(context, "save_agent", "android"));
        // Exposes an instance of the inner JavaScriptInterface to page scripts under the global
        // name "posts". JavaScript must be enabled, as set above, for pages to see it.
        webView.addJavascriptInterface(new JavaScriptInterface(), "posts");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    public void initWeb(String getUrl) {
        webView.loadUrl(getUrl);

    }

    public void refreshWeb() {
        // The bar is made visible before the reload, and onProgressChanged hides it again when the
        // reload reaches 100.
        progressBar.setVisibility(VISIBLE);
        webView.reload();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    private class JavaScriptInterface {
    }

    public void setOnInitListener(OnWebListener listener) {
        this.listener = listener;
    }

    public void initTop(String title){

    }

    public interface OnWebListener{
        void onInitData();
    }
}
