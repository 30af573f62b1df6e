/*
 * Binds Coupon model objects into RecyclerView cells and lets each cell's button claim its coupon
 * over HTTP. The first inflated cell triggers a one-time resize of the host RecyclerView, which
 * must be supplied through bindHost, to four cells plus 30dp. Each bind fills in the value, limit,
 * name and expiry, sizes the rule column, and shows either the claim label or the received icon
 * according to getIsGot. The result of a claim is shown by changing the cell's views.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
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

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.model.Coupon;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DetailCouponAdapterBf extends RecyclerView.Adapter<DetailCouponAdapterBf.VH> {

    private final static String TAG = "DetailCouponAdapter";

    private List<Coupon> coupons;
    private Activity activity;
    private View root;
    private RecyclerView recyclerView;
    private boolean itemViewHeightAcknowledged;

    public DetailCouponAdapterBf(List<Coupon> coupons, Activity activity) {
        this.coupons = coupons;
        this.activity = activity;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_detail_coupon, parent, false);
        if (!itemViewHeightAcknowledged) {
            // Deferred until after layout so that getHeight returns a measured value. It reads the
            // root field when it runs and needs recyclerView to be set. Example: a 120px cell at
            // density 3 gives 4 * 120 + 90 = 570px.
            root.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.height = 4 * root.getHeight() + DensityUtils.dp2px(root.getContext(), 30);
                    recyclerView.setLayoutParams(layoutParams);
                    itemViewHeightAcknowledged = true;
                }
            });
        }
        return new VH(root);
    }

    /**
     * Must be called before the first cell is laid out, or the posted resize finds recyclerView
     * null.
     */
    public void bindHost(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Coupon couponBean = coupons.get(position);
        holder.onBind(couponBean);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    class VH extends RecyclerView.ViewHolder {
        TextView couponValue;
        TextView couponRule;
        TextView couponName;
        TextView couponInfo;
        TextView getCoupon;
        ImageView isReceived;

        VH(@NonNull View itemView) {
            super(itemView);
        }

        void onBind(final Coupon couponBean) {
            couponValue = itemView.findViewById(R.id.text_coupon_value);
            couponRule = itemView.findViewById(R.id.text_coupon_rule);
            couponName = itemView.findViewById(R.id.text_coupon_name);
            couponInfo = itemView.findViewById(R.id.text_coupon_info);
            getCoupon = itemView.findViewById(R.id.get_coupon);
            isReceived = itemView.findViewById(R.id.couponReceived);

            couponValue.setText(couponBean.getValue());
            // rule column takes 69/331 of the usable width
            double viewWidth = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30)) * 69 / 331;
            // The right-hand side is computed in int arithmetic before it widens to double, so the
            // fraction is already dropped: 990 * 69 / 331 = 206px.
            couponRule.getLayoutParams().width = (int) viewWidth;
            couponRule.setText(couponBean.getLimitMoney());
            couponName.setText(couponBean.getName());
            couponInfo.setText(couponBean.getExpiry());

            int isGot = couponBean.getIsGot();
            // Only an isGot of exactly 1 disables the button and shows the received icon with
            // empty text; any other value shows the claim label. Both branches set visibility and
            // text, so a recycled cell does not keep an earlier state.
            getCoupon.setEnabled(isGot != 1);
            if (isGot == 1) {
                isReceived.setVisibility(View.VISIBLE);
                getCoupon.setText("");
            } else {
                isReceived.setVisibility(View.GONE);
                getCoupon.setText("立即领取");
            }

            // Captured in a final local so the click listener claims the coupon that was bound
            // here.
            final String couponId = couponBean.getId();

            getCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The claim request carries the coupon id and the stored user_id, which
                    // defaults to "0".
                    final String url = "http://www.couponhost.example/ios/weekend/coupon_add.php?coupon_id=" + couponId + "&user_id=" + SPUtils.getString(root.getContext(), "user_id", "0");
                    Log.e(TAG, "活动详情页领取优惠券url: " + url);
                    HttpUtils.getInstance(root.getContext()).doAsyncGet(url, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (response != null) {
                                LogUtils.e(TAG, "response: " + response);
                                // ret 1 switches the cell to the received state and disables the
                                // button, so this view cannot claim the coupon twice. Any other
                                // ret restores the claim label and shows the server message.
                                if (response.optInt("ret") == 1) {
                                    getCoupon.setText("");
                                    isReceived.setVisibility(View.VISIBLE);
                                    getCoupon.setEnabled(false);
                                } else {
                                    getCoupon.setText("立即领取");
                                    isReceived.setVisibility(View.GONE);
                                    Toast.makeText(root.getContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(root.getContext(), "领取失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Keeps the default text unless the error body carries a msg.
                            String msg = "领取失败！";
                            if (errorResponse != null) {
                                msg = errorResponse.optString("msg");
                            }
                            Toast.makeText(root.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        }
    }
}
