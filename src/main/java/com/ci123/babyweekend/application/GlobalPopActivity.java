/*
 * Shows a promotional pop-up or jumps straight to a target screen, driven by a JSON payload passed
 * under the "key_in_json" extra. initArgs and onNewIntent hand the extras to receiveArgs, which
 * parses the payload into jsonObject; initData and onNewIntent then call processPop, which reads
 * "show_pop" and either redirects at once or fills one of two layouts (a priced card for pic_type
 * 0, a bare image for pic_type 1). It posts an ActShareEvent on the default EventBus telling
 * listeners whether a pop is being shown. Close buttons, the card button and the image click all
 * end in doFinish, and a redirect uses the "open" object that processPop stores in openJSONObject.
 */
package com.ci123.babyweekend.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.base.AbsActivity;
import com.ci123.babyweekend.home.ActShareEvent;
import com.ci123.babyweekend.home.ActShareEventType;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.jerryjin.kit.ImmersiveHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GlobalPopActivity extends AbsActivity {

    /**
     * Set to this in initViews; the Glide listener in showPop uses it to convert dp to pixels.
     */
    private Activity activity;

    /**
     * Computed once when the class loads, from MyApplication.context, so that context must already
     * be set (MyApplication.onCreate sets it first); used as the image height for pic_type 1 when
     * the payload's height is 0.
     */
    private static final int DEFAULT_IMG_HEIGHT = DensityUtils.dp2px(MyApplication.context, 143f);

    private static final String DEFAULT_IN_JSON = "";

    /**
     * Whole parsed payload; replaced by each receiveArgs call with a non-null bundle and left
     * unchanged otherwise.
     */
    private JSONObject jsonObject;
    /**
     * The payload's "open" object, stored by processPop and read by processRedirection; when null,
     * redirection shows an error toast instead of navigating.
     */
    private JSONObject openJSONObject;

    /**
     * Container of the image-only layout, shown for pic_type 1 and hidden for pic_type 0.
     */
    @ViewBinding(R.id.ll_pic_type_1)
    private LinearLayout llPicType1;
    @ViewBinding(R.id.img_content_type_1)
    private ImageView imgContentType1;
    @ViewBinding(R.id.img_close_type_1)
    private ImageView imgCloseType1;
    @ViewBinding(R.id.img_close_type_0)
    private ImageView imgCloseType0;
    /**
     * Card image for pic_type 0, resized by the Glide listener in showPop.
     */
    @ViewBinding(R.id.pop_act_img)
    private ImageView pop_act_img;
    @ViewBinding(R.id.pop_title)
    private TextView pop_title;
    @ViewBinding(R.id.pop_label)
    private TextView pop_label;
    @ViewBinding(R.id.pop_price)
    private TextView pop_price;
    @ViewBinding(R.id.pop_coupon)
    private TextView pop_coupon;
    @ViewBinding(R.id.pop_old_price)
    private TextView pop_old_price;
    @ViewBinding(R.id.pop_btn)
    private TextView pop_btn;
    @ViewBinding(R.id.pop_sold)
    private TextView pop_sold;


    @ViewBinding(R.id.pop_store_icon)
    private ImageView pop_store_icon;
    @ViewBinding(R.id.pop_store_name)
    private TextView pop_store_name;
    @ViewBinding(R.id.pop_dis)
    private TextView pop_dis;




    private static final String TAG = "GlobalPop";

    /**
     * Both close buttons finish without redirecting; activity is captured here for the image-size
     * listener.
     */
    @Override
    protected void initViews() {
        super.initViews();
        imgCloseType0.setOnClickListener((v) -> doFinish());

        imgCloseType1.setOnClickListener((v) -> doFinish());

        activity = this;
    }

    @Override
    protected void initData() {
        super.initData();
        LogUtils.e(TAG, "onCreate.");
        processPop();
    }


    /**
     * Chooses the path from "show_pop": 0 with an "open" object posts NEED_TO_POP and redirects at
     * once, 1 with a "pop" object posts NOT_TO_POP and renders it, and a missing payload posts
     * NEED_TO_POP only. Any other combination, for example show_pop 1 with no "pop", posts nothing
     * and leaves the screen empty. openJSONObject is assigned before the branch so the pop's click
     * handlers can redirect later.
     */
    private void processPop() {
        if (jsonObject != null) {
            int showPop = jsonObject.optInt("show_pop");
            openJSONObject = jsonObject.optJSONObject("open");
            JSONObject pop = jsonObject.optJSONObject("pop");
            if (showPop == 0 && openJSONObject != null) {
                EventBus.getDefault().post(new ActShareEvent(ActShareEventType.NEED_TO_POP, "GlobalPop#processPop() -> processDirection()"));
                processRedirection();
            } else if (showPop == 1 && pop != null) {
                EventBus.getDefault().post(new ActShareEvent(ActShareEventType.NOT_TO_POP, "GlobalPop#processPop() -> showPop()"));
                showPop(pop);
            }
        } else {
            EventBus.getDefault().post(new ActShareEvent(ActShareEventType.NEED_TO_POP, "GlobalPop#processPop() -> null JSON."));
        }
    }


    /**
     * Fills the view for pic_type 0 (card with title, prices, store and button) or 1 (single
     * clickable image); other values run neither branch. Missing keys read as empty strings or 0
     * through optString and optInt.
     */
    private void showPop(JSONObject pop) {

        int picType = pop.optInt("pic_type");
        String picUrl = pop.optString("pic");
        String title = pop.optString("title");
        String tag = pop.optString("tag");
        String price = pop.optString("price");
        String org_price = pop.optString("org_price");
        String buttonName = pop.optString("button_name");
        int width = pop.optInt("width");
        int height = pop.optInt("height");
        LogUtils.d("popJSONObject", pop.toString());
        if (picType == 0) {
            llPicType1.setVisibility(View.GONE);
            // Store name and its icon are hidden together when "store_nm" is empty.
            if (pop.optString("store_nm").equals("")) {
                pop_store_name.setVisibility(View.GONE);
                pop_store_icon.setVisibility(View.GONE);
            } else {
                pop_store_name.setText(pop.optString("store_nm"));
            }
            if (pop.optString("juli").equals("")) {
                pop_dis.setVisibility(View.GONE);
            } else {
                pop_dis.setText(pop.optString("juli"));
            }
            // Skipped when the activity is reported destroyed, since Glide.with throws when given
            // a destroyed activity.
            if (!MyUtils.isDestroy(this)) {
                Glide.with(this).load(pop.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(pop_act_img);
                // Second load of the same URL adds a listener that resizes pop_act_img once the
                // drawable is ready.
                Glide.with(this)
                        .load(pop.optString("pic")).placeholder(R.drawable.head_default).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Both limits are 90 dp, so the box ratio max is 1 and the branches below
                        // just compare the image's width with its height.
                        int maxWidth = DensityUtils.dp2px(GlobalPopActivity.this.activity, 90);
                        int maxnHeight = DensityUtils.dp2px(GlobalPopActivity.this.activity, 90);
                        //拿到图片的宽和高
                        int dw = resource.getIntrinsicWidth();
                        int dh = resource.getIntrinsicHeight();
                        //比例值
                        float max = (float) maxWidth / maxnHeight;
                        float s = (float) dw / dh;
                        //如果控件的宽高比不小于图片
                        if (max >= s) {
                            //图片填满控件的宽
                            //求出换算后的高度
                            double width = (maxWidth * dh) / dw;
                            // The product is computed in int and truncated before widening, e.g.
                            // maxWidth 270 px with a 100x200 image gives height 270*200/100 = 540,
                            // so the width matches the box and the height grows to keep the ratio.
                            pop_act_img.getLayoutParams().width = maxWidth;

                            pop_act_img.getLayoutParams().height = (int) width;
                        }
                        //如果控件的宽高比小于图片
                        if (max < s) {
                            //图片填满控件的高
                            //求出换算后的宽度
                            double height = (maxnHeight * dw) / dh;
                            // For a wider image, e.g. 200x100 with maxnHeight 270 px, the height
                            // is fixed at 270 and the width becomes 270*200/100 = 540; in both
                            // branches the shorter side ends at 90 dp.
                            pop_act_img.getLayoutParams().height = maxnHeight;
                            pop_act_img.getLayoutParams().width = (int) height;
                        }
                        // Returning false lets Glide still place the drawable into pop_act_img
                        // with the new layout params.
                        return false;
                    }
                }).into(pop_act_img);
            }
            pop_title.setText(pop.optString("title"));
            String tempE = "";
            // When the price contains "￥", its first character is dropped, e.g. "￥59" becomes
            // "59"; otherwise the text is used as is.
            if (pop.optString("price").indexOf("￥") != -1) {
                tempE = pop.optString("price").substring(1, pop.optString("price").length());
            } else {
                tempE = pop.optString("price");
            }
            // A price of "0" or "免费" shows "免费" and hides the label next to the price.
            if (tempE.equals("0") || tempE.equals("免费")) {
                pop_label.setVisibility(View.GONE);
                pop_price.setText("免费");
            } else {
                pop_label.setVisibility(View.VISIBLE);
                pop_price.setText(tempE);
            }
            if (pop.optString("vip_price").equals("")) {
                pop_coupon.setVisibility(View.GONE);
            } else {
                pop_coupon.setText(pop.optString("vip_price"));
            }
            // optString returns a string rather than null, so the struck-through original price
            // shows exactly when "vip_price" is empty; otherwise only the member price is shown.
            if (pop.optString("vip_price").equals("") && pop.optString("org_price") != null) {
                pop_old_price.setText(pop.optString("org_price"));
                // setFlags replaces the paint's flags outright, keeping only strike-through and
                // anti-aliasing.
                pop_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                pop_old_price.setVisibility(View.GONE);
            }
            pop_sold.setText(pop.optString("use_num"));
            pop_btn.setText(pop.optString("button_name"));
            // The action button redirects using openJSONObject and then finishes.
            pop_btn.setOnClickListener((v) -> {
                processRedirection();

            });
        } else if (picType == 1) {                       // 纯图跳转
            llPicType1.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(picUrl)) {
                imgContentType1.setVisibility(View.GONE);

            } else {
                imgContentType1.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = imgContentType1.getLayoutParams();
                // A width or height of 0 in the payload falls back to MATCH_PARENT or the 143 dp
                // default, e.g. width 0 and height 300 gives a full-width image 300 px tall.
                params.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
                params.height = height == 0 ? DEFAULT_IMG_HEIGHT : height;
                imgContentType1.setLayoutParams(params);
                // Turning off adjustViewBounds keeps the explicit size instead of letting the
                // image's aspect ratio resize the view.
                imgContentType1.setAdjustViewBounds(false);
                ImageInjector.with(MyApplication.context)
                        .tag("picType = 1 -> " + getClass().getCanonicalName())
                        .load(picUrl)
                        .into(imgContentType1);
            }

            // The listener is attached even when the image is gone for an empty URL.
            imgContentType1.setOnClickListener((v) -> {
                processRedirection();
            });
        }
    }

    /**
     * Navigates with the "open" object's push_type, push_id and push_url, or toasts when it is
     * absent; the activity finishes in both cases.
     */
    private void processRedirection() {
        if (openJSONObject == null) {
            MainHandlerGlobal.retrieve().toast("参数错误", Toast.LENGTH_LONG);
        } else {
            AppActionHelper.goTo( this, openJSONObject.optString("push_type"), openJSONObject.optString("push_id"), openJSONObject.optString("push_url"));
        }
        doFinish();
    }

    /**
     * A reused instance receives a new payload: setIntent makes getIntent return it, then the
     * payload is parsed and processed again. If the new intent has no extras, jsonObject keeps the
     * previous payload and processPop runs on it again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e(TAG, "onNewIntent.");
        setIntent(intent);
        receiveArgs(intent.getExtras());
        processPop();
    }

    /**
     * Pairs finish with the custom exit animation so every close and redirect leaves the same way.
     */
    private void doFinish() {
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.alpha_out);
    }

    /**
     * Parses the payload before deferring to the base class, whose return value becomes the
     * result.
     */
    @Override
    protected boolean initArgs(Bundle bundle) {
        receiveArgs(bundle);
        return super.initArgs(bundle);
    }


    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_global_pop;
    }

    /**
     * Utils.strToObject turns the extra's string into the JSONObject that processPop reads.
     */
    private void receiveArgs(Bundle bundle) {
        if (bundle != null) {
            String jsonStr = bundle.getString("key_in_json", DEFAULT_IN_JSON);
            jsonObject = Utils.strToObject(jsonStr);
        } else {
            LogUtils.e(TAG, "Null args.");
        }
    }

    /**
     * Calls ImmersiveHelper.optimize with false and two empty callbacks, so nothing here reacts to
     * what it reports.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ImmersiveHelper.optimize(
                this,
                property -> {
                },
                false,
                (originalColor, isOptimizeCompleted, isInMultiWindowMode) -> {
                }
        );
    }

}
