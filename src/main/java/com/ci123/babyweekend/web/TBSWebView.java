/*
 * Extends the Tencent X5 WebView so that a bound SmartRefreshLayout can pull to refresh only while
 * the page is scrolled to its very top. Every loadUrl(String) call also carries app headers
 * describing screen layout and app version. onScrollChanged reads the web scroll offset, enables
 * or disables the layout, and then notifies the two optional listeners. setup must be called
 * first: without a layout the method returns before either listener hears anything.
 */
package com.ci123.babyweekend.web;

import android.content.Context;
import android.util.AttributeSet;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * TBS WebView
 * 加入对 SmartRefreshLayout 的绑定，仅在页面顶部时允许下拉刷新
 */
public class TBSWebView extends WebView {
    private SmartRefreshLayout layout;
    private OnScrollChangedListener onScrollChangedListener;
    private ViewStateChangeListener listener;
    /**
     * Reused across loads; each refresh overwrites the same keys rather than building a new map.
     */
    private final Map<String, String> defaultHeader = new HashMap<>();

    public TBSWebView(Context context) {
        super(context);
    }

    public TBSWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TBSWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public TBSWebView(Context context, AttributeSet attributeSet, int defStyle, boolean b) {
        super(context, attributeSet, defStyle, b);
    }

    public interface ViewStateChangeListener {
        void onViewStateChange(boolean isNearTop);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setup(SmartRefreshLayout layout) {
        this.layout = layout;
    }

    public void setViewStateChangeListener(ViewStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置监听事件
     * @param onScrollChangedListener 监听事件
     */
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        LogUtils.d("TBSWebView", "监听事件初始化");
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogUtils.d("TBSWebView", "滑动");

        // Returning here also skips onScrollChangedListener, so scroll callbacks depend on setup
        // having been called.
        if (layout == null) return;
        LogUtils.d("TBSWebView", "" + getWebScrollY());
        // Only an offset of exactly zero counts as the top; scrolling even one pixel down disables
        // refresh and reports false.
        if (getWebScrollY() == 0) {
            layout.setEnabled(true);
            if (listener != null) {
                listener.onViewStateChange(true);
            }
        } else {
            layout.setEnabled(false);
            if (listener != null) {
                listener.onViewStateChange(false);
            }
        }

        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Headers are recomputed on every load, so a changed status bar height is picked up. Other
        // loadUrl overloads are not overridden and send none of these headers.
        refreshDefaultHeader();
        super.loadUrl(url, this.defaultHeader);
    }

    /**
     * 注册默认的 Header
     *
     * @return defaultHeader Map<String, String>
     */
    public Map<String, String> refreshDefaultHeader() {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The status bar height is converted from pixels to dp and truncated, e.g. 75 px at
        // density 2.75 gives 27.27, sent as "27".
        String height = String.valueOf((int) (DeviceUtils.getStatusHeight(getContext()) / scale));
        defaultHeader.put("BW-STATUS", height); // 获取状态栏高度
        // The navigation bar, tab bar and bottom values are fixed numbers sent as strings.
        defaultHeader.put("BW-NAVI", String.valueOf(44));
        defaultHeader.put("BW-TABBAR", String.valueOf(55));
        defaultHeader.put("BW-BOTTOM", String.valueOf(0));
        defaultHeader.put("BW-VERSION", AppUtils.getVersionCode(MyApplication.context) + "");

        return this.defaultHeader;
    }
}
