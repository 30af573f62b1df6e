/*
 * Holds app-wide constants and mutable static flags that screens set and read to pass state to one
 * another, such as logout, returning from a comment and the push source. The flags are plain
 * static fields, so they return to their defaults whenever the process restarts.
 */
package com.ci123.babyweekend.util;

/**
 * 全局常量与全局状态标记
 */
public class ConstantsUtils {
    /**
     * 是否为调试模式（登录路由中按本地开关设置）
     */
    public static boolean DEBUG = false;

    /**
     * 标题栏/状态栏颜色：白色
     */
    public static final int APP_TOOL_BAR_COLOR = 0xFFFFFFFF;

    /**
     * 次要（已结束、不可用）内容的灰色
     */
    public static final int COLOR_SECONDARY = 0xFFAAAAAA;

    /**
     * 首页顶部签到盒子是否显示
     */
    public static boolean IS_TOP_BOX_SHOW = false;

    /**
     * 是否刚退出登录（回到首页时切到第一个标签）
     */
    public static boolean HAS_LOGGED_OUT = false;

    /**
     * 从网页评论后需要跳到订单页
     */
    public static boolean GO_TO_COMMENT_FROM_WEB = false;

    /**
     * 从本地签到推送进入时的来源标记（17 表示本地推送）
     */
    public static int FROM_LOCAL_SIGN_PUSH = 0;

    /**
     * 发帖页"点我"提示已显示次数的存储key
     */
    public static final String KEY_EDIT_POST_V2_CLICK_ME = "key_edit_post_v2_click_me";

    /**
     * 返回首页时是否需要刷新福利页的Intent参数key
     */
    public static final String KEY_NEED_REFRESH_WELFARE_FRAGMENT = "key_need_refresh_welfare_fragment";

    /**
     * Private so that the class only holds static members and cannot be instantiated from outside.
     */
    private ConstantsUtils() {
    }
}
