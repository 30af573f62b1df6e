/*
 * Runs the app's full-screen splash screen, which shows a cached advertisement or a default image
 * and then moves on to HomeActivity. If the privacy policy was accepted before, onCreate starts
 * the flow at once; otherwise a policy dialog is added and its callback runs agreePrivacy, which
 * starts the same flow. The flow is always initCaseData (picks the current ad and sets caseId,
 * caseAid, caseUrl, open, adPath, hasAd), then showAdvImg (reads those fields and sets state),
 * then a 3 s jumpRunnable and a 1 s countdown on timeHandler. Tapping the ad cancels the pending
 * jump and opens another screen with request code 2004, and onActivityResult decides whether to go
 * home or restart the jump.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.adam.LocationCallback;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.dialogfragment.PrivacyPolicyDialogFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.view.MyGifImageView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.ViewHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class SplashActivity extends BaseActivity implements EasyPermission.PermissionCallback {

    /**
     * Passed to the login router in onCreate; onRequestPermissionsResult, onPermissionGranted and
     * onPermissionDenied act only when they receive this same code.
     */
    private static final int REQUEST_CODE_PERMISSION_GROUP = 3000;
    /**
     * Shared prefix for the cached ad list file name, each ad image file name and the preference
     * key that marks an ad image as a GIF.
     */
    private static final String BABY_WEL_ADV = "baby_wel_adv";
    private Activity activity;
    /**
     * Epoch seconds taken in onCreate; initCaseData compares it with each ad's start_time and
     * end_time, so those must also be in seconds.
     */
    private long curTime = 0;
    /**
     * Set only by initCaseData: true when an ad is currently active and its image file exists at
     * adPath.
     */
    private boolean hasAd = false;
    private String adPath = ""; // 广告图存放地址
    private ImageView welBox, welBg;
    private MyGifImageView advImg;
    private TextView endTime;
    private JSONArray jsonArray;
    /**
     * Countdown value for the skip label, lowered once per message 4. Starting at 3, the ticks at
     * 1 s, 2 s and 3 s show 2, 1 and 0, and the last tick posts no further message.
     */
    private int endNum = 3;
    String TAG = "SplashActivity";
    /**
     * Written by showAdvImg and read right after it to decide whether the 3 s jump is shortened.
     */
    private int state = 0;// 0 表示显示广告， 1 表示显示默认图
    private String caseId;
    private String caseAid;
    private String caseUrl;
    private String open;
    /**
     * Holds the single pending jump to the home screen, so that cancelling or rescheduling it
     * affects only this one runnable.
     */
    private Handler jumpHandler = new Handler();
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            SPUtils.getInt(activity, "guide_version_code", 0);
            // Navigation itself happens in timeHandler's message 1, which opens HomeActivity and
            // finishes this activity.
            timeHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Layout params of the skip label; onAttachedToWindow changes their top margin so the label
     * sits below the notch or status bar.
     */
    private FrameLayout.LayoutParams params;

    private int temStatusBarHeight;
    /**
     * Set by parseUri: true once the ACTION_VIEW intent for open has started, false when it fell
     * back to MyBoxActivity. onActivityResult reads it when no data comes back.
     */
    private boolean fromJDApp;
    /**
     * WebView whose only use here is reading the default user agent string, which is saved before
     * login setup.
     */
    private WebView agentView;
    public static String REQUEST_FOR_ACCESS = "REQUEST_FOR_ACCESS";
    private int privacyPolicyOpenedTimes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flag is set before the content view so the first frame is drawn without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        // Hides the status and navigation bars; immersive sticky lets a swipe show them briefly
        // without clearing the flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        activity = this;
        endTime = (TextView) findViewById(R.id.end_time);
        params = (FrameLayout.LayoutParams) endTime.getLayoutParams();


        welBox = (ImageView) findViewById(R.id.wel_box);
        welBg = (ImageView) findViewById(R.id.wel_bg);

        advImg = (MyGifImageView) findViewById(R.id.adv_img);

        agentView = (WebView) findViewById(R.id.agent_view);
        WebSettings settings = agentView.getSettings();


        // Whole seconds, to match the ad time window values.
        curTime = System.currentTimeMillis() / 1000;

        // Reset to "0" further down when the privacy dialog is shown instead, so "1" stays only on
        // the accepted path.
        SPUtils.putString(activity, "INIT_TAOBAO_FIRST", "1");

        // 隐私政策已同意过则直接进入，否则弹出隐私政策对话框
        if (SPUtils.getInt(this, "key_privacy_policy_open_times", 0) == 1) {

            //保存原始的agent
            SPUtils.putString(activity, "save_agent", settings.getUserAgentString());

            // Login setup gets the permission request code here; the permission callbacks below
            // restart the same ad flow when they receive it.
            LoginRouterSinceV253.getRouter().initializeLogin(REQUEST_CODE_PERMISSION_GROUP, null);

            // Must run before showAdvImg, which relies on hasAd, caseId and adPath being set here.
            initCaseData();//加载广告数据

            showAdvImg();

            // The jump fires at 3 s, which is when the countdown started on the next line reaches
            // 0.
            jumpHandler.postDelayed(jumpRunnable, 3000l);
            timeHandler.sendEmptyMessageDelayed(4, 1000l);
            // state is 1 when no ad is shown, so the 3 s wait is swapped for a 1 ms one and the
            // default image is passed almost at once.
            if (state == 1) {
                jumpHandler.removeCallbacks(jumpRunnable);
                jumpHandler.postDelayed(jumpRunnable, 1l);
            }
            // The skip label removes the pending jump before posting a zero-delay one, so only one
            // navigation is ever queued from here.
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    jumpHandler.removeCallbacks(jumpRunnable);
                    jumpHandler.postDelayed(jumpRunnable, 0l);

                }
            });
        } else if (privacyPolicyOpenedTimes == 0) {

            SPUtils.putString(activity, "INIT_TAOBAO_FIRST", "0");

            // The dialog receives the same text twice, under "brief_policy" and under "webview".
            Bundle bundle = new Bundle();
            bundle.putString("brief_policy", "欢迎使用亲子周末App！\n" +
                    "\n" +
                    "我们非常重视您的个人信息和隐私保护。为了更好的保护您的个人权益，在您使用我们的产品前，请您认真阅读我们的用户协议和隐私政策，以了解我们的服务内容和我们在收集、使用您的相关信息时的处理规则。我们将严格按照用户协议和隐私政策为您提供服务，保护您的个人信息。\n" +
                    "\n" +
                    "阅读《用户协议》和《隐私政策》后，您继续使用我们的产品/服务时，即意味着您同意我们按照本隐私政策处理。");
            String privacyPolicyWebView = "欢迎使用亲子周末App！\n\n" +
                    "我们非常重视您的个人信息和隐私保护。为了更好的保护您的个人权益，在您使用我们的产品前，请您认真阅读我们的用户协议和隐私政策，以了解我们的服务内容和我们在收集、使用您的相关信息时的处理规则。我们将严格按照用户协议和隐私政策为您提供服务，保护您的个人信息。\n\n" +
                    "阅读《用户协议》和《隐私政策》后，您继续使用我们的产品/服务时，即意味着您同意我们按照本隐私政策处理。";
            bundle.putString("webview", privacyPolicyWebView);

            // When the dialog fires locFinish, agreePrivacy starts the ad flow that the accepted
            // branch starts directly.
            PrivacyPolicyDialogFragment privacyPolicyDialogFragment = PrivacyPolicyDialogFragment.newInstance(bundle, new LocationCallback() {
                @Override
                public void locFinish() {
                    agreePrivacy();
                }
            });
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, though that transaction is then not restored.
            getSupportFragmentManager().beginTransaction().add(privacyPolicyDialogFragment, privacyPolicyDialogFragment.getClass().getSimpleName()).commitAllowingStateLoss();

        }

    }

    /**
     * Insets and notch data are read here and not in onCreate, because they become available once
     * the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Stored globally so later screens can reuse the notch result without checking again.
        MyApplication.HAS_NOTCH = ImmersiveHelper.hasNotch(this);
        temStatusBarHeight = MyUtils.getNavigationBarHeight(activity);
        getResources().getDrawable(R.drawable.splash_bg_v310);

        // Two callbacks update layout: the notch callback moves the skip label below the notch,
        // and the optimize callback uses the status bar height. Both write MyApplication.OFFSET,
        // so whichever runs last sets its value.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                //有刘海
                LogUtils.d("onAttachedToWindow", "splash --a");
                LogUtils.d("onAttachedToWindow", "splash --a" + notchProperty.getNotchHeight());
                if (notchProperty.isNotchEnable()) {
                    // Example: a notch 80 px high gives OFFSET 100 and a top margin of 80 for the
                    // skip label.
                    MyApplication.OFFSET = notchProperty.getNotchHeight() + 20;
                    MyApplication.notchHeight = notchProperty.getNotchHeight();
                    params.topMargin = notchProperty.getNotchHeight();
                    endTime.setLayoutParams(params);
                }
                LogUtils.d("onAttachedToWindow", "splash --A" + MyApplication.OFFSET);

            }
        }, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean b, int i2) {
                //状态栏
                LogUtils.d("onAttachedToWindow", "splash --b");
                LogUtils.d("onAttachedToWindow", "splash --b" + i);
                // Status bar height plus 20 px, persisted under "mine_bg" for other screens' top
                // spacing.
                MyApplication.OFFSET = i + 20;
                LogUtils.d("onAttachedToWindow", "splash --B" + MyApplication.OFFSET);
                SPUtils.putInt(activity, "mine_bg", MyApplication.OFFSET);//设置顶部间距

                // The status bar height moves the label only on devices without a notch, so the
                // notch-based margin is not overwritten.
                if (!ImmersiveHelper.hasNotch(activity)) {
                    params.topMargin = i;
                    endTime.setLayoutParams(params);
                }
                // Adds hide-navigation and immersive-sticky back on top of the current flags so
                // the bars stay hidden after optimizing.
                ViewHelper.addUiOptions(activity,
                        activity.getWindow().getDecorView().getSystemUiVisibility(),
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * Scans the cached ad list and takes the first entry whose time window strictly contains
     * curTime. Example: start 100, end 200 picks the entry at curTime 150 but not at 100 or 200.
     * Entries with non-numeric times or missing keys are skipped through the caught exceptions. If
     * the file yields null, nothing is set and hasAd stays false.
     */
    private void initCaseData() {
        LogUtils.e("cwt", "加载缓存");
        jsonArray = FileUtils.readJsonArrayData(activity, BABY_WEL_ADV + "_data.txt");
        if (jsonArray != null) {
            LogUtils.i("fyx091", "array=" + jsonArray);
            LogUtils.i("fyx091", "hasAd=" + hasAd);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject.toString());
                    long startTime = Long.parseLong(jsonObject.getString("start_time"));
                    long endTime = Long.parseLong(jsonObject.getString("end_time"));
                    if (curTime > startTime && curTime < endTime) {
                        caseId = jsonObject.getString("id");
                        caseAid = jsonObject.getString("act_id");
                        caseUrl = jsonObject.getString("url");
                        open = jsonObject.optString("open");
                        // Above API 29 the image is looked up in the app-specific external files
                        // directory; older versions use the shared external storage root.
                        if (Build.VERSION.SDK_INT > 29) {
                            adPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/babyweekend/ad/" + BABY_WEL_ADV + "_img_" + caseId;
                        } else {
                            adPath = Environment.getExternalStorageDirectory().getPath() + "/babyweekend/ad/" + BABY_WEL_ADV + "_img_" + caseId;
                        }
                        // The loop stops at the first active entry even when its image file is
                        // missing, so hasAd is then false and later entries are not tried.
                        hasAd = FileUtils.isFileExist(adPath);
                        break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so the analytics library
        // can time the visit.
        MobclickAgent.onPageStart(getClass().getCanonicalName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }


    /**
     * Makes the view visible and fades it from transparent to opaque over 1 s; setFillAfter keeps
     * the final alpha after the animation ends.
     */
    private void showAnimaImg(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);// 设置动画显示时间
        animation.setFillAfter(true);

        imageView.setAnimation(animation);
    }


    /**
     * Same start sequence as the accepted branch of onCreate, run after the user accepts the
     * policy dialog. It does not save the user agent or set up login.
     */
    public void agreePrivacy() {
        initCaseData();

        showAdvImg();

        jumpHandler.postDelayed(jumpRunnable, 3000l);
        timeHandler.sendEmptyMessageDelayed(4, 1000l);
        if (state == 1) {
            jumpHandler.removeCallbacks(jumpRunnable);
            jumpHandler.postDelayed(jumpRunnable, 1l);
        }
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                jumpHandler.removeCallbacks(jumpRunnable);
                jumpHandler.postDelayed(jumpRunnable, 0l);

            }
        });
    }

    /**
     * Chooses between the ad and the default image. The ad branch needs both a loaded ad list and
     * an existing image file; otherwise state becomes 1 and the caller jumps almost at once.
     */
    private void showAdvImg() {
        LogUtils.d("cwtcwt", hasAd + "");
        if (jsonArray != null && hasAd) {
            endTime.setVisibility(View.VISIBLE);
            state = 0;
            welBox.setVisibility(View.GONE);
            // The GIF flag is stored in preferences under the same name as the image file, so each
            // ad keeps its own flag.
            boolean isGif = SPUtils.getBoolean(activity, BABY_WEL_ADV + "_img_" + caseId, false);
            if (isGif) {
                File file = new File(adPath);
                advImg.setGifFile(file);

            } else {
                ImageLoader.getInstance().displayImage("file:///mnt/sdcard/babyweekend/ad/" + BABY_WEL_ADV + "_img_" + caseId, advImg, ImageUtils.getOptions2(0));
            }
            // Runs after the view is laid out. It decodes adPath and scales it against a target of
            // screen width by screen height × 800 / 1047. Example: screen 1080×2094 gives target
            // height 1600; a 720×1280 image gives a width fit of 1080×1920 and a height fit of
            // 900×1600. The integer ratios are 1600/1080 = 1 and 1920/900 = 2; 1 ≥ 2 is false, so
            // the width fit 1080×1920 is used.
            advImg.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap mCurrentBitmap = BitmapFactory.decodeFile(adPath);
                    // If the file cannot be decoded, the image set above stays as it is.
                    if (mCurrentBitmap == null) {
                        return;
                    }
                    int argetWidth = MyUtils.getWidth(activity);
                    int argetHeight = MyUtils.getHeight(activity) * 800 / 1047;
                    int mBitmapWidth = mCurrentBitmap.getWidth();
                    int mBitmapHeight = mCurrentBitmap.getHeight();
                    int scaledWidth = argetWidth;
                    int scaledHeight = mBitmapHeight * argetWidth / mBitmapWidth;
                    int scaledHeight2 = argetHeight;
                    int scaledWidth2 = mBitmapWidth * argetHeight / mBitmapHeight;

                    Bitmap bitmap1 = null;
                    if (scaledHeight2 / scaledWidth >= scaledHeight / scaledWidth2) {
                        bitmap1 = Bitmap.createScaledBitmap(mCurrentBitmap, scaledWidth2, scaledHeight2, false);
                    } else {
                        bitmap1 = Bitmap.createScaledBitmap(mCurrentBitmap, scaledWidth, scaledHeight, false);
                    }
                    // For GIFs, the scaled bitmap is saved as "tmp" and a GifDrawable is built
                    // from "tmp" in the external storage ad folder. On an IOException the drawable
                    // already shown stays.
                    if (isGif) {
                        ImageUtils.saveBitmapData(activity, "tmp", bitmap1);
                        GifDrawable gifFromFile = null;
                        try {
                            gifFromFile = new GifDrawable(new File(Environment.getExternalStorageDirectory() + "/babyweekend/ad", "tmp"));
                            advImg.setImageDrawable(gifFromFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        advImg.setImageBitmap(bitmap1);

                    }
                }
            });

            // The fade-in and the click handler are set only when an ad is shown; the default
            // branch fades in welBox and has no click action.
            showAnimaImg(advImg);
            setOnClickEvent();
        } else {
            endTime.setVisibility(View.GONE);
            state = 1;
            showAnimaImg(welBox);
        }
    }

    /**
     * 设置广告图点击事件
     */
    private void setOnClickEvent() {
        // Click target by priority: a non-empty act_id opens DetailActivity, else a non-empty open
        // goes through parseUri, else a non-empty url opens a browser or MyBoxActivity. With all
        // three empty no listener is set. Each path removes the pending jump and uses request code
        // 2004, so onActivityResult resumes the flow on return.
        if (caseAid.length() > 0) {
            advImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpHandler.removeCallbacks(jumpRunnable);
                    Intent toDetail = new Intent(activity, DetailActivity.class);
                    toDetail.putExtra("act_id", caseAid);
                    toDetail.putExtra("act_type", "1");
                    toDetail.putExtra("origin", 6);
                    toDetail.putExtra("order_from", "闪屏页广告");

                    // Two analytics events per click: a plain click count and one tagged with the
                    // saved home city code, "0" when none is saved.
                    MobclickAgent.onEvent(activity, "launchClick", "click");
                    MobclickAgent.onEvent(activity, "launchClickCity", SPUtils.getString(activity, "home_city_code", "0"));
                    startActivityForResult(toDetail, 2004);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else if (!TextUtils.isEmpty(open)) {
            advImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpHandler.removeCallbacks(jumpRunnable);

                    MobclickAgent.onEvent(activity, "launchClick", "click");
                    MobclickAgent.onEvent(activity, "launchClickCity", SPUtils.getString(activity, "home_city_code", "0"));
                    parseUri(activity, open);
                }
            });


        } else if (caseUrl.length() > 0) {  // 获取URL
            advImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //action=goto_out 跳转浏览器，其余在应用内打开
                    if (caseUrl.contains("action=goto_out")) {
                        jumpHandler.removeCallbacks(jumpRunnable);
                        MobclickAgent.onEvent(activity, "launchClick", "click");
                        MobclickAgent.onEvent(activity, "launchClickCity", SPUtils.getString(activity, "home_city_code", "0"));
                        // Only URLs containing action=goto_out go to an external ACTION_VIEW
                        // handler.
                        Uri url = Uri.parse(caseUrl);
                        Intent outUrl = new Intent(Intent.ACTION_VIEW, url);
                        startActivityForResult(outUrl, 2004);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        jumpHandler.removeCallbacks(jumpRunnable);
                        // Chooses "&" or "?" depending on whether the URL already has a query.
                        // Example: "page?b=1" becomes
                        // "page?b=1&version=<n>&mobile=105&user_id=<id>", and user_id is "0" when
                        // none is saved.
                        if (caseUrl.contains("?")) {
                            caseUrl = caseUrl + "&version=";
                        } else {
                            caseUrl = caseUrl + "?version=";
                        }
                        caseUrl = caseUrl + AppUtils.getIntVersionName(activity) + "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0");
                        Bundle bundle = new Bundle();
                        // The final URL and this class's simple name are passed as extras for the
                        // in-app page.
                        Intent myBox = new Intent(activity, MyBoxActivity.class);

                        bundle.putString("url", caseUrl);
                        bundle.putString("from", SplashActivity.class.getSimpleName());
                        myBox.putExtras(bundle);

                        MobclickAgent.onEvent(activity, "launchClick", "click");
                        MobclickAgent.onEvent(activity, "launchClickCity", SPUtils.getString(activity, "home_city_code", "0"));

                        startActivityForResult(myBox, 2004);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only screens opened from the ad with code 2004. A returned intent flagged fromJD
        // goes home.
        if (requestCode == 2004) {
            if (null != data) {
                if (data.getBooleanExtra("fromJD", false)) {
                    //点击商品跳转，返回之后回到首页
                    goHome();

                }
            } else {
                // With no returned data, an ad opened through open goes straight home; otherwise
                // the jump is posted again with 400 ms delay.
                if (fromJDApp) {
                    goHome();
                } else {
                    jumpHandler.postDelayed(jumpRunnable, 400l);
                }

            }

        }
    }

    /**
     * Message dispatcher: 1 opens HomeActivity, clears the immersive flags and finishes; 2 opens
     * GuideActivity and finishes; 4 is one countdown tick that schedules the next tick only while
     * endNum stays above 0.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    ViewHelper.clearUiOption(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    ViewHelper.clearUiOption(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    activity.finish();
                    break;
                case 2:
                    Intent intent2 = new Intent(SplashActivity.this, GuideActivity.class);
                    activity.startActivity(intent2);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    activity.finish();
                    break;
                case 4:
                    endNum--;
                    if (endNum >= 0) {
                        endTime.setText("跳过 " + endNum);
                        if (endNum > 0) {
                            timeHandler.sendEmptyMessageDelayed(4, 1000l);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records REQUEST_FOR_ACCESS as 1 whether or not every permission was granted; an empty result
     * array leaves allGranted true. The results are then passed to EasyPermission for every
     * request code, not only this one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_GROUP) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                LogUtils.i("fyx", "申请权限结果====" + grantResult);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            //同意与否都记录一下
            if (allGranted) {
                //同意Kaiq啦
                LogUtils.i("fyx", "同样同意kaiqil ..onRequestPermissionsResult...");
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, 1);
            } else {//有权限没有通过
                LogUtils.i("fyx", "同样反对kaiqil ..onRequestPermissionsResult...");
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, 1);
            }
        }
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Removing the pending jump and all timeHandler messages keeps a destroyed activity from
     * starting HomeActivity or updating the label.
     */
    @Override
    protected void onDestroy() {
        jumpHandler.removeCallbacks(jumpRunnable);
        timeHandler.removeCallbacksAndMessages(null);
        releaseImageView(welBox);
        releaseImageView(advImg);
        releaseImageView(welBg);
        super.onDestroy();
    }

    /**
     * Clearing the drawable callback detaches it from the view before both the image and the
     * background are set to null.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    /**
     * Runs the full ad start sequence again for the permission request code; the denied case below
     * does the same, so the splash moves on either way.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_GROUP) {
            LogUtils.d("权限返回", "onPermissionGranted");
            initCaseData();//加载广告数据
            showAdvImg();
            jumpHandler.postDelayed(jumpRunnable, 3000l);
            timeHandler.sendEmptyMessageDelayed(4, 1000l);
            if (state == 1) {
                jumpHandler.removeCallbacks(jumpRunnable);
                jumpHandler.postDelayed(jumpRunnable, 1l);
            }
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpHandler.removeCallbacks(jumpRunnable);
                    jumpHandler.postDelayed(jumpRunnable, 0l);
                }
            });
        }
    }

    /**
     * Identical to onPermissionGranted, so a denied permission does not block the splash.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_GROUP) {
            LogUtils.d("权限返回", "onPermissionDenied");
            initCaseData();//加载广告数据
            showAdvImg();
            jumpHandler.postDelayed(jumpRunnable, 3000l);
            timeHandler.sendEmptyMessageDelayed(4, 1000l);
            if (state == 1) {
                jumpHandler.removeCallbacks(jumpRunnable);
                jumpHandler.postDelayed(jumpRunnable, 1l);
            }
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpHandler.removeCallbacks(jumpRunnable);
                    jumpHandler.postDelayed(jumpRunnable, 0l);
                }
            });
        }
    }

    /**
     * Same steps as timeHandler message 1, called directly when returning from an ad.
     */
    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        ViewHelper.clearUiOption(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ViewHelper.clearUiOption(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        activity.finish();
    }


    /**
     * Tries to open mParamUri with ACTION_VIEW. fromJDApp becomes true only if that start did not
     * throw. If no app handles it, the same intent is redirected to MyBoxActivity with caseUrl
     * plus version, mobile and user_id parameters, and fromJDApp is set false.
     */
    private void parseUri(Activity activity, String mParamUri) {
        Intent it = new Intent();
        try {
            it.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(mParamUri);
            it.setData(uri);

            activity.startActivityForResult(it, 2004);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            fromJDApp = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            fromJDApp = false;
            it.setClass(activity, MyBoxActivity.class);
            if (caseUrl.contains("?")) {
                caseUrl = caseUrl + "&version=";
            } else {
                caseUrl = caseUrl + "?version=";
            }
            caseUrl = caseUrl + AppUtils.getIntVersionName(activity) + "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0");
            it.putExtra("url", caseUrl);
            it.putExtra("from", SplashActivity.class.getSimpleName());


            activity.startActivityForResult(it, 2004);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

        }

    }

}
