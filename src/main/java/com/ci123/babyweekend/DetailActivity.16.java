package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.loopj.android.http.JsonHttpResponseHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {


    private Activity activity;
    private LinearLayout llVip, llStoreBoxHead;
    ImageView icReturn;
    private JSONArray coupons;

    TextView vipInfo, vipPrice;




    private LayoutInflater inflater;
    private LinearLayout.LayoutParams titleBoxLayoutParams;

    private LinearLayout llStoreBox, llStoresBox, ll_act_list_parent, ll_act_list;
    private String act_id = "";
    public static List<Integer> clickData = new ArrayList<>();

    // 门店
    private int storeNum;
    private TextView tvStoreBox, tvViewMoreStores;

    int size;

    /**
     * 加载优惠券
     *
     */
    private void loadCouponsNew(final JSONObject couponData){
        ll_act_list_parent = findViewById(R.id.ll_act_list_parent);
        ll_act_list = findViewById(R.id.ll_act_list);

        int width = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30);

        JSONArray data = couponData.optJSONArray("coupons");


        LogUtils.d("loadCouponsNew", data.toString());
        if(data.length() > 2){
            size = 2;
        }else {
            if(data.length() == 0){
                ll_act_list_parent.setVisibility(View.GONE);
                return;
            } else {
                size = data.length();
            }
        }
        ll_act_list_parent.setVisibility(View.GONE);
        ll_act_list.removeAllViews();

        final JSONObject[] couponData1 = {new JSONObject()};
        for (int i = 0; i<size; i++){
            View child = inflater.inflate(R.layout.item_coupon, null);

            LinearLayout couponlift = child.findViewById(R.id.coupon_left);
            LinearLayout more_ll = child.findViewById(R.id.more_ll);
            TextView tvPrice = child.findViewById(R.id.coupon_price);
            TextView tvInfo = child.findViewById(R.id.coupon_info);
            TextView coupon_btn = child.findViewById(R.id.coupon_btn);
            LinearLayout invitation_icon = child.findViewById(R.id.invitation_icon);
            TextView inviteInfo = child.findViewById(R.id.invite_info);
            LinearLayout top_parent = child.findViewById(R.id.top_parent);

            if(i == size - 1){
                LinearLayout.LayoutParams  layoutParams =  (LinearLayout.LayoutParams) top_parent.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
            }

            String url = "";
            couponlift.getLayoutParams().width = width*88 / 339;
            if(i == size -1){
                if(data.length() > 2){
                    more_ll.setVisibility(View.VISIBLE);
                    more_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCoupons();
                        }
                    });
                } else {
                    more_ll.setVisibility(View.GONE);
                }
            } else {
                more_ll.setVisibility(View.GONE);
            }

            try {
                couponData1[0] = data.getJSONObject(i);
                LogUtils.d("loadCouponsNew", "couponData-->"+couponData1[0]);
                url = couponData1[0].optString("url");
                tvPrice.setText(couponData1[0].optString("money"));
                tvInfo.setText(couponData1[0].optString("name"));
                if(couponData1[0].optString("invite_desc")!= null &&couponData1[0].optString("invite_desc").length() > 0) {
                    inviteInfo.setVisibility(View.VISIBLE);
                    inviteInfo.setText(couponData1[0].optString("invite_desc"));
                } else {
                    inviteInfo.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) coupon_btn.getLayoutParams();  //取控件textView当前的布局参数
                if(couponData1[0].optInt("is_got") == 0 && couponData1[0].optInt("btn_click") ==0){
                    coupon_btn.setBackgroundResource(0);
                    coupon_btn.setTextColor(Color.parseColor("#939393"));
                    textParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else if(couponData1[0].optInt("btn_click") ==1){
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));

                    coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                    textParams.width = DensityUtils.dp2px(activity, 70);
                } else if(couponData1[0].optInt("btn_click") ==0){
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));

                    coupon_btn.setTextColor(Color.parseColor("#939393"));
                    textParams.width = DensityUtils.dp2px(activity, 70);
                }
                coupon_btn.setText(couponData1[0].optString("btn_msg"));
                int length = couponData1[0].optInt("show_invite_num");
                for (int a = 0;a < length; a++){
                    ImageView imageView = new ImageView(activity);
                    imageView.setBackgroundResource(R.drawable.icon_coupon);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 18), DensityUtils.dp2px(activity, 18));
                    params.setMargins(0,0, DensityUtils.dp2px(activity, 3), 0);
                    imageView.setLayoutParams(params);

                    invitation_icon.addView(imageView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final JSONObject finalCouponData = couponData1[0];
            final String finalUrl = url;
            final int finalI = i;
            final JSONObject finalCouponData1 = couponData1[0];
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if(finalCouponData1.optInt("btn_click") == 0){
                        return;
                    }

                    if(finalUrl.equals("")){
                        final String couponUrl = "http://api.example/ios/weekend/coupon_add.php?coupon_id="+finalCouponData.optString("id")+"&user_id="+ SPUtils.getString(activity, "user_id", "0");
                        LogUtils.e("DetailActivity", "活动详情页领取优惠券url: " + couponUrl);
                        HttpUtils.getInstance(activity).doAsyncGet(couponUrl, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                if (response != null) {
                                    LogUtils.e("DetailCouponAdapter", "response: " + response);
                                    if (response.optInt("ret") == 1 && response.optInt("can_repeat") != 1) {
                                        //已领取
                                        coupon_btn.setText("已领取");
                                        try {
                                            clickData.add(finalCouponData.optInt("id"));
                                            coupons.optJSONObject(finalI).put("btn_click", "0");
                                            coupons.optJSONObject(finalI).put("is_got", "1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                                        coupon_btn.setTextColor(Color.parseColor("#939393"));
                                        Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //领取
                                        coupon_btn.setText("领取");
                                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                                        coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                                        Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "领取失败！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                String msg = "";
                                if(errorResponse != null ){
                                    msg = errorResponse.optString("msg");
                                } else {
                                    msg = "领取失败！";
                                }

                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", finalUrl);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
            ll_act_list.addView(child);
        }

    }


    /**
     * 加载门店
     *
     * @param data
     */
    private void loadEligibleStores(JSONObject data) {
        if (data == null) return;

        storeNum = data.optInt("store_num");


        if (storeNum == 0) {
            llStoreBox.setVisibility(View.GONE);
        } else {
            llStoreBox.setVisibility(View.VISIBLE);
            if (storeNum > 1) {
                tvStoreBox.setText(String.format(Locale.getDefault(), "适用门店(%d)", storeNum));
                tvViewMoreStores.setVisibility(View.VISIBLE);
                llStoreBoxHead.setEnabled(true);
            } else {
                tvStoreBox.setText("适用门店(%d)".substring(0, 4));
                tvViewMoreStores.setVisibility(View.GONE);
                llStoreBoxHead.setEnabled(false);
            }
            final JSONArray arr = data.optJSONArray("stores");

            if (arr == null || arr.length() <= 0) {
                llStoresBox.setVisibility(View.GONE);
                llStoreBox.setVisibility(View.GONE);
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileUtils.saveJSONArrayData(activity, "detail_store_act_" + act_id, arr);
                }
            }.start();


            llStoreBox.setVisibility(View.VISIBLE);

            llStoresBox.removeAllViews();
            llStoresBox.setVisibility(View.VISIBLE);


            for (int i = 0; i < arr.length(); i++) {
                final JSONObject store = arr.optJSONObject(i);
                View child = inflater.inflate(R.layout.item_detail_order_store, llStoresBox, false);

                final String id = store.optString("id");
                final int cate = store.optInt("cate");

                child.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    if(cate !=7){
                        intent.setClass(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", Integer.parseInt(id));
                    } else {
                        intent.setClass(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere","DetailActivity");
                        intent.putExtra("store_id", id);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                RCImageView imgStore = (RCImageView) child.findViewById(R.id.store_img);
                TextView tvStoreName = (TextView) child.findViewById(R.id.text_store_name);
                FlexibleRatingView ratingBar = (FlexibleRatingView) child.findViewById(R.id.rating_bar);
                TextView tvCommentNum = (TextView) child.findViewById(R.id.text_comment_num);
                TextView tvActInfo = (TextView) child.findViewById(R.id.text_act_info);
                View divider = (View) child.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);

                Glide.with(getApplicationContext()).load(store.optString("pic")).apply(new RequestOptions()
                        .placeholder(R.drawable.mendian)).into(imgStore);
                tvStoreName.setText(store.optString("name"));
                ratingBar.setScores(Float.parseFloat(store.optString("score")));
                tvCommentNum.setText(store.optString("reply_num"));
                tvActInfo.setText(store.optString("act_info"));

                // only the first store is shown
                if (i > 0) return;

                llStoresBox.addView(child);
            }

        }

    }

    private void loadRecommendationByLocation(JSONArray data) {

        if (data == null || data.length() <= 0) {
            return;
        }

        for (int i = 0; i < data.length(); i++) {
            final JSONObject activity = data.optJSONObject(i);
            View child = inflater.inflate(R.layout.item_detail_order_recommend, null, false);

            final String id = activity.optString("act_id");
            child.setOnClickListener(v -> {
                Intent intent = new Intent(this.activity, DetailActivity.class);
                intent.putExtra("act_id", id);
                intent.putExtra("act_type", "3");
                intent.putExtra("origin", 8);
                intent.putExtra("order_from", "活动详情页相关活动推荐");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });

            RCImageView imgAct = (RCImageView) child.findViewById(R.id.img_act);
            TextView tvActName = (TextView) child.findViewById(R.id.text_act_name);
            TextView tvActPrice = (TextView) child.findViewById(R.id.text_act_price);
            TextView tvActInfo = (TextView) child.findViewById(R.id.text_act_info);
            View divider = (View) child.findViewById(R.id.divider);

            Glide.with(getApplicationContext()).load(activity.optString("img")).apply(new RequestOptions()
                    .placeholder(R.drawable.head_default)).into(imgAct);
            tvActName.setText(activity.optString("title"));
            LogUtils.d("priceprice",activity.optString("price"));
            tvActPrice.setText(activity.optString("price"));

            tvActInfo.setText(activity.optString("info"));


            if (i == 2){
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            if (i > 2) break;
        }


    }


    private void loadVip(JSONObject data) {
        if (data == null) return;


        vipInfo = findViewById(R.id.vip_info);
        llVip = findViewById(R.id.vipLL);
        vipPrice = findViewById(R.id.vip_price);
        icReturn = findViewById(R.id.ic_return);
        final JSONObject vipObj = data.optJSONObject("vip_info");

        LogUtils.d("loadVip",String.valueOf(vipObj));
        if(vipObj!=null ){
            int is_show = vipObj.optInt("is_show");
            int is_vip = vipObj.optInt("is_vip");
            llVip.setVisibility((is_show == 1) ? View.VISIBLE : View.GONE);
            icReturn.setVisibility((is_vip == 1) ? View.VISIBLE : View.GONE);
            vipPrice.setVisibility((is_vip == 1) ? View.GONE : View.VISIBLE);
            vipInfo.setText(vipObj.optString("remark"));
            vipPrice.setText(vipObj.optString("btn"));

            llVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", vipObj.optString("url"));
                    startActivity(intent);
                }
            });

        } else {
            llVip.setVisibility(View.GONE);
        }


    }

    private void loadTag(JSONObject data){
        if (data == null) {
            titleBoxLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 15);
            return;
        }
        titleBoxLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 0);

    }

    private class MyURLSpan extends ClickableSpan {

        private String mUrl, mColor;
        private String actId;

        MyURLSpan(String url) {
            String userId = SPUtils.getString(activity, "user_id", "0");
            String qqId = SPUtils.getString(activity, "qq_id", "0");
            String version = AppUtils.getIntVersionName(activity);
            Uri uri = Uri.parse(url);
            mColor = uri.getQueryParameter("color");
            if (mColor != null && mColor.length() > 0) {
                mColor = "#" + mColor;
            } else {
                mColor = "#06A0E7";
            }

            if ((url.contains("view.php") && url.contains("act_id"))) {
                actId = Uri.parse(url).getQueryParameter("act_id");
            }
            if (TextUtils.isEmpty(actId)) {
                if (url.contains("?")) {
                    url += "&user_id=" + userId + "&qq_id=" + qqId + "&version=" + version;
                } else {
                    url += "?user_id=" + userId + "&qq_id=" + qqId + "&version=" + version;
                }
            }


            mUrl = url;
        }

        @Override
        public void onClick(@NonNull View widget) {

            Intent intent = new Intent();
            if (TextUtils.isEmpty(actId)) {
                intent.setClass(activity, MyBoxActivity.class);
                intent.putExtra("url", mUrl);
            } else {
                intent.setClass(activity, DetailActivity.class);
                intent.putExtra("act_id", actId);
                intent.putExtra("origin", 1);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor(mColor));   // 设置链接文字颜色

        }
    }

    private class MyTelSpan extends ClickableSpan {

        private String tel;

        MyTelSpan(String tel) {
            this.tel = tel;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent action = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(action);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#06A0E7"));   // 设置链接文字颜色
        }
    }

    public static boolean isDestroy(Activity mActivity) {
        if (mActivity== null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
