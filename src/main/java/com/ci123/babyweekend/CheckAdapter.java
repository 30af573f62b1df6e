/*
 * Adapts a list of CheckBean items into a row of daily check-in cells. An item becomes a coupon
 * cell when couponExtra is above zero and a common cell otherwise, and the layout resource id
 * doubles as the view type. Position p is labelled as day p+1, and the cell at today-1 shows "今日"
 * in larger type. The adapter listens for clicks on every item view and finds the holder through
 * the view's tag before calling the listener with the bean.
 */
package com.ci123.babyweekend;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.util.DensityUtils;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.VH> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Held by reference; refreshData clears and refills this same list, so the list given to the
     * constructor is changed too.
     */
    private List<CheckBean> data;
    /**
     * 1-based: today 3 highlights position 2.
     */
    private int today; //当前日
    private OnItemClickListener listener;

    public CheckAdapter(List<CheckBean> data, int today) {
        this(data, today, null);
    }

    public CheckAdapter(List<CheckBean> data, int today, OnItemClickListener listener) {
        this.data = data;
        this.today = today;
        this.listener = listener;
    }

    public List<CheckBean> getData() {
        return data;
    }

    public int getToday() {
        return today;
    }

    /**
     * Rebinds every cell so the "今日" highlight moves to the new day.
     */
    public void setToday(int today) {
        this.today = today;
        notifyDataSetChanged();
    }

    public void refreshData(List<CheckBean> day) {
        data.clear();
        data.addAll(day);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id lets onCreateViewHolder inflate viewType directly.
        if (data.get(position).getCouponExtra() > 0)
            return R.layout.cell_check_coupon;
        return R.layout.cell_check_common;
    }

    private View getItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH vh;
        View view = getItemView(parent, viewType);
        // The adapter handles clicks for every item; the tag set below is what onClick and
        // onLongClick use to find the holder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // Any view type other than the common layout gets a CouponVH.
        if (viewType == R.layout.cell_check_common)
            vh = new CommonVH(view);
        else
            vh = new CouponVH(view);
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            //通过itemView中tag属性获取ViewHolder对象 再通过ViewHolder获取
            VH vh = (VH) v.getTag();
            // getAdapterPosition is -1 (NO_POSITION) while the holder's position is pending, so
            // the click is ignored then.
            int position = vh.getAdapterPosition();
            // Ignores a click while the holder's position is pending, which is reported as
            // NO_POSITION.
            if (position == RecyclerView.NO_POSITION) return;
            listener.onClick(vh, data.get(position));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true to consume the long press when a listener is set; otherwise false lets the
        // system handle it.
        if (listener != null) {
            VH vh = (VH) v.getTag();
            int position = vh.getAdapterPosition();
            listener.onLongClick(vh, data.get(position));
            return true;
        }
        return false;
    }

    public abstract class VH extends RecyclerView.ViewHolder {

        /**
         * Refers to the same view as the inherited itemView field.
         */
        View itemView;
        /**
         * Copied from the bean on every bind; CheckItemDecor reads it to color the connecting
         * line.
         */
        boolean isChecked;

        VH(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        /**
         * Receives the adapter position and reads its item from the adapter's data list.
         */
        abstract void bind(int position);
    }

    //普通打卡
    class CommonVH extends VH {

        TextView head;
        TextView ball;

        CommonVH(View v) {
            super(v);
        }

        @Override
        void bind(int position) {
            // The child views are looked up again on every bind.
            head = itemView.findViewById(R.id.text_day_num);
            ball = itemView.findViewById(R.id.check_ball);
            isChecked = data.get(position).isChecked();

            CheckBean check = data.get(position);
            String day = (position + 1) + "天";
            String fish = "+" + data.get(position).getFishBall();
            ball.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.ball));
            //ball上边距
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ball.getLayoutParams();

            // Example: today 1 highlights position 0. The today cell gets 12sp bold text and a 5dp
            // ball margin; other cells get 10sp normal text and 7dp.
            if (today - 1 == position) {
                head.setText("今日");
                head.setTextSize(12);
                lp.topMargin = DensityUtils.dp2px(ball.getContext(), 5);
                head.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                head.setText(day);
                head.setTextSize(10);
                lp.topMargin = DensityUtils.dp2px(ball.getContext(), 7);
                head.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            ball.setLayoutParams(lp);
            ball.setText(fish);
            // Days not yet checked are shown at 40% opacity.
            if (check.isChecked()) {
                ball.setAlpha(1.0f);
            } else {
                ball.setAlpha(0.4f);
            }
        }
    }

    //优惠券打卡
    class CouponVH extends VH {

        TextView head;
        ImageView icon;
        TextView couponInfo;

        CouponVH(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            head = itemView.findViewById(R.id.text_day_num);
            icon = itemView.findViewById(R.id.icon);
            couponInfo = itemView.findViewById(R.id.text_coupon_info);
            isChecked = data.get(position).isChecked();

            CheckBean check = data.get(position);
            String day = (position + 1) + "天";
            if (today - 1 == position) {
                head.setText("今日");
                head.setTextSize(12);
                head.getPaint().setFakeBoldText(true);
            } else {
                head.setText(day);
                head.setTextSize(10);
                head.getPaint().setFakeBoldText(false);
            }

            couponInfo.setVisibility(View.VISIBLE);
            // Example: couponExtra 5 gives "5元优惠券".
            String fromPrice = check.getCouponExtra() + "元优惠券";
            couponInfo.setText(fromPrice);

            if (check.isChecked()) {
                icon.setAlpha(1.0f);
            } else {
                icon.setAlpha(0.4f);
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(VH holder, CheckBean fish);

        void onLongClick(VH holder, CheckBean fish);
    }

    /**
     * Both methods do nothing, so a subclass overrides only the event it needs.
     */
    public static abstract class OnItemClickListenerImpl implements OnItemClickListener {

        @Override
        public void onClick(VH holder, CheckBean fish) {
        }

        @Override
        public void onLongClick(VH holder, CheckBean fish) {
        }
    }
}
