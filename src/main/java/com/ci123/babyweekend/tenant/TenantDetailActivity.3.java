package com.ci123.babyweekend.tenant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.adapter.AppraiseListAdapter;
import com.ci123.babyweekend.adapter.TeacherAdapter;
import com.ci123.babyweekend.dialogfragment.TeacherInfoDialogFragment;
import com.ci123.babyweekend.imgs.view.PeekGallery;
import com.ci123.babyweekend.imgs.view.RoundImageView;
import com.ci123.babyweekend.model.Teacher;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.view.MediaView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

//商家详情页
public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds this Activity so the lambdas and anonymous listeners below can pass it as a Context.
     */
    private AppCompatActivity activity;
    private ListView groupBuyListView, groupBuyListView16, courseListView;
    private TextView tvTitle, tvInfo, tvAddress, tvPhone, tvAppraiseNum, tvAskNum, comment, noComment, tvCheckInNum, tvCheckInInfo, tvCheckIn,
            diaryHeadName, diaryInfo, tvStoreInfo, tvViewMoreDiary, tvDiaryTag1, tvDiaryTag2, diaryInfo2, tvFunInfo, tvFunSubInfo,
            tvOpenFunVip, tvMall, tvCommentNum/*商家口碑*/, tvOtherStore, teacherTitle, teacherNum,workNum;
    private LinearLayout llAddress, llPphone, llGiftLayout, llGiftContent, llGroupBuy, llCourseIntroductionLayout, llOtherStoreLayout,
            llContent, llUpperContent, llOtherStoreClick, llCheckIn, llTeacher, noCheckInDataLayout, llDiaryHead;
    private LinearLayout llAppraiseClick, llAppraiseContent, llAsk, llAskList, llFloatCall, llFloatAppraise, llTenantDiary, llFunVip,
            llBuyFunVip, llErrorReport,llWork;
    private LinearLayout llFreePlayClose,llFreePlayOpen;
    private LinearLayout llScrollMain, mediaContainer;
    private CircleImageView myHead;
    private RoundImageView diaryHead;
    private RCImageView diaryImage;
    private ImageView back, phone, more, reloadView;
    private ImageView imgStoreLevel;
    private TextView btFloatBuy, btFloatBuy2;
    private LinearLayout buyMore, buyMore16, buyLess, buyLess16;
    private RelativeLayout rlStoreInfo, top;
    private FrameLayout flFloat, bottom;
    private FlexibleRatingView ratingbar;
    private MediaView media1, media2, media3;
    private PeekGallery peekGallery;
    private AppraiseListAdapter appraiseListAdapter;
    private LinearLayout ll_bottom_background;
    private View loadingLayout, giftDivider, groupBuyDivider, tandianDiver, funVipDivider, errorDiver,diver1,diver2;
    private TenantAppraiseListAdapter appraiseAdapter;
    /**
     * Starts as "0" but initView overwrites it with the "store_id" extra, or "" when that extra is
     * missing.
     */
    private String storeID = "0";
    private String storeReportUrl;
    /**
     * Set to true on the first touch-down or move on the scroll view.
     */
    private boolean onTouchScroll;
    private MyScrollView slvScroll;
    private GifImageView loadingDrawable, loadingView;
    private TagLayout tags;
    private RCImageView imgStore;
    private LinearLayout llFloatArea;
    private CourseListAdapter courseAdapter;
    private List<JSONObject> courseList = new ArrayList<>();
    private List<JSONObject> appraiseList = new ArrayList<>();
    private TextView groupBuy;
    private String source;
    private CircleImageView imgHead;
    private Guideline guidelineV2;
    private TextView bonusName, bonusAname;
    private LinearLayout llBusinessShow;
    private LinearLayout secondBtn;
    private LinearLayout doubleBtn;
    private RCImageView rc1, rc2, rc3;
    private LinearLayout picArea;
    /**
     * Pixel sizes, filled in initView from 44dp and 135dp.
     */
    private int topBarHeight = 0, topViewHeight = 0;
    private int origin;
    private int storeOrigin;
    private CustomRecyclerView teachersCabinet;
    private TeacherAdapter teacherAdapter;
    private LinearLayout.LayoutParams topParams, bottomParams;
    private List<Teacher> teachers = new ArrayList<>();
    private LinearLayout llTeachers;
    Animation openAnim;
    private RecyclerView portfolioRecyclerView;
    private RecyclerView menuRecyclerView;
    /**
     * Reads the intent extras, binds every view, wires listeners and adapters, and only then calls
     * initViewV250, loadData and loadStorePic. storeID is read just before those three calls, so
     * anything that needs the real id has to run after it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        source = getIntent().getStringExtra("appointment_source");
        // -1 when the extra is absent.
        origin = getIntent().getIntExtra("origin", -1);
        // Defaults to 2 when the extra is absent.
        storeOrigin = getIntent().getIntExtra("storeOrigin", 2);
        LogUtils.d("initView",storeOrigin+"bb");
        String recent = getIntent().getStringExtra("recent");
        // Turns a missing or empty source into "" so later equals calls cannot fail on null.
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        // Logs "!" in place of an empty source so the log line is never blank.
        LogUtils.e("AppointmentSource", (source.equals("") ? "!" : source));
        activity = this;

        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom_box);
        // Both casts require top and bottom_box to sit directly inside a LinearLayout. Any other
        // parent throws ClassCastException here.
        topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        tvTitle = findViewById(R.id.tv_tenant_title);
        guidelineV2 = findViewById(R.id.guideline_v2);
        imgStoreLevel = findViewById(R.id.img_store_level);
        TextView tvNum = findViewById(R.id.text_appointment_num);
        llDiaryHead = findViewById(R.id.ll_diary_head);
        tvViewMoreDiary = findViewById(R.id.text_view_more_diary);
        llDiaryHead.setOnClickListener(this);
        tvDiaryTag1 = findViewById(R.id.text_diary_main_tag);
        tvDiaryTag2 = findViewById(R.id.text_baby_info);
        imgHead = findViewById(R.id.img_diary_head2);
        diaryInfo2 = findViewById(R.id.text_diary_brief_info2);

        picArea = findViewById(R.id.pic_area);
        rc1 = findViewById(R.id.img_diary_1);
        rc2 = findViewById(R.id.img_diary_2);
        rc3 = findViewById(R.id.img_diary_3);

        llTeacher = findViewById(R.id.teacher_ll);
        llFreePlayClose = findViewById(R.id.free_play_ll_close);
        llFreePlayOpen = findViewById(R.id.free_play_ll_open);
        menuRecyclerView = findViewById(R.id.menu_recyclerView);
        findViewById(R.id.close_x).setOnClickListener(this);
        llFreePlayClose.setOnClickListener(this);
        llFreePlayOpen.setOnClickListener(this);
        llWork = findViewById(R.id.work_ll);
        workNum = findViewById(R.id.work_num);
        portfolioRecyclerView = findViewById(R.id.portfolio);

        // Both free-play layouts must be direct children of a FrameLayout for these casts to
        // succeed.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) llFreePlayClose.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) llFreePlayOpen.getLayoutParams();
        MyUtils.getHeight(activity);
        lp2.bottomMargin = DensityUtils.dp2px(activity,30);
        // Stacks the close layout 60dp above the open one, 90dp from the bottom in total. At
        // density 2 that gives margins of 60px and 180px.
        lp1.bottomMargin = DensityUtils.dp2px(activity,30)+ DensityUtils.dp2px(activity,60);

        openAnim = AnimationUtils.loadAnimation(activity, R.anim.right_slide_in_280);

        // The appointment count shows only when "recent" is non-null and non-empty.
        if (TextUtils.isEmpty(recent)) {
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setText(recent);
            tvNum.setVisibility(View.VISIBLE);
        }

        tvInfo = findViewById(R.id.tv_tenant_info);
        tvCommentNum = findViewById(R.id.tv_tenant_comment_num);
        tvAddress = findViewById(R.id.tv_tenant_address);
        tvAddress.setOnClickListener(this);
        tvPhone = findViewById(R.id.tv_tenant_phone);

        ratingbar = findViewById(R.id.rb_tenant_ratingbar);
        llAddress = findViewById(R.id.ll_tenant_address);
        llPphone = findViewById(R.id.ll_tenant_phone);
        comment = findViewById(R.id.comment);

        giftDivider = findViewById(R.id.gift_divider);
        llGiftLayout = findViewById(R.id.ll_tenant_gift_layout);
        llGiftContent = findViewById(R.id.ll_tenant_gift_content);

        llGroupBuy = findViewById(R.id.ll_tenant_group_buy);
        groupBuyListView = findViewById(R.id.lv_tenant_group_buy_list);
        groupBuyListView16 = findViewById(R.id.lv_tenant_group_buy_list_16);

        llCourseIntroductionLayout = findViewById(R.id.ll_course_introduction_layout);
        courseListView = findViewById(R.id.lv_course_introduction);

        buyMore = findViewById(R.id.buy_more);
        buyLess = findViewById(R.id.buy_less);
        buyMore16 = findViewById(R.id.buy_more_16);
        buyLess16 = findViewById(R.id.buy_less_16);

        llOtherStoreLayout = findViewById(R.id.ll_other_store_layout);
        llOtherStoreClick = findViewById(R.id.ll_other_store_click);
        tvOtherStore = findViewById(R.id.tv_other_store);

        llAppraiseClick = findViewById(R.id.ll_tenant_appraise_click);
        llAppraiseContent = findViewById(R.id.ll_appraise_content);
        tvAppraiseNum = findViewById(R.id.tv_tenant_appraise_num);

        llAsk = findViewById(R.id.ll_ask_box);
        llAskList = findViewById(R.id.ll_ask_list);
        tvAskNum = findViewById(R.id.tv_ask_num);

        llFloatArea = findViewById(R.id.ll_float_view);
        flFloat = findViewById(R.id.fl_float);
        flFloat.setOnClickListener(this);

        groupBuy = findViewById(R.id.bt_float_group_buy);
        groupBuy.setOnClickListener(this);
        llFloatCall = findViewById(R.id.ll_tenant_float_call);
        llFloatAppraise = findViewById(R.id.ll_tenant_float_appraise);
        btFloatBuy = findViewById(R.id.bt_float_buy);
        btFloatBuy2 = findViewById(R.id.bt_float_buy_2);

        doubleBtn = findViewById(R.id.double_btn);
        secondBtn = findViewById(R.id.second_btn);
        bonusName = findViewById(R.id.bonus_name);
        bonusAname = findViewById(R.id.bonus_aname);

        slvScroll = findViewById(R.id.slv_scroll);
        llScrollMain = findViewById(R.id.ll_scroll_main);

        // leave room at the bottom of the scroll content for the floating bar
        llFloatArea.post(() -> {
            // This runs in post, after the floating bar is laid out. Reading getHeight earlier
            // would return 0 and leave no bottom padding.
            llScrollMain.setPadding(llScrollMain.getPaddingLeft(),
                    llScrollMain.getPaddingTop(), llScrollMain.getPaddingRight(), llFloatArea.getHeight());
        });

        llFunVip = findViewById(R.id.ll_fun_vip);
        tvFunInfo = findViewById(R.id.text_fun_info);
        tvFunSubInfo = findViewById(R.id.text_fun_sub_info);
        tvOpenFunVip = findViewById(R.id.text_open_fun_vip);
        llBuyFunVip = findViewById(R.id.ll_buy_fun_vip);
        llFunVip.setOnClickListener(this);
        if (MyUtils.isFun()) {
            llBuyFunVip.setVisibility(View.GONE);
        } else {
            llBuyFunVip.setVisibility(View.VISIBLE);
            llBuyFunVip.setVisibility(View.GONE);
        }
        llErrorReport = findViewById(R.id.ll_error_report);
        errorDiver = findViewById(R.id.error_diver);
        // storeReportUrl is read when the click happens, so the page gets whatever value has been
        // set by then.
        findViewById(R.id.ll_error_report).setOnClickListener(v -> {
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("from", activity.getClass().getSimpleName());
            intent.putExtra("url", storeReportUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });

        funVipDivider = findViewById(R.id.fun_vip_divider);
        tandianDiver = findViewById(R.id.tandian_diver);
        llBusinessShow = findViewById(R.id.ll_business_show);
        llBusinessShow.setOnClickListener(this);
        ll_bottom_background = findViewById(R.id.ll_bottom_background);

        llContent = findViewById(R.id.ll_content);
        llUpperContent = findViewById(R.id.ll_upper_content);

        more = findViewById(R.id.more);
        rlStoreInfo = findViewById(R.id.rl_store_info);
        tvStoreInfo = findViewById(R.id.text_store_info);
        imgStore = findViewById(R.id.img_mall);
        tvMall = findViewById(R.id.text_location);

        noComment = findViewById(R.id.no_comment);
        tags = findViewById(R.id.tags);
        // Tag styling; sizes are given in dp/sp and converted to pixels for the current screen.
        tags.setBgColor(Color.WHITE);
        tags.setTagBorderColor(Color.parseColor("#d3d3d3"));
        tags.setTagVerticalPadding(DensityUtils.dp2px(activity, 2));
        tags.setTagTextSize(DensityUtils.sp2px(activity, 11));
        tags.setTagTextColor(Color.parseColor("#8a8a8a"));
        tags.setTagRadius(DensityUtils.dp2px(activity, 3));
        tags.setPadding(0, 0, 0, 0);
        tags.setTagBgColor(Color.WHITE);
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        back.setOnClickListener(this);
        phone.setOnClickListener(this);

        mediaContainer = findViewById(R.id.ll_media);
        media1 = mediaContainer.findViewById(R.id.media1);
        media2 = mediaContainer.findViewById(R.id.media2);
        media3 = mediaContainer.findViewById(R.id.media3);

        media1.setOnClickListener(this);
        media2.setOnClickListener(this);
        media3.setOnClickListener(this);


        llCheckIn = findViewById(R.id.ll_check_in);
        tvCheckInNum = findViewById(R.id.check_in_num);
        noCheckInDataLayout = findViewById(R.id.ll_no_check_in_data);
        myHead = findViewById(R.id.my_avatar);
        peekGallery = findViewById(R.id.peek_gallery);
        llCheckIn.setOnClickListener(this);
        tvCheckIn = findViewById(R.id.text_check_in);//去打卡
        tvCheckInInfo = findViewById(R.id.text_check_in_info);
        llTenantDiary = findViewById(R.id.ll_tenant_diary);
        llTenantDiary.setOnClickListener(this);
        diaryHead = findViewById(R.id.img_diary_head);
        diaryHeadName = findViewById(R.id.text_diary_head_name);
        diaryInfo = findViewById(R.id.text_diary_brief_info);
        diaryImage = findViewById(R.id.img_diary);

        groupBuyDivider = findViewById(R.id.group_buy_divider);

        llTeachers = findViewById(R.id.ll_teachers_introduction);
        teacherTitle = findViewById(R.id.teacher_title);
        teacherNum = findViewById(R.id.teacher_num);
        teachersCabinet = findViewById(R.id.teachers_cabinet);
        // The adapter and the click handler share the teachers list, so position indexes straight
        // into it. The list and the rows must stay in step.
        teachersCabinet.setAdapter(teacherAdapter = new TeacherAdapter(teachers, new TeacherAdapter.OnCellClickImpl(){
            @Override
            public void onClick(View view, TeacherAdapter.ViewHolder holder, int position) {
                super.onClick(view, holder, position);
                Teacher teacher = teachers.get(position);
                LogUtils.d("teacher",teacher.toString());
                // open the teacher's page if there is one, otherwise show the info dialog
                if (teacher.getUrl()!=null&&!teacher.getUrl().equals("")){
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", teacher.getUrl());
                    startActivity(intent);
                }else {
                    Bundle arguments = new Bundle();
                    arguments.putString("key_head", teacher.getHead());
                    arguments.putString("key_name", teacher.getName());
                    arguments.putString("key_info", teacher.getInfo());
                    arguments.putString("key_detail", teacher.getDetail());
                    TeacherInfoDialogFragment fragment = TeacherInfoDialogFragment.newInstance(arguments);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where a plain commit would throw IllegalStateException. The
                    // cost is that such a dialog is not restored.
                    getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getCanonicalName()).commitAllowingStateLoss();
                }
            }
        }));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Teachers scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        teachersCabinet.setLayoutManager(linearLayoutManager);
        diver1 = findViewById(R.id.diver1);
        diver2 = findViewById(R.id.diver2);
        loadingLayout = findViewById(R.id.ll_loading_layout);
        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);
        // Both fields refer to the same GifImageView.
        loadingDrawable = loadingView;

        reloadView.setOnClickListener(this);
        llPphone.setOnClickListener(this);
        llOtherStoreClick.setOnClickListener(this);
        llAppraiseClick.setOnClickListener(this);
        llFloatAppraise.setOnClickListener(this);
        llFloatCall.setOnClickListener(this);
        btFloatBuy.setOnClickListener(this);
        btFloatBuy2.setOnClickListener(this);

        slvScroll.setScrollViewListener(scrollViewListener);
        // Returning false leaves the event unconsumed, so the scroll view still scrolls normally.
        // The listener only records that a touch happened.
        slvScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only ACTION_DOWN and ACTION_MOVE set the flag. ACTION_UP and ACTION_CANCEL leave
                // it untouched.
                if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                    onTouchScroll = true;
                }
                return false;
            }
        });

        groupBuyListView.setOnItemClickListener(this);
        groupBuyListView16.setOnItemClickListener(this);
        courseListView.setOnItemClickListener(this);
        courseAdapter = new CourseListAdapter(courseList, courseListView);
        courseListView.setAdapter(courseAdapter);
        // Both appraise adapters share appraiseList, so filling that list feeds both.
        appraiseAdapter = new TenantAppraiseListAdapter(activity, appraiseList, null);
        appraiseListAdapter = new AppraiseListAdapter(activity, appraiseList, storeID);


        // 44dp for the top bar and 135dp for the top view. At density 3 these are 132px and 405px.
        topBarHeight = DensityUtils.dp2px(activity, 44);
        topViewHeight = DensityUtils.dp2px(activity, 135);

        storeID = getIntent().getStringExtra("store_id");
        // A missing extra becomes "", never null, so later string use of storeID cannot hit null.
        if (storeID == null) storeID = "";

        // Runs after all the findViewById calls above, so every field it touches is already bound.
        initViewV250();


        // Loading starts last, once the views, listeners and storeID are all in place.
        loadData();
        loadStorePic();


    }

}
