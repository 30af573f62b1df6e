/*
 * Base activity that fixes the order of setup: the layout is set first, then the subclass sets up
 * its views.
 */
package com.ci123.babyweekend.newbase;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 页面基类：onCreate 中设置 getContentId() 的布局，然后调用 initViews()
 */
public abstract class NBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before initViews so that findViewById calls in initViews can
        // find the layout's views. A subclass that overrides onCreate must call super first for
        // the same reason.
        setContentView(getContentId());
        initViews();
    }

    /**
     * 页面布局
     */
    @LayoutRes
    protected abstract int getContentId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();
}
