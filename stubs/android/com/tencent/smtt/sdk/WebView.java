/* Stand-in for the X5 web engine's WebView (com.tencent.smtt.sdk, Tencent TBS). The X5 core is
   downloaded by the SDK at run time and is not on this host; without it X5 itself falls back to the
   system WebView, and so does this stand-in: it is an android.webkit.WebView, so loadUrl,
   addJavascriptInterface, reload and the rest are the platform's own (and Robolectric records what it
   loads). The X5 WebViewClient and WebChromeClient are android ones that pass the platform's
   callbacks on to their X5-typed methods. Added here: X5's getSettings() type, getWebScrollX/Y, the
   scroll ranges (public as in X5), X5-typed client getters and setters, and X5's leniency about null
   (no client, no url), which its Kotlin callers rely on. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.Map;

public class WebView extends android.webkit.WebView {

    private WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(super.getSettings());
        }
        return settings;
    }

    /** X5 takes null here (no client). */
    public void setWebViewClient(@Nullable WebViewClient client) {
        setWebViewClient(client == null ? new android.webkit.WebViewClient() : (android.webkit.WebViewClient) client);
    }

    @Override
    public void setWebViewClient(android.webkit.WebViewClient client) {
        // A client that is not an X5 WebViewClient reads back as null from getWebViewClient. That
        // includes the plain platform client installed for a null argument. The platform's own
        // getter would return that client.
        webViewClient = client instanceof WebViewClient ? (WebViewClient) client : null;
        super.setWebViewClient(client);
    }

    @Nullable
    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        setWebChromeClient((android.webkit.WebChromeClient) client);
    }

    @Override
    public void setWebChromeClient(android.webkit.WebChromeClient client) {
        webChromeClient = client instanceof WebChromeClient ? (WebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /** X5 takes a null url (nothing is loaded then). */
    @Override
    public void loadUrl(@Nullable String url, @Nullable Map<String, String> additionalHttpHeaders) {
        if (url == null) {
            return;
        }
        if (additionalHttpHeaders == null) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /** Horizontal scroll of the page. */
    public int getWebScrollX() {
        return getScrollX();
    }

    /** Vertical scroll of the page. */
    public int getWebScrollY() {
        return getScrollY();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
