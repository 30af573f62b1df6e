/*
 * Shows a bottom-anchored dialog that lists coupons in a RecyclerView. The coupon JSON array
 * string and an origin name arrive through the arguments. initViews wires the list to a
 * DetailCouponAdapter backed by the shared coupons list. decodeCoupon then refills that list and
 * marks as claimed each coupon whose id appears in the origin activity's static clickData. Because
 * decodeCoupon calls notifyDataSetChanged on the adapter, initViews has to run before initData.
 */
package com.ci123.babyweekend.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.adapter.DetailCouponAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * -> 活动详情页优惠券显示对话框
 */
public class DetailCouponDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private RecyclerView couponBox;

    private ImageView close;

    public static final String KEY_COUPON = "key_coupon";

    public static final String KEY_ORIGIN = "key_origin";

    private DetailCouponAdapter adapter;

    /**
     * Backing list handed to the adapter by reference. decodeCoupon clears and refills it in
     * place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<JSONObject> coupons = new ArrayList<>();

    private String coupon;

    /**
     * Origin name. It selects which activity's clickData is read and is also passed to the
     * adapter.
     */
    private String orgin;

    public static DetailCouponDialogFragment newInstance(Bundle args) {
        DetailCouponDialogFragment f =new DetailCouponDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_coupon, container, false);
    }

    @Override
    protected void initArgs(Bundle args) {
        super.initArgs(args);
        coupon = args.getString(KEY_COUPON);
        orgin = args.getString(KEY_ORIGIN);
    }

    @Override
    protected void initViews(View contentView) {
        close = (ImageView) contentView.findViewById(R.id.close);
        close.setOnClickListener(this);
        couponBox = (RecyclerView) contentView.findViewById(R.id.coupon_box);

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        couponBox.setLayoutManager(lm);
        adapter = new DetailCouponAdapter(coupons, getActivity(), orgin);
        adapter.bindHost(couponBox);
        couponBox.setAdapter(adapter);
        couponBox.setScrollbarFadingEnabled(true);
    }

    @Override
    protected void initData() {
        super.initData();
        decodeCoupon();
    }

    private JSONArray couponJsonArr;

    /**
     * 解析优惠券json数据
     */
    private void decodeCoupon() {
        List<Integer> list =new ArrayList<>();
        // Only the two names checked here pick a clickData list. Any other origin keeps the empty
        // list, so no coupon is marked as claimed.
        if (orgin.equals("DetailActivity")) {
            list = DetailActivity.clickData;
        } else if (orgin.equals("StoreDetailActivity")) {
            list = StoreDetailActivity.clickData;
        }
        try {
            couponJsonArr = new JSONArray(coupon);
            // An empty array leaves the current list and the adapter untouched.
            if (couponJsonArr.length() > 0) {
                coupons.clear();

                for (int i = 0; i < couponJsonArr.length(); i++) {
                    JSONObject json = couponJsonArr.optJSONObject(i);
                    // Compares each coupon id with every clicked id. With clickData [5, 9], a
                    // coupon with id 9 gets btn_click "0" and the claimed label, while id 7 is
                    // added unchanged. A duplicate id in clickData just writes the same values
                    // again.
                    for (int j = 0; j < list.size(); j++) {
                        if (json.optInt("id") == list.get(j)) {
                            try {
                                json.put("btn_click", "0");
                                json.put("btn_msg", "已领取");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Every coupon is added in array order, claimed or not.
                    coupons.add(json);
                }
                couponBox.setScrollbarFadingEnabled(true);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), JSONException.class.getSimpleName());
        }
    }


    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置背景色 因为dialog默认背景和窗口大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.BottomDialogAnimation;  //设置动画
        // Full width and content height, pinned to the bottom with the slide animation style.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;  //设置dialog显示的位置
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            dismissAllowingStateLoss();
        }
    }

    private void showCoupons() {}
}
