/*
 * Shows a full-height bottom dialog that offers up to three coupons and a single action button.
 * initArgs parses the coupon array and reads the title, subtitle, button text, target url and url
 * type. initViews finds the views and shifts the root up by the notch height. onViewsInitialized
 * fills the texts and creates the inflater that initData needs to build one coupon cell per entry.
 * The button's click goes to getCoupon, which sends an async claim request, opens the coupon box
 * page, or asks the user to log in; restoreGetButton resets the button after a failed or
 * unexpected reply.
 */
package com.ci123.babyweekend.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * -> 首页优惠券对话框
 */
public class HomeCouponFragment extends AbsDialogFragment implements View.OnClickListener {

    private static final String TAG = "HomeCouponFragment";

    private static final String BIRTHDAY = "生日";

    private ImageView close;

    private TextView get;

    public static final String KEY_DATA = "data";

    public static final String KEY_COUPON_TITLE = "title";

    public static final String KEY_COUPON_SUBTITLE = "subtitle";

    public static final String KEY_TEXT_BUTTON = "text_button";

    public static final String KEY_URL = "url";

    public static final String KEY_URL_TYPE = "url_type";

    /**
     * Parsed from the data argument. It stays null when the argument is empty or not a JSON array,
     * and initData then builds no cells.
     */
    private JSONArray dataObj;

    private String title;

    private String subtitle;

    private String textButton;

    /**
     * getCoupon appends the common parameters to this field in place before the claim request.
     */
    private String url;

    /**
     * 0 sends the claim request to url, and 1 opens MyBoxActivity with url. getInt yields 0 when
     * the argument is missing, so the claim path is the default.
     */
    private int urlType;

    private TextView tvTitle;

    private TextView tvSubtitle;

    private LinearLayout couponContainer;

    private LayoutInflater inflater;

    private FrameLayout rootDialog;

    public static HomeCouponFragment newInstance(Bundle args) {
        HomeCouponFragment f = new HomeCouponFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initArgs(Bundle args) {
        super.initArgs(args);
        String data = args.getString(KEY_DATA);
        LogUtils.e(TAG, "data = " +data);
        decodeData(data);
        title = args.getString(KEY_COUPON_TITLE);
        subtitle = args.getString(KEY_COUPON_SUBTITLE);
        textButton = args.getString(KEY_TEXT_BUTTON);
        url = args.getString(KEY_URL);
        urlType = args.getInt(KEY_URL_TYPE);
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_coupon, container,false);
    }

    @Override
    protected void initViews(View contentView) {

        rootDialog = (FrameLayout) contentView.findViewById(R.id.root_dialog);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootDialog.getLayoutParams();
        // Uses the same notchHeight that initFragmentWindow subtracts from the window height.
        lp.topMargin -= MyApplication.notchHeight;
        rootDialog.setLayoutParams(lp);

        tvTitle = (TextView) contentView.findViewById(R.id.text_title);
        tvSubtitle = (TextView) contentView.findViewById(R.id.text_subtitle);
        couponContainer = (LinearLayout) contentView.findViewById(R.id.coupon_container);
        get =(TextView) contentView.findViewById(R.id.text_get);
        get.setOnClickListener(this);
        close = (ImageView) contentView.findViewById(R.id.close);
        close.setOnClickListener(this);

    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        // Created here and used by initData to inflate the coupon cells, so this has to run before
        // initData.
        inflater = LayoutInflater.from(mContext);
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        get.setText(textButton);
        // The button background must be a GradientDrawable. Its fill is set to the normal colour
        // here, and getCoupon and restoreGetButton later recolour the same drawable.
        GradientDrawable gd = (GradientDrawable) get.getBackground();
        gd.setColor(Color.parseColor("#FFBE32"));
    }

    private void decodeData(String data) {
        // A null or empty string leaves dataObj null, and a parse error is printed and also leaves
        // it null.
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
        LogUtils.e("cwt","initData");
        if (dataObj != null && dataObj.length() > 0) {
            int size = dataObj.length();
            // 需要先清空所有子View,否则会无限叠加
            couponContainer.removeAllViews();
            // i <= 2 caps the cells at three: a five-item array still shows only indexes 0, 1 and
            // 2.
            for (int i = 0; i < size && i <= 2; ++i) {
                View couponView = inflater.inflate(R.layout.cell_coupon_for_fresh, couponContainer,false);
                JSONObject couponObj = dataObj.optJSONObject(i);
                LinearLayout left = (LinearLayout) couponView.findViewById(R.id.ll_left);
                LinearLayout right = (LinearLayout) couponView.findViewById(R.id.ll_right);
                TextView priceTag = (TextView) couponView.findViewById(R.id.text_price_tag);
                TextView price = (TextView) couponView.findViewById(R.id.text_coupon);
                TextView title = (TextView) couponView.findViewById(R.id.text_coupon_name);
                TextView desc = (TextView) couponView.findViewById(R.id.text_coupon_info);

                // optString gives an empty string for a missing key, so a partial coupon still
                // renders.
                price.setText(couponObj.optString("money"));
                title.setText(couponObj.optString("name"));
                desc.setText(couponObj.optString("content"));
                couponContainer.addView(couponView);

                // adjust position of priceTag and price
                adjust(couponView, left, right, priceTag, price, title, desc);
            }
        }
    }

