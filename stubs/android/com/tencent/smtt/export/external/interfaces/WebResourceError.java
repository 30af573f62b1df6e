/* Stand-in for the X5 web engine's WebResourceError (com.tencent.smtt.export.external.interfaces,
   Tencent TBS; the X5 core is not on this host, the stand-in runs on the platform's WebView): the
   error a WebViewClient.onReceivedError callback is about. */
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
