/* Stand-in for the X5 web engine's WebResourceRequest (com.tencent.smtt.export.external.interfaces,
   Tencent TBS; the X5 core is not on this host, the stand-in runs on the platform's WebView): the
   request a WebViewClient callback is about. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Declares only getUrl and isForMainFrame. X5's interface, like the platform's, also has
 * isRedirect, hasGesture, getMethod and getRequestHeaders.
 */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
