/*
 * Handles the server's reply to a coupon-claim request for one home-list row, and writes the
 * outcome back into that row's holder and the adapter's coupon state. Both callbacks clear the
 * row's in-progress flag right away, then post every view change to the main handler. A reply with
 * ret 1 marks the coupon as claimed (state 1). Any other reply, an unparseable body or a transport
 * error marks the claim as failed (state -1) and lets the user try again.
 */
package com.ci123.babyweekend.adapter;

import com.ci123.babyweekend.model.HomeListCouponStateHolder;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class CouponCallback extends StringCallback {
    final HomeListAdapterV5 adapter;
    final HomeListAdapterV5.ItemHolder tmpHolder;
    final HomeListCouponStateHolder homeListCouponStateHolder;


    CouponCallback(HomeListAdapterV5 adapter, HomeListAdapterV5.ItemHolder tmpHolder, HomeListCouponStateHolder homeListCouponStateHolder) {
        this.adapter = adapter;
        this.tmpHolder = tmpHolder;
        this.homeListCouponStateHolder = homeListCouponStateHolder;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        JSONObject object = Utils.strToObject(s);
        // Cleared before posting, on the callback's own thread, so the row leaves its in-progress
        // state however the reply turns out.
        tmpHolder.gettingCoupon = false;
        MainHandlerGlobal.retrieve().post(() -> {
            if (object != null) {
                LogUtils.d("MainHandlerGlobal", object.toString());
                // The reply counts as a success only when ret is exactly 1; a missing ret reads as
                // 0 and goes to the failure branch.
                if (object.optInt("ret") == 1) {
                    tmpHolder.couponBuyBtnText.setText("已领取");
                    tmpHolder.canGetCoupon = false;
                    adapter.setGetCouponState(homeListCouponStateHolder, 1);

                } else {
                    // On a server-side refusal the button shows the server's own msg text instead
                    // of a fixed failure label.
                    adapter.setGetCouponState(homeListCouponStateHolder, -1);
                    tmpHolder.canGetCoupon = true;
                    tmpHolder.couponBuyBtnText.setText(object.optString("msg"));
                }
            } else {

                // A body that Utils.strToObject could not turn into an object is handled the same
                // way as onError.
                MainHandlerGlobal.retrieve().toast("领取失败，网络错误");
                tmpHolder.canGetCoupon = true;
                adapter.setGetCouponState(homeListCouponStateHolder, -1);
                tmpHolder.couponBuyBtnText.setText("领取失败");
            }
        });
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        // Same reset and failure state as the unparseable-body path in onSuccess.
        tmpHolder.gettingCoupon = false;
        MainHandlerGlobal.retrieve().post(() -> {
            MainHandlerGlobal.retrieve().toast("领取失败，网络错误");
            tmpHolder.canGetCoupon = true;
            adapter.setGetCouponState(homeListCouponStateHolder, -1);
            tmpHolder.couponBuyBtnText.setText("领取失败");
        });
    }
}
