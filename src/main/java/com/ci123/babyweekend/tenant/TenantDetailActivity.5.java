package com.ci123.babyweekend.tenant;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.adam.KnowItemAdapter;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.dialogfragment.TenantCommentPromptFragment;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.view.MediaView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AppCompatActivity activity;
    LinearLayout joinGroup;

    ImageView imgTopShare;
    LinearLayout llFloatCustomerService;
    private LinearLayout llUpperContent, llBusinessShow, llShowcase;
    int tuanOldHeight;
    private View groupBuyDivider, giftDivider;
    String storeName;
    private LinearLayout llOtherStoreLayout;
    private LinearLayout llCourseIntroductionLayout;

    private TextView tvTitle;
    private FlexibleRatingView ratingbar;
    private TextView tvInfo;
    private TextView comment;
    private TagLayout tags;
    private TextView tvCommentNum;
    private TextView tvMall;
    private TextView tvAddress;
    private TextView tvStoreInfo;

    private LinearLayout mediaContainer;
    private MediaView media1;
    private MediaView media2;
    private MediaView media3;
    private LayoutInflater inflater;
    private LinearLayout llGiftLayout;
    private LinearLayout doubleBtn;
    private LinearLayout secondBtn;
    private TextView bonusName;
    private TextView bonusAname;
    private LinearLayout llGiftContent;
    private LinearLayout llGroupBuy;
    private LinearLayout llTuan;
    private LinearLayout llTuan16; // 16段 团购模块
    private TextView tuanNum;
    private LinearLayout buyMore;
    private LinearLayout buyMore16; // 16段 全部团购的item
    private List<JSONObject> groupBuyList = new ArrayList<>();
    private GroupBuyAdapter buyAdapter;
    private LinearLayout llAskList;
    private LinearLayout llAsk;
    private LinearLayout llCommentAll;
    private LinearLayout llKnow;
    private CustomRecyclerView knowRecycler;
    private LinearLayout llFloatAppraise,llFloatCall;
    private TextView btFloatBuy,btFloatBuy2;
    private TextView courseNum;
    private CourseListAdapter courseAdapter;
    private List<JSONObject> courseList = new ArrayList<>();

    private ImageView immersiveShare;

    private MyScrollView slvScroll;

    private TextView tvAskNum;
    private TextView tvOtherStore;
    private TextView getGift;
    private LinearLayout ll_business_qualification;

    private String source;


    private String mobile;
    private String groupBuyUrl;
    private String goToMore;
    private String albumId1, albumId2;
    private boolean hasPic, hasVideo, hasCommentPic;
    private boolean hasComments, hasKnow, hasTeachers, hasGroupBuys, hasCourses;
    private int _11dp;
    private int floatingTopHeight;
    /**
     * Scroll targets in pixels measured below the floating header. 0 means the section is hidden.
     */
    private int knowY, teachersY, commentY, tuanY, courseY;
    private JSONObject detailData;
    /**
     * Sent as "0" in bundles and urls until a store id is assigned.
     */
    private String storeID = "0";
    private boolean hasBonus = false;
    private String bonusUrl = "";
    private String subTitle;

    private boolean getGiftIsClick = true; //判断领取优惠是否可用
    private Drawable normal;
    private Drawable gray;

    private int currentCate;

    private RCImageView imgStore;

    /**
     * Fills the whole screen from one detail payload. Missing keys read through opt* fall back to
     * 0, "" or null. A null payload returns before any view is touched.
     */
    public void operateData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        getGift = (TextView) findViewById(R.id.get_gift);
        LogUtils.e("TenantDetail",obj.toString());
        detailData = obj;
        // optInt returns 0 when "cate" is missing, which selects the layout for categories other
        // than 16.
        currentCate = detailData.optInt("cate");
        if(currentCate == 16){
            comment.setText("评价");
        }else{
            comment.setText("评价");
        }
        //团购
        initTuan();
        //评论弹窗
        Bundle bundle = new Bundle();
        bundle.putString("STORE_ID", storeID);
        bundle.putString("TITLE", detailData.optString("title"));
        bundle.putString("SMALL_PIC", detailData.optString("small_pic"));
        // The comment prompt is shown only when the flag stored under this store id is true. A
        // missing flag counts as false.
        if (SPUtils.getBoolean(activity, storeID, false)) {
            TenantCommentPromptFragment newInstance = TenantCommentPromptFragment.newInstance(bundle);
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            // In that case the prompt is not restored with the activity.
            getSupportFragmentManager().beginTransaction().add(newInstance, newInstance.getClass().getCanonicalName()).commitAllowingStateLoss();
        }
        //mobile
        mobile = detailData.optString("mobile");

        //media
        JSONArray media_array = detailData.optJSONArray("media");
        if (media_array != null && media_array.length() > 0) {
            mediaContainer.setVisibility(View.VISIBLE);

            RCImageView rcImg1 = media1.getRCImageView();
            rcImg1.setType(1);
            RCImageView rcImg2 = media2.getRCImageView();
            rcImg2.setType(1);
            RCImageView rcImg3 = media3.getRCImageView();
            rcImg3.setType(1);
            // Only the first item of each type 1, 2 and 3 with a non-empty pic fills its slot.
            // Later items of the same type are skipped by the has* flags. Those flags are fields
            // and are not reset in this method.
            for (int i = 0; i < media_array.length(); i++) {
                JSONObject object = media_array.optJSONObject(i);
                if (object != null) {
                    int type = object.optInt("type");
                    String title = object.optString("title");
                    String img = object.optString("pic");
                    Drawable drawable = this.activity.getResources().getDrawable(R.drawable.bg_media_mask);
                    if (type == 1 && !TextUtils.isEmpty(img) && !hasPic) {
                        hasPic = true;
                        albumId1 = object.optString("id");
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg1);
                        TextView tvRCInfo = media1.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        // View.setForeground exists from API 23. This check applies the mask only
                        // from API 24 up.
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg1.setForeground(drawable);
                        }
                    } else if (type == 2 && !TextUtils.isEmpty(img) && !hasVideo) {
                        hasVideo = true;
                        albumId2 = object.optString("id");
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg2);
                        TextView tvRCInfo = media2.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg2.setForeground(drawable);
                        }
                    } else if (type == 3 && !TextUtils.isEmpty(img) && !hasCommentPic) {
                        hasCommentPic = true;
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg3);
                        TextView tvRCInfo = media3.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg3.setForeground(drawable);
                        }
                    }
                }
            }
            media1.setVisibility(hasPic ? View.VISIBLE : View.GONE);
            media2.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            media3.setVisibility(hasCommentPic ? View.VISIBLE : View.GONE);
            mediaContainer.setVisibility(hasPic || hasVideo || hasCommentPic ? View.VISIBLE : View.GONE);

            media1.setVisibility(View.GONE);
            media2.setVisibility(View.GONE);
            media3.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);

        } else {
            media1.setVisibility(View.GONE);
            media2.setVisibility(View.GONE);
            media3.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);
        }

        //tags
        JSONArray tags_array = detailData.optJSONArray("tags");
        // An empty or missing array clears the layout so tags from an earlier call do not remain.
        if (tags_array == null || tags_array.length() == 0) {
            tags.setTags(new ArrayList());
            tags.setVisibility(View.GONE);
        } else {
            tags.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < tags_array.length(); i++) {
                list.add(tags_array.optString(i));
            }
            tags.setTags(list);
            tags.setVisibility(View.GONE);
        }

        //base info
        tvTitle.setText(detailData.optString("title"));
        // optInt truncates and defaults to 0, and the result is clamped to 0..5. For example, 4.5
        // becomes 4, 7 becomes 5, -1 becomes 0, and a missing score becomes 0.
        int score = detailData.optInt("score");
        if (score > 5) {
            score = 5;
        }
        if (score < 0) {
            score = 0;
        }
        ratingbar.setScores(score);
        subTitle = detailData.optString("intro");
        if (!TextUtils.isEmpty(subTitle)) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        tvInfo.setText(subTitle);
        String reply_num = detailData.optString("reply_num");
        tvCommentNum.setText(reply_num);
        String mall = detailData.optString("mall");
        tvMall.setText(mall);
        // A missing or empty address shows the placeholder text instead of a blank line.
        tvAddress.setText(TextUtils.isEmpty(detailData.optString("address")) ? "暂未提供地址信息" : detailData.optString("address"));
        detailData.optString("tel");

        // Category 16 shows the call button in place of customer service and appraise.
        if(currentCate == 16){
            llFloatCall.setVisibility(View.VISIBLE);
            llFloatCustomerService.setVisibility(View.GONE);
            llFloatAppraise.setVisibility(View.GONE);
        }else{
            llFloatCall.setVisibility(View.GONE);
            llFloatCustomerService.setVisibility(View.VISIBLE);
            llFloatAppraise.setVisibility(View.VISIBLE);
        }
        //口腔ask
        JSONObject obj_ask = detailData.optJSONObject("ask");
        // A present ask object with zero questions hides llAsk and shows a single prompt row. A
        // missing ask object takes the else branch with ask_num 0.
        if (obj_ask != null && obj_ask.optInt("ask_num") == 0) { //为零
            LogUtils.d("口腔问大家",obj_ask.toString());
            llAsk.setVisibility(View.GONE);
            View mask = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
            ImageView ask_img = mask.findViewById(R.id.ask_img);
            TextView ask_cont = mask.findViewById(R.id.ask_cont);
            ask_img.setImageResource(R.drawable.detail_wendajia_266);
            ask_cont.setText("有什么问题，快去提问吧！");
            ask_cont.setPadding(0, DensityUtils.dp2px(activity, 4), 0 , 0);
            llAskList.removeAllViews();
            llAskList.addView(mask);
        } else {
            llAsk.setVisibility(View.VISIBLE);
            llAskList.removeAllViews();
            int ask_num = obj_ask != null ? obj_ask.optInt("ask_num") : 0;
            // Index 2 is the right drawable. Left, top and bottom are cleared, and the right one
            // keeps the bounds it already had.
            Drawable drawableRight = tvAskNum.getCompoundDrawables()[2];
            tvAskNum.setCompoundDrawables(null, null, drawableRight, null);
            tvAskNum.setText(StringHelper.format("%d条问答", ask_num));
            JSONArray array_ask = obj_ask != null ? obj_ask.optJSONArray("ask_content") : null;
            LogUtils.e("TAG_ASK", array_ask != null ? array_ask.toString() : "");
            // Only items with type 1 are listed, at most two. count rises only for items that are
            // actually added.
            for (int i = 0, count = 0; array_ask != null && i < array_ask.length(); i++) {
                JSONObject obj_ask_item = array_ask.optJSONObject(i);
                if (obj_ask_item.optInt("type") != 1) {
                    continue;
                }
                View mask = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
                mask.setPadding(0, DensityUtils.dp2px(activity, 8), 0, 0);
                ImageView ask_img = mask.findViewById(R.id.ask_img);
                TextView ask_cont = mask.findViewById(R.id.ask_cont);

                TextView ask_count = mask.findViewById(R.id.ask_count);
                // An answer count of 0 leaves the count text empty rather than showing "0个回答".
                if (obj_ask_item.optInt("reply_num") == 0) {
                    ask_count.setText("");
                } else {
                    ask_count.setText(StringHelper.format("%d个回答", obj_ask_item.optInt("reply_num")));
                }

                ask_img.setImageResource(R.drawable.detail_wen2_266);
                LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) ask_img.getLayoutParams();
                // The question icon is forced to a 15dp square, whatever size the inflated layout
                // gives it.
                imglp.width = imglp.height = DensityUtils.dp2px(activity, 15);
                ask_img.setLayoutParams(imglp);
                ask_cont.setText(obj_ask_item.optString("content"));
                llAskList.addView(mask);
                if (++count >= 2) {
                    break;
                }
            }
            if (ask_num > 0) {
                TextView tv = new TextView(this);
                int top_bottom_padding = DensityUtils.dp2px(activity, 5);
                int left_right_padding = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, left_right_padding, 0, DensityUtils.dp2px(activity, 15));
                tv.setPadding(left_right_padding, top_bottom_padding, left_right_padding, top_bottom_padding);
                tv.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tv.setTextSize(14);
                tv.setTextColor(Color.parseColor("#2c2d2e"));
                tv.setLayoutParams(lp);
                tv.setText(StringHelper.format("全部%d条", ask_num));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("store_id", storeID);
                        bundle.putString("store_name", storeName);
                        CommonUtils.checkLogin(TenantDetailActivity.this.activity, AskListActivity.class, bundle, 3, 0);
                    }
                });
            }
        }

        llAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("store_id", storeID);
                bundle.putString("store_name", storeName);
                CommonUtils.checkLogin(TenantDetailActivity.this.activity, AskListActivity.class, bundle, 3, 0);
            }
        });
        loadPortfolio(detailData);

        //prize
        final JSONArray prizes_array = detailData.optJSONArray("prize");
        if (prizes_array != null && prizes_array.length() > 0) {
            groupBuyDivider.setVisibility(View.GONE);
            giftDivider.setVisibility(View.VISIBLE);

            giftDivider.setVisibility(View.GONE);
            llGiftLayout.setVisibility(View.VISIBLE);
            llGiftLayout.setVisibility(View.GONE);
            final int length = prizes_array.length();
            final LayoutInflater inflater = LayoutInflater.from(activity);
            // Old gift rows are removed before rebuilding. The addView calls that follow request
            // the layout pass.
            llGiftContent.removeAllViewsInLayout();
            for (int i = 0; i < length; i++) {
                final View root;
                // With a null parent the layout params from the item's root XML are dropped, and
                // llGiftContent's default LinearLayout params apply.
                root = inflater.inflate(R.layout.tenant_detail_gift_item_layout, null);
                final JSONObject prize = prizes_array.optJSONObject(i);
                ImageView icon = (ImageView) root.findViewById(R.id.iv_gift_icon);
                final View iv_arrow = root.findViewById(R.id.iv_arrow);
                final TextView btnAppoint = (TextView) root.findViewById(R.id.appoint);
                TextView tvTitle = (TextView) root.findViewById(R.id.tv_tenant_gift_dingdan);
                tvTitle.setText(prize.optString("title"));
                if (prize.optInt("type") == 1) {
                    icon.setImageResource(R.drawable.icon_gift_yuyue);
                } else {
                    icon.setImageResource(R.drawable.icon_gift_dingdan);
                }
                String url = prize.optString("url");
                // Click handling order: a url opens MyBoxActivity with query parameters added.
                // With no url, type 1 behaves like tapping the floating buy button. Otherwise the
                // arrow is hidden and the button gets no listener.
                if (!TextUtils.isEmpty(url)) {
                    root.setTag(url);
                    btnAppoint.setOnClickListener((v) -> {
                        // the url is tagged on the item root, not on the button
                        String tag = root.getTag().toString();
                        // A url that already has a query gets "&", any other gets "?". For
                        // example, "page?x=1" becomes "page?x=1&mobile=105&user_id=…", and "page"
                        // becomes "page?mobile=105&user_id=…". user_id is "0" when none is stored.
                        if (tag.contains("?")) {
                            tag = tag + "&mobile=" + 105 + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        } else {
                            tag = tag + "?mobile=" + 105 + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        }
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("appointment_source", resolveAppointmentSource(source));
                        intent.putExtra("url", tag);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    });
                } else if (prize.optInt("type") == 1) {
                    btnAppoint.setOnClickListener((v) -> {
                        btFloatBuy.performClick();
                    });
                } else {
                    iv_arrow.setVisibility(View.GONE);
                }
                // A prize row without a title is built and given listeners but never added.
                if(!TextUtils.isEmpty(prize.optString("title"))){
                    llGiftContent.addView(root);
                }
            }

        } else {
            llGiftLayout.setVisibility(View.GONE);
            giftDivider.setVisibility(View.GONE);
            groupBuyDivider.setVisibility(View.VISIBLE);
            groupBuyDivider.setVisibility(View.GONE);
        }

        //group buy
        JSONArray groupBuyArray = detailData.optJSONArray("act");
        // Entries are appended to groupBuyList, which starts empty as a field and is not cleared
        // here.
        if (groupBuyArray != null && groupBuyArray.length() > 0) {
            hasGroupBuys = true;
            llGroupBuy.setVisibility(View.VISIBLE);

            llGroupBuy.setVisibility(View.GONE);

            // Category 16 shows llTuan16 and every other category shows llTuan. Only one of them
            // is made visible here.
            if(currentCate == 16){
                llTuan16.setVisibility(View.VISIBLE);
            }else{
                llTuan.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < groupBuyArray.length(); i++) {
                groupBuyList.add(groupBuyArray.optJSONObject(i));
            }
            // The count shows the full array length, e.g. "(7)", including entries that are null.
            tuanNum.setText("(" + groupBuyArray.length() + ")");
            LogUtils.d("groupBuyArray","groupBuyArray-->"+groupBuyArray.toString());
            LogUtils.d("groupBuyArray","groupBuyList-->"+groupBuyList.toString());
            LogUtils.d("groupBuyArray","groupBuyList.size()-->"+groupBuyList.size());
            // The "all group buys" rows appear only above 5 entries: 6 shows them, 5 hides them.
            // Both variants are toggled together.
            if (groupBuyList.size() > 5) {
                buyMore.setVisibility(View.VISIBLE);
                buyMore16.setVisibility(View.VISIBLE);
            } else {
                buyMore.setVisibility(View.GONE);
                buyMore16.setVisibility(View.GONE);
            }
            buyAdapter.notifyDataSetChanged();
        } else {
            hasGroupBuys = false;
            llTuan.setVisibility(View.GONE);
            llTuan16.setVisibility(View.GONE);
            llGroupBuy.setVisibility(View.GONE);

        }
        // The height is read 300 ms later so that a layout pass has run first. Reading it right
        // away could return the height from before the new rows were added, or 0 on first display.
        llTuan16.postDelayed(new Runnable() {
            @Override
            public void run() {
                tuanOldHeight = llTuan16.getMeasuredHeight();
            }
        },300);
        //课程
        if(true){
            JSONArray courseArray = detailData.optJSONArray("course");
            if(courseArray != null && courseArray.length() > 0){
                hasCourses = true;
                llCourseIntroductionLayout.setVisibility(View.VISIBLE);
                int length = courseArray.length();
                for (int i = 0; i < length; i++) {
                    courseList.add(courseArray.optJSONObject(i));
                }
                courseNum.setText("("+length+")");
                courseAdapter.notifyDataSetChanged();
            }else{
                hasCourses = false;
                llCourseIntroductionLayout.setVisibility(View.GONE);
            }
        }

        //其他门店
        JSONArray otherStoreArray = this.detailData.optJSONArray("other_store");
        if (otherStoreArray != null && otherStoreArray.length() > 0) {
            llOtherStoreLayout.setVisibility(View.VISIBLE);
            // One other store shows a plain label. More than one shows the count, e.g. "(3家)" for
            // three stores.
            if (otherStoreArray.length() == 1) {
                tvOtherStore.setText("查看其他门店");
            } else {
                tvOtherStore.setText(StringHelper.format("查看其他门店(%d家)", otherStoreArray.length()));
            }


        } else {
            llOtherStoreLayout.setVisibility(View.GONE);
        }

        //science
        final JSONArray konwArray = this.detailData.optJSONArray("science");
        // A new adapter and layout manager are set on each call, so the list always reflects this
        // payload.
        if (konwArray != null && konwArray.length() > 0) {
            LogUtils.d("konwArray",konwArray.toString());
            llKnow.setVisibility(View.VISIBLE);
            hasKnow = true;
            KnowItemAdapter adapter = new KnowItemAdapter(activity, konwArray);
            knowRecycler.setAdapter(adapter);
            knowRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            adapter.notifyDataSetChanged();
        } else {
            hasKnow = false;
            llKnow.setVisibility(View.GONE);
        }

        //资质
        final JSONObject certificate = this.detailData.optJSONObject("certificate");
        // The qualification row appears only for a non-empty certificate with is_show == 1. Its
        // url is read at click time.
        if (certificate != null && certificate.length() > 0) {
            if (certificate.optInt("is_show") == 1) {
                LogUtils.d("certificate",certificate.toString());

                ll_business_qualification.setVisibility(View.VISIBLE);
                ll_business_qualification.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", certificate.optString("url"));
                        startActivity(intent);
                    }
                });
            } else {
                ll_business_qualification.setVisibility(View.GONE);
            }
        } else {
            ll_business_qualification.setVisibility(View.GONE);
        }

        loadTeachers(detailData);
        refreshComments(detailData);
        loadFreePlay(detailData);


        //store info
        final JSONObject store_info = detailData.optJSONObject("store_info");
        // store_info is dereferenced without a null check, so the payload must carry it as an
        // object.
        goToMore = store_info.optString("url");
        String pic = store_info.optString("pic");
        // INVISIBLE keeps the arrow's space so the row layout stays the same whether or not a url
        // exists.
        if (!TextUtils.isEmpty(goToMore)) {
            more.setVisibility(View.VISIBLE);
            llBusinessShow.setClickable(true);
        } else {
            more.setVisibility(View.INVISIBLE);
            llBusinessShow.setClickable(false);
        }
        tvStoreInfo.setText(store_info.optString("content"));
        imgStore.setBorderRadius(DensityUtils.dp2px(activity,2));
        ImageInjector.with(getApplicationContext()).tag("品牌介绍图@" + this.getClass().getCanonicalName()).load(pic).placeholder(R.drawable.head_default).into(imgStore);

        JSONArray intros = store_info.optJSONArray("intros");
        int _5dp = DensityUtils.dp2px(activity,5);
        // Old intro rows are removed only when new intros exist. An empty or missing list leaves
        // the previous rows in place.
        if (intros != null && intros.length() > 0) {
            llUpperContent.removeAllViews();
            for (int i = 0; i < intros.length(); i++) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins make the gap between neighbouring rows 10dp while the outer edges stay
                // flush. A single intro takes the first branch: 0 top, 5dp bottom.
                if (i == 0) {
                    lp2.topMargin = 0;
                    lp2.bottomMargin = _5dp;
                } else if (i == intros.length() - 1) {
                    lp2.topMargin = _5dp;
                    lp2.bottomMargin = 0;
                } else {
                    lp2.bottomMargin = _5dp;
                    lp2.topMargin = _5dp;
                }

                textView.setLayoutParams(lp2);
                textView.setTextColor(Color.parseColor("#2c2d2e"));
                // opt(i) returns a non-null value for an index in range. Non-string items are
                // shown as their string form.
                String text = intros.opt(i).toString();
                BulletSpan span = new BulletSpan(DensityUtils.dp2px(activity,4), Color.parseColor("#BDBDBD"));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
                // The bullet span covers the whole text, using a 4dp gap and a grey bullet.
                stringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(stringBuilder);
                llUpperContent.addView(textView);
            }
        }


        resolveSitesDiscoveryViewV250(detailData);
        //标签切换
        resolveTabV250();
        resolveOtherDataV250(detailData);

        resolveServicesV250(detailData.optJSONArray("service"));

        //底部控件
        final JSONObject error_info = detailData.optJSONObject("store_error");
        errorReport(error_info);

        btFloatBuy.setText(detailData.optString("btn_msg"));
        btFloatBuy2.setText(detailData.optString("btn_msg"));
        LogUtils.d("早教按钮",detailData.optString("btn_click"));
        // Only btn_click == 1 gives the enabled styling. Any other value greys both buttons and
        // the gift button. getGiftIsClick is never set back to true in this method.
        if(detailData.optInt("btn_click") == 1){
            btFloatBuy.setBackground(normal);
            btFloatBuy2.setBackgroundColor(Color.parseColor("#FFF1E6"));
            btFloatBuy2.setTextColor(Color.parseColor("#FF6101"));
        }else{
            btFloatBuy.setBackground(gray);
            getGift.setBackground(getResources().getDrawable(R.drawable.tenant_appoint_291_2));
            getGiftIsClick = false;
            btFloatBuy2.setBackground(gray);
            btFloatBuy2.setTextColor(Color.parseColor("#ffffff"));
        }

        //双按钮
        final int is_bonus = detailData.optInt("is_bonus");
        final JSONObject bonusData = detailData.optJSONObject("bonus_info");
        // The double button needs both is_bonus == 1 and a bonus_info object. Otherwise the single
        // buy button is shown, and the side paddings change with it.
        if (is_bonus == 1 && bonusData != null) {
            LogUtils.d("bonusData",bonusData.toString());
            hasBonus = true;
            llFloatCustomerService.setPadding(DensityUtils.dp2px(activity,15), 0, DensityUtils.dp2px(activity,15), 0);
            llFloatAppraise.setPadding(DensityUtils.dp2px(activity,10), 0, DensityUtils.dp2px(activity,20), 0);
            btFloatBuy.setVisibility(View.GONE);
            doubleBtn.setVisibility(View.VISIBLE);
            bonusName.setText(bonusData.optString("btn"));
            bonusAname.setText(bonusData.optString("msg"));
            bonusUrl = bonusData.optString("url");
            secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_id = SPUtils.getString(activity, "user_id", "0");
                    SPUtils.getString(activity, "mobile_state", "0");
                    // An empty or "0" user_id counts as logged out. The login screen is opened
                    // with request code 1001.
                    if (TextUtils.isEmpty(user_id) || "0".equals(user_id)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("need_phone", 0);
                        intent.putExtra("third_show", 1);
                        startActivityForResult(intent, 1001);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", bonusData.optString("url"));
                        startActivity(intent);
                    }
                }
            });
        } else {
            hasBonus = false;
            btFloatBuy.setVisibility(View.VISIBLE);
            doubleBtn.setVisibility(View.GONE);
            llFloatCustomerService.setPadding(DensityUtils.dp2px(activity,30), 0, DensityUtils.dp2px(activity,15), 0);
            llFloatAppraise.setPadding(DensityUtils.dp2px(activity,15), 0, DensityUtils.dp2px(activity,35), 0);
            // Category 16 reshapes the single buy button to wrap its height with 8dp vertical
            // padding and its own background.
            if(currentCate == 16){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btFloatBuy.getLayoutParams();
                layoutParams.setMargins(DensityUtils.dp2px(activity,10),0,DensityUtils.dp2px(activity,15),0);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                btFloatBuy.setTextSize(17);
                btFloatBuy.setPadding(0,DensityUtils.dp2px(activity,8),0,DensityUtils.dp2px(activity,8));
                btFloatBuy.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            }
        }

        resolveHeadDataV250(detailData);


        detailData.optInt("show_tuan");

        groupBuyUrl = detailData.optString("tuan_url");
        groupBuyUrl = groupBuyUrl + AppUtils.getCommonParams(this);
        LogUtils.e("TenantDetail", "tuan_url: " + groupBuyUrl);
        // This is posted before the offset blocks below. When the views are attached they share
        // one queue, so the reset runs first and the screen positions are measured from the top.
        slvScroll.post(() -> slvScroll.scrollTo(0, 0));
        // Section offsets are read in posted blocks so they see the finished layout. Each one is
        // the screen Y minus floatingTopHeight, so scrolling there puts the section just below the
        // floating header. For example, screen Y 1200 with floatingTopHeight 150 gives 1050. A
        // section that ends up GONE gets 0.
        llKnow.post(()->{
            int[] location = new int[2];
            llKnow.getLocationOnScreen(location);
            knowY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","knowY-->"+location[1]);
            if(llKnow.getVisibility() == View.GONE){
                knowY        = 0;
            }
        });
        llShowcase.post(()->{
            int[] location = new int[2];
            llShowcase.getLocationOnScreen(location);
            teachersY = location[1] - floatingTopHeight;
            LogUtils.d("师资坐标","teachersY-->"+location[1]);
            if(hasKnow){
                // _11dp is added only when an earlier optional section is visible. hasTeachers,
                // hasComments and hasGroupBuys are read when each block runs, not when it is
                // posted.
                teachersY += _11dp;
            }
            if(llShowcase.getVisibility() == View.GONE){
                teachersY        = 0;
            }
        });
        llCommentAll.post(()->{
            int[] location = new int[2];
            llCommentAll.getLocationOnScreen(location);
            commentY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","commentY-->"+location[1]);
            if(hasKnow|| hasTeachers){
                commentY += _11dp;
            }
            if(llCommentAll.getVisibility() == View.GONE){
                commentY        = 0;
            }
        });
        // Only the tuan module that matches the category is measured. Both variants write the same
        // tuanY.
        if(currentCate == 16){
            llTuan16.post(()->{
                int[] location = new int[2];
                llTuan16.getLocationOnScreen(location);
                tuanY = location[1] - floatingTopHeight;
                LogUtils.d("坐标初始化","tuanY16-->"+location[1]);
                if(hasKnow || hasTeachers || hasComments){
                    tuanY += _11dp;
                }
                if(llTuan16.getVisibility() == View.GONE){
                    tuanY    = 0;
                }
            });
        }else{
            llTuan.post(()->{
                int[] location = new int[2];
                llTuan.getLocationOnScreen(location);
                tuanY = location[1] - floatingTopHeight;
                LogUtils.d("坐标初始化","tuanY-->"+location[1]);
                if(hasKnow || hasTeachers || hasComments){
                    tuanY += _11dp;
                }
                if(llTuan.getVisibility() == View.GONE){
                    tuanY    = 0;
                }
            });

        }
        llCourseIntroductionLayout.post(()->{
            int[] location = new int[2];
            llCourseIntroductionLayout.getLocationOnScreen(location);
            courseY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","courseY-->"+location[1]);
            if(hasKnow || hasTeachers || hasComments || hasGroupBuys){
                courseY += _11dp;
            }
            if(llCourseIntroductionLayout.getVisibility() == View.GONE){
                courseY    = 0;
            }
        });
        JSONObject shareInfo = detailData.optJSONObject("share_info");
        if(shareInfo != null){
            LogUtils.d("shareInfo",shareInfo.toString());
            // share_type -1 hides both share buttons. When share_info is missing, both buttons
            // keep their current visibility.
            if(shareInfo.optInt("share_type") == -1){
                immersiveShare.setVisibility(View.GONE);
                imgTopShare.setVisibility(View.GONE);
            }else{
                immersiveShare.setVisibility(View.VISIBLE);
                imgTopShare.setVisibility(View.VISIBLE);
            }
        }

        loadRelatedSuggestion(detailData);
        joinGroup(detailData);

    }

    private ImageView more;
}
