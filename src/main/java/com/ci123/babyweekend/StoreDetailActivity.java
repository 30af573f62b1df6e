/*
 * Shows one store's detail page. initViews reads the store_id and origin extras, binds the fixed
 * views and starts a single GET; a response with ret 1 drives updateViews, which fills the header,
 * media strip, vouchers, activities with their tickets, comments, coupons, VIP and free-play bars,
 * error report and recommendations. Most sections are rebuilt from JSON by inflating row layouts,
 * and several later steps read visibilities set by earlier ones, so the call order inside
 * updateViews matters. Scrolling fades in the top bar, switches the two tabs and shows a muted
 * floating video, while tab taps scroll to the activity or comment section. Purchase taps lead to
 * login, an upgrade dialog, a VIP page or the order screen, and onActivityResult re-fetches the
 * same endpoint to refresh vouchers or comments.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.adam.DiscussionAvatarListener;
import com.ci123.babyweekend.adam.DiscussionAvatarView;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.adapter.StoreImagesAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.dialogfragment.DetailCouponDialogFragment;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.tenant.TenantGalleryActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.video.SmallVideoPlayer;
import com.ci123.babyweekend.video.VideoPlayer;
import com.ci123.babyweekend.view.MediaView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zzhoujay.richtext.RichText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes taps from every view registered with this in initViews and updateViews through the single
 * onClick switch on view id; ticket rows, coupons, comments and vouchers use their own anonymous
 * listeners instead.
 */
public class StoreDetailActivity extends NBaseActivity implements View.OnClickListener {

    /**
     * Cap on comment rows in refreshComments: its loop breaks once the index reaches this value,
     * so at most five rows are attached before the "all comments" pill.
     */
    private static final int showNum = 5;
    /**
     * Sent as the "order_from" extra on every intent this screen starts for DetailActivity and
     * OrderSubmitActivityV253, including the activity card inside a comment.
     */
    public static final String TAG_STORE = "普通门店";

    private LinearLayout voucherBox, voucherList;
    private LayoutInflater inflater;

    private LinearLayout actBox, actList, replyList, moreReply, commitBox, license, addressTel;
    private TextView replyNum, moreAct, newTitle, grade,
        newAddr, gradeCommit, tvCheckInNum, tvCheckInInfo;
    /**
     * Store-wide strings from the response: tel, storeName, storeArea, storePic and licenseUrl
     * come from updateViews, checkInUrl from the check-in loaders, storeReportUrl from errorReport
     * and voucherBoxUrl from the voucher rows. The assigned ones stay null until their loader
     * runs, and onClick reads them only at tap time.
     */
    private String tel, storeName, storeArea, storePic, licenseUrl, voucherBoxUrl,
        checkInUrl, storeReportUrl, funVipUrl;
    private ImageView backBtn, musicBtn, store_top_bg,
        leaderBoardImg,guidePic, loading;
    /**
     * bottomParams is the ScrollView's own LayoutParams object, captured once in initViews so
     * onWindowFocusChanged can change its bottom margin in place and apply it again.
     */
    private RelativeLayout.LayoutParams musicBtnParams, curTimeParams, bottomParams;
    private RelativeLayout init_top, top;
    private ScrollView bottomBox;
    private LinearLayout picVideoLL;
    private LinearLayout top_bg_ll;
    private DiscussionAvatarView discussionAvatarView;
    private CircleImageView myHead;
    private TextView newOpenTime, newRankText, tvCheckIn,picVideoNum, imgVideoNum, tvCurTime,
        tvFunInfo, tvFunSubInfo, tvOpenFunVip;
    private LinearLayout newOpenTimeLL,
        llFreePlayClose, llFreePlayOpen, storeCheckIn, noCheckInDataLayout, llFunVip, mainlinear;
    private LinearLayout newPhone,llSlideUp,llTab1,llTab2, storeCouponParentll;
    private LinearLayout replyBox, rankBox, newAddrBox, storeCouponll, bottom_nav, storeHeadNew, photosBox;
    /**
     * Map points passed as the "locations" extra to AmapActivity; updateViews appends one Point
     * built from the store's lon, lat, title and address each time it runs.
     */
    private ArrayList<Point> pointList = new ArrayList<Point>();
    /**
     * voucherData keeps the whole response data so getVoucher can re-render the voucher list after
     * a claim; shareData is read only when the share button is tapped; parentVideo must be
     * non-null, because refreshParentVideo calls toString on it.
     */
    private JSONObject voucherData, shareData, parentVideo;
    /**
     * Set from "vip_info" by loadVip; a ticket tap whose button text is the VIP-opening label
     * returns without doing anything while this is still null.
     */
    JSONObject commonVipdata;
    /**
     * actArr is the full "act" array, of which updateAct renders the first num entries; coupons is
     * the card list that a successful claim edits in place; serviceInfos is the service array of
     * the last activity rendered with services, and it is forwarded to the order screen.
     */
    private JSONArray actArr, coupons, serviceInfos;
    FrameLayout smallVideBox;
    private FrameLayout ll_loading_layout;
    ImageView videoClose;
    private Activity activity;
    private boolean hasVideo = false;
    /**
     * storeId defaults to 0 when the intent lacks "store_id" and goes into every request URL;
     * origin defaults to -1, and the detail and order intents send 17 in that case;
     * topNavBarHeight is written by the inset callbacks and used in the tab scroll offsets.
     */
    private int storeId, navBarHeight,
        topNavBarHeight, origin, voucherClick, textViewHeight;
    /**
     * store_cate from the response: 1 or 2 switch updateAct to the date-grouped layout, and 2 also
     * hides the opening-hours row.
     */
    int storeCate;
    NoScrollListView noScrollListView;
    /**
     * Number of activities shown before the "more activities" link; updateViews computes actCount
     * as min(2, act length).
     */
    private final int limitActNum = 2;
    /**
     * Tickets shown per activity in the default layout before the "more tickets" link appears.
     */
    private final int limitTicketNum = 3;
    TextView buyNow;
    TextView dTicketName;
    ImageView gradeCommitNext;
    TextView htmlText;
    ConstraintLayout constraintLayout;
    ImageView icReturn;
    TextView ticketPrice;
    /**
     * Recomputed per activity in updateAct as min(limitTicketNum, ticket count); the ticket loop
     * compares the row index against it to drop the divider under the last row.
     */
    private int limitTicketDirverNum = 3;
    /**
     * Records how many activities the most recent updateAct call rendered.
     */
    private int curActNum = 0;
    private int[] levelIcons = {R.drawable.merchant_icon_d4,
        R.drawable.merchant_icon_d3, R.drawable.merchant_icon_d2, R.drawable.merchant_icon_d1};

    LinearLayout ll_recommend_upper;
    LinearLayout recommend_ll;
    /**
     * isTab2 remembers which tab the scroll listener last selected, so tabSelect runs only when
     * the scroll crosses the comment-section threshold and not on every scroll event.
     */
    private boolean isTab1 = false, isTab2 = false;
    private TextView tvTabTitle, tvTopTitle1, tvTopTitle2;
    View viewLine;

    /**
     * Items for the header media strip: a type 2 media entry is stored as its whole JSON text, and
     * a type 1 entry adds each of its "atlas" URL strings.
     */
    private List<String> imgList = new ArrayList<>();
    // 新版图集
    private StoreImagesAdapter storeImagesAdapter;

    private RecyclerView imgRecyclerView;
    /**
     * Open VIP price popups to hide on touch or pause; the price tap handler clears the list and
     * adds back only the popup it just toggled, so it holds at most one view.
     */
    List<LinearLayout> questionDetailArray = new ArrayList<>();
    /**
     * Row index, within its activity, of the VIP price popup that is open, or -1 when none is
     * open.
     */
    private int currentPos = -1;

    private LinearLayout llErrorReport, llBuyFunVip, parentBox, parentLL, ll_bottom_background, content_ll;
    LinearLayout recommendLL;

    private TextView parentVideoNums;
    TextView smallVideoNum;

    NewVideoView smallVideo;
    private RequestOptions circleOptions, roundedOptions,requestOptions;
    private DrawableTransitionOptions transitionOptions;
    private DisplayImageOptions options;
    Animation openAnim;
    /**
     * Main-thread Handler for the avatar carousel; onPause, onBackPressed and onDestroy each
     * remove all of its callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Sum of the "num" fields across the media entries, shown as the gallery counter; updateViews
     * adds to it without resetting it.
     */
    private int vpNum = 0;
    int mNum = 0;
    private List<MyVideoPlayer311> videoPlayer311List = new ArrayList<>();
    private LinearLayout llTicketComplain;
    LinearLayout tdClose;
    /**
     * Counts idle scroll states reached while the media strip sits at its last item; the strip's
     * scroll listener opens the gallery on the second one.
     */
    private int isSkip = 0;
    TextView tv_vip_price;
    TextView ticket_name, ticket_info;
    int topPicVideoHight = 0;

    /**
     * Rounded-corner transform shared by video and picture thumbnails; the WebP transformation
     * wraps the same transform so animated WebP thumbnails get identical corners.
     */
    private Transformation<Bitmap> roundedCorners;
    private WebpDrawableTransformation webpDrawableTransformation;
    /**
     * Avatar list kept by newHeadImg so onResume can restart the carousel after onPause has
     * stopped it.
     */
    ArrayList<String> tempStr = new ArrayList<>();
    FrameLayout fl_container;
    private View errorReportDivider, licenseDivider, funVipDivider;
    private View topLine1, topLine2;

    /**
     * Applies system-bar insets once the window is attached; both ImmersiveHelper callbacks write
     * topNavBarHeight, so whichever runs last decides the offset that tabSelect uses.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this,
            notchProperty -> {
                if (notchProperty.isNotchEnable()) {
                    int notchHeight = notchProperty.getNotchHeight();
                    LogUtils.d("onAttachedToWindow","1----->notchHeight-->" + notchHeight);
                    LogUtils.d("onAttachedToWindow","1----->StatusBarHelper.DEFAULT_OFFSET-->20");
                    // When a notch is reported, its height becomes topNavBarHeight.
                    topNavBarHeight = notchHeight;

                    int height1 = activity.getResources().getDrawable(R.drawable.app_back_bak).getIntrinsicHeight();
                    int height2 = backBtn.getDrawable().getIntrinsicHeight();
                }
            },
            // isOptimizeStatusBar
            true,
            (statusBarHeight, isNavigationBarShown, navigationBarHeight) -> {
                // Stores the navigation bar height for onWindowFocusChanged.
                navBarHeight = navigationBarHeight;
                LogUtils.d("onAttachedToWindow","2----->" + "OnOptimizeCallback-->" + navBarHeight);
                LogUtils.d("onAttachedToWindow","2----->" + "statusBarHeight-->" + statusBarHeight);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) top.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) init_top.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) content_ll.getLayoutParams();

                // Pads the top bar by the status bar height and grows it to 44dp plus that height,
                // so its content sits below the status bar; at density 3 with a 72px status bar it
                // becomes 132 + 72 = 204px.
                top.setPadding(0,statusBarHeight,0,0);
                layoutParams1.height = DensityUtils.dp2px(activity, 44) + statusBarHeight;
                // Pushes the initial top bar down by the same status bar height.
                layoutParams2.topMargin = statusBarHeight;

                topNavBarHeight = statusBarHeight;
            }
        );
        // Pads the bottom navigation strip by the navigation bar height when that bar is shown and
        // resets the padding to 0 otherwise, so a hidden bar leaves no gap.
        NavigationBarHelper.isNavBarShow(activity, (isShown, navigationBarHeight) -> {
            LogUtils.d("NavigationBarHelper","isShown" + isShown);
            LogUtils.d("NavigationBarHelper","navigationBarHeight" + navigationBarHeight);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_nav.getLayoutParams();

            if (isShown) {
                bottom_nav.setPadding(0,0,0,navigationBarHeight);
            }else {
                bottom_nav.setPadding(0,0,0,0);
            }

        });

    }

    /**
     * On every focus change, if the navigation bar is shown and the display has a notch, lifts the
     * scroll area by navBarHeight; that value stays 0 until the inset callback from
     * onAttachedToWindow has stored it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(activity) && ImmersiveHelper.hasNotch(activity)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    /**
     * Layout resource for this screen, supplied to the base activity through this override.
     */
    @Override
    protected int getContentId() {
        return R.layout.activity_store_detail;
    }

    /**
     * Binds the fixed views, prepares the Glide and image-loader options, reads the intent extras
     * and starts the data request; sections that depend on response data are bound later in
     * updateViews and its loaders.
     */
    @Override
    protected void initViews() {

        // Listeners, lambdas and helper calls throughout the class use this field as their
        // Context, so it is set before anything else.
        activity = this;
        // A 10dp corner radius, converted to pixels once here and reused by every thumbnail load.
        roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(activity, 10));
        webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
        // Placeholder options applied to the video and comment thumbnails that load through
        // MyApplication.context.
        requestOptions = new RequestOptions()
            .placeholder(R.drawable.head_default);
        // A missing extra gives store 0, which is still sent to the server unchanged.
        storeId = getIntent().getIntExtra("store_id", 0);
        LogUtils.d("StoreDetailActivity", "storeId-->" + storeId);

        origin = getIntent().getIntExtra("origin", -1);

        top = (RelativeLayout) findViewById(R.id.top);
        init_top = (RelativeLayout) findViewById(R.id.init_top);
        bottom_nav = (LinearLayout) findViewById(R.id.bottom_nav);
        bottomBox = (ScrollView) findViewById(R.id.bottom_box);
        content_ll = (LinearLayout) findViewById(R.id.content_ll);
        // Captures the ScrollView's params object that onWindowFocusChanged modifies later.
        bottomParams = (RelativeLayout.LayoutParams) bottomBox.getLayoutParams();
        voucherBox = (LinearLayout) findViewById(R.id.voucher_box);
        voucherBox.setOnClickListener(this);
        voucherList = (LinearLayout) findViewById(R.id.voucher_list);
        actList = (LinearLayout) findViewById(R.id.act_list);
        replyList = (LinearLayout) findViewById(R.id.reply_list);
        moreReply = (LinearLayout) findViewById(R.id.more_reply);
        actBox = (LinearLayout) findViewById(R.id.act_box);
        photosBox = (LinearLayout) findViewById(R.id.photos_parent);
        parentBox = (LinearLayout) findViewById(R.id.parent_box);
        parentLL = (LinearLayout) findViewById(R.id.parent_ll);
        replyBox = (LinearLayout) findViewById(R.id.reply_box);
        moreAct = (TextView) findViewById(R.id.more_act);
        replyNum = (TextView) findViewById(R.id.reply_num);
        backBtn = (ImageView) findViewById(R.id.back);
        findViewById(R.id.back2).setOnClickListener(this);
        licenseDivider = findViewById(R.id.license_divider);
        license = (LinearLayout) findViewById(R.id.license);
        license.setOnClickListener(this);
        storeCheckIn = (LinearLayout) findViewById(R.id.store_check_in);
        noCheckInDataLayout = (LinearLayout) findViewById(R.id.ll_no_check_in_data);
        myHead = (CircleImageView) findViewById(R.id.my_avatar);
        discussionAvatarView = (DiscussionAvatarView) findViewById(R.id.daview);
        storeCheckIn.setOnClickListener(this);

        tvCheckInNum = (TextView) findViewById(R.id.check_in_num);
        tvCheckInInfo = (TextView) findViewById(R.id.text_check_in_info);
        tvTabTitle = (TextView) findViewById(R.id.tab_title);
        llFunVip = (LinearLayout) findViewById(R.id.ll_fun_vip);


        llSlideUp = (LinearLayout) findViewById(R.id.slide_up_ll);
        llTab1 = (LinearLayout) findViewById(R.id.ll_tab_1);
        llTab2 = (LinearLayout) findViewById(R.id.ll_tab_2);

        llFreePlayClose = (LinearLayout) findViewById(R.id.free_play_ll_close);
        llFreePlayOpen = (LinearLayout) findViewById(R.id.free_play_ll_open);
        llFreePlayClose.setOnClickListener(this);
        llFreePlayOpen.setOnClickListener(this);
        findViewById(R.id.close_x).setOnClickListener(this);
        openAnim = AnimationUtils.loadAnimation(activity, R.anim.right_slide_in_280);

