/*
 * Adds swipe-to-go-back to BaseActivity: after the base onCreate, it inflates app_base as a
 * SwipeBackLayout, attaches it to this activity, and keeps it in the protected layout field for
 * subclasses.
 */
package com.ci123.babyweekend;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.ci123.babyweekend.overrideview.SwipeBackLayout;

/**
 * 文件名：SwipeBaseActivity
 * 描述: 右划回弹基础框架定义
 */

public class SwipeBaseActivity extends BaseActivity {
    protected SwipeBackLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
                R.layout.app_base, null);
        layout.attachToActivity(this);


    }

}
