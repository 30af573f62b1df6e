/*
 * Builds and launches shares through the Umeng social SDK to WeChat chats, WeChat Moments, QQ and
 * QZone. A share can carry a single image (as a bitmap, a URL string or Base64 bytes), a link card
 * or a mini program card. Each public method registers the WeChat credentials with PlatformConfig
 * and wraps the content in a Umeng media object. It then attaches that object to a ShareAction
 * with a platform and a UMShareListener, and calls share(). The listener later reports the
 * outcome, and the chosen callbacks call sendShareBroadcast, which emits an app-wide broadcast
 * with a result code in the "share_res" extra. The Map-based methods read fixed keys such as
 * click_url, title, msg, logo_url, head_url, web and the mini_* keys. shareToWxMini loads its
 * cover with Glide and sends the request itself through the WeChat open SDK.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UmengUtils {
    /**
     * Result code for a failed Base64 image share; only the two Base64 methods send it.
     */
    public static final int SHARE_ERROR = -1;
    /**
     * Result code for a successful Base64 image share; every other success path sends the literal
     * 1, so receivers see 1 or 2 depending on which method ran.
     */
    public static final int SHARE_SUCCESS = 2;

    /**
     * Shares an in-memory bitmap to a WeChat chat. The web flag only decides whether success is
     * reported: with web == 1 the receiver gets share_res 1, any other value sends nothing, and
     * errors and cancels are ignored.
     */
    public static void shareToWxOneImage(final Activity activity, Bitmap bitmap, final int web) {
        // The credentials are registered before the ShareAction is built, so the WeChat platform
        // has them by the time share() runs.
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage image = new UMImage(activity, bitmap);
        // share() starts the share, and the listener below is called later when the platform
        // reports back.
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (web == 1) sendShareBroadcast(activity,1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Same flow as the bitmap overload, except that UMImage is built from a URL or path string.
     */
    public static void shareToWxOneImage(final Activity activity, String url, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage image = new UMImage(activity, url);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (web == 1) sendShareBroadcast(activity,1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Shares a Base64-encoded image to a WeChat chat. Unlike the other single-image methods it
     * ignores web and reports both outcomes: SHARE_SUCCESS (2) on a result, SHARE_ERROR (-1) on an
     * error, and nothing on a cancel.
     */
    public static void shareToWxOneImageBase64(final Activity activity, String url, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // A null result from decodeBase64 is treated as bad input, so no share is started and no
        // broadcast is sent.
        byte[] bytes = MyUtils.decodeBase64(url);
        if (bytes == null) {
            // Toast must be shown on the UI thread, so it is posted to the main looper; this lets
            // the method run on any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "base64编码错误", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        UMImage image = new UMImage(activity, bytes);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Sent whatever web holds, unlike the single-image methods above.
                        sendShareBroadcast(activity,SHARE_SUCCESS);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The error code lets a receiver tell a failure apart from success; a
                        // cancel still sends nothing.
                        sendShareBroadcast(activity,SHARE_ERROR);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Same as the bitmap shareToWxOneImage, but targets WEIXIN_CIRCLE, the WeChat Moments
     * timeline.
     */
    public static void shareToWxAllImage(final Activity activity, Bitmap bitmap, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (web == 1) sendShareBroadcast(activity,1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * URL-string variant of the Moments image share; a broadcast is sent only when web == 1.
     */
    public static void shareToWxAllImage(final Activity activity, String url, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage image = new UMImage(activity, url);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (web == 1) sendShareBroadcast(activity,1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Base64 variant of the Moments image share, with the same bad-input handling and the same 2 /
     * -1 broadcasts as shareToWxOneImageBase64.
     */
    public static void shareToWxAllImageBase64(final Activity activity, String url, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        byte[] bytes = MyUtils.decodeBase64(url);
        if (bytes == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "base64编码错误", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        UMImage image = new UMImage(activity, bytes);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        sendShareBroadcast(activity,SHARE_SUCCESS);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        sendShareBroadcast(activity,SHARE_ERROR);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Shares a bitmap to QQ. Like every method here it registers only the WeChat credentials, and
     * it broadcasts 1 on success only when web == 1.
     */
    public static void shareToQqOneImage(final Activity activity, Bitmap bitmap, final int web) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (web == 1) sendShareBroadcast(activity,1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Shares a link card to a WeChat chat. params must hold click_url, title and a non-null msg,
     * because msg.length() is read. The thumbnail comes from getLogoImage, and a broadcast of 1 is
     * sent on success only when the "web" value is exactly "1".
     */
    public static void shareToWxOne(final Activity activity, final Map<String, String> params) {

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage logo_image = getLogoImage(activity, params.get("logo_url"), params.get("head_url"));

        // getLogoImage yields null after a caught exception; the share stops here when
        // MyUtils.checkNonNull rejects the image, with no share and no broadcast.
        if (!MyUtils.checkNonNull(logo_image)){
            return;
        }

        UMWeb web = new UMWeb(params.get("click_url"));
        web.setTitle(params.get("title"));//标题
        web.setThumb(logo_image);  //缩略图
        // An empty msg leaves the description unset rather than setting an empty string.
        if(params.get("msg").length() > 0) {
            web.setDescription(params.get("msg"));//描述
        }
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.withMedia(web);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // This local shadows the outer UMWeb named web. "1".equals(...) already rejects
                // null, so only the exact string "1" triggers the broadcast.
                String web = params.get("web");
                if (web != null && "1".equals(web)) sendShareBroadcast(activity,1);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
        shareAction.share();
    }

    /**
     * Link card to WeChat Moments with the same keys as shareToWxOne. Here an empty title is also
     * left unset, but title must still be non-null.
     */
    public static void shareToWxAll(final Activity activity, final Map<String, String> params) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");

        UMImage logo_image = getLogoImage(activity, params.get("logo_url"), params.get("head_url"));

        if (!MyUtils.checkNonNull(logo_image)){
            return;
        }

        UMWeb web = new UMWeb(params.get("click_url"));

        if(params.get("title").length() > 0){
            web.setTitle(params.get("title"));//标题
        }
        web.setThumb(logo_image);  //缩略图
        if(params.get("msg").length() > 0) {
            web.setDescription(params.get("msg"));//描述
        }

        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareAction.withMedia(web);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String web = params.get("web");
                if (web != null && "1".equals(web)) sendShareBroadcast(activity,1);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
        shareAction.share();
    }

    /**
     * Link card to QQ; the map parameter is named param, but the keys and rules are the same as in
     * shareToWxOne.
     */
    public static void shareToQqOne(final Activity activity, final Map<String, String> param) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        UMImage logo_image = getLogoImage(activity, param.get("logo_url"), param.get("head_url"));

        if (!MyUtils.checkNonNull(logo_image)){
            return;
        }

        UMWeb web = new UMWeb(param.get("click_url"));
        web.setTitle(param.get("title"));//标题
        web.setThumb(logo_image);  //缩略图
        if(param.get("msg").length() > 0) {
            web.setDescription(param.get("msg"));//描述
        }
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(SHARE_MEDIA.QQ);
        shareAction.withMedia(web);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String web = param.get("web");
                if (web != null && "1".equals(web)) sendShareBroadcast(activity,1);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
        shareAction.share();
    }

    /**
     * Link card to QZone, with the same keys, thumbnail fallback and "web" == "1" broadcast rule
     * as the other link shares.
     */
    public static void shareToQqAll(final Activity activity, final Map<String, String> params) {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");

        UMImage logo_image = getLogoImage(activity, params.get("logo_url"), params.get("head_url"));
        if (!MyUtils.checkNonNull(logo_image)){
            return;
        }

        UMWeb web = new UMWeb(params.get("click_url"));
        web.setTitle(params.get("title"));//标题
        web.setThumb(logo_image);  //缩略图
        if(params.get("msg").length() > 0) {
            web.setDescription(params.get("msg"));//描述
        }
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(SHARE_MEDIA.QZONE);
        shareAction.withMedia(web);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String web = params.get("web");
                if (web != null && "1".equals(web)) sendShareBroadcast(activity,1);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
        shareAction.share();
    }

    /**
     * Shares a WeChat mini program card through Umeng's UMMin. click_url is the web page fallback,
     * head_url the thumbnail, mini_id the user name and mini_page the page path, which must be
     * non-null. On success it always broadcasts 1, whatever the "web" key holds.
     */
    public static void shareToWxMin(final Activity activity, Map<String, String> params) {
        LogUtils.d("shareToWxMin",params.toString());

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // The thumbnail is built straight from head_url, not through getLogoImage, so logo_url
        // plays no part here.
        UMImage thumb =  new UMImage(activity, params.get("head_url"));
        if (!MyUtils.checkNonNull(thumb)){
            return;
        }
        UMMin umMin = new UMMin(params.get("click_url"));
        umMin.setThumb(thumb);
        //标题
        umMin.setTitle(params.get("title"));
        //描述
        umMin.setDescription(params.get("msg"));

        //设置小程序版本 1 表示 测试版 2 表示预览版
        if (params.get("mini_type")!=null){
            // "1" and "2" change the global Umeng Config, not just this share. Any other value
            // leaves the Config as it was.
            LogUtils.d("mini_type",params.get("mini_type"));
            if (params.get("mini_type").equals("1")){
                Config.setMiniTest();
            } else if(params.get("mini_type").equals("2")){
                Config.setMiniPreView();
            }
        }
        String minPage = params.get("mini_page");
        int asIndex = minPage.indexOf("?");
        String resultPage = null;
        int indexOf = minPage.indexOf("url=");
        if (indexOf>=0){
            try {
                //首次转码只对url 后的参数进行处理，然后再拼接起来
                resultPage = minPage.substring(0, indexOf + 4) + URLEncoder.encode(minPage.substring(indexOf + 4, minPage.length()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not reached; if it were,
                // resultPage would stay null.
                e.printStackTrace();
            }
        }else {
            // With no "url=" anywhere, the path is passed unchanged.
            resultPage = params.get("mini_page");
        }

        LogUtils.d("shareToWxMin",resultPage);

        umMin.setPath(resultPage);
        //用户名
        umMin.setUserName(params.get("mini_id"));

        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.withMedia(umMin);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.e("cwt","分享成功了");
                sendShareBroadcast(activity,1);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
        shareAction.share();
    }

    /**
     * Shares a mini program card to a WeChat chat through the WeChat open SDK. Glide loads
     * head_url as a bitmap, and the request is built and sent only in onResourceReady, so a failed
     * image load sends nothing. A Umeng ShareAction is then started whose listener broadcasts 1 on
     * a result.
     */
    public static void shareToWxMini(final Activity activity, final Map<String, String> params){

        // Glide is tied to the application context rather than the activity, so the load is not
        // bound to the activity's lifecycle.
        Glide.with(MyApplication.context)
                .asBitmap()
                .load(params.get("head_url"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = params.get("click_url"); // 网页链接
                        // 正式版:0，测试版:1，体验版:2
                        if (params.get("mini_type")!=null){
                            LogUtils.d("mini_type","11");
                            // Every case reads the same stored int and differs only in the default
                            // (0, 1 or 2). A stored value overrides mini_type, and an unknown or
                            // missing mini_type defaults to 0.
                            switch (params.get("mini_type")){
                                //正式版
                                case "0":
                                    miniProgramObj.miniprogramType = SPUtils.getInt(MyApplication.context,"tnwstmo",0);
                                    break;
                                //测试版
                                case "1":
                                    miniProgramObj.miniprogramType = SPUtils.getInt(MyApplication.context,"tnwstmo",1);
                                    break;
                                //体验版本
                                case "2":
                                    miniProgramObj.miniprogramType = SPUtils.getInt(MyApplication.context,"tnwstmo",2);
                                    break;
                                //默认是正式版
                                default:
                                    miniProgramObj.miniprogramType = SPUtils.getInt(MyApplication.context,"tnwstmo",0);
                                    break;
                            }
                        }else {
                            LogUtils.d("mini_type","22");
                            miniProgramObj.miniprogramType = SPUtils.getInt(MyApplication.context,"tnwstmo",0);
                        }
                        miniProgramObj.userName = params.get("mini_id");
                        String minPage = params.get("mini_page");
                        LogUtils.d("mini_page",params.get("mini_page"));
                        // With no '?', asIndex is -1, so the check below compares the first four
                        // characters of the path instead.
                        int asIndex = minPage.indexOf("?");
                        int phonIndex = minPage.indexOf("&");
                        String resultPage = null;
                        // When fewer than four characters follow the first '?', or a path with no
                        // '?' is shorter than four, the compared text is cut short and never matches.
                        // Example: "pages/detail?url=x" has '?' at 12, so characters 13 to 16 are
                        // compared with "url=".
                        String substring = minPage.substring(asIndex + 1, Math.min(asIndex + 5, minPage.length()));
                        // Unlike shareToWxMin, which looks for "url=" anywhere, this matches only
                        // when "url=" comes directly after the first '?'; for example
                        // "pages/a?id=1&url=x" is passed unchanged.
                        if (substring.equals("url=")){
                            // Splits at asIndex + 5, just past "url=", keeping the prefix as it is
                            // and encoding the rest.
                            try {
                                //首次转码只对url 后的参数进行处理，然后再拼接起来
                                resultPage = minPage.substring(0, asIndex + 5) + URLEncoder.encode(minPage.substring(asIndex + 5, minPage.length()), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else {
                            resultPage = params.get("mini_page");
                        }

                        LogUtils.d("mini_page",resultPage);

                        miniProgramObj.path = resultPage;
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

                        LogUtils.d("小程序分享的参数",miniProgramObj.path);

                        msg.title = params.get("title");                    // 小程序消息title
                        msg.description = params.get("msg");               // 小程序消息desc

                        // The bitmap exists only inside this callback, which is why the whole
                        // request is built here.
                        msg.setThumbImage(resource);    // 小程序消息封面图片

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Gives an id of "miniProgram" followed by the millisecond clock value.
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        // WXSceneSession sends to a chat, not to Moments.
                        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话

                        // A new API object is created from the application context on each share,
                        // and sendReq hands the request to WeChat without going through Umeng.
                        IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.context, "YOUR_WX_APP_ID", false);
                        api.sendReq(req);

                        // This ShareAction carries no media; in this code its role is to attach
                        // the listener that broadcasts 1.
                        ShareAction shareAction = new ShareAction(activity);
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                        shareAction.setCallback(new UMShareListener(){
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                sendShareBroadcast(activity,1);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        });
                        shareAction.share();
                    }
                });
    }

    //构造transaction
    private static String buildTransaction(final String type) {
        // Gives the type followed by System.currentTimeMillis(), or the time alone when type is
        // null. Two calls with the same type in the same millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Chooses the share thumbnail: logo_url if it is longer than 10 characters, else head_url if
     * it is longer than 10, else the launcher icon. Both strings must be non-null, since both
     * lengths are logged first; a null throws inside the try, shows the toast and returns null.
     */
    public static UMImage getLogoImage(Activity activity, String logo_url, String head_url){
        UMImage logo_image = null;
        try {
            LogUtils.d("getLogoImage","logo_url.length"+logo_url.length());
            LogUtils.d("getLogoImage","head_url.length"+head_url.length());
            // The length test of more than 10 characters treats short values such as "" or "null"
            // as missing.
            if (logo_url.length() > 10) {
                // 非网络地址时由 ImageLoader 同步加载
                if (logo_url.contains("http://") || logo_url.contains("https://")){
                    logo_image = new UMImage(activity, logo_url);
                } else {
                    // loadImageSync blocks the calling thread until the image is loaded and
                    // decoded.
                    logo_image = new UMImage(activity, ImageLoader.getInstance().loadImageSync(logo_url));
                }
            } else {
                // head_url is passed as a string with no scheme check, unlike logo_url.
                if (head_url.length() > 10){
                    logo_image = new UMImage(activity, head_url);
                } else {
                    // This last fallback means the result is non-null whenever no exception was
                    // thrown.
                    logo_image = new UMImage(activity, R.drawable.ic_launcher);
                }
            }
        } catch (Exception e){
            // Reached by any exception from the length calls or from building the image;
            // logo_image stays null, which the callers treat as a reason to stop.
            Toast.makeText(activity,"分享url格式错误！",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return logo_image;
    }

    /**
     * Broadcasts the action "com.ci123.babyweekend.intent.share" with an int extra "share_res".
     * The values sent from this class are 1, SHARE_SUCCESS (2) and SHARE_ERROR (-1).
     */
    private static void sendShareBroadcast(Activity activity,int shareType){
        LogUtils.d("sendShareBroadcast","1");
        Intent intent = new Intent("com.ci123.babyweekend.intent.share");
        intent.putExtra("share_res", shareType);
        activity.sendBroadcast(intent);
    }
}
