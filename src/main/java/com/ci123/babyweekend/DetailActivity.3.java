package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZMediaManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.CircleImageView;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.overrideview.CustomWebView;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.overrideview.MyVideoPlayer;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sxu.shadowdrawable.ShadowDrawable;

import pl.droidsonroids.gif.GifImageView;

/**
 * This detail screen has a pull-to-switch area between the ticket section and the detail section,
 * tracked by scrollState, plus a floating pay bar and a subsidy dialog.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    FrameLayout smallVideBox;
    NewVideoView smallVideo;


    // 头部
    private FrameLayout top10_left_box;
    private LinearLayout top10RightBox;
    private FrameLayout top10LL;
    private ImageView top10ImgAll;
    private LinearLayout titleBox;
    private LinearLayout.LayoutParams titleBoxLayoutParams;
    private GifImageView detailLoading;
    private ImageView reload;
    private ViewPagerForAdaptive detailBannerNew, detailTicketBanner;
    int imgW, imgH;
    private LinearLayout llAskBox;
    private DisplayImageOptions options;

    private RequestOptions requestOptions;
    private Transformation<Bitmap> roundedCorners;
    RelativeLayout applicableLin;
    LinearLayout applicableLL;
    private ImageView back2;
    private FrameLayout.LayoutParams backParams;

    private FrameLayout flTop;
    private ImageView commentIconBg;

    private LinearLayout inviteBox;
    private TextView inviteName;
    private TextView inviteAName;
    private TextView inviteBtn;

    private ImageView musicBtn;
    private RelativeLayout.LayoutParams musicBtnParams;
    private RelativeLayout.LayoutParams curTimeParams;
    private LinearLayout topBox;
    private RelativeLayout.LayoutParams topBoxParams;
    private LayoutInflater inflater;

    private LinearLayout ageInfo;
    private LinearLayout researchLearning;
    private TextView rlText;
    private TextView ageStr;//适龄描述
    private RelativeLayout bottomBox;
    LinearLayout fanItem;
    private LinearLayout.LayoutParams bottomParams;

    private ImageView bannerDefault;
    private FrameLayout banner_fl;

    private LinearLayout mainlinear;

    private MyScrollView slv_scroll;

    private int page;  // 1滚动页面在海报图里面    2滚动的页面在海报图以外


    // 百元补贴弹窗view
    LinearLayout hunderdDialog, hd_box, hd_img_box;
    private LinearLayout hundred_yuan_subsidy;
    ImageView hundredTop, hundredBottom, closeHundredDialog;
    RadiusCardView card_view;

    CircleImageView hsStoreHead;
    TextView hsStoreName;
    TextView hsDes;
    TextView hdBtnText;

    ImageView hsbIcon;
    TextView hsbDes;

    private View llNoAskAndCommentView;

    TextView dayText, hourText, minText, secondText, dayUnitText;

    private LinearLayout top10top, top10Box, top10Nav;
    private RelativeLayout top;
    private LinearLayout.LayoutParams top10Params, top10NavParams;
    private ImageView top10Back, top10Share;
    private TextView top10Tip1, top10Tip2, top10Date, top10Title;
    LinearLayout deadTimeLin, timeOverLin;

    private LinearLayout top10;
    private RCImageView top10Img;
    private RCImageView back_btn;
    private String orderFrom;

    private LinearLayout borderBox;
    private ImageView borderImg;
    private TextView borderTxt;
    private FrameLayout bottomCard;
    private LinearLayout bottomContent;
    private TextView bt_float_buy;
    private TextView buyNow;
    private ImageView closeTicketIcon;
    private CustomWebView contView;
    private View contViewDiver;
    TextView fanLabel;
    TextView fanValue;
    private TextView htmlText;
    private ImageView ironGroup;
    private View llAskBoxDivider;
    private View llAskDivider;
    private LinearLayout llAskList;
    private LinearLayout llBottomKefu;
    private LinearLayout llBottomShare;
    private LinearLayout llComment;
    private LinearLayout llCommentContent;
    private View llCommentDiver;
    private View llCommentDivider;
    private LinearLayout llCommentList;
    private LinearLayout llCommentTop;
    private LinearLayout llDetailGood;
    private LinearLayout llGoodList;
    private LinearLayout llHeadOther;
    private LinearLayout llLiabilityClause;
    private LinearLayout llMoreClauseClick;
    private LinearLayout llMoreClick;
    private LinearLayout llNoAsk;
    private LinearLayout llNoAskAndComment;
    private LinearLayout llNoComment;
    private LinearLayout llTicketComplain;
    FrameLayout.LayoutParams llTicketComplainLp;
    private View llTicketDivider;
    private LinearLayout llTicketSort;
    private LinearLayout llTicketSortContent;
    LinearLayout llTopStoreList;
    private LinearLayout ll_detail_float_payment;
    private LinearLayout ll_detail_notice;
    private LinearLayout ll_detail_service;
    private LinearLayout ll_float_view;
    private GifImageView loadingDrawable;
    private LinearLayout payArea;
    private TextView percentage;
    private LinearLayout privateUse;
    private View storeBoxDivider;
    private ImageView subsidy100;
    private TextView ticketLabel;
    private TextView ticketName;
    private TextView ticketPrice;


    /**
     * initView binds the views, sizes the headers and subsidy dialog from the screen width, and
     * installs the scroll and touch listeners. The scroll listener drives the top bar fade, the
     * floating bars, video pause, and the two-state pull zone (0 = ticket part, 1 = details part)
     * around borderBox. The touch listener damps drags in that zone and, on release, snaps or
     * flips between the two states.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void initView() {
        activity = DetailActivity.this;

        LogUtils.d("我走到了", "我走到了");
        LogUtils.d("屏幕宽度", DensityUtils.px2dp(activity, 1080) + "");
        LogUtils.d("屏幕宽度", MyUtils.getWidth(activity) + "");
        inflater = LayoutInflater.from(this);

        // A 10dp center-crop rounded-corner transform is created, and the WebP transformation
        // wraps that same transform.
        roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(activity, 10));
        webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
        requestOptions = new RequestOptions().placeholder(R.drawable.head_default);
        orderFrom = getIntent().getStringExtra("order_from");
        // A missing or empty order_from becomes "", so the equals checks below never see null.
        if (TextUtils.isEmpty(orderFrom)) {
            orderFrom = "";
        }
        LogUtils.e("OrderFrom", orderFrom.equals("") ? "!" : orderFrom);

        topFloatingShare = (ImageView) findViewById(R.id.top_floating_share);
        topInfoShareTop = (ImageView) findViewById(R.id.top_share_info_top);
        topFloatingShareLayoutParams = (FrameLayout.LayoutParams) topFloatingShare.getLayoutParams();
        topInfoShareLayoutParams = (FrameLayout.LayoutParams) topInfoShareTop.getLayoutParams();
        topFloatingShare.setOnClickListener(this);

        applicableLin = (RelativeLayout) findViewById(R.id.applicable_stores);
        applicableLL = (LinearLayout) findViewById(R.id.applicable_ll);
        vf = (ViewFlipper) findViewById(R.id.register_information);

        deadTimeLin = (LinearLayout) findViewById(R.id.deadTimeLin);
        dayUnitText = (TextView) findViewById(R.id.dayunit);
        timeOverLin = (LinearLayout) findViewById(R.id.timeOverLin);
        dayText = (TextView) findViewById(R.id.day);
        hourText = (TextView) findViewById(R.id.hour);
        minText = (TextView) findViewById(R.id.min);
        secondText = (TextView) findViewById(R.id.second);

        top10 = (LinearLayout) findViewById(R.id.top_10);
        top10Nav = (LinearLayout) findViewById(R.id.top_10_nav);
        top10Back = (ImageView) findViewById(R.id.top_10_back);
        top10Share = (ImageView) findViewById(R.id.top_10_share);
        top10Back.setOnClickListener(this);
        top10Share.setOnClickListener(this);
        top10top = (LinearLayout) findViewById(R.id.top_10_top);
        top10Box = (LinearLayout) findViewById(R.id.top10_box);
        top10_left_box = (FrameLayout) findViewById(R.id.top10_left_box);
        top10RightBox = (LinearLayout) findViewById(R.id.top10_right_box);
        titleBox = (LinearLayout) findViewById(R.id.title_box);
        titleBoxLayoutParams = (LinearLayout.LayoutParams) titleBox.getLayoutParams();
        top10ImgAll = (ImageView) findViewById(R.id.top10_img_all);
        top10LL = (FrameLayout) findViewById(R.id.top10_ll);
        top10Img = (RCImageView) findViewById(R.id.top10_img);
        top10Img.setBorderRadius(20);
        top10Title = (TextView) findViewById(R.id.top10_title);
        top10Tip1 = (TextView) findViewById(R.id.top10_tip1);
        top10Tip2 = (TextView) findViewById(R.id.top10_tip2);
        top10Date = (TextView) findViewById(R.id.top10_date);
        // The top-10 image is 260/750 of the screen width at a 260:340 aspect. A 1080px screen
        // gives imgW 374 and imgH 374 * 340 / 260 = 489, and the right column is given the same
        // height.
        imgW = DeviceUtils.getScreenWidth(activity) * 260 / 750;
        imgH = imgW * 340 / 260;
        top10RightBox.getLayoutParams().height = imgH;
        top = (RelativeLayout) findViewById(R.id.top);
        topParams = (FrameLayout.LayoutParams) top.getLayoutParams();


        top10Params = (LinearLayout.LayoutParams) top10top.getLayoutParams();
        top10NavParams = (LinearLayout.LayoutParams) top10Nav.getLayoutParams();

        myAnimation_Translate.setDuration(500);

        bottomBox = (RelativeLayout) findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        flTop = (FrameLayout) findViewById(R.id.fl_top);

        // 视频播放器
        videoBox = (FrameLayout) findViewById(R.id.video_box);
        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);

        musicBtn = videoPlayer.getMusicBtn();
        musicBtnParams = (RelativeLayout.LayoutParams) musicBtn.getLayoutParams();
        musicBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        musicBtnParams.leftMargin = DensityUtils.dp2px(activity, 13);
        musicBtnParams.bottomMargin = DensityUtils.dp2px(activity, 4);

        tvCurTime = videoPlayer.getCurTime();
        curTimeParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
        curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        curTimeParams.leftMargin = DensityUtils.dp2px(activity, 13);
        curTimeParams.bottomMargin = DensityUtils.dp2px(activity, 35);
        // The music button is stacked above the current-time label, and both use a 13dp start
        // margin.
        musicBtnParams.addRule(RelativeLayout.ABOVE, tvCurTime.getId());


        topBox = (LinearLayout) findViewById(R.id.top_box);
        topBoxParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();

        topTitle1 = (TextView) findViewById(R.id.top_title_1);
        topTitle2 = (TextView) findViewById(R.id.top_title_2);
        topTitle3 = (TextView) findViewById(R.id.top_title_3);

        topLine1 = findViewById(R.id.top_line_1);
        topLine2 = findViewById(R.id.top_line_2);
        topLine3 = findViewById(R.id.top_line_3);

        titleList.add(topTitle1);
        titleList.add(topTitle2);
        titleList.add(topTitle3);

        lineList.add(topLine1);
        lineList.add(topLine2);
        lineList.add(topLine3);

        topTitle1.setOnClickListener(this);
        topTitle2.setOnClickListener(this);
        topTitle3.setOnClickListener(this);

        commentIconBg = (ImageView) findViewById(R.id.comment_icon_bg);

        // Posting waits for layout so the paint can measure the first title. The underline under
        // it is 80% of the text width, so 100px of text gives an 80px line.
        topBox.post(() -> {
            String s = topTitle1.getText().toString();
            int wifth = (int) (topTitle1.getPaint().measureText(s));
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) topLine1.getLayoutParams();
            Params.rightMargin = 0;
            Params.leftMargin = 0;
            Params.width = (int) (wifth * 0.8F);
            topLine1.setLayoutParams(Params);

        });

        inviteBox = (LinearLayout) findViewById(R.id.invite_box);
        inviteName = (TextView) findViewById(R.id.invite_name);
        inviteAName = (TextView) findViewById(R.id.invite_a_name);
        inviteBtn = (TextView) findViewById(R.id.invite_btn);

        ageInfo = (LinearLayout) findViewById(R.id.age_info);


        researchLearning = (LinearLayout) findViewById(R.id.research_learning);
        rlText = (TextView) findViewById(R.id.rl_text);

        // 适龄评级
        ageStr = (TextView) findViewById(R.id.age_str);

        detailBannerNew = (ViewPagerForAdaptive) findViewById(R.id.detail_banner_new);
        detailTicketBanner = (ViewPagerForAdaptive) findViewById(R.id.detail_ticket_banner);

        mainlinear = (LinearLayout) findViewById(R.id.main_linear);
        banner_fl = (FrameLayout) findViewById(R.id.banner_fl);




        // For "儿童剧" the top-10 header replaces the banner; otherwise the top-10 box is hidden.
        if (orderFrom.equals("儿童剧")) {
            top10Box.setVisibility(View.VISIBLE);
            banner_fl.setVisibility(View.GONE);
        } else {
            top10Box.setVisibility(View.GONE);
        }
        bannerDefault = (ImageView) findViewById(R.id.banner_default);
        ViewGroup.LayoutParams detailHeaderParms = bannerDefault.getLayoutParams();
        // The default banner image is square, sized to the screen width.
        detailHeaderParms.width = detailHeaderParms.height= MyUtils.getWidth(activity);

        // 实例化默认图
        options = ImageUtils.getOptions(R.drawable.head_default);
        uOption = ImageUtils.getImageLoaderOptions(R.drawable.detail_adv_default);

        back_btn = (RCImageView) findViewById(R.id.back1);
        backParams = (FrameLayout.LayoutParams) back_btn.getLayoutParams();

        topFloatingShare.setLayoutParams(topFloatingShareLayoutParams);
        back2 = (ImageView) findViewById(R.id.back2222);
        back2.setOnClickListener(this);

        detailLoading = (GifImageView) findViewById(R.id.detail_loading);

        reload = (ImageView) findViewById(R.id.reload);
        slv_scroll = (MyScrollView) findViewById(R.id.slv_scroll);//全局可监听的scrollView


        vp_detail_main = (ImageView) findViewById(R.id.vp_detail_main);
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_comment = (TextView) findViewById(R.id.tv_detail_comment);

        fanItem = (LinearLayout) findViewById(R.id.fan);
        fanValue = (TextView) findViewById(R.id.fan_title1);
        fanLabel = (TextView) findViewById(R.id.fan_title2);

        llBottomShare = (LinearLayout) findViewById(R.id.ll_bottom_share);
        llBottomKefu = (LinearLayout) findViewById(R.id.ll_bottom_kefu);
        wx_icon_lottie = (LottieAnimationView) findViewById(R.id.wx_icon_lottie);

        wx_icon_lottie.setImageAssetsFolder("assets");
        wx_icon_lottie.setAnimation("wx_icon.json");
        wx_icon_lottie.setSpeed(0.5f);
        wx_icon_lottie.loop(true);
        wx_icon_lottie.playAnimation();


        subsidy100 = (ImageView) findViewById(R.id.subsidy100);
        ironGroup = (ImageView) findViewById(R.id.iron_group);

        ll_detail_service = (LinearLayout) findViewById(R.id.ll_detail_service);
        ll_detail_notice = (LinearLayout) findViewById(R.id.ll_detail_notice);

        llTicketComplain = (LinearLayout) findViewById(R.id.ll_ticket_complain);

        htmlText = (TextView) findViewById(R.id.html_text);

        percentage = (TextView) findViewById(R.id.percentage);


        ticketName = (TextView) findViewById(R.id.ticket_name);
        ticketLabel = (TextView) findViewById(R.id.ticket_label);
        bottomCard = (FrameLayout) findViewById(R.id.bottom_card);
        bottomContent = (LinearLayout) findViewById(R.id.bottom_content);
        ShadowDrawable.setShadowDrawable(bottomContent,
                Color.WHITE, DensityUtils.dp2px(this, 4),
                Color.parseColor("#33A8A8A8"), DensityUtils.dp2px(this, 6), 0, 0);
        ticketPrice = (TextView) findViewById(R.id.ticket_price);
        buyNow = (TextView) findViewById(R.id.buy_now);
        closeTicketIcon = (ImageView) findViewById(R.id.close_ticket_icon);
        closeTicketIcon.setOnClickListener(this);

        tvMore = (TextView) findViewById(R.id.tv_more);
        llMoreClick = (LinearLayout) findViewById(R.id.ll_more_click);
        bt_float_buy = (TextView) findViewById(R.id.bt_float_buy);

        zeroBtnBox = (LinearLayout) findViewById(R.id.zero_btn_box);
        zeroNormalBtn = (TextView) findViewById(R.id.zero_normal_btn);
        zeroNormalBtnParent = (LinearLayout) findViewById(R.id.zero_normal_btn_parent);

        privateUse = (LinearLayout) findViewById(R.id.private_use);
        llTopStoreList = (LinearLayout) findViewById(R.id.ll_top_store_list);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llCommentContent = (LinearLayout) findViewById(R.id.ll_comment_content);
        llCommentTop = (LinearLayout) findViewById(R.id.ll_comment_top);
        llCommentList = (LinearLayout) findViewById(R.id.ll_comment_list);
        llNoComment = (LinearLayout) findViewById(R.id.no_Comment);

        llAskDivider = findViewById(R.id.ll_ask_divider);
        llCommentDiver = findViewById(R.id.ll_comment_diver);

        // 评论数及图标，默认隐藏
        tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        tvCommentNumIcon = (ImageView) findViewById(R.id.tv_comment_num_icon);
        tvCommentNum.setVisibility(View.GONE);
        tvCommentNumIcon.setVisibility(View.GONE);

        tvCommentTitle = (TextView) findViewById(R.id.tv_comment_title);

        llAskBox = (LinearLayout) findViewById(R.id.ll_ask_box);
        llAskList = (LinearLayout) findViewById(R.id.ll_ask_list);
        tvAskNum = (TextView) findViewById(R.id.tv_ask_num);

        tvClauseContent = (TextView) findViewById(R.id.tv_clause_content);
        tvMoreClause = (TextView) findViewById(R.id.tv_more_clause);
        ll_float_view = (LinearLayout) findViewById(R.id.ll_float_view);
        ll_detail_float_payment = (LinearLayout) findViewById(R.id.ll_detail_float_payment);

        contView = (CustomWebView) findViewById(R.id.content_view);
        contViewDiver = findViewById(R.id.content_view_diver);
        contView.showProgressBar(false);

        llLiabilityClause = (LinearLayout) findViewById(R.id.ll_liability_clause);
        llMoreClauseClick = (LinearLayout) findViewById(R.id.ll_more_clause_click);
        llDetailGood = (LinearLayout) findViewById(R.id.ll_detail_good);
        llGoodList = (LinearLayout) findViewById(R.id.ll_good_list);

        llTicketSort = (LinearLayout) findViewById(R.id.ll_ticket_sort);
        llTicketSortContent = (LinearLayout) findViewById(R.id.ll_ticket_sort_content);

        llHeadOther = (LinearLayout) findViewById(R.id.ll_head_other);

        // 下拉提示区域
        borderBox = (LinearLayout) findViewById(R.id.rule_border_box);
        borderTxt = (TextView) findViewById(R.id.rule_border);
        borderImg = (ImageView) findViewById(R.id.border_img);
        payArea = (LinearLayout) findViewById(R.id.pay_area);

        llTicketDivider = findViewById(R.id.ll_ticket_sort_divider);
        llCommentDivider = findViewById(R.id.ll_comment_divider);
        llAskBoxDivider = findViewById(R.id.ll_ask_box_divider);
        storeBoxDivider = findViewById(R.id.store_box_divider);
        llNoAsk = (LinearLayout) findViewById(R.id.ll_no_ask);


        llNoAskAndComment = (LinearLayout) findViewById(R.id.ll_no_ask_and_comment);
        llNoAskAndCommentView = findViewById(R.id.ll_no_ask_and_comment_view);

        tvAsk1 = (TextView) findViewById(R.id.text_ask_1);
        tvAsk = (TextView) findViewById(R.id.text_ask);

        tvAsk1.setOnClickListener(this);
        tvAsk.setOnClickListener(this);

        MyUtils.isFun();
        back_btn.setClickable(true);
        back_btn.setOnClickListener(this);
        reload.setOnClickListener(this);
        bt_float_buy.setOnClickListener(this);
        privateUse.setOnClickListener(this);
        llMoreClauseClick.setOnClickListener(this);
        llMoreClick.setOnClickListener(this);
        llBottomShare.setOnClickListener(this);
        llBottomKefu.setOnClickListener(this);
        llTicketComplain.setOnClickListener(this);
        llTicketComplainLp = (FrameLayout.LayoutParams) llTicketComplain.getLayoutParams();

        llCommentTop.setOnClickListener(this);
        llCommentList.setOnClickListener(this);

        act_id = getIntent().getStringExtra("act_id");
        store_id = getIntent().getStringExtra("store_id");

        // origin falls back to 0 when the intent has no such extra.
        origin = getIntent().getIntExtra("origin", 0);
        LogUtils.e("DetailActivity", "origin: " + origin);

        // The main image is half the screen width tall, the same value used for videoH.
        slideViewHeight = DeviceUtils.getScreenWidth(activity) / 2;
        vp_detail_main.getLayoutParams().height = slideViewHeight;

        loadingDrawable = detailLoading;
        // Heights are refreshed on every layout pass and read 0 until the first one. The scroll
        // thresholds below depend on them.
        llHeadOther.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                llHeadOtherHeight = llHeadOther.getHeight()
        );
        // appH is the height of the visible window frame, so the status bar and navigation bar are
        // excluded. It is the "screen bottom" offset in all border math.
        llTicketSort.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            llTicketSortHeight = llTicketSort.getHeight();

            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            appH = r.height();
        });
        vp_detail_main.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                vpDetailMainHeight = vp_detail_main.getHeight()
        );
        slv_scroll.setScrollViewListener((nsv, x, y, oldX, oldY) -> {

            // 避免除0
            if (borderTop == 0) {
                tipHeight = DensityUtils.dp2px(activity, 76);
                titleHeight = topH;


                borderHeight = DensityUtils.dp2px(activity, 70);
                borderTop = borderBox.getTop() + tipHeight;
                borderBottom = borderBox.getBottom() - titleHeight;

                videoH = DeviceUtils.getScreenWidth(activity) / 2;
            }

            scrollTop = y;

            // page becomes 2 only after scrolling more than one full screen height.
            if (scrollTop > DeviceUtils.getScreenHeight(activity)) {
                // 到了第二屏
                page = 2;
            } else {
                page = 1;
            }

            // For actCate 1 the visibility of back_btn is never changed here.
            if (page == 1 && actCate != 1) {
                back_btn.setVisibility(View.VISIBLE);
            }
            // The small floating player shows and plays only past topPicVideoHight and when
            // canShowVideoBox is set. start or pause is called on every scroll event, not just on
            // crossing.
            if (scrollTop > topPicVideoHight && canShowVideoBox) {
                smallVideBox.setVisibility(View.VISIBLE);
                smallVideo.start();
            } else {
                smallVideBox.setVisibility(View.GONE);
                smallVideo.pause();
            }
            // The top bar fades in as the page scrolls over the main image. Alpha is scrollTop /
            // vpDetailMainHeight, so 270 of 540 gives 0.5. Once scrollTop plus the status bar
            // height reaches the image height, the bar is opaque, dark status-bar text is set, and
            // the second back button takes over.
            if (scrollTop + StatusBarHelper.getStatusBarHeight(activity) >= vpDetailMainHeight) {

                StatusBarHelper.toggleStatusBarTextColor(activity, true);
                top.setVisibility(View.VISIBLE);
                top.setAlpha(1f);
                if (actCate != 1) {
                    back_btn.setVisibility(View.INVISIBLE);
                }

                back2.setVisibility(View.VISIBLE);
            } else {

                StatusBarHelper.toggleStatusBarTextColor(activity, false);
                top.setVisibility(View.VISIBLE);
                top.setAlpha(scrollTop * 1.0f / vpDetailMainHeight);
                if (actCate != 1) {
                    back_btn.setVisibility(View.VISIBLE);
                }

                back2.setVisibility(View.INVISIBLE);
            }


            // 控制底部浮层是否显示
            if (scrollTop >= llHeadOtherHeight + vpDetailMainHeight + llTicketSortHeight + DensityUtils.dp2px(activity, 10)) {
                if (!handleControl) {
                    ll_float_view.setVisibility(View.VISIBLE);
                    if (isHundredShow) {
                        hundred_yuan_subsidy.setVisibility(View.VISIBLE);
                    }
                    payArea.setVisibility(View.VISIBLE);
                }

            } else {
                // 当点击立即购买时，在滚动的时候依旧需要显示
                // 以下这一步，保证不至于在点击了立即购买之后又收回来
                if (!handleControl && !isBottomShow && isBtnClick) {

                    payArea.setVisibility(View.VISIBLE);
                    ll_float_view.setVisibility(View.VISIBLE);
                    hundred_yuan_subsidy.setVisibility(View.GONE);
                }
            }
            // 滚出视频区域时暂停播放
            if (y > videoH && videoPlayer.currentState == videoPlayer.CURRENT_STATE_PLAYING) {
                videoPlayer.onEvent(3);
                JZMediaManager.pause();
                videoPlayer.onStatePause();
            }

            // 手指松开后的智能滑动，处理上下滑动后自动停留的位置
            if (touchState == 2 && scrollSmooth == 0) {

                // In state 0, once the bottom of the visible window passes borderTop, the scroll
                // is held so the screen bottom sits exactly on borderTop.
                if (scrollState == 0 && scrollTop + appH >= borderTop) {
                    // 上拉状态，且上拉未结束
                    slv_scroll.scrollTo(0, borderTop - appH);

                } else if (scrollState == 1 && scrollTop <= borderBottom) {
                    slv_scroll.scrollTo(0, borderBottom);

                }

            }

            // In state 0 the arrow turns from 0 to 180 degrees across the borderHeight band that
            // starts where the screen bottom reaches borderTop. The math is integer, so the result
            // truncates. With borderHeight 210px and 105px into the band, rotation is 105 * 180 /
            // 210 = 90, and the top padding is 105.
            if (scrollState == 0 && scrollTop > (borderTop - appH) && scrollTop < (borderTop - appH + borderHeight)) {
                // 智能滑动和手动控制都用这个方法
                float rotation = (scrollTop - borderTop + appH) * 180 / borderHeight;
                borderImg.setRotation(rotation);
                borderBox.setPadding(0, (scrollTop - borderTop + appH), 0, 0);

            } else if (scrollState == 0 && scrollTop <= (borderTop - appH)) {
                borderImg.setRotation(0);
                borderBox.setPadding(0, 0, 0, 0);
            } else if (scrollState == 0) {

                borderImg.setRotation(180);
                borderBox.setPadding(0, borderHeight, 0, 0);
            }

            // This mirrors the state-0 band for state 1. Rotation is 0 at borderBottom - tipHeight
            // - borderHeight and 180 at borderBottom - tipHeight, and padding grows by the same
            // amount.
            if (scrollState == 1 && scrollTop > borderBottom - tipHeight - borderHeight && scrollTop < (borderBottom - tipHeight)) {
                // 从上拉变成下拉的旋转
                float rotation = (borderHeight - borderBottom + tipHeight + scrollTop) * 180 / borderHeight;
                borderImg.setRotation(rotation);
                borderBox.setPadding(0, (borderHeight - borderBottom + tipHeight + scrollTop), 0, 0);
            } else if (scrollState == 1 && scrollTop >= borderBottom - tipHeight) {
                borderImg.setRotation(180);
                borderBox.setPadding(0, borderHeight, 0, 0);
            } else if (scrollState == 1) {
                borderImg.setRotation(0);
                borderBox.setPadding(0, 0, 0, 0);
            }

            // Reaching either snap target exactly ends the smooth scroll. While scrollSmooth is 1,
            // the snap block above is skipped so it does not cut into smoothScrollTo.
            if (appH + scrollTop == borderTop || scrollTop == borderBottom) {
                scrollSmooth = 0;
            }
        });

        phoneImei = SPUtils.getString(activity, "phone_device_id", "");

        loadData();


        // One VelocityTracker is created on the first touch and then reused for every later
        // gesture.
        slv_scroll.setOnTouchListener((view, motionEvent) -> {
            if (vt == null) {
                vt = VelocityTracker.obtain();
            }
            vt.addMovement(motionEvent);
            int action = motionEvent.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: // 响应按下事件
                    // Any touch hides every open question detail and clears the selection to -1.
                    for (int i = 0; i < questionDetailArray.size(); i++) {
                        questionDetailArray.get(i).setVisibility(View.INVISIBLE);
                        currentPos = -1;
                    }
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_MOVE: // 响应移动事件

                    for (int i = 0; i < questionDetailArray.size(); i++) {
                        questionDetailArray.get(i).setVisibility(View.INVISIBLE);
                        currentPos = -1;
                    }

                    touchState = 1;

                    // 避免除0
                    if (borderTop == 0) {
                        return false;
                    }

                    moveNewY = motionEvent.getRawY();

                    // moveOldY is 0 right after ACTION_UP, so the first move of a new gesture
                    // seeds it and gives a delta of zero instead of a jump by the raw Y.
                    if (moveOldY == 0f) {
                        moveOldY = moveNewY;
                    }

                    int nowY = slv_scroll.getScrollY();

                    // Events are taken over only inside the pull zone: in state 0 when the screen
                    // bottom is past borderTop, in state 1 when the scroll is above borderBottom.
                    // Elsewhere the scroll view scrolls normally, and moveOldY still tracks the
                    // finger so the first intercepted delta is small.
                    if (!(scrollState == 0 && appH + nowY > borderTop)
                            && !(scrollState == 1 && nowY < borderBottom)) {
                        moveOldY = moveNewY;
                        break;
                    }

                    if (scrollState == 0) {
                        if (nowY > borderTop - appH + borderHeight) {
                            // 松开查看详情
                            borderTxt.setText("松开查看详情");
                        } else {
                            borderTxt.setText("上拉查看详情");
                        }
                    } else {
                        if (nowY < borderBottom - borderHeight - tipHeight) {
                            // 松开查看票种
                            borderTxt.setText("松开查看票种");
                        } else {
                            // 下拉查看票种
                            borderTxt.setText("下拉查看票种");
                        }
                    }

                    // The drag is damped to half the finger movement: a 40px finger move scrolls
                    // 20px. Returning true consumes the event so the scroll view does not also
                    // scroll by the full distance.
                    slv_scroll.scrollTo(0, (int) (nowY - ((moveNewY - moveOldY) / 2)));

                    moveOldY = moveNewY;

                    return true;

                case MotionEvent.ACTION_UP: // 相应松开事件

                    // Velocity is computed in pixels per second because of the 1000 ms unit, and
                    // it is compared with 5000 below. getYVelocity(0) reads pointer id 0 only.
                    vt.computeCurrentVelocity(1000);

                    touchState = 2;
                    moveNewY = 0f;
                    moveOldY = 0f;

                    // On release in state 0 past borderTop, the page flips to state 1 if it was
                    // dragged past borderBottom plus the title height or flung faster than 5000
                    // px/s. Otherwise it springs back to the state-0 rest position.
                    if (scrollState == 0 && scrollTop + appH > borderTop) {
                        // 执行向上的惯性滑动
                        // 支持改变拉动的松开状态
                        scrollSmooth = 1;
                        // 这个布局是上拉
                        if (scrollTop + appH > borderBottom + titleHeight || Math.abs(vt.getYVelocity(0)) > 5000) {
                            // 下够了

                            scrollState = 1;

                            slv_scroll.smoothScrollTo(0, borderBottom);
                            borderTxt.setText("下拉查看票种");
                            changeTop(1);

                        } else {
                            // 还没下够
                            slv_scroll.smoothScrollTo(0, borderTop - appH);
                            borderTxt.setText("上拉查看详情");
                            changeTop(0);
                        }
                        return true;


                    } else if (scrollState == 1 && scrollTop < borderBottom) {
                        // 执行向下的惯性滑动

                        // 支持改变拉动的松开状态
                        scrollSmooth = 1;
                        // 这个布局是下拉布局
                        if (scrollTop < borderTop
                                - titleHeight - tipHeight
                                || Math.abs(vt.getYVelocity(0)) > 5000) {
                            // 上够了
                            scrollState = 0;
                            slv_scroll.smoothScrollTo(0, borderTop - appH);
                            borderTxt.setText("上拉查看详情");
                            changeTop(0);
                        } else {
                            // 还不够
                            slv_scroll.smoothScrollTo(0, borderBottom);
                            borderTxt.setText("下拉查看票种");
                            changeTop(1);
                        }
                        return true;
                    }
                    break;
            }
            return false;
        });

        topTitle1.getPaint().setFakeBoldText(true);

        hunderdDialog = (LinearLayout) findViewById(R.id.hunderd_dialog);
        hd_box = (LinearLayout) findViewById(R.id.hd_box);
        hd_img_box = (LinearLayout) findViewById(R.id.hd_img_box);
        hundredTop = (ImageView) findViewById(R.id.hundred_top);
        hundredBottom = (ImageView) findViewById(R.id.hundred_bottom);
        closeHundredDialog = (ImageView) findViewById(R.id.close_hundred_dialog);

        card_view = (RadiusCardView) findViewById(R.id.card_view);


        hsStoreHead = (CircleImageView) findViewById(R.id.hs_store_head);
        hsStoreName = (TextView) findViewById(R.id.hs_store_name);
        hsDes = (TextView) findViewById(R.id.hs_des);
        hdBtnText = (TextView) findViewById(R.id.hd_btn_text);

        hundred_yuan_subsidy = (LinearLayout) findViewById(R.id.hundred_yuan_subsidy);

        hsbIcon = (ImageView) findViewById(R.id.hs_b_icon);
        hsbDes = (TextView) findViewById(R.id.hs_b_des);

        // The subsidy images keep fixed aspects, 901:510 for the bottom and 996:576 for the top.
        // On a 1080px screen at density 3, the bottom is 840x475 and the top is 990x572.
        hundredBottom.getLayoutParams().width = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 80);
        hundredBottom.getLayoutParams().height = hundredBottom.getLayoutParams().width * 510 / 901;

        hundredTop.getLayoutParams().width = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30);
        hundredTop.getLayoutParams().height = hundredTop.getLayoutParams().width * 576 / 996;

        hd_box.getLayoutParams().width = hundredBottom.getLayoutParams().width;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card_view.getLayoutParams();
        // The card's top margin is the top image height minus the bottom image height, which is 97
        // in the example above. These params are changed in place, before the first layout.
        layoutParams.setMargins(0, hundredTop.getLayoutParams().height - hundredBottom.getLayoutParams().height, 0, 0);
    }
}
