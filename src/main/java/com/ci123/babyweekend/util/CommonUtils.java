/*
 * Static helpers shared across screens, with no state of their own. The login checks read user_id,
 * mobile_state and qq_id through SPUtils, then either open the requested screen or send the user
 * to LoginActivity with request code 1001; every such navigation uses the same right-slide
 * transition. The other helpers return to HomeActivity after a push launch, grab a video frame as
 * a Bitmap or load one into an ImageView through Glide, send a fire-and-forget statistics request,
 * and map a source position to an appointment type code.
 */
package com.ci123.babyweekend.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.HomeActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CommonUtils {
    /**
     * A missing user_id reads as "0", so the user counts as logged in only when a non-empty value
     * other than "0" is stored.
     */
    public static boolean isLogin(Context context) {
        String user_id = SPUtils.getString(context, "user_id", "0");
        if (!"0".equals(user_id) && !"".equals(user_id)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从推送进入且应用未启动时，返回首页
     *
     * @param activity
     */
    public static void pushBackHome(Activity activity) {
        int fromPush = SPUtils.getInt(activity, "from_push", 0);
        int appStart = SPUtils.getInt(activity, "app_start", 0);
        // from_push is reset to 0 before leaving, so a later screen calling this will not redirect
        // again.
        if (fromPush == 1 && appStart == 0) {
            SPUtils.putInt(activity, "from_push", 0);
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        }
    }

    // 跳转登录页
    public static void goToLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        // need_phone is always 0 here, whereas checkLogin passes its form argument through.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("need_phone", 0);
        intent.putExtra("third_show", 1);
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Chooses one of three paths. If mobile_state is set (not "0" and not empty), cls opens
     * directly, whatever user_id holds. Otherwise, if user_id is "0", login opens with need_phone
     * set to form. Otherwise, form 1 goes to login and any other form opens cls. Example:
     * mobile_state "0", user_id "42", form 0 opens cls.
     */
    public static void checkLogin(Activity activity, Class<?> cls, Bundle bundle, int requestCode, int form) {
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String mobile_state = SPUtils.getString(activity, "mobile_state", "0");

        if (!"0".equals(mobile_state) && !"".equals(mobile_state)) {
            //已绑定手机号
            Intent intent = new Intent(activity, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // A requestCode of 0 or below means no result is wanted, so a plain startActivity is
            // used.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if ("0".equals(user_id)) {
            //未登录
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("need_phone", form);
            intent.putExtra("third_show", 1);
            activity.startActivityForResult(intent, 1001);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else {
            //已登录
            if (form == 1) {
                //需绑定手机号
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("need_phone", form);
                intent.putExtra("third_show", 1);
                activity.startActivityForResult(intent, 1001);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                //直接跳转目标页面
                Intent intent = new Intent(activity, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Makes the same decision as the Activity version, but starts screens through fragment so that
     * the fragment receives the result. The transition is still applied on activity. fragment is
     * dereferenced on every path, so it must not be null.
     */
    public static void checkLogin(Activity activity, Class<?> cls, Fragment fragment, Bundle bundle, int requestCode, int form) {
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
        if (!"0".equals(mobile_state) && !"".equals(mobile_state)) {
            Intent intent = new Intent(activity, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if ("0".equals(user_id)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("need_phone", form);
            intent.putExtra("third_show", 1);
            fragment.startActivityForResult(intent, 1001);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else {
            //已登录
            if (form == 1) {
                //需绑定手机号
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("need_phone", form);
                intent.putExtra("third_show", 1);
                fragment.startActivityForResult(intent, 1001);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                //直接跳转目标页面
                Intent intent = new Intent(activity, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (requestCode > 0) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivity(intent);
                }
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Checks qq_id rather than user_id. When it is the default "0", login is opened and false is
     * returned so the caller stops; otherwise the method returns true and opens nothing.
     */
    public static boolean checkLogin2(Activity activity) {
        String qqId = SPUtils.getString(activity, "qq_id", "0");
        if ("0".equals(qqId)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("need_phone", 0);
            intent.putExtra("third_show", 1);
            activity.startActivityForResult(intent, 1001);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            return false;
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload taking a header map exists only from API 14, which is why the version
            // is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //api >= 14
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ignored) {
            }
        }
        return bitmap;
    }

    public static void actShareStatistics(String id) {
        // The query string is built by hand from id, the fixed mobile value 105, the app version
        // and the stored location; lat and lon default to "0" when nothing is stored. The response
        // body is ignored.
        OkGo.get("http://api.weekend-app.example/ios/weekend/app_notify_update.php?id=" + id + "&mobile=105&" +
                "version=" + AppUtils.getIntVersionName(MyApplication.context) + "&" +
                "lat=" + SPUtils.getString(MyApplication.context, "cur_lat", "0") + "&" +
                "lon=" + SPUtils.getString(MyApplication.context, "cur_lng", "0")).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    /**
     * Maps the three known source names to "11", "12" and "13", and anything else to "2". For
     * example "source_snapshot" gives "13", while null, an empty string or "home" gives "2".
     */
    public static String resolveAppointmentType(String fromPosition) {
        String appointType = "2";
        // The emptiness check also covers null, which a switch on a String would throw on.
        if (!TextUtils.isEmpty(fromPosition)) {
            switch (fromPosition) {
                case "source_order_list":
                    appointType = "11";
                    break;
                case "source_order_detail":
                    appointType = "12";
                    break;
                case "source_snapshot":
                    appointType = "13";
                    break;
            }
        }
        return appointType;
    }

    public static void loadVideoCover(ImageView imageView, String videoPath, long time) {

        // time is in microseconds, as frameOf expects. OPTION_CLOSEST asks for the frame nearest
        // that time rather than the nearest sync frame.
        RequestOptions requestOptions = RequestOptions.frameOf(time);
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);

        // The transformation hands the bitmap back unchanged. Its effect is only to add a fixed
        // key, built from the package name, to the disk cache key.
        requestOptions.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

                try {
                    messageDigest.update((MyApplication.context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loading with the application context ties the request to the app's lifecycle rather than
        // to the screen that holds imageView.
        Glide.with(MyApplication.context).load(videoPath)
                .apply(requestOptions)
                .into(imageView);
    }
}
