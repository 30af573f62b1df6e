/*
 * Full-screen page that shows one URL. It inflates activity_web_view, looks up its header views,
 * and hands the "url" intent extra to the embedded X5WebView, which does the loading. In onClick,
 * both back buttons lead to onBackPressed and the refresh button reloads the page through
 * X5WebView.refreshWeb.
 */
package com.ci123.babyweekend.tbs;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.newbase.NBaseActivity;

public class WebViewActivity extends NBaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private Activity activity;
    private RelativeLayout defaultTop;
    private ImageView defaultBack;
    private TextView defaultTitle;
    private TextView defaultRefresh;
    private ImageView fullBack;
    private X5WebView x5Web;

    @Override
    protected int getContentId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        activity = this;
        // Sets a translucent pixel format on the window before the web content is drawn.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        progressBar = findViewById(R.id.progress_bar);
        defaultTop = findViewById(R.id.default_top);
        defaultBack = findViewById(R.id.default_back);
        defaultTitle = findViewById(R.id.default_title);
        defaultRefresh = findViewById(R.id.default_refresh);
        fullBack = findViewById(R.id.full_back);
        // getStringExtra returns null when the starter put no "url" extra, and that null is passed
        // straight to initWeb.
        String getUrl = getIntent().getStringExtra("url");
        x5Web = findViewById(R.id.x5_webview);
        x5Web.initWeb(getUrl);

    }

    @Override
    public void onClick(View v) {
        // The two back ids share one case, so the top-bar back and the full-screen back act the
        // same.
        switch (v.getId()) {
            case R.id.default_back:
            case R.id.full_back:
                onBackPressed();
                break;
            case R.id.default_refresh:
                x5Web.refreshWeb();
                break;
        }
    }
}
