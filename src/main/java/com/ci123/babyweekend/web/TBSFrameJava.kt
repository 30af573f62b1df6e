/*
 * Hosts a TBS WebView and a ProgressBar, inflated from a layout, inside a FrameLayout, and
 * forwards navigation, scroll, cache and client calls to that WebView. Subclasses supply the
 * WebViewClient, a TBSWebChromeClient and extra settings. The TBSFrame method must run first to
 * inflate the views and attach those clients, because the webView accessor throws until mWebView
 * is set. loadUrl sends a header map carrying the status bar height and fixed bar sizes. Progress
 * reports from the chrome client are split into preload, loading and loaded callbacks and also
 * drive the progress bar, which fades out at 100.
 */
package com.ci123.babyweekend.web

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ci123.babyweekend.R
import com.ci123.babyweekend.util.DeviceUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

abstract class TBSFrameJava(private val mcontext: Context): FrameLayout(mcontext){


    /**
     * Gives empty bodies so a subclass overrides only the stages it needs; receiver is stored but
     * not read by this class.
     */
    abstract class OnWebPageLoadingImpl(val receiver: Any?) : TBSFrame.OnWebPageLoadingCallback{
        override fun onPreload() {

        }

        override fun onLoading(progress: Int) {

        }

        override fun onLoaded() {

        }

        override fun onDoOnce() {

        }

    }
    interface OnWebPageLoadingCallback{
        /**
         * 预加载回调
         */
        fun onPreload()
        /**
         * 进度条回调
         */
        fun onLoading(progress: Int)
        /**
         * 加载完成回调
         */
        fun onLoaded()

        /**
         * 开始加载时调用一次
         */
        fun onDoOnce()
    }

    /**
     * Fed by TBSWebChromeClient.onProgressChanged; when null, progress still updates the bar but
     * no stage callbacks run.
     */
    var webPageLoadingCallback: TBSFrame.OnWebPageLoadingCallback? = null
    private val defaultHeader = hashMapOf<String, String>()

    /**
     * Set on the first progress report and never cleared here, so onDoOnce fires at most once per
     * frame instance, not once per page.
     */
    private var callbackLock = false

    /**
     * Throws NullPointerException if read before initInnerView has found the view, so every
     * forwarding method depends on TBSFrame having run.
     */
    private val webView: TBSWebView
        get() {
            return mWebView!!
        }
    val webSettings: WebSettings
        get() = webView.settings
    private var mWebViewClient: WebViewClient? = null
    /**
     * The setter stores and applies the client together, so the getter always matches what the
     * WebView was given.
     */
    var webViewClient: WebViewClient?
        get() = mWebViewClient
        set(value) {
            this.mWebViewClient = value
            webView.webViewClient = this.mWebViewClient
        }

    private var mWebChromeClient: WebChromeClient? = null
    /**
     * 获取内部WebView的WebChromeClient
     */
    fun getWebChromeClient(): WebChromeClient?{
        return this.mWebChromeClient
    }
    /**
     * 设置内部WebView的WebChromeClient
     */
    fun setWebChromeClient(chromeClient: WebChromeClient?){
        this.mWebChromeClient = chromeClient
        webView.webChromeClient = this.mWebChromeClient
    }

    val webScrollX: Int
        get() = webView.webScrollX

    val webScrollY: Int
        get() = webView.webScrollY

    val url: String?
        get() = mWebView?.url

    /**
     * TBSFrame sets this true; while false, onProgressChanged leaves the bar untouched.
     */
    private var showProgressBar = false

    fun enableProgressBar(isShow: Boolean) {
        showProgressBar = isShow
        // Needs mProgress to be inflated already, or it throws.
        mProgress!!.visibility = if (isShow) View.VISIBLE else View.GONE

    }

    private var mProgress: ProgressBar? = null
    private var mWebView: TBSWebView? = null

