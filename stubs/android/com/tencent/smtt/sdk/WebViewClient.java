/* Stand-in for the X5 web engine's WebViewClient (com.tencent.smtt.sdk, Tencent TBS; the X5 core is
   not on this host, the stand-in runs on the platform's WebView). It is an android.webkit.WebViewClient
   so that WebView.setWebViewClient takes it; the platform's callbacks are passed on to the X5-typed
   methods the app overrides (shouldOverrideUrlLoading, onPageFinished, onReceivedError), whose
   defaults are the platform's. */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebViewClient extends android.webkit.WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    // ---- the platform's callbacks, passed on ----

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        if (view == null || view instanceof WebView) {
            return shouldOverrideUrlLoading((WebView) view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        if (view == null || view instanceof WebView) {
            onPageFinished((WebView) view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Only this request-based error callback is passed on. X5's client also has
     * onReceivedError(WebView, int, String, String), which this stub does not declare.
     */
    @Override
    public void onReceivedError(android.webkit.WebView view, final android.webkit.WebResourceRequest request,
                                final android.webkit.WebResourceError error) {
        if (view != null && !(view instanceof WebView)) {
            super.onReceivedError(view, request, error);
            return;
        }
        WebResourceRequest x5Request = request == null ? null : new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }
        };
        WebResourceError x5Error = error == null ? null : new WebResourceError() {
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }
        };
        onReceivedError((WebView) view, x5Request, x5Error);
    }
}
