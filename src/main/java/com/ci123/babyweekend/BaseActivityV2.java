package com.ci123.babyweekend;

/**
 * 截图分享页的基类，与 BaseActivity 相同
 */
public class BaseActivityV2 extends BaseActivity {
}
