/*
 * Bridges page JavaScript in a ScrollWebView to native screens, sharing, uploads and stored user
 * data. Scripts call the @JavascriptInterface methods, which the WebView runs on a background
 * thread, so most of them move onto the main thread before touching views or starting activities.
 * They do this through the web view's post, the handler built in the three-argument constructor,
 * or MainHandlerGlobal. Answers reach the page either as a direct return value, as in getVersion,
 * or by loading a javascript: URL that calls a named page function such as setNaviHeight or
 * setLocation. Upload methods write settings into fields of the hosting BaseWebView before opening
 * a picker, and that activity receives the picked files later under a request code.
 */
package com.ci123.babyweekend.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RegisterActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StoreSearchList;
import com.ci123.babyweekend.UserAddressListActivity;
import com.ci123.babyweekend.adam.pictureselector.GlideEngine;
import com.ci123.babyweekend.alibc_trade.AliBCTradeUtils;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.event.LogoutEvent;
import com.ci123.babyweekend.interfaces.WebListener;
import com.ci123.babyweekend.overrideview.ScrollWebView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.UmengUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.web.BabyWeekendJavaScriptInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to a single page host; its fields carry the host screen, the web view and
 * the page callback target.
 */
public class BaseJavaScriptInterface {
    /**
     * -1 means no caller-supplied origin. Detail-opening methods then fall back to their own
     * per-method default value.
     */
    private int origin = -1;
    /**
     * Hosting screen used as the Context for every intent, preference read and toast here. It also
     * receives upload settings and owns the request-code results.
     */
    public BaseWebView activity;
    /**
     * Target of the javascript: callbacks and of post(...) hops to the main thread. Only the
     * three-argument constructor sets it.
     */
    public ScrollWebView BaseWebview;
    /**
     * Main-looper handler behind runOnUiThread. The three-argument constructor is the only place
     * that creates it, so instances built by the other constructors cannot use runOnUiThread.
     */
    private Handler uiThreadHandler;
    /**
     * Shared result of openLittleMarket. It is written inside the posted runnable and read back at
     * the end of the same runnable to report "1", "-1" or "0" to the page.
     */
    String ret = "0";
    /**
     * Stored for authTaobao, which passes it on. It stays null unless setWebViewClient is called
     * before that method.
     */
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * Receives navigation bar changes such as top tabs and the right button. The calls are posted
     * to the web view so they run on the main thread.
     */
    private WebListener listener;
    /**
     * Sent as the order_from / appointment_source extra so detail screens can tell that they were
     * opened from a web page jump.
     */
    public static final String TAG_MY_BOX_JUMP = "MyBoxActivity网页跳转";

    public BaseJavaScriptInterface() {

    }

    /**
     * Sets only the activity. BaseWebview, listener and uiThreadHandler stay null, so only methods
     * that need none of them work with an instance built this way.
     */
    public BaseJavaScriptInterface(BaseWebView activity){
        LogUtils.d("JavaScriptInterface", "BaseJavaScriptInterface");
        this.activity = activity;
    }

    /**
     * Full constructor for the usual case. The handler is bound to the main looper so that
     * runnables posted from the JavaScript bridge thread run where UI work is allowed.
     */
    public BaseJavaScriptInterface(BaseWebView activity, ScrollWebView webView, WebListener listener){
        this.activity = activity;
        BaseWebview = webView;
        this.listener = listener;
        uiThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called before authTaobao for the client to reach that call.
     */
    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
    }

    /**
     * Overrides the per-method default origins used by openItem, openStore and openBusiness. For
     * example, setOrigin(5) makes openItem("42") send origin 5 instead of 19.
     */
    public void setOrigin(int origin) {
        this.origin = origin;
    }

    /**
     * Queues r on the main looper in FIFO order. Two calls made one after another therefore run in
     * the order they were made, which openItemAndClose relies on.
     */
    private void runOnUiThread(Runnable r) {
        uiThreadHandler.post(r);
    }

