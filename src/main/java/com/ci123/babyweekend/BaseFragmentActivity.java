package com.ci123.babyweekend;

/**
 * 承载多个 Fragment 的页面（首页）的基类，与 BaseActivity 相同
 */
public class BaseFragmentActivity extends BaseActivity {
}
