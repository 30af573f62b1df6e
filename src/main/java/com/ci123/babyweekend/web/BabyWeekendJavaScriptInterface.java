/*
 * Bridges JavaScript running in a TBSFrame page to native screens, share dialogs, stored login
 * data and network calls. Page scripts call the @JavascriptInterface methods on a WebView binder
 * thread, and most of them hand their work to the main thread through a main-looper Handler,
 * webView.post or MainHandlerGlobal before they start activities or touch views. Results go back
 * to the page by loading "javascript:" URLs that call page functions such as setPasteboard,
 * setDeviceInfo, setLocation, setLittleMarket and setNaviHeight. The host can set the origin field
 * to replace the default origin extras of the detail screens, and an optional WebListener receives
 * top-tab and right-button setup. Login state lives in SPUtils keys such as user_id, which several
 * methods read and logout clears.
 */
package com.ci123.babyweekend.web;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.QrScanActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RegisterActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StoreSearchList;
import com.ci123.babyweekend.UserAddressListActivity;
import com.ci123.babyweekend.alibc_trade.AliBCTradeUtils;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.event.LogoutEvent;
import com.ci123.babyweekend.interfaces.WebListener;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bridge method uses activity for context, preferences and navigation, and the reply methods
 * call back into webView, so one instance is tied to one page and its host activity.
 */
public class BabyWeekendJavaScriptInterface {
    protected Activity activity;
    protected TBSFrame webView;
    /**
     * Null when the two-argument constructor is used; addNaviSegment and addNaviRightButton then
     * have nothing to hand their data to.
     */
    private WebListener listener;
    /**
     * Passed as the order_from extra by both openItem overloads and as the appointment_source
     * extra by both openStore overloads.
     */
    private static final String TAG_MY_BOX_JUMP = "MyBoxActivity网页跳转";

    /**
     * Bound to the main looper, so any runnable posted through runOnUiThread runs on the UI thread
     * whichever binder thread the page used to call in.
     */
    private Handler mUiThreadHandler;
    /**
     * Result code of the last openLittleMarket call: "1" when the app was found and the view
     * intent was started, "-1" when it is not installed, "0" when decoding failed. It is kept on
     * the instance, so each call overwrites the value from the previous one.
     */
    String ret = "0";
    /**
     * -1 means no origin was set; openItem, openStore and openBusiness then fall back to their own
     * defaults of 19, 12 and 17.
     */
    private int origin = -1;
    private int status = 1;

    /**
     * The handler is created first so that runOnUiThread can be used as soon as the page makes its
     * first call.
     */
    public BabyWeekendJavaScriptInterface(Activity bfCtx, TBSFrame mWebView) {
        initUiThreadHandler();
        LogUtils.d("JavaScriptInterface", "BabyWeekendJavaScriptInterface");
        this.activity = bfCtx;
        this.webView = mWebView;
    }

    /**
     * Chains to the two-argument constructor, so the handler and both references are set before
     * the listener is stored.
     */
    public BabyWeekendJavaScriptInterface(Activity bfCtx, TBSFrame mWebView, WebListener listener) {
        this(bfCtx, mWebView);
        this.listener = listener;
    }

