/*
 * Hosts a TBS web view and a progress bar inflated from a layout, and routes navigation, settings,
 * scroll and JavaScript-interface calls straight to that web view. The constructor inflates the
 * children first and then installs the client pair that subclasses supply, so every `!!` access to
 * the inner views holds once construction finishes. The chrome client is an inner class that reads
 * the frame's flags, turns each progress report into preload, loading or loaded callbacks, and
 * fades the bar out at 100. An optional SmartRefreshLayout makes pull-to-refresh reload the page.
 */
package com.ci123.babyweekend.web

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ci123.babyweekend.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 本类需要注意几个事项：
 * 1.子类需实现 获取WebChromeClient 和 WebViewClient 的方法，自定义这两个Client的行为
 * 2.请将本类视为一个 TBSWebView 处理其他回调、setting配置等事宜
 */
abstract class TBSFrame @JvmOverloads constructor(ctx: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(ctx, attributeSet, defStyleAttr) {

    val webSettings: WebSettings
        get() = mWebView!!.settings

    /**
     * @return 获取页面当前位置
     */
    val webScrollX: Int
        get() = mWebView!!.webScrollX
    val webScrollY: Int
        get() = mWebView!!.webScrollY
    val url: String?
        get() = mWebView?.url

    /**
     * Assigning a client that does not extend TBSWebChromeClient replaces the inner one, so
     * progress callbacks and bar updates stop.
     */
    var webChromeClient: WebChromeClient?
        get() = mWebChromeClient
        set(client) {
            mWebChromeClient = client
            mWebView!!.webChromeClient = mWebChromeClient
        }
    var webViewClient: WebViewClient?
        get() = mWebViewClient
        set(client) {
            mWebViewClient = client
            mWebView!!.webViewClient = mWebViewClient
        }

    val horizontalScrollRange: Int
        get() = mWebView!!.computeHorizontalScrollRange()
    val verticalScrollRange: Int
        get() = mWebView!!.computeVerticalScrollRange()

    /**
     * 向网页注入 JS 接口对象
     */
    fun addJavaScriptInterface(obj: Any, interfaceName: String) {
        mWebView!!.addJavascriptInterface(obj, interfaceName)
    }

    fun loadUrl(url: String) {
        mWebView!!.loadUrl(url)
    }

    fun reload() {
        mWebView!!.reload()
    }

    /**
     * 传入 SmartRefreshLayout 后，下拉刷新会重新加载页面
     */
    open fun setup(layout: SmartRefreshLayout?) {
        // The layout goes to the web view even when it is null; only the refresh listener needs a
        // non-null layout.
        mWebView!!.setup(layout)
        if (layout == null) return
        layout.setOnRefreshListener(OnRefreshListener { refreshLayout: RefreshLayout ->
            mWebView!!.reload()
            // The refresh indicator is closed right after reload starts, not when the page
            // finishes loading.
            refreshLayout.finishRefresh()
        })
    }

    // Web view logic

    private fun hideProgressBar() {
        // The bar fades from fully opaque to transparent over 500 ms, and its visibility is left
        // unchanged. Each call starts a new animator.
        val yoyo = ValueAnimator.ofFloat(1f, 0f).setDuration(500)
        yoyo.addUpdateListener {
            val progress = it.animatedValue as Float
            mProgress!!.alpha = progress
        }
        yoyo.start()
    }

    fun canGoBack(): Boolean {
        return mWebView!!.canGoBack()
    }

    fun goBack() {
        mWebView!!.goBack()
    }

    fun goForward() {
        mWebView!!.goForward()
    }

    fun clearHistory() {
        mWebView!!.clearHistory()
    }

    fun clearCache(includeDiskFiles: Boolean) {
        mWebView!!.clearCache(includeDiskFiles)
    }

    fun destroy() {
        mWebView!!.destroy()
    }

    fun setOnScrollChangedListener(onScrollChangedListener: TBSWebView.OnScrollChangedListener) {
        mWebView!!.setOnScrollChangedListener(onScrollChangedListener)
    }

    protected abstract fun getDescendantWebChromeClient(): TBSWebChromeClient

    protected abstract fun getDescendantWebViewClient(): WebViewClient

    protected abstract fun initNecessaryParams(webView: WebView)

    private var mWebView: TBSWebView? = null
    private var mProgress: ProgressBar? = null
    private var mWebViewClient: WebViewClient? = null
    private var mWebChromeClient: WebChromeClient? = null
    var webPageLoadingCallback: OnWebPageLoadingCallback? = null

    /**
     * Sets both the flag and the visibility, so a hidden bar also stops receiving progress
     * updates.
     */
    fun enableProgressBar(enable: Boolean) {
        showProgressBar = enable
        mProgress!!.visibility = if (enable) VISIBLE else GONE
    }

    private var showProgressBar: Boolean = true
    /**
     * Once set, this flag is never cleared, so onDoOnce fires once for the whole life of this
     * frame, not once per page.
     */
    private var callbackLock = false

    /**
     * Runs from the constructor, before any subclass property initializers, so overrides of the
     * three abstract methods must not rely on subclass fields.
     */
    private fun initParams(webView: WebView) {
        mWebViewClient = getDescendantWebViewClient()
        mWebChromeClient = getDescendantWebChromeClient()
        webView.webViewClient = mWebViewClient
        webView.webChromeClient = mWebChromeClient

        initNecessaryParams(webView)
    }

    /**
     * Gives empty defaults so a receiver overrides only the stages it needs; the receiver passed
     * in is kept as a public property.
     */
    abstract class OnWebPageLoadingImpl(val receiver: Any?) : OnWebPageLoadingCallback {
        override fun onPreload() {}

        override fun onLoading(progress: Int) {}

        override fun onDoOnce() {}

        override fun onLoaded() {}
    }

    interface OnWebPageLoadingCallback {
        fun onPreload()
        fun onLoading(progress: Int)
        /**  仅调用一次 */
        fun onDoOnce()
        fun onLoaded()
    }

    open inner class TBSWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (!callbackLock) {
                webPageLoadingCallback?.onDoOnce()
                callbackLock = true
            }

            // For example, 0 gives onPreload, 45 gives onLoading(45), and 100 or any other value
            // outside 0..99 gives onLoaded.
            when (newProgress) {
                0 -> webPageLoadingCallback?.onPreload()
                in 1..99 -> webPageLoadingCallback?.onLoading(newProgress)
                else -> webPageLoadingCallback?.onLoaded()
            }

            if (!showProgressBar) return
            // Alpha is reset on every update so a bar faded by an earlier load becomes visible
            // again when a new load reports progress.
            mProgress!!.alpha = 1f
            mProgress!!.progress = newProgress
            if (newProgress >= 100) {
                hideProgressBar()
            }
        }
    }

    private fun initInnerView(ctx: Context) {
        inflate(ctx, R.layout.layout_tbs_web_view, this)
        mWebView = findViewById(R.id.tbs_web_view)
        mProgress = findViewById(R.id.progress_bar)
    }

    init {
        // The views must be looked up before initParams, which dereferences mWebView.
        initInnerView(ctx)
        initParams(mWebView!!)
    }
}
