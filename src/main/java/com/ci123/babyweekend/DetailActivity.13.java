package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private LayoutInflater inflater;
    private LinearLayout llTicketSortContent;
    private LinearLayout llTicketComplain;
    private ViewPagerForAdaptive detailTicketBanner;
    private TextView buyNow;
    private TextView percentage;
    private View.OnClickListener ticketClickListener;
    // 活动分类，6 为酒店类
    private int actCate = 0;
    /**
     *  具体信息展示
     */
    RadiusCardView card_view;
    TextView tvTimePrice;
    LinearLayout questionLLTime, questionMarkTime;
    TextView lpEndTime;
    TextView lpLabel, lpPrice, lpBtn, lpInfo, lpName;
    RelativeLayout limitPreferential;
    ImageView limitTime, lpBtnIcon;
    TextView countDownTime;
    /**
     * Maps row position to its remaining "hour", "min" and "sec", used to redraw countdowns
     * without restarting them.
     */
    private HashMap<Integer, HashMap<String, Long>> timeDate = new HashMap<Integer, HashMap<String, Long>>();
    List<LinearLayout> questionDetailArray = new ArrayList<>();
    /**
     * Position of the row whose VIP detail panel is open, or -1 when none is open.
     */
    private int currentPos = -1;

    /**
     * Maps row position to its countdown end-time label. Only rows with sale_remain above zero are
     * registered.
     */
    HashMap<Integer, TextView> countDownTimeList = new HashMap<>();
    private int countDownTimeListSize = 0;
    int isVipAct;// 判断是否会员票
    int isInitVipAct = 0;
    boolean isrefreshComm;
    int atlasNum = 0;
    int size;
    @SuppressLint("InflateParams")
    StringBuilder sb;


    /**
     * Builds one ticket row from jsonObject and picks the VIP, hotel, countdown or normal variant.
     * It then appends a divider and the row to llTicketSortContent.
     */
    private void addTicketSortItemView(JSONObject jsonObject, final int ticketSortItemPosition, int size) {
        // 1、改变父布局的布局参数
        // 1.1 获取要设置布局参数的页面

        View view = LayoutInflater.from(activity).inflate(R.layout.ticket_sort_item, null);
        View mLine = LayoutInflater.from(activity).inflate(R.layout.ticket_sort_item_divider, null);
        // 1.2 设置布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 1.3 获取dp2px的转换值
        int left = DensityUtils.dp2px(activity, 9);
        int bottom = DensityUtils.dp2px(activity, 19);
        layoutParams.setMargins(left, 0, left, bottom);
        // 1.4 把刚才设置好的布局参数设置给LinearLayout
        llTicketSortContent.setLayoutParams(layoutParams);

        LinearLayout parent = view.findViewById(R.id.parent);
        TextView tvName;
        TextView tvRemind;
        RelativeLayout priceLayout;
        LinearLayout questionDetail;
        LinearLayout vipPricell;
        TextView tvTicketComplainOrRemark;
        LinearLayout ll;
        ImageView ivtickInfo;
        ImageView iconTickInfoVIP;
        LinearLayout ticketBtnVip;

        TextView tvOrgPrice;
        TextView tvTicketLimit;
        TextView tvPriceUnit;
        TextView tvPrice;
        TextView tvVipPrice;
        LinearLayout questionMark;
        TextView btPurchase;
        TextView tvLimitPrice;


        LogUtils.d("DetailActivity", "actCate-->" + actCate);
        LinearLayout hotelTicket;
        hotelTicket = view.findViewById(R.id.hotel_ticket);
        JSONArray atlas = jsonObject.optJSONArray("atlas");
        ImageView ticketImg = view.findViewById(R.id.ticket_img);
        TextView ticketImgNum = view.findViewById(R.id.ticket_img_num);
        CardView cardView = view.findViewById(R.id.card_view);
        LinearLayout countDownBox = view.findViewById(R.id.count_down_box);
        LinearLayout preferentialBox = view.findViewById(R.id.preferential_box);
        TextView countDownTitle = view.findViewById(R.id.count_down_title);
        TextView countDownBtn = view.findViewById(R.id.count_down_btn);
        TextView preferentialText = view.findViewById(R.id.preferential);
        LinearLayout countDownBtnBox = view.findViewById(R.id.count_down_btn_box);

        LinearLayout normalTicket;
        LinearLayout vipTicket;

        LinearLayout ticketBtnNormal;
        TextView tvVipInfo;
        TextView tvNameVip;
        TextView tvRemindVip;
        TextView tvTicketComplainOrRemarkVip;
        TextView tvVipTicketPrice;
        TextView tvNotVipPrice;
        TextView btPurchaseVip;
        TextView tvTicketLimitVip;
        int sale_remain = jsonObject.optInt("sale_remain");

        // Hotel-specific view ids are used only for category 6 with at least one image. Hotels
        // without images use the normal ids.
        if (actCate == 6 && atlas.length() > 0) {// 酒店列表样式
            tvName = view.findViewById(R.id.tv_name_hotel);
            tvRemind = view.findViewById(R.id.tv_remind_hotel);
            tvTicketComplainOrRemark = view.findViewById(R.id.tv_ticket_complain_or_remark_hotel);
            ivtickInfo = view.findViewById(R.id.iconTicketInfo);
            iconTickInfoVIP = view.findViewById(R.id.iconTicketInfo_vip);
            tvTicketLimit = view.findViewById(R.id.tv_ticket_limit_hotel);
            tvPriceUnit = view.findViewById(R.id.tv_price_unit_hotel);
            tvPrice = view.findViewById(R.id.tv_price_hotel);
            tvOrgPrice = view.findViewById(R.id.tv_org_price_hotel);
            tvLimitPrice = view.findViewById(R.id.tv_limit_price);
            vipPricell = view.findViewById(R.id.vip_price_ll_hotel);
            ll = view.findViewById(R.id.questionLL_hotel);
            tvVipPrice = view.findViewById(R.id.tv_vip_price_hotel);
            questionMark = view.findViewById(R.id.question_mark_hotel);
            btPurchase = view.findViewById(R.id.bt_purchase_hotel);
            questionDetail = view.findViewById(R.id.question_detail_hotel);
            priceLayout = view.findViewById(R.id.price_layout_hotel);
            ticketBtnNormal = view.findViewById(R.id.ticket_btn_ll);
            ticketBtnVip = view.findViewById(R.id.ticket_btn_ll_vip);

        } else {
            tvName = view.findViewById(R.id.tv_name);
            tvRemind = view.findViewById(R.id.tv_remind);
            tvTicketComplainOrRemark = view.findViewById(R.id.tv_ticket_complain_or_remark);
            ticketBtnVip = view.findViewById(R.id.ticket_btn_ll_vip);
            ivtickInfo = view.findViewById(R.id.iconTicketInfo_normal);
            iconTickInfoVIP = view.findViewById(R.id.iconTicketInfo_vip);
            if (actCate == 6) {
                tvTicketLimit = view.findViewById(R.id.tv_ticket_limit_hotel_normal);
            } else {
                tvTicketLimit = view.findViewById(R.id.tv_ticket_limit_hotel_normal);
            }
            tvPriceUnit = view.findViewById(R.id.tv_price_unit);
            tvPrice = view.findViewById(R.id.tv_price);
            tvOrgPrice = view.findViewById(R.id.tv_org_price);
            tvLimitPrice = view.findViewById(R.id.tv_limit_price);
            // Countdown rows take the price block ids from the time variant, so the positioning
            // code below measures that layout instead.
            if (sale_remain > 0) {
                vipPricell = view.findViewById(R.id.vip_price_ll_time);
                questionDetail = view.findViewById(R.id.question_detail_time);
                priceLayout = view.findViewById(R.id.price_layout_time);
            } else {
                vipPricell = view.findViewById(R.id.vip_price_ll);
                questionDetail = view.findViewById(R.id.question_detail);
                priceLayout = view.findViewById(R.id.price_layout);
            }
            ll = view.findViewById(R.id.questionLL);
            tvVipPrice = view.findViewById(R.id.tv_vip_price);
            questionMark = view.findViewById(R.id.question_mark);
            btPurchase = view.findViewById(R.id.bt_purchase);
            ticketBtnNormal = view.findViewById(R.id.ticket_btn_ll_normal);
        }


        RelativeLayout pricell = view.findViewById(R.id.pricell);
        tvVipInfo = view.findViewById(R.id.tv_vip_info);
        normalTicket = view.findViewById(R.id.normal_ticket);
        vipTicket = view.findViewById(R.id.vip_ticket);
        tvNameVip = view.findViewById(R.id.tv_name_vip);
        tvRemindVip = view.findViewById(R.id.tv_remind_vip);
        tvTicketComplainOrRemarkVip = view.findViewById(R.id.tv_ticket_complain_or_remark_vip);
        tvVipTicketPrice = view.findViewById(R.id.vip_price);
        tvNotVipPrice = view.findViewById(R.id.not_vip_price);
        btPurchaseVip = view.findViewById(R.id.bt_purchase_vip);
        tvTicketLimitVip = view.findViewById(R.id.tv_ticket_limit_vip);//限购人数
        if (jsonObject.optInt("is_ticket_subsidy") == 1) {// 显示补贴
            tvLimitPrice.setText(" " + jsonObject.optString("subsidy_msg") + " ");
            tvLimitPrice.setVisibility(View.VISIBLE);

        } else {
            tvLimitPrice.setVisibility(View.GONE);
        }
        // isVipAct is a field overwritten for every row, so after the list is built it holds the
        // last row's value. isInitVipAct set to 1 forces every row into the VIP check.
        if (isInitVipAct == 1 || jsonObject.optInt("is_vip_ticket") == 1) {// 判断是否会员票
            isVipAct = 1;
        } else {
            isVipAct = 0;
        }
        // The VIP layout is used only for rows without a countdown. VIP rows with sale_remain
        // above zero fall through to the countdown branch.
        if (isVipAct == 1 && sale_remain <= 0) {// 会员票布局
            hotelTicket.setVisibility(View.GONE);
            normalTicket.setVisibility(View.GONE);
            vipTicket.setVisibility(View.VISIBLE);
            // A vip_price of "-1" means there is no member price, so the regular price is shown in
            // its place.
            if (jsonObject.optString("vip_price").equals("-1")) {//是否有会员规格票 有vip_price有值 没有值是-1
                tvVipTicketPrice.setText(jsonObject.optString("price"));
            } else {
                tvVipTicketPrice.setText(jsonObject.optString("vip_price"));
            }
            tvNotVipPrice.setText("￥" + jsonObject.optString("price"));
            tvTicketComplainOrRemarkVip.setText(jsonObject.optString("remark"));//票种备注
            if (TextUtils.isEmpty(jsonObject.optString("introduce"))) {
                if (TextUtils.isEmpty(jsonObject.optString("remark"))) {//票种备注
                    tvTicketComplainOrRemarkVip.setVisibility(View.GONE);
                    ticketBtnNormal.setVisibility(View.GONE);

                } else {
                    tvTicketComplainOrRemarkVip.setVisibility(View.VISIBLE);
                    tvTicketComplainOrRemarkVip.setText(jsonObject.optString("remark"));//票种备注
                    tvTicketComplainOrRemarkVip.setTextColor(Color.parseColor("#8a8a8a"));
                    ticketBtnVip.setBackgroundResource(0);
                    ticketBtnVip.setPadding(0, DensityUtils.dp2px(activity, 1), DensityUtils.dp2px(activity, 5), DensityUtils.dp2px(activity, 1));
                }
                iconTickInfoVIP.setVisibility(View.GONE);
            } else {
                tvTicketComplainOrRemarkVip.setVisibility(View.VISIBLE);
                tvTicketComplainOrRemarkVip.setText("购买须知");
                tvTicketComplainOrRemarkVip.setTextColor(Color.parseColor("#139CEC"));
                iconTickInfoVIP.setVisibility(View.VISIBLE);
                tvTicketComplainOrRemarkVip.setTag(jsonObject.optString("introduce"));
                ticketBtnVip.setBackgroundResource(R.drawable.bg_ticket_info_icon);
                buyNow.setTag(ticketSortItemPosition);
                buyNow.setOnClickListener(ticketClickListener);
                detailTicketBanner.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // position + 1 is added as an int before string concatenation, so page 0
                        // of 5 shows "1/5".
                        percentage.setText(position + 1 + "" + "/" + atlasNum);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }

                });
                tvTicketComplainOrRemarkVip.setOnClickListener(v -> {
                    // 点击展示
                    ticketInfo(jsonObject, ticketSortItemPosition);
                    llTicketComplain.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(200);
                    // Clearing the old animation first makes repeated taps restart the 200 ms
                    // fade-in from fully transparent.
                    llTicketComplain.setAnimation(null);
                    llTicketComplain.startAnimation(alphaAnimation);
                });
            }

            tvNameVip.setText(jsonObject.optString("name"));
            parent.setBackgroundResource(R.drawable.comment_age_bg_3);
        } else if (actCate == 6 && atlas.length() > 0 && sale_remain <= 0) {
            hotelTicket.setVisibility(View.VISIBLE);
            normalTicket.setVisibility(View.GONE);
            vipTicket.setVisibility(View.GONE);
            parent.setBackgroundResource(R.drawable.comment_age_bg_3);
            LogUtils.d("DetailActivity", "atlasArray-->" + atlas);
            Glide.with(getApplicationContext())
                    .load(atlas.optJSONObject(0).optString("url"))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.head_default))
                    .into(ticketImg);
            int atlasLength = atlas.length();
            ViewGroup.LayoutParams layoutParams1 = ticketImgNum.getLayoutParams();
            // The image count badge appears only with two or more images. Counts of 10 or more get
            // a 21dp width with 3dp side padding so two digits fit, otherwise the width is 15dp.
            if (atlasLength > 1) {
                ticketImgNum.setVisibility(View.VISIBLE);
                if (atlasLength > 9) {
                    ticketImgNum.setPadding(DensityUtils.dp2px(activity, 3), 0, DensityUtils.dp2px(activity, 3), 0);
                    layoutParams1.width = DensityUtils.dp2px(activity, 21);
                } else {
                    layoutParams1.width = DensityUtils.dp2px(activity, 15);
                }
                ticketImgNum.setText("" + atlasLength);
            } else {
                ticketImgNum.setVisibility(View.GONE);
            }
        } else {
            hotelTicket.setVisibility(View.GONE);
            normalTicket.setVisibility(View.VISIBLE);
            vipTicket.setVisibility(View.GONE);
            if (actCate == 6) {
                parent.setBackgroundResource(R.drawable.comment_age_bg_3_hotel);
            } else {
                parent.setBackgroundResource(R.drawable.comment_age_bg_3);
            }
            LogUtils.d("倒计时票种", jsonObject.optString("sale_remain"));
            LogUtils.d("倒计时票种", jsonObject.optString("sale_tips"));
            LogUtils.d("倒计时票种", jsonObject.optString("sale_remark"));
            // The countdown variant replaces the hotel background set just above with the common
            // one.
            if (sale_remain > 0) {
                parent.setBackgroundResource(R.drawable.comment_age_bg_3);
                limitPreferential = view.findViewById(R.id.limit_preferential);
                limitTime = view.findViewById(R.id.limit_time);
                lpName = view.findViewById(R.id.lp_name);
                lpInfo = view.findViewById(R.id.lp_info);
                lpLabel = view.findViewById(R.id.lp_label);
                lpPrice = view.findViewById(R.id.lp_price);
                tvTimePrice = view.findViewById(R.id.tv_time_price);
                questionLLTime = view.findViewById(R.id.questionLL_time);
                questionMarkTime = view.findViewById(R.id.question_mark_time);

                lpEndTime = view.findViewById(R.id.lp_end_time);
                lpBtn = view.findViewById(R.id.lp_btn);
                lpBtnIcon = view.findViewById(R.id.lp_btn_icon);


                countDownTime = view.findViewById(R.id.count_down_time);
                // Registers this row's end-time label by position so countdown updates can find
                // it.
                countDownTimeList.put(ticketSortItemPosition, lpEndTime);
                btPurchase.setVisibility(View.GONE);
                countDownBox.setVisibility(View.VISIBLE);
                if (jsonObject.optString("sale_tips") != null) {
                    LogUtils.d("限时特惠限时特惠", "item-->" + jsonObject);
                    preferentialBox.setVisibility(View.VISIBLE);
                    limitPreferential.setVisibility(View.VISIBLE);
                    normalTicket.setVisibility(View.GONE);
                    lpName.setText(jsonObject.optString("name"));
                    if (jsonObject.optString("time_tips").equals("")) {
                        lpInfo.setVisibility(View.GONE);
                    } else {
                        lpInfo.setVisibility(View.VISIBLE);
                        lpInfo.setText(jsonObject.optString("time_tips"));
                    }
                    if (jsonObject.optInt("btn_click") == 0) {
                        lpBtnIcon.setBackgroundResource(R.drawable.icon_pinic_buying_no);
                    } else {
                        lpBtnIcon.setBackgroundResource(R.drawable.icon_pinic_buying);
                    }
                    lpBtn.setText(jsonObject.optString("btn_msg"));
                    // Only the exact strings "0" and "0.00" count as free. Any other spelling
                    // shows the number.
                    if (("0").equals(jsonObject.optString("price")) || ("0.00").equals(jsonObject.optString("price"))) {
                        lpPrice.setText("免费");
                        lpLabel.setVisibility(View.GONE);
                    } else {
                        lpPrice.setText(jsonObject.optString("price"));
                        lpLabel.setVisibility(View.VISIBLE);
                    }
                    String vipuseCoupon = jsonObject.optString("vip_use_coupon");
                    if (vipuseCoupon != null && vipuseCoupon.length() > 0) {
                        tvTimePrice.setText(jsonObject.optString("vip_use_coupon"));
                        questionLLTime.setVisibility(View.VISIBLE);
                    } else {

                        questionLLTime.setVisibility(View.GONE);
                    }
                    preferentialText.setText(jsonObject.optString("sale_tips"));
                    countDownTitle.setText(jsonObject.optString("sale_remark"));
                    countDownBtn.setText(jsonObject.optString("btn_msg"));
                    // The tag is set in both branches so the shared listener can identify the row.
                    // The box is disabled when btn_click is not 1.
                    countDownBox.setOnClickListener(ticketClickListener);
                    if (jsonObject.optInt("btn_click") == 1) {
                        countDownBtnBox.setBackgroundResource(R.drawable.bg_time_btn);
                        countDownBox.setTag(ticketSortItemPosition);
                        countDownBox.setEnabled(true);

                    } else {
                        countDownBtnBox.setBackgroundResource(R.drawable.bg_time_no_btn);
                        countDownBox.setTag(ticketSortItemPosition);
                        countDownBox.setEnabled(false);
                    }
                    // 直接显示已记录的剩余时间，否则启动倒计时
                    if (!isrefreshComm && countDownTimeList.size() == countDownTimeListSize) {
                        for (int i = 0; i < countDownTimeList.size(); i++) {
                            LogUtils.d("countDownTimeList-->size-->"
                                    + countDownTimeList.get(ticketSortItemPosition).getText());
                            countDownTimeList.get(ticketSortItemPosition).setText("距结束: "
                                    + getTv(timeDate.get(ticketSortItemPosition).get("hour")) + ":"
                                    + getTv(timeDate.get(ticketSortItemPosition).get("min")) + ":"
                                    + getTv(timeDate.get(ticketSortItemPosition).get("sec")));
                        }
                    } else {
                        getTimeExpend311(new Timer(), jsonObject.optLong("sale_remain"), ticketSortItemPosition);
                    }

                } else {
                    preferentialBox.setVisibility(View.GONE);
                    limitPreferential.setVisibility(View.GONE);
                    normalTicket.setVisibility(View.VISIBLE);
                }
            } else {
                countDownBox.setVisibility(View.GONE);
                btPurchase.setVisibility(View.VISIBLE);
            }


        }

        // The complaint panel is padded down by a third of the screen height when there is
        // purchase info, otherwise by half. E.g. height 1920 gives 640 or 960 px.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonObject.optString("introduce") != null && !jsonObject.optString("introduce").equals("")) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llTicketComplain.getLayoutParams();
                    // h * 1/3 is evaluated as (h * 1) / 3 in integer arithmetic, so the result is
                    // truncated.
                    llTicketComplain.setPadding(0, (MyUtils.getHeight(activity) * 1/3), 0, 0);
                } else {
                    llTicketComplain.setPadding(0, MyUtils.getHeight(activity) / 2, 0, 0);

                }
                ticketInfo(jsonObject, ticketSortItemPosition);
                llTicketComplain.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(200);
                llTicketComplain.setAnimation(null);
                llTicketComplain.startAnimation(alphaAnimation);
            }
        });
        tvName.setText(jsonObject.optString("name"));//标题
        if (jsonObject.optInt("is_first") == 1) {//首档票标识
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first. The
            // padding of 10 is in raw pixels, not dp.
            Drawable drawable = getResources().getDrawable(R.drawable.detail_ticket_list_first);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvName.setCompoundDrawables(drawable, null, null, null);
            tvName.setCompoundDrawablePadding(10);
        }
        // The VIP coupon text takes precedence. With no coupon, the line hides when vip_price is
        // empty or "-1", otherwise it shows vip_price_desc + "¥" + vip_price.
        if (!jsonObject.optString("vip_use_coupon").equals("")) {
            vipPricell.setVisibility(View.VISIBLE);
            tvVipPrice.setText(jsonObject.optString("vip_use_coupon"));
        } else if (jsonObject.optString("vip_price").equals("") || jsonObject.optString("vip_price").equals("-1")) {
            vipPricell.setVisibility(View.GONE);
        } else {
            vipPricell.setVisibility(View.VISIBLE);
            tvVipPrice.setText(jsonObject.optString("vip_price_desc") + "¥" + jsonObject.optString("vip_price"));//会员规格票
        }
        tvVipInfo.setVisibility(View.GONE);
        String timeTips = jsonObject.optString("time_tips");
        if (timeTips != null && timeTips.length() > 0) {
            LogUtils.d("票种tipps", "" + timeTips);
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setText(timeTips);
            tvRemindVip.setVisibility(View.VISIBLE);
            tvRemindVip.setText(timeTips);
        } else {
            tvRemind.setVisibility(View.GONE);
            tvRemindVip.setVisibility(View.GONE);
        }
        final JSONArray ticketVIPuseIntroArray = jsonObject.optJSONArray("vip_use_intro");
        LinearLayout finalQuestionDetail = questionDetail;
        if (ticketVIPuseIntroArray != null && ticketVIPuseIntroArray.length() > 0) {
            LogUtils.d("vipUseIntroArray", ticketVIPuseIntroArray.toString());
            questionMark.setVisibility(View.VISIBLE);
            // A tap first hides every panel opened before, then rebuilds this row's entries from
            // vip_use_intro. Tapping the same row again closes it, tracked through currentPos.
            vipPricell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("vipUseIntroArray", "点击");
                    for (int i = 0; i < questionDetailArray.size(); i++) {
                        questionDetailArray.get(i).setVisibility(View.INVISIBLE);
                    }
                    questionDetailArray.clear();
                    finalQuestionDetail.removeAllViews();
                    for (int i = 0; i < ticketVIPuseIntroArray.length(); i++) {

                        View view = inflater.inflate(R.layout.ticket_dialog_item, null);
                        LinearLayout parent = view.findViewById(R.id.parent);
                        TextView title = view.findViewById(R.id.remind_title);
                        TextView price = view.findViewById(R.id.remind_price);
                        JSONObject jsonObject = ticketVIPuseIntroArray.optJSONObject(i);
                        title.setText(jsonObject.optString("title"));
                        price.setText(jsonObject.optString("money"));
                        finalQuestionDetail.addView(view);
                        // Every entry after the first gets a 6dp top margin, so the first entry
                        // sits flush.
                        if (i != 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                            layoutParams.topMargin = DensityUtils.dp2px(activity, 6);
                        }
                    }
                    if (currentPos == ticketSortItemPosition) {
                        finalQuestionDetail.setVisibility(View.INVISIBLE);
                        currentPos = -1;
                    } else {
                        finalQuestionDetail.setVisibility(View.VISIBLE);
                        currentPos = ticketSortItemPosition;
                    }
                    // The panel is recorded even when this tap closed it. The list is cleared at
                    // the start of each tap, so it holds at most one panel.
                    questionDetailArray.add(finalQuestionDetail);

                }
            });
        } else {
            questionMark.setVisibility(View.GONE);
        }
        // Hotel rows place the VIP detail panel by posting to the views, so measured sizes exist
        // after layout. Left is the VIP price width plus 7dp. Top centres the panel on the VIP
        // price line, e.g. price layout top 40, VIP line top 20, height 30, panel height 50 gives
        // 40 + 20 + 15 - 25 = 50 px.
        if (actCate == 6 && atlas.length() > 0) {
            LinearLayout finalQuestionDetail1 = questionDetail;
            LinearLayout finalVipPricell = vipPricell;
            RelativeLayout finalPriceLayout = priceLayout;
            vipPricell.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finalQuestionDetail1.getLayoutParams();
                    int left = finalVipPricell.getMeasuredWidth() + DensityUtils.dp2px(activity, 7);
                    finalPriceLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            int top = finalPriceLayout.getTop() + DensityUtils.dp2px(activity, 0) + finalVipPricell.getTop() + finalVipPricell.getMeasuredHeight() / 2 - finalQuestionDetail1.getMeasuredHeight() / 2;
                            lp.setMargins(left, top, 0, 0);
                        }
                    });

                }
            });
        } else {
            RelativeLayout finalPriceLayout1 = priceLayout;
            // Only the exact string "0" takes this branch. Here the panel sits 15dp right of the
            // price layout's right edge.
            if ("0".equals(jsonObject.optString("org_price"))) {
                tvOrgPrice.setVisibility(View.GONE);
                LinearLayout finalQuestionDetail3 = questionDetail;
                RelativeLayout finalPriceLayout2 = priceLayout;
                TextView finalTvTicketLimit = tvTicketLimit;
                finalPriceLayout1.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finalQuestionDetail3.getLayoutParams();
                        int left = finalPriceLayout2.getLeft() + finalPriceLayout2.getMeasuredWidth() + DensityUtils.dp2px(activity, 15);
                        finalQuestionDetail3.post(new Runnable() {
                            @Override
                            public void run() {
                                int top;
                                // When the purchase limit line is hidden, 17dp is taken off the
                                // layout height before centring, so the panel centres on the price
                                // line above it. E.g. height 120, 17dp = 51 at density 3, panel
                                // 30: top + (120 - 51) / 2 - 15 = top + 19.
                                if (finalTvTicketLimit.getVisibility() == View.GONE) {//是否显示限购  不显示
                                    top = finalPriceLayout2.getTop() + (finalPriceLayout2.getMeasuredHeight() - DensityUtils.dp2px(activity, 17)) / 2 - finalQuestionDetail3.getMeasuredHeight() / 2;
                                } else {//显示
                                    top = finalPriceLayout2.getTop() + finalPriceLayout2.getMeasuredHeight() / 2 - finalQuestionDetail3.getMeasuredHeight() / 2;
                                }
                                lp.setMargins(left, top, 0, 0);
                            }
                        });
                    }
                });
            } else {
                tvOrgPrice.setVisibility(View.VISIBLE);
                tvOrgPrice.setText(StringHelper.format("¥" + jsonObject.optString("org_price")));
                tvOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                LinearLayout finalQuestionDetail2 = questionDetail;
                TextView finalTvOrgPrice = tvOrgPrice;

                TextView finalTvTicketLimit1 = tvTicketLimit;
                finalPriceLayout1.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finalQuestionDetail2.getLayoutParams();
                        finalQuestionDetail2.post(new Runnable() {
                            @Override
                            public void run() {
                                finalTvOrgPrice.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int top;
                                        if (finalTvTicketLimit1.getVisibility() == View.GONE) {//是否显示限购
                                            top = finalPriceLayout1.getTop() + (finalPriceLayout1.getMeasuredHeight() - DensityUtils.dp2px(activity, 17)) / 2 - finalQuestionDetail2.getMeasuredHeight() / 2;
                                        } else {
                                            top = finalPriceLayout1.getTop() + finalPriceLayout1.getMeasuredHeight() / 2 - finalQuestionDetail2.getMeasuredHeight() / 2;
                                        }

                                        int left;

                                        // With an original price shown, the panel is pulled back
                                        // by the struck-through price width plus 8dp. Countdown
                                        // rows use an 8dp gap and others 15dp. E.g. left 0, width
                                        // 200, price width 60 at density 3: 0 + 200 + 45 - (60 +
                                        // 24) = 161 px, or 140 px for countdown rows.
                                        if (sale_remain > 0) {
                                            left = finalPriceLayout1.getLeft() + finalPriceLayout1.getMeasuredWidth() +
                                                    DensityUtils.dp2px(activity, 8) - (finalTvOrgPrice.getMeasuredWidth() + DensityUtils.dp2px(activity, 8));
                                        } else {
                                            left = finalPriceLayout1.getLeft() + finalPriceLayout1.getMeasuredWidth() +
                                                    DensityUtils.dp2px(activity, 15) - (finalTvOrgPrice.getMeasuredWidth() + DensityUtils.dp2px(activity, 8));
                                        }
                                        lp.setMargins(left, top, 0, 0);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
        if (!("0").equals(jsonObject.optString("price")) && !("0.00").equals(jsonObject.optString("price"))) {
            tvPrice.setText(jsonObject.optString("price"));
            tvPriceUnit.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setText("免费");
            tvPriceUnit.setVisibility(View.GONE);
        }
        // This numeric check runs after the string check above, so "0.00" also hides the original
        // price that the other branch made visible.
        if (jsonObject.optDouble("org_price") == 0) {
            tvOrgPrice.setVisibility(View.GONE);

        } else {
            tvOrgPrice.setText(StringHelper.format("¥" + jsonObject.optString("org_price")));
            tvOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Only a clickable row gets the position tag and the shared listener. buyNow is one shared
        // button, so it ends up showing the last row's state.
        if (jsonObject.optInt("btn_click") == 1) {//是否可以点击
            LogUtils.d("票种按钮名称", jsonObject.optString("btn_msg"));
            btPurchase.setText(jsonObject.optString("btn_msg"));//可点击时获取btn_msg
            btPurchase.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v2);
            view.setTag(ticketSortItemPosition);// 设置tag值
            view.setOnClickListener(ticketClickListener);// 设置监听事件
            view.setEnabled(true);
            btPurchaseVip.setText(jsonObject.optString("btn_msg"));
            btPurchaseVip.setTextColor(Color.parseColor("#FFFFFF"));
            btPurchaseVip.setBackgroundResource(R.drawable.bg_btn_purchase_vip);
            buyNow.setText(jsonObject.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v294);

        } else {
            btPurchase.setText(jsonObject.optString("btn_msg"));
            btPurchase.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
            btPurchase.setEnabled(false);
            btPurchaseVip.setText(jsonObject.optString("btn_msg"));
            btPurchaseVip.setTextColor(Color.parseColor("#ffffff"));
            btPurchaseVip.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
            btPurchaseVip.setEnabled(false);
            buyNow.setText(jsonObject.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
        }
        // The limit text shows when either the adult or baby count is above zero. sb keeps
        // limit_person for the merged line below.
        if (jsonObject.optInt("adult") > 0 || jsonObject.optInt("baby") > 0) {//是否显示限购  有显示
            tvTicketLimit.setVisibility(View.VISIBLE);
            tvTicketLimitVip.setVisibility(View.VISIBLE);
            sb = new StringBuilder(jsonObject.optString("limit_person"));//限购最少最多人数
            tvTicketLimit.setText(jsonObject.optString("limit_person"));//限购最少最多人数
            tvTicketLimitVip.setText(jsonObject.optString("limit_person"));//限购最少最多人数 vip

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pricell.getLayoutParams();
            lp.bottomMargin = DensityUtils.dp2px(activity, 15);
        } else {
            tvTicketLimit.setVisibility(View.GONE);
            tvTicketLimitVip.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pricell.getLayoutParams();
            lp.bottomMargin = DensityUtils.dp2px(activity, 15);
        }
        // The divider is appended before each row, so every row is preceded by a divider.
        llTicketSortContent.addView(mLine);
        // Merges the tips and purchase limit into one line. When both are visible, the remind view
        // shows "tips  |  limit" with the tips in #222222 and the rest in #8A8A8A, and the limit
        // view is hidden. sb is read only when the limit view is visible, which happens only after
        // it was filled above in this call.
        if (tvRemind.getVisibility() == View.VISIBLE && tvTicketLimit.getVisibility() == View.VISIBLE) {
            SpannableString spannableString = new SpannableString(jsonObject.optString("time_tips") + "  |  " + sb.toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, jsonObject.optString("time_tips").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8A8A8A")), jsonObject.optString("time_tips").length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemind.setText(spannableString);
            tvTicketLimit.setVisibility(View.GONE);
        } else if (tvRemind.getVisibility() == View.GONE && tvTicketLimit.getVisibility() == View.VISIBLE) {
            tvRemind.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString(sb.toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTicketLimit.setText(spannableString);
        } else if (tvRemind.getVisibility() == View.VISIBLE && tvTicketLimit.getVisibility() == View.GONE) {
            tvTicketLimit.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString(jsonObject.optString("time_tips"));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemind.setText(spannableString);
        } else {
            tvRemind.setVisibility(View.GONE);
            tvTicketLimit.setVisibility(View.GONE);
        }
        LogUtils.d("票种内容", "introduce" + TextUtils.isEmpty(jsonObject.optString("introduce")));
        LogUtils.d("票种内容", "remark" + TextUtils.isEmpty(jsonObject.optString("remark")));
        // Purchase info takes precedence over the remark. It shows a blue "购买须知" link tagged with
        // the introduce text. A remark alone shows as plain grey text, and with neither the info
        // button is hidden.
        if (TextUtils.isEmpty(jsonObject.optString("introduce"))) {
            if (TextUtils.isEmpty(jsonObject.optString("remark"))) {
                tvTicketComplainOrRemark.setVisibility(View.GONE);
                ticketBtnNormal.setVisibility(View.GONE);
                ticketBtnVip.setVisibility(View.GONE);
            } else {
                tvTicketComplainOrRemark.setVisibility(View.VISIBLE);
                tvTicketComplainOrRemark.setText(jsonObject.optString("remark"));//票种备注
                tvTicketComplainOrRemark.setTextColor(Color.parseColor("#8a8a8a"));
                ticketBtnNormal.setBackgroundResource(0);
                ticketBtnNormal.setPadding(0, DensityUtils.dp2px(activity, 1), DensityUtils.dp2px(activity, 5), DensityUtils.dp2px(activity, 1));
            }
            ivtickInfo.setVisibility(View.GONE);
        } else {
            tvTicketComplainOrRemark.setVisibility(View.VISIBLE);
            tvTicketComplainOrRemark.setText("购买须知");
            tvTicketComplainOrRemark.setTextColor(Color.parseColor("#139CEC"));
            ivtickInfo.setVisibility(View.VISIBLE);
            tvTicketComplainOrRemark.setTag(jsonObject.optString("introduce"));
            ticketBtnNormal.setBackgroundResource(R.drawable.bg_ticket_info_icon);
            buyNow.setTag(ticketSortItemPosition);
            buyNow.setOnClickListener(ticketClickListener);
            detailTicketBanner.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    percentage.setText(position + 1 + "" + "/" + atlasNum);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

            });
            tvTicketComplainOrRemark.setOnClickListener(v -> {
                // 点击展示
                ticketInfo(jsonObject, ticketSortItemPosition);
                llTicketComplain.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(200);
                llTicketComplain.setAnimation(null);
                llTicketComplain.startAnimation(alphaAnimation);
            });
        }
        LogUtils.d("票种数据", "下" + tvTicketComplainOrRemark.getText().toString());
        // The row is attached last, after all of its state has been set.
        llTicketSortContent.addView(view);
    }


}