    /**
     * Splits the cell background's intrinsic width into a left third for the price and the
     * remaining two thirds for the name and details. For a 300 px background, leftWidth is 100 and
     * rightWidth is 200. With a 5 dp margin of 15 px, the right block starts at 115, and the title
     * and description are capped at 185 px.
     */
    private void adjust(View contentView, final LinearLayout left, LinearLayout right, TextView priceTag, TextView price, TextView title, TextView desc) {
        Drawable bg = contentView.getBackground();
        final int leftWidth = (int) (bg.getIntrinsicWidth() * 0.333333333333333333f);
        final int rightWidth = bg.getIntrinsicWidth() - leftWidth;
        final FrameLayout.LayoutParams leftLp = (FrameLayout.LayoutParams) left.getLayoutParams();
        final FrameLayout.LayoutParams rightLp = (FrameLayout.LayoutParams) right.getLayoutParams();
        String priceTagTxt = priceTag.getText().toString();
        String priceTxt = price.getText().toString();
        float tagWidth = priceTag.getPaint().measureText(priceTagTxt);
        float tagLeftMargin = priceTag.getPaddingLeft();
        float tagRightMargin = priceTag.getPaddingRight();

        float priceWidth = price.getPaint().measureText(priceTxt);
        float priceLeftMargin = price.getPaddingLeft();
        float priceRightMargin = price.getPaddingRight();
        // left.getMeasuredWidth() == 0, I don't know why...
        // left.getWidth() can do this !!!
        left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leftLp.leftMargin = (leftWidth - left.getWidth()) / 2;
                LogUtils.e(TAG, "" + leftLp.leftMargin);
                left.setLayoutParams(leftLp);
                left.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        int margin = DensityUtils.dp2px(mContext, 5);
        rightLp.leftMargin = leftWidth +margin;

        rightLp.rightMargin =  margin;
        title.setMaxWidth(rightWidth - margin);

        desc.setMaxWidth(rightWidth - margin);
    }

    /**
     * 优惠券按钮处理点击事件
     */
    private void getCoupon() {
        // When logged in, urlType picks the action, and any value other than 0 or 1 does nothing.
        // When logged out, the login screen opens instead.
        if (CommonUtils.isLogin(mContext)) {
            if (urlType == 0) {     //領取優惠券
                get.setText("领取中...");
                // The button is disabled before the request, so repeated taps send no second
                // claim. A reply from the server only changes its text; a failed request restores it.
                get.setClickable(false);
                GradientDrawable gd = (GradientDrawable) get.getBackground();
                gd.setColor(Color.LTGRAY);

                // Common parameters are appended only when url has no user_id yet. They are joined
                // with & if url already has a query and with ? otherwise, so claim?id=3 becomes
                // claim?id=3& followed by the parameters.
                if (urlType == 0 && !TextUtils.isEmpty(url) && !url.contains("user_id")) {
                    if (url.contains("?")) {
                        url = url + "&" + AppUtils.getCommonParams(mContext);

                    } else {
                        url = url + "?" + AppUtils.getCommonParams(mContext);
                    }
                }

                Log.e(TAG,"优惠券url="+url);

                // The reply arrives later through the handler, and only a JSON object reply is
                // read for ret and msg.
                HttpUtils.getInstance(mContext).doAsyncGet(url, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            Log.e(TAG,response.toString());
                            // ret 1 means the claim succeeded. Otherwise the server's msg is shown
                            // on the button, and a null response is logged and the button restored.
                            if (response.optInt("ret") == 1) {                  //领取成功
                                get.setText("领取成功");
                            }else{
                                get.setText(response.optString("msg"));
                            }
                        }else{
                            Log.e(TAG,"网络错误");
                            restoreGetButton();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        restoreGetButton();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        restoreGetButton();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        restoreGetButton();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        restoreGetButton();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        restoreGetButton();
                    }
                });
            } else if (urlType == 1) {     //領取並使用
                // Opens the coupon box page with url instead of sending a request.
                Intent intent = new Intent(mContext, MyBoxActivity.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        } else {        //登录
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("third_show", 1);
            startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Puts back the original button text, clickability and normal fill, undoing the disabled state
     * that getCoupon sets.
     */
    private void restoreGetButton() {
        get.setText(textButton);
        get.setClickable(true);
        GradientDrawable gd = (GradientDrawable) get.getBackground();
        gd.setColor(Color.parseColor("#FFBE32"));
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        // Transparent background so that only the layout's own shapes show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus the notch. With bottom gravity, the dialog ends at the
        // screen's bottom edge.
        lp.height = DeviceUtils.getScreenHeight(mContext) -MyApplication.notchHeight;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The claim button and the close icon share this listener and are told apart by view id.
        switch (v.getId()){
            case R.id.text_get:
                getCoupon();
                break;
            case R.id.close:
                dismissAllowingStateLoss();
                break;
        }
    }
}