    private fun initInnerView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.tbs_toolbar, this, true)

        mWebView = findViewById(R.id.web_view)
        mProgress = findViewById(R.id.pb_progress)
    }

    private fun initParams(view: WebView) {
        mWebViewClient = getDescendantWebViewClient()
        mWebChromeClient = getDescendantWebChromeClient()
        view.webViewClient = mWebViewClient
        view.webChromeClient = mWebChromeClient
        initNecessaryParams(view)
    }

    /**
     * 继承类添加必要的参数
     */
    protected abstract fun initNecessaryParams(view: WebView)

    /**
     * WebViewClient
     */
    protected abstract fun getDescendantWebViewClient(): WebViewClient

    /**
     * WebChromeClient
     */
    protected abstract fun getDescendantWebChromeClient(): TBSWebChromeClient

    fun addJavaScriptInterface(any: Any, paramString: String) {
        webView.addJavascriptInterface(any, paramString)
    }

    /**
     * The header map is rebuilt before every load, so the status bar height follows the current
     * display.
     */
    fun loadUrl(url: String?) {
        webView.apply {
            refreshDefaultHeader()
            loadUrl(url, defaultHeader)
        }
    }

    open fun refreshDefaultHeader(): Map<String, String> {
        val density = context.resources.displayMetrics.density
        // Converts pixels to dp, for example a 72 px status bar at density 3.0 gives 24.0, sent as
        // "24"; toInt truncates any fraction.
        var height = DeviceUtils.getStatusHeight(context)/density
        var statusInt = height.toInt()
        defaultHeader["BW-STATUS"] = statusInt.toString()
        // Navigation, tab bar and bottom values are constants and do not depend on the device.
        defaultHeader["BW-NAVI"] = 44.toString()
        defaultHeader["BW-TABBAR"] = 55.toString()
        defaultHeader["BW-BOTTOM"] = 0.toString()
        return defaultHeader
    }

    fun reload(){
        webView.reload()
    }

    /**
     * A pull-to-refresh reloads the page and calls finishRefresh right away, so the spinner stops
     * before the page finishes loading.
     */
    fun setup(layout: SmartRefreshLayout?){
        webView.setup(layout)
        layout?.apply {
            setOnRefreshListener {
                webView.reload()
                it.finishRefresh()
            }
        }
    }

    fun canGoBack(): Boolean{
        return webView.canGoBack()
    }
    fun goBack(){
        webView.goBack()
    }
    fun goForward(){
        webView.goForward()
    }
    fun clearHistory(){
        webView.clearHistory()
    }
    fun clearCache(includefile: Boolean){
        webView.clearCache(includefile)
    }
    fun destroy(){
        webView.destroy()
    }

    fun setOnScrollChangedListener(onScrollChangedListener: TBSWebView.OnScrollChangedListener){
        webView.setOnScrollChangedListener(onScrollChangedListener)
    }
    val horizontalScrollRange: Int
        get() = webView.computeHorizontalScrollRange()
    val verticalScrollRange: Int
        get() = webView.computeVerticalScrollRange()
    /**
     * 隐藏进度条
     */
    private fun hideProgressBar(){
        // Fades alpha from 1 to 0 over 500 ms without changing visibility, so the next progress
        // report makes the bar visible again by resetting alpha.
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 500
            addUpdateListener {
                val it = it.animatedValue as Float
                mProgress!!.alpha = it
            }

            start()
        }
    }

    /**
     * 初始化内部视图和WebView参数
     */
    @JvmOverloads
    open fun TBSFrame(context: Context, attrs: AttributeSet?, defStyleAttr: Int){
        // Inflation must come before initParams, because initParams reads webView, which is null
        // until initInnerView has run.
        showProgressBar = true
        initInnerView(context)
        initParams(webView)
    }


    inner class TBSWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (!callbackLock){
                webPageLoadingCallback?.onDoOnce()
                callbackLock = true
            }
            // For example, 0 gives onPreload, 45 gives onLoading(45), and 100 gives onLoaded; any
            // value outside 0..99, including a negative one, also lands in the else branch.
            when(newProgress){
                0 -> {
                    //加载前
                    webPageLoadingCallback?.onPreload()
                }
                in 1..99 -> {
                    //加载中
                    webPageLoadingCallback?.onLoading(newProgress)
                }
                else -> {
                    //加载结束
                    webPageLoadingCallback?.onLoaded()
                }
            }
            if (showProgressBar) {
                mProgress!!.alpha = 1f
                mProgress!!.progress = newProgress
                // The fade starts on every report at or above 100, so repeated reports of 100
                // start a new animator each time.
                if (newProgress >= 100) {
                    hideProgressBar()
                }
            }
        }

    }
}