        store_top_bg = (ImageView) findViewById(R.id.store_top_bg);
        top_bg_ll = (LinearLayout) findViewById(R.id.top_bg_ll);
        storeCouponll = (LinearLayout) findViewById(R.id.store_coupon);
        storeCouponParentll = (LinearLayout) findViewById(R.id.store_coupon_ll);
        findViewById(R.id.store_share).setOnClickListener(this);
        findViewById(R.id.store_commit).setOnClickListener(this);
        findViewById(R.id.store_customer_service).setOnClickListener(this);

        ll_bottom_background = (LinearLayout) findViewById(R.id.ll_bottom_background);
        ll_loading_layout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        loading = (ImageView) findViewById(R.id.loading);
        storeHeadNew = (LinearLayout) findViewById(R.id.store_head_new);
        mainlinear = (LinearLayout) findViewById(R.id.main_linear);
        imgVideoNum = (TextView) findViewById(R.id.img_video_num);

        // The loading animation stays until updateViews hides it; a failed request or a response
        // without ret 1 never reaches updateViews, so it remains on screen.
        Glide.with(activity).load(getResources().getDrawable(R.drawable.app_list_refresh_290)).into(loading);
        ll_loading_layout.setVisibility(View.VISIBLE);

        // The opened free-play bar sits 30dp above the bottom and the closed one 30 + 60 = 90dp.
        RelativeLayout.LayoutParams plusParams =(RelativeLayout.LayoutParams) llFreePlayClose.getLayoutParams();
        RelativeLayout.LayoutParams plus = (RelativeLayout.LayoutParams) (llFreePlayOpen.getLayoutParams());
        MyUtils.getHeight(activity);
        plus.bottomMargin = DensityUtils.dp2px(this, 30);
        plusParams.bottomMargin = DensityUtils.dp2px(this, 30) + DensityUtils.dp2px(this, 60);
        // Each tab takes a quarter of the screen width minus 20dp; at 1080px wide and density 3
        // that is (1080 - 60) / 4 = 255px.
        int ll_tabWidth = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 20))/4;
        ((LinearLayout.LayoutParams)llTab1.getLayoutParams()).width = ll_tabWidth;
        ((LinearLayout.LayoutParams)llTab2.getLayoutParams()).width = ll_tabWidth;

        tvFunInfo = (TextView) findViewById(R.id.text_fun_info);
        tvFunSubInfo = (TextView) findViewById(R.id.text_fun_sub_info);
        tvOpenFunVip = (TextView) findViewById(R.id.text_open_fun_vip);
        llBuyFunVip = (LinearLayout) findViewById(R.id.ll_buy_fun_vip);

        tvTopTitle1 = (TextView) findViewById(R.id.top_title_1);
        tvTopTitle1.setOnClickListener(this);
        tvTopTitle2 = (TextView) findViewById(R.id.top_title_2);
        tvTopTitle2.setOnClickListener(this);

        topLine1 = findViewById(R.id.top_line_1);
        topLine2 = findViewById(R.id.top_line_2);

        parentVideoNums = (TextView) findViewById(R.id.parent_video_nums);


        // Shows the buy-VIP bar when MyUtils.isFun returns false; onResume re-evaluates it through
        // MyUtils.updateUserFunStatus on each resume.
        if (!MyUtils.isFun()) {
            llBuyFunVip.setVisibility(View.VISIBLE);
        }


        llErrorReport = findViewById(R.id.ll_error_report);
        errorReportDivider = findViewById(R.id.error_report_divider);
        TextView textReport = findViewById(R.id.text_report);
        // Opens the report page with storeReportUrl as read at tap time; errorReport fills it
        // during updateViews, so before the response arrives the extra is null.
        textReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("from", activity.getClass().getSimpleName());
                intent.putExtra("url", storeReportUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        funVipDivider = findViewById(R.id.fun_vip_divider);


        backBtn.setOnClickListener(this);
        replyBox.setOnClickListener(this);
        llFunVip.setOnClickListener(this);

        // Glide options prepared once: 7dp rounded corners at 300x300, a cross-fade, and a circle
        // crop, the last used for comment avatars.
        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7))).override(300, 300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();
        circleOptions = RequestOptions.circleCropTransform();

        inflater = LayoutInflater.from(activity);
        // Universal Image Loader options with the default head placeholder, used for the activity
        // picture inside comments.
        options = ImageUtils.getOptions(R.drawable.head_default);
        imgRecyclerView = (RecyclerView) findViewById(R.id.img_RecyclerView);
        picVideoLL = (LinearLayout) findViewById(R.id.pic_video_ll);
        picVideoNum = (TextView) findViewById(R.id.pic_video_num);
        // Horizontal strip for the header media; its adapter is attached only in updateViews.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        FrameLayout.LayoutParams nn = (FrameLayout.LayoutParams) imgRecyclerView.getLayoutParams();
        LogUtils.d("门店页头部距离", MyUtils.getNavigationBarHeight(activity) + "");
        LogUtils.d("门店页头部距离", topNavBarHeight+ "");
        // Places the strip below the top bar: its top margin is the value of
        // MyUtils.getNavigationBarHeight plus 44dp; the logged topNavBarHeight is not used here.
        nn.setMargins(0, MyUtils.getNavigationBarHeight(activity) + DensityUtils.dp2px(activity, 44), 0,0);
        imgRecyclerView.setLayoutManager(manager);

        // Starts the store request; the page is populated from its response through updateViews.
        getData();


        // Drives the top-bar fade, the tab highlight and the floating video from the page's
        // vertical scroll position.
        bottomBox.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Beyond 44dp of scroll the top bar and tab strip are fully opaque and the tab
                // threshold checks run.
                if (scrollY > DensityUtils.dp2px(activity,44)) {
                    top.setAlpha(1.0f);
                    llSlideUp.setAlpha(1.0f);

                    // Selects the comments tab once the scroll passes replyBox.top minus the tab
                    // strip height and the first tab once it drops back below; isTab2 makes each
                    // switch happen once per crossing.
                    if (scrollY > replyBox.getTop() - llSlideUp.getHeight() && isTab2 == false) {
                        tabSelect(1, false);
                        isTab2 = true;
                    } else if (isTab2 == true && scrollY < replyBox.getTop() - llSlideUp.getHeight()) {
                        tabSelect(0, false);
                        isTab2 = false;
                    }
                } else {
                    // Below 44dp the bars fade in linearly: at density 3, where 44dp is 132px, a
                    // scrollY of 66 gives alpha 0.5.
                    float i = scrollY/ (float) DensityUtils.dp2px(activity, 44);
                    top.setAlpha(i);
                    llSlideUp.setAlpha(i);
                }


                // At the very bottom, when the child's height is at most the viewport height plus
                // scrollY, the comments tab is forced, since a short page may end before the
                // comment section reaches the threshold.
                View view = bottomBox.getChildAt(0);
                if (view != null && view.getMeasuredHeight() <= bottomBox.getHeight() + scrollY) {
                    tabSelect(1, false);
                    isTab2 = true;
                }

                // Shows and plays the floating video once scrollY passes topPicVideoHight while
                // canShowVideoBox is true, and hides and pauses it otherwise; smallVideBox is
                // assigned only in initSmallVideo, hence the null check in the else branch before
                // the response arrives.
                if (scrollY > topPicVideoHight && canShowVideoBox) {
                    smallVideBox.setVisibility(View.VISIBLE);
                    smallVideo.start();
                } else if (smallVideBox != null) {
                    smallVideBox.setVisibility(View.GONE);
                    smallVideo.pause();
                }

            }
        });
        // A finger down or move anywhere on the page hides every open VIP price popup; returning
        // false leaves the event to the ScrollView so scrolling still works.
        bottomBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        for (int i = 0; i < questionDetailArray.size(); i++) {
                            questionDetailArray.get(i).setVisibility(View.INVISIBLE);
                            currentPos = -1;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Restyles the two tab titles and underlines: type 0 highlights the first title and 1 the
     * second. Only tab taps pass smoothScrolTo true; the scroll listener passes false so it
     * restyles without moving the page.
     */
    private void tabSelect(int type, boolean smoothScrolTo) {
        switch (type) {
            case 0:
                tvTopTitle1.setTextColor(Color.parseColor("#65B2F3"));
                tvTopTitle1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTopTitle2.setTextColor(Color.parseColor("#222222"));
                tvTopTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topLine1.setVisibility(View.VISIBLE);
                topLine2.setVisibility(View.INVISIBLE);
                if (smoothScrolTo) {
                    // The target places actBox below the tab strip: actBox.top - strip height - 2
                    // * topNavBarHeight - 12dp; with top 900, strip 132, inset 72 and density 3
                    // that is 900 - 132 - 144 - 36 = 588.
                    bottomBox.smoothScrollTo(0, actBox.getTop() -llSlideUp.getHeight() - 2 * topNavBarHeight - DensityUtils.dp2px(activity,12));
                }
                break;
            case 1:
                tvTopTitle1.setTextColor(Color.parseColor("#222222"));
                tvTopTitle1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTopTitle2.setTextColor(Color.parseColor("#65B2F3"));
                tvTopTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                topLine1.setVisibility(View.INVISIBLE);
                topLine2.setVisibility(View.VISIBLE);
                if (smoothScrolTo) {
                    // The target is replyBox.top - strip height + 1 - topNavBarHeight; with top
                    // 2400, strip 132 and inset 72 that is 2197.
                    bottomBox.smoothScrollTo(0, replyBox.getTop() -llSlideUp.getHeight() + 1 - topNavBarHeight);
                }
                break;
        }

    }

    /**
     * Fetches the store detail JSON; the URL carries storeId, the saved home_city_code (default
     * "0"), origin and the common app parameters, and the request is tagged with this activity.
     */
    private void getData() {
        String storeUrl = "https://www.family-outing.example/ios/weekend/business_info_v47.php?store_id="+storeId+"&city_id="+SPUtils.getString(activity, "home_city_code", "0")+"&origin="+origin+"&"+ AppUtils.getCommonParams(activity);
        LogUtils.e("STOREID", storeId +"&"+ AppUtils.getCommonParams(activity));
        LogUtils.e("门店详情页", "url=" + storeUrl);

        OkGo.<String>get(storeUrl)
            .tag(this)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {

                    JSONObject jsonObject = Utils.strToObject(s);

                    // Only a parsed body with ret 1 goes on; anything else is dropped without a
                    // message.
                    if (jsonObject != null && jsonObject.optInt("ret") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Reveals the header block just before it is filled.
                        storeHeadNew.setVisibility(View.VISIBLE);

                        updateViews(data);
                    }
                }
            });
    }

    /**
     * Renders the first num activities from actArr into actList, clearing it first so each call
     * replaces earlier rows. currentActIndex marks one activity whose tickets are all listed,
     * while -1 caps every activity at limitTicketNum tickets. The "more activities" link calls
     * this again with the full length.
     */
    private void updateAct(int num, int currentActIndex) {
        curActNum = num;
        actList.removeAllViews();


        // Date-grouped layout: each actArr entry is a date heading with its own "data" list and
        // its own "more" row, so the shared "more activities" link is hidden.
        if (storeCate == 1 || storeCate == 2) {
            moreAct.setVisibility(View.GONE);
            for (int i = 0; i < num; i++) {
                View v = inflater.inflate(R.layout.store_detail_act_date_item, null);
                TextView tv_title_date = (TextView) v.findViewById(R.id.title_date);
                LinearLayout act_list = (LinearLayout) v.findViewById(R.id.act_list);
                LinearLayout more_ll = (LinearLayout) v.findViewById(R.id.more_ll);
                TextView more_info =  (TextView) v.findViewById(R.id.more_info);
                JSONObject actDateData = actArr.optJSONObject(i);
                LogUtils.d("门店活动票种", "actDateData-->" + actDateData);
                tv_title_date.setText(actDateData.optString("date_str"));

                JSONArray actData = actDateData.optJSONArray("data");
                LogUtils.d("门店活动票种", "actData-->" + actData);
                int moreActNum = actDateData.optInt("more_act_num");
                int showActNum = actDateData.optInt("show_act_num");
                LogUtils.d("门店活动票种", "moreActNum-->" + moreActNum);
                LogUtils.d("门店活动票种", "showActNum-->" + showActNum);

                if (moreActNum > 0) {
                    more_ll.setVisibility(View.VISIBLE);
                    more_info.setText("更多" + moreActNum + "个活动");
                } else {
                    more_ll.setVisibility(View.GONE);
                }
                // Initially shows min(show_act_num, data length) items; a show_act_num of 4 with 3
                // items gives 3.
                addAct(act_list, actData, showActNum > actData.length() ? actData.length() :showActNum );

                // The group's "more" row re-renders it with show_act_num + more_act_num items;
                // addAct reads that many entries, so the server's counts are expected not to
                // exceed the group's data length.
                more_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        addAct(act_list,actData,showActNum + moreActNum);
                    }
                });

                actList.addView(v);
                }


        }else {
            // Default layout: each actArr entry is one activity with its picture, service labels,
            // an optional cashback row and a list of ticket rows.
            for (int i = 0; i < num; i++) {

                View v = inflater.inflate(R.layout.store_detail_act_item, null);
                LinearLayout item = (LinearLayout) v.findViewById(R.id.act_item);
                ImageView img = (ImageView) v.findViewById(R.id.img);
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView text_attend = (TextView) v.findViewById(R.id.text_attend);
                ImageView imgRArrow = (ImageView) v.findViewById(R.id.img_r_arrow);
                LinearLayout ll_more_ticket = (LinearLayout) v.findViewById(R.id.ll_more_ticket);
                LinearLayout ticketList = (LinearLayout) v.findViewById(R.id.ticket_list);
                TextView moreTicket = (TextView) v.findViewById(R.id.more_ticket);
                TextView labelText = (TextView) v.findViewById(R.id.label_text);
                LinearLayout fanReturnLL = (LinearLayout) v.findViewById(R.id.fan);
                TextView fanReturnValue = (TextView) v.findViewById(R.id.fan_value);
                TextView fanReturnTip = (TextView) v.findViewById(R.id.fan_label);

                JSONObject actData = actArr.optJSONObject(i);

                // "money_return" is read without a null check, so every activity is expected to
                // carry it; is_show 1 displays its ratio and content.
                JSONObject fanReturnObj = actData.optJSONObject("money_return");
                if (fanReturnObj.optInt("is_show") == 1) {
                    fanReturnLL.setVisibility(View.VISIBLE);
                    fanReturnValue.setText(fanReturnObj.optString("ratio"));
                    fanReturnTip.setText(fanReturnObj.optString("content"));
                } else {
                    fanReturnLL.setVisibility(View.GONE);
                }

                // Joins the service names with a middle dot and greys the text after the last type
                // 1 service. For A (type 1) and B (type 0) the string is "A·B", startIndex becomes
                // 2 after "A·", and only "B" is greyed; with no type 1 entry startIndex stays 0
                // and the whole string is greyed.
                JSONArray serviceArray = actData.optJSONArray("service");
                if (serviceArray != null && serviceArray.length() > 0) {

                    String serviceStr = "";
                    // Overwritten per activity, so the order screen receives the service list of
                    // the last rendered activity that had one.
                    serviceInfos = serviceArray;
                    int startIndex = 0;
                    boolean isInit = false;
                    for (int j = 0; j < serviceArray.length(); j ++) {
                        LogUtils.d("updateAct", "name-->" + serviceArray.optJSONObject(j).optString("name"));
                        JSONObject data1 =  serviceArray.optJSONObject(j);
                        if (j == serviceArray.length() -1) {
                            serviceStr = serviceStr + data1.optString("name");
                        } else {
                            serviceStr = serviceStr +data1.optString("name") + "·";
                        }
                        if (data1.optInt("type") == 1 && isInit == false) {
                            startIndex = serviceStr.length();
                            isInit = true;
                        } else if (data1.optInt("type") == 1){
                            startIndex = serviceStr.length();
                        }
                    }
                    SpannableString ss = new SpannableString(serviceStr);
                    ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor("#6A6A6A"));

                    ss.setSpan(foreSpan,startIndex, serviceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    labelText.setText(ss);
                }
                // Glide refuses loads for a destroyed activity, so the picture loads only while
                // the activity is alive.
                if (!MyUtils.isDestroy(activity)) {

                    Glide.with(activity).load(actData.optString("pic")).placeholder(R.drawable.ic_launcher)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Fits the picture to a 58dp box by aspect ratio: a picture wider
                                // than square keeps 58dp height and scales its width, otherwise it
                                // keeps 58dp width and scales its height. At density 3 (174px) a
                                // 200x100 picture becomes 348x174 and a 100x200 one 174x348.
                                int width =  DensityUtils.dp2px(activity, 58);
                                int height =  DensityUtils.dp2px(activity, 58);

                                // 获取图片的长宽比 width/height

                                int  imgWidhth = resource.getIntrinsicWidth();
                                int  imgHeight = resource.getIntrinsicHeight();
                                LogUtils.d("图片的长宽","imgWidhth-->" + imgWidhth);
                                LogUtils.d("图片的长宽","imgHeight-->" + imgHeight);
                                double whRatio = width/(double) height;
                                LogUtils.d("图片的长宽","width/height-->" + whRatio);
                                LogUtils.d("图片的长宽","imgWidhth/imgHeight)-->" + (double) (imgWidhth/imgHeight));

                                double wiRatio = imgWidhth/(double) imgHeight;
                                if (whRatio < wiRatio) {
                                    // 高度固定 宽度不定
                                    img.getLayoutParams().height = height;
                                    img.getLayoutParams().width = (int)(height * wiRatio);
                                    LogUtils.d("图片的长宽","1-->" + img.getLayoutParams().width);
                                }
                                if (whRatio >= wiRatio) {
                                    // 固定宽度 高度不定
                                    img.getLayoutParams().width = width;
                                    img.getLayoutParams().height = (int)(width /(imgWidhth/(double)imgHeight));
                                    LogUtils.d("图片的长宽","2-->" + img.getLayoutParams().height);
                                }

                                // Returning false lets Glide still place the drawable into the
                                // view after the resize.
                                return false;
                            }
                        })
                        .into(img);
                }

                title.setText(actData.optString("name"));

                // Tapping the activity opens its detail page; store_id is sent as a String here.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DetailActivity.class);
                        LogUtils.d("StoreDetailActivity", "跳转2");
                        intent.putExtra("store_id", "" + storeId);
                        intent.putExtra("act_id", actData.optString("id"));
                        intent.putExtra("origin", origin != -1 ? origin : 17);
                        intent.putExtra("order_from", TAG_STORE);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });

                // Type 4 hides the ticket section and arrow and shows the attend label, adding a
                // 10dp bottom margin only to the last rendered activity; other types reset the
                // margin to 0.
                int type = actData.optInt("type");
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (type == 4) {
                    ll_more_ticket.setVisibility(View.GONE);
                    text_attend.setVisibility(View.VISIBLE);
                    imgRArrow.setVisibility(View.GONE);
                    if (i == num -1) {
                        layoutParams.bottomMargin = DensityUtils.dp2px(activity, 10);
                    }
                } else {
                    ll_more_ticket.setVisibility(View.VISIBLE);
                    text_attend.setVisibility(View.GONE);
                    imgRArrow.setVisibility(View.VISIBLE);
                    layoutParams.bottomMargin = 0;
                }

                // other_info and its "ticket" array are read without checks, so each activity is
                // expected to include them.
                JSONObject otherInfo = actData.optJSONObject("other_info");
                JSONArray ticketData = otherInfo.optJSONArray("ticket");
                LogUtils.d("StoreDetailActivity","ticketArr-->" + ticketData);
                int num1 = 0;
                ticketList.removeAllViews();
                // The marked activity lists every ticket with no "more" link; the others show
                // min(3, count), so five tickets show three plus a link to the detail page and two
                // tickets show both without a link.
                if (currentActIndex == i) {
                    num1 = ticketData.length();
                    moreTicket.setVisibility(View.GONE);
                } else {

                    limitTicketDirverNum = ticketData.length() >= limitTicketNum ? limitTicketNum : ticketData.length();
                    num1 = limitTicketDirverNum;
                    if (num1 < ticketData.length()) {
                        moreTicket.setText("更多票种");
                        moreTicket.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, DetailActivity.class);
                                LogUtils.d("StoreDetailActivity", "跳转1");
                                intent.putExtra("act_id", actData.optString("id"));
                                intent.putExtra("origin", origin != -1 ? origin : 17);
                                intent.putExtra("store_id", "" + storeId);
                                intent.putExtra("order_from", TAG_STORE);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                        moreTicket.setVisibility(View.VISIBLE);
                    } else {
                        moreTicket.setVisibility(View.GONE);
                    }
                }


                for(int j = 0; j < num1; j++) {
                    // Ticket index within this activity, used as the popup key and sent as
                    // "curType" to the order screen.
                    final int curType = j;
                    final LinearLayout vipPriceLayout;
                    View vItem = inflater.inflate(R.layout.store_detail_ticket_item, null);
                    final TextView title2 = (TextView) vItem.findViewById(R.id.title);
                    final TextView priceText = (TextView) vItem.findViewById(R.id.price);
                    final TextView priceOrdText = (TextView) vItem.findViewById(R.id.tv_ord_price);

                    final TextView tvLimitPrice = (TextView) vItem.findViewById(R.id.tv_limit_price);
                    TextView tip = (TextView) vItem.findViewById(R.id.tip);
                    TextView btn = (TextView) vItem.findViewById(R.id.btn);
                    View line = vItem.findViewById(R.id.line);
                    vipPriceLayout =  (LinearLayout) vItem.findViewById(R.id.vip_price_ll);
                    final TextView vipPrice = (TextView) vItem.findViewById(R.id.tv_vip_price);
                    final TextView vipInfo = (TextView) vItem.findViewById(R.id.tv_vip_info);

                    final LinearLayout question_mark = (LinearLayout) vItem.findViewById(R.id.question_mark);
                    TextView remindTitle = (TextView) vItem.findViewById(R.id.remind_title);
                    TextView remindPrice1 = (TextView) vItem.findViewById(R.id.remind_price);
                    TextView remindTitle2 = (TextView) vItem.findViewById(R.id.remind_title2);
                    TextView remindPrice2 = (TextView) vItem.findViewById(R.id.remind_price2);
                    final LinearLayout questionDetail = (LinearLayout) vItem.findViewById(R.id.question_detail);
                    final LinearLayout price_ll = (LinearLayout) vItem.findViewById(R.id.price_ll);
                    LinearLayout ticket_btn_ll = (LinearLayout) vItem.findViewById(R.id.ticket_btn_ll);
                    LinearLayout is_vip_icon = (LinearLayout) vItem.findViewById(R.id.is_vip_icon);

                    final JSONObject data1 = ticketData.optJSONObject(j);

                    String str1 = data1.toString();
                    LogUtils.d("票种说明", str1);

                    // The subsidy message gets a space on each side for its label background.
                    if (data1.optInt("is_ticket_subsidy") == 1) {
                        tvLimitPrice.setText(" " + data1.optString("subsidy_msg") + " ");
                        tvLimitPrice.setVisibility(View.VISIBLE);
                    } else {
                        tvLimitPrice.setVisibility(View.GONE);
                    }

                    // VIP price precedence: a non-empty vip_use_coupon wins; otherwise vip_price
                    // when it is non-empty and not "-1", shown as vip_price_desc + "¥" +
                    // vip_price; otherwise the row is hidden.
                    if (!data1.optString("vip_use_coupon").equals("")) {
                        vipPriceLayout.setVisibility(View.VISIBLE);
                        vipPrice.setText(data1.optString("vip_use_coupon"));
                    } else if (!data1.optString("vip_price").equals("") && !data1.optString("vip_price").equals("-1")) {
                        vipPriceLayout.setVisibility(View.VISIBLE);
                        vipPrice.setText(data1.optString("vip_price_desc") + "¥" + data1.optString("vip_price"));
                    } else {
                        vipPriceLayout.setVisibility(View.GONE);
                    }
                    LogUtils.d("票种说明","introduce" + data1.optString("introduce"));
                    // Tickets with an empty "introduce" text get no detail button; the button
                    // opens the description overlay through llTicketComplainShow.
                    if (data1.optString("introduce").equals("")) {

                        ticket_btn_ll.setVisibility(View.GONE);
                    } else {
                        ticket_btn_ll.setVisibility(View.VISIBLE);
                    }
                    // A VIP ticket shows its badge and always hides the VIP price row set just
                    // above.
                    if (data1.optInt("is_vip_ticket") == 1) {
                        is_vip_icon.setVisibility(View.VISIBLE);
                        vipPriceLayout.setVisibility(View.GONE);
                    } else {
                        is_vip_icon.setVisibility(View.GONE);
                    }

                    ticket_btn_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            llTicketComplainShow(data1, actData, otherInfo, curType);
                        }
                    });


                    // Only the first two vip_use_intro entries fill the popup's two title and
                    // amount rows; later entries are ignored.
                    JSONArray vipUseIntroArray = data1.optJSONArray("vip_use_intro");
                    if (vipUseIntroArray != null && vipUseIntroArray.length() > 0) {
                        LogUtils.d("vipUseIntroArray", vipUseIntroArray.toString());
                        question_mark.setVisibility(View.VISIBLE);
                        for (int k = 0; k < vipUseIntroArray.length(); k++) {
                            JSONObject data = vipUseIntroArray.optJSONObject(k);
                            if (k == 0) {
                                remindTitle.setText(data.optString("title"));
                                remindPrice1.setText(data.optString("money"));
                            } else if(k == 1) {
                                remindTitle2.setText(data.optString("title"));
                                remindPrice2.setText(data.optString("money"));
                            }

                        }
                        // Tapping the VIP price hides every recorded popup, then toggles this one:
                        // the same index as currentPos closes it, and any other index opens it and
                        // records that index.
                        vipPriceLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.d("vipUseIntroArray","点击");
                                for (int n  = 0 ; n < questionDetailArray.size(); n++) {
                                    questionDetailArray.get(n).setVisibility(View.INVISIBLE);
                                }
                                questionDetailArray.clear();
                                if (currentPos == curType)  {
                                    questionDetail.setVisibility(View.INVISIBLE);
                                    currentPos = -1;
                                } else {
                                    questionDetail.setVisibility(View.VISIBLE);
                                    currentPos = curType;
                                }
                                questionDetailArray.add(questionDetail);
                            }
                        });
                    } else {
                        question_mark.setVisibility(View.GONE);
                    }

                    // Three nested posts each defer to a later main-thread turn, so the row is
                    // laid out before its sizes are read and the popup is measured before it is
                    // centred. Left = price block left + 10dp + its width, and top = price_ll top
                    // + 8dp + half the price height - half the popup height; at density 3, 300 +
                    // 30 + 150 = 480 and 60 + 24 + 24 - 45 = 63.
                    vipPriceLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            priceText.post(new Runnable() {
                                @Override
                                public void run() {
                                    int leftMargin = vipPriceLayout.getLeft() + DensityUtils.dp2px(activity, 10) + vipPriceLayout.getMeasuredWidth();
                                    int topMargin = price_ll.getTop()  + DensityUtils.dp2px(activity, 8) +  priceText.getMeasuredHeight()/2;

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionDetail.getLayoutParams();
                                    questionDetail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutParams.setMargins( leftMargin, topMargin  - questionDetail.getMeasuredHeight()/2, 0, 0);
                                            questionDetail.setLayoutParams(layoutParams);

                                        }
                                    });

                                }
                            });


                        }
                    });

                    vipInfo.setVisibility(View.GONE);
                    title2.setText(data1.optString("name"));

                    String price10 = data1.optString("price");
                    // The original price is struck through and hidden when it is "0".
                    priceOrdText.setText(StringHelper.format("¥" + data1.optString("org_price")));
                    priceOrdText.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
                    if (data1.optString("org_price").equals("0")) {
                        priceOrdText.setVisibility(View.GONE);
                    }

                    // A price of "0" shows the free label, VIP tickets show vip_price, and all
                    // others show price.
                    if (price10.equals("0")) {
                        priceText.setText("免费");
                    } else if(data1.optInt("is_vip_ticket") == 1){
                        priceText.setText(data1.optString("vip_price"));
                    } else {
                        priceText.setText(data1.optString("price"));
                    }


                    if (data1.optString("remark").length() > 0) {
                        tip.setText(data1.optString("remark"));
                    } else {
                        tip.setVisibility(View.GONE);
                    }

                    // The divider under the last row is dropped only when no "more tickets" link
                    // follows it.
                    if (j == limitTicketDirverNum - 1 && moreTicket.getVisibility()  == View.GONE) {
                        line.setVisibility(View.GONE);
                    }
                    btn.setText(data1.optString("btn_msg"));



                    // btn_click 1 enables the row tap and the purchase background; any other value
                    // gets the disabled background and no tap.
                    if (data1.optInt("btn_click") == 1) {
                        btn.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v14);

                        vItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A mobile_state of "0" or empty sends the user to login with
                                // need_phone 1 under request code 1001 instead of ordering.
                                String learn = SPUtils.getString(activity, "mobile_state", "0");
                                Intent intent;
                                if ("0".equals(learn) || "".equals(learn)) {

                                    intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("need_phone", 1);
                                    intent.putExtra("third_show", 1);
                                    startActivityForResult(intent, 1001);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {

                                    // Activities needing a newer app version show an upgrade
                                    // dialog whose OK button opens the download page;
                                    // AppUtils.getIntVersionName must return digits, or parseInt
                                    // throws.
                                    if (actData.optInt("min_version") > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
                                        MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
                                        myDialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                                        myDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
                                            @Override
                                            public void onClick(View view, TextView msgTv) {
                                                if (view.getId() == R.id.dialog_ok) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri content_url = Uri.parse("https://www.family-outing.example/weekend/cashier/down/babyweekend.php");
                                                    intent.setData(content_url);
                                                    startActivity(intent);


                                                }
                                            }
                                        });
                                        myDialog.show();
                                        return;
                                    }
                                    // A button carrying the VIP-opening label leads to the VIP
                                    // page stored by loadVip instead of the order screen.
                                    if (data1.optString("btn_msg").equals("开通VIP")) {
                                        if (commonVipdata == null) {
                                            return;
                                        }
                                        intent = new Intent(activity, MyBoxActivity.class);

                                        intent.putExtra("url", commonVipdata.optString("url"));
                                        startActivity(intent);
                                        return;
                                    }
                                    // check_traveler "1" becomes true; any other value, including
                                    // empty, gives false.
                                    String check = otherInfo.optString("check_traveler");
                                    boolean keyCheckTraveler = !TextUtils.isEmpty(check) && check.equals("1") ? true:false;

                                    LogUtils.e("cwt", "票种名称=" + otherInfo.optString("title"));
                                    LogUtils.e("cwt", "票种信息=" + otherInfo.toString());
                                    // Order screen intent: ticket fields come from data1, shared
                                    // order settings from otherInfo, and recharge_data falls back
                                    // to "{}". It starts with request code 1, and onActivityResult
                                    // reacts to result code 5 from any request.
                                    intent = new Intent(activity, OrderSubmitActivityV253.class);
                                    intent.putExtra("act_id", data1.optString("act_id"));
                                    intent.putExtra("is_pay", otherInfo.optInt("pay"));
                                    intent.putExtra("limit_num", data1.optInt("limit_num"));
                                    intent.putExtra("show_people", otherInfo.optInt("show_people"));
                                    intent.putExtra("show_remark", otherInfo.optInt("show_remark"));
                                    intent.putExtra("title", otherInfo.optString("title"));
                                    intent.putExtra("time", data1.optString("message"));
                                    // otherInfo must hold a "ticket" array, or toString runs on null.
                                    intent.putExtra("ticket", otherInfo.optJSONArray("ticket").toString());
                                    intent.putExtra("recvname", otherInfo.optString("recvname"));
                                    intent.putExtra("mobile", otherInfo.optString("mobile"));
                                    intent.putExtra("identity", otherInfo.optString("identity"));
                                    intent.putExtra("traveler", otherInfo.optInt("traveler"));
                                    intent.putExtra("money", otherInfo.optString("money"));
                                    intent.putExtra("money_show", otherInfo.optString("show_money"));
                                    intent.putExtra("id_card", otherInfo.optInt("id_card"));
                                    intent.putExtra("coupon_num", otherInfo.optInt("coupon_num"));
                                    intent.putExtra("show_coupon", otherInfo.optInt("show_coupon") == 1 ? true : false);
                                    intent.putExtra("need_recvname", otherInfo.optInt("need_recvname"));
                                    intent.putExtra("recharge_rule", otherInfo.optString("recharge_rule"));
                                    intent.putExtra("recharge_data", otherInfo.optJSONObject("recharge_data") != null ? otherInfo.optJSONObject("recharge_data").toString() : "{}");
                                    intent.putExtra("curType", curType);
                                    intent.putExtra("origin", origin != -1 ? origin :17);
                                    intent.putExtra("act_type", actData.optInt("act_type"));
                                    intent.putExtra("store_name", storeName);
                                    intent.putExtra("store_id", String.valueOf(storeId));
                                    intent.putExtra("service", serviceInfos != null ? serviceInfos.toString() : new JSONArray().toString());
                                    intent.putExtra("key_check_traveler", keyCheckTraveler);
                                    intent.putExtra("order_from", TAG_STORE);
                                    activity.startActivityForResult(intent, 1);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            }
                        });

                    } else {
                        btn.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
                    }

                    // VIP tickets always end with the VIP disabled background, replacing the
                    // enabled one set above even when btn_click is 1.
                    if (data1.optInt("is_vip_ticket") == 1) {
                        btn.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg_vip);
                    }
                    ticketList.addView(vItem);

                }
                actList.addView(v);
            }
            // When fewer activities were rendered than exist, the link reads "more N activities"
            // with N = total - num, for example 5 - 2 = 3, and a tap re-renders all of them.
            if (num < actArr.length()) {
                int moreNum = actArr.length() - num;
                moreAct.setText("更多" + moreNum + "个活动");
                moreAct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAct(actArr.length(), -1);

                    }
                });
                moreAct.setVisibility(View.VISIBLE);
            } else {
                moreAct.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds act_list with the first moreNum items of one date group, clearing it first so the
     * group's "more" tap replaces rather than appends. Each item shows its name, picture and up to
     * show_ticket_num tickets, and opens the detail page using the item's "act_id" field.
     */
    private void addAct(LinearLayout act_list, JSONArray items,int moreNum) {

        act_list.removeAllViews();
        for (int k = 0; k < moreNum; k++) {
            View itemView = inflater.inflate(R.layout.store_detail_act_second_item, null);
            ImageView img = (ImageView) itemView.findViewById(R.id.img);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            LinearLayout ticket_list = (LinearLayout) itemView.findViewById(R.id.ticket_list);
            LinearLayout ll_more_ticket_info = (LinearLayout) itemView.findViewById(R.id.more_ticket_ll);
            TextView tv_more_ticket_info =  (TextView) itemView.findViewById(R.id.more_ticket_info);

            JSONObject actItemDate = items.optJSONObject(k);
            LogUtils.d("门店活动票种", "actItemDate-->" + actItemDate);
            title.setText(actItemDate.optString("name"));

            LogUtils.d("actItemDate",actItemDate.optString("pic"));
            // Loads through the application context, which is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext()).load(actItemDate.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.ic_launcher)).into(img);

            JSONArray tickets = actItemDate.optJSONArray("ticket");
            int moreTictekNum = actItemDate.optInt("more_ticket_num");
            int showTicketNum =  actItemDate.optInt("show_ticket_num");
            LogUtils.d("StoreDetailActivity", "moreTicketNum-->" + moreTictekNum);
            LogUtils.d("StoreDetailActivity", "showTicketNum-->" + showTicketNum);
            // A more_ticket_num above 0 shows the "N more tickets" label.
            if (moreTictekNum > 0) {
                ll_more_ticket_info.setVisibility(View.VISIBLE);
                tv_more_ticket_info.setText("更多" + moreTictekNum + "个票种");
            } else {
                ll_more_ticket_info.setVisibility(View.GONE);

            }
            // Caps the ticket count at the array length: show_ticket_num 5 with 3 tickets gives 3.
            // The tickets array must be present, since its length is read.
            showTicketNum = showTicketNum > tickets.length() ? tickets.length() : showTicketNum;

            addTicket(ticket_list, tickets, showTicketNum);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    LogUtils.d("StoreDetailActivity", "跳转1");
                    intent.putExtra("act_id", actItemDate.optString("act_id"));
                    intent.putExtra("origin", origin != -1 ? origin : 17);
                    intent.putExtra("store_id", "" + storeId);
                    intent.putExtra("order_from", TAG_STORE);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
            act_list.addView(itemView);


        }
    }

    /**
     * Fills ticket_list with the first showTicketNum rows, each showing only name, price, coupon
     * price and button text; the list is cleared first.
     */
    private void addTicket(LinearLayout ticket_list, JSONArray items, int showTicketNum) {
        ticket_list.removeAllViews();
        for (int l = 0; l < showTicketNum; l++) {
            View ticketItem = inflater.inflate(R.layout.store_detail_ticket_date_item, null);
            TextView tv_ticket_title = (TextView) ticketItem.findViewById(R.id.ticket_title);
            TextView tv_ticket_price =  (TextView) ticketItem.findViewById(R.id.ticket_price);
            TextView tv_coupon_price = (TextView) ticketItem.findViewById(R.id.coupon_price);
            TextView tv_btn = (TextView) ticketItem.findViewById( R.id.btn);
            JSONObject actTicketData= items.optJSONObject(l);
            LogUtils.d("updateAct", "actTicketData-->" +actTicketData.toString());

            tv_ticket_title.setText(actTicketData.optString("name"));
            tv_ticket_price.setText(actTicketData.optString("price"));

            tv_coupon_price.setText(actTicketData.optString("use_coupon"));
            tv_btn.setText(actTicketData.optString("btn_msg"));


            ticket_list.addView(ticketItem);
        }

    }


    /**
     * Populates every section from the store response. Order matters: refreshComments sets
     * replyBox visibility before the divider checks read it, the section loaders set visibilities
     * before adjustUIBelowFunSection reads them, and loadRelatedSuggestion runs last because it
     * reads the reply box and license divider.
     */
    private void updateViews(JSONObject data) {
        // Swaps the loading overlay for the page background.
        ll_bottom_background .setVisibility(View.VISIBLE);
        ll_loading_layout.setVisibility(View.GONE);
        shareData = data.optJSONObject("share_info");
        storeName = data.optString("title");
        storeArea = data.optString("mall");
        storePic = data.optString("small_pic");

        parentVideo = data.optJSONObject("parent_video");
        storeCate = data.optInt("store_cate");

        // These views are bound here rather than in initViews, so they stay null until the first
        // successful response.
        newTitle = (TextView) findViewById(R.id.new_title);
        newOpenTime = (TextView) findViewById(R.id.new_open_time);
        newOpenTimeLL = (LinearLayout) findViewById(R.id.new_open_time_ll);
        newRankText = (TextView) findViewById(R.id.new_rank_text);
        rankBox = (LinearLayout) findViewById(R.id.rank_box);
        grade = (TextView) findViewById(R.id.grade);
        gradeCommit = (TextView) findViewById(R.id.grade_commit);
        gradeCommitNext = (ImageView) findViewById(R.id.grade_commit_next);
        commitBox = (LinearLayout) findViewById(R.id.commit_box);
        newAddr = (TextView) findViewById(R.id.new_addr);
        addressTel = (LinearLayout) findViewById(R.id.address_tel);
        addressTel.setOnClickListener(this);
        newPhone = (LinearLayout) findViewById(R.id.new_phone);
        newPhone.setOnClickListener(this);
        newAddrBox = (LinearLayout) findViewById(R.id.new_addr_box);
        newAddrBox.setOnClickListener(this);
        llTicketComplain = (LinearLayout) findViewById(R.id.ll_ticket_complain);
        leaderBoardImg = (ImageView) findViewById(R.id.leader_board_img);
        guidePic = (ImageView) findViewById(R.id.guide_pic);

        // parent_video must be present, since refreshParentVideo calls toString on it.
        refreshParentVideo(parentVideo);
        // "media" must be present, because its length is read directly.
        JSONArray media_data = data.optJSONArray("media");
        for (int i = 0; i < media_data.length(); i++) {
            hasVideo = false;
            JSONObject items = media_data.optJSONObject(i);


            // For [{type 1, atlas [a, b], num 12}, {type 2, num 3}] imgList becomes [a, b, the
            // second entry's JSON] and vpNum becomes 15.
            if (items.optInt("type") == 2) {
                imgList.add(items.toString());
                vpNum += items.optInt("num");
            } else if (items.optInt("type") == 1) {

                JSONArray array = items.optJSONArray("atlas");
                 for (int j = 0; j < array.length(); j++) {
                     imgList.add(array.optString(j));
                 }
                vpNum += items.optInt("num");
            }
        }
        // A zero count hides the gallery button; otherwise it shows the total.
        if (vpNum == 0) {
            picVideoLL.setVisibility(View.GONE);
        } else {
            picVideoNum.setText(""+vpNum);
            picVideoLL.setVisibility(View.VISIBLE);
        }
        // The gallery opens with media type 1 on tab 0.
        picVideoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToGallery(1, 0);
            }
        });
        LogUtils.d("mediaArr", media_data.toString());
        storeImagesAdapter = new StoreImagesAdapter(imgList, activity);
        imgRecyclerView.setAdapter(storeImagesAdapter);
        // The adapter's "swipe to see more" cell acts like a tap on the gallery button.
        storeImagesAdapter.setOnClickListener(new StoreImagesAdapter.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.swipe_to_see_more) {
                    picVideoLL.performClick();
                }
            }
        });
        // Opens the gallery when the user keeps swiping past the last item. Each idle state at the
        // last item while sliding toward it increments isSkip; the second opens the gallery and
        // resets the count to 1, so every further such swipe opens it again. Stopping anywhere
        // else resets the count to 0.
        imgRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();


                //当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    int itemCount = manager.getItemCount();


                    // 判断是否滑动到了最后一个item，并且是向左滑动
                    if (lastItemPosition == (itemCount - 1) && isSlidingToLast) {
                        isSkip ++;
                        if (isSkip == 2) {
                            picVideoLL.performClick();
                            isSkip = 1;
                        }

                    } else {
                        isSkip = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling toward later items (dx > 0) counts as sliding to the end, and once the
                // strip can no longer scroll the flag is forced true so a drag at the end still
                // counts.
                if (dx > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
                if (!isRecyclerScrollable(imgRecyclerView)) {
                    isSlidingToLast = true;
                }
            }
        });


        newTitle.setText(data.optString("title"));

        // score must parse as a float; "4" is shown as "4.0".
        grade.setText("" + Float.parseFloat(data.optString("score")));


        LogUtils.e("门店详情页", "data=" + data);
        LogUtils.e("门店详情页", "reply_num=" + data.optString("reply_num"));
        // An empty reply_num hides the count and arrow and removes the box background.
        if (data.optString("reply_num").equals("")) {
            gradeCommit.setVisibility(View.GONE);
            gradeCommitNext.setVisibility(View.GONE);
            commitBox.setBackgroundResource(0);
        } else {
            gradeCommit.setVisibility(View.VISIBLE);
            gradeCommitNext.setVisibility(View.VISIBLE);
            gradeCommit.setText(data.optString("reply_num"));
        }
        // The address is prefixed with the distance from Utils.getKmDistance2 and a space when
        // both coordinates are non-zero, and shown alone otherwise; without an address the row is
        // INVISIBLE and keeps its space.
        if (data.optString("address") != null && !data.optString("address").equals("")) {
            newAddrBox.setVisibility(View.VISIBLE);
            String lon1 = data.optString("lon");
            String lat1 = data.optString("lat");

            double lon = 0;
            double lat = 0;
            if (!TextUtils.isEmpty(lon1)) {
                lon = Double.parseDouble(data.optString("lon"));
            }
            if (!TextUtils.isEmpty(lat1)) {
                lat = Double.parseDouble(data.optString("lat"));
            }
            String kmDistance = null;

            if (lon != 0 && lat != 0) {
                kmDistance = Utils.getKmDistance2(activity, lon, lat);
                newAddr.setText(kmDistance + " " + data.optString("address"));
            }else {
                newAddr.setText(data.optString("address"));
            }
        } else {
            newAddrBox.setVisibility(View.INVISIBLE);
        }


        commitBox.setOnClickListener(this);

        initSmallVideo(data);
        tvTabTitle.setText(data.optString("title"));


        String openTime = data.optString("business_hours");

        LogUtils.d("门店头部数据","data-->" + data);

        // Opening hours are shown when present, except for store_cate 2.
        if (!TextUtils.isEmpty(openTime) && storeCate != 2) {
            newOpenTimeLL.setVisibility(View.VISIBLE);
            newOpenTime.setText(openTime);
        } else {
            newOpenTimeLL.setVisibility(View.GONE);
        }
        JSONObject rankStatus = data.optJSONObject("act_rank");


        // The rank row needs a non-empty act_rank with is_show 1; tapping it opens the rank URL.
        if (rankStatus != null && rankStatus.length() > 0) {
            if (rankStatus.optInt("is_show") == 1) {
                rankBox.setVisibility(View.VISIBLE);
                LogUtils.d("早教列表", rankStatus.toString());

                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity).load(rankStatus.optString("icon")).placeholder(R.drawable.icon_hot_list).into(leaderBoardImg);
                }


                newRankText.setText(rankStatus.optString("title"));

                rankBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", rankStatus.optString("url"));
                        startActivity(intent);
                        StoreDetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                rankBox.setVisibility(View.GONE);
            }

        } else {
            rankBox.setVisibility(View.GONE);
        }

        // The phone and license rows appear only when their values are non-empty.
        tel = data.optString("tel");
        if (!TextUtils.isEmpty(tel)) {
            newPhone.setVisibility(View.VISIBLE);
        } else {
            newPhone.setVisibility(View.GONE);
        }
        licenseUrl = data.optString("license");
        if (!TextUtils.isEmpty(licenseUrl)) {
            license.setVisibility(View.VISIBLE);
        } else {
            license.setVisibility(View.GONE);
        }

        // The coordinates are parsed again for the map point; missing values stay 0.0, and
        // non-numeric strings make parseDouble throw.
        String lon1 = data.optString("lon");
        String lat1 = data.optString("lat");
        double lon = 0.00;
        double lat = 0.00;
        if (!TextUtils.isEmpty(lon1)) {
            lon = Double.parseDouble(data.optString("lon"));
        }
        if (!TextUtils.isEmpty(lat1)) {
            lat = Double.parseDouble(data.optString("lat"));
        }

        Point p = new Point();
        p.x = lon;
        p.y = lat;
        p.name = data.optString("title");
        p.address = data.optString("address");
        pointList.add(p);

        if (data.optString("reply_count").length() > 0) {
            replyNum.setText("(" + data.optString("reply_count") + ")");
        }

        actArr = data.optJSONArray("act");

        // min(2, act length), or 0 without an array: five activities give 2 and one gives 1.
        int actCount = actArr == null ? 0 : (actArr.length() >= limitActNum ? limitActNum: actArr.length());
        updateVouchers(data);
        if (actArr != null && actArr.length() > 0) {
            updateAct(actCount, -1);
            actBox.setVisibility(View.VISIBLE);

        } else {
            actBox.setVisibility(View.GONE);
        }
        refreshComments(data);
        // The license divider shows only when the comments are hidden and the license row is
        // visible; the error-report divider shows only when both the license row and the comments
        // are hidden.
        if (replyBox.getVisibility() == View.VISIBLE) {
            licenseDivider.setVisibility(View.GONE);
        } else {
            licenseDivider.setVisibility(View.VISIBLE);
            if (license.getVisibility() == View.GONE) {
                licenseDivider.setVisibility(View.GONE);
            }
        }
        if (license.getVisibility() == View.GONE) {
            if (replyBox.getVisibility() == View.VISIBLE) {
                errorReportDivider.setVisibility(View.GONE);
            } else {
                errorReportDivider.setVisibility(View.VISIBLE);
            }
        } else {
            errorReportDivider.setVisibility(View.GONE);
        }

        loadCoupons(data);

        loadCheckIn283(data);

        loadVip(data);
        loadFreePlay(data);

        errorReport(data.optJSONObject("store_error"));

        adjustUIBelowFunSection();

        loadRelatedSuggestion(data);
    }

    /**
     * True while the last item is not completely visible. Without a layout manager or adapter it
     * is false; with no item completely visible the position is -1, which is below itemCount - 1
     * for any non-empty list.
     */
    public boolean isRecyclerScrollable(RecyclerView mRecyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (layoutManager == null || adapter == null)
            return false;
        // 当前RecyclerView显示出来的最后一个的item的position
        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // 最后一项未完全显示时可继续滑动
        return lastPosition < adapter.getItemCount() - 1;
    }


    /**
     * Opens the store gallery: type selects the media type and pos the starting tab, while the
     * album ids 0 and 1 are fixed.
     */
    private void goToGallery(int type, int pos) {
        Intent intent = new Intent(StoreDetailActivity.this, TenantGalleryActivity.class);
        intent.putExtra("key_tenant_gallery_media_type", type);
        intent.putExtra("key_tenant_gallery_tab_pos", pos);
        intent.putExtra("key_tenant_album_id_pic", 0);
        intent.putExtra("key_tenant_album_id_video", 1);
        intent.putExtra("from", "store");
        intent.putExtra("store_id", "" + storeId);
        startActivity(intent);
        StoreDetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }


    /**
     * Shows the description overlay for one ticket row, filling name, price, button text and the
     * "introduce" HTML. Its views are looked up again on each call, and its buy button follows the
     * same login, version and order steps as the row tap.
     */
    private void llTicketComplainShow(JSONObject data1, JSONObject actData, JSONObject otherInfo, int curType) {
        LogUtils.d("llTicketComplainShow", "ticketObj-->" + data1);
        llTicketComplain.setVisibility(View.VISIBLE);
        dTicketName = (TextView) findViewById(R.id.td_ticket_name);
        tdClose = (LinearLayout) findViewById(R.id.td_close);
        ticketPrice = (TextView) findViewById(R.id.ticket_price);
        buyNow = (TextView) findViewById(R.id.buy_now);
        // Giving the overlay itself a click listener makes taps on its backdrop get consumed there
        // instead of reaching the page below.
        llTicketComplain.setOnClickListener(ticketClick);
        tdClose.setOnClickListener(ticketClick);
        htmlText = (TextView) findViewById(R.id.html_text);
        dTicketName.setText(data1.optString("name"));

        String html_text = data1.optString("introduce");
        ticketPrice.setText(data1.optString("price"));

        buyNow.setText(data1.optString("btn_msg"));


        // Same purchase flow as the ticket row tap, without the VIP-page branch.
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String learn = SPUtils.getString(activity, "mobile_state", "0");
                Intent intent;
                if ("0".equals(learn) || "".equals(learn)) {

                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone", 1);
                    intent.putExtra("third_show", 1);
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {

                    if (actData.optInt("min_version") > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
                        MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
                        myDialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                        myDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
                            @Override
                            public void onClick(View view, TextView msgTv) {
                                if (view.getId() == R.id.dialog_ok) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("https://www.family-outing.example/weekend/cashier/down/babyweekend.php");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        });
                        myDialog.show();
                        return;
                    }
                    String check = otherInfo.optString("check_traveler");
                    boolean keyCheckTraveler = !TextUtils.isEmpty(check) && check.equals("1") ? true:false;

                    LogUtils.e("cwt", "票种名称=" + otherInfo.optString("title"));
                    LogUtils.e("cwt", "票种信息=" + otherInfo.toString());
                    intent = new Intent(activity, OrderSubmitActivityV253.class);
                    intent.putExtra("act_id", data1.optString("act_id"));
                    intent.putExtra("is_pay", otherInfo.optInt("pay"));
                    intent.putExtra("limit_num", data1.optInt("limit_num"));
                    intent.putExtra("show_people", otherInfo.optInt("show_people"));
                    intent.putExtra("show_remark", otherInfo.optInt("show_remark"));
                    intent.putExtra("title", otherInfo.optString("title"));
                    intent.putExtra("time", data1.optString("message"));
                    intent.putExtra("ticket", otherInfo.optJSONArray("ticket").toString());
                    intent.putExtra("recvname", otherInfo.optString("recvname"));
                    intent.putExtra("mobile", otherInfo.optString("mobile"));
                    intent.putExtra("identity", otherInfo.optString("identity"));
                    intent.putExtra("traveler", otherInfo.optInt("traveler"));
                    intent.putExtra("money", otherInfo.optString("money"));
                    intent.putExtra("money_show", otherInfo.optString("show_money"));
                    intent.putExtra("id_card", otherInfo.optInt("id_card"));
                    intent.putExtra("coupon_num", otherInfo.optInt("coupon_num"));
                    intent.putExtra("show_coupon", otherInfo.optInt("show_coupon") == 1 ? true : false);
                    intent.putExtra("need_recvname", otherInfo.optInt("need_recvname"));
                    intent.putExtra("recharge_rule", otherInfo.optString("recharge_rule"));
                    intent.putExtra("recharge_data", otherInfo.optJSONObject("recharge_data") != null ? otherInfo.optJSONObject("recharge_data").toString() : "{}");
                    intent.putExtra("curType", curType);
                    intent.putExtra("origin", origin != -1 ? origin :17);
                    intent.putExtra("act_type", actData.optInt("act_type"));
                    intent.putExtra("store_name", storeName);
                    intent.putExtra("store_id", String.valueOf(storeId));
                    intent.putExtra("service", serviceInfos != null ? serviceInfos.toString() : new JSONArray().toString());
                    intent.putExtra("key_check_traveler", keyCheckTraveler);
                    intent.putExtra("order_from", TAG_STORE);
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });

        RichText.initCacheDir(activity);
        // FROM_HTML_MODE_COMPACT renders the description with compact block spacing; an empty
        // introduce gives empty text.
        htmlText.setText(HtmlCompat.fromHtml(html_text, HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Sets up the floating preview video. A non-empty shop_video enables canShowVideoBox so the
     * scroll listener may show it, loads the first entry and shows "1/N"; otherwise the flag is
     * cleared.
     */
    private void initSmallVideo(JSONObject data) {
        LogUtils.d("initSmallVideo" + data.optJSONArray("shop_video"));
        JSONArray shopVideoData = data.optJSONArray("shop_video");
        JSONObject videoInfoData = data.optJSONObject("video_info");

        smallVideBox = (FrameLayout) findViewById(R.id.small_vide_box);
        smallVideo = (NewVideoView) findViewById(R.id.small_video);
        smallVideoNum = (TextView) findViewById(R.id.small_video_num);
        videoClose = (ImageView) findViewById(R.id.video_close);

        if (shopVideoData != null && shopVideoData.length() > 0) {
            canShowVideoBox = true;
            try {
                LogUtils.d("initSmallVideo", "url" + shopVideoData.getJSONObject(0).optString("url"));
                smallVideoNum.setText("1/" + shopVideoData.length());
                smallVideo.setVideoURI(Uri.parse(shopVideoData.getJSONObject(0).optString("url")));
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) smallVideo
                    .getLayoutParams();
                smallVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Sizes the player to 110dp high with the width scaled by the video's
                        // aspect; at density 3 a 1280x720 video gets 330 * 1280 / 720 = 586px,
                        // multiplying before dividing to keep integer precision.
                        lp.height = DensityUtils.dp2px(activity, 110);
                        lp.width = DensityUtils.dp2px(activity, 110) * mp.getVideoWidth() / mp.getVideoHeight();
                        smallVideo.setLayoutParams(lp);
                        // 静音播放
                        mp.setVolume(0, 0);
                        smallVideo.requestFocus();
                        smallVideo.start();

                    }
                });

                // Closing clears canShowVideoBox so later scrolling never shows the box again on
                // this screen, and stops playback.
                videoClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        canShowVideoBox = false;
                        smallVideBox.setVisibility(View.GONE);
                        smallVideo.stopPlayback();
                    }
                });

                // Tapping opens the full player with video_info, which must be present, the shop
                // video list, the whole response and the first URL, under request code 309.
                smallVideBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SmallVideoPlayer.class);
                        intent.putExtra("video_info", videoInfoData.toString());
                        intent.putExtra("shop_video", shopVideoData.toString());
                        intent.putExtra("act_info", data.toString());
                        LogUtils.d("initSmallVideo", "shopVideoData-->intent" + String.valueOf(shopVideoData));
                        try {
                            intent.putExtra("key_video_source", shopVideoData.getJSONObject(0).optString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.startActivityForResult(intent, 309);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            canShowVideoBox = false;
        }
    }

    /**
     * Shared by the overlay and its close button; only the close id hides the overlay.
     */
    View.OnClickListener ticketClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.td_close:
                    /**
                     * 关闭弹框
                     */
                    llTicketComplain.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Stays false until initSmallVideo finds videos, so the scroll listener never shows the box
     * earlier.
     */
    boolean canShowVideoBox = false;
    List<JSONObject> recommendData = new ArrayList<>();

    /**
     * Shows at most two coupon cards; with more than two, the second card also gets a "more"
     * button that opens the full list dialog. Missing or empty coupons hide both containers.
     */
    private void loadCoupons(JSONObject data) {
        coupons = data.optJSONArray("coupons");
        if (coupons != null && coupons.length() > 0) {
            LogUtils.d("loadCoupons", "couponsArr-->" + coupons);

            int length = coupons.length() > 2 ? 2 : coupons.length();
            storeCouponll.setVisibility(View.VISIBLE);
            storeCouponParentll.setVisibility(View.VISIBLE);
            // The parent width is the screen width minus 30dp and the card's left part takes
            // 88/339 of it; at 1080px and density 3 that is 990 * 88 / 339 = 256 with integer
            // division.
            int parentWidth = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30);
            storeCouponll.removeAllViews();
            JSONObject couponData = new JSONObject();
            for (int i = 0; i < length; i++) {
                View storeCouponItem = inflater.inflate(R.layout.item_coupon, null);
                LinearLayout storeCouponLeftItem = (LinearLayout) storeCouponItem.findViewById(R.id.coupon_left);
                LinearLayout  more_ll = (LinearLayout) storeCouponItem.findViewById(R.id.more_ll);
                TextView coupon_price = (TextView) storeCouponItem.findViewById(R.id.coupon_price);
                TextView coupon_info = (TextView) storeCouponItem.findViewById(R.id.coupon_info);
                TextView coupon_btn = (TextView) storeCouponItem.findViewById(R.id.coupon_btn);
                LinearLayout invitationIcon = (LinearLayout) storeCouponItem.findViewById(R.id.invitation_icon);
                TextView inviteInfo = (TextView) storeCouponItem.findViewById(R.id.invite_info);
                LinearLayout parent = (LinearLayout) storeCouponItem.findViewById(R.id.top_parent);

                LinearLayout.LayoutParams ppp = (LinearLayout.LayoutParams) parent.getLayoutParams();
                // Cards are separated by 12dp, and the last card has no bottom margin.
                if (i == length - 1) {
                    ppp.setMargins(0, 0, 0, 0);
                }else{
                    ppp.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 12));
                }
                LinearLayout.LayoutParams ppp2 = (LinearLayout.LayoutParams) storeCouponLeftItem.getLayoutParams();
                int width;
                if (i == length - 1 && coupons.length() > 2) {
                    width = parentWidth * 88 /339;
                    more_ll.setVisibility(View.VISIBLE);
                    more_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showCoupons();
                        }
                    });
                } else {
                    width = parentWidth * 88 /339;
                    more_ll.setVisibility(View.GONE);
                }

                ppp2.width = width;


                String url = "";
                try {
                    couponData = coupons.getJSONObject(i);
                    LogUtils.d("loadCouponsNew", "couponData-->" + couponData);
                    url = couponData.optString("url");
                    coupon_price.setText(couponData.optString("money"));
                    coupon_info.setText(couponData.optString("name"));
                    if (couponData.optString("invite_desc") != null
                        && couponData.optString("invite_desc").length() > 0) {
                        inviteInfo.setVisibility(View.VISIBLE);
                        inviteInfo.setText(couponData.optString("invite_desc"));
                    } else {
                        inviteInfo.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams coupon_btn_params = (LinearLayout.LayoutParams) coupon_btn.getLayoutParams();
                    // Button states: not got and not clickable shows plain grey text at wrap
                    // width; clickable shows the orange claim style at 70dp; not clickable after
                    // getting shows the grey claimed style at 70dp.
                    if (couponData.optInt("is_got") == 0 && couponData.optInt("btn_click") == 0) {
                        coupon_btn.setBackgroundResource(0);
                        coupon_btn.setTextColor(Color.parseColor("#939393"));

                        coupon_btn_params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else if (couponData.optInt("btn_click") == 1) {
                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                        coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                        coupon_btn_params.width =  DensityUtils.dp2px(activity, 70);
                    } else if (couponData.optInt("btn_click") == 0) {
                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                        coupon_btn.setTextColor(Color.parseColor("#939393"));
                        coupon_btn_params.width =  DensityUtils.dp2px(activity, 70);
                    }
                    coupon_btn.setText(couponData.optString("btn_msg"));
                    int show_invite_num = couponData.optInt("show_invite_num");
                    // Adds one 18dp icon per show_invite_num, each with a 3dp right gap.
                    for (int p = 0; p < show_invite_num; p++) {
                        ImageView imageView = new ImageView(activity);
                        imageView.setBackgroundResource(R.drawable.icon_coupon);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            DensityUtils.dp2px(activity, 18), DensityUtils.dp2px(activity, 18));

                        layoutParams.setMargins(0, 0, DensityUtils.dp2px(activity, 3), 0);
                        imageView.setLayoutParams(layoutParams);
                        invitationIcon.addView(imageView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Per-card copies of the url, this card's JSON object and its index for the
                // listener.
                final String finalUrl = url;
                final JSONObject finalCouponDataParent = couponData;
                final int finalCurrentPosition = i;
                storeCouponItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cards whose btn_click is 0 ignore taps.
                        if (finalCouponDataParent.optInt("btn_click") == 0) {
                            return;
                        }


                        // An empty url claims the coupon directly with a GET carrying the coupon
                        // id and user_id (default "0"); a non-empty url opens that page instead.
                        if (finalUrl.equals("")) {
                            String url = "https://www.family-outing.example/ios/weekend/coupon_add.php?coupon_id=" + finalCouponDataParent.optString("id") + "&user_id=" + SPUtils.getString(activity, "user_id", "0");

                            LogUtils.e("DetailActivity", "活动详情页领取优惠券url: " + url);
                            HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (response != null) {
                                        LogUtils.e("DetailCouponAdapter", "response: " + response);

                                        if (response.optInt("ret") == 1) {

                                            coupon_btn.setText("已领取");

                                            // On success the id goes into the static clickData
                                            // list and the coupon entry is set to btn_click "0"
                                            // and is_got "1". optInt coerces these numeric
                                            // strings, and getJSONObject returned this same object
                                            // for the card, so its next tap stops at the btn_click
                                            // check and showCoupons passes the edited state to the
                                            // dialog.
                                            try {
                                                clickData.add(finalCouponDataParent.optInt("id"));
                                                coupons.optJSONObject(finalCurrentPosition).put("btn_click", "0");
                                                coupons.optJSONObject(finalCurrentPosition).put("is_got", "1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                                            coupon_btn.setTextColor(Color.parseColor("#939393"));
                                            Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            coupon_btn.setText("领取");
                                            coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                                            coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                                            Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        // A null body shows a generic claim-failed toast.
                                        Toast.makeText(activity, "领取失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    // Uses the server's message from an error body when one
                                    // exists, otherwise the generic failure text.
                                    String msg = errorResponse != null ? errorResponse.optString("msg") : "领取失败！";
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", finalUrl);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });
                storeCouponll.addView(storeCouponItem);
            }

        } else {
            storeCouponll.setVisibility(View.GONE);
            storeCouponParentll.setVisibility(View.GONE);


        }
    }

    /**
     * Opens the coupon dialog with the full coupons list as JSON text; commitAllowingStateLoss
     * lets the transaction run even after the activity state is saved, at the risk of losing it if
     * that state is later restored.
     */
    private void showCoupons() {
        if (coupons != null && coupons.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("key_coupon", coupons.toString());
            bundle.putString("key_origin", "StoreDetailActivity");

            DetailCouponDialogFragment dialogFragment = DetailCouponDialogFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(dialogFragment, dialogFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();

        }
    }

    /**
     * Shows the recommendation list when "recommend" is non-empty and hides the block otherwise;
     * it first shows the license divider again when both the comment box and that divider are
     * hidden.
     */
    private void loadRelatedSuggestion(JSONObject data) {
        if (replyBox.getVisibility() == View.GONE && licenseDivider.getVisibility() == View.GONE) {
            licenseDivider.setVisibility(View.VISIBLE);
        }

        JSONArray recommend = data.optJSONArray("recommend");
        recommendLL = (LinearLayout) findViewById(R.id.recommend);
        ll_recommend_upper = (LinearLayout) findViewById(R.id.ll_recommend_upper);

        noScrollListView =  (NoScrollListView) findViewById(R.id.ll_container);
        constraintLayout = (ConstraintLayout) findViewById(R.id.cl_recommend_head);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        recommend_ll = (LinearLayout) findViewById(R.id.recommend_ll);
        recommend_ll.setBackgroundResource(0);

        // Keeps the list from taking focus away from the page.
        noScrollListView.setFocusable(false);
        if (recommend != null && recommend.length() > 0) {
            LogUtils.d("loadRelatedSuggestion", recommend.toString());
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_top_radius));
            fl_container.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_bottom_radius));
            ll_recommend_upper.setVisibility(View.GONE);

            recommendLL.setVisibility(View.VISIBLE);

            // Clears and refills the shared list, then attaches a new adapter on each call.
            recommendData.clear();


            for (int i = 0 ; i < recommend.length(); i++) {
                recommendData.add(recommend.optJSONObject(i));
            }
            recommendAdapter = new RecommendLikeAdapter(activity, recommendData, 34);
            noScrollListView.setAdapter(recommendAdapter);
            recommendAdapter.notifyDataSetChanged();
        } else {
            recommendLL.setVisibility(View.GONE);
        }
    }
    /**
     * Replaced on each loadRelatedSuggestion call.
     */
    RecommendLikeAdapter recommendAdapter;
    /**
     * Shows the free-play entry when "daily" has a non-zero is_show, hides both bars when it is 0,
     * and leaves them unchanged when "daily" is missing; the listener set here replaces the one
     * initViews put on the opened bar.
     */
    private void loadFreePlay(JSONObject data) {
        JSONObject freeDate = data.optJSONObject("daily");
        LogUtils.d("loadFreePlay", data.toString());


        ticket_name = (TextView) findViewById(R.id.ticket_name);

        ticket_info = (TextView) findViewById(R.id.ticket_info);


        if (freeDate != null) {
            LogUtils.d("loadFreePlay", freeDate.toString());
            if (freeDate.optInt("is_show") == 0) {
                llFreePlayOpen.setVisibility(View.GONE);
                llFreePlayClose.setVisibility(View.GONE);
            } else {
                ticket_name.setText(freeDate.optString("store_nm"));
                ticket_info.setText(freeDate.optString("ticket_nm"));

                llFreePlayOpen.setVisibility(View.VISIBLE);
                llFreePlayOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping swaps to the closed bar with the slide-in animation, then opens
                        // the daily URL.
                        llFreePlayClose.startAnimation(openAnim);
                        llFreePlayClose.setVisibility(View.VISIBLE);
                        llFreePlayOpen.setVisibility(View.GONE);

                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", freeDate.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
        }
    }

    /**
     * With a positive video_num, shows the count, sends taps on its row to the video comment list
     * and adds up to three thumbnails to photosBox; otherwise the whole block is hidden. Five
     * videos give thumbnails for indices 0 to 2, and the "video" array must be present.
     */
    private void refreshParentVideo(JSONObject items) {
        LogUtils.d("refreshParentVideo", items.toString());
        if (items.optInt("video_num") > 0) {
            String url = "(" + items.optString("video_num") + ")";
            parentVideoNums.setText(url);
            parentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAppraiseActivity(true);

                }
            });


            final JSONArray videos = items.optJSONArray("video");
            for (int j = 0; j < videos.length(); j++) {
                if (j == 3) {
                    break;
                }
                // parentBox becomes visible only once at least one thumbnail is added.
                parentBox.setVisibility(View.VISIBLE);

                MediaView mediaView = new MediaView(activity);
                RCImageView rcImageView = mediaView.getRCImageView();
                ImageView animatedImageView = mediaView.getAnimatedImageView();
                CommentAreaUtil.autoLayoutV2(activity, mediaView, j, 3  , false, true);

                photosBox.addView(mediaView);
                rcImageView.setVisibility(View.GONE);
                animatedImageView.setVisibility(View.VISIBLE);

                // WebP thumbnails get the extra WebpDrawable transformation so animated ones also
                // receive rounded corners.
                if (!TextUtils.isEmpty(videos.optJSONObject(j).optString("pic")) && videos.optJSONObject(j).optString("pic").endsWith("webp")) {
                    Glide.with(MyApplication.context).load(videos.optJSONObject(j).optString("pic")).apply(requestOptions).optionalTransform(roundedCorners).optionalTransform(WebpDrawable.class, webpDrawableTransformation).into(animatedImageView);
                } else {
                    Glide.with(MyApplication.context).load(videos.optJSONObject(j).optString("pic")).apply(requestOptions).optionalTransform(roundedCorners).into(animatedImageView);
                }
                final int finalJ = j;
                // Each thumbnail opens its own "src" page.
                mediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", videos.optJSONObject(finalJ).optString("src"));
                        intent.putExtra("from", "appraise");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
        } else {
            parentBox.setVisibility(View.GONE);
        }

    }


    /**
     * Rebuilds the comment list: "reply" must be present, an empty array hides the box, and
     * otherwise up to showNum rows are added followed by an "all N" pill. Removing old rows first
     * lets onActivityResult call this again without duplicates.
     */
    private void refreshComments(JSONObject data) {
        JSONArray replys = data.optJSONArray("reply");

        if (replys.length() == 0) {
            replyBox.setVisibility(View.GONE);
        } else {
            replyBox.setVisibility(View.VISIBLE);
            TextView more = new TextView(this);
            String reply_count = data.optString("reply_count");
            int dp5 = DensityUtils.dp2px(activity, 5);
            int dp20 = DensityUtils.dp2px(activity, 20);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutparams.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 20));
            more.setPadding(dp20, dp5, dp20, dp5);
            more.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
            more.setTextSize(14);
            more.setTextColor(Color.parseColor("#2c2d2e"));
            more.setLayoutParams(layoutparams);
            replyList.removeAllViews();

            int length = replys.length();
            for (int i = 0; i < length; i++) {
                final int itemPos = i;
                View v = LayoutInflater.from(activity).inflate(R.layout.appraise_list_item, null);
                RelativeLayout layoutLevelHead = (RelativeLayout) v.findViewById(R.id.head);
                ImageView profilePhoto = (ImageView) v.findViewById(R.id.iv_comment_head);
                TextView tvLevel = (TextView) v.findViewById(R.id.text_level);

                ImageView superiorImage = (ImageView) v.findViewById(R.id.good_img);

                TextView tvName = (TextView) v.findViewById(R.id.tv_comment_name);
                TextView tvAge = (TextView) v.findViewById(R.id.tv_comment_age);
                TextView tvTime = (TextView) v.findViewById(R.id.tv_comment_time);
                TextView tvCont = (TextView) v.findViewById(R.id.tv_comment_cont);
                TextView superiorNumText = (TextView) v.findViewById(R.id.tv_comment_red);
                ImageView superiorIcon = (ImageView) v.findViewById(R.id.img_comment_red);
                TextView tvAnswer = (TextView) v.findViewById(R.id.tv_comment_answer);
                FlexibleRatingView userScore = v.findViewById(R.id.user_star);
                LinearLayout photosRootView = (LinearLayout) v.findViewById(R.id.ll_photos);
                LinearLayout imgs1 = (LinearLayout) v.findViewById(R.id.photos_1);
                LinearLayout imgs2 = (LinearLayout) v.findViewById(R.id.photos_2);
                ImageView vdShow = (ImageView) v.findViewById(R.id.video_show);
                ImageView vdPlay = (ImageView) v.findViewById(R.id.video_play);
                FrameLayout vdBox = (FrameLayout) v.findViewById(R.id.video_box);
                TextView vdSize = (TextView) v.findViewById(R.id.video_size);
                View bottom_line = v.findViewById(R.id.bottom_line);
                TextView itemViewNum = (TextView) v.findViewById(R.id.text_view_num);
                TextView itemLikeNum = (TextView) v.findViewById(R.id.text_love_num);

                View infoArea = v.findViewById(R.id.info_area);
                TextView showAll = (TextView) v.findViewById(R.id.showAll);
                RelativeLayout activityBox = (RelativeLayout) v.findViewById(R.id.act_box);
                TextView activityTitle = (TextView) v.findViewById(R.id.act_name);
                TextView actInfoMsg = (TextView) v.findViewById(R.id.act_road);
                TextView actInfoPrice = (TextView) v.findViewById(R.id.act_price);
                ImageView actImg = (ImageView) v.findViewById(R.id.act_img);

                ImageView likeImg = (ImageView) v.findViewById(R.id.like);
                LinearLayout likeBox = (LinearLayout) v.findViewById(R.id.like_box);
                ImageView img_user_head = (ImageView) v.findViewById(R.id.img_user_head);
                TextView tv_comment_grade = (TextView) v.findViewById(R.id.comment_grade);
                layoutLevelHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", "https://www.family-outing.example/weekend/view/guide/user.php?uid=" + replys.optJSONObject(itemPos).optString("user_id"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
                showAll.setVisibility(View.GONE);
                // After each layout, shows "show all" when the text is taller than maxLines times
                // the line height.
                tvCont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Paint.FontMetrics metrics = tvCont.getPaint().getFontMetrics();
                        int textHeight = (int) (metrics.descent - metrics.ascent);
                        textViewHeight = tvCont.getHeight();
                        String dated = replys.optJSONObject(itemPos).optString("dated");

                        String replacedString = dated.replace("\n\n" ,"");
                        int length = dated.length() - replacedString.length();

                        LogUtils.e("LENGTH", String.valueOf(length));
                        LogUtils.e("TEXTHEIGHT", String.valueOf(textViewHeight));

                        if (textViewHeight > tvCont.getMaxLines() * textHeight) {
                            showAll.setVisibility(View.VISIBLE);
                        }
                    }
                });
                final JSONObject commentData = replys.optJSONObject(i);
                final TextView finalShowAll = showAll;
                finalShowAll.setVisibility(View.GONE);
                // Lets the text lay out fully, then in a post caps it at six lines and shows "show
                // all" when it needs more, so a nine-line comment shows six lines with an end
                // ellipsis.
                tvCont.setMaxLines(100);

                tvCont.post(new Runnable() {
                    @Override
                    public void run() {

                        if (tvCont.getLineCount() > 6) {
                            tvCont.setMaxLines(6);
                            finalShowAll.setVisibility(View.VISIBLE);
                        }
                    }
                });

                showAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", commentData.optString("url"));
                        intent.putExtra("from", "appraise");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", commentData.optString("url"));
                        intent.putExtra("from", "appraise");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
                itemViewNum.setText(commentData.optString("view_num"));
                itemLikeNum.setText(commentData.optString("love_num"));


                CommentAreaUtil.requestLike(activity, likeBox, likeImg, itemLikeNum, replys.optJSONObject(i));


                LogUtils.d("普通活动评论", commentData.toString());
                Glide.with(getApplicationContext()).load(commentData.optString("avatar")).apply(circleOptions).into(profilePhoto);
                tvName.setText(commentData.optString("nickname"));
                // A level of 0 hides the level badge.
                if (commentData.optInt("level") != 0) {
                    tvLevel.setVisibility(View.VISIBLE);
                    CommentAreaUtil.makeLevel(tvLevel, commentData.optInt("level"));
                } else {
                    tvLevel.setVisibility(View.GONE);
                }

                tvAge.setVisibility(View.VISIBLE);
                String babyAge = commentData.optString("baby_age");
                // A non-empty baby_age gets two leading spaces; sex 1 gives the blue boy label and
                // every other value the red girl label, each followed by the age.
                babyAge = babyAge.length() > 0 ? "  " + babyAge : "";
                if (commentData.optInt("sex") == 1) {
                    tvAge.setTextColor(Color.parseColor("#00b5fa"));
                    tvAge.setText(StringHelper.format("男孩%s", babyAge));
                    tvAge.setBackgroundResource(R.drawable.comment_age_bg_1);
                } else {
                    tvAge.setTextColor(Color.parseColor("#ff6357"));
                    tvAge.setText(StringHelper.format("女孩%s", babyAge));
                    tvAge.setBackgroundResource(R.drawable.comment_age_bg_0);
                }
                tvTime.setText(commentData.optString("dated"));
                tvCont.setText(commentData.optString("content"));
                tvCont.setEllipsize(TextUtils.TruncateAt.END);
                if (commentData.optString("answer").length() > 0) {
                    tvAnswer.setText(commentData.optString("answer"));
                } else {
                    tvAnswer.setVisibility(View.GONE);
                }

                // superior of 1 or more shows the good badge, and above 1 also shows the award
                // text with that number, so 5 gives the badge plus the award and 1 only the badge.
                if (commentData.optInt("superior") >= 1) {
                    superiorImage.setVisibility(View.VISIBLE);
                } else {
                    superiorImage.setVisibility(View.GONE);
                }

                if (commentData.optInt("superior") > 1) {
                    superiorNumText.setVisibility(View.VISIBLE);
                    superiorIcon.setVisibility(View.VISIBLE);
                    superiorNumText.setText("已奖" + commentData.optInt("superior") + "元无敌券");
                } else {
                    superiorNumText.setVisibility(View.GONE);
                    superiorIcon.setVisibility(View.GONE);
                }
                LogUtils.e("TAG_VISIBILITY", getClass().getCanonicalName() + (superiorNumText.getVisibility() == View.GONE ? " GONE" : " VISIBLE"));

                // 星星评级
                if (commentData.optInt("type") == 2) {
                    // For type 2 comments the star view stays hidden but receives the score, and
                    // floor(score) picks the grade label: "3.5" gives 3 and the three-star text.
                    // Only grade 5 shows the grade image and the wider left padding; any other
                    // value, such as 0, falls back to the five-star text without the image. score
                    // must parse as a float.
                    userScore.setVisibility(View.GONE);
                    userScore.setScores(Float.parseFloat(commentData.optString("score")));
                    int grade = (int) Math.floor(Float.parseFloat(commentData.optString("score")));
                    switch (grade) {
                        case 1:
                            img_user_head.setVisibility(View.GONE);
                            img_user_head.setImageResource(R.drawable.comment_grade_bujia_266);
                            tv_comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                            tv_comment_grade.setText("1星 不佳");
                            break;
                        case 2:
                            img_user_head.setVisibility(View.GONE);
                            img_user_head.setImageResource(R.drawable.comment_grade_yiban_266);
                            tv_comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                            tv_comment_grade.setText("2星 一般");
                            break;
                        case 3:
                            img_user_head.setVisibility(View.GONE);
                            img_user_head.setImageResource(R.drawable.comment_grade_bucuo_266);
                            tv_comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                            tv_comment_grade.setText("3星 不错");
                            break;
                        case 4:
                            img_user_head.setVisibility(View.GONE);
                            img_user_head.setImageResource(R.drawable.comment_grade_manyi_266);
                            tv_comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                            tv_comment_grade.setText("4星 满意");
                            break;
                        case 5:
                            img_user_head.setVisibility(View.VISIBLE);
                            img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                            tv_comment_grade.setPadding(DensityUtils.dp2px(activity, 14), 0, DensityUtils.dp2px(activity, 5), 0);
                            tv_comment_grade.setText("5星 超棒");
                            break;
                        default:
                            img_user_head.setVisibility(View.GONE);
                            img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                            tv_comment_grade.setText("5星 超棒");
                            break;
                    }


                    // A non-empty act_store adds a linked activity card that opens its detail page
                    // with origin 29.
                    if (commentData.optString("act_store").length() > 0) {
                        final String actId = commentData.optString("act_id");
                        activityBox.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(commentData.optString("act_pic"),
                            actImg, options);
                        activityTitle.setText(commentData.optString("act_name"));
                        actInfoMsg.setText(commentData.optString("act_store"));
                        actInfoPrice.setText("￥" + commentData.optString("act_price"));
                        activityBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, DetailActivity.class);
                                LogUtils.d("StoreDetailActivity", "跳转3");
                                intent.putExtra("act_id", actId);
                                intent.putExtra("store_id", "" + storeId);
                                intent.putExtra("order_from", TAG_STORE);
                                intent.putExtra("origin", 29);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                    }
                } else {
                    // Other comment types hide the stars and the activity card.
                    userScore.setVisibility(View.GONE);
                    activityBox.setVisibility(View.GONE);
                }


                JSONArray picArr = commentData.optJSONArray("pic");
                JSONObject vdBigPic = commentData.optJSONObject("video"); // 先得到视频再得到图片, 按顺序排列
                if (vdBigPic != null) {
                    LogUtils.d("普通活动详情", vdBigPic.toString());
                }
                int picArrLen = 0;
                if (picArr != null && picArr.length() > 0) {
                    picArrLen = picArr.length();
                    LogUtils.e("PICSNUM", String.valueOf(picArrLen));
                }

                photosRootView.setVisibility(View.VISIBLE);
                int vdBoxLen = 0;
                // vdBoxLen 1 marks that the video takes a slot in the first row, which later
                // limits how many pictures fit there.
                if (vdBigPic != null && vdBigPic.length() > 0) {
                    imgs1.setVisibility(View.VISIBLE);
                    vdBoxLen = 1;
                    MediaView mediaView = new MediaView(activity);

                    RCImageView rcImageView = mediaView.getRCImageView();
                    ImageView animatedImageView = mediaView.getAnimatedImageView();

                    CommentAreaUtil.autoLayoutV2(activity, mediaView, -1, picArrLen, true, false);
                    imgs1.addView(mediaView);

                    rcImageView.setVisibility(View.GONE);
                    animatedImageView.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(vdBigPic.optString("pic")) && vdBigPic.optString("pic").endsWith("webp")) {
                        Glide.with(MyApplication.context).load(vdBigPic.optString("pic")).apply(requestOptions).optionalTransform(roundedCorners).optionalTransform(WebpDrawable.class, webpDrawableTransformation).into(animatedImageView);
                    } else {
                        Glide.with(MyApplication.context).load(vdBigPic.optString("pic")).apply(requestOptions).optionalTransform(roundedCorners).into(animatedImageView);
                    }

                    final String videoUrl = vdBigPic.optString("url");

                    final int width = vdBigPic.optInt("width");
                    final int height = vdBigPic.optInt("height");

                    mediaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VideoPlayer.class);
                            intent.putExtra("key_video_source", videoUrl);
                            intent.putExtra("key_video_width", width);
                            intent.putExtra("key_video_height", height);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                }


                // Full-size URLs of every picture, passed to the image viewer.
                final ArrayList<String> picUrls = new ArrayList<>();
                // Visibility rules: without pictures imgs2 is gone and imgs1 shows only when there
                // is a video, and when both rows are gone the whole photo area is hidden.
                if (picArrLen <= 0) {
                    imgs2.setVisibility(View.GONE);
                }
                if (picArrLen > 0) {
                    for (int j = 0; j < picArr.length(); j++) {
                        picUrls.add(picArr.optJSONObject(j).optString("big_url"));
                    }
                }
                imgs2.setVisibility(View.VISIBLE);
                if (picArrLen <= 0) {
                    imgs2.setVisibility(View.GONE);
                    if (vdBoxLen == 0) {
                        imgs1.setVisibility(View.GONE);
                    } else {
                        imgs1.setVisibility(View.VISIBLE);
                    }
                }
                if (imgs1.getVisibility() == View.GONE && imgs2.getVisibility() == View.GONE) {
                    photosRootView.setVisibility(View.GONE);
                }


                if (picArrLen > 0) {
                    for (int j = 0; j < picArr.length(); j++) { // 只负责添加图片, 视频是另外的一块儿
                        final int temp = j;

                        MediaView mediaView = new MediaView(activity);
                        LogUtils.e("VIDEO2", mediaView.toString());
                        RCImageView rcImageView = mediaView.getRCImageView();
                        ImageView animatedImageView = mediaView.getAnimatedImageView();

                        CommentAreaUtil.autoLayoutV2(activity, mediaView, j, picArr.length(),vdBoxLen != 0, false);
                        rcImageView.setVisibility(View.GONE);
                        animatedImageView.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(picArr.optJSONObject(j).optString("url")) && picArr.optJSONObject(j).optString("url").endsWith("webp")) {
                            Glide.with(MyApplication.context).load(picArr.optJSONObject(j).optString("url")).optionalTransform(roundedCorners).optionalTransform(WebpDrawable.class, webpDrawableTransformation).apply(requestOptions).into(animatedImageView);
                        } else {
                            Glide.with(MyApplication.context).load(picArr.optJSONObject(j).optString("url")).optionalTransform(roundedCorners).apply(requestOptions).into(animatedImageView);
                        }

                        // Only pictures whose index plus vdBoxLen is within
                        // CommentAreaUtil.getEndIndexByRow(3, 1) are attached, all to the first
                        // row; the others are built but not added, and imgs2 becomes INVISIBLE
                        // once a picture is attached.
                        if (j + vdBoxLen <= CommentAreaUtil.getEndIndexByRow(3, 1)) { // 上一排
                            imgs1.addView(mediaView);
                            imgs2.setVisibility(View.INVISIBLE);
                        }

                        // Opens the image viewer at this picture's index over the full list.
                        mediaView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ImageShowActivity.class);
                                intent.putExtra("position", temp);
                                intent.putStringArrayListExtra("pathList", picUrls);
                                intent.putExtra("type", 4);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });

                    }
                }

                // Drops the divider on the fifth row, the last one that can be shown, or on the
                // last reply.
                if (i == 4 || i == replys.length() - 1) {
                    bottom_line.setVisibility(View.GONE);
                }
                // The row at index showNum is built but not attached before the loop ends, so
                // eight replies give rows 0 to 4 and then the pill.
                if (i >= showNum) {
                    break;
                }
                replyList.addView(v);
                replyBox.setVisibility(View.VISIBLE);
            }
            // The pill shows the reply_count string; both it and the moreReply row open the
            // comment list.
            replyList.addView(more);
            more.setText("全部" + reply_count + "条");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAppraiseActivity(false);
                }
            });
            moreReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAppraiseActivity(false);
                }
            });
        }
    }

    /**
     * Single handler for the views registered with this; userId defaults to "", and both "" and
     * "0" count as logged out.
     */
    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        String miniPage = "";
        String userId = SPUtils.getString(activity, "user_id", "");
        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            case R.id.back:
            case R.id.back2:
                // Goes through onBackPressed so the Handler callbacks are also removed.
                onBackPressed();


                break;
            case R.id.license:
                intent = new Intent(this.activity, MyBoxActivity.class);
                intent.putExtra("url", licenseUrl);
                startActivity(intent);
                this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.commit_box:
                goToAppraiseActivity(false);
                LogUtils.e("TAG_STORE", "clicked reply_box");
                break;
            case R.id.reply_box:
                goToAppraiseActivity(false);
                LogUtils.e("TAG_STORE", "clicked reply_box");
                break;
            // The number is rewritten by StringHelper.makePhoneNumber using the saved
            // amap_home_city_code (default "025") and the default locale, and stored back in tel;
            // ACTION_DIAL only opens the dialer, so no call permission is needed.
            case R.id.new_phone:
                LogUtils.e("phone", "" + tel);
                if (!TextUtils.isEmpty(tel)) {
                    tel = StringHelper.makePhoneNumber(tel,
                        SPUtils
                            .getString(activity, "amap_home_city_code", "025"),
                        Locale.getDefault());
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            // Every address-related view opens the map with the store's point list.
            case R.id.address_box:
            case R.id.new_addr_box:
            case R.id.address_icon:
            case R.id.address:
            case R.id.address_tel:
                intent = new Intent(this.activity, AmapActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("locations", pointList);
                LogUtils.e("POSS", pointList.toString());
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.store_share:
                if (shareData != null) {
                    // Records the share click with MobclickAgent before opening the share screen.
                    MobclickAgent.onEvent(activity, "itemShareView", "click");
                    MobclickAgent.onEvent(activity, "itemShare", "all");
                    intent = new Intent(this.activity, PostShareActivity.class);
                    bundle = new Bundle();
                    String share_url_prefix = "?id=";
                    String share_url_suffix = "";
                    share_url_suffix = share_url_prefix + storeId + "&" + AppUtils.getShareCommonParams(activity);
                    // Builds the share link: a server share_url containing "?id=" gets storeId and
                    // the share parameters appended, one without it gets "?id=" + storeId + "&" +
                    // parameters, and an empty one falls back to the default store page;
                    // "a.php?id=" with store 42 becomes "a.php?id=42&params".
                    String backShareUrl = shareData.optString("share_url");
                    String shareUrl;
                        if (!TextUtils.isEmpty(backShareUrl)) {
                        if (backShareUrl.contains("?id=")) {
                            shareUrl = backShareUrl + storeId + "&" + AppUtils.getShareCommonParams(activity);
                        } else {
                            shareUrl = backShareUrl + share_url_suffix;
                        }
                        } else {
                        shareUrl = "https://www.family-outing.example/weekend/view/store/business.php?id=" + storeId + "&" + AppUtils.getShareCommonParams(activity);
                        }
                    LogUtils.d("cwt", "shareUrl: " + shareUrl);
                    LogUtils.d("shareData", shareData.toString());
                    bundle.putString("url", shareUrl);

                    bundle.putString("title", shareData.optString("share_title"));
                    bundle.putString("msg", shareData.optString("share_content"));
                    bundle.putString("head", shareData.optString("share_pic"));
                    bundle.putString("image", shareData.optString("share_pic"));

                    // share_type "1" and "2" limit the channels to "1,2" and "3,4"; anything else
                    // allows "1,2,3,4".
                    if (shareData.optString("share_type").equals("1")) {
                        bundle.putString("types", "1,2");
                    } else if (shareData.optString("share_type").equals("2")) {
                        bundle.putString("types", "3,4");
                    } else {
                        bundle.putString("types", "1,2,3,4");
                    }
                    bundle.putInt("is_mini", shareData.optInt("share_mini"));
                    bundle.putString("mini_id", shareData.optString("share_mini_id"));

                    String mini_page = shareData.optString("share_page");

                    String version = AppUtils.getIntVersionName(activity);
                    String user_id = SPUtils.getString(activity, "user_id", "0");
                    // Appends the share parameters and business_id to share_page, using "&" when a
                    // "?" already appears in the checked part (from "url=" onward when present,
                    // else the whole string) and "?" otherwise: "pages/store" becomes
                    // "pages/store?params&business_id=42".
                    if (mini_page.indexOf("url=") != -1 && mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {
                        miniPage = mini_page + "&" + AppUtils.getShareCommonParams(activity) + "&business_id=" + storeId;
                    } else if (mini_page.indexOf("url=") != -1 && !mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {
                        miniPage = mini_page + "?" + AppUtils.getShareCommonParams(activity) + "&business_id=" + storeId;
                    } else if (mini_page.indexOf("url=") == -1 && mini_page.contains("?")) {
                        miniPage = mini_page + "&" + AppUtils.getShareCommonParams(activity) + "&business_id=" + storeId;
                    } else if (mini_page.indexOf("url=") == -1 && !mini_page.contains("?")) {
                        miniPage = mini_page + "?" + AppUtils.getShareCommonParams(activity) + "&business_id=" + storeId;
                    }

                    bundle.putString("mini_page", miniPage);
                    intent.putExtras(bundle);
                    // Request code 88 makes onActivityResult show the share toast and send the
                    // share statistic whatever the result code.
                    startActivityForResult(intent, 88);
                    overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);

                } else {
                    // Without share data only a debug toast appears.
                    Toast.makeText(this.activity, "share_info == null", Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens this store's customer-service page through CommonUtils.checkLogin.
            case R.id.store_customer_service:
                String url = "https://www.family-outing.example/ios/weekend/view/service_v2.php?store_id=" + storeId
                    + "&" + AppUtils.getCommonParams(activity);
                bundle = new Bundle();
                bundle.putString("url", url);
                CommonUtils.checkLogin(activity, MyBoxActivity.class, bundle, 0, 0);
                break;
            case R.id.store_commit:
                // Logged-in users go straight to the post editor; others reach it through
                // CommonUtils.checkLogin with the same bundle.
                if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    intent = new Intent(this.activity, EditPostV2.class);
                    bundle = new Bundle();
                    bundle.putInt("store_id", storeId);
                    bundle.putInt("comment_type", 3);
                    bundle.putString("store_name", storeName);
                    bundle.putString("store_area", storeArea);
                    bundle.putString("store_pic", storePic);
                    bundle.putString("from", StoreDetailActivity.class.getSimpleName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else { // 未登录需要跳转
                    bundle = new Bundle();
                    bundle.putInt("store_id", storeId);
                    bundle.putInt("comment_type", 3);
                    bundle.putString("store_name", storeName);
                    bundle.putString("store_area", storeArea);
                    bundle.putString("store_pic", storePic);
                    bundle.putString("from", StoreDetailActivity.class.getSimpleName());
                    CommonUtils.checkLogin(activity, EditPostV2.class, bundle, 0, 0);
                }
                break;
            // Check-in needs login; the login screen here gets need_phone 0, unlike the purchase
            // flow's 1.
            case R.id.store_check_in:
                if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    intent = new Intent(this, MyBoxActivity.class);
                    intent.putExtra("url", checkInUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            // A tap on the closed bar brings back the opened bar with the slide-in animation, and
            // close_x does the reverse.
            case R.id.free_play_ll_close:

                llFreePlayOpen.startAnimation(openAnim);
                llFreePlayOpen.setVisibility(View.VISIBLE);
                llFreePlayClose.setVisibility(View.GONE);
                break;
            case R.id.close_x:
                llFreePlayClose.startAnimation(openAnim);
                llFreePlayClose.setVisibility(View.VISIBLE);
                llFreePlayOpen.setVisibility(View.GONE);
                break;
            case R.id.ll_fun_vip:
                if (!TextUtils.isEmpty(funVipUrl)) {
                    intent = new Intent(this, MyBoxActivity.class);
                    intent.putExtra("url", funVipUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            // Opens the voucher page under request code 515, whose result 771 triggers
            // refreshVoucherStatus.
            case R.id.voucher_box:
                intent = new Intent(this.activity, MyBoxActivity.class);
                intent.putExtra("url", voucherBoxUrl);
                intent.putExtra("from", "voucher");
                startActivityForResult(intent, 515);
                this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.top_title_1:
                tabSelect(0, true);
                break;
            case R.id.top_title_2:
                tabSelect(1, true);
                break;
            default:
                break;
        }
        // Sets the animation's listener again on every click; it only logs.
        openAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.d("弹出动画", "start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.d("弹出动画", "end");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils.d("弹出动画", "repeat");
            }
        });


    }


    /**
     * Stops the avatar carousel as the screen is left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
        LogUtils.d("onBackPressed", "退出");
    }

    /**
     * @param isVideo 为 true 时为视频
     */
    private void goToAppraiseActivity(Boolean isVideo) {
        // Bundle for the comment list with store info, is_video and comment_type 3, handed to
        // CommonUtils.checkLogin.
        Bundle bundle = new Bundle();
        bundle.putString("store_id", "" + storeId);
        bundle.putString("store_name", storeName);
        bundle.putString("store_area", storeArea);
        bundle.putString("store_pic", storePic);
        bundle.putBoolean("is_video", isVideo);
        bundle.putInt("comment_type", 3);
        CommonUtils.checkLogin(activity, AppraiseListActivity.class, bundle, 1, 0);

    }

    /**
     * Rebuilds the voucher rows from data's "voucher" array. Null data hides the voucher section,
     * while non-null data without vouchers leaves its visibility unchanged. Each row shows value,
     * rules and button; a tap does nothing for click 0, claims through getVoucher for 1 and opens
     * btn_url for any other value.
     */
    private void updateVouchers(JSONObject data) {
        voucherData = data;
        if (data != null) {
            LogUtils.e("StoreDetail", data.toString());
            JSONArray vouchersArr = data.optJSONArray("voucher");
            LogUtils.e("StoreDetail", String.valueOf(vouchersArr));
            if (vouchersArr != null && vouchersArr.length() > 0) {
                voucherBox.setVisibility(View.VISIBLE);
                voucherList.setVisibility(View.VISIBLE);
                voucherList.removeAllViews();
                int length = vouchersArr.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject voucher = vouchersArr.optJSONObject(i);
                    if (voucher != null) {
                        View v = LayoutInflater
                            .from(activity).inflate(R.layout.cell_voucher, null);
                        LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout2);
                        TextView tvValue = (TextView) v.findViewById(R.id.voucher_value);
                        TextView tvRule = (TextView) v.findViewById(R.id.text_voucher_use_rule);
                        TextView tvTitle = (TextView) v.findViewById(R.id.text_voucher_title);
                        TextView tvDetail = (TextView) v.findViewById(R.id.text_voucher_detail);
                        TextView tvGet = (TextView) v.findViewById(R.id.text_get_voucher);
                        TextView tvCount = (TextView) v.findViewById(R.id.text_dispatch_num);
                        View divider = v.findViewById(R.id.divider);
                        tvValue.setText(String.valueOf(voucher.optInt("money")));
                        tvRule.setText(voucher.optString("limit_money"));
                        tvTitle.setText(voucher.optString("name"));
                        tvDetail.setText(voucher.optString("intro"));
                        tvCount.setText(voucher.optString("use_num"));
                        tvGet.setText(voucher.optString("btn"));
                        // voucherClick and voucherBoxUrl are fields, so after the loop they hold
                        // the last voucher's values. Each tap listener reads its own voucher's
                        // click value.
                        voucherClick = voucher.optInt("click");
                        voucherBoxUrl = voucher.optString("url");
                        // click 0 gets the used background and 1 the free background; other values
                        // keep the layout default.
                        if (voucherClick == 0) {
                            tvGet.setBackground(activity.getResources().getDrawable(R.drawable.bg_used));
                        } else if (voucherClick == 1) {
                            tvGet.setBackground(activity.getResources().getDrawable(R.drawable.bg_free));
                        }
                        tvGet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.e("StoreDetail", "领取代金券按钮, click " + voucher.optInt("click"));
                                String id = voucher.optString("id");

                                if (voucher.optInt("click") == 0) {

                                } else if (voucher.optInt("click") == 1) {
                                    getVoucher(id);
                                } else {
                                    Intent intent = new Intent(activity, MyBoxActivity.class);
                                    intent.putExtra("url", voucher.optString("btn_url"));
                                    intent.putExtra("from", "voucher");
                                    startActivityForResult(intent, 515);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            }
                        });
                        // The last voucher row has no divider.
                        if (i == length - 1) {
                            divider.setVisibility(View.GONE);
                        }
                        voucherList.addView(v);
                    }
                }
            }
        } else {
            voucherBox.setVisibility(View.GONE);
            voucherList.setVisibility(View.GONE);
        }
    }


    /**
     * Posts a claim for voucher id tmp with user_id, origin "3" and store_id. On ret 1 it shows
     * success, re-renders from the cached voucherData, saves the returned URL under "voucherId=" +
     * id and opens it with request code 515; a null response or any other ret is ignored.
     */
    private void getVoucher(final String tmp) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", tmp);
        paramsMap.put("user_id", SPUtils.getString(activity, "user_id", "0"));
        paramsMap.put("origin", "3");
        paramsMap.put("store_id", String.valueOf(storeId));
        HttpUtils.getInstance(activity).doAsyncPost("https://www.family-outing.example/weekend/view/store/sub/receive_voucher.php", paramsMap, new ArrayList<>(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) return;
                int ret = response.optInt("ret");
                if (ret == 1) {
                    Toast.makeText(activity, "领取成功！", Toast.LENGTH_SHORT).show();
                    // The re-render uses the data cached at load time, so button states change
                    // only after refreshVoucherStatus fetches new data.
                    if (voucherData != null) {
                        updateVouchers(voucherData);
                    }
                    String url = response.optString("url");
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    SPUtils.putString(activity, "voucherId=" + tmp, url);
                    intent.putExtra("url", url);
                    intent.putExtra("from", "voucher");
                    startActivityForResult(intent, 515);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });
    }


    /**
     * Re-fetches the same store URL and updates only the voucher section.
     */
    private void refreshVoucherStatus() {
        String storeUrl = "https://www.family-outing.example/ios/weekend/business_info_v47.php?store_id="+storeId+"&city_id="+SPUtils.getString(activity, "home_city_code", "0")+"&origin="+origin+"&"+ AppUtils.getCommonParams(activity);
        LogUtils.e("STOREID", storeId +"&"+ AppUtils.getCommonParams(activity));
        LogUtils.e("cwt", "url=" + storeUrl);
        LogUtils.e("refreshVoucherStatus", "refreshing.");
        OkGo.<String>get(storeUrl)
            .tag(this)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONObject jsonObject = Utils.strToObject(s);

                    if (jsonObject != null && jsonObject.optInt("ret") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        updateVouchers(data);
                    }
                }
            });

    }

    /**
     * Result 771 from the voucher page (request 515) refreshes the vouchers; result code 5 from
     * any request re-fetches and rebuilds only the comments; request 88 always reports the share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 515 && resultCode == 771) {
            refreshVoucherStatus();
        } else if (resultCode == 5) {
            String storeUrl = "https://www.family-outing.example/ios/weekend/business_info_v47.php?store_id="+storeId+"&city_id="+SPUtils.getString(activity, "home_city_code", "0")+"&origin="+origin+"&"+ AppUtils.getCommonParams(activity);
            LogUtils.e("STOREID", storeId +"&"+ AppUtils.getCommonParams(activity));
            LogUtils.e("cwt", "url=" + storeUrl);
            OkGo.<String>get(storeUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject jsonObject = Utils.strToObject(s);

                        if (jsonObject != null && jsonObject.optInt("ret") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            refreshComments(data);
                        }
                    }
                });
        }

        if (requestCode == 88) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            storeDetailStatistics();
        }
    }

    /**
     * Sends the share statistic on a background thread because doSyncGet blocks; the response is
     * only logged.
     */
    private void storeDetailStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String storeUrl = "https://www.family-outing.example/ios/weekend/user_share_stat.php?mobile=105&version="+ AppUtils.getIntVersionName(activity) +"&user_id="+ SPUtils.getString(activity,"user_id","0")+"&city_id="+ SPUtils.getString(activity,"home_city_code","0")+"&act_id=0&store_id=" + storeId;
                HttpUtils httpUtils = HttpUtils.getInstance(activity);
                JSONObject response = httpUtils.doSyncGet(storeUrl);
                LogUtils.d("statistics","storeDetailStatistics-->"+response);
            }
        }).start();
    }


    /**
     * Restarts the avatar carousel only after a pause and only when more than five avatars were
     * loaded, since onPause removed its callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        MyUtils.updateUserFunStatus(llBuyFunVip);
        if (flag == true && tempStr.size() > 5) {
            temp(tempStr);
            flag = false;
        }
    }
    /**
     * Set by onPause, then read and cleared by onResume.
     */
    boolean flag = false;

    /**
     * Hides the VIP popups, ends the analytics page and stops the carousel, marking that onResume
     * may restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for (int n  = 0 ; n < questionDetailArray.size(); n++) {
            questionDetailArray.get(n).setVisibility(View.INVISIBLE);
            currentPos = -1;
        }
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
        // 停止头像轮播
        handler.removeCallbacksAndMessages(null);
        flag = true;
    }

    /**
     * Clears the static clickData list, which would otherwise outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        clickData.clear();
    }

    /**
     * Coupon ids claimed on this screen; static, so every instance of the screen shares the list.
     */
    public static List<Integer> clickData = new ArrayList<>();


    /**
     * Stores the check-in URL only when "mark" has is_show 1; otherwise checkInUrl keeps its
     * previous value.
     */
    private void loadCheckIn283(JSONObject data) {
        if (data != null) {
            JSONObject mark = data.optJSONObject("mark");
            LogUtils.d("loadCheckIn", String.valueOf(mark));
            if (mark != null) {
                if (mark.optInt("is_show") == 1) {
                    checkInUrl = mark.optString("url");
                }
            }
        }
    }

    /**
     * Fuller check-in loader: shows or hides the check-in row by is_show, shows num_str only when
     * MyUtils.hasNum finds a digit in it, stores the URL, and shows either the avatar strip or the
     * user's own head with the no-data layout.
     */
    private void loadCheckIn(JSONObject data) {
        if (data != null) {
            JSONObject mark = data.optJSONObject("mark");
            LogUtils.d("loadCheckIn", String.valueOf(mark));
            if (mark != null) {
                if (mark.optInt("is_show") == 1) {
                    storeCheckIn.setVisibility(View.VISIBLE);
                } else {
                    storeCheckIn.setVisibility(View.GONE);
                }
                String checkInCount = mark.optString("num_str");
                if (!TextUtils.isEmpty(checkInCount)) {
                    boolean b = MyUtils.hasNum(checkInCount);
                    if (b) {
                        tvCheckInNum.setVisibility(View.VISIBLE);
                        tvCheckInNum.setText(checkInCount);
                    } else {
                        tvCheckInNum.setText("打卡");
                        tvCheckInNum.setVisibility(View.GONE);
                    }
                } else {
                    tvCheckInNum.setText("打卡");
                    tvCheckInNum.setVisibility(View.GONE);
                }
                checkInUrl = mark.optString("url");
                JSONArray avatars = mark.optJSONArray("avatars");
                if (avatars != null && avatars.length() > 0) {
                    discussionAvatarView.setVisibility(View.VISIBLE);
                    noCheckInDataLayout.setVisibility(View.GONE);
                    List<Object> avatarList = new ArrayList<>();
                    for (int i = 0; i < avatars.length(); i++) {
                        avatarList.add(avatars.optString(i));
                    }
                    newHeadImg(avatarList);
                } else {
                    discussionAvatarView.setVisibility(View.GONE);
                    // Without avatars the user's saved head image, or a default picture, is loaded
                    // into myHead.
                    ImageInjector.with(getApplicationContext())
                        .tag("无用户打卡时MyAvatar@" + getClass().getCanonicalName())
                        .load(SPUtils.getString(activity, "head_img", "https://www.family-outing.example/files/head/300/20160106/27/1564232233022.jpg"))
                        .placeholder(R.drawable.ic_launcher)
                        .into(myHead);
                    noCheckInDataLayout.setVisibility(View.VISIBLE);
                }
                // A total_money of "8" gives the message with 8 inserted between the check-in
                // prefix and the currency unit.
                String totalCheckInMsg = "打卡得" + mark.optString("total_money") + "元";
                if (!TextUtils.isEmpty(totalCheckInMsg)) {
                    char[] chars = totalCheckInMsg.toCharArray();
                    for (char c : chars) {
                        if (c >= '0' && c <= '9') {
                            break;
                        }
                    }
                    tvCheckInInfo.setText(totalCheckInMsg);
                }
            } else {
                storeCheckIn.setVisibility(View.GONE);
            }
        } else {
            storeCheckIn.setVisibility(View.GONE);
        }
    }

    /**
     * Carousel index, starting at 5, the count passed to setMaxCount; with eight avatars it adds
     * indices 5, 6, 7, 0, 1 and so on.
     */
    int num = 5;

    /**
     * Hands the avatars to the strip with a maximum of five and, when there are more, starts the
     * carousel and keeps the list for onResume.
     */
    private void newHeadImg(List<Object> avatarList) {
        ArrayList avatarArrayList = (ArrayList) avatarList;
        discussionAvatarView.initDatas(avatarArrayList);
        discussionAvatarView.setMaxCount(5);
        if(avatarList.size() > 5) {
            temp(avatarArrayList);
            tempStr = avatarArrayList;
        }
    }
    /**
     * Last avatar URL added by the carousel.
     */
    String url;
    /**
     * After 1.5 seconds, each run first reposts itself for another 1.5 seconds and then adds
     * avatar num % size, so it repeats until the Handler's callbacks are removed; calling this
     * again while a chain runs starts a second one.
     */
    private void temp(ArrayList<String> avatarStringList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 1500);
                url = avatarStringList.get(num % avatarStringList.size());
                num++;
                discussionAvatarView.addData(url, new DiscussionAvatarListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {

                    }
                });
            }
        }, 1500);
    }

    private LinearLayout llVip;
    TextView vipPrice, vipInfo;
    /**
     * Fills the VIP bar from "vip_info" and keeps it in commonVipdata for the ticket VIP button;
     * is_vip 1 shows the return icon and hides the price button. Without vip_info the bar is
     * hidden, and null data returns before any view is bound.
     */
    private void loadVip(JSONObject data) {
        if (data == null) {
            return;
        }
        vipInfo = (TextView)findViewById(R.id.vip_info);
        llVip = (LinearLayout)findViewById(R.id.vipLL);
        vipPrice = (TextView)findViewById(R.id.vip_price);
        icReturn = (ImageView)findViewById(R.id.ic_return);

        JSONObject dailyInfo = data.optJSONObject("vip_info");

        LogUtils.d("loadVip", String.valueOf(dailyInfo));

        if (dailyInfo != null) {
            commonVipdata = dailyInfo;
            int isShow = dailyInfo.optInt("is_show");
           int isVip =  dailyInfo.optInt("is_vip");


            if (isVip == 1) {
                icReturn.setVisibility(View.VISIBLE);
            } else {
                icReturn.setVisibility(View.GONE);

            }

            if (isVip == 1) {
                vipPrice.setVisibility(View.GONE);
            } else {
                vipPrice.setVisibility(View.VISIBLE);
            }
            vipInfo.setText(dailyInfo.optString("remark"));
            vipPrice.setText(dailyInfo.optString("btn"));
            llVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", dailyInfo.optString("url"));
                    startActivity(intent);
                }
            });
        } else {
            llVip.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the error-report row for is_show 1 and keeps the URL even when the row is hidden; a
     * missing store_error hides the row.
     */
    private void errorReport(JSONObject data) {
        if (data != null) {
            if (data.optInt("is_show") == 1) {
                llErrorReport.setVisibility(View.VISIBLE);
            } else {
                llErrorReport.setVisibility(View.GONE);
            }
            storeReportUrl = data.optString("url");
        } else {
            llErrorReport.setVisibility(View.GONE);
        }
    }

    /**
     * Adjusts spacing below the fun-VIP bar and does nothing when that bar is gone. The first
     * visible section of activities or comments gets no top margin and hidden ones 11dp, and when
     * both are hidden the next shown row's divider (license, else error report) is removed; with
     * activities hidden and comments shown, act gets 11dp and reply 0.
     */
    private void adjustUIBelowFunSection() {
        if (llFunVip.getVisibility() == View.GONE) {
            return;
        }
        int dp11 = DensityUtils.dp2px(this, 11);
        LinearLayout.LayoutParams actLayoutParams = (LinearLayout.LayoutParams) actBox.getLayoutParams();
        LinearLayout.LayoutParams replyLayoutParams = (LinearLayout.LayoutParams) replyBox.getLayoutParams();
        boolean actShown = actBox.getVisibility() == View.VISIBLE;
        boolean replyShown = replyBox.getVisibility() == View.VISIBLE;
        boolean licenseShown = license.getVisibility() == View.VISIBLE;
        boolean errorReportShown = llErrorReport.getVisibility() == View.VISIBLE;

        if (actShown) {
            actLayoutParams.topMargin = 0;
        } else {
            actLayoutParams.topMargin = dp11;
            if (replyShown) {
                replyLayoutParams.topMargin = 0;
            } else {
                replyLayoutParams.topMargin = dp11;
                if (licenseShown) {
                    licenseDivider.setVisibility(View.GONE);
                } else {
                    if (errorReportShown) {
                        errorReportDivider.setVisibility(View.GONE);
                    }
                }
            }
        }
        actBox.setLayoutParams(actLayoutParams);
        replyBox.setLayoutParams(replyLayoutParams);
    }
}
