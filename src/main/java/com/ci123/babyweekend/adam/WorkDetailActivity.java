/*
 * Shows the detail page of one work. onCreate binds every view in initViews, then initData fetches
 * the work by its work_id, and dataProcessing fills the media banner, intro, author block, store
 * list and linked activity from the returned JSON. The response is kept in workData, which the
 * shared onClick handler and the expand span read later for the buy, dial, share and
 * show-full-text actions. The window callbacks shift the top bar below a notch and lift the bottom
 * bar above the navigation bar. initViews must run before initData, because the request callback
 * writes to views and layout params that initViews caches.
 */
package com.ci123.babyweekend.adam;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.AppointmentFragment;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.async.data.AutoRecyclingMessage;
import com.ci123.babyweekend.banner.WorkBannerViewHolder;
import com.ci123.babyweekend.banner.WorkBannerViewHolderCreator;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles the back, buy, phone and share views that initViews registers. Views built
 * at run time, such as store rows, get their own anonymous listeners.
 */
public class WorkDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pages are built from bannerList. The same list is handed to WorkBannerViewHolderCreator and
     * read by the page-change listener, so a page position is also an index into it.
     */
    private BannerViewPager<JSONObject,WorkBannerViewHolder> bannerViewPager;
    private List<JSONObject> bannerList = new ArrayList<>();

    private RelativeLayout bottom, top;
    private FrameLayout bannerFl;
    /**
     * Cached in initViews and changed later: bottomParams in onWindowFocusChanged, bannerParams
     * when the first banner height is set.
     */
    private LinearLayout.LayoutParams bottomParams, bannerParams;

    private TextView workTitle,workTime,workLike,switchTab,bt_float_buy;
    private ImageView authorImg;
    private LinearLayout authorLL,stuLL,teacherLL,ll_bottom_kefu,ll_bottom_share;
    private TextView authorName,authorAge,authorLable,stuName,stuLabel,stuAge,teacherLable,skipText;
    private LinearLayout store_ll,storeList;

    //活动信息
    private LinearLayout actLL, leader_board;
    private TextView actTitle, actName, leader_board_name, act_price, act_symbol, act_sold;
    private ImageView actImg, leader_board_img;

    /**
     * Type codes passed to createTag. Any other value yields an unstyled TextView.
     */
    private static final int TYPE_TAG_VIP = 1;
    private static final int TYPE_TAG_NORM = 0;
    /**
     * Page count shown as the "current/total" counter over the banner.
     */
    private int tabNum = 0;
    /**
     * Indexed by show_level minus one, so show_level 1 maps to the first entry.
     */
    private int[] levelIcons = new int[]{R.drawable.merchant_icon_d4, R.drawable.merchant_icon_d3, R.drawable.merchant_icon_d2, R.drawable.merchant_icon_d1};

    /**
     * Starts as an empty object, so a click before the response arrives finds no keys, and the
     * opt* calls return their defaults instead of throwing.
     */
    private JSONObject workData = new JSONObject();
    /**
     * storeID starts at "0", is replaced by the "store_id" intent extra, then by the response's
     * store_id when that key is present. It is later sent to the appointment bundle and to the
     * share links.
     */
    private String storeID = "0", mobile,source,origin,storeOrigin;

    private AppCompatActivity appCompatActivity;
    private Activity activity;

    private Drawable normal,gray;

    private FrameLayout llLoadingLayout;
    private ImageView loadingImg;

    private String subTitle; //简介

    /**
     * Written by the OnOptimizeCallback in onAttachedToWindow and read in onWindowFocusChanged,
     * which normally runs after attachment.
     */
    private int navBarHeight;  // 底导航高度

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        // The same instance is stored under two types: activity for Glide and intents,
        // appCompatActivity for the support fragment manager.
        activity = WorkDetailActivity.this;
        appCompatActivity = WorkDetailActivity.this;
        // Views are bound first because initData's response callback touches them.
        initViews();
        initData();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 头部距离上面
        ImmersiveHelper.optimize(WorkDetailActivity.this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Only on notched screens the top bar moves down by the notch height plus 20 px. A
                // notch of 80 px adds 100 px. The margin is increased with +=, so each run of this
                // callback adds the offset again.
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    int topDistance = notchProperty.getNotchHeight() + 20;
                    topParams.topMargin += topDistance;
                    top.setLayoutParams(topParams);
                }
            }
        }, Color.WHITE, new OnOptimizeCallback(){
            @Override
            public void onOptimized(int systemUiVisibility, boolean statusBarFontDark ,int navibarHeight) {
                // Kept for onWindowFocusChanged, which applies it to the bottom bar.
                navBarHeight = navibarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, but it assigns the margin rather than adding to it, so
        // repeated calls leave the same value. The margin is set only when a navigation bar is
        // shown and the screen has a notch.
        if (NavigationBarHelper.isNavBarShow(WorkDetailActivity.this) && ImmersiveHelper.hasNotch(WorkDetailActivity.this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    private void initViews(){
        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom);
        // Kept so the bottom margin can be changed later without fetching the params again.
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        bannerViewPager = findViewById(R.id.detail_banner);
        bannerFl = findViewById(R.id.banner_fl);
        switchTab = findViewById(R.id.switch_tab);
        // The banner's parent FrameLayout is resized, not the pager itself. The cast assumes the
        // parent is a LinearLayout.
        bannerParams = (LinearLayout.LayoutParams) bannerFl.getLayoutParams();

        workTitle = findViewById(R.id.work_title);
        workTime = findViewById(R.id.work_time);
        workLike = findViewById(R.id.work_like);
        findViewById(R.id.back_ll).setOnClickListener(this);
        authorLL = findViewById(R.id.author_ll);
        authorImg = findViewById(R.id.author_img);

        authorName = findViewById(R.id.author_name);
        authorLable = findViewById(R.id.author_lable);
        authorAge = findViewById(R.id.author_age);
        stuLL = findViewById(R.id.stu_ll);
        stuName = findViewById(R.id.stu_name);
        stuLabel = findViewById(R.id.stu_label);
        stuAge = findViewById(R.id.stu_age);
        teacherLable = findViewById(R.id.teacher_lable);
        teacherLL = findViewById(R.id.teacher_ll);
        skipText = findViewById(R.id.skip_text);

        storeList = findViewById(R.id.store_list);
        store_ll = findViewById(R.id.store_ll);

        actLL = findViewById(R.id.act_ll);
        leader_board = findViewById(R.id.leader_board);
        actTitle = findViewById(R.id.act_title);
        actName = findViewById(R.id.act_name);
        leader_board_name = findViewById(R.id.leader_board_name);
        act_price = findViewById(R.id.act_price);
        act_symbol = findViewById(R.id.act_symbol);
        act_sold = findViewById(R.id.act_sold);
        actImg = findViewById(R.id.act_img);
        leader_board_img = findViewById(R.id.leader_board_img);
        ll_bottom_share = findViewById(R.id.ll_bottom_share);
        ll_bottom_kefu = findViewById(R.id.ll_bottom_kefu);

        bt_float_buy = findViewById(R.id.bt_float_buy);
        ll_bottom_share.setOnClickListener(this);
        ll_bottom_kefu.setOnClickListener(this);
        bt_float_buy.setOnClickListener(this);

        // Backgrounds for the buy button: normal when the server marks it clickable, gray when it
        // is disabled or after an appointment finishes.
        normal = getResources().getDrawable(R.drawable.detail_purchase_btn_enable_bg_v291);
        gray = getResources().getDrawable(R.drawable.tenant_appoint_291);

        llLoadingLayout = findViewById(R.id.ll_loading_layout);
        loadingImg = findViewById(R.id.loading);
        // The animated loading overlay stays visible until a successful response hides it in
        // initData.
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);
        llLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void initData(){
        // A missing user_id counts as "0", the same value onClick treats as logged out.
        String userID = SPUtils.getString(WorkDetailActivity.this,"user_id","0");
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle. Absent keys then fall back to "0".
        String workID = getIntent().getExtras().getString("work_id","0");
        storeID = getIntent().getExtras().getString("store_id","0");
        source = getIntent().getExtras().getString("source","0");
        origin = getIntent().getExtras().getString("origin","0");

        // Fixed value later sent as "s" in the appointment bundle.
        storeOrigin = "32";

        // The saved coordinates default to empty strings, so lat and lon are sent empty when no
        // location is stored.
        String workUrl = "https://www.weekend-app.example/ios/weekend/works_info.php?user_id="+userID+"&work_id="+workID+"&lat="+ SPUtils.getString(activity, "cur_lat", "")+"&lon="+SPUtils.getString(activity, "cur_lng", "");
        LogUtils.d("WorkDetailActivity","workUrl-->"+workUrl);
        HttpUtils.getInstance(WorkDetailActivity.this).doAsyncGet(workUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only ret == 1 fills the page and hides the loader. Any other result, or a failed
                // request, leaves the loading overlay on screen.
                if(null != response && response.optInt("ret") == 1){
                    LogUtils.d("initData",response.toString());
                    JSONObject data = response.optJSONObject("data");
                    dataProcessing(data);
                    llLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * sceenWidth is measured once per load. oldHeight holds the banner height the last animation
     * ended at, so the next animation starts from it.
     */
    private int sceenWidth,oldHeight = 0;
    ValueAnimator va ;
    private void dataProcessing(final JSONObject data){
        // Stored for the click handlers and the expand span, which read it after this method
        // returns.
        workData =data;
        subTitle =data.optString("intro"); //简介
        mobile = data.optString("user_tel");
        // Keeps the intent's store id when the response has no store_id.
        storeID = data.optString("store_id", storeID);
        JSONArray mediaArr = data.optJSONArray("media");

        bt_float_buy.setText(data.optString("btn_msg"));
        // btn_click 0 grays the button, and any other value shows the normal background. onClick
        // only acts when btn_click is exactly 1.
        if (data.optInt("btn_click") == 0){
            bt_float_buy.setBackground(gray);
        }else {
            bt_float_buy.setBackground(normal);
        }

        //banner
        bannerList.clear();
        for (int I = 0; I < mediaArr.length(); I++){
            bannerList.add(mediaArr.optJSONObject(I));
        }

        sceenWidth = MyUtils.getWidth(WorkDetailActivity.this);
        // The banner keeps the first media item's aspect ratio at full screen width, using integer
        // math. For example, a 1080 px screen and 750x1000 media give 1080*1000/750 = 1440 px. A
        // media list with no items, or a width of 0, cannot pass this line.
        int att = sceenWidth * bannerList.get(0).optInt("height") / bannerList.get(0).optInt("width");
        bannerParams.height = att;
        bannerFl.setLayoutParams(bannerParams);
        oldHeight = att;

        LogUtils.d("WorkDetailActivity","bannerList-->"+bannerList.toString());

        // The counter total comes from the media array, and the first page is labelled "1/total".
        tabNum = mediaArr.length();
        switchTab.setText("1/" + tabNum);
        // Auto-play is off, so pages change only when the user swipes. The indicator is hidden,
        // and the counter text is shown instead.
        bannerViewPager
                .setAutoPlay(false)
                .setInterval(3000)
                .setScrollDuration(1000)
                .setIndicatorVisibility(View.GONE)
                .setIndicatorSliderRadius(DensityUtils.dp2px(WorkDetailActivity.this, 4), DensityUtils.dp2px(WorkDetailActivity.this, 2))
                .setIndicatorSliderGap(DensityUtils.dp2px(WorkDetailActivity.this, 5))
                .setHolderCreator(new WorkBannerViewHolderCreator(WorkDetailActivity.this, bannerList))
                .setOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        LogUtils.d("WorkActivity","第" + position + "张");
                        // position is zero-based, so page 0 reads "1/total".
                        switchTab.setText((position + 1)+ "/" + tabNum);

                        // Each media item may have a different aspect ratio. The target height
                        // uses the same width-scaled formula as the first page.
                        int attNew = sceenWidth * bannerList.get(position).optInt("height") / bannerList.get(position).optInt("width");
                        // Animates the frame's height from the previous page's height to the new
                        // one over 500 ms. requestLayout on every frame makes the parent
                        // re-measure.
                        va = ValueAnimator.ofInt(oldHeight, attNew);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (Integer) valueAnimator.getAnimatedValue();
                                bannerFl.getLayoutParams().height = value;
                                bannerFl.requestLayout();
                            }
                        });
                        va.setDuration(500);
                        va.start();

                        // Updated right away, not when the animation ends. A quick second swipe
                        // starts from this target, not from the height shown mid-animation.
                        oldHeight = attNew;
                    }
                })
                .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                    @Override
                    public void onPageClick(int position) {

                    }
                })
                .create(bannerList);

        //标题
        workTitle.setMaxLines(50);
        ViewTreeObserver vto = workTitle.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the check runs only on the first draw after this
                // point. By then the intro text set below has already been laid out.
                workTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = workTitle.getLineCount();
                // Intros longer than 5 lines are cut to 5 with an expand link. Shorter ones stay
                // as they are.
                if(lineCount > 5){
                    makeTextViewResizable(workTitle,5, "查看全文");
                }
                return true;
            }
        });
        // optString returns "" for a missing key, so a missing or empty intro hides the title
        // view.
        if(data.optString("intro") != null && data.optString("intro").length()>0){
            workTitle.setVisibility(View.VISIBLE);
            workTitle.setText(data.optString("intro"));
        }else{
            workTitle.setVisibility(View.GONE);
        }

        workTime.setText(data.optString("create_day"));

        //用户标签
        int authorType = data.optInt("author_type");
        JSONObject teacherData = data.optJSONObject("teacher");
        LinearLayout.LayoutParams imgLP = (LinearLayout.LayoutParams) authorImg.getLayoutParams();

        if (authorType == 1) {
            stuLL.setVisibility(View.VISIBLE);
            stuName.setText(data.optString("author"));
            stuAge.setText(data.optString("age"));

            // Without a teacher object, the teacher card and label are hidden, and only the
            // student row shows.
            if (null != teacherData) {
                authorName.setText(teacherData.optString("name"));
                authorAge.setText(teacherData.optString("age"));
                teacherLable.setVisibility(View.VISIBLE);

                //获取作者（老师）头像
                Glide.with(activity).load(teacherData.optString("avatar")).placeholder(R.drawable.head_default).into(authorImg);
                teacherLL.setVisibility(View.VISIBLE);
                teacherLL.setBackgroundResource(R.drawable.bg_work_author);
                teacherLL.setPadding(DensityUtils.dp2px(activity, 12), DensityUtils.dp2px(activity, 12), DensityUtils.dp2px(activity, 12), DensityUtils.dp2px(activity, 12));
                // The avatar is 58 dp square. imgLP is changed in place, with no setLayoutParams
                // call.
                imgLP.width = imgLP.height = DensityUtils.dp2px(activity, 58);

                skipText.setVisibility(View.GONE);
                // The label shows the teacher's age field and is styled with the secondary
                // background. The subhead then replaces the age text set a few lines above.
                authorLable.setText(teacherData.optString("age"));
                authorLable.setBackgroundResource(R.drawable.bg_work_tea_second);

                authorAge.setText(teacherData.optString("subhead"));

                //老师个人主页
                teacherLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", teacherData.optString("teacher_url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                teacherLL.setVisibility(View.GONE);
                teacherLable.setVisibility(View.GONE);
            }
        }else if(authorType == 2){ //老师

            authorName.setText(data.optString("author"));
            authorAge.setText(data.optString("age"));
            stuLL.setVisibility(View.GONE);
            teacherLable.setVisibility(View.GONE);
            //获取作者（老师）头像
            Glide.with(activity).load(data.optString("avatar")).placeholder(R.drawable.head_default).into(authorImg);

            // Clears the card background and padding, which the type 1 branch sets.
            teacherLL.setBackgroundResource(0);
            teacherLL.setPadding(0,0,0,0);
            imgLP.width = imgLP.height = DensityUtils.dp2px(activity, 58);

            // Shown only in the teacher-author case. It is hidden when a student work has a
            // teacher card.
            skipText.setVisibility(View.VISIBLE);
            authorLable.setText("老师");
            authorLable.setBackgroundResource(R.drawable.bg_work_tea);

            //老师个人主页
            teacherLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url",data.optString("teacher_url"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }

        //门店
        JSONArray storesArr = data.optJSONArray("stores");
        if(storesArr != null && storesArr.length()>0){
            store_ll.setVisibility(View.VISIBLE);

            // Clears rows from an earlier response before inflating new ones.
            storeList.removeAllViews();
            for (int i = 0; i < storesArr.length(); i++){
                // Declared final because the row's click listener reads it after the loop moves
                // on.
                final JSONObject storeObject = storesArr.optJSONObject(i);
                LogUtils.d("WorkDetailActivity","storeObject-->"+storeObject);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated against storeList so the row gets the parent's layout params, but
                // attachToRoot is false. The row is added only after it is fully filled.
                View storeView = inflater.inflate(R.layout.item_work_store, storeList, false);
                ImageView store_img = storeView.findViewById(R.id.store_img);
                ImageView store_level =  storeView.findViewById(R.id.store_level);
                ImageView bonusPic = storeView.findViewById(R.id.bonus_pic);
                TextView store_name =  storeView.findViewById(R.id.store_name);
                TextView text_appointment_num =  storeView.findViewById(R.id.text_appointment_num);
                TextView text_distance =  storeView.findViewById(R.id.text_distance);
                TextView arrival_gift_info = storeView.findViewById(R.id.arrival_gift_info);
                LinearLayout store_ticket = storeView.findViewById(R.id.store_ticket);
                LinearLayout gift_arrival_ll = storeView.findViewById(R.id.gift_arrival_ll);
                LinearLayout tag_box =  storeView.findViewById(R.id.tag_box);
                TextView text_tag_vip =  storeView.findViewById(R.id.text_tag_vip);
                TextView text_tag_1 =  storeView.findViewById(R.id.text_tag_1);
                TextView text_tag_2 =  storeView.findViewById(R.id.text_tag_2);
                TextView text_tag_3 =  storeView.findViewById(R.id.text_tag_3);
                View diver =  storeView.findViewById(R.id.diver);
                LinearLayout store_leader_board =  storeView.findViewById(R.id.store_leader_board);
                ImageView store_leader_board_img =  storeView.findViewById(R.id.store_leader_board_img);
                TextView store_leader_board_name =  storeView.findViewById(R.id.store_leader_board_name);

                // Every row except the last shows a divider underneath.
                if (i == storesArr.length()-1){
                    diver.setVisibility(View.GONE);
                }else {
                    diver.setVisibility(View.VISIBLE);
                }

                //门店跳转
                storeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, TenantDetailActivity.class);
                        intent.putExtra("store_id", storeObject.optString("id"));
                        intent.putExtra("origin", 8);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });

                //获取门店头像
                Glide.with(activity).load(storeObject.optString("pic"))
                        .apply(new RequestOptions()
                        .placeholder(R.drawable.mendian))
                        .into(store_img);
                //获取门店名称
                store_name.setText(storeObject.optString("title"));

                // store_level is shown only when show_level is 1, and then it uses levelIcons[0].
                // Every other value hides the icon.
                if(storeObject.optInt("show_level") == 1){
                    if (storeObject.optInt("show_level") == 0){
                        store_level.setVisibility(View.GONE);
                    }else {
                        store_level.setVisibility(View.VISIBLE);
                        store_level.setImageResource(levelIcons[storeObject.optInt("show_level")-1]);
                    }
                }else {
                    store_level.setVisibility(View.GONE);
                }

                if(storeObject.optString("subscribe_num")!=null) text_appointment_num.setText(storeObject.optString("subscribe_num"));
                else text_appointment_num.setVisibility(View.GONE);

                text_distance.setText(storeObject.optString("juli"));

                // optString gives "" for a missing bonus_pic, which hides the bonus image.
                final String bonusPicStr = storeObject.optString("bonus_pic");
                if(bonusPicStr.length()>0){
                    bonusPic.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(bonusPicStr)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_bonus_pic)).into(bonusPic);
                }else {
                    bonusPic.setVisibility(View.GONE);
                }

                JSONObject medalObj = storeObject.optJSONObject("medal");
                // The medal badge shows only for a non-empty medal object with is_show 1. It then
                // takes the place of the appointment count.
                if (null != medalObj && medalObj.length() > 0) {
                    if(medalObj.optInt("is_show") == 1){
                        LogUtils.d("早教列表",medalObj.toString());
                        store_leader_board.setVisibility(View.VISIBLE);
                        text_appointment_num.setVisibility(View.GONE);

                        // The icon and name backgrounds must be GradientDrawable shapes, and
                        // icon_bg, font_color and font_bg must be colour strings that
                        // Color.parseColor accepts. Otherwise these lines throw.
                        Glide.with(activity).load(medalObj.optString("icon")).placeholder(R.drawable.icon_ranking).into(store_leader_board_img);
                        ((GradientDrawable) store_leader_board_img.getBackground()).setColor(Color.parseColor(medalObj.optString("icon_bg")));

                        store_leader_board_name.setText(medalObj.optString("title"));
                        store_leader_board_name.setTextColor(Color.parseColor(medalObj.optString("font_color")));
                        ((GradientDrawable) store_leader_board_name.getBackground()).setColor(Color.parseColor(medalObj.optString("font_bg")));
                    }else {
                        store_leader_board.setVisibility(View.GONE);
                    }
                } else {
                    leader_board.setVisibility(View.GONE);
                }

                // The VIP tag, when present, is added first, so it sits left of the normal tags.
                tag_box.removeAllViews();
                int vipCount = 0;
                if (storeObject.optInt("vip") == 1){
                    tag_box.setVisibility(View.VISIBLE);
                    tag_box.addView(createTag(TYPE_TAG_VIP));
                    vipCount++;
                }else {
                    // INVISIBLE, not GONE, keeps the tag row's space when the store has neither
                    // VIP nor tags.
                    tag_box.setVisibility(View.INVISIBLE);
                }

                JSONArray tagsArray = storeObject.optJSONArray("tag");
                if (tagsArray != null && tagsArray.length() > 0){
                    //说明有tag
                    int count = tagsArray.length();

                    // Without VIP the box is still invisible here, so it is shown once there is at
                    // least one tag.
                    if (vipCount == 0)
                        tag_box.setVisibility(View.VISIBLE);

                    for (int a = 0; a < count; a++){
                        String tag = tagsArray.optString(a);
                        // Normal tags get their style from createTag and their text from the array
                        // entry.
                        TextView tagTag = createTag(TYPE_TAG_NORM);
                        tagTag.setText(tag);
                        tag_box.addView(tagTag);
                    }

                    int childCount = tag_box.getChildCount();
                    LogUtils.d("WorkDetailActivity","childCount-->"+childCount);
                    for (int b = 1; b < childCount; b++){
                    }
                }

                //购券
                store_ticket.removeAllViews();
                JSONArray ticketArr = storeObject.optJSONArray("ticket");
                LogUtils.d("WorkDetailActivity","ticketArr-->"+ticketArr);
                for(int c = 0; c < ticketArr.length(); c++){
                    LayoutInflater ticketInflater = LayoutInflater.from(activity);
                    View ticketView = ticketInflater.inflate(R.layout.item_work_ticket, store_ticket, false);
                    TextView item_price = ticketView.findViewById(R.id.item_price);
                    TextView item_name = ticketView.findViewById(R.id.item_name);
                    JSONObject ticketObj = ticketArr.optJSONObject(c);
                    LogUtils.d("WorkDetailActivity","ticketObj--》"+ticketObj);
                    item_price.setText(ticketObj.optString("price"));
                    item_name.setText(ticketObj.optString("name"));
                    store_ticket.addView(ticketView);
                }

                // A missing prize_title reads as "" and hides the gift row.
                if (storeObject.optString("prize_title").equals("")){
                    gift_arrival_ll.setVisibility(View.GONE);
                }else {
                    gift_arrival_ll.setVisibility(View.VISIBLE);
                    arrival_gift_info.setText(storeObject.optString("prize_title"));
                }
                storeList.addView(storeView);
            }

            // The linked activity is read only inside this branch. When the work has no stores,
            // only store_ll is hidden, and actLL keeps its layout visibility.
            final JSONObject actObj = data.optJSONObject("act_info");

            LogUtils.d("WorkDetailActivity","actObj-->"+actObj);
            // A null or empty act_info hides the activity card.
            if (null != actObj && actObj.length() > 0) {
                actLL.setVisibility(View.VISIBLE);

                actTitle.setText(actObj.optString("store"));

                Glide.with(activity).load(actObj.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(actImg);
                actName.setText(actObj.optString("name"));

                // Tapping the card opens the activity detail with its type and id, origin code 44
                // and a fixed order_from label.
                actLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, DetailActivity.class);
                        intent.putExtra("act_type", actObj.optString("act_type"));
                        intent.putExtra("act_id", actObj.optString("id"));
                        intent.putExtra("origin", 44);
                        intent.putExtra("order_from", "订单详情");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });

                JSONObject rankObj = actObj.optJSONObject("rank_info");
                // The rank badge has the same rules as the store medal: non-empty, is_show 1,
                // GradientDrawable backgrounds and parseable colour strings.
                if (null != rankObj && rankObj.length() > 0) {
                    if(rankObj.optInt("is_show") == 1){
                        LogUtils.d("早教列表",rankObj.toString());
                        leader_board.setVisibility(View.VISIBLE);

                        Glide.with(activity).load(rankObj.optString("icon")).placeholder(R.drawable.icon_ranking).into(leader_board_img);
                        ((GradientDrawable) leader_board_img.getBackground()).setColor(Color.parseColor(rankObj.optString("icon_bg")));

                        leader_board_name.setText(rankObj.optString("title"));
                        leader_board_name.setTextColor(Color.parseColor(rankObj.optString("font_color")));
                        ((GradientDrawable) leader_board_name.getBackground()).setColor(Color.parseColor(rankObj.optString("font_bg")));
                    }else {
                        leader_board.setVisibility(View.GONE);
                    }
                } else {
                    leader_board.setVisibility(View.GONE);
                }

                // A price of exactly 0 shows the free label and hides the currency symbol. Other
                // prices use Double.toString, so 30 shows as "30.0" and 29.9 as "29.9".
                Double price = actObj.optDouble("real_price");
                if (price == 0d) {
                    act_price.setText("免费");
                    act_symbol.setVisibility(View.GONE);
                } else {
                    act_price.setText(price.toString());
                    act_symbol.setVisibility(View.VISIBLE);
                }
                act_sold.setText(actObj.optString("use_num"));
            } else {
                actLL.setVisibility(View.GONE);
            }
        }else{
            store_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts tv to maxLine lines and ends it with "... " plus expandText, making the last four
     * characters clickable through clickableSpan. Called after the first draw; the work waits for
     * the next global layout, so getLayout is not null. The span range is fixed at four
     * characters, which covers the full text only for a four-character expandText such as the one
     * passed in dataProcessing.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText) {
        // The first call saves the full text in the view's tag, and later calls keep that first
        // value.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself, so the cut happens once per call.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
               // A maxLine of 0 or less keeps only the first line, with a plain, non-clickable
               // expandText.
               if (maxLine <= 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                } else if (tv.getLineCount() >= maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 1) + "... " + expandText;
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(clickableSpan, ss.length()-4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   tv.setText(ss);
                   // Without LinkMovementMethod, taps on a ClickableSpan in a TextView are not
                   // sent to the span.
                   tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }

    /**
     * A null or empty source becomes "source_td". Any other value is passed through unchanged.
     */
    private String resolveAppointmentSource(String source) {
        return TextUtils.isEmpty(source) ? "source_td" : source;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_ll:
                onBackPressed();
                break;
            case R.id.bt_float_buy:
                String userId = SPUtils.getString(WorkDetailActivity.this,"user_id","0");
                SPUtils.getString(WorkDetailActivity.this,"mobile_state","0");
                // An empty user id or "0" counts as logged out. The login screen opens with
                // request code 1001, and nothing is bought.
                if(TextUtils.isEmpty(userId) || "0".equals(userId)){
                    Intent intent = new Intent(WorkDetailActivity.this, LoginActivity.class);
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }else{
                    // Only btn_click 1 acts. A disabled button, or a click before data loads, does
                    // nothing.
                    if(null != workData && workData.optInt("btn_click") == 1){
                        // Without btn_url, the appointment sheet opens in place. With one, that
                        // URL opens in MyBoxActivity.
                        if (TextUtils.isEmpty(workData.optString("btn_url"))){
                            // The sheet gets the source, the whole work JSON as a string, the
                            // current storeID, the user phone and the fixed storeOrigin.
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_SOURCE", source);
                            bundle.putString("KEY_GIFT", workData.toString());
                            bundle.putString("KEY_STORE_ID", storeID);
                            bundle.putString("KEY_MOBILE", mobile);
                            bundle.putString("s", String.valueOf(storeOrigin));

                            AppointmentFragment appointFragment = AppointmentFragment.newInstance(bundle);
                            // When the sheet reports back with an AutoRecyclingMessage, its string
                            // is read as a URL and opened if it is non-empty. Whatever the result,
                            // the buy button is then grayed.
                            appointFragment.setListener(transaction -> {
                                if (transaction instanceof AutoRecyclingMessage) {
                                    final AutoRecyclingMessage message = (AutoRecyclingMessage) transaction;
                                    final String url = message.readString();
                                    if (!TextUtils.isEmpty(url)) {
                                        MyBoxActivity.toMe(activity, url);
                                    }
                                }
                                bt_float_buy.setBackground(gray);
                            });

                            // Added with a tag and no container view, so the fragment shows its
                            // own UI. commitAllowingStateLoss avoids the exception a plain commit
                            // throws once state has been saved.
                            appCompatActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(appointFragment, appointFragment.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();
                        }else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url",workData.optString("btn_url"));
                            // appointment_source falls back to "source_td" when no source extra
                            // was given.
                            intent.putExtra("appointment_source", resolveAppointmentSource(source));
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                }
                break;
            case R.id.ll_bottom_kefu:
                // This local hides the mobile field. The dial target is the store phone from the
                // response, not user_tel.
                String mobile = workData.optString("store_phone");
                if (TextUtils.isEmpty(mobile)) {
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. An empty phone returns early.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                break;
            case R.id.ll_bottom_share:
                // workData is never null after construction, so the share_info check below is the
                // one that ends the action when share data is missing.
                if (null == workData) return;

                String shareTitle = "";
                String shareContent = "";
                String shareImage = "";

                final JSONObject shareData = workData.optJSONObject("share_info");
                if(null == shareData) return;
                LogUtils.e("TenantDetailShare",""+shareData.toString());

                String link_t = shareData.optString("share_url");
                StringBuilder sb = new StringBuilder();
                sb.append(link_t);
                // Query parameters are joined with & when the share URL already has a ?, and start
                // a new query otherwise. For example, "p?k=1" becomes
                // "p?k=1&mobile=…&version=…&user_id=…&id=…".
                if(link_t.contains("?")){
                    sb.append("&");
                }else{
                    sb.append("?");
                }

                sb.append("mobile=").append("105")
                        .append("&version=").append(AppUtils.getIntVersionName(activity))
                        .append("&user_id=").append(SPUtils.getString(activity, "user_id", "0"))
                        .append("&id=").append(storeID);

                link_t = String.valueOf(sb);
                shareTitle = shareData.optString("share_title");
                shareContent = shareData.optString("share_content");

                // A non-empty intro replaces the server's share_content as the share message.
                if (!TextUtils.isEmpty(subTitle))
                    shareContent = subTitle;

                shareImage = shareData.optString("share_pic");
                Intent intent1 = new Intent(activity, PostShareActivity.class);
                Bundle b = new Bundle();
                b.putString("url", link_t);
                b.putString("title", shareTitle);
                b.putString("msg", shareContent);
                b.putString("head", shareImage);
                b.putString("image", shareImage);
                //小程序
                b.putInt("is_mini", shareData.optInt("share_mini"));
                b.putString("mini_id", shareData.optString("share_mini_id"));

                String miniPage = shareData.optString("share_page");
                String ver = AppUtils.getIntVersionName(activity);
                String uid = SPUtils.getString(activity, "user_id", "0");
                // The mini-program page gets the same parameters as the link, but sends the store
                // as store_id where the link uses id.
                if (miniPage.contains("?")) {
                    miniPage += ("&mobile=" + "105");
                    miniPage += ("&version=" + ver);
                    miniPage += ("&user_id=" + uid);
                    miniPage += ("&store_id=" + storeID);
                } else {
                    miniPage += ("?mobile=" + "105");
                    miniPage += ("&version=" + ver);
                    miniPage += ("&user_id=" + uid);
                    miniPage += ("&store_id=" + storeID);
                }
                b.putString("mini_page", miniPage);
                String types = "";
                int share_type = shareData.optInt("share_type");
                // share_type 1 gives "1,2", 2 gives "3,4", and any other value, including a
                // missing one, gives all four.
                if (share_type == 1) {
                    types = "1,2";
                } else if (share_type == 2) {
                    types = "3,4";
                } else {
                    types = "1,2,3,4";
                }

                b.putString("types", types);
                b.putInt("is_adming", 0);
                intent1.putExtras(b);
                // Opened for result with request code 89, using a fade transition instead of the
                // slide used elsewhere.
                startActivityForResult(intent1, 89);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
        }
    }

    /**
     * Builds one tag chip: wrap-content size, 5 dp right margin, 3 dp horizontal and 2 dp vertical
     * padding. VIP chips set their own text, while normal chips leave the text to the caller.
     */
    private TextView createTag(int trpe){

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DensityUtils.dp2px( activity, 5);
        textView.setLayoutParams(params);

        // setTextSize(float) reads the value in sp, so tags scale with the user's font setting.
        textView.setTextSize(10);

        int vPadding = DensityUtils.dp2px(activity, 2);
        int hPadding = DensityUtils.dp2px(activity, 3);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);

        if (trpe == TYPE_TAG_VIP){
            textView.setText(R.string.text_tenant_home_tag_vip);
            textView.setTextColor(activity.getResources().getColor(R.color.colorPrice));
            textView.setBackgroundResource(R.drawable.bg_tenant_tag_vip);
        }else if (trpe == TYPE_TAG_NORM){
            textView.setTextColor(activity.getResources().getColor(R.color.app_secondary));
            textView.setBackgroundResource(R.drawable.bg_tenant_tag_norm);
        }

        return textView;
    }

    @Override
    public void onBackPressed() {
        // The exit transition must be set right after super.onBackPressed finishes the activity,
        // so the page slides out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


    /**
     * Tapping the expand link puts back the full intro from workData. The link colour is set and
     * its underline removed so it reads as inline text.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            LogUtils.d("clickableSpan","true");
            // Setting plain text removes the span and the 5-line cut. The maxLines of 50 set in
            // dataProcessing still applies.
            workTitle.setText(workData.optString("intro"));
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4F7DAF"));
            ds.setUnderlineText(false);
        }
    };
}
