/*
 * Binds a list of coupon JSON objects into RecyclerView cells and lets each cell's button claim
 * its coupon. After the first cell is inflated, the adapter resizes the host RecyclerView to fit
 * five cells plus padding; the host must be supplied through bindHost. Each bind fills in the
 * price, the name, the button style, the invite text and a row of invite icons. A click either
 * opens MyBoxActivity or sends a claim request. A successful claim writes btn_click back into the
 * shared JSON entry and records the coupon id in the static clickData list of the screen named by
 * origin.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCouponAdapter extends RecyclerView.Adapter<DetailCouponAdapter.VH> {

    private final static String TAG = "DetailCouponAdapter";

    /**
     * The constructor stores the caller's list itself, so the btn_click value written after a
     * claim lands in the caller's objects and is seen by later binds.
     */
    private List<JSONObject> coupons;
    private Activity activity;
    /**
     * Overwritten on every inflate, so it refers to the most recently created cell; the resize
     * runnable reads its height and the claim callbacks use it only for its Context.
     */
    private View root;
    private RecyclerView recyclerView;
    /**
     * Set once the host height has been applied. Cells created before the first posted runnable
     * runs each post their own runnable, and all of them set the same value.
     */
    private boolean itemViewHeightAcknowledged;
    /**
     * Chooses which screen's clickData list receives a claimed id; it must not be null when a
     * claim succeeds, because equals is called on it.
     */
    private String origin;

    public DetailCouponAdapter(List<JSONObject> couponBeans,Activity activity, String origin) {
        this.coupons = couponBeans;
        this.activity = activity;
        this.origin = origin;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_detail_coupon_299, parent, false);
        if (!itemViewHeightAcknowledged) {
            // Posting defers the work until the cell has been laid out, so getHeight returns a
            // measured value and not 0. recyclerView must be set through bindHost by then.
            // Example: a 100px cell at density 2 gives 5 * 100 + 80 = 580px.
            root.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.height = 5 * root.getHeight() + DensityUtils.dp2px(root.getContext(), 40);
                    recyclerView.setLayoutParams(layoutParams);
                    itemViewHeightAcknowledged = true;
                }
            });
        }
        return new VH(root);
    }

    /**
     * Call this before the adapter's first cell is laid out, or the posted resize finds
     * recyclerView null.
     */
    public void bindHost(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        JSONObject couponBean = coupons.get(position);
        holder.onBind(couponBean, position);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    class VH extends RecyclerView.ViewHolder {
        LinearLayout coupon_left;
        TextView coupon_price;
        TextView coupon_info;
        TextView coupon_btn;
        TextView invite_info;
        LinearLayout invitationIcon;

        /**
         * Computed once, when the holder is created: the screen width less 30dp, which is the
         * width the coupon row is sized against.
         */
        int screenWidth = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30);

        VH(@NonNull View itemView) {
            super(itemView);
        }

        void onBind(final JSONObject couponData, final int position) {
            coupon_left = itemView.findViewById(R.id.coupon_left);
            coupon_price = itemView.findViewById(R.id.coupon_price);
            coupon_info = itemView.findViewById(R.id.coupon_info);
            coupon_btn = itemView.findViewById(R.id.coupon_btn);
            invite_info = itemView.findViewById(R.id.invite_info);
            invitationIcon = itemView.findViewById(R.id.invitation_icon);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coupon_left.getLayoutParams();
            // The left block takes 88/339 of that width in integer arithmetic. Example: a usable
            // width of 990px gives 990 * 88 / 339 = 256px.
            lp.width = screenWidth * 88 / 339;

            LogUtils.d("loadCouponsNew", "couponData-->" + couponData);

            coupon_price.setText(couponData.optString("money"));
            coupon_info.setText(couponData.optString("name"));

            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) coupon_btn.getLayoutParams();
            // Not claimed and not clickable shows plain grey text with no background, sized to its
            // text. btn_click 1 shows the claim background with orange text at 70dp. btn_click 0
            // on a claimed coupon shows the already-claimed background with grey text at 70dp.
            if (couponData.optInt("is_got") == 0 && couponData.optInt("btn_click") == 0) {//清空已领取按钮
                coupon_btn.setBackgroundResource(0);
                coupon_btn.setTextColor(Color.parseColor("#939393"));
                btnParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                if (couponData.optInt("btn_click") == 1) { //设置领取按钮可点击
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                    coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                    btnParams.width = DensityUtils.dp2px(activity, 70);
                } else if (couponData.optInt("btn_click") == 0) { //设置领取按钮不可点击
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                    coupon_btn.setTextColor(Color.parseColor("#939393"));
                    btnParams.width = DensityUtils.dp2px(activity, 70);
                }
            }
            coupon_btn.setText(couponData.optString("btn_msg"));//设置按钮文案


            // optString returns an empty string for a missing key, so an absent invite_desc hides
            // the line.
            if (couponData.optString("invite_desc") != null && couponData.optString("invite_desc").length() > 0) {
                invite_info.setVisibility(View.VISIBLE);
                invite_info.setText(couponData.optString("invite_desc"));
            } else {
                invite_info.setVisibility(View.GONE);
            }

            int num = couponData.optInt("show_invite_num");
            // Cleared first because rows are recycled; without this, icons from an earlier bind
            // would stay and the new ones would be added after them. A missing or non-positive
            // show_invite_num leaves the row empty.
            invitationIcon.removeAllViews();
            for (int i = 0; i < num; i++) {
                ImageView iv = new ImageView(activity);
                iv.setBackgroundResource(R.drawable.icon_coupon);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 18), DensityUtils.dp2px(activity, 18));
                params.setMargins(0, 0, DensityUtils.dp2px(activity, 3), 0);
                iv.setLayoutParams(params);
                invitationIcon.addView(iv);
            }

            coupon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("coupon_btn", "couponData-->" + couponData);
                    // btn_click is read when the button is tapped, not when the cell is bound, so
                    // once a successful claim has set it to "0" in this entry, further taps do
                    // nothing.
                    if (couponData.optInt("btn_click") == 0) {
                        return;//按钮不可点击
                    } else {
                        //优惠券领取点击
                        if ((couponData.optInt("coupon_type") == 3 || couponData.optInt("coupon_type") == 5) && (couponData.optString("url") != null && couponData.optString("url").length() > 0)) {
                            // Reached only for coupon_type 3 or 5 with a non-empty url. These open
                            // MyBoxActivity on that url with a slide-in transition instead of
                            // claiming here.
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", couponData.optString("url"));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            // Every other clickable coupon is claimed with a GET that carries the
                            // coupon id and the stored user_id, which falls back to "0" when none
                            // is saved.
                            final String url = "http://www.couponhost.example/ios/weekend/coupon_add.php?coupon_id=" + couponData.optString("id") + "&user_id=" + SPUtils.getString(root.getContext(), "user_id", "0");
                            Log.e(TAG, "活动详情页领取优惠券url: " + url);
                            HttpUtils.getInstance(root.getContext()).doAsyncGet(url, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (response != null) {
                                        LogUtils.e(TAG, "response: " + response);
                                        // ret 1 means the claim worked. When can_repeat is 1 the
                                        // coupon can be claimed again, so the else branch keeps
                                        // the claimable style and only shows the server message.
                                        if (response.optInt("ret") == 1 && response.optInt("can_repeat") != 1) {
                                            coupon_btn.setText("已领取");
                                            try {
                                                // Any origin other than these two records nothing,
                                                // but the entry is still updated below.
                                                if(origin.equals("DetailActivity")){
                                                    DetailActivity.clickData.add(couponData.optInt("id"));
                                                } else if (origin.equals("StoreDetailActivity")) {
                                                    StoreDetailActivity.clickData.add(couponData.optInt("id"));
                                                }
                                                // Stored as the string "0"; optInt converts it back
                                                // to 0, so later binds and taps treat the button as
                                                // not clickable.
                                                coupons.get(position).put("btn_click", "0");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                                            coupon_btn.setTextColor(Color.parseColor("#939393"));
                                            Toast.makeText(root.getContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();

                                        } else {
                                            coupon_btn.setText("领取");
                                            coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                                            coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                                            Toast.makeText(root.getContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(root.getContext(), "领取失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    // Uses the server's msg when an error body was parsed,
                                    // otherwise the default failure text.
                                    String msg = "领取失败！";
                                    if (errorResponse != null) {
                                        msg = errorResponse.optString("msg");
                                    }

                                    Toast.makeText(root.getContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });

        }
    }
}
