/*
 * Shows a list of ticket types for one activity and lets the user pick one. onCreate reads the
 * ticket data from a per-activity cache file or from intent extras, then calls updateViews, which
 * inflates one row per entry of the "ticket" array. Each row's click handler shares the selection
 * state (curType, resCode and the selector icons in list) with onBackPressed. Depending on the
 * launch extras, a tap places a zero-price order over HTTP, opens the order form with request code
 * 1, or returns the chosen index to the caller.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListActivity extends BaseActivity {
    /**
     * Holds this Activity so the anonymous click and HTTP handlers can use it as a Context.
     */
    private Activity activity;

    private RelativeLayout top;
    private ScrollView bottomBox;
    private LinearLayout.LayoutParams bottomParams;

    /**
     * Filled by the navigation-bar callback in onAttachedToWindow; it stays 0 until that callback
     * runs.
     */
    private int navBarHeight;
    /**
     * 1 sends a tap on to the order form, 2 (the default) just returns the selection; any other
     * value only updates the selection state.
     */
    private int activityFrom;
    private boolean checkTraveler;
    private String orderFrom;
    private boolean isZreo;

    private LinearLayout llTicketBox;
    private ImageView ivBack;

    private JSONArray jsonArray;
    /**
     * Full ticket object, read from the cache file or the "ticket_list" extra; the order form's
     * extras are read from it.
     */
    private JSONObject tickets;

    /**
     * Result code handed back by onBackPressed: 0 (Activity.RESULT_CANCELED) until the user taps
     * an enabled row, then 1.
     */
    private int resCode = 0;
    /**
     * Index of the selected row; it indexes both jsonArray and list, which updateViews fills in
     * the same order.
     */
    private int curType = 0;
    /**
     * Selector icons, one per row, so a tap can reset the previously selected row's icon.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    private int appPrimary;
    private int appSecondary;

    /**
     * When 1, every row gets the VIP layout whatever its own is_vip_ticket flag says.
     */
    private int isInitVipAct = 0;
    /**
     * Stays an empty array when the "tickets" extra cannot be parsed.
     */
    private JSONArray ticketsForMul = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        activity = this;

        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();

        activityFrom = getIntent().getIntExtra("activityfrom", 2);
        checkTraveler = getIntent().getBooleanExtra("key_check_traveler", false);

        isInitVipAct = getIntent().getIntExtra("is_vip_ticket", 0);
        orderFrom = getIntent().getStringExtra("order_from");
        // Turns taps on enabled rows into the zero-price order request instead of the normal flow.
        isZreo = getIntent().getBooleanExtra("is_zero",false);
        if (TextUtils.isEmpty(orderFrom))
            orderFrom = "";

        Intent intent = getIntent();
            // The cache file name is "bigObj_act_id_tl_" followed by the act_id extra; when
            // reading it yields null, the raw "ticket_list" extra is parsed instead.
            tickets = FileUtils.readJsonObjectData(activity, "bigObj_act_id_tl_" + intent.getStringExtra("act_id"));

            if (tickets != null) {
                tickets.optJSONArray("ticket");
            } else {
                try {
                    tickets = new JSONObject(intent.getStringExtra("ticket_list"));//big obj data
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }



            LogUtils.d("TicketListActivityfyx","tickets-->"+intent.getStringExtra("tickets"));
            try {
                ticketsForMul = new JSONArray(intent.getStringExtra("tickets"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.e("TCK", "ext: " + intent.getBooleanExtra("useExt", false));
            // With useExt set, the rows come from the tickets object chosen above; otherwise they
            // come straight from the "ticket_list" extra. If tickets is null here, the empty
            // string fails to parse and jsonArray stays null.
            String ticketListJsonInfo = intent.getBooleanExtra("useExt", false) ?
                    tickets != null ? tickets.toString() : "" :
                    intent.getStringExtra("ticket_list");

            try {
                jsonArray = new JSONObject(ticketListJsonInfo).optJSONArray("ticket");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            curType = getIntent().getIntExtra("cur_type", 0);
            // A null jsonArray makes toString throw; the catch reports it as a toast and
            // updateViews later returns without adding rows.
            try {
                LogUtils.i("cwt", "list=" + jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(activity, "JSON err.\n" + e.getMessage());
            }
            llTicketBox = findViewById(R.id.ll_ticket_box);

            ivBack = findViewById(R.id.back);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            appPrimary = getResources().getColor(R.color.app_primary);
            appSecondary = getResources().getColor(R.color.app_secondary);

            updateViews();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pushes the header down by the notch height plus 20 on top of its current margin, and
        // records the navigation bar height for onWindowFocusChanged.
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                layoutParams.topMargin += property.getNotchHeight() + 20;
                top.setLayoutParams(layoutParams);
            }
        }, -1, (navBarSize, hideNavBar, navBarHeight) -> this.navBarHeight = navBarHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Lifts the bottom scroll area above the navigation bar, only on notched devices while the
        // bar is shown.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }


    /**
     * Builds one row view per jsonArray entry and appends it to llTicketBox; rows are never
     * removed, so this runs once, from onCreate.
     */
    private void updateViews() {
        if (jsonArray == null) return;


        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < jsonArray.length(); i++) {
            final int curP = i;
            final JSONObject jsonObject = jsonArray.optJSONObject(i);

            LogUtils.d("活动详情多票种", jsonObject.toString());

            View view = inflater.inflate(R.layout.ticket_list_item, null);
            TextView tv_ticket_name = (TextView) view.findViewById(R.id.tv_ticket_name);
            TextView tv_ticket_need = (TextView) view.findViewById(R.id.tv_ticket_need);
            TextView tv_ticket_price = (TextView) view.findViewById(R.id.tv_ticket_price);
            TextView tv_line = (TextView) view.findViewById(R.id.tv_line);
            TextView tv_ticket_origin_price = (TextView) view.findViewById(R.id.tv_ticket_origin_price);
            TextView tv_ticket_notice = (TextView) view.findViewById(R.id.tv_ticket_notice);
            LinearLayout bg_box = (LinearLayout) view.findViewById(R.id.bg_box);
            final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
            ImageView img_sold_out = (ImageView) view.findViewById(R.id.img_sold_out);

            // 我是vip特惠
            LinearLayout vip_price_ll = (LinearLayout) view.findViewById(R.id.vip_price_ll);
            TextView tv_vip_price = (TextView) view.findViewById(R.id.tv_vip_price);
            TextView tv_vip_info = (TextView) view.findViewById(R.id.tv_vip_info);

            TextView coupon_btn = (TextView) view.findViewById(R.id.coupon_btn);


            LinearLayout vip = (LinearLayout) view.findViewById(R.id.vip);
            LinearLayout no_vip = (LinearLayout) view.findViewById(R.id.no_vip);
            TextView vip_price_new = (TextView) view.findViewById(R.id.vip_price_new);
            TextView not_vip_price_new = (TextView) view.findViewById(R.id.not_vip_price_new);

            int adult = jsonObject.optInt("adult");
            int baby = jsonObject.optInt("baby");

            // VIP rows get the VIP layout; a vip_price of "-1" shows the regular price as the main
            // figure, otherwise vip_price, with the regular price beside it.
            if (isInitVipAct == 1 || jsonObject.optInt("is_vip_ticket")==1){
                bg_box.setBackgroundColor(Color.parseColor("#FCF6F5"));

                vip.setVisibility(View.VISIBLE);
                no_vip.setVisibility(View.GONE);

                if (jsonObject.optString("vip_price").equals("-1")){
                    vip_price_new.setText(jsonObject.optString("price"));
                }else {
                    vip_price_new.setText(jsonObject.optString("vip_price"));
                }
                not_vip_price_new.setText("￥"+ jsonObject.optString("price"));

            }else {

                bg_box.setBackgroundColor(Color.parseColor("#FFFFFF"));

                vip.setVisibility(View.GONE);
                no_vip.setVisibility(View.VISIBLE);

            }

            tv_ticket_name.setText(jsonObject.optString("name"));
            // With both counts 0 the text is set but hidden. Otherwise children come before adults
            // and each part only when above 0, e.g. baby 2, adult 1 gives the label followed by
            // "2儿童 1成人".
            if (adult == 0 && baby == 0) {
                tv_ticket_need.setText("无人数限定");
                tv_ticket_need.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder("人数限定：");
                if (baby > 0) {
                    sb.append(String.valueOf(baby));
                    sb.append("儿童 ");
                }
                if (adult > 0) {
                    sb.append(String.valueOf(adult));
                    sb.append("成人");
                }

                tv_ticket_need.setText(sb.toString());
            }

            // Only the exact string "0" shows the free label; "0.00" goes down the priced path.
            if (jsonObject.optString("price").equals("0")) {
                tv_ticket_price.setText("免费");
            } else {
                // For a price of "58" the text is "¥58", and the span over index 0 to 1 draws just
                // the currency sign at 80% size.
                String temp_price = "¥" + jsonObject.optString("price");
                SpannableString sp;
                sp = new SpannableString(temp_price);
                // shrink the currency sign
                sp.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_ticket_price.setText(sp);
            }
            tv_ticket_origin_price.setVisibility(View.GONE);
            String tempPrice = jsonObject.optString("org_price");
            // optString can return the text "null" for a JSON null, so that is rejected with the
            // empty string. A value such as "99" shows "¥99" struck through; zero or negative
            // values keep it hidden.
            if (tempPrice != null && !tempPrice.equals("null") && !tempPrice.equals("")) {
                if (Double.valueOf(tempPrice) > 0) {
                    tv_ticket_origin_price.setVisibility(View.VISIBLE);
                    tv_ticket_origin_price.setText("¥" + tempPrice);
                    tv_ticket_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }


            // Overrides the org_price result above: a vip_price of 0 or more hides the
            // struck-through price, anything else shows it, including a missing key, which
            // optDouble turns into NaN so the comparison fails.
            if (jsonObject.optDouble("vip_price") >= 0) {
                vip_price_ll.setVisibility(View.VISIBLE);
                tv_ticket_origin_price.setVisibility(View.GONE);
            } else {
                vip_price_ll.setVisibility(View.GONE);
                tv_ticket_origin_price.setVisibility(View.VISIBLE);
            }

            // This check sets vip_price_ll last, so of the block above only the origin-price
            // visibility survives.
            if (!jsonObject.optString("vip_use_coupon").equals("")){
                vip_price_ll.setVisibility(View.VISIBLE);
                tv_vip_price.setText(jsonObject.optString("vip_use_coupon"));
            }else{
                vip_price_ll.setVisibility(View.GONE);
            }

            tv_vip_info.setVisibility(View.GONE);


            String tempNotice = jsonObject.optString("remark");
            if(!tempNotice.equals("")){
                tv_ticket_notice.setVisibility(View.VISIBLE);
                tv_ticket_notice.setText(tempNotice);
            }


            // Marks the row whose index matches the cur_type extra as selected.
            if (curType == curP) {
                iv_select.setImageResource(R.drawable.store_list_item_choose);
            }


            // In the order-form flow every row starts unselected, overriding the mark above.
            if (activityFrom == 1) {
                iv_select.setImageResource(R.drawable.store_list_item_choose_off);
            }
            list.add(iv_select);

            boolean is_disable = false;
            // optInt gives 0 for a missing key too, so a row without btn_click counts as disabled.
            if (jsonObject.optInt("btn_click") ==0){
                is_disable = true;
            }

            if (is_disable) {
                tv_ticket_name.setTextColor(appSecondary);
                tv_ticket_price.setTextColor(appSecondary);
                img_sold_out.setVisibility(View.GONE);
            } else {
                tv_ticket_name.setTextColor(appPrimary);
                tv_ticket_price.setTextColor(Color.parseColor("#f7362c"));
                img_sold_out.setVisibility(View.GONE);
            }

            // Disabled rows swap the selector for a grey button labelled with btn_msg.
            if (jsonObject.optInt("btn_click") == 0){

                coupon_btn.setText(jsonObject.optString("btn_msg"));
                coupon_btn.setTextColor(Color.parseColor("#FFFFFF"));
                coupon_btn.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
                coupon_btn.setVisibility(View.VISIBLE);
                iv_select.setVisibility(View.GONE);


            }else {
                coupon_btn.setVisibility(View.GONE);
                iv_select.setVisibility(View.VISIBLE);
            }

            final boolean soldOut = is_disable;

            final ImageView ivSelect = iv_select;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous selection's icon before the disabled check, so tapping a
                    // disabled row leaves no icon marked while curType is unchanged.
                    list.get(curType).setImageResource(R.drawable.store_list_item_choose_off);

                    if (soldOut) {
                        return;
                    }

                    resCode = 1;
                    // curType is updated before branching because the order form extras below read
                    // the entry at curType and pass it on.
                    curType = curP;
                    ivSelect.setImageResource(R.drawable.store_list_item_choose);

                    if(isZreo){

                        LogUtils.d("0元囤","jsonObject-->"+String.valueOf(jsonObject));

                        // The request carries the stored user_id (default "0"), the act_id extra,
                        // the tapped ticket's id and the app version.
                        String zeroUrl = "http://www.weekend-app.example/ios/weekend/free_reserve/make_free_order.php?"+
                                "user_id="+ SPUtils.getString(activity,"user_id","0")+"&act_id="+getIntent().getStringExtra("act_id")+
                                "&ticket_id="+jsonObject.optString("id")+"&mobile=105&version="+AppUtils.getIntVersionName(activity);

                        LogUtils.d("0元囤","zeroUrl-->"+zeroUrl);

                        HttpUtils.getInstance(activity).doAsyncGet(zeroUrl, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Only ret 1 with a non-empty data object opens MyBoxActivity at
                                // data.url with "&bwfull=1" appended and closes this screen; other
                                // ret values show the server's msg, and non-200 responses do
                                // nothing.
                                if (statusCode==200&&response!=null){

                                    LogUtils.d("0元囤", "response-->" + response);

                                    if (response.optInt("ret")==1){
                                        LogUtils.d("0元囤", "response-->" + response);
                                        JSONObject datas = response.optJSONObject("data");
                                        if (datas!=null&&datas.length()>0){
                                            Intent intent = new Intent(activity,MyBoxActivity.class);
                                            intent.putExtra("url",datas.optString("url")+"&bwfull=1");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                                            finish();
                                        }
                                    }else {
                                        ToastUtils.showToast(activity,response.optString("msg"));
                                    }
                                }
                            }
                        });

                    }else {

                        if (activityFrom == 1) {
                            // Order settings such as pay, contact fields, coupons and recharge
                            // data come from the full tickets object, while "time" comes from the
                            // displayed row.
                            JSONObject ticketJson = tickets;

                            Intent intent = new Intent(activity, OrderSubmitActivityV253.class);
                            intent.putExtra("act_id", getIntent().getStringExtra("act_id"));
                            intent.putExtra("is_pay", ticketJson.optInt("pay"));
                            intent.putExtra("show_people", ticketJson.optInt("show_people"));
                            intent.putExtra("show_remark", ticketJson.optInt("show_remark"));
                            intent.putExtra("title", ticketJson.optString("title"));
                            intent.putExtra("time", jsonArray.optJSONObject(curType).optString("message"));
                            intent.putExtra("ticket", ticketJson.optJSONArray("ticket").toString());

                            intent.putExtra("recvname", ticketJson.optString("recvname"));
                            intent.putExtra("mobile", ticketJson.optString("mobile"));
                            intent.putExtra("identity", ticketJson.optString("identity"));
                            intent.putExtra("traveler", ticketJson.optInt("traveler"));
                            intent.putExtra("money", ticketJson.optString("money"));
                            intent.putExtra("money_show", ticketJson.optString("show_money"));
                            intent.putExtra("id_card", ticketJson.optInt("id_card"));
                            intent.putExtra("coupon_num", ticketJson.optInt("coupon_num"));
                            intent.putExtra("show_coupon", ticketJson.optInt("show_coupon") == 1 ? true : false);
                            intent.putExtra("need_recvname", ticketJson.optInt("need_recvname"));
                            intent.putExtra("curType", curType);

                            intent.putExtra("act_type", getIntent().getIntExtra("act_type", 0));

                            intent.putExtra("origin", getIntent().getIntExtra("origin", 0));
                            intent.putExtra("need_store", getIntent().getIntExtra("need_store", 0));
                            intent.putExtra("stores", getIntent().getStringExtra("stores"));

                            intent.putExtra("recharge_rule", ticketJson.optString("recharge_rule"));
                            JSONObject rechargeData = ticketJson.optJSONObject("recharge_data");
                            // Missing recharge_data is sent as "{}" and a missing service array as
                            // "[]", so the next screen always gets parseable JSON text.
                            intent.putExtra("recharge_data", rechargeData != null ? rechargeData.toString() : "{}");

                            // limit_num and service are read from the tickets object's own ticket
                            // array at the same index as the tapped row.
                            JSONObject limit_numJB = ticketJson.optJSONArray("ticket").optJSONObject(curP);
                            intent.putExtra("limit_num", limit_numJB.optInt("limit_num"));
                            JSONArray serviceArray = limit_numJB.optJSONArray("service");
                            intent.putExtra("service", serviceArray != null ? serviceArray.toString() : "[]");

                            intent.putExtra("key_check_traveler", checkTraveler);

                            intent.putExtra("order_from", orderFrom);

                            // Request code 1 makes onActivityResult forward the order form's
                            // result and close this screen.
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else if (activityFrom == 2) {
                            // Returns the new selection to the caller through onBackPressed with
                            // resCode 1.
                            onBackPressed();
                        }
                    }

                }
            });


            if (jsonObject.optInt("is_first") == 1){
                // setCompoundDrawables draws nothing without bounds, so they are set from the
                // drawable's minimum size first.
                Drawable drawable= getResources().getDrawable(R.drawable.ticket_list_first);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_ticket_name.setCompoundDrawables(drawable,null,null,null);
                tv_ticket_name.setCompoundDrawablePadding(10);
            }

            // The divider is hidden only under the last row.
            if (i == jsonArray.length() - 1) {
                tv_line.setVisibility(View.GONE);
            } else {
                tv_line.setVisibility(View.VISIBLE);
            }
            llTicketBox.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are keyed by the same canonical class name so the analytics can pair
        // them.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("cur_type", curType);
        setResult(resCode, intent);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes on the order form's result code without data and closes this screen, so the
        // caller never returns here.
        if (requestCode == 1) {
            setResult(resultCode);
            activity.finish();
            overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