    /**
     * Decodes the URL-encoded JSON array on the bridge thread, then hands it to the listener on
     * the main thread together with the tab position to select.
     */
    @JavascriptInterface
    public void addNaviSegment(String url, final int position){
        final JSONArray jsonArray = Utils.strToArray(AppUtils.getDecoderUrl(url));
        // Posting through the view moves listener.initTopTab onto the main thread, because tab
        // views cannot be built on the bridge thread.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                listener.initTopTab(jsonArray, position);
            }
        });
    }

    /**
     * Opens the address list for a result. The chosen address comes back to the host activity's
     * onActivityResult under request code 1007.
     */
    @JavascriptInterface
    public void selectAddress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, UserAddressListActivity.class);
                // "web_select" asks the list to return a choice. openAddress sends "web_open" for
                // plain browsing instead.
                i.putExtra("from", "web_select");
                activity.startActivityForResult(i, 1007);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

            }
        });
    }

    /**
     * The clipboard is read on the bridge thread and the text is delivered asynchronously to the
     * page function setPasteboard.
     */
    @JavascriptInterface
    public void getPasteboard(){
        final String clipboard = AppUtils.getClipboard(activity);
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                // quote the clipboard text so it is passed as a JS string literal
                BaseWebview.loadUrl("javascript:setPasteboard(" + JSONObject.quote(clipboard) + ")");

            }
        });
    }


    /**
     * Tests whether the package named in the call is installed, opens the decoded URI through
     * ACTION_VIEW if it is, and always reports the outcome to setLittleMarket.
     */
    @JavascriptInterface
    public void openLittleMarket(String json){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The argument is URL-decoded twice, so doubly encoded input is unwrapped. For
                    // example, "%2541" becomes "%41" after the first pass and "A" after the
                    // second.
                    String json_app = URLDecoder.decode(URLDecoder.decode(json,"UTF-8"),"UTF-8");
                    LogUtils.d("openLittleMarket", json_app);
                    // Only an installed package leads to a launch attempt. Otherwise ret becomes
                    // "-1" and no intent is sent.
                    boolean is_little_market = MyUtils.checkApkExist(activity,"com.ci123.littlemarket");
                    if(is_little_market){
                        ret = "1";

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(json_app);
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    }else{
                        ret = "-1";
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e("openLittleMarket", "UnsupportedEncodingException e -> " + e.getMessage());
                    // "0" tells the page that decoding failed, as distinct from "-1" for a missing
                    // app.
                    ret = "0";
                    e.printStackTrace();
                }
                // ret is wrapped in single quotes, so the page receives a string, not a number.
                BaseWebview.loadUrl("javascript:setLittleMarket('"+ret+"')");
            }
        });
    }
    /**
     * Collects four layout heights and returns them to setNaviHeight as URL-encoded JSON.
     */
    @JavascriptInterface
    public void getNaviHeight(){
        LogUtils.d("参数获取","BaseJavaScriptInterface");
        // The map is read on the bridge thread. Keys missing from it become nulls, and
        // JSONObject.put then leaves those fields out of the object.
        final Map<String,String> defaultHeader = AppUtils.getNaviHeight(activity);
        final JSONObject navheight = new JSONObject();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    navheight.put("status",defaultHeader.get("BW-STATUS"));
                    navheight.put("navi",defaultHeader.get("BW-NAVI"));
                    navheight.put("tabbar",defaultHeader.get("BW-TABBAR"));
                    navheight.put("bottom",defaultHeader.get("BW-BOTTOM"));
                    // URL-encoding the JSON keeps its double quotes out of the single-quoted
                    // JavaScript literal. The page must decode it before parsing.
                    String surl = URLEncoder.encode(navheight.toString(),"UTF-8");
                    BaseWebview.loadUrl("javascript:setNaviHeight('"+surl+"')");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the button's target URL with the shared query parameters appended and gives it to the
     * listener, which creates the right-hand navigation button.
     */
    @JavascriptInterface
    public void addNaviRightButton(final String title,String prefix,String surfix){
        String url = prefix+"://"+surfix;
        if (url.contains("?")){
            url = url+"&"+ AppUtils.getCommonParams(activity);
        }else{
            url = url+"?"+ AppUtils.getCommonParams(activity);
        }
        LogUtils.d("addNaviRightButton","title-->"+title);
        final String finalUrl = url;
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                listener.initRightBtn(title,finalUrl);
            }
        });
    }

    /**
     * Sends the stored device id and the model name to setDeviceInfo as two single-quoted string
     * arguments. The id is "" when no id has been stored.
     */
    @JavascriptInterface
    public void getDeviceInfo() {
        LogUtils.d("getDeviceInfo", "我被执行到了");
        final String deviceModel = DeviceUtils.getDeviceModel();
        final String udid = SPUtils.getString(activity, "phone_device_id", "");
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                BaseWebview.loadUrl("javascript:setDeviceInfo('"+udid+"','"+deviceModel+"')");
            }
        });
    }

    /**
     * Splits picsF into bare host/path entries, gives each the scheme chosen by httpsF, and opens
     * the image viewer at indexF.
     */
    @JavascriptInterface
    public void openImageBrowser(final String picsF, final int indexF, final int httpsF) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                String[] pics = picsF.split("\\!\\@\\$");
                for (int i = 0; i < pics.length; i++) {
                    // Any httpsF other than 1 falls back to http.
                    list.add(httpsF == 1 ? "https://" + pics[i] : "http://" + pics[i]);
                }
                Intent intent = new Intent(activity, ImageShowActivity.class);
                intent.putExtra("position", indexF);
                intent.putStringArrayListExtra("pathList", (ArrayList<String>) list);
                // Fixed type code read by ImageShowActivity to pick its display mode.
                intent.putExtra("type", 770);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * Stores the upload target on the host activity and opens a video-only gallery. The activity
     * gets the selection under request code 1005 and uploads it to upload_url.
     */
    @JavascriptInterface
    public void uploadVideo(String prefix,String surfix,int tot_num){
        activity.upload_url = prefix+"://"+surfix;
        // The selection limit stays at 1 whatever tot_num is.
        activity.maxCount = 1;

        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageSpanCount(4)//每行显示个数
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(2)//多选
                .previewVideo(true)
                .previewEggs(true)
                .sizeMultiplier(0.85f)
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)
                .forResult(1005);
    }

    /**
     * Like uploadVideo but for images. start and end become the host activity's minimum and
     * maximum picture counts, and the result comes back under request code 1006.
     */
    @JavascriptInterface
    public void uploadImage(String prefix, String surfix, int start, int end) {
        LogUtils.d("uploadImage", prefix);
        LogUtils.d("uploadImage", surfix);
        LogUtils.d("uploadImage", start+"");
        LogUtils.d("uploadImage", end+"");
        // The scheme is joined here because the page passes it separately from the rest of the
        // URL.
        activity.upload_url = prefix + "://" + surfix;
        activity.minCount = start;
        activity.maxCount = end;
        // Selection mode 2 is multi-select. GIFs are allowed and cropping is off, so picked files
        // reach the activity unmodified.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewEggs(true)
                .sizeMultiplier(0.85f)
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .imageFormat(".jpeg")
                .enableCrop(false)
                .isGif(true)
                .forResult(1006);
    }
    /**
     * Camera permission and scanning are handled entirely by the host activity.
     */
    @JavascriptInterface
    public void scanCode(){
        activity.checkCameraPermission();
    }

    /**
     * Opens an SMS composer with content prefilled; nothing is sent automatically. A missing SMS
     * app is only logged.
     */
    @JavascriptInterface
    public void sendMsg(String content){
        // The bare "smsto:" URI has no recipient, so the user picks one in the composer.
        Uri uri = Uri.parse("smsto:");
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", content);
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("sendMsg", "ActivityNotFoundException e -> " + e.getMessage());
        }
    }

    /**
     * The only method here that answers through a return value, which the page receives
     * synchronously from its call.
     */
    @JavascriptInterface
    public String getVersion(){
        LogUtils.d("BaseJavaScriptInterface","我被执行到了");
        // Returned if the version lookup throws, so the page always gets a version-like string.
        String version = "1.0.0";
        try {
            version = AppUtils.getVersionName(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Opens the wallet page inside MyBoxActivity with the app's common query parameters appended.
     */
    @JavascriptInterface
    public void openMyWallet(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String it_url = "https://www.family-weekend.example/weekend/view/babyWallet.php?"+ AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", it_url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

    }


    /**
     * Reuses RegisterActivity in phone-binding mode. The outcome returns to the host activity
     * under request code 1003.
     */
    @JavascriptInterface
    public void bindPhone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("need_phone", 0);
                intent.putExtra("title", "绑定手机");
                activity.startActivityForResult(intent, 1003);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

    }

    /**
     * Shows the page's text as a long native toast.
     */
    @JavascriptInterface
    public void setAlertContent(String s) {
        Toast t = Toast.makeText(activity, s, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * Single-argument variant with a fixed upload endpoint. It clears earlier picks, records
     * qq_id, and opens the photo picker only when qq_id is non-empty; an empty id gets a login
     * prompt instead.
     */
    @JavascriptInterface
    public void uploadPic(String qq_id){
        // Clearing first keeps pictures from an earlier upload from being sent again.
        activity.uri_list.clear();
        activity.upload_url = "http://album.family-weekend.example/qq/wap/album/upload.php";
        activity.qq_id = qq_id;
        if(activity.qq_id.length() > 0){
            activity.openAddPhoto();
        }else{
            Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow as the single-argument variant, with the upload URL supplied by the page.
     */
    @JavascriptInterface
    public void uploadPic(String upload_url, String qq_id) {
        LogUtils.d("MyBoxActivity", "uploadPic");
        activity.uri_list.clear();
        activity.upload_url = upload_url;
        activity.qq_id = qq_id;
        if (activity.qq_id.length() > 0) {
            activity.openAddPhoto();
        } else {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also sets time_to_reload. A non-numeric reloadTime is ignored and the activity keeps its
     * previous value.
     */
    @JavascriptInterface
    public void uploadPic(String upload_url, String qq_id, String reloadTime) {
        activity.uri_list.clear();
        activity.upload_url = upload_url;
        activity.qq_id = qq_id;
        try{
            activity.time_to_reload = Integer.parseInt(reloadTime);
        }catch(Exception e){

        }
        if(activity.qq_id.length() > 0){
            activity.openAddPhoto();
        }else{
            Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the cached coordinates and calls setLocation(lng, lat). Longitude comes first, and
     * both are inserted unquoted, as numbers.
     */
    @JavascriptInterface
    public void getLocation(){
        // "0" is the default when no position has been cached, so the page then receives
        // setLocation(0,0).
        final String lat = SPUtils.getString(activity,"cur_lat","0");
        final String lng = SPUtils.getString(activity,"cur_lng","0");
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                BaseWebview.loadUrl("javascript:setLocation("+lng+","+lat+")");
            }
        });

    }

    /**
     * Opens the activity detail screen with act_type 3, the given id, and the configured origin.
     */
    @JavascriptInterface
    public void openItem(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", id);
                intent.putExtra("act_type", 3);
                // With origin still -1 the default 19 is sent. For example, with no setOrigin
                // call, openItem("42") sends origin 19.
                intent.putExtra("origin", origin != -1 ? origin : 19);
                LogUtils.d("1218","2");
                intent.putExtra("order_from", TAG_MY_BOX_JUMP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * 打开活动详情；newOrigin 大于 0 时作为来源，否则使用默认来源
     */
    @JavascriptInterface
    public void openItem(final String id, final String newOrigin) {
        // The parse runs inside the posted runnable, so a bad newOrigin never throws back to the
        // page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", id);
                intent.putExtra("act_type", 3);
                // Unparseable text becomes 0, so "abc", "0" and "-3" all take the fallback branch
                // below.
                int parsedOrigin = 0;
                try {
                    parsedOrigin = Integer.parseInt(newOrigin);
                } catch (NumberFormatException e) {
                    parsedOrigin = 0;
                }
                if (parsedOrigin > 0) {
                    intent.putExtra("origin", parsedOrigin);
                } else {
                    intent.putExtra("origin", origin != -1 ? origin : 19);
                }
                intent.putExtra("order_from", TAG_MY_BOX_JUMP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * Puts qq on the clipboard so the user can paste it, then launches the launcher activity named
     * in the ComponentName. A missing target app is only logged, and the text stays on the
     * clipboard.
     */
    @JavascriptInterface
    public void openWechat(String qq) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("text", qq);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);

        LogUtils.d("openWechat", qq.toString());
        LogUtils.d("openWechat", cm.toString());
        LogUtils.d("openWechat", mClipData.toString());

        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The component is in another app, so the intent is started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("openWechat", "ActivityNotFoundException e -> " + e.getMessage());
        }
    }

    /**
     * Opens the message center. open_type 1 selects which view it shows first.
     */
    @JavascriptInterface
    public void openLetter(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MessageCenterActivity.class);
                intent.putExtra("open_type", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * Opens the coupon screen with no extras.
     */
    @JavascriptInterface
    public void openCoupon(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, CouponActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * Opens the sign-in page inside MyBoxActivity with bwfull=1 placed before the common
     * parameters.
     */
    @JavascriptInterface
    public void openFishball(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("url", "http://www.family-weekend.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&"+AppUtils.getCommonParams(activity));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

    }

    /**
     * Opens the address list for browsing only. Nothing is returned, unlike selectAddress.
     */
    @JavascriptInterface
    public void openAddress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, UserAddressListActivity.class);
                i.putExtra("from", "web_open");
                activity.startActivity(i);

                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * 动态朋友圈分享
     *
     * @param title       分享的标题
     * @param description 分享的正文
     * @param target_url  跳转链接
     * @param logo        图标
     * @param pid
     */
    @JavascriptInterface
    public void getShareContent(String title, String description, String target_url, String logo, String pid) {
        // Runs directly on the bridge thread and shows the share panel. logo is used for both the
        // head and the image entries.
        Intent it = new Intent(activity, PostShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", target_url);
        bundle.putString("title", title);
        bundle.putString("msg", description);
        bundle.putString("head", logo);
        // The pid argument is not forwarded; the bundle always carries an empty pid.
        bundle.putString("pid", "");
        bundle.putString("image", logo);
        it.putExtras(bundle);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
    }
    @JavascriptInterface
    public void showAllShare(String title, String description, String target_url,  String logo,String pid, final String prefix, int share_type){
        // share_type 1 gives "1,2", 2 gives "3,4", and any other value gives all four channels
        // "1,2,3,4". This starting value is always replaced below.
        String types = "1,2";
        if(share_type == 1){
            types = "1,2";
        }else if(share_type == 2){
            types ="3,4";
        }else{
            types = "1,2,3,4";
        }
        Intent it = new Intent(activity, PostShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", prefix+"://"+target_url);
        bundle.putString("title", title);
        bundle.putString("msg", description);
        bundle.putString("head", prefix+"://"+ logo);
        bundle.putString("pid", "");
        bundle.putString("image", prefix+"://"+logo);
        bundle.putString("types",types);
        // web=1 marks the share as coming from a page, as in the Wx share maps below.
        bundle.putInt("web",1);
        it.putExtras(bundle);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
    }
    /**
     * @param title       分享的标题
     * @param description 分享的正文
     * @param target_url  跳转链接
     * @param logo        图标
     * @param pid
     */
    @JavascriptInterface
    public void shareToWXSession(final String title, final String description, final String target_url, final String logo, final String pid) {
        // Builds the share map on the main thread and sends it to UmengUtils.shareToWxOne. The pid
        // argument is not forwarded.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msg", description);
                map.put("title", title);
                map.put("click_url", target_url);
                map.put("logo_url", logo);
                map.put("head_url", logo);
                map.put("pid", "");
                // The "web" marker is set in the two Wx share maps but not in the Qq ones.
                map.put("web", "1");
                LogUtils.d("shareToWXSession", map.toString());
                UmengUtils.shareToWxOne(activity, map);
            }
        });
    }

    /**
     * @param title       分享的标题
     * @param description 分享的正文
     * @param target_url  跳转链接
     * @param logo        图标
     * @param pid
     */
    @JavascriptInterface
    public void shareToWXTimeLine(final String title, final String description, final String target_url, final String logo, final String pid) {
        // Same map as shareToWXSession, sent to UmengUtils.shareToWxAll. The map is not logged
        // here.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msg", description);
                map.put("title", title);
                map.put("click_url", target_url);
                map.put("logo_url", logo);
                map.put("head_url", logo);
                map.put("pid", "");
                map.put("web", "1");
                UmengUtils.shareToWxAll(activity, map);
            }
        });
    }

    /**
     * 分享图片到微信
     * @param url
     * @param type  1 好友；2 朋友圈
     */
    @JavascriptInterface
    public void shareImageToWechat(final String url, final String type) {
        // type "1" goes to shareToWxOneImage; any other value, including null, goes to
        // shareToWxAllImage.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(type)) {
                    UmengUtils.shareToWxOneImage(activity, url, 1);
                } else {
                    UmengUtils.shareToWxAllImage(activity, url, 1);
                }
            }
        });
    }

    /**
     * Same routing as shareImageToWechat, but the image arrives as a Base64 string rather than a
     * URL.
     */
    @JavascriptInterface
    public void shareBase64ImageToWechat(final String base64image, final String type) {
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(type)) {
                    UmengUtils.shareToWxOneImageBase64(activity, base64image, 1);
                } else {
                    UmengUtils.shareToWxAllImageBase64(activity, base64image, 1);
                }
            }
        });
    }

    /**
     * 根据URL获取Bitmap
     *
     * @param url
     * @return
     */
    private Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            //关闭数据流
            is.close();
        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * @param title       分享的标题
     * @param description 分享的正文
     * @param target_url  跳转链接
     * @param logo        图标
     * @param pid
     */
    @JavascriptInterface
    public void shareToQQ(final String title, final String description, final String target_url, final String logo, final String pid) {
        // Builds the share map without the "web" marker and sends it to UmengUtils.shareToQqOne.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msg", description);
                map.put("title", title);
                map.put("click_url", target_url);
                map.put("logo_url", logo);
                map.put("head_url", logo);
                map.put("pid", "");
                UmengUtils.shareToQqOne(activity, map);
            }
        });
    }

    /**
     * @param title       分享的标题
     * @param description 分享的正文
     * @param target_url  跳转链接
     * @param logo        图标
     * @param pid
     */
    @JavascriptInterface
    public void shareToQzone(final String title, final String description, final String target_url, final String logo, final String pid) {
        // Same map as shareToQQ, sent to UmengUtils.shareToQqAll.
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msg", description);
                map.put("title", title);
                map.put("click_url", target_url);
                map.put("logo_url", logo);
                map.put("head_url", logo);
                map.put("pid", "");
                UmengUtils.shareToQqAll(activity, map);
            }
        });
    }

    /**
     * Parses URL-encoded JSON and renames its keys for UmengUtils.shareToWxMin: content→msg,
     * click→click_url, image→logo_url and head_url, page→mini_page, id→mini_id,
     * minitype→mini_type.
     */
    @JavascriptInterface
    public void shareMini(final String json) {
        LogUtils.d("shareMini-->BaseJavaScriptInterface");
        // Parsing happens on the bridge thread, and the finished object is captured by the posted
        // runnable.
        final JSONObject jsonObject = Utils.strToObject(AppUtils.getDecoderUrl((json)));
        BaseWebview.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // optString returns "" for a missing key, so absent fields reach the share call as
                // empty strings.
                map.put("msg", jsonObject.optString("content"));
                map.put("title", jsonObject.optString("title"));
                map.put("click_url", jsonObject.optString("click"));
                map.put("logo_url", jsonObject.optString("image"));
                map.put("head_url", jsonObject.optString("image"));
                map.put("mini_page", jsonObject.optString("page"));
                map.put("mini_id", jsonObject.optString("id"));
                map.put("mini_type", jsonObject.optString("minitype"));
                LogUtils.e("cwt","返回值shareMap="+String.valueOf(jsonObject));
                UmengUtils.shareToWxMin(activity, map);
            }
        });
    }
    /**
     * app评分
     */
    @JavascriptInterface
    public void makeScore() {
        Uri uri = Uri.parse("market://details?id=" + activity.getApplication().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "市场无法打开!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 展示登录界面
     */
    @JavascriptInterface
    public void checkLogin(final String url) {
        // Starts login only when no user_id is stored. Otherwise it just tells the user they are
        // already logged in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String user_id = SPUtils.getString(activity, "user_id", "");
                if (TextUtils.isEmpty(user_id)) {
                    // Saves the page URL before login so the page can be reopened once login
                    // finishes.
                    SPUtils.putString(activity, "web_back_url", url);
                    LogUtils.d("checkLogin", "checkLogin1");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    // The login result comes back to the host activity under request code 1001.
                    activity.startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    ToastUtils.showToast(activity, "您已登录，无需重复操作");
                }
            }
        });
    }

    /**
     * Refreshes cached profile fields from the server on a new thread, because doSyncGet blocks
     * until the response arrives.
     */
    @JavascriptInterface
    public void updateUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "0" default means a never-stored user_id still yields a request with
                // user_id=0. Only an explicitly stored empty string stops the refresh.
                String user_id = SPUtils.getString(activity, "user_id", "0");
                if (TextUtils.isEmpty(user_id))
                    return;
                String url = "http://www.family-weekend.example/ios/weekend/user_info.php?user_id=" + user_id + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);
                // A null result, such as a failed request, leaves every cached value unchanged.
                JSONObject jsonObject = HttpUtils.getInstance(activity).doSyncGet(url);
                if (jsonObject != null) {
                    String ret = jsonObject.optString("ret");
                    String mobile_state = jsonObject.optString("mobile_state");

                    // mobile_state is stored for any response, even when ret is not "1".
                    SPUtils.putString(activity, "mobile_state", mobile_state);
                    // The profile fields are written only when ret is "1". On any other ret the
                    // earlier cached values stay.
                    if ("1".equals(ret)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        LogUtils.d("updateUserInfo", data.toString());
                        LogUtils.d("updateUserInfo", "is_vip-->" + data.optString("is_vip"));
                        String nickname = data.optString("nickname");
                        String head_img_url = data.optString("avatar");
                        String birthday = data.optString("birthday");
                        String mobile = data.optString("mobile");
                        String crc_qq = data.optString("crc_qq");
                        SPUtils.putString(activity, "nickname", nickname);
                        SPUtils.putString(activity, "head_img", head_img_url);
                        SPUtils.putString(activity, "birthday", birthday);
                        SPUtils.putString(activity, "mobile", mobile);
                        SPUtils.putString(activity, "crc_qq", crc_qq);
                        SPUtils.putString(activity, "new_user", data.optString("new_user"));
                        SPUtils.putString(activity, "mix_id", data.optString("mix_id"));
                        // VIP status is stored as an int under its own key, unlike the string
                        // fields above.
                        SPUtils.putInt(activity, "key_is_vip", data.optInt("is_vip"));
                    }
                }
            }
        }).start();
    }

    /**
     * On the main thread: without a login it opens the login screen and stops. Otherwise, only
     * when the host is a MyBoxActivity with a loaded prizeObj, it shows the booking dialog for
     * store_id.
     */
    @JavascriptInterface
    public void bookCourse(String store_id) {
            runOnUiThread(()->{
                String user_id = SPUtils.getString(activity,"user_id","");
                // This login screen is started without a request code, so no result reaches the
                // host for this path.
                if (TextUtils.isEmpty(user_id)){
                    Intent intent =new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone",0);
                    intent.putExtra("third_show",1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    return;
                }
                // Any other host type, or a null prizeObj, makes the call do nothing after the
                // login check.
                if (activity instanceof MyBoxActivity){
                    JSONObject prizeObj = ((MyBoxActivity)activity).prizeObj;
                    if (prizeObj==null){
                        return;
                    }
                    Dialog yuyueDialog = new Dialog(activity, R.style.DialogStyle);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.tenant_detail_yuyue_dialog_layout, null);
                    yuyueDialog.setContentView(view);

                    // Inside the lambda `this` is this interface instance, which the listener
                    // receives together with the dialog.
                    view.findViewById(R.id.bg).setOnClickListener(new DismissDialogClickListener(this, yuyueDialog));

                    LinearLayout ll_gift = view.findViewById(R.id.ll_gift_content);
                    JSONArray prizes = prizeObj.optJSONArray("prize");
                    // A missing or empty prize array hides the gift section entirely.
                    if (prizes==null||prizes.length()<=0){
                        ll_gift.setVisibility(View.GONE);
                    } else {
                        ll_gift.setVisibility(View.VISIBLE);
                        ll_gift.removeAllViewsInLayout();
                        int size = prizes.length();
                        // Only prizes with type 1 become rows. Rows are rebuilt on each call
                        // because the container was emptied just above.
                        for (int i=0;i<size;i++){
                            JSONObject json = prizes.optJSONObject(i);
                            if (json.optInt("type")==1){
                                View gift_item = inflater.inflate(R.layout.tenant_detail_gift_item_layout, null);
                                ImageView iv_gift_icon = gift_item.findViewById(R.id.iv_gift_icon);
                                TextView tv_tenant_gift_tilte = gift_item.findViewById(R.id.tv_tenant_gift_dingdan);
                                gift_item.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                                tv_tenant_gift_tilte.setText(json.optString("title"));
                                iv_gift_icon.setImageResource(R.drawable.icon_gift_yuyue);
                                // The divider is hidden only when the row comes from the array's
                                // last index.
                                if (i==size-1){
                                    gift_item.findViewById(R.id.gift_divider).setVisibility(View.GONE);
                                }
                                ll_gift.addView(gift_item);
                            }
                        }
                    }
                    EditText et_phone = view.findViewById(R.id.et_phone);
                    String mobile = prizeObj.optString("mobile");
                    et_phone.setText(mobile);
                    // Places the cursor after the prefilled number so typing appends to it.
                    et_phone.setSelection(mobile.length());
                    // The submit listener receives the phone field, the store id and the dialog so
                    // that it can read the number and close the dialog.
                    view.findViewById(R.id.bt_yuyue).setOnClickListener(new SubscribeClickListener(this,et_phone,store_id,yuyueDialog));

                    yuyueDialog.show();
                }
            });

    }



    /**
     * Opens the tenant detail screen with the default origin 12 when setOrigin has not been
     * called, and records a "storeMark" event with value "2".
     */
    @JavascriptInterface
    public void openStore(final String id) {
        LogUtils.d("openStore","BaseJavaScriptInterface,单个参数");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TenantDetailActivity.class);
                LogUtils.d("wherewhere", "BaseJavaScriptInterface");
                intent.putExtra("store_id", id);
                intent.putExtra("origin", origin != -1 ? origin : 12);
                intent.putExtra("appointment_source", "MyBoxActivity网页跳转");
                MobclickAgent.onEvent(activity, "storeMark", "2");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

            }
        });
    }

    /**
     * A parsed storeorigin of 0, including unparseable text, uses the fallback. Any other value,
     * negative ones too, is sent as is: "-3" gives origin -3, unlike openItem, which needs a value
     * above 0.
     */
    @JavascriptInterface
    public void openStore(final String storeId,final String storeorigin) {
        LogUtils.d("openStore","BaseJavaScriptInterface，两个参数");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TenantDetailActivity.class);
                LogUtils.d("openStore", "storeId-->" + storeId);
                LogUtils.d("openStore", "storeorigin-->" + storeorigin);
                LogUtils.d("wherewhere", "BaseJavaScriptInterface");
                intent.putExtra("store_id", storeId);
                int parsedOrigin = 0;
                try {
                    parsedOrigin = Integer.parseInt(storeorigin);
                } catch (NumberFormatException e) {
                    parsedOrigin = 0;
                }
                if (parsedOrigin == 0){
                    intent.putExtra("origin", origin != -1 ? origin : 12);
                }else{
                    intent.putExtra("origin",parsedOrigin);
                }
                intent.putExtra("appointment_source", "MyBoxActivity网页跳转");
                MobclickAgent.onEvent(activity, "storeMark", "2");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

            }
        });
    }

    /**
     * Opens the store detail screen for a numeric id with the default origin 17, and records
     * "storeMark" with value "1".
     */
    @JavascriptInterface
    public void openBusiness(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ids that fail this check return silently, which keeps the parseInt below from
                // throwing.
                if (!MyUtils.isInt(id)) {
                    return;
                }
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                intent.putExtra("store_id", Integer.parseInt(id));
                intent.putExtra("origin", origin != -1 ? origin : 17);
                MobclickAgent.onEvent(activity, "storeMark", "1");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Opens the dialer prefilled with mobile and then reports the tap to the server. The GET is
     * sent right after the dialer is started, before the user places any call.
     */
    @JavascriptInterface
    public void callTelephone(String mobile, String storeId) {
        // ACTION_DIAL only fills in the number; the user must still press call.
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(it);
        String url = "http://www.family-weekend.example/ios/weekend/store_mobile.php?mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&store_id=" + storeId;
        // The plain response handler is given no callbacks here, so the request's result is not
        // used.
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());
    }

    /**
     * Opens the post editor marked as coming from the web, tied to the given store id.
     */
    @JavascriptInterface
    public void openPublishView(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, EditPostV2.class);
                intent.putExtra("from", "web");
                // An empty or null id becomes store 0. Any other non-numeric text would throw from
                // parseInt inside the posted runnable.
                intent.putExtra("store_id", TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /**
     * Clears the login locally and then returns to the home screen. The server-side cookie reset
     * runs in the background and only its success is logged.
     */
    @JavascriptInterface
    public void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("logout","我执行到了BaseJavaScriptInterface");
                // The URL is built before the removals below, so it still carries the current
                // qq_id, crc_qq and user_id. Moving it after them would send empty values.
                OkGo.get("https://www.family-weekend.example/ios/weekend/setcookie.php?qq_id=" + SPUtils.getString(activity, "qq_id", "") + "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") + "&state=0&mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + SPUtils.getString(activity, "user_id", ""))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.e(BabyWeekendJavaScriptInterface.class.getSimpleName(), "设置cookie成功");
                            }
                        });

                // Drops identity and profile keys first, then the cached user-center counters
                // below.
                SPUtils.remove(activity, "mobile_state");
                SPUtils.remove(activity, "user_id");
                SPUtils.remove(activity, "qq_id");
                SPUtils.remove(activity, "crc_qq");
                SPUtils.remove(activity, "nickname");
                SPUtils.remove(activity, "birthday");
                SPUtils.remove(activity, "head_img");
                SPUtils.remove(activity, "mobile");

                SPUtils.remove(activity, "user_center_post_num");
                SPUtils.remove(activity, "user_center_reply_num");
                SPUtils.remove(activity, "user_center_collect_num");
                SPUtils.remove(activity, "user_center_no_pay");
                SPUtils.remove(activity, "user_center_pay");
                SPUtils.remove(activity, "user_center_grade");
                SPUtils.remove(activity, "user_center_total");
                SPUtils.remove(activity, "user_center_post_msg_num");
                SPUtils.remove(activity, "user_center_letter_msg_num");


                // Subscribers registered with EventBus for LogoutEvent can react to the logout.
                EventBus.getDefault().post(new LogoutEvent(true));

                // Removes the cached travel list so the next user does not see it.
                FileUtils.cleanFile("travel_list", activity);
                ConstantsUtils.HAS_LOGGED_OUT = true;
                Intent i = new Intent(activity, HomeActivity.class);
                // CLEAR_TOP finishes screens above an existing HomeActivity instead of stacking a
                // new one on top of them.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                // Also backs out of the current web screen once home has been started.
                activity.onBackPressed();
            }
        });
    }

    /**
     * URL-decodes the argument once, parses it as a JSON object, and passes it to
     * AliBCTradeUtils.openPage. Decoding or parsing errors are only logged.
     */
    @JavascriptInterface
    public void openTaobaoDetail(String json){
        LogUtils.d("openTaobaoDetail","11");
        String tag = this.getClass().getSimpleName() + " openTaobaoDetail";
        // A null argument gets a toast instead of a crash on decode.
        if (json == null) {
            MainHandlerGlobal.retrieve().toast("json = null");
            return;
        }
        try {
            String param = URLDecoder.decode(json, "utf-8");
            LogUtils.e(tag, param);
            JSONObject jsonObject = new JSONObject(param);
            AliBCTradeUtils.openPage(activity, jsonObject);
        } catch (JSONException e) {
            LogUtils.e(tag, "JSONException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException");
            e.printStackTrace();
        }
    }

    /**
     * Opens the activity detail and then closes this screen.
     */
    @JavascriptInterface
    public void openItemAndClose(String actId) {
        if (activity == null) {
            return;
        }
        // Both steps go through the same main-looper handler in FIFO order, so the detail screen
        // is started before finish runs.
        openItem(actId);
        runOnUiThread(() -> {
            // Skips finish when the screen is already going away, so it is not finished twice.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        });
    }

    /**
     * Opens the store search list for a result that returns under request code 300. act_id and
     * cate come from the URL-encoded JSON.
     */
    @JavascriptInterface
    public void selectStore(String param) {
        if (param == null) {
            return;
        }

        // Stays null if decoding fails. The defaults below then apply, and the screen still opens.
        JSONObject jsonObject = null;
        try {
            String json = URLDecoder.decode(param, "utf-8");
            jsonObject = Utils.strToObject(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final JSONObject jsonObject2 = jsonObject;
            MainHandlerGlobal.retrieve().post(() -> {
                String act_id = jsonObject2 == null ? "" : jsonObject2.optString("act_id");
                // A parsed object without "cate" yields "" from optString, not "0". The "0"
                // applies only when no object was parsed.
                String cate_id = jsonObject2 == null ? "0" : jsonObject2.optString("cate");

                Intent intent = new Intent(activity, StoreSearchList.class);
                intent.putExtra("key_act_id", act_id);
                intent.putExtra("cate_id", cate_id);
                activity.startActivityForResult(intent, 300);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

            });
    }

    /**
     * Decodes url and opens it with an external ACTION_VIEW handler. A null url is ignored.
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        if (url == null) {
            return;
        }
        String tag = this.getClass().getSimpleName() + " openBrowser(" + url + ")";
        // If decoding fails this blank page is opened instead of the raw argument.
        String param = "about:blank";
        try {
            param = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException -> " + e.getMessage());
            e.printStackTrace();
        }
        final Uri uri = Uri.parse(param);
            MainHandlerGlobal.retrieve().post(() -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity checks for a handler before starting, so a URI no app can open
                // gives a toast instead of an exception.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    MainHandlerGlobal.retrieve().toast("无法打开外部浏览器，请检查url", Toast.LENGTH_LONG);
                }
            });
    }

    /**
     * URL-decodes and parses the JSON, then passes it to AliBCTradeUtils.authTaobao together with
     * the web view and the two clients set through the setters. Errors are only logged.
     */
    @JavascriptInterface
    public void authTaobao(String json) {
        String tag = this.getClass().getSimpleName() + " authTaobao";
        // A null argument gets a toast instead of a crash on decode.
        if (json == null) {
            MainHandlerGlobal.retrieve().toast("json = null");
            return;
        }
        try {
            String param = URLDecoder.decode(json, "utf-8");
            LogUtils.e(tag, param);
            JSONObject jsonObject = new JSONObject(param);
            // webViewClient and webChromeClient are whatever the setters stored, or null if they
            // were never called.
            AliBCTradeUtils.authTaobao(activity, BaseWebview, webViewClient, webChromeClient, jsonObject);
        } catch (JSONException e) {
            LogUtils.e(tag, "JSONException e -> " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException e -> " + e.getMessage());
            e.printStackTrace();
        }
    }

}
