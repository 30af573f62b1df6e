package com.ci123.babyweekend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.adam.AndroidBug5497Workaround;
import com.ci123.babyweekend.adam.MessageEvent;
import com.ci123.babyweekend.adam.PushHelper;
import com.ci123.babyweekend.adam.pictureselector.GlideEngine;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseJavaScriptInterface;
import com.ci123.babyweekend.base.BaseWebView;
import com.ci123.babyweekend.base.BaseWebViewClient;
import com.ci123.babyweekend.home.MyFragment;
import com.ci123.babyweekend.interfaces.WebListener;
import com.ci123.babyweekend.overrideview.ScrollWebView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.NetUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.zfbapi.PayResult;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every native button and tab, as the scroll listener that
 * fades the full-screen header, and as the WebListener that the JavaScript interface calls back
 * into (initRightBtn, initTopTab).
 */
public class MyBoxActivity extends BaseWebView implements View.OnClickListener,
        ScrollWebView.OnScrollChangeListener, WebListener
{
    private static final String TAG = "MyBoxActivity";

    /**
     * 上传文件requestCode
     */
    private static final int MYBOX_UPLOAD_PIC_REQUESTCODE = 1009;

    /*
    全局参数
     */
    private Activity activity;
    /**
     * Tab definitions kept by initTopTab; onClick reads the "url" of the selected entry by index,
     * so this stays null until the page has supplied its tabs.
     */
    private JSONArray topArray;
    /**
     * bwfull holds the raw bwfull query value, or "0" when the parameter is absent; "2" hides top3
     * and topBack, and "1" makes addNaviRightClick use the bottom variants of the right-hand
     * navigation views.
     */
    public String bwfull = "0",courseId,appointmentSource;
    /**
     * Filled asynchronously by getCourseInfo and reset to null at the start of each request, so it
     * is null until a successful response with ret 1 has come back.
     */
    public JSONObject prizeObj = null;
    /**
     * Time of the last accepted click; onClick ignores any click that comes less than 1000 ms
     * after it.
     */
    private long curClickAt;
    private ShareReceiver shareReceiver;
    private WebListener listener;
    private IntentFilter intentFilter;
    /**
     * The launch URL as received, before the common parameters are appended; it names the
     * analytics page and is reloaded when a page with the tbopen scheme starts.
     */
    private String umeng_tag;
    /**
     * Launch source from the Intent; onCreate replaces an empty value with "a", and the value
     * drives system-window fitting, JavaScript origin codes and the result code set in
     * onBackPressed.
     */
    private String from;
    /**
     * url is the address actually loaded, with parameters appended; nextUrl is the last ordinary
     * page seen by the URL interceptor and is what onResume reloads for music pages.
     */
    private String url = "", nextUrl = "", type = "";
    private String tempUrl;
    /**
     * lock lets setListenerToRootView report each keyboard open or close once instead of on every
     * layout pass; isNavBarShow is refreshed on every window focus change.
     */
    private boolean shouldReload = false, hasMusic = false, lock, isNavBarShow;
    /**
     * curTopTab stays -1 until a tab is selected, and initTopTab does nothing once it is 0 or
     * more, so tabs are built only once per screen.
     */
    private int curTopTab = -1,notchHeight,navBarHeight;
    /**
     * 1 only when the decoded launch URL contains bwfull=1, which selects the overlay header
     * (top2/top3) over the ordinary title bar.
     */
    private int topFull = 0;
    /**
     * Counts onResume calls; the first is the initial display, so reload rules in onResume start
     * from the second visit.
     */
    private int visitNum = 0;
    /**
     * Destination opened in a new screen by pub_btn or pub_btn2, set by initRightBtn; while it is
     * empty those buttons fall back to the address page or a reload.
     */
    private String rightUrl = "";
    /**
     * Pending file-chooser callbacks: the array form comes from onShowFileChooser and the single
     * form from the older openFileChooser overloads. onActivityResult answers the one that matches
     * the platform version and clears it.
     */
    private ValueCallback<Uri[]> mUploadMessage2;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Local paths handed to nativeUpload; a video entry carries the "video=upload=" prefix before
     * its path, and images are plain paths.
     */
    private List<String> picList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Main-thread handler that receives results from worker threads and async callbacks, so UI and
     * WebView calls happen on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message codes: 1 result of the legacy image upload, 2 WeChat web-pay check after
            // resuming, 3 Alipay result, 4 video ready, 5 video compression failed.
            switch (msg.what)
            {
                // The partly written output file is removed so that the next compression starts
                // from an empty target.
                case 5:
                    deleteFile(outPath);
                    LogUtils.e("cwt", "压缩失败");
                    break;
                // Reached both after compression and directly for small videos, where outPath is
                // the original file; any earlier selection in picList is discarded before the
                // upload.
                case 4:
                    LogUtils.e("cwt", "压缩成功");
                    picList.clear();
                    picList.add("video=upload=" + outPath);
                    LogUtils.d("视频压缩", "outPath-->" + outPath);
                    nativeUpload();
                    break;
                // msg.obj is the raw string returned by PayTask.pay on the payment thread;
                // PayResult splits it, and both parts go to the page's alipayIsSuccess as quoted
                // strings.
                case 3:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    if (webview != null) webview.loadUrl("javascript:alipayIsSuccess('" + resultStatus + "','" + resultInfo + "')");
                    break;
                // Posted by onResume 100 ms after returning from WeChat. The stored error code
                // defaults to -3 when nothing was written. Both keys are reset afterwards so a
                // later resume does not report the same payment again.
                case 2:
                    int wxErrCode = SPUtils.getInt(MyBoxActivity.this, "wx_pay_err_code", -3);
                    LogUtils.i("cwt", "wxErrCode=" + wxErrCode);
                    if (webview != null) webview.loadUrl("javascript:payIsSuccess(" + wxErrCode + ")");
                    SPUtils.putString(MyBoxActivity.this, "wx_pay_way", "0");
                    SPUtils.putInt(MyBoxActivity.this, "wx_pay_err_code", -3);
                    break;
                case 1:
                    // arg1 carries the server's "ret" value; any positive value counts as success
                    // and reloads the page so it shows the new image.
                    if (msg.arg1 > 0)
                    {
                        if (webview != null) webview.reload();
                        Toast.makeText(MyBoxActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MyBoxActivity.this, "上传失败1" + 1, Toast.LENGTH_LONG).show();
                    }
                    // Closes the dialog that onActivityResult opened before the legacy upload,
                    // whichever way the upload ended.
                    progressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set in onActivityResult for a chosen video, either to the original file when it is small
     * enough or to the compression target, and read by handler messages 4 and 5.
     */
    private String outPath = null;
    /**
     * True between onResume and onPause; onReceiveMsg only forwards a pay result to the page while
     * this is set.
     */
    private boolean isForeground = false;
    int picNum = 0;

    // 启动
    public static void toMe(Activity origin, String url)
    {
        // With no origin Activity there is nothing to start from, so the call only logs and
        // returns.
        if (origin == null)
        {
            LogUtils.e("MyBoxActivity", "Null given activity");
            return;
        }

        final Intent intent = new Intent(origin, MyBoxActivity.class);
        // 传递参数
        intent.putExtra("url", url);
        origin.startActivity(intent);
        // Paired with the exit transition in onBackPressed so the screen slides in from the right
        // and back out the same way.
        origin.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * 从一个URL中获取参数的值
     *
     * @param url  url
     * @param name 键值
     * @return 参数的值，否则返回0
     */
    public static String getValueByName(String url, String name)
    {
        // Scans the pairs after the first "?" and returns the text of the first pair that contains
        // name, with "name=" removed; the value is not URL-decoded. "0" is returned for a null
        // URL, a URL without "?" or no match. Example: "p.php?id=7&bwfull=2" splits into "id=7"
        // and "bwfull=2", and the second gives "2".
        if (url == null)
        {
            return "0";
        }
        int beginIndex = url.indexOf("?");
        if (beginIndex != -1)
        {
            String content = url.substring(beginIndex + 1);
            String[] keysAndValues = content.split("&");
            for (String keysAndValue : keysAndValues)
            {
                if (keysAndValue.contains(name))
                {
                    String data = keysAndValue.replace(name + "=", "");
                    LogUtils.d("我是解析出来的数据", data);
                    return data;
                }
            }
        }
        return "0";
    }

    /**
     * 刘海屏及状态栏适配
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The helper reports insets through two callbacks: the notch callback gives the notch
        // height on notched devices, and the optimize callback gives the status-bar height (i) and
        // navigation-bar height (i1). The header views are pushed down by whichever offset
        // applies.
        ImmersiveHelper.optimize(activity, new OnNotchCallBack()
        {
            @Override
            public void onNotchReady(NotchProperty notchProperty)
            {
                // Only notched devices use this path; the optimize callback skips its own header
                // offset when a notch exists, so the offset is applied once.
                if (notchProperty.isNotchEnable())
                {
                    notchHeight = notchProperty.getNotchHeight();
                    RelativeLayout.LayoutParams topP = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    FrameLayout.LayoutParams topF2 = (FrameLayout.LayoutParams) top2.getLayoutParams();
                    FrameLayout.LayoutParams topF3 = (FrameLayout.LayoutParams) top3.getLayoutParams();
                    FrameLayout.LayoutParams topF4 = (FrameLayout.LayoutParams) topBack.getLayoutParams();
                    RelativeLayout.LayoutParams topP1 = (RelativeLayout.LayoutParams) topTitleBox2.getLayoutParams();
                    FrameLayout.LayoutParams topF5 = (FrameLayout.LayoutParams) topTabBox2.getLayoutParams();
                    // Customer-service screens fit system windows and need no offset. from is
                    // empty only when onCreate returned early for an empty URL, because otherwise
                    // it defaults to "a".
                    if (TextUtils.isEmpty(from) || from.equals("kefu"))
                    {
                        return;
                    }
                    // Full-screen header: top2 and top3 grow by the notch height, the back button
                    // and tab box move down by it, and the title switches from centred to
                    // top-anchored. Example: with top3 at 132 px and 28 dp = 84 px at 3x density,
                    // the title margin grows by (132 - 84) / 2 = 24 px.
                    if (topFull == 1)
                    {
                        LogUtils.e("MyBox", "full");
                        topF2.height = topF2.height + notchHeight;
                        int lastHeight = topF3.height;
                        topF3.height = topF3.height + notchHeight;
                        topF4.topMargin = topF4.topMargin + notchHeight;

                        topP1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        topP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        topP1.topMargin = topP1.topMargin + (lastHeight - DensityUtils.dp2px(activity, 28)) / 2;


                        topF5.topMargin = topF5.topMargin + notchHeight;
                        // Top padding keeps top3's children below the notch while its background
                        // fills the area behind it.
                        top3.setPadding(0, notchHeight, 0, 0);
                    }
                    else
                    {
                        LogUtils.e("MyBox", "not full");
                        LogUtils.e("MyBox", "not full" + notchHeight);
                        // Ordinary title bar: the whole bar is shifted down by the notch height.
                        topP.topMargin = topP.topMargin + notchHeight;
                    }
                    // All parameter objects are reapplied so the views lay out again; in the
                    // ordinary branch only topP has changed.
                    top.setLayoutParams(topP);
                    top2.setLayoutParams(topF2);
                    topBack.setLayoutParams(topF4);
                    topTitleBox2.setLayoutParams(topP1);
                    topTabBox2.setLayoutParams(topF5);
                }
            }
        }, true, new OnOptimizeCallback()
        {
            @Override
            public void onOptimized(int i, boolean b, int i1)
            {
                // Kept for onWindowFocusChanged and getKeyboardHeight, which both need the
                // navigation-bar height later.
                navBarHeight = i1;
                LogUtils.d("adamText", i1 + "");
                // Without a notch the status-bar height i is the offset, applied with the same
                // rules as the notch branch.
                if (!ImmersiveHelper.hasNotch(activity))
                {
                    RelativeLayout.LayoutParams topP = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    FrameLayout.LayoutParams topF2 = (FrameLayout.LayoutParams) top2.getLayoutParams();
                    FrameLayout.LayoutParams topF3 = (FrameLayout.LayoutParams) top3.getLayoutParams();
                    FrameLayout.LayoutParams topF4 = (FrameLayout.LayoutParams) topBack.getLayoutParams();
                    RelativeLayout.LayoutParams topP1 = (RelativeLayout.LayoutParams) topTitleBox2.getLayoutParams();
                    FrameLayout.LayoutParams topF5 = (FrameLayout.LayoutParams) topTabBox2.getLayoutParams();

                    if (TextUtils.isEmpty(from) || from.equals("kefu"))
                    {
                        return;
                    }
                    if (topFull == 1)
                    {
                        LogUtils.e("MyBox", "full");
                        topF2.height = topF2.height + i;
                        int lastHeight = topF3.height;
                        topF3.height = topF3.height + i;
                        topF4.topMargin = topF4.topMargin + i;

                        topP1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        topP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        topP1.topMargin = topP1.topMargin + (lastHeight - DensityUtils.dp2px(activity, 28)) / 2;

                        topF5.topMargin = topF5.topMargin + i;

                        top3.setPadding(0, i, 0, 0);
                    }
                    else
                    {
                        LogUtils.e("MyBox", "not full");
                        LogUtils.e("MyBox", "not full" + i);
                        topP.topMargin = topP.topMargin + i;
                    }
                    top.setLayoutParams(topP);
                    top2.setLayoutParams(topF2);
                    topBack.setLayoutParams(topF4);
                    topTitleBox2.setLayoutParams(topP1);
                    topTabBox2.setLayoutParams(topF5);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Re-evaluated on every focus change because the navigation bar can be shown or hidden
        // while the screen is open. When the root does not fit system windows the content draws
        // under the bar, so the bottom box is lifted by its height.
        isNavBarShow = NavigationBarHelper.isNavBarShow(this);
        if (isNavBarShow && !root.getFitsSystemWindows())
        {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    /*
    悬浮显示的组件
     */
    private LinearLayout root, inputBox, topTabBox, topTabBox2;
    /**
     * Captured once in onCreate and reused by onWindowFocusChanged to change the bottom box
     * margin.
     */
    private RelativeLayout.LayoutParams bottomParams;
    private FrameLayout bottomBox, top2, topTitleBox2, llLoadingLayout;
    private RelativeLayout top, top3, topBack;
    private ImageView back_btn, back2, back3, loadingImg, reload_img, naviRightImg, naviRightImgBottom, more;
    private ProgressBar progressBar;

    private TextView top_title, top_title2, topTab1, topTab2, topTab3, topTab21, topTab22, topTab23,
            pub_btn, pub_btn2, naviRightText, naviRightTextBottom, send;
    private EditText input;


    /**
     * Set to null in onDestroy; callbacks that may run later check it before loading JavaScript.
     */
    private ScrollWebView webview;

    // 界面初始化
    @Override
    @Subscribe
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_box);

        // Registration lets onReceiveMsg receive pay events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        LogUtils.d("JavaScriptInterface", "MyBoxActivity");

        // 初始化参数
        this.activity = this;

        AndroidBug5497Workaround.assistActivity(this);


        // Registered before the page loads so share results sent by other screens reach
        // onShareFinished in the page.
        initBroadcast();

        // Must be set before JavaScriptInterface is built, because its constructor passes listener
        // to the base interface.
        this.listener = this;

        root = findViewById(R.id.root);
        back_btn = findViewById(R.id.back_btn);
        back2 = findViewById(R.id.back2);
        back3 = findViewById(R.id.back3);
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        // Cached so later margin changes edit the same parameter object that the bottom box uses.
        bottomParams = (RelativeLayout.LayoutParams) bottomBox.getLayoutParams();
        top2 = findViewById(R.id.top2);
        top3 = findViewById(R.id.top3);
        topBack = findViewById(R.id.top_back);
        pub_btn = findViewById(R.id.pub_btn);
        pub_btn2 = findViewById(R.id.pub_btn2);
        top_title = findViewById(R.id.top_title);
        top_title2 = findViewById(R.id.top_title2);
        naviRightImg = findViewById(R.id.naviRightImg);
        naviRightImgBottom = findViewById(R.id.naviRightImgBottom);
        naviRightText = findViewById(R.id.naviRightText);
        naviRightTextBottom = findViewById(R.id.naviRightTextBottom);
        reload_img = findViewById(R.id.reload_img);
        // Shared by the video compression, nativeUpload and the legacy image upload; the handler
        // and upload callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressBar = findViewById(R.id.progress_bar);
        topTitleBox2 = findViewById(R.id.top_title_box2);
        topTabBox2 = findViewById(R.id.top_tab_box2);
        llLoadingLayout = findViewById(R.id.ll_loading_layout);
        /**
         * gif load
         */
        loadingImg = findViewById(R.id.loading);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);

        webview = findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();

        // The stored agent string, or "android" when none is saved, follows the "babyweekend "
        // prefix so pages can recognise this app.
        webSettings.setUserAgentString("babyweekend " + SPUtils.getString(activity, "save_agent", "android"));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The same private directory holds both the WebView database and the geolocation
        // permission store.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        // On API 21 and later the WebView would otherwise block mixed content; compatibility mode
        // allows some insecure sub-resources on secure pages.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Lets pages start media without a tap, which background-music pages depend on.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The animated loading layout stays on top until onProgressChanged reaches 100.
        llLoadingLayout.setVisibility(View.VISIBLE);
        webview.requestFocus();
        webview.setOnScrollChangeListener(this);

        url = getIntent().getStringExtra("url");

        // Parsed from the still-encoded URL, whereas topFull below is decided from the decoded
        // copy.
        bwfull = getValueByName(url, "bwfull");
        if (bwfull.equals("2")) {
            top3.setVisibility(View.GONE);
            topBack.setVisibility(View.GONE);
        } else {
            top3.setVisibility(View.VISIBLE);
            topBack.setVisibility(View.VISIBLE);
        }
        appointmentSource = getIntent().getStringExtra("appointment_source");

        // With no URL there is nothing to show: the screen closes and the rest of setup is
        // skipped.
        if (TextUtils.isEmpty(url))
        {
            ToastUtils.showToast(this, "url is null.");
            onBackPressed();
            return;
        }

        /*
         * 链接获取参数
         */
        String shadowUrl = null;
        // A decoded copy is used only for the flag checks, so encoded flags such as bwfull%3D1
        // still match; it stays null when decoding fails, and every check guards with isEmpty.
        try
        {
            shadowUrl = URLDecoder.decode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Kept before the common parameters are appended, so analytics names and the tbopen reload
        // use the launch URL.
        umeng_tag = url;
        from = getIntent().getStringExtra("from");
        // Defaulting to "a" keeps the later equals calls from failing on a missing extra.
        if (TextUtils.isEmpty(from)) from = "a";
        // Customer-service screens fit system windows, which turns off the manual inset handling
        // in onAttachedToWindow, onWindowFocusChanged and watchSK.
        if (from.equals("kefu"))
        {
            root.setFitsSystemWindows(true);
        }
        else
        {
            root.setFitsSystemWindows(false);
        }

        inputBox = findViewById(R.id.input_box);
        inputBox.setVisibility(View.GONE);
        more = findViewById(R.id.more_fun);
        more.setOnClickListener(this);
        input = findViewById(R.id.edt_to_ask);
        // Restores the text draft that onBackPressed saved when the previous input screen closed.
        input.getText().append(SPUtils.getString(activity, "key_kefu_draft", ""));
        send = findViewById(R.id.send);


        // 统一添加参数
        String orig_url = url;
        // The common parameters are joined with "&" when a query exists and "?" otherwise;
        // "a.php?id=3" becomes "a.php?id=3&" plus the parameters, and "a.php" becomes "a.php?"
        // plus the parameters.
        String params = AppUtils.getCommonParams(activity);
        LogUtils.e("BOX_URL", url + "");
        LogUtils.e("BOX_URL", params);

        // Built-in zoom is turned off only for the customer-service screen.
        webSettings.setBuiltInZoomControls(!from.equals("kefu"));
        if (!TextUtils.isEmpty(url))
        {
            if (url.contains("?"))
            {
                url += "&" + params;
            }
            else
            {
                url += "?" + params;
            }
        }
        LogUtils.e("BOX_URL", "final: " + url);


        int targetType = getIntent().getIntExtra("m_type", 0);
        // Screens launched with the MyFragment type load the bare URL; contains(params) is true
        // whenever the parameters were appended above, so orig_url is restored.
        if (targetType == MyFragment.TYPE_MY_FRAGMENT)
        {
            if (url.contains(params))
            {
                url = orig_url;
            }
        }

        type = getIntent().getStringExtra("type");

        /*
        是否隐藏顶部
         */
        LogUtils.d("shadowUrl", shadowUrl);
        // bwfull=1 selects the overlay header: top3 starts fully transparent and onScrollChanged
        // fades it in as the page scrolls.
        if (!TextUtils.isEmpty(shadowUrl) && shadowUrl.contains("bwfull=1"))
        {
            topFull = 1;
            top.setVisibility(View.GONE);
            top2.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 11)
            {
                top3.setAlpha(0);
            }
            else
            {
                top3.setVisibility(View.GONE);
            }
        }
        else if (!TextUtils.isEmpty(shadowUrl) && shadowUrl.contains("bwfull=2"))
        {
            topFull = 0;
            top.setVisibility(View.GONE);
            top2.setVisibility(View.GONE);
            // The visibility chosen here lasts only when type is "youhuijuan"; the block further
            // down hides pub_btn for every other type.
            if (url.contains("card.php") || url.contains("cardlist.php"))
            {
                pub_btn.setVisibility(View.GONE);
            }
            else
            {
                pub_btn.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            topFull = 0;
            top.setVisibility(View.VISIBLE);
            top2.setVisibility(View.GONE);
            if (url.contains("card.php") || url.contains("cardlist.php"))
            {
                pub_btn.setVisibility(View.GONE);
            }
            else
            {
                pub_btn.setVisibility(View.VISIBLE);
            }
        }

        // The initial page is the first candidate for a reload in onResume;
        // shouldOverrideUrlLoading updates it as the user navigates.
        nextUrl = url;

        /*
        背景音乐播放
         */
        if (!TextUtils.isEmpty(shadowUrl) && shadowUrl.contains("play=music"))
        {
            hasMusic = true;
        }
        else
        {
            hasMusic = false;
        }

        /*
        返回页面时是否刷新
         */
        if (!TextUtils.isEmpty(shadowUrl) && (shadowUrl.contains("action=refresh") || shadowUrl.contains("isrefresh=1")))
        {
            shouldReload = true;
        }
        else
        {
            shouldReload = false;
        }

        LogUtils.i("cwt", "url=" + url);

        // Course pages get their prize data fetched up front so prizeObj and courseId are ready
        // for the page's calls.
        if (!TextUtils.isEmpty(shadowUrl) && shadowUrl.contains("/view/store/course.php"))
        {
            getCourseInfo(url);
        }

        /*
        设置重新加载机制
         */
        reload_img.setVisibility(View.GONE);

        /*
        设置点击事件
         */
        back_btn.setOnClickListener(this);
        back2.setOnClickListener(this);
        back3.setOnClickListener(this);
        pub_btn.setOnClickListener(this);
        pub_btn2.setOnClickListener(this);
        reload_img.setOnClickListener(this);

        // Coupon screens turn pub_btn into an address-entry button; for every other type it
        // becomes a reload button and is hidden.
        if (!TextUtils.isEmpty(type) && "youhuijuan".equals(type))
        {
            pub_btn.setText("邮寄地址");
        }
        else
        {
            pub_btn.setText("刷新");
            pub_btn.setVisibility(View.GONE);
        }

        // Downloads are not handled in-app: the URL is passed to the system as a VIEW intent so
        // another app takes it.
        webview.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MyBoxActivity.this.startActivity(intent);
            }
        });

        /*
        设置 chromeClient
         */
        WebChromeClient chromeClient = new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress can reach 100 more than once per navigation, so the WebView is shown
                // and the loading layout removed each time.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100)
                {
                    webview.setVisibility(View.VISIBLE);
                    llLoadingLayout.setVisibility(View.GONE);
                    hideProgressBar();
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                // Every origin is granted location for this session only; the third argument false
                // stops the WebView from remembering the decision.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                callback.invoke(origin, true, false);//第二个参数是否同意定位权限，第三个是否希望内核记住
            }

            // Older WebView versions call these non-public openFileChooser overloads by name, so
            // they carry no @Override; all of them end in the two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
            {
                // Only one older-style request is served at a time; further requests are ignored
                // until onActivityResult answers and clears the pending callback.
                if (mUploadMessage != null)
                {
                    return;
                }
                mUploadMessage = uploadMsg;
                // Single selection; the result comes back to onActivityResult under
                // MYBOX_UPLOAD_PIC_REQUESTCODE.
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(1)// 单选
                        .previewImage(true)// 是否可预览图片
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                        .sizeMultiplier(0.85F)// glide 加载图片大小 0~1之间
                        .enablePreviewAudio(false)
                        .isCamera(false)// 是否显示拍照按钮
                        .imageFormat(".jpeg")// 期望的图片后缀格式
                        .enableCrop(false)// 是否裁剪
                        .isGif(true)// 是否显示gif图片
                        .forResult(MYBOX_UPLOAD_PIC_REQUESTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                openFileChooser(uploadMsg, acceptType);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
            {
                LogUtils.i("cwt", "5.0文件选择");
                // A newer request replaces an old one, so the old callback is answered with null
                // first to release it.
                if (mUploadMessage2 != null)
                {
                    mUploadMessage2.onReceiveValue(null);
                }
                mUploadMessage2 = filePathCallback;
                // Without read access to storage an explanatory dialog comes first and the gallery
                // opens only after confirmation; with access the multi-select gallery opens at
                // once.
                if (ActivityCompat.checkSelfPermission(MyBoxActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    new AlertDialog.Builder(MyBoxActivity.this).setTitle("需要获取访问您的相册权限，用于选择照片和视频").setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 进入相册
                            PictureSelector.create(activity)
                                    .openGallery(PictureMimeType.ofAll())
                                    .imageSpanCount(4)// 每行显示个数
                                    .selectionMode(2)// 多选
                                    .previewImage(true)// 是否可预览图片
                                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                                    .sizeMultiplier(0.85F)
                                    .enablePreviewAudio(false)
                                    .isCamera(false)// 是否显示拍照按钮
                                    .imageFormat(".jpeg")// 期望的图片后缀格式
                                    .enableCrop(false)// 是否裁剪
                                    .isGif(true)// 是否显示gif图片
                                    .forResult(MYBOX_UPLOAD_PIC_REQUESTCODE);
                        }
                    }).show();
                }
                else
                {
                    // 进入相册
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofAll())
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(2)// 多选
                            .previewImage(true)// 是否可预览图片
                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                            .sizeMultiplier(0.85F)
                            .enablePreviewAudio(false)
                            .isCamera(false)// 是否显示拍照按钮
                            .imageFormat(".jpeg")// 期望的图片后缀格式
                            .enableCrop(false)// 是否裁剪
                            .isGif(true)// 是否显示gif图片
                            .forResult(MYBOX_UPLOAD_PIC_REQUESTCODE);
                }
                // Returning true tells the WebView this app owns filePathCallback and will answer
                // it in onActivityResult.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // An empty title leaves the previous text in place; titles longer than 10
                // characters hide both title views, and initTitle then fits the font size to the
                // text.
                if (!TextUtils.isEmpty(title))
                {
                    top_title.setText(title);
                    top_title2.setText(title);
                }

                if (title.length() > 10)
                {
                    top_title.setVisibility(View.GONE);
                    top_title2.setVisibility(View.GONE);
                }
                else
                {
                    top_title.setVisibility(View.VISIBLE);
                    top_title2.setVisibility(View.VISIBLE);
                }

                initTitle();
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // A non-cancellable native dialog replaces the WebView's alert, so OK is the only
                // way to confirm and resume the page's script.
                android.app.AlertDialog.Builder localBuilder = new android.app.AlertDialog.Builder(activity);
                localBuilder.setTitle("");
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        result.confirm();
                    }
                });
                localBuilder.setCancelable(false);

                if (!isFinishing())
                {
                    localBuilder.create().show();
                }
                // Returning true stops the WebView from showing its own dialog as well.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // OK confirms and Cancel cancels, which the page's confirm() receives as true or
                // false.
                android.app.AlertDialog.Builder localBuilder = new android.app.AlertDialog.Builder(activity);
                localBuilder.setTitle("");
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        result.confirm();
                    }
                });

                localBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        result.cancel();
                    }
                });

                if (!isFinishing())
                {
                    localBuilder.create().show();
                }
                return true;
            }
        };
        webview.setWebChromeClient(chromeClient);
        /*
        设置 webViewClient
         */
        BaseWebViewClient webViewClient = new BaseWebViewClient(this)
        {
            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // A page whose scheme is "tbopen" is swapped for the launch URL held in umeng_tag,
                // so that scheme never stays as the shown page.
                String protocol = Uri.parse(url).getScheme();
                if (protocol != null && protocol.length() != 0 && protocol.equals("tbopen"))
                {
                    view.loadUrl(umeng_tag);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
            // Kept on the client rather than as a local so the payment thread's runnable can read
            // the order string.
            String signStr;//支付宝下单请求返回数据
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Checked in order: WeChat pay, Alipay, course page, refresh flag; then the
                // nextUrl bookkeeping runs, and anything not consumed goes to BaseWebViewClient.
                LogUtils.i("cwt", "跳转链接=" + url);
                /*
                微信发起支付
                 */
                if (url.contains("ios:mamabbs_wxpay:"))
                {
                    // The network check runs only once the privacy-policy counter is non-zero;
                    // returning false hands the URL back to the WebView without starting a
                    // payment.
                    if (SPUtils.getInt(activity, "key_privacy_policy_open_times", 0) != 0)
                    {
                        if (!NetUtils.isConnected(activity))
                        {
                            Toast.makeText(activity, "网络异常请检查网络", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                    api.registerApp("YOUR_WX_PAY_APP_ID");

                    // Payment needs a WeChat client whose API level is at least the payment level;
                    // otherwise a toast asks the user to update.
                    if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) // 判断微信版本是否支持支付
                    {
                        // For a URL that begins with the marker the colon-separated fields are
                        // marker, name, prepay id, nonce, sign and timestamp;
                        // "ios:mamabbs_wxpay:P:N:S:T" gives prepayId P, nonceStr N, sign S and
                        // timeStamp T.
                        String[] urlStr = url.split(":");
                        String appId = "YOUR_WX_PAY_APP_ID";
                        String partnerId = "YOUR_WX_PARTNER_ID";
                        String prepayId = urlStr[2];
                        String nonceStr = urlStr[3];
                        String sign = urlStr[4];
                        String timeStamp = urlStr[5];
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = "Sign=WXPay";
                        req.sign = sign;
                        // extData and the stored "wx_pay_way" flag mark the payment as started
                        // from a web page; onResume sees the flag and posts handler message 2 to
                        // report the stored result code.
                        req.extData = "wx_pay_web";
                        Toast.makeText(MyBoxActivity.this, "开启微信支付", Toast.LENGTH_SHORT).show();

                        SPUtils.putString(MyBoxActivity.this, "wx_pay_way", "wx_pay_web");
                        api.registerApp("YOUR_WX_PAY_APP_ID");
                        api.sendReq(req);
                    }
                    else
                    {
                        Toast.makeText(MyBoxActivity.this, "您并未安装微信客户端或当前微信版本不支持支付，请更新至最新版~", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // true consumes the URL so the WebView never tries to load the payment
                    // pseudo-URL.
                    return true;
                }

                /*
                支付宝发起支付
                 */
                else if (url.contains("ios:mamabbs_alipay:"))
                {
                    // The order string is the third colon-separated field; PayTask.pay blocks
                    // until the payment finishes, so it runs on its own thread and posts handler
                    // message 3.
                    signStr = url.split(":")[2];
                    LogUtils.e("cwt", "ali=" + signStr);
                    Runnable payRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogUtils.i("cwt", "signStr=" + signStr);
                            PayTask alipay = new PayTask(activity);
                            String result = alipay.pay(signStr, true);
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    return true;
                }
                else if (url.contains("/view/store/course.php"))
                {

                    // Unlike the payment URLs this one is not consumed; it refreshes prize data
                    // and then falls through to the normal handling.
                    getCourseInfo(url);

                }
                else if (url.contains("isrefresh=1"))
                {
                    // Once set by a navigation, the flag keeps onResume reloading the current page
                    // on later returns.
                    shouldReload = true;
                }

                // URLs that carry one of these goto actions leave nextUrl and hasMusic unchanged,
                // so onResume reloads the last ordinary page instead of the action URL.
                if (!url.contains("action=goto_postdetail") && !url.contains("action=goto_friendline") &&
                        !url.contains("action=goto_frienduser")  && !url.contains("action=goto_box") &&!url.contains("action=goto_myinner") && !url.contains("action=goto_innerweb")  && !url.contains("action=goto_postlist") && !url.contains("action=goto_out"))
                {
                    nextUrl = url;
                    if (url.contains("play=music"))
                    {
                        hasMusic = true;
                    }
                    else
                    {
                        hasMusic = false;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        webview.setWebViewClient(webViewClient);

        // Page script reaches the interface as window.posts; it also gets both clients so the base
        // interface can work with them.
        JavaScriptInterface js_interface = new JavaScriptInterface();
        webview.addJavascriptInterface(js_interface, "posts");
        js_interface.setWebViewClient(webViewClient);
        js_interface.setWebChromeClient(chromeClient);

        // Sets an origin code on the interface for the listed launch sources; any other value of
        // from leaves the interface's default in place.
        if (from.equals("Alipay") || from.equals("Wechat"))
        {
            js_interface.setOrigin(22);
        }
        else if (from.equals(TicketVerificationActivity.class.getCanonicalName()))
        {
            js_interface.setOrigin(21);
        }
        else if (from.equals("special"))
        {
            js_interface.setOrigin(10);
        }
        else if (from.equals("appraise"))
        {
            js_interface.setOrigin(20);
        }
        else if (from.equals("banner"))
        {
            js_interface.setOrigin(14);
        }


        LogUtils.d("MyBoxActivity", url);
        webview.loadUrl(url);

        // Before a certain list page the user is asked for consent before PushHelper.initTaoBao
        // runs, unless MyApplication reports that SDK as already initialised; declining does
        // nothing.
        if (url.indexOf("fishball_list.php") != -1)
        {
            if (MyApplication.isAliBCTradeSDKInitialized)
            {
                return;
            }
            new AlertDialog.Builder(this).setTitle("需要获取已安装应用列表信息，以便我们为您提供鱼丸兑换相关服务").setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PushHelper.initTaoBao();
                }
            }).show();
        }
    }

    /**
     * 监听到自己的支付返回值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final MessageEvent event)
    {
        // Runs on the main thread for pay events posted through EventBus; after a 500 ms delay the
        // message is passed to the page's payIsSuccess only if this screen is still in the
        // foreground.
        LogUtils.d("wx支付", "success" + event.getMessage());
        LogUtils.d("wx支付", "getUrl" + webview.getUrl());
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isForeground)
                {
                    LogUtils.d("wx支付", "isForeground" + isForeground);
                    LogUtils.d("wx支付", "event.getMessage()" + event.getMessage());
                    webview.loadUrl("javascript:payIsSuccess(" + event.getMessage() + ")");
                    EventBus.getDefault().unregister(this);
                }
            }
        }, 500);
    }

    /**
     * 隐藏加载动画
     */
    private void hideProgressBar()
    {
        // Fades the progress bar from opaque to transparent over 500 ms; fill-after keeps it
        // transparent until the end listener sets it to GONE.
        AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(500);
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        progressBar.startAnimation(hideAnim);
    }

    /*
    各类监听
     */
    @Override
    public void onPageEnd(int l, int t, int oldl, int oldt)
    {
        // Bottom-of-page events are only logged.
        LogUtils.e("cwt", "到底了");
    }

    @Override
    public void onPageTop(int l, int t, int oldl, int oldt)
    {
        // Back at the top the overlay header is reset to fully transparent; older API levels
        // without setAlpha toggle visibility by bwfull instead.
        if (topFull == 1)
        {
            if (Build.VERSION.SDK_INT >= 11)
            {
                top3.setAlpha(0);
            }
            else
            {
                if (bwfull.equals("2"))
                {
                    top3.setVisibility(View.GONE);
                }
                else
                {
                    top3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (topFull == 1)
        {
            // Fade distance is half the screen width minus 44 dp. Example: 1080 px wide at 3x
            // density gives 540 - 132 = 408 px, so a scroll of 204 px sets alpha 0.5 and anything
            // past 408 px sets it to 1.
            int height = DeviceUtils.getScreenWidth(this) / 2 - DensityUtils.dp2px(this, 44);
            if (Build.VERSION.SDK_INT >= 11)
            {
                if (t > height)
                {
                    top3.setAlpha(1);
                }
                else
                {
                    top3.setAlpha((float) t / height);
                }
            }
            else
            {
                if (bwfull.equals("2"))
                {
                    top3.setVisibility(View.GONE);
                }
                else
                {
                    top3.setVisibility(View.VISIBLE);
                }
            }
            LogUtils.e("MyBox", "vis1: " + (top.getVisibility() == View.VISIBLE ? "yes" : "no") +
                    "vis2: " + (top2.getVisibility() == View.VISIBLE ? "yes" : "no") +
                    " vis3: " + (top3.getVisibility() == View.VISIBLE ? "yes" : "no"));
        }
    }

    /**
     * 设置右上角按钮
     *
     * @param name
     * @param url
     */
    @Override
    public void initRightBtn(String name, String url)
    {
        // Called through WebListener from page script: both right-hand buttons get the label,
        // pub_btn2 is shown, and onClick opens rightUrl from then on. pub_btn's own visibility is
        // not changed.
        LogUtils.d("addNaviRightButton", "MyBoxActivity  title-->" + name + "");
        pub_btn.setText(name);
        pub_btn2.setText(name);
        pub_btn2.setVisibility(View.VISIBLE);
        rightUrl = url;
    }

    @Override
    public void initTopTab(JSONArray json, int initPosition)
    {
        // Ignored once a tab has been selected. An out-of-range initPosition falls back to the
        // first tab.
        if (curTopTab >= 0) return;
        if (initPosition < 0 || initPosition > json.length() - 1)
        {
            initPosition = 0;
        }
        if (json != null && json.length() > 0)
        {
            // Three slots exist in each header style. With two entries the middle slot is hidden
            // and the second entry goes into the third slot, so entry 1 appears in top_tab3 or
            // top_tab23.
            if (topFull == 1)
            {
                topTabBox2 = findViewById(R.id.top_tab_box2);
                topTab21 = findViewById(R.id.top_tab21);
                topTab22 = findViewById(R.id.top_tab22);
                topTab23 = findViewById(R.id.top_tab23);
                if (json.length() == 2)
                {
                    topTab22.setVisibility(View.GONE);
                }
            }
            else
            {
                topTabBox = findViewById(R.id.top_tab_box);
                topTab1 = findViewById(R.id.top_tab1);
                topTab2 = findViewById(R.id.top_tab2);
                topTab3 = findViewById(R.id.top_tab3);
                if (json.length() == 2)
                {
                    topTab2.setVisibility(View.GONE);
                }
            }

            topArray = json;
            for (int i = 0; i < json.length(); i++)
            {
                JSONObject obj = json.optJSONObject(i);
                if (i == 0)
                {
                    if (topFull == 1)
                    {
                        topTab21.setText(obj.optString("title"));
                        topTab21.setOnClickListener(this);
                        if (initPosition == i)
                        {
                            // performClick goes through onClick, which sets curTopTab and loads
                            // the tab's URL or calls its script function; that is how the initial
                            // tab gets its content.
                            topTab21.performClick();
                        }
                    }
                    else
                    {
                        topTab1.setText(obj.optString("title"));
                        topTab1.setOnClickListener(this);
                        if (initPosition == i)
                        {
                            topTab1.performClick();
                        }
                    }
                }
                if (i == 1)
                {
                    if (topFull == 1)
                    {
                        if (json.length() == 2)
                        {
                            topTab23.setText(obj.optString("title"));
                            topTab23.setOnClickListener(this);
                            if (initPosition == i)
                            {
                                topTab23.performClick();
                            }
                        }
                        else
                        {
                            topTab22.setText(obj.optString("title"));
                            topTab22.setOnClickListener(this);
                            if (initPosition == i)
                            {
                                topTab22.performClick();
                            }
                        }
                    }
                    else
                    {
                        if (json.length() == 2)
                        {
                            topTab3.setText(obj.optString("title"));
                            topTab3.setOnClickListener(this);
                            if (initPosition == i)
                            {
                                topTab3.performClick();
                            }
                        }
                        else
                        {
                            topTab2.setText(obj.optString("title"));
                            topTab2.setOnClickListener(this);
                            if (initPosition == i)
                            {
                                topTab2.performClick();
                            }
                        }
                    }
                }
                if (i == 2)
                {
                    if (topFull == 1)
                    {
                        topTab23.setText(obj.optString("title"));
                        topTab23.setOnClickListener(this);
                        if (initPosition == i)
                        {
                            topTab23.performClick();
                        }
                    }
                    else
                    {
                        topTab3.setText(obj.optString("title"));
                        topTab3.setOnClickListener(this);
                        if (initPosition == i)
                        {
                            topTab3.performClick();
                        }
                    }
                }
            }

            // Once tabs exist they replace the title text in whichever header is in use.
            if (topFull == 1)
            {
                topTabBox2.setVisibility(View.VISIBLE);
                top_title2.setVisibility(View.GONE);
            }
            else
            {
                topTabBox.setVisibility(View.VISIBLE);
                top_title.setVisibility(View.GONE);
            }
        }
    }

    private void initTitle()
    {
        // Available width is the screen width minus 50 dp on each side; the size starts at 17 sp
        // and drops one step at a time until the text fits. Example: 1080 px at 3x density leaves
        // 780 px for the title.
        String title = top_title.getText().toString();
        int width = DeviceUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 50) * 2;
        int size = 17;
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.sp2px(this, size));
        while (paint.measureText(title) > width)
        {
            size--;
            paint.setTextSize(DensityUtils.sp2px(this, size));
        }
        top_title.setTextSize(size);
        top_title2.setTextSize(size);

    }


    @Override
    public void onClick(View view)
    {
        // The one-second debounce applies to every button and to performClick calls made from
        // initTopTab.
        if (System.currentTimeMillis() - curClickAt < 1000)
        {
            return;
        }
        curClickAt = System.currentTimeMillis();
        switch (view.getId())
        {
            case R.id.back2:
            case R.id.back3:
            case R.id.back_btn:
                this.onBackPressed();
                break;
            case R.id.pub_btn:
            case R.id.pub_btn2:
                LogUtils.e("cwt", "url===" + rightUrl);
                // The page-supplied destination has priority; without one, coupon screens open the
                // address page and all others reload with the progress bar shown.
                if (rightUrl.length() > 0)
                {
                    Intent intent = new Intent(this, MyBoxActivity.class);
                    intent.putExtra("url", rightUrl);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                else
                {
                    if (!TextUtils.isEmpty(type) && "youhuijuan".equals(type))
                    {
                        String url = "http://www.app-host.example/ios/weekend/view/user_address.php?mobile=105";
                        Intent intent = new Intent(this, MyBoxActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                    else
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        webview.reload();
                    }
                }
                break;
            case R.id.reload_img:
                progressBar.setVisibility(View.VISIBLE);
                reload_img.setVisibility(View.GONE);
                webview.reload();
                break;
            case R.id.top_tab1:
            case R.id.top_tab21:
                LogUtils.e("cwt", "tab11");
                // Re-selecting the active tab does nothing. An entry whose "url" contains "http"
                // is loaded as a page; otherwise it is treated as a script function name and
                // called with the tab index, e.g. "switchTab" becomes "javascript:switchTab(0)".
                if (curTopTab == 0) return;
                curTopTab = 0;
                if (topFull == 1)
                {
                    topTab21.setTextColor(Color.parseColor("#ffffff"));
                    topTab22.setTextColor(Color.parseColor("#6abcca"));
                    topTab23.setTextColor(Color.parseColor("#6abcca"));
                    topTab21.setBackgroundResource(R.drawable.web_top_bg1_on);
                    topTab22.setBackgroundResource(R.drawable.web_top_bg2_off);
                    topTab23.setBackgroundResource(R.drawable.web_top_bg3_off);
                }
                else
                {
                    topTab1.setTextColor(Color.parseColor("#ffffff"));
                    topTab2.setTextColor(Color.parseColor("#6abcca"));
                    topTab3.setTextColor(Color.parseColor("#6abcca"));
                    topTab1.setBackgroundResource(R.drawable.web_top_bg1_on);
                    topTab2.setBackgroundResource(R.drawable.web_top_bg2_off);
                    topTab3.setBackgroundResource(R.drawable.web_top_bg3_off);
                }

                String url1 = topArray.optJSONObject(0).optString("url");
                if (url1.contains("http"))
                {
                    webview.loadUrl(url1);
                }
                else
                {
                    webview.loadUrl("javascript:" + url1 + "(0)");
                }
                break;
            case R.id.top_tab2:
            case R.id.top_tab22:
                LogUtils.e("cwt", "tab22");
                if (curTopTab == 1) return;
                curTopTab = 1;
                if (topFull == 1)
                {
                    topTab21.setTextColor(Color.parseColor("#6abcca"));
                    topTab22.setTextColor(Color.parseColor("#ffffff"));
                    topTab23.setTextColor(Color.parseColor("#6abcca"));
                    topTab21.setBackgroundResource(R.drawable.web_top_bg1_off);
                    topTab22.setBackgroundResource(R.drawable.web_top_bg2_on);
                    topTab23.setBackgroundResource(R.drawable.web_top_bg3_off);
                }
                else
                {
                    topTab1.setTextColor(Color.parseColor("#6abcca"));
                    topTab2.setTextColor(Color.parseColor("#ffffff"));
                    topTab3.setTextColor(Color.parseColor("#6abcca"));
                    topTab1.setBackgroundResource(R.drawable.web_top_bg1_off);
                    topTab2.setBackgroundResource(R.drawable.web_top_bg2_on);
                    topTab3.setBackgroundResource(R.drawable.web_top_bg3_off);
                }

                String url2 = topArray.optJSONObject(1).optString("url");
                if (url2.contains("http"))
                {
                    webview.loadUrl(url2);
                }
                else
                {
                    webview.loadUrl("javascript:" + url2 + "(1)");
                }
                break;
            case R.id.top_tab23:
            case R.id.top_tab3:
                LogUtils.e("cwt", "tab33");
                if (curTopTab == 2) return;
                curTopTab = 2;
                if (topFull == 1)
                {
                    topTab21.setTextColor(Color.parseColor("#6abcca"));
                    topTab22.setTextColor(Color.parseColor("#6abcca"));
                    topTab23.setTextColor(Color.parseColor("#ffffff"));
                    topTab21.setBackgroundResource(R.drawable.web_top_bg1_off);
                    topTab22.setBackgroundResource(R.drawable.web_top_bg2_off);
                    topTab23.setBackgroundResource(R.drawable.web_top_bg3_on);
                }
                else
                {
                    topTab1.setTextColor(Color.parseColor("#6abcca"));
                    topTab2.setTextColor(Color.parseColor("#6abcca"));
                    topTab3.setTextColor(Color.parseColor("#ffffff"));
                    topTab1.setBackgroundResource(R.drawable.web_top_bg1_off);
                    topTab2.setBackgroundResource(R.drawable.web_top_bg2_off);
                    topTab3.setBackgroundResource(R.drawable.web_top_bg3_on);
                }

                // The third slot shows entry 1 when there are only two tabs, so the index used for
                // the URL and the script argument follows that layout.
                int index = 2;
                if (topArray.length() == 2)
                {
                    index = 1;
                }
                String url3 = topArray.optJSONObject(index).optString("url");
                if (url3.contains("http"))
                {
                    webview.loadUrl(url3);
                }
                else
                {
                    LogUtils.e("cwt", "url3=" + url3 + "///p=" + index);
                    webview.loadUrl("javascript:" + url3 + "(" + index + ")");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        // Request codes are checked in order: login, refresh, QR scan, video, images and address
        // each return early; file-chooser results follow, then login close or success, typed
        // address, store search and the legacy image upload.
        super.onActivityResult(requestCode, resultCode, data);
        //　一键登入回调
        if (requestCode == 1001 && resultCode == 1)
        {
            /*
            用户id
             */
            String user_id = SPUtils.getString(this, "user_id", "0");
            // After login the page continues at the stored return URL with the current user and QQ
            // ids appended. Example: "a.php?x=1" becomes "a.php?x=1&user_id=…&qq_id=…".
            String qq_id = SPUtils.getString(this, "qq_id", "0");
            String backUrl = "";

            if (SPUtils.getString(MyBoxActivity.this, "web_back_url", "").contains("?"))
            {
                backUrl = SPUtils.getString(MyBoxActivity.this, "web_back_url", "") + "&user_id=" + user_id + "&qq_id=" + qq_id;
            }
            else
            {
                backUrl = SPUtils.getString(MyBoxActivity.this, "web_back_url", "") + "?user_id=" + user_id + "&qq_id=" + qq_id;
            }

            LogUtils.i("cwt", "backUrl=" + backUrl);
            progressBar.setVisibility(View.VISIBLE);
            LogUtils.d("web_back_url", "backUrl-->" + backUrl);
            LogUtils.d("web_back_url", SPUtils.getString(MyBoxActivity.this, "web_back_url", ""));
            // A stored return URL is loaded once and then cleared. Without one, the current URL's
            // query is dropped and fresh common parameters are appended, so the page picks up the
            // new login.
            if (SPUtils.getString(MyBoxActivity.this, "web_back_url", "").length() > 0)
            {
                webview.loadUrl(backUrl);
                SPUtils.putString(MyBoxActivity.this, "web_back_url", "");
            }
            else
            {
                tempUrl = url.substring(0, url.indexOf("?"));
                LogUtils.d("tempUrl", tempUrl + "");
                LogUtils.d("tempUrl", tempUrl + "?" + AppUtils.getCommonParams(activity));
                webview.loadUrl(tempUrl + "?" + AppUtils.getCommonParams(activity));
            }
            return;
        }

        // 刷新页面
        else if (requestCode == 1003 && resultCode == 1)
        {
            // Result code 1 from request 1003 means the other screen changed data shown here, so
            // the page reloads.
            webview.reload();
            return;
        }

        // 处理二维码返回结果
        else if (requestCode == 1004 && resultCode == 1)
        {
            // The scanned content and the device model are URL-encoded into a scan page request
            // together with the device id and the common parameters, and that page opens in a new
            // screen of this kind.
            String string1 = "http://www.app-host.example/weekend/view/scan.php?content=" + Utils.getEncoderStr(data.getStringExtra("url")) + "&mobile_udid=" + DeviceUtils.getDeviceInfo(activity)[0] + "&mobile_type=" + Utils.getEncoderStr(android.os.Build.MODEL) + "&" + AppUtils.getCommonParams(activity);
            Intent mIntent = new Intent(activity, MyBoxActivity.class);
            mIntent.putExtra("url", string1);
            activity.startActivity(mIntent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            return;
        }

        // 选择视频 only
        else if (requestCode == 1005 && resultCode == Activity.RESULT_OK)
        {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Files of 2097152 bytes (2 MiB) or less are uploaded as they are through handler
            // message 4; larger ones are compressed into cache.mp4 under getRoot while a progress
            // dialog shows.
            if (selectList.size() > 0 && selectList.size() > 0)
            {
                String localPath = selectList.get(0).getRealPath();
                File file = new File(localPath);

                LogUtils.d("视频压缩", "长度-->" + file.length());
                LogUtils.d("视频压缩", "标准-->" + 2097152);
                if (file.length() <= 2097152L)
                {
                    outPath = localPath;
                    handler.sendEmptyMessage(4);
                }
                else
                {
                    progressDialog.setMessage("视频压缩中...");
                    progressDialog.show();
                    outPath = getRoot() + "/cache.mp4";
                    compressVideo(localPath, outPath);
                }
            }
            return;
        }

        // 选择图片 本地
        else if (requestCode == 1006 && resultCode == Activity.RESULT_OK)
        {
            // All chosen paths replace picList; the upload starts only when the count lies between
            // the page-set limits minCount and maxCount, and otherwise a toast states the limit.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0)
            {
                picList.clear();
                for (int count = 0; count < selectList.size(); count++)
                {
                    String localPath = selectList.get(count).getRealPath();
                    picList.add(localPath);
                }

                if (picList.size() < minCount)
                {
                    Toast.makeText(activity, "最少需要" + minCount + "张", Toast.LENGTH_SHORT).show();
                }
                else if (picList.size() > maxCount)
                {
                    String format = String.format(Locale.getDefault(), "最多上传%d张", maxCount);
                    MainHandlerGlobal.retrieve().toast(format);
                }
                else
                {
                    nativeUpload();
                }
            }
            return;
        }

        // 选择地址
        else if (requestCode == 1007 && resultCode == Activity.RESULT_OK)
        {
            // The chosen address is passed to the page's setAddress inside single quotes.
            if (data != null)
            {
                String addressStr = data.getStringExtra("data");
                webview.loadUrl("javascript:setAddress('" + addressStr + "')");
            }
            return;
        }

        // File-chooser results go back to the WebView: on API 21 and later as an array, null when
        // cancelled or empty; on older versions as the first file only. Each pending callback is
        // cleared after its single answer.
        if (Build.VERSION.SDK_INT >= 21)
        {
            if (requestCode == MYBOX_UPLOAD_PIC_REQUESTCODE)
            {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK)
                {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (!selectList.isEmpty())
                    {
                        results = new Uri[selectList.size()];
                        for (int i = 0; i < results.length; i++)
                        {
                            results[i] = Uri.fromFile(new File(selectList.get(i).getRealPath()));
                        }
                    }
                }
                mUploadMessage2.onReceiveValue(results);
                mUploadMessage2 = null;
            }
        }
        else
        {
            if (requestCode == MYBOX_UPLOAD_PIC_REQUESTCODE)
            {
                LogUtils.d("选择图片回调", "22--" + data.toString());
                if (resultCode == Activity.RESULT_OK)
                {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (!selectList.isEmpty())
                    {
                        Uri uri = Uri.fromFile(new File(selectList.get(0).getRealPath()));
                        mUploadMessage.onReceiveValue(uri);
                    }
                    else
                    {
                        mUploadMessage.onReceiveValue(null);
                    }
                }
                else
                {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        }

        // 一键登入 回调
        if (requestCode == 1001 && resultCode == 1000)
        {
            String result = data.getStringExtra("type");
            if ("close".equals(result))
            {
                this.onBackPressed();
            }
            if ("success".equals(result))
            {
                String url = "http://" + data.getStringExtra("backUrl");
                webview.loadUrl(url);
            }

            return;
        }

        /**
         * 打开返回的地址
         */
        if (resultCode == 4001 && requestCode == 4001)
        {
            if ((data.getExtras() == null)) return;
            String addressStr = data.getExtras().getString("url_address");
            if (data != null && addressStr != null)
            {
                if (addressStr.indexOf("http://") == -1 && addressStr.indexOf("https://") == -1)
                {
                    addressStr = "http://" + addressStr;
                }
                webview.loadUrl(addressStr);
            }
            return;
        }

        /**
         * 门店搜索返回
         */
        if (requestCode == 300)
        {
            // The store search result is passed to the page's setStore; when no data came back an
            // empty string is sent.
            String volParam = "";
            if (data != null)
            {
                volParam = data.getStringExtra("key_store_search_ret");
            }
            webview.loadUrl("javascript:setStore('" + volParam + "')");
            return;
        }

        /**
         * 选择图片后上传
         */
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Legacy single-image upload: doPhoto adds the chosen URI to uri_list, getPath turns
            // every URI in that list into a file path, and the post reports through handler
            // message 1.
            doPhoto(requestCode, data);
            getPath();
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", qq_id);
            progressDialog.setMessage("正在上传...");
            progressDialog.show();
            LogUtils.i("cwt", "参数=" + requestParams.toString());
            LogUtils.i("cwt", "图片=" + path_list.toString());
            HttpUtils.getInstance(this).doAsyncPost(upload_url, requestParams, path_list, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    super.onSuccess(statusCode, headers, response);
                    int ret = response.optInt("ret");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = ret;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            });
            return;
        }
    }


    /**
     * 开始压缩
     *
     * @param localPath 输入位置
     * @param outPath   输出位置
     */
    private void compressVideo(final String localPath, final String outPath)
    {
        // 输出文件已存在则先删除
        if (isFileExist(outPath))
        {
            // An existing output file is removed first so the converter writes a fresh file.
            deleteFile(outPath);
        }
        // Conversion runs on its own thread; any exception counts as failure, and the outcome
        // reaches the UI thread as handler message 4 or 5.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isSuccess = false;
                try
                {
                    isSuccess = MediaController.getInstance().convertVideo(localPath, outPath);
                }
                catch (Exception e)
                {
                    isSuccess = false;
                }
                if (isSuccess)
                {
                    handler.sendEmptyMessage(4);
                }
                else
                {
                    handler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    private String getRoot()
    {
        // Uses the app's external files sub-directory when it exists as a directory; otherwise the
        // fixed fallback path is returned as is.
        File file2 = getExternalFilesDir("video_compress");
        if (file2 != null && file2.exists() && file2.isDirectory())
        {
            return file2.getPath();
        }
        return "/mnt/sdcard/Android/data/com.ci123.babyweekend/files/video_compress";
    }

    private String getRealPathFromURI(Context context, Uri contentUri)
    {
        // Reads the "_data" column for the URI; when the resolver returns no cursor the URI's own
        // path is used.
        String result;
        String[] proj = {"_data"};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null)
        {
            result = contentUri.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("_data");
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * 删除文件或目录
     */
    @Override
    public boolean deleteFile(String filePath)
    {
        // Overrides Context.deleteFile, so on this activity the argument is a full path, not a
        // private file name. A missing path counts as deleted and returns true, a regular file is
        // deleted directly, and a directory is emptied recursively before it is removed itself.
        boolean deleteState = false;
        File file = new File(filePath);
        // 文件不存在视为已删除
        if (!file.exists())
        {
            return true;
        }
        if (file.isFile())
        {
            deleteState = file.delete();
            return deleteState;
        }
        else if (file.isDirectory())
        {
            if (file.listFiles() != null)
            {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    // 删除子文件
                    if (files[i].isFile())
                    {
                        files[i].delete();
                    }
                    // 删除子目录
                    else if (files[i].isDirectory())
                    {
                        deleteFile(files[i].getAbsolutePath());
                    }
                }
                return file.delete();
            }
            return deleteState;
        }
        else
        {
            return deleteState;
        }
    }

    public boolean isFileExist(String filePath)
    {
        // True only for an existing regular file; a directory at the path gives false.
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    private void nativeUpload()
    {
        // The dialog may already be showing from video compression, so it is only shown when it is
        // not.
        progressDialog.setMessage("上传中...");
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String city_code = SPUtils.getString(activity, "home_city_code", "0");
        String version = AppUtils.getIntVersionName(activity);
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("city_id", city_code);
        map.put("mobile", "105");
        map.put("version", version);
        // The server receives the page-set limit along with the user, city, platform code and app
        // version.
        map.put("max_count", maxCount + "");
        LogUtils.d("上传视频", "upload_url-->" + upload_url.toString());
        LogUtils.d("上传视频", "map-->" + map.toString());
        LogUtils.d("上传视频", "picList-->" + picList.toString());

        HttpUtils.getInstance(activity).doAsyncPost(upload_url, map, picList, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                progressDialog.dismiss();
                if (response != null)
                {
                    LogUtils.d("上传视频", "返回-->" + response.toString());
                    // With ret 1 the uploaded items in "data" go to the page's uploadFinished as a
                    // JSON string inside single quotes; failures call uploadFinished(0).
                    if (response.optInt("ret") == 1)
                    {
                        Toast.makeText(activity, "上传成功！", Toast.LENGTH_SHORT).show();
                        JSONArray dataArr = response.optJSONArray("data");
                        if (webview != null) webview.loadUrl("javascript:uploadFinished('" + dataArr.toString() + "')");
                    }
                }
                else
                {
                    Toast.makeText(activity, "上传失败！", Toast.LENGTH_SHORT).show();
                    if (webview != null) webview.loadUrl("javascript:uploadFinished(0)");
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                progressDialog.dismiss();
                Toast.makeText(activity, "上传失败！", Toast.LENGTH_SHORT).show();
                if (webview != null) webview.loadUrl("javascript:uploadFinished(0)");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                progressDialog.dismiss();
                Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
                if (webview != null) webview.loadUrl("javascript:uploadFinished(0)");
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void doPhoto(int requestCode, Intent data)
    {
        // Only the intent's data URI is taken; without one a toast is shown and nothing is added.
        if (requestCode == 2)
        {
            Uri ct_uri = null;
            Uri tag_uri = data.getData();
            if (tag_uri == null)
            {
                Toast.makeText(MyBoxActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            else ct_uri = tag_uri;
            uri_list.add(ct_uri);
        }
    }

    private void getPath()
    {
        // path_list is rebuilt from uri_list on each call: content URIs are resolved through the
        // "_data" column and file URIs are converted by string handling.
        path_list.clear();
        for (int i = 0; i < uri_list.size(); i++)
        {
            if (uri_list.get(i).toString().indexOf("file://") == -1)
            {
                String[] proj = {"_data"};
                Cursor cursor = managedQuery(uri_list.get(i), proj, null, null, null);
                if (cursor == null)
                {
                    Toast.makeText(MyBoxActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                path_list.add(cursor.getString(column_index));
                if (Build.VERSION.SDK_INT < 14)
                {
                    cursor.close();
                }
            }
            else
            {
                String imageStr = uri_list.get(i).toString();
                path_list.add(imageStr.substring(8));
            }
            // The extension check only warns with a toast; the path stays in path_list either way.
            if (path_list.get(i) != null &&
                    (path_list.get(i).endsWith(".png") || path_list.get(i).endsWith(".PNG") || path_list.get(i).endsWith(".jpg") || path_list.get(i).endsWith(".JPG") || path_list.get(i).endsWith(".gif") || path_list.get(i).endsWith(".GIF")))
            {

            }
            else
            {
                Toast.makeText(MyBoxActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getCourseInfo(String url)
    {
        // The course id comes from the page URL's "id" parameter. The request is asynchronous, so
        // prizeObj stays null until a response with ret 1 arrives and remains null otherwise.
        prizeObj = null;
        Uri objUri = Uri.parse(url);
        String course_id = objUri.getQueryParameter("id");
        courseId = course_id;
        String url2 = "http://www.app-host.example/ios/weekend/store_prize.php?" + "mobile=105" + "&course_id=" + course_id + "&version=" + AppUtils.getIntVersionName(this) + "&user_id=" + SPUtils.getString(this, "user_id", "0");
        LogUtils.i("xys", "9999999" + url2);
        HttpUtils.getInstance(this).doAsyncGet(url2, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                if (response != null)
                {
                    if (response.optInt("ret") == 1)
                    {
                        prizeObj = response.optJSONObject("data");
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed()
    {
        // The launch source decides the result code handed back to the caller before the screen
        // finishes.
        CommonUtils.pushBackHome(this);

        if (!TextUtils.isEmpty(from))
        {
            if (from.equals("voucher"))
            {
                setResult(771);
            }
            else if (from.equals("Alipay"))
            {
                setResult(100);
            }
            else if (from.equals("Wechat"))
            {
                setResult(200);
            }
            else if (from.equals(SplashActivity.class.getSimpleName()))
            {
                Intent intent = new Intent();
                intent.putExtra("fromJD", true);
                activity.setResult(1111, intent);
            }
            else if (from.equals(String.valueOf(2048)))
            {
                setResult(RESULT_OK);
            }

        }

        // The input text is saved as the draft, or the draft is cleared when the text is empty;
        // onCreate restores it next time.
        if (input != null)
        {
            String draft = input.getText().toString();
            if (!TextUtils.isEmpty(draft))
            {
                SPUtils.putString(activity, "key_kefu_draft", draft);
            }
            else
            {
                SPUtils.putString(activity, "key_kefu_draft", "");
            }
        }

        super.onBackPressed();
        // Matches the entry animation used when this screen is opened.
        this.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set before the pay checks so a delayed pay event arriving now is forwarded.
        isForeground = true;

        MobclickAgent.onPageStart(parseUMENG_PAGE_TAG(umeng_tag));
        LogUtils.d("MyBoxAciticity", "1-->" + parseUMENG_PAGE_TAG(umeng_tag));
        MobclickAgent.onResume(this);

        webview.onResume();

        // A pending WeChat web payment is reported through handler message 2 after 100 ms; in
        // every other case both pay keys are reset so stale values are never reported.
        if ("wx_pay_web".equals(SPUtils.getString(this, "wx_pay_way", "0")))
        {
            handler.sendEmptyMessageDelayed(2, 100);
        }
        else
        {
            SPUtils.putString(this, "wx_pay_way", "0");
            SPUtils.putInt(this, "wx_pay_err_code", -3);
        }

        visitNum++;

        LogUtils.d("测试", hasMusic + "");
        LogUtils.d("测试", shouldReload + "");

        // Skipped on the first resume (visitNum 1). Music pages reload nextUrl because onPause
        // blanked the page; the early return keeps the refresh rule from loading the blank page
        // again.
        if (hasMusic && visitNum > 1)
        {
            webview.loadUrl(nextUrl);
            return;
        }

        if (shouldReload && visitNum > 1)
        {
            // Loading the current URL again refreshes data changed on another screen.
            webview.loadUrl(webview.getUrl());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        isForeground = false;

        MobclickAgent.onPageEnd(parseUMENG_PAGE_TAG(umeng_tag));
        LogUtils.d("MyBoxAciticity", "2-->" + parseUMENG_PAGE_TAG(umeng_tag));
        MobclickAgent.onPause(this);

        // Loading a blank page is what stops background music when the screen leaves the
        // foreground.
        if (hasMusic)
        {
            webview.loadUrl("about:blank");
        }
    }

    private void initBroadcast()
    {
        LogUtils.e("MyBoxActivity", "创建广播1");
        shareReceiver = new ShareReceiver();
        intentFilter = new IntentFilter();
        // Other screens report share results with this action; onDestroy unregisters the receiver.
        intentFilter.addAction("com.ci123.babyweekend.intent.share");
        registerReceiver(shareReceiver, intentFilter);

    }

    @Subscribe
    @Override
    public void onDestroy()
    {
        // The WebView is detached from its parent before destroy and then set to null, which the
        // handler and upload callbacks check before loading JavaScript.
        isForeground = false;

        LogUtils.d("MyBoxActivity", "onDestroy");
        ((ViewGroup) webview.getParent()).removeView(webview);
        webview.destroy();
        webview = null;

        if (shareReceiver != null)
        {
            unregisterReceiver(shareReceiver);
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Forwards the "share_res" code, 0 when absent, to the page's onShareFinished.
     */
    class ShareReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.d("MyBoxActivity", "完成");
            int errCode = intent.getIntExtra("share_res", 0);
            webview.loadUrl("javascript:onShareFinished(" + errCode + ")");
        }
    }

    class JavaScriptInterface extends BaseJavaScriptInterface
    {
        /**
         * Result code of the last openLittleMarket call: "1" opened, "-1" not installed, "0"
         * decode failure.
         */
        String ret = "0";

        JavaScriptInterface()
        {
            super(MyBoxActivity.this, webview, listener);
        }

        @JavascriptInterface
        public void showInputView(final String data)
        {
            // The argument is URL-encoded JSON with placeholder, button, sendClick, functionClick
            // and getHeight; invalid input is only logged.
            JSONObject placeHolderObj = null;
            try
            {
                placeHolderObj = new JSONObject(URLDecoder.decode(data, "utf-8"));
                LogUtils.e("ShowInputView", "" + placeHolderObj.toString());
                final String placeHolder = placeHolderObj.optString("placeholder");
                final String button = placeHolderObj.optString("button");
                final String sendClick = placeHolderObj.optString("sendClick");
                final String functionClick = placeHolderObj.optString("functionClick");
                final String getHeight = placeHolderObj.optString("getHeight");

                MyBoxActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        input.requestFocus();
                        input.setHint(placeHolder);
                        send.setText(button);

                        if (!TextUtils.isEmpty(sendClick))
                        {
                            // A non-empty sendClick only turns on the send button and the Enter
                            // key; the function called in the page is always sendClick, and the
                            // input is cleared after each send.
                            send.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // 输入内容作为 JS 字符串字面量传入
                                    webview.loadUrl("javascript:sendClick(" + JSONObject.quote(input.getText().toString()) + ")");
                                    input.getText().clear();
                                }
                            });

                            input.setOnKeyListener(new View.OnKeyListener()
                            {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event)
                                {
                                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                                    {
                                        webview.loadUrl("javascript:sendClick(" + JSONObject.quote(input.getText().toString()) + ")");
                                        input.getText().clear();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }

                        // Keeps the input bar above the keyboard by changing its bottom margin on
                        // every layout pass.
                        watchSK();

                        // The more button calls the page function named by functionClick and is
                        // hidden when that name is empty.
                        more.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                webview.loadUrl("javascript:" + functionClick + "()");
                            }
                        });
                        if (TextUtils.isEmpty(functionClick))
                        {
                            more.setVisibility(View.GONE);
                        }
                        else
                        {
                            more.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty(getHeight))
                        {
                            // Only when the page names a function does it get keyboard-height
                            // notifications.
                            setListenerToRootView(getHeight);
                        }

                        inputBox.setVisibility(View.VISIBLE);
                    }
                });
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void hideInputView(int style)
        {
            // Style 0 closes the keyboard and keeps the bar; style 1 hides the bar; other values
            // do nothing.
            if (style == 0)
            {
                MyBoxActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        input.clearFocus();
                        KeyBoardUtils.closeKeyBoard(activity, input);
                    }
                });
            }
            else if (style == 1)
            {
                MyBoxActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        inputBox.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openOrder(String data_str)
        {
            // The URL-encoded JSON's order_id is passed to the order screen as "pay_id", together
            // with act_id.
            if (data_str != null && !data_str.equals(""))
            {
                JSONObject dataParam = null;
                try
                {
                    dataParam = new JSONObject(URLDecoder.decode(data_str, "UTF-8"));
                    Intent order_intent = new Intent(activity, OrderDetailActivity.class);
                    LogUtils.d("openOrder", "dataParam-->" + dataParam);
                    order_intent.putExtra("pay_id", dataParam.optString("order_id"));
                    order_intent.putExtra("act_id", dataParam.optString("act_id"));
                    activity.startActivity(order_intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        @JavascriptInterface
        public void addNaviRightClick(String result)
        {
            // An image with a click function shows an image button, a title with a click function
            // shows a text button, and anything else hides all four right-hand views. bwfull "1"
            // selects the bottom variants, and every button calls the named page function.
            try
            {
                final JSONObject dataParam = new JSONObject(URLDecoder.decode(result, "UTF-8"));
                LogUtils.d("addNaviRightClick", "dataParam-->" + dataParam);

                if (dataParam.optString("image") != null && !dataParam.optString("image").equals("") &&
                        dataParam.optString("click") != null && !dataParam.optString("click").equals(""))
                {

                    MyBoxActivity.this.handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogUtils.d("addNaviRightClick", "bwfull-->" + bwfull);
                            if (bwfull.equals("1"))
                            {
                                naviRightImgBottom.setVisibility(View.VISIBLE);
                                naviRightTextBottom.setVisibility(View.GONE);

                                if (!MyUtils.isDestroy(activity))
                                {
                                    Glide.with(activity).load(dataParam.optString("image")).placeholder(R.drawable.head_default).into(naviRightImgBottom);
                                }
                            }
                            else
                            {
                                naviRightImg.setVisibility(View.VISIBLE);
                                naviRightText.setVisibility(View.GONE);
                                Glide.with(activity).load(dataParam.optString("image")).placeholder(R.drawable.head_default).into(naviRightImg);

                            }
                        }
                    });
                    naviRightImg.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            webview.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                    naviRightImgBottom.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            webview.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                }

                else if (dataParam.optString("title") != null && !dataParam.optString("title").equals("") &&
                        dataParam.optString("click") != null && !dataParam.optString("click").equals(""))
                {
                    LogUtils.d("addNaviRightClick-->2");

                    MyBoxActivity.this.handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bwfull.equals("1"))
                            {
                                naviRightImgBottom.setVisibility(View.GONE);
                                naviRightTextBottom.setVisibility(View.VISIBLE);
                                naviRightTextBottom.setText(dataParam.optString("title"));
                            }
                            else
                            {
                                naviRightImg.setVisibility(View.GONE);
                                naviRightText.setVisibility(View.VISIBLE);
                                naviRightText.setText(dataParam.optString("title"));
                            }
                        }
                    });
                    naviRightText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            webview.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                    naviRightTextBottom.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            webview.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                }
                else
                {
                    LogUtils.d("addNaviRightClick-->3");
                    naviRightImg.setVisibility(View.GONE);
                    naviRightText.setVisibility(View.GONE);
                    naviRightImgBottom.setVisibility(View.GONE);
                    naviRightTextBottom.setVisibility(View.GONE);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openSubmitOrder(String data)
        {
            // The decoded order JSON is passed to the submit screen as a string, with web_strip
            // set to 1.
            JSONObject obj = null;
            try
            {
                obj = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                LogUtils.d("openSubmitOrder", obj.toString());
                Intent orderIntent = new Intent(activity, OrderSubmitActivityV253.class);
                orderIntent.putExtra("web_strip", 1);
                orderIntent.putExtra("orderDetailData", obj.toString());

                activity.startActivity(orderIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * 接入微信客服
         *
         * @param
         */
        @JavascriptInterface
        public void ArouseWeChatCustomerService(String data)
        {
            String APP_ID1 = "YOUR_WX_APP_ID";
            String customer_url = "https://work.weixin.qq.com/kfid/kfcxxxxx"; //客服地址
            String corpId = "xxxx";    //企业ID
            IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID1);
            // The customer-service request is sent only when the installed WeChat supports it;
            // otherwise the call does nothing.
            if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT)
            {
                WXOpenCustomerServiceChat.Req request = new WXOpenCustomerServiceChat.Req();
                request.corpId = corpId;
                request.url = customer_url;
                api.sendReq(request);

            }
        }

        /**
         * 清空输入框
         */
        @JavascriptInterface
        public void clearInputView()
        {
            // Clears the text and returns focus to the input so the keyboard stays with it.
            MyBoxActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    input.getText().clear();
                    input.requestFocus();
                }
            });

        }

        /**
         * 更多按钮显示控制
         */
        @JavascriptInterface
        public void functionClick(String method)
        {
            // Only shows or hides the more button; its click action stays the one set by
            // showInputView.
            final String nowMethod = method;
            MyBoxActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (TextUtils.isEmpty(nowMethod))
                    {
                        more.setVisibility(View.GONE);
                    }
                    else
                    {
                        more.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openWXMini(String data)
        {
            JSONObject obj = null;
            try
            {
                String dataStr = URLDecoder.decode(data, "UTF-8");
                LogUtils.d("openWXMini", dataStr);
                obj = new JSONObject(dataStr);
                String id = obj.optString("id");
                String page = obj.optString("page");
                String APP_ID = "YOUR_WX_APP_ID";
                IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 小程序原始id
                req.path = page;
                // minitype 0, 1 and 2 are passed through as the mini-program type and any other
                // value falls back to 0, so 5 gives 0.
                int type = obj.optInt("minitype");
                // 0 正式版，1 开发版，2 体验版
                switch (type)
                {
                    case 0:
                        req.miniprogramType = 0;
                        break;
                    case 1:
                        req.miniprogramType = 1;
                        break;
                    case 2:
                        req.miniprogramType = 2;
                        break;

                    default:
                        req.miniprogramType = 0;
                        break;
                }
                api.sendReq(req);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


        }

        @Override
        @JavascriptInterface
        public void openLittleMarket(final String data)
        {
            MyBoxActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The argument is decoded twice, so a doubly encoded "%253A" becomes "%3A"
                        // and then ":".
                        String decoded = URLDecoder.decode(URLDecoder.decode(data, "UTF-8"), "UTF-8");
                        LogUtils.d("openLittleMarket", decoded);
                        if (MyUtils.checkApkExist(activity, "com.ci123.littlemarket"))
                        {
                            ret = "1";
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(decoded);
                            intent.setData(content_url);
                            MyBoxActivity.this.startActivity(intent);
                        }
                        else
                        {
                            ret = "-1";
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LogUtils.e("openLittleMarket", "UnsupportedEncodingException e -> " + e.getMessage());
                        ret = "0";
                        e.printStackTrace();
                    }
                    // The result code always reaches the page's setLittleMarket, whatever branch
                    // set it.
                    webview.loadUrl("javascript:setLittleMarket('" + ret + "')");
                }
            });
        }

        @Override
        @JavascriptInterface
        public void getNaviHeight()
        {
            // The header heights are read on the calling thread; the JSON is built and sent on the
            // UI thread.
            final Map headers = AppUtils.getNaviHeight(activity);
            final JSONObject navheight = new JSONObject();
            MyBoxActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        navheight.put("status", headers.get("BW-STATUS"));
                        navheight.put("navi", headers.get("BW-NAVI"));
                        navheight.put("tabbar", headers.get("BW-TABBAR"));
                        navheight.put("bottom", headers.get("BW-BOTTOM"));
                        // URL-encoding keeps the JSON safe inside single quotes; the page has to
                        // decode it.
                        String value = URLEncoder.encode(navheight.toString(), "UTF-8");
                        webview.loadUrl("javascript:setNaviHeight('" + value + "')");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void setListenerToRootView(final String methodName)
    {
        // Adds a layout listener that reports keyboard changes to the named page function.
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int keyboardHeight = getKeyboardHeight();
                // lock starts false, so the first layout without a keyboard reports '0' once. When
                // the keyboard appears the height is sent in dp plus 55, e.g. 900 px at 3x density
                // gives 300 + 55 = '355'.
                if (keyboardHeight == 0 && !lock)
                {
                    lock = true;
                    if (webview != null)
                        webview.loadUrl("javascript:" + methodName + "('0')");
                }
                else if (lock && getKeyboardHeight() > 0)
                {
                    lock = false;
                    if (webview != null)
                        webview.loadUrl("javascript:" + methodName + "('" + (DensityUtils.px2dp(activity, getKeyboardHeight()) + 55) + "')");
                }

            }
        });
    }

    private void watchSK()
    {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Screens that fit system windows leave the margin unchanged.
                if (!root.getFitsSystemWindows())
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputBox.getLayoutParams();
                    int keyboardHeight = getKeyboardHeight();
                    // Setting the layout params starts another layout pass, so the margin is only
                    // changed when it differs, which prevents a layout loop.
                    if (params.bottomMargin != keyboardHeight)
                    {
                        params.bottomMargin = keyboardHeight;
                        inputBox.setLayoutParams(params);
                    }
                }
            }
        });
    }

    private int getKeyboardHeight()
    {
        // The keyboard height is the real screen height minus the bottom of the visible frame and,
        // when the navigation bar is shown, its height.
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        LogUtils.e("FSW", r.toString());
        //Real Screen Height(Contain NavigationBar)
        WindowManager windowManager = activity.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(outSize);
        int screenHeight = outSize.y;
        // Example: real height 2340 px, visible bottom 1440 px and navigation bar 126 px give 774
        // px; with the keyboard closed the bottom is 2214 px and the result is 0.
        int rest = isNavBarShow ? navBarHeight : 0;
        LogUtils.e("FSW", "rest: " + rest);
        LogUtils.e("FSW", "screenHeight: " + screenHeight);

        // 屏幕高度减去可见区域底部与导航栏高度
        return screenHeight - (r.bottom) - rest;
    }

    private String parseUMENG_PAGE_TAG(String url)
    {
        // URLs with the marker are cut just after the first "php", or before "?" when there is no
        // "php", so "x/a.php?id=1" becomes "x/a.php". Map-navigation URLs get a fixed label, and
        // empty or other URLs use this class's canonical name.
        String umeng_tag = null;
        if (!TextUtils.isEmpty(url) && url.contains("qubaobei"))
        {
            int php_end = url.indexOf("php");
            if (php_end != -1)
            {
                umeng_tag = url.substring(0, php_end + 3);
            }
            else
            {
                if (url.contains("?"))
                {
                    umeng_tag = url.substring(0, url.indexOf("?"));
                }
                else
                {
                    umeng_tag = url;
                }
            }
        }
        else if (!TextUtils.isEmpty(url) && url.contains("https://uri.amap.com/navigation"))
        {
            umeng_tag = "高德导航Web";
        }
        else
        {
            umeng_tag = MyBoxActivity.class.getCanonicalName();
        }
        LogUtils.e("UMENG_TAG", umeng_tag);
        return umeng_tag;
    }
}
