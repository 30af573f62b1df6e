/*
 * Shows the app's About screen: a version label, rows that open web pages in MyBoxActivity, and an
 * update check. onCreate inflates the layout and calls initViews, which wires the views and builds
 * the CheckUpdateHandler. It then calls checkVersion, so the handler already exists when the
 * background request posts to it. The worker thread fetches the latest version, records hasUpdate
 * and tip, and posts NEW_VERSION or NO_UPDATE; the handler then restyles the new-version text on
 * the main thread. Tapping the update row reads hasUpdate and tip, and the window callbacks move
 * the top bar below a notch and lift the bottom view above the navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import org.json.JSONObject;

public class AboutActivity extends SwipeBaseActivity implements View.OnClickListener {

    public static AboutActivity aboutActivity;
    private LinearLayout cooperate;
    private LinearLayout about, privacyPolicy;
    private LinearLayout.LayoutParams bottomParams;
    private ImageView back;
    private LinearLayout protocol, checkUpdate;
    /**
     * Passed as the m_type extra to MyBoxActivity by every web-page row on this screen.
     */
    private static final int TYPE = 0xff0000;
    private Activity context;
    private TextView tvVersionName, tvNewVersion;
    /**
     * tip and hasUpdate are written by the checkVersion worker thread and read when the update row
     * is tapped. Until a response arrives, hasUpdate stays false, so an early tap shows the
     * up-to-date toast.
     */
    private String tip;
    private boolean hasUpdate;
    private CheckUpdateHandler handler;
    /**
     * Message codes sent in msg.what from checkVersion to CheckUpdateHandler.
     */
    private static final int NO_UPDATE = 0;
    private static final int NEW_VERSION = 1;
    private ImageView checkUpdateRightArrow;
    private View bottom;
    /**
     * Filled in by the OnOptimizeCallback and applied in onWindowFocusChanged; it stays 0 if that
     * callback has not run yet.
     */
    private int navBarHeight;
    private RelativeLayout top;

    public static AboutActivity getInstance() {
        if (aboutActivity == null) {
            aboutActivity = new AboutActivity();
        }
        return aboutActivity;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        checkVersion();
    }

    @Override protected void onResume() {
        super.onResume();
        // Page start and page end are paired in onResume and onPause under the same canonical
        // class name, so the tracked page time covers only the span this screen is in the
        // foreground.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When a notch is present, the top bar is moved down by the notch height plus 20, added to
        // whatever top margin it already has. For example, a notch height of 80 adds 100 to
        // topMargin.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    int sysHeight = notchProperty.getNotchHeight();
                    topParams.topMargin += 20 + sysHeight;
                    top.setLayoutParams(topParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean isFullScreen, int navH) {
                navBarHeight = navH;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom view is pushed up by navBarHeight only when the navigation bar is showing on
        // a notched device; otherwise the layout's own bottom margin is kept.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    private void initViews() {
        context = this;
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tvVersionName = (TextView) findViewById(R.id.text_version_name);
        cooperate = (LinearLayout) findViewById(R.id.cooperate);
        cooperate.setOnClickListener(this);
        about = (LinearLayout) findViewById(R.id.about_us);
        about.setOnClickListener(this);
        protocol = (LinearLayout) findViewById(R.id.protocol);
        protocol.setOnClickListener(this);
        privacyPolicy = (LinearLayout) findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(this);
        findViewById(R.id.travel_qualification).setOnClickListener(this);
        checkUpdate = (LinearLayout) findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(this);
        tvNewVersion = (TextView) findViewById(R.id.text_new_version);
        checkUpdateRightArrow = (ImageView) findViewById(R.id.check_update_right_arrow);
        bottom = findViewById(R.id.bottom);
        // Kept so that onWindowFocusChanged can change the bottom margin in place and reapply it.
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        // Created on the main thread, so the Handler binds to the main Looper and handleMessage
        // runs there. checkVersion posts to it from a worker thread, which is why initViews must
        // run before checkVersion. The current version name is captured for formatting the new
        // version.
        handler = new CheckUpdateHandler(tvNewVersion, checkUpdateRightArrow, AppUtils.getVersionName(this));

        // The label is the version name with a v prefix; for example, 2.5.0 is shown as v2.5.0.
        String version = "v" + AppUtils.getVersionName(this);
        tvVersionName.setText(version);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each web-page row opens MyBoxActivity with its own url and the same m_type, sliding in
        // from the right over an unmoving current screen.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.about_us:
                intent = new Intent(this, MyBoxActivity.class);
                intent.putExtra("url", "http://www.host.example/weekend/view/about.php");
                intent.putExtra("m_type", TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.cooperate:
                intent = new Intent(this, MyBoxActivity.class);
                intent.putExtra("url", "http://www.host.example/weekend/view/business/cooperation.php");
                intent.putExtra("m_type", TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.privacy_policy:
                intent = new Intent(this, MyBoxActivity.class);
                intent.putExtra("url", "https://www.host.example/ios/weekend/view/privacy.php");
                intent.putExtra("m_type", TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.protocol:
                intent = new Intent(this, MyBoxActivity.class);
                intent.putExtra("url", "http://www.host.example/ios/weekend/view/protocol.php");
                intent.putExtra("m_type", TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.check_update:
                requestCheckingAvailableUpdate();
                break;
            case R.id.travel_qualification:
                intent = new Intent(this, MyBoxActivity.class);
                intent.putExtra("url", "https://www.host.example/ios/weekend/view/travel_agency_license.php");
                intent.putExtra("m_type", TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    private void checkVersion() {
        // The synchronous HTTP request runs on a separate thread so the main thread is not
        // blocked. The current integer version is sent as a query parameter and later compared
        // with the server's version field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.host.example/ios/weekend/current_version.php?mobile=105&version="
                        + AppUtils.getIntVersionName(context);
                JSONObject json = HttpUtils.getInstance(context).doSyncGet(url);
                // Nothing is posted when the response is null or ret is not 1. In that case the
                // new-version label keeps its layout state and hasUpdate stays false.
                if (json != null) {
                    Log.e("AboutActivity", json.toString());
                    if (json.optInt("ret") == 1) {
                        // Both sides are compared as integers; for example, a local 123 against a
                        // server 124 counts as an update. Integer.parseInt throws
                        // NumberFormatException if either value is not a plain integer.
                        if ((Integer.parseInt(AppUtils.getIntVersionName(context)) < Integer.parseInt(json.optString("version")))) {
                            hasUpdate = true;
                            tip = json.optString("tip");

                            // The server's raw digit string travels in msg.obj; the handler turns
                            // it back into a dotted name using the segment lengths of the current
                            // version.
                            Message msg = handler.obtainMessage(NEW_VERSION);
                            msg.obj = json.optString("version");
                            msg.sendToTarget();
                        } else {
                            hasUpdate = false;
                            handler.sendEmptyMessage(NO_UPDATE);
                        }
                    }
                }
            }
        }).start();
    }

    private void requestCheckingAvailableUpdate() {
        // Uses the state left by checkVersion. With an update, newlines in the tip become <br/>
        // before the tip is passed to AutoUpdateActivity; otherwise a toast says the app is
        // already current.
        if (hasUpdate) {
            Intent intent = new Intent(context, AutoUpdateActivity.class);
            intent.putExtra("tip", tip.replace("\n", "<br/>"));
            startActivity(intent);
        } else {
            Toast.makeText(context, "您的App已是最新版~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called first, then the transition is overridden so this screen slides out to
        // the right.
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Static, so it keeps no reference to the activity, only the two views it restyles and the
     * version name it formats against.
     */
    private static class CheckUpdateHandler extends Handler {
        private TextView tvNewVersion;
        private ImageView checkUpdateRightArrow;
        private String versionName;

        CheckUpdateHandler(TextView tvNewVersion, ImageView checkUpdateRightArrow, String versionName) {
            this.tvNewVersion = tvNewVersion;
            this.checkUpdateRightArrow = checkUpdateRightArrow;
            this.versionName = versionName;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both branches change this one layout params object, which is reapplied after the
            // branch.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvNewVersion.getLayoutParams();
            if (msg.what == NEW_VERSION) {
                // New version: red 15sp text with a 15dp right margin, and the arrow is shown.
                params.rightMargin = DensityUtils.dp2px(tvNewVersion.getContext(), 15);
                tvNewVersion.setVisibility(View.VISIBLE);
                tvNewVersion.setTextColor(0xffff0000);
                tvNewVersion.setTextSize(15);
                checkUpdateRightArrow.setVisibility(View.VISIBLE);
                // Example: current name 1.2.3 and new digits 124. The loop gives 1.24, then 1.2.4,
                // then 1.2.4. with a trailing dot. Once the new digits run out, no further dots
                // are inserted.
                StringBuilder newVersionNum = new StringBuilder((String) msg.obj);
                String[] split = versionName.split("\\.");
                int index = 0;
                // Insert dots into the numeric version, following the segment lengths of the current version name
                for (String aSplit : split) {
                    // If the new digits are shorter than the current name, the loop stops early.
                    // With 1.2.3 and 12 it builds 1.2. and then breaks, and the trailing dot is
                    // removed later to leave 1.2.
                    if (index >= newVersionNum.length()) break;
                    newVersionNum.insert(Math.min(index + aSplit.length(), newVersionNum.length()), ".");
                    index += aSplit.length() + 1;
                }
                // The last character is dropped unconditionally, which removes the dot the final
                // insert leaves at the end.
                String version = "v" + newVersionNum.deleteCharAt(newVersionNum.toString().length() - 1).toString();
                tvNewVersion.setText(version);
            } else if (msg.what == NO_UPDATE) {
                // Up to date: grey 13sp text, no right margin, and the arrow is hidden.
                params.rightMargin = 0;
                checkUpdateRightArrow.setVisibility(View.GONE);
                tvNewVersion.setTextColor(Color.parseColor("#8a8a8a"));
                tvNewVersion.setTextSize(13);
                tvNewVersion.setText("当前为最新版本");
            }
            tvNewVersion.setLayoutParams(params);
        }
    }
}
