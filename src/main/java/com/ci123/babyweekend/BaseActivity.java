package com.ci123.babyweekend;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 大部分页面的基类，各页面在自己的 onCreate 中布局
 */
public class BaseActivity extends AppCompatActivity {
}
