package com.ci123.babyweekend;

/**
 * 承载 Fragment 且可右划返回的页面的基类，即 SwipeBaseActivity
 */
public class SwipeFragmentActivity extends SwipeBaseActivity {
}
