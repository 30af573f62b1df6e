/*
 * Shows MiniCoupon titles in a RecyclerView, one cell per coupon. Every inflated cell uses the
 * adapter itself as its click listener. onClick then hands the tapped cell's view to the listener
 * set through setOnClickListener, if one is set.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.model.MiniCoupon;

import java.util.List;

public class MiniCouponAdapter extends RecyclerView.Adapter<MiniCouponAdapter.VH> implements View.OnClickListener {

    private List<MiniCoupon> miniCoupons;
    private Activity activity;
    /**
     * Holds the most recently inflated cell; each call to onCreateViewHolder overwrites it.
     */
    private View root;
    /**
     * Declares nothing beyond what View.OnClickListener already has.
     */
    public interface OnClickListener extends View.OnClickListener {

    }

    private OnClickListener onClickListener;

    public MiniCouponAdapter(List<MiniCoupon> list, Activity activity) {
        this.miniCoupons = list;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MiniCouponAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_coupon_mini, parent, false);
        root.setOnClickListener(this);
        return new VH(root);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MiniCouponAdapter.VH holder, int position) {
        holder.onBind(miniCoupons.get(position));
    }

    @Override
    public int getItemCount() {
        return miniCoupons.size();
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    class VH extends RecyclerView.ViewHolder {

        TextView couponName;

        VH(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The text view is looked up on every bind instead of being cached in the constructor.
         */
        private void onBind(MiniCoupon miniCoupon) {
            couponName = itemView.findViewById(R.id.coupon_mini);
            couponName.setText(miniCoupon.getTitle());
        }
    }

}
