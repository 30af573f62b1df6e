/*
 * Shows a bottom, nearly full-screen dialog listing up to three coupons with a title, subtitle,
 * close button and a claim button. Arguments arrive in a Bundle: a JSON array string of coupons
 * plus texts, a URL and a url_type. The base class drives argument parsing, view creation, window
 * setup and data binding. Pressing the claim button sends a logged-in user to the coupon URL,
 * either as a background GET or as a page opened in MyBoxActivity, and sends others to the login
 * screen.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCouponFragment extends AbsDialogFragment implements View.OnClickListener {
    private static final String BIRTHDAY = "生日";
    public static final String KEY_DATA = "data";
    public static final String KEY_COUPON_TITLE = "title";
    public static final String KEY_COUPON_SUBTITLE = "subtitle";
    public static final String KEY_TEXT_BUTTON = "text_button";
    public static final String KEY_URL = "url";
    public static final String KEY_URL_TYPE = "url_type";
    /**
     * Null when the "data" argument is empty or not valid JSON; initData then shows no coupons.
     */
    private JSONArray dataObj;
    private String title, subtitle, textButton, url;
    private FrameLayout rootDialog;
    private TextView tvTitle, tvSubtitle, get;
    private LinearLayout couponContainer;
    private LayoutInflater inflater;
    private ImageView close;
    /**
     * 0 means claim by HTTP GET, 1 means open the URL in a page; any other value makes the claim
     * button do nothing for a logged-in user.
     */
    private int urlType;

    /**
     * Arguments are read later by initArgs, so the Bundle must carry the KEY_* entries set here.
     */
    public static HomeCouponFragment newInstance(Bundle bundle) {
        HomeCouponFragment fragment = new HomeCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        String data = bundle.getString(KEY_DATA);
        Log.e("cwt", "data=" + data);
        decodeData(data);
        title = bundle.getString(KEY_COUPON_TITLE);
        subtitle = bundle.getString(KEY_COUPON_SUBTITLE);
        textButton = bundle.getString(KEY_TEXT_BUTTON);
        url = bundle.getString(KEY_URL);
        // A missing key reads as 0, which selects the direct-request claim path.
        urlType = bundle.getInt(KEY_URL_TYPE);
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_coupon, container, false);
        initViews(v);
        return v;
    }

    @Override
    protected void initViews(View v) {
        rootDialog = v.findViewById(R.id.root_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootDialog.getLayoutParams();
        // Pulls the dialog up by the notch height, matching the window height that
        // initFragmentWindow shortens by the same amount.
        params.topMargin = params.topMargin - MyApplication.notchHeight;
        rootDialog.setLayoutParams(params);

        tvTitle = v.findViewById(R.id.text_title);
        tvSubtitle = v.findViewById(R.id.text_subtitle);
        couponContainer = v.findViewById(R.id.coupon_container);
        get = v.findViewById(R.id.text_get);
        get.setOnClickListener(this);

        close = v.findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        inflater = LayoutInflater.from(mContext);
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        get.setText(textButton);
        // The button's background in the layout must be a GradientDrawable shape or this cast
        // fails.
        GradientDrawable gradientDrawable = (GradientDrawable) get.getBackground();
        gradientDrawable.setColor(Color.parseColor("#FFBE32"));
    }

    private void decodeData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                dataObj = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initData() {
        super.initData();
        Log.e("cwt", "initData");
        if (dataObj != null && dataObj.length() > 0) {
            int length = dataObj.length();
            couponContainer.removeAllViews();
            // The i <= 2 bound caps the list at three cells (indices 0, 1, 2) whatever the array
            // length.
            for (int i = 0; i < length && i <= 2; i++) {
                View v = inflater.inflate(R.layout.cell_coupon_for_fresh, couponContainer, false);
                JSONObject obj = dataObj.optJSONObject(i);
                LinearLayout llLeft = v.findViewById(R.id.ll_left);
                LinearLayout ll_right = v.findViewById(R.id.ll_right);
                TextView tvPriceTag = v.findViewById(R.id.text_price_tag);
                TextView tvCoupon = v.findViewById(R.id.text_coupon);
                TextView tvCouponName = v.findViewById(R.id.text_coupon_name);
                TextView tvCouponInfo = v.findViewById(R.id.text_coupon_info);

                tvCoupon.setText(obj.optString("money"));
                tvCouponName.setText(obj.optString("name"));
                tvCouponInfo.setText(obj.optString("content"));

                couponContainer.addView(v);
                // Runs after addView so the cell has a parent and its layout listener fires on the
                // next layout pass.
                adjust(v, llLeft, ll_right, tvPriceTag, tvCoupon, tvCouponName, tvCouponInfo);
            }
        }
    }

    private void adjust(View v, LinearLayout llLeft, LinearLayout ll_right, TextView tvPriceTag, TextView tvCoupon, TextView tvCouponName, TextView tvCouponInfo) {
        Drawable drawable = v.getBackground();
        // The cell background splits into a left third and a right two thirds; for an intrinsic
        // width of 300 px, leftM is 100 and rightW is 200.
        final int leftM = (int) (0.33333333f * drawable.getIntrinsicWidth());
        final int rightW = drawable.getIntrinsicWidth() - leftM;
        final FrameLayout.LayoutParams llLeftparams = (FrameLayout.LayoutParams) llLeft.getLayoutParams();
        final FrameLayout.LayoutParams llRightparams = (FrameLayout.LayoutParams) ll_right.getLayoutParams();
        String strPriceTag = tvPriceTag.getText().toString();
        String strCoupon = tvCoupon.getText().toString();
        final float widthTagTxt = tvPriceTag.getPaint().measureText(strPriceTag);
        final float widthTagTxtLeftPadding = tvPriceTag.getPaddingLeft();
        final float widthTagTxtRightPadding = tvPriceTag.getPaddingRight();
        final float widthTagCoupon = tvCoupon.getPaint().measureText(strCoupon);
        final float widthTagCouponLeftPadding = tvCoupon.getPaddingLeft();
        final float widthTagCouponRightPadding = tvCoupon.getPaddingRight();

        // Center the left block inside the left third once its width is known
        llLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The block's width is known only after layout; a 60 px wide block in a 100 px
                // third gets a left margin of (100-60)/2 = 20.
                llLeftparams.leftMargin = (leftM - llLeft.getWidth()) / 2;
                Log.e("coufrag", llLeftparams.leftMargin + "");
                llLeft.setLayoutParams(llLeftparams);
                // Removed after the first call because setLayoutParams starts another layout,
                // which would call this listener again.
                llLeft.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        int gap = DensityUtils.dp2px(mContext, 5);
        // The right block starts one gap past the left third and keeps one gap from the edge.
        llRightparams.leftMargin = leftM + gap;
        llRightparams.rightMargin = gap;
        // Capping both texts at the right area minus the gap keeps long names and descriptions
        // from spilling past the background.
        tvCouponName.setMaxWidth(rightW - gap);
        tvCouponInfo.setMaxWidth(rightW - gap);

    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own rounded and dimmed shapes show
        // instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus the notch height, anchored to the bottom, so the top
        // of the window clears the notch.
        params.height = DeviceUtils.getScreenHeight(mContext) - MyApplication.notchHeight;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.text_get:
                getCoupon();
                break;
        }
    }

    /**
     * 领取优惠券
     */
    private void getCoupon() {
        // Both claim paths need a logged-in user; otherwise the login screen opens.
        if (CommonUtils.isLogin(mContext)) {
            if (urlType == 0) {
                // The button is disabled and greyed before the request, so repeated taps can't
                // send a second GET; no path shown here enables it again.
                get.setText("领取中...");
                get.setClickable(false);
                GradientDrawable gradientDrawable = (GradientDrawable) get.getBackground();
                gradientDrawable.setColor(Color.LTGRAY);
                // Common parameters are appended once, joined with "&" when the URL already has a
                // query (for example "get?id=5" becomes "get?id=5&...") and with "?" otherwise. A
                // URL that already contains "user_id" is sent unchanged, and the field itself is
                // changed.
                if ((urlType == 0) && !TextUtils.isEmpty(url) && !(url.contains("user_id"))) {
                    if (url.contains("?")) {
                        url += ("&" + AppUtils.getCommonParams(mContext));
                    } else {
                        url += ("?" + AppUtils.getCommonParams(mContext));
                    }
                }

                Log.e("cwt", "优惠券url=" + url);
                HttpUtils.getInstance(mContext).doAsyncGet(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (null != response) {
                            Log.e("homeC", response.toString());
                            // ret 1 means the coupon was claimed; any other value shows the
                            // server's msg text on the button.
                            if (response.optInt("ret") == 1) {
                                get.setText("领取成功");
                            } else {
                                get.setText(response.optString("msg"));
                            }
                        } else {
                            Log.e("homeC", "网络错误");
                        }
                    }
                });
            } else if (urlType == 1) {
                // For url_type 1 the URL opens as a page in MyBoxActivity with a right-slide
                // transition instead of being requested here.
                Intent intent = new Intent(mContext, MyBoxActivity.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
                if (mContext instanceof Activity)
                    ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }


        } else {
            // The "third_show" extra set to 1 is passed to the login screen; the slide animation
            // needs an Activity context, so it is skipped otherwise.
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("third_show", 1);
            startActivity(intent);
            if (mContext instanceof Activity)
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }
}
