package com.ci123.babyweekend.interfaces;

/**
 * 首页各标签页的返回键处理：HomeActivity 按返回键时先问当前页能否回退
 */
public interface HomeFragmentMgr {
    /**
     * 当前页是否有可回退的内容（如网页历史）
     */
    boolean canGoBack();

    /**
     * 回退一步
     */
    void goBack();
}
