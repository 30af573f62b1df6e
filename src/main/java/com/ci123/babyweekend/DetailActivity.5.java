package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 活动详情页
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * The base URL ends with "user_id=", so loadData appends the user id directly after it.
     */
    private String url = "https://www.app-host.example/ios/weekend/act_info_v49.php?mobile=105&user_id=";
    private String act_id = "";
    private String store_id = "";
    private GifImageView detailLoading;

    private JSONObject detailData;
    private ImageView reload;
    private MyScrollView slv_scroll;
    private String phoneImei = "";

    /**
     * 加载用户注册信息的
     */
    ViewFlipper vf;

    public void loadRegisterInformation(JSONObject dataJson) {
        // Clearing the flipper first keeps a repeat load from stacking entries. An empty list
        // leaves it empty.
        vf.removeAllViews();
        JSONArray recentApply = dataJson.optJSONArray("recent_apply");
        if (recentApply.length() == 0) {
            return;
        }

        for (int i = 0; i < recentApply.length(); i++) {
            JSONObject obj = recentApply.optJSONObject(i);
            View view2 = View.inflate(activity, R.layout.register_information, null);

            vf.setFlipInterval(3000);
            vf.addView(view2);
            TextView signedUpText = view2.findViewById(R.id.just_signed_up_text);
            signedUpText.setText(obj.optString("nickname"));
            RCImageView signedImage = view2.findViewById(R.id.just_signed_up_head);
            Glide.with(MyApplication.context).load(obj.optString("avatar")).into(signedImage);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }


    private void loadData() {
        String phoneType = DeviceUtils.getDeviceModel();
        // With no saved user, location or city, this sends user id "0", lat and lon "0", and an
        // empty city code.
        String userId = SPUtils.getString(activity, "user_id", "0");
        String version = AppUtils.getIntVersionName(activity);
        String code = SPUtils.getString(activity, "home_city_code", "");
        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        // If the starting Intent has no "origin" extra, origin is sent as 1. The other values are
        // appended exactly as stored.
        String detailUrl = url + userId + "&mobile_udid=" + phoneImei + "&mobile_type=" + phoneType + "&version=" + version +
                "&act_id=" + act_id + "&store_id=" + store_id + "&city_id=" + code + "&lat=" + lat + "&lon=" + lon
                +"&mix_id=" + SPUtils.getString(activity, "mix_id", "")
                +"&origin=" + getIntent().getIntExtra("origin", 1);
        LogUtils.i("cwt", "活动详情url:" + detailUrl);
        HttpUtils.getInstance(activity).doAsyncGet(detailUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                super.onSuccess(i, headers, response);
                // Success needs HTTP 200, a body and "ret" equal to "1"; optString also turns a
                // numeric 1 into "1". Any other reply hides the spinner and shows the reload
                // button.
                if (i == 200 && response != null && "1".equals(response.optString("ret"))) {
                    detailData = response;
                    StringHelper.latLngProtection(activity);
                    refreshView(detailData);
                    LogUtils.d("DetailActivity_vip", "detailData-->" + detailData);
                    // Content is shown and the loading and reload views are hidden only after
                    // refreshView has filled the page.
                    slv_scroll.setVisibility(View.VISIBLE);
                    detailLoading.setVisibility(View.GONE);
                    reload.setVisibility(View.GONE);

                    JSONObject data = detailData.optJSONObject("data");
                    if (data != null) {
                        int minVersion = data.optInt("min_version");
                        // A missing min_version reads as 0, so the upgrade dialog appears only
                        // when the server asks for a newer integer version than this build.
                        if (minVersion > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
                            MyDialog dialog = new MyDialog(activity,R.style.MyDialog);
                            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                            dialog.setMyDialogClickListener((dialog1, view) -> {
                                // Only the OK button opens the download page in a viewer; any
                                // other button just falls through.
                                if (dialog1.getId() == R.id.dialog_ok) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("https://www.app-host.example/weekend/cashier/down/babyweekend.php");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    }

                } else {
                    detailLoading.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
            }

            // Both failure overloads end loading the same way, so every error path leaves the
            // reload button visible.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                detailLoading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                detailLoading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches hot recommendations for the same act and store. It fails silently and never touches
     * the loading views.
     */
    private void hotRecommend() {
        String recommendUrl = "https://www.app-host.example/ios/weekend/hot_act_recommend.php?" +
                "act_id=" + act_id +
                "&store_id=" + store_id +
                "&" + AppUtils.getCommonParams(activity);
        LogUtils.i("hotRecommend", "活动详情热门推荐:" + recommendUrl);
        HttpUtils.getInstance(activity).doAsyncGet(recommendUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                super.onSuccess(i, headers, response);
                if (i == 200 && response != null) {
                    LogUtils.i("hotRecommend", "response:" + response);
                    // Here "ret" is compared as an int, unlike the string check in loadData.
                    if (response.optInt("ret") == 1) {
                        // Only a non-empty data array reaches setGoodViews. Otherwise the current
                        // views stay as they are.
                        if (response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0) {
                            JSONArray arr = response.optJSONArray("data");
                            setGoodViews(arr);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
