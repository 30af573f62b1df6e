/* Stand-in for the X5 web engine's WebChromeClient (com.tencent.smtt.sdk, Tencent TBS; the X5 core is
   not on this host, the stand-in runs on the platform's WebView). It is an
   android.webkit.WebChromeClient so that WebView.setWebChromeClient takes it; the platform's
   onProgressChanged is passed on to the X5-typed one the app overrides. */
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Only onProgressChanged is passed on to an X5-typed method. X5's client also has X5-typed
     * forms of the other callbacks, such as onReceivedTitle, which this stub does not declare.
     */
    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        if (view == null || view instanceof WebView) {
            onProgressChanged((WebView) view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }
}