    private void initUiThreadHandler() {
        mUiThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message finishes and posted runnables keep the order in which they were posted.
     */
    protected final void runOnUiThread(Runnable uiRunnable) {
        mUiThreadHandler.post(uiRunnable);
    }

    //设置来源标识
    public void setOrigin(int origin) {
        // Any value other than -1 replaces the per-screen origin defaults used by openItem,
        // openStore and openBusiness.
        this.origin = origin;
    }


    /**
     * Decodes p with AppUtils.getDecoderUrl, turns it into a JSONArray with Utils.strToArray, and
     * passes the array and the status argument to the listener on the main thread. The status
     * parameter hides the field of the same name, so the field is not changed.
     */
    @JavascriptInterface
    public void addNaviSegment(String p, final int status) {
        String shopper = AppUtils.getDecoderUrl(p);
        final JSONArray jsonArray = Utils.strToArray(shopper);
        LogUtils.e("cwt", "json="+jsonArray.toString());

        //判断是否要展示顶部tab
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is checked inside the runnable, so a listener set before the post
                // runs is still used.
                if (listener != null) {
                    listener.initTopTab(jsonArray, status);
                }
            }
        });
    }

    //获取剪贴板
    @JavascriptInterface
    public void getPasteboard(){
        // Reads the clipboard on the calling thread and posts only the page callback, so the reply
        // reaches setPasteboard asynchronously after this method has already returned to the page.
        LogUtils.d("BabyWeekendJavaScriptInterface", "getPasteboard");
        final String clipboard = AppUtils.getClipboard(activity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 剪贴板内容转义为 JS 字符串字面量
                webView.loadUrl("javascript:setPasteboard(" + JSONObject.quote(clipboard) + ")");//调用js
            }
        });
    }


    @JavascriptInterface
    public void addNaviRightButton(final String title, String protocol, String url) {
        String path = protocol + "://" + url;
        final String urls = path.contains("?") ? path + "&" + AppUtils.getCommonParams(activity) : path + "?" + AppUtils.getCommonParams(activity);
        // Without a listener nothing is posted and the button is not created.
        if (listener != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.initRightBtn(title, urls);
                }
            });
        }
    }

    /**
     * mini_info is URL-encoded JSON carrying "id" and "page". It is decoded, parsed and sent as a
     * launch request for the release build of the mini program. A decode or JSON failure only
     * prints a stack trace, and the page gets no reply either way.
     */
    @JavascriptInterface
    public void openWXMini(String mini_info) {

        try {
            String mini_p = URLDecoder.decode(mini_info, "UTF-8");
            LogUtils.d("openWXMini", mini_p);
            JSONObject miniObj = new JSONObject(mini_p);
            // optString yields "" for a missing key, so a missing id or page becomes an empty
            // field in the request rather than an exception.
            String mini_id = miniObj.optString("id");
            String mini_page = miniObj.optString("page");

            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mini_id; // 小程序原始id
            req.path = mini_page;  ///拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void getDeviceInfo(){
        // Reads the model and the stored phone_device_id (empty string by default), then replies
        // through setDeviceInfo(udid, model), both arguments written between single quotes.
        LogUtils.d("BabyWeekendJavaScriptInterface", "getDeviceInfo");
        final String deviceModel = DeviceUtils.getDeviceModel();
        final String udid = SPUtils.getString(activity, "phone_device_id", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setDeviceInfo('"+udid+"','"+deviceModel+"')");//调用js
            }
        });
    }

    @JavascriptInterface
    public void getLocation() {
        // Cached coordinates default to "0", so a device with no stored location replies
        // setLocation(0,0).
        final String curLat = SPUtils.getString(activity, "cur_lat", "0");
        final String curLng = SPUtils.getString(activity, "cur_lng", "0");
        // Posted to the view's own message queue, which runs on the UI thread; loadUrl must be
        // called there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Longitude comes first, then latitude, and both are written as bare numbers
                // rather than strings.
                webView.loadUrl("javascript:setLocation("+curLng+","+curLat+")");
            }
        });

    }

    @JavascriptInterface
    public void openImageBrowser(final String p, final int position, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> pathList = new ArrayList<>();
                // The separator is escaped because split takes a regular expression, in which "$"
                // is the end-of-input anchor.
                String[] postArray = p.split("\\!\\@\\$");
                for(int i =0; i < postArray.length; i++ ){
                    String postString = postArray[i];
                    String url =  type == 1 ? "https://" + postString : "http://" + postString;
                    pathList.add(url);
                }
                Intent intent = new Intent(activity, ImageShowActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("pathList", pathList);
                intent.putExtra("type", 770);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }
    @JavascriptInterface
    public void sendMsg(String msg){
        // "smsto:" with no number opens a message composer with an empty recipient, and sms_body
        // fills in the text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msg);
        // If no app handles the intent the failure is only logged; the page is not told.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("sendMsg", "ActivityNotFoundException e -> " + e.getMessage());
        }
    }

    /**
     * Returns synchronously to the page; any failure while reading the version name yields "1.0.0"
     * instead.
     */
    @JavascriptInterface
    public String getVersion() {
        String versionName = "";
        try {
            versionName = AppUtils.getVersionName(activity);
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        return versionName;
    }

    @JavascriptInterface
    public void selectAddress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Request code 1007 makes the chosen address come back through the host activity's
                // onActivityResult, not through this bridge.
                Intent viewIntent = new Intent(activity, UserAddressListActivity.class);
                viewIntent.putExtra("from", "web_select");
                activity.startActivityForResult(viewIntent, 1007);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void scanCode(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The scanner opens only when all three permissions are already granted.
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                };
                if (MyUtils.allPermissionsGranted(activity, permissions)) {
                    Intent viewIntent = new Intent(activity, QrScanActivity.class);
                    activity.startActivityForResult(viewIntent, 1004);
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                } else {
                    // When any permission is missing, only the permission request (code 7889) is
                    // made; this call does not open the scanner after the user answers.
                    ActivityCompat.requestPermissions(activity, permissions, 7889);
                }

            }
        });
    }

    @JavascriptInterface
    public void openMyWallet(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the wallet page inside MyBoxActivity, with the common parameters appended
                // after the "?".
                Intent intent = new Intent(activity, MyBoxActivity.class);
                String mUrl = "https://www.app-host.example/weekend/view/babyWallet.php?" + AppUtils.getCommonParams(activity);
                intent.putExtra("url", mUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void bindPhone(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens RegisterActivity in its phone-binding form; request code 1003 routes the
                // outcome to the host activity's onActivityResult.
                Intent intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("need_phone", 0);
                intent.putExtra("title", "绑定手机");
                activity.startActivityForResult(intent, 1003);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void getShareContent(String title, String msg, String click_url, String logo_url, String pid){
        // Starts the share screen directly on the calling thread without posting. The pid argument
        // is not used: "pid" is always sent as "", and logo_url fills both "head" and "image".
        Intent intent = new Intent(activity, PostShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", click_url);
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("head", logo_url);
        bundle.putString("pid", "");
        bundle.putString("image", logo_url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
    }

    @JavascriptInterface
    public void showAllShare(String title, String msg, String urlPath, String pathUrl, String pid, String type, int where) {
        LogUtils.d("showAllShare", "BabyWeekendJavaScriptInterface");
        // where selects the share channels: 1 gives "1,2", 2 gives "3,4", and any other value
        // keeps all four.
        String shareWay = "1,2,3,4";
        if (where == 1) {
            shareWay = "1,2";
        } else if (where == 2) {
            shareWay = "3,4";
        }

        Intent intent = new Intent(activity, PostShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", type + "://" + urlPath);
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("head", type + "://" + pathUrl);
        bundle.putString("pid", "");
        bundle.putString("image", type + "://" + pathUrl);
        bundle.putString("types", shareWay);
        bundle.putInt("web", 1);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
    }

    @JavascriptInterface
    public void shareToWXSession(final String title, final String msg, final String click_url, final String logo_url, String pid){
        // Same map layout as the timeline share, but handed to shareToWxOne rather than
        // shareToWxAll; the pid argument is replaced by "" and logo_url fills both logo_url and
        // head_url.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("msg", msg);
                shareMap.put("title", title);
                shareMap.put("click_url", click_url);
                shareMap.put("logo_url", logo_url);
                shareMap.put("head_url", logo_url);
                shareMap.put("pid", "");
                shareMap.put("web", "1");
                UmengUtils.shareToWxOne(activity, shareMap);
            }
        });
    }
    /***
     * 小程序分享
     *
     */
    @JavascriptInterface
    public void shareMini(String shareMiniObj) {
        // The argument is decoded and parsed into a JSONObject before posting. Its keys are
        // renamed for the share map: content becomes msg, click becomes click_url, image fills
        // both logo_url and head_url, and page, id and minitype become mini_page, mini_id and
        // mini_type.
        LogUtils.d( "shareMini-->BabyWeekendJavaScriptInterface");
        final String minSahreObj = AppUtils.getDecoderUrl(shareMiniObj);
        final JSONObject jsonObject = Utils.strToObject(minSahreObj);
        webView.post(new Runnable() {
            @Override
            public void run() {

                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("msg", jsonObject.optString("content"));
                shareMap.put("title", jsonObject.optString("title"));
                shareMap.put("click_url", jsonObject.optString("click"));
                shareMap.put("logo_url", jsonObject.optString("image"));
                shareMap.put("head_url", jsonObject.optString("image"));
                shareMap.put("mini_page", jsonObject.optString("page"));
                shareMap.put("mini_id", jsonObject.optString("id"));
                shareMap.put("mini_type", jsonObject.optString("minitype"));
                LogUtils.e("cwt", "返回值shareMap=" + jsonObject);

                UmengUtils.shareToWxMin(activity, shareMap);
            }
        });
    }

    @JavascriptInterface
    public void setAlertContent(String content){
        // Shows the page's text as a long toast.
        Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void shareToWXTimeLine(final String title, final String msg, final String click_url, final String logo_url, String pid){
        // Same map layout as shareToWXSession, handed to shareToWxAll; pid is again replaced by
        // "".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("msg", msg);
                shareMap.put("title", title);
                shareMap.put("click_url", click_url);
                shareMap.put("logo_url", logo_url);
                shareMap.put("head_url", logo_url);
                shareMap.put("pid", "");
                shareMap.put("web", "1");
                UmengUtils.shareToWxAll(activity, shareMap);
            }
        });
    }

    @JavascriptInterface
    public void shareImageToWechat(final String logo_url, final String type){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" picks shareToWxOneImage; any other value, null
                // included, falls through to shareToWxAllImage, and "1".equals keeps a null type
                // from throwing.
                if ("1".equals(type)){
                    UmengUtils.shareToWxOneImage(activity, logo_url, 1);
                } else {
                    UmengUtils.shareToWxAllImage(activity, logo_url, 1);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareBase64ImageToWechat(final String img_b64_string, final String type){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same choice as shareImageToWechat, but the image is passed as a base64 string
                // instead of an address.
                if ("1".equals(type)){
                    UmengUtils.shareToWxOneImageBase64(activity,img_b64_string,1);
                } else {
                    UmengUtils.shareToWxAllImageBase64(activity,img_b64_string,1);
                }
            }
        });
    }

    /**
     * Blocking download of an image with a six-second connect timeout. Any exception, or a stream
     * BitmapFactory cannot decode, yields null. Android forbids network access on the main thread,
     * so this may only run on a background thread.
     */
    private Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            InputStream is = conn.getInputStream();//获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // 加载失败时返回 null
        }
        return bitmap;
    }

    @JavascriptInterface
    public void shareToQQ(final String title, final String msg, final String click_url, final String logo_url, String pid){
        // Same map layout as the WeChat shares but without a "web" entry; handed to
        // UmengUtils.shareToQqOne on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("msg", msg);
                shareMap.put("title", title);
                shareMap.put("click_url", click_url);
                shareMap.put("logo_url", logo_url);
                shareMap.put("head_url", logo_url);
                shareMap.put("pid", "");
                UmengUtils.shareToQqOne(activity, shareMap);
            }
        });
    }

    @JavascriptInterface
    public void shareToQzone(final String title, final String msg, final String click_url, final String logo_url, String pid){
        // Same map as shareToQQ, handed to UmengUtils.shareToQqAll instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("msg", msg);
                shareMap.put("title", title);
                shareMap.put("click_url", click_url);
                shareMap.put("logo_url", logo_url);
                shareMap.put("head_url", logo_url);
                shareMap.put("pid", "");
                UmengUtils.shareToQqAll(activity, shareMap);
            }
        });
    }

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

    @JavascriptInterface
    public void checkLogin(final String url){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current page address is only logged here; the url argument is what gets
                // stored.
                LogUtils.d("checkLogin", "webview-->" + webView.getUrl());
                String userID =  SPUtils.getString(activity, "user_id", "");
                // An empty user_id means not logged in; url is saved under web_back_url before the
                // login screen opens with request code 1001.
                if (TextUtils.isEmpty(userID)){

                    SPUtils.putString(activity, "web_back_url", url);

                    Intent intent = new Intent(activity, LoginActivity.class);
                    LogUtils.d("checkLogin", "checkLogin2");
                    LogUtils.d("togerther", "checkLogin");
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    activity.startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    // When a user_id is already stored, only a toast is shown and the page gets no
                    // callback.
                    ToastUtils.showToast(activity,"您已登录，无需重复操作");
                }

            }
        });

    }

    //更新用户信息
    @JavascriptInterface
    public void updateUserInfo() {
        // Runs on a new thread because doSyncGet blocks until the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to "0", so the emptiness check below passes even when no user is
                // stored, and the request is sent with user_id=0.
                String user_id = SPUtils.getString(activity, "user_id", "0");
                if (!TextUtils.isEmpty(user_id)) {

                    String url = "http://www.app-host.example/ios/weekend/user_info.php?user_id=" + user_id
                            + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);
                    JSONObject response = HttpUtils.getInstance(activity).doSyncGet(url);

                    if (response != null) {
                        // Local variable that hides the instance field of the same name; the field
                        // used by openLittleMarket is not changed.
                        String ret = response.optString("ret");
                        //保存 mobile_state
                        String mobile_state = response.optString("mobile_state");
                        // mobile_state is stored whatever ret is, and becomes "" when the response
                        // lacks it.
                        SPUtils.putString(activity, "mobile_state", mobile_state);

                        if ("1".equals(ret)) {
                            // Profile fields are copied only when ret is "1"; the avatar value is
                            // saved under the head_img key.
                            JSONObject data = response.optJSONObject("data");
                            String nickname = data.optString("nickname");
                            String head_img = data.optString("avatar");
                            String birthday = data.optString("birthday");
                            String mobile = data.optString("mobile");
                            String crc_qq = data.optString("crc_qq");
                            SPUtils.putString(activity, "nickname", nickname);
                            SPUtils.putString(activity, "head_img", head_img);
                            SPUtils.putString(activity, "birthday", birthday);
                            SPUtils.putString(activity, "mobile", mobile);
                            SPUtils.putString(activity, "crc_qq", crc_qq);
                            SPUtils.putString(activity, "new_user", data.optString("new_user"));
                            SPUtils.putString(activity, "mix_id", data.optString("mix_id"));
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * 课程预约
     */
    @JavascriptInterface
    public void bookCourse(final String id) {
        runOnUiThread(() -> {
            // Without a stored user_id the login screen opens without a request code and the
            // booking stops here; the page must call again after login.
            if (TextUtils.isEmpty(SPUtils.getString(activity, "user_id", ""))) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("need_phone", 0);
                intent.putExtra("third_show", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return;
            }
            // The booking dialog is built only inside MyBoxActivity and only when its prizeObj is
            // set; otherwise the call does nothing.
            if (activity instanceof MyBoxActivity) {
                JSONObject prizeObj = ((MyBoxActivity) activity).prizeObj;
                if (prizeObj != null) {
                    // 用自定义dialog显示
                    final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.tenant_detail_yuyue_dialog_layout, null);
                    dialog.setContentView(view); // 设置视图
                    // Tapping the background view closes the dialog.
                    view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // 设置可见礼物
                    LinearLayout linearLayout = view.findViewById(R.id.ll_gift_content);
                    JSONArray giftArray = prizeObj.optJSONArray("prize");
                    // A missing or empty prize array hides the gift section; otherwise its
                    // children are cleared before the rows are added.
                    if (giftArray != null && giftArray.length() > 0) {
                        linearLayout.setVisibility(View.VISIBLE);
                        linearLayout.removeAllViewsInLayout();
                        int listSize = giftArray.length();
                        for (int i = 0; i < listSize; i++) {
                            JSONObject giftObject = giftArray.optJSONObject(i);
                            // Only prizes whose type is 1 become rows; all others are skipped.
                            if (giftObject.optInt("type") == 1) {
                                View giftItemView = inflater.inflate(R.layout.tenant_detail_gift_item_layout, null);
                                ImageView giftIcon = giftItemView.findViewById(R.id.iv_gift_icon); // 礼物小图标
                                TextView giftTitle = giftItemView.findViewById(R.id.tv_tenant_gift_dingdan); // 礼物标题
                                View giftArrow = giftItemView.findViewById(R.id.iv_arrow); // 箭头图标 不显示
                                giftArrow.setVisibility(View.GONE);
                                giftTitle.setText(giftObject.optString("title"));
                                giftIcon.setImageResource(R.drawable.icon_gift_yuyue);
                                // The check uses the index in the whole array, not among visible
                                // rows. Example: with prizes [type 1, type 2] the only row built
                                // is at i=0, which is not listSize-1=1, so that row keeps its
                                // divider.
                                if (i == listSize - 1) { // 最后一个item 不显示底部分割线
                                    View divider = giftItemView.findViewById(R.id.gift_divider);
                                    divider.setVisibility(View.GONE);
                                }
                                linearLayout.addView(giftItemView);
                            }
                        }
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                    // 显示手机号
                    EditText text = view.findViewById(R.id.et_phone);
                    // Prefills the stored mobile; setSelection places the cursor after the last
                    // digit.
                    String phoneNum = prizeObj.optString("mobile");
                    text.setText(phoneNum);
                    text.setSelection(phoneNum.length());
                    // 点击预约
                    view.findViewById(R.id.bt_yuyue).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String mobile = text.getText().toString(); // 获取手机号
                            // An empty phone field makes the tap do nothing, with no message.
                            if(!TextUtils.isEmpty(mobile)){
                                LogUtils.d("storesubscribev46","BaseJavaScriptInterface");
                                String url = "http://www.app-host.example/ios/weekend/store_subscribe_v46.php";
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("user_id", SPUtils.getString(activity, "user_id", "0"));
                                // courseId and appointmentSource are read from the MyBoxActivity
                                // at tap time, and appointmentSource is mapped to the request's
                                // type by CommonUtils.resolveAppointmentType.
                                params.put("course_id", ((MyBoxActivity) activity).courseId);
                                params.put("store_id", id);
                                params.put("type", CommonUtils.resolveAppointmentType(((MyBoxActivity) activity).appointmentSource));
                                params.put("tel", mobile);
                                params.put("version", AppUtils.getIntVersionName(activity));
                                params.put("mobile", "105");
                                // Asynchronous post; the handler gets one of two onFailure
                                // overloads, one for a text error body and one for a JSON error
                                // body, each showing its own toast.
                                HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                        MainHandlerGlobal.retrieve().toast("服务器开小差啦~");
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        MainHandlerGlobal.retrieve().toast("连接网络失败啦~");
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        // Only ret 1 counts as a booked course; the follow-up
                                        // parsing and navigation run on the main handler.
                                        if (response != null && response.optInt("ret") == 1) {
                                            // 跳转到我的盒子
                                            MainHandlerGlobal.retrieve().post(() -> {
                                                // "data" is read as a string and parsed again, so
                                                // the server may send it either as a nested object
                                                // or as a JSON string.
                                                String reservae_data = response.optString("data").toString();
                                                try {
                                                    JSONObject reservae_response = new JSONObject(reservae_data);
                                                    String url = reservae_response.optString("url");
                                                    String commonParams = AppUtils.getCommonParams(activity);
                                                    if (!TextUtils.isEmpty(url) && !url.contains("user_id")) {
                                                        if (url.contains("?")) {
                                                            url += "&" + commonParams;
                                                        } else {
                                                            url += "?" + commonParams;
                                                        }
                                                    }
                                                    // An empty url keeps the user here and shows the
                                                    // server's msg as a toast.
                                                    if (!TextUtils.isEmpty(url)) {
                                                        MyBoxActivity.toMe(activity, url);
                                                    } else {
                                                        ToastUtils.showToast(activity, response.optString("msg"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Reached after a JSONException too, so the dialog
                                                // closes whenever ret was 1, whether or not
                                                // navigation happened.
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            // Any other ret shows the server message and leaves
                                            // the dialog open; a null response shows nothing.
                                            if (response != null) {
                                                MainHandlerGlobal.retrieve().toast(response.optString("msg"));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // Shown only after the gift rows, the phone field and both click handlers are
                    // set up.
                    dialog.show();
                }
            }
        });

    }

    @JavascriptInterface
    public void openItem(final String act_id) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the course detail with act_type 3; origin falls back to 19 when the host
                // never called setOrigin.
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", act_id);
                intent.putExtra("act_type", 3);
                intent.putExtra("origin", origin == -1 ? 19: origin);
                intent.putExtra("order_from", TAG_MY_BOX_JUMP);
                LogUtils.d("1218","3");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /* 课程HTML5 跳转详情 （传入origin）                                                   */
    @JavascriptInterface
    public void openItem(final String act_id, final String origin_new) {

        // Same as the one-argument openItem, except a positive origin_new replaces the origin
        // extra.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", act_id);
                intent.putExtra("act_type", 3);
                // Parsing failure, including a null string, leaves 0. Example: "5" sends origin 5;
                // "0", "-3" or "abc" send the field's origin, or 19 when it is unset.
                int parsedOrigin = 0;
                try {
                    parsedOrigin = Integer.parseInt(origin_new);
                } catch (NumberFormatException e) {
                    parsedOrigin = 0;
                }
                if(parsedOrigin > 0){
                    intent.putExtra("origin", parsedOrigin);
                }else{
                    intent.putExtra("origin", origin == -1 ? 19: origin);
                }
                intent.putExtra("order_from", TAG_MY_BOX_JUMP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void openWechat(String wechatNum) {

        // 复制到剪贴板
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The number is copied to the clipboard before the launch is attempted, so it stays there
        // even when the launch fails.
        ClipData clip = ClipData.newPlainText("text", wechatNum);
        clipboard.setPrimaryClip(clip);

        // 打开微信
        Intent pickIntent = new Intent();
        // Names the launcher activity explicitly, so only that app is opened; NEW_TASK lets it
        // start in its own task.
        ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        pickIntent.setAction(Intent.ACTION_MAIN);
        pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pickIntent.setComponent(cop);
        // When that app is not installed the failure is only logged and the page gets no reply.
        try {
            activity.startActivity(pickIntent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("openWechat", "ActivityNotFoundException e -> " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void openLetter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the message center with open_type 1.
                Intent intent = new Intent(activity, MessageCenterActivity.class);
                intent.putExtra("open_type", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void openCoupon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the coupon screen with no extras.
                Intent intent = new Intent(activity, CouponActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void openFishball() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                // Opens the sign-in page inside MyBoxActivity; bwfull=1 comes first and the common
                // parameters follow after "&".
                String mUrl = "http://www.app-host.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity);
                intent.putExtra("url", mUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void openAddress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike selectAddress, the list opens with from=web_open and without a request
                // code, so no result comes back.
                Intent intent = new Intent(activity, UserAddressListActivity.class);
                intent.putExtra("from", "web_open");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void openStore(final String store_id) {
        LogUtils.d("openStore",  "BabyWeekendJavaScriptInterface");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the tenant detail with origin falling back to 12 and logs the analytics
                // event storeMark with value "2" before the screen starts.
                Intent intent = new Intent(activity, TenantDetailActivity.class);
                LogUtils.d("wherewhere",  "BabyWeekendJavaScriptInterface");
                intent.putExtra("store_id", store_id);
                intent.putExtra("origin", origin == -1 ? 12 : origin);
                intent.putExtra("appointment_source", TAG_MY_BOX_JUMP);
                MobclickAgent.onEvent(activity, "storeMark", "2");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    /*打开商户详情 (带入origin)*/
    @JavascriptInterface
    public void openStore(final String store_id, final String storeorigin) {
        // Same as the one-argument openStore; storeorigin is added as the int extra storeOrigin
        // only when MyUtils.isInt accepts it, and origin is still taken from the field.
        LogUtils.d("openStore",  "BabyWeekendJavaScriptInterface");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TenantDetailActivity.class);
                LogUtils.d("wherewhere",  "BabyWeekendJavaScriptInterface");
                intent.putExtra("store_id", store_id);
                intent.putExtra("origin", origin == -1 ? 12 : origin);

                if (MyUtils.isInt(storeorigin)) {
                    intent.putExtra("storeOrigin", Integer.valueOf(storeorigin).intValue());
                }
                intent.putExtra("appointment_source", TAG_MY_BOX_JUMP);
                MobclickAgent.onEvent(activity, "storeMark", "2");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    //打开小市场
    @JavascriptInterface
    public void openLittleMarket(final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The parameter arrives encoded twice and is decoded twice. Example: "%253A"
                    // becomes "%3A" after the first pass and ":" after the second.
                    String uri = URLDecoder.decode(param, "UTF-8");
                    uri = URLDecoder.decode(uri, "UTF-8");
                    LogUtils.d("openLittleMarket", uri);

                    // Checks by package name that the app is installed before firing the view
                    // intent with the decoded URI.
                    if (MyUtils.checkApkExist(activity, "com.ci123.littlemarket")) {
                        ret = "1";
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uri));
                        activity.startActivity(intent);
                    } else {
                        ret = "-1";
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e("openLittleMarket", "UnsupportedEncodingException e -> " + e.getMessage());
                    ret = "0";
                    e.printStackTrace();
                }
                // The page always gets a reply, carrying the ret value set just above.
                webView.loadUrl("javascript:setLittleMarket('" + ret + "')");//调用js
            }
        });

    }

    //设置原生高度给h5
    @JavascriptInterface
    public void getNaviHeight(){

        // The height map is read on the calling thread and the JSON is filled on the main thread.
        // Each BW-* entry goes under a short key; org.json's put with a null value removes the
        // key, so a missing entry leaves it out of the JSON.
        final Map<?, ?> map = AppUtils.getNaviHeight(activity);
        final JSONObject navheight = new JSONObject();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    navheight.put("status", map.get("BW-STATUS"));
                    navheight.put("navi", map.get("BW-NAVI"));
                    navheight.put("tabbar", map.get("BW-TABBAR"));
                    navheight.put("bottom", map.get("BW-BOTTOM"));
                    // The JSON is URL-encoded so it fits inside the single-quoted argument; the
                    // page has to decode it.
                    String encode_val = URLEncoder.encode(navheight.toString(), "UTF-8");
                    webView.loadUrl("javascript:setNaviHeight('" + encode_val + "')");//调用js
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openBusiness(final String nativeApp_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ids that MyUtils.isInt rejects are dropped silently, so Integer.parseInt below
                // only receives accepted values.
                if (!MyUtils.isInt(nativeApp_id)) {
                    return;
                }
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                intent.putExtra("store_id", Integer.parseInt(nativeApp_id));
                // origin falls back to 17 here, and the analytics event uses value "1" rather than
                // the "2" used by openStore.
                intent.putExtra("origin", origin == -1 ? 17 : origin);
                MobclickAgent.onEvent(activity, "storeMark", "1");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void callTelephone(String telephone, String store_id) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
        telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(telIntent);

        // After the dialer starts, the call is reported to the server; the handler ignores the
        // response and any failure.
        String url = "http://www.app-host.example/ios/weekend/store_mobile.php?";
        String param = "";
        param += "mobile=105&version=" + AppUtils.getIntVersionName(activity) +
                "&user_id=" + SPUtils.getString(activity, "user_id", "0") +
                "&store_id=" + store_id;
        url += param;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());
    }

    @JavascriptInterface
    public void openPublishView(final String store_Id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentPublishFoot = new Intent(activity, EditPostV2.class);
                intentPublishFoot.putExtra("from", "web");
                // An empty or null id becomes 0; any other value is parsed as an int.
                intentPublishFoot.putExtra("store_id", !TextUtils.isEmpty(store_Id) ? Integer.parseInt(store_Id) : 0);
                activity.startActivity(intentPublishFoot);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @JavascriptInterface
    public void logout() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("logout", "我执行到了BabyWeekendJavaScriptInterface");
                // The cookie request is built from the stored ids before they are removed below,
                // so it still carries the ids of the user who is logging out, with state=0.
                OkGo.get("https://www.app-host.example/ios/weekend/setcookie.php" +
                        "?qq_id=" + SPUtils.getString(activity, "qq_id", "") +
                        "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") +
                        "&state=0&mobile=105&version=" + AppUtils.getIntVersionName(activity) +
                        "&user_id=" + SPUtils.getString(activity, "user_id", ""))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.e(BabyWeekendJavaScriptInterface.class.getSimpleName(), "设置cookie成功");
                            }
                        });
                /**
                 * 退出清除状态
                 */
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
                // Posted after the keys are removed, so any subscriber that reads them finds the
                // logged-out state.
                EventBus.getDefault().post(new LogoutEvent(true));
                // Removes the cached travel_list file and sets the global flag read elsewhere
                // through ConstantsUtils.
                FileUtils.cleanFile("travel_list", activity);
                ConstantsUtils.HAS_LOGGED_OUT = true;

                Intent intent = new Intent(activity, HomeActivity.class);
                // CLEAR_TOP finishes the activities above an existing HomeActivity instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                // Then closes the current page's activity the same way a back press would.
                activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void openTaobaoDetail(String param) {
        LogUtils.d("openTaobaoDetail", "22");
        String tag = getClass().getSimpleName() + " openTaobaoDetail";
        try {
            // param is URL-encoded JSON describing the item; it is decoded and parsed here and the
            // trade page is opened on the calling thread, not posted.
            String itemVO = URLDecoder.decode(param, "utf-8");
            LogUtils.e(tag, itemVO);
            JSONObject itemObj = new JSONObject(itemVO);
            AliBCTradeUtils.openPage(activity, itemObj);
        } catch (JSONException e) {
            LogUtils.e(tag, "JSONException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openItemAndClose(String act_id) {
        // A null activity stops the call before anything is posted.
        if (activity == null) {
            return;
        }
        // openItem posts its start to the same main-looper handler first; the finish posted next
        // runs after it, so the detail screen starts before this activity closes.
        openItem(act_id);
        runOnUiThread(() -> {
            // Skips finish when the activity is already finishing or destroyed, for example after
            // a back press during the wait.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.finish();
        });
    }
    @JavascriptInterface
    public void authTaobao(String param) {
        // Decodes param and parses it as JSON; a failure in either step is logged with its
        // message.
        String tag = getClass().getSimpleName() + " authTaobao";
        try {
            param = URLDecoder.decode(param, "utf-8");
            LogUtils.e(tag, param);
            new JSONObject(param);
        } catch (JSONException e) {
            LogUtils.e(tag, "JSONException e -> " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException e -> " + e.getMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void selectStore(String param) {
        JSONObject obj = null;
        try {
            // A decode failure leaves obj null, and the lookups below then fall back to act_id ""
            // and cate "0". When obj exists but lacks "cate", optString yields "" rather than "0".
            param = URLDecoder.decode(param, "utf-8");
            obj = Utils.strToObject(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject finalObj = obj;
        MainHandlerGlobal.retrieve().post(() -> {
            String act_id = (finalObj != null) ? finalObj.optString("act_id") : "";
            String cate = (finalObj != null) ? finalObj.optString("cate") : "0";

            Intent intent = new Intent(activity, StoreSearchList.class);
            intent.putExtra("key_act_id", act_id);
            intent.putExtra("cate_id", cate);
            // Request code 300 routes the selected store back through the host activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 300);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        // A null url is ignored, so nothing is opened and no toast is shown.
        if (url == null) {
            return;
        }
        // The log tag keeps the raw, still-encoded url.
        String tag = getClass().getSimpleName() + " " + "openBrowser" + "(" + url + ")";
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(tag, "UnsupportedEncodingException -> " + e.getMessage());
            e.printStackTrace();
            // If decoding fails, about:blank is opened instead of the raw text.
            url = "about:blank";
        }

        Uri uri = Uri.parse(url);

        MainHandlerGlobal.retrieve().post(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checks that some activity can handle the intent before starting it, so startActivity
            // is never reached for an unhandled URI; otherwise a long toast asks the user to check
            // the address.
            boolean resolved = intent.resolveActivity(activity.getPackageManager()) != null;
            if (resolved) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                MainHandlerGlobal.retrieve().toast("无法打开外部浏览器，请检查url", Toast.LENGTH_LONG);
            }
        });
    }

}
