package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.CircleImageView;
import com.ci123.babyweekend.adam.DetailBannerAdapter;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.CustomWebView;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.overrideview.MyVideoPlayer;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.RadiusCardView;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import java.util.HashMap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import cn.jzvd.JZMediaManager;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.sxu.shadowdrawable.ShadowDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ci123.babyweekend.video.SmallVideoPlayer;
import java.text.ParseException;
import java.util.Date;
import java.util.TimerTask;
import org.json.JSONException;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import org.apache.http.Header;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import androidx.annotation.Nullable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import androidx.annotation.NonNull;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.NetUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import androidx.appcompat.app.AlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import android.view.ViewTreeObserver;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.ci123.babyweekend.video.VideoPlayer;
import com.ci123.babyweekend.view.MediaView;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import com.ci123.babyweekend.model.HtmlSizeFontHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.animation.AlphaAnimation;
import androidx.cardview.widget.CardView;
import android.util.TypedValue;
import androidx.core.text.HtmlCompat;
import com.ci123.babyweekend.dialogfragment.DetailCouponDialogFragment;
import com.zzhoujay.richtext.RichText;
import android.widget.Toast;
import cn.jzvd.JZVideoPlayer;
import android.os.Build;
import java.util.Locale;

/**
 * This detail screen has a pull-to-switch area between the ticket section and the detail section,
 * tracked by scrollState, plus a floating pay bar and a subsidy dialog.
 */
/**
 * Detail screen for one item; each init method takes the server JSON and shows or hides its own
 * block of the layout.
 */
/**
 * 活动详情页
 */
/**
 * Shows one activity's detail page: header, banner or video, tickets, services, clauses, questions
 * and stores. The content is built from the server JSON passed to refreshView.
 */
/**
 * Detail screen for an activity. It shows the embedded web content plus the comment and ask areas,
 * and the click targets that open players, image viewers and the full comment list.
 */
/**
 * Every click in this screen is routed through onClick, so all listed views share the one-second
 * click throttle kept in clickAt.
 */
/**
 * Shows one activity's details and routes a purchase to login, the ticket list, order submit or
 * payment, depending on login state and ticket count.
 */
/**
 * Detail screen for one act, including its stores, tickets, comments and countdowns. It also acts
 * as its own click listener; store and coupon clicks go through couponClick instead.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "DetailActivity";

    /**
     * Format string with a single %d slot for the store count. For example, a count of 3 gives
     * "适用门店(3)".
     */
    private static final String PATTERN = "适用门店(%d)";
    private static final int showNum = 1;
    private static final int DRAWABLE_OFFSET = 15;
    /**
     * Static, so the value is shared by every instance of this screen and outlives any single one.
     */
    public static int sharestatus;
    /**
     * Static and mutable, so the contents persist across instances until something clears them.
     */
    public static List<Integer> clickData = new ArrayList<>();

    private ImageView closeTicketIcon;
    private ArrayList<String> contentImageList = new ArrayList<>();
    /**
     * Shared by every comment row. Each row's layout listener overwrites it with that row's
     * measured height.
     */
    private int textViewHeight;
    /**
     * The query ends with "user_id=", so whatever is concatenated onto this string becomes the
     * user_id value.
     */
    /**
     * The base URL ends with "user_id=", so loadData appends the user id directly after it.
     */
    /**
     * The URL ends with "user_id=" so the user id is appended directly before the other
     * parameters.
     */
    private String url = "https://www.weekend-app.example/ios/weekend/act_info_v49.php?mobile=105&user_id=";
    private String act_id = "";
    private String store_id = "";
    //加载动画
    private GifImageView detailLoading,loadingDrawable;
    private RelativeLayout top;
    private RCImageView back_btn;
    private LinearLayout ll_float_view;
    private TextView tv_detail_title;
    private TextView tv_detail_comment;
    private MyVideoPlayer videoPlayer;
    private FrameLayout videoBox;
    private LinearLayout ll_act_list, ll_act_list_parent;
    private LinearLayout mainlinear;
    //滑动界面
    private MyScrollView slv_scroll;
    //门票介绍html文本
    private TextView htmlText;
    private TextView rlText;
    private Activity activity;
    LinearLayout timeOverLin;
    LinearLayout singleStoreLin;
    LinearLayout deadTimeLin;
    FrameLayout.LayoutParams llTicketComplainLp;
    ImageView limitTime;
    LinearLayout storeBoxTime;
    LinearLayout storeBoxName;
    LinearLayout storeBoxBootom;
    TextView minText;
    TextView secondText;
    TextView hourText;
    TextView countDownTime;
    TextView dayUnitText;
    TextView minText294;
    TextView secondText294;
    TextView hourText294;
    TextView dayUnitText294;
    private LinearLayout bottomContent;
    private JSONArray storeInfo, coupons;
    // 门店
    private int storeNum;
    private ImageView commentIconBg;

    //点集合
    private ArrayList<Point> pointList = new ArrayList<>();
    private ArrayList<Point> singlePointList = new ArrayList<>();

    LinearLayout addressNav;
    private int btnDirect = 1;
    /**
     * Default share link. It is replaced when the response carries a non-empty share_url.
     */
    // 分享数据
    private String shareUrl = "http://www.weekend-app.example/ios/weekend/view.php";

    private TextView tvCommentNum;
    private ImageView tvCommentNumIcon;
    private TextView tvCommentTitle;
    private TextView tvMore;
    private TextView tvMoreClause;
    private TextView tvClauseContent;
    private TextView tvAskNum;
    TextView tvStoreMore;
    FlexibleRatingView shopStar;
    private int collectClickNum = 0;
    private List<JSONObject> ticketData = new ArrayList<>();
    private int slideViewHeight = 0;
    private int llHeadOtherHeight = 0;
    private int llTicketSortHeight = 0;
    private boolean btnClick = true;
    private int is_admin=0;
    private long space = 0;

    //判断跳转来源
    private int origin = 1;
    private int appH = 0;
    private float moveOldY = 0.0f;
    private float moveNewY = 0.0f;
    private float downScrollY = 0.0f;

    private DetailBannerAdapter detailBannerAdapter;
    private DetailBannerAdapter detailTicketBannerAdapter;
    private ViewPagerForAdaptive detailBannerNew;
    //票种图集
    private ViewPagerForAdaptive detailTicketBanner;
    private View.OnClickListener ticketClickListener;


    private int touchState = 2;
    // 滚动状态： 0 详情  1：票种
    private int scrollState = 0;
    private int scrollTop = 0;
    private int scrollSmooth = 0;
    /**
     * borderTop and borderBottom stay 0 until message 2 is handled on timeHandler.
     */
    private int borderTop = 0,borderBottom = 0,titleHeight = 0,tipHeight = 0,borderHeight = 0;
    private int videoH = 0;
    private VelocityTracker vt = null;
    private RelativeLayout.LayoutParams topBoxParams,musicBtnParams, curTimeParams;
    /***********  底部留资模块 ***************/
    private LinearLayout.LayoutParams top10Params, top10NavParams, titleBoxLayoutParams, bottomParams;
    private FrameLayout.LayoutParams backParams, topParams, topFloatingShareLayoutParams, topInfoShareLayoutParams;
    private LinearLayout top10Nav;
    private FrameLayout flTop;
    private RequestOptions requestOptions;
    private RCImageView top10Img;
    LinearLayout hotBoxOut;
    LinearLayout hotBoxIn;
    ImageView hotImg;
    TextView hotName;
    TextView asNum;

    /**
     *  具体信息展示
     */
    RadiusCardView card_view;
    View viewLine;
    //推荐课程
    LinearLayout recommendAct;
    private String orderFrom;
    String orderId;
    private JSONObject orderInfos;
    private LinearLayout llMoreClick,llMoreClauseClick;
    private LinearLayout llCommentTop;
    private LinearLayout payArea;
    private View storeBoxDivider;
    private TextView tvAsk;
    private TextView tvAsk1;
    private LinearLayout llAskList;
    private LinearLayout llAskBox;
    private LinearLayout llCommentContent;
    private View llAskBoxDivider;
    private LinearLayout llLiabilityClause;
    private LinearLayout llCommentList;
    private View llCommentDivider,llAskDivider;
    private TextView tvViewMoreStores;
    int commentType;
    private FrameLayout bottomCard;
    private LinearLayout inviteBox;
    private TextView inviteBtn;
    private TextView inviteName;
    private TextView inviteAName;
    private JSONObject inviteInfo = null;
    // 页面数据相关
    private JSONObject detailData = null;
    JSONArray tempStoreArr;
    // 1滚动页面在海报图里面    2滚动的页面在海报图以外
    private int page = 0;

    int imgW;
    int imgH;

    private String funVipUrl;
    // 顶部主区域高度
    private int vpDetailMainHeight;
    private int navBarHeight;

    private ImageView vp_detail_main;

    private boolean checkTraveler=false;

    private LinearLayout ll_detail_service,ll_detail_notice;
    private LinearLayout ll_detail_float_payment;
    private ImageView top10ImgAll;
    private View llCommentDiver, topLine1, topLine2, topLine3;
    private TextView top10Title;
    private TextView top10Tip1;
    private TextView top10Tip2;
    // 头部
    private FrameLayout top10_left_box;
    private LinearLayout top10RightBox;
    private TextView topTitle1;
    private TextView topTitle2;
    private TextView topTitle3;
    private TextView top10Date;
    private ImageView top10Share;
    private LinearLayout top10;
    private ImageView top10Back;
    private LinearLayout top10Box;
    private FrameLayout top10LL;
    private LinearLayout top10top;
    private LinearLayout topBox;
    private LinearLayout titleBox;
    private int topH;
    private String phoneImei ="";

    LinearLayout zeroBox,couponBox,getCouponBox;
    LinearLayout zeroBtnParent;
    TextView zeroBtn,zeroBtnDes;
    TextView zeroNormalBtn;
    TextView zeroChooseBtn;
    LinearLayout zeroNormalBtnParent;
    /*零购*/
    LinearLayout zeroDialog;
    LinearLayout couponDialog;
    TextView hdBtnText;
    LinearLayout hd_box;
    ImageView nineHead;
    ImageView closeHundredDialog;
    CircleImageView hsStoreHead;
    TextView hsStoreName;
    TextView hsbDes;
    TextView hsDes;
    ImageView hsbIcon;
    TextView lpBtn;
    ImageView lpBtnIcon;
    TextView lpEndTime;
    TextView lpName;
    TextView lpInfo;
    TextView lpLabel;
    TextView lpPrice;
    RelativeLayout limitPreferential;
    /***********  购买入口 ***************/
    private TextView bt_float_buy;
    //立即购买按钮
    private TextView buyNow;
    ImageView icReturn;
    /***********  弹窗 ***************/
    /*红包*/
    // 百元补贴弹窗view
    LinearLayout hunderdDialog;
    /**
     * 加载用户注册信息的
     */
    ViewFlipper vf;
    ImageView hundredTop;
    ImageView hundredBottom;
    TextView timeTitle;
    LinearLayout shopBox;
    ImageView shopImg;
    private JSONObject shopInfo;
    private long clickAt;
    private long curItemClick;
    TextView dayText;
    //天时分秒
    TextView dayText294;
    TextView shopTitle;
    TextView shopReplyNum;
    TextView shopActNum;
    ImageView storeNumImg;
    TextView fanLabel;
    TextView fanValue;
    TextView wxName;
    ImageView wxHead;

    private Transformation<Bitmap> roundedCorners;
    private WebpDrawableTransformation webpDrawableTransformation;
    String actPic;
    String actTitle;
    String actTicket;
    String actPrice;

    //门票名称
    //门票价格
    private TextView ticketName,ticketPrice,ticketLabel;
    JSONArray tickets;
    LinearLayout allStoreInfo;
    TextView storeNumText;
    LinearLayout wxService;
    TextView vipPrice;
    TextView vipInfo;
    TextView tvTimePrice;
    LinearLayout applicableLL;
    RelativeLayout applicableLin;
    TextView zdTitle;
    TextView tv_vip_price_1;
    TextView tv_vip_price_2;
    TextView tv_vip_price_3;

    LinearLayout hd_img_box;
    int storeSize;
    int size;
    LinearLayout actBox1;
    LinearLayout actBox2;
    LinearLayout actBox3;
    TextView actPrice1;
    TextView actPrice2;
    TextView actPrice3;
    TextView actTitle1;
    TextView actTitle2;
    TextView actTitle3;
    RCImageView actImg1;
    RCImageView actImg2;
    RCImageView actImg3;
    ImageView actSubsidy1;
    ImageView actSubsidy2;
    ImageView actSubsidy3;
    FrameLayout actParentImg1;
    FrameLayout actParentImg2;
    FrameLayout actParentImg3;
    // 活动分类，6 为酒店类
    private int actCate=0;
    private boolean isYanXue=false;
    private boolean isBottomShow=false;
    private boolean isBtnClick = true;
    // 媒体播放器
    FrameLayout smallVideBox;
    NewVideoView smallVideo;
    TextView smallVideoNum;

    private LinearLayout zeroBtnBox;

    int shareTime;

    private ImageView topInfoShareTop;

    private ImageView topFloatingShare;
    private ImageView subsidy100;
    private LinearLayout hundred_yuan_subsidy;
    ImageView videoClose;
    LinearLayout fanItem;
    private TextView borderTxt;
    private ImageView borderImg;
    private LinearLayout borderBox;

    private LinearLayout llBottomShare,llBottomKefu;
    private LinearLayout llDetailGood;
    private LinearLayout llGoodList;
    LinearLayout groupChatLL;
    private ImageView ironGroup;
    private LottieAnimationView wx_icon_lottie;
    TextView groupTitle;
    TextView groupName;
    TextView groupDesc;
    LinearLayout couponList;
    LinearLayout llBaotuan;
    TextView sfTradetime;
    TextView sfName;
    TextView sfAddress;
    TextView baoName;
    TextView businessHours;

    TextView cdAname;
    TextView cdBtn;
    LinearLayout cdBtnll;
    ImageView cdClose;
    TextView cdName;
    TextView cdPrice;

    JSONObject dat;
    //红包对象
    JSONObject bonusData;
    JSONObject firstStoreObj;
    private JSONObject payInfo;
    LinearLayout llStore;
    LinearLayout llTopStoreList;
    LinearLayout llStoreList;
    ImageView llStoreListImg;
    private LinearLayout llStoreBox;
    private LinearLayout llStoreBoxHead;
    private LinearLayout llStoresBox;
    // 投诉
    private LinearLayout llTicketComplain;
    private View llTicketDivider;
    private LinearLayout llTicketSort;
    //门票数组
    private LinearLayout llTicketSortContent;
    private LinearLayout llHeadOther;
    private LinearLayout llComment;
    private LinearLayout llNoAsk;
    private LinearLayout llNoAskAndComment;
    private View llNoAskAndCommentView;
    private LinearLayout llNoComment;
    private LinearLayout llVip;
    //重新加载
    private ImageView reload;
    private TextView tvCurTime;
    /**
     * Index of the banner page whose dot is currently drawn as selected.
     */
    // 当前界面页编号
    int mNum=0;
    private TextView tvStoreBox;

    private LinearLayout ageInfo;
    //适龄描述
    private TextView ageStr;
    private Drawable arrowDownDrawable;
    //门票信息中收起/展开图标
    private Drawable arrowUpDrawable;
    private ImageView back2;
    private ImageView bannerDefault;
    private FrameLayout banner_fl;
    //底部留资模块bottomBox
    private RelativeLayout bottomBox;
    private CustomWebView contView;
    private View contViewDiver;
    //倒计时
    LinearLayout end_buy;
    LinearLayout navBox;
    /**
     * Read in refreshComments to choose the layout, so it must hold its final value before that
     * method runs.
     */
    private boolean hasAsk;
    /**
     * Set only in refreshComments. Together with hasAsk it picks one of the four layouts at the
     * end of that method.
     */
    private boolean hasComment;
    private LayoutInflater inflater;
    // 判断是否会员票
    int isVipAct;
    //是否重新加载了评论
    boolean isrefreshComm;
    private ImageView musicBtn;
    private DisplayImageOptions options;
    private DisplayImageOptions uOption;
    //图集页码
    private TextView percentage;
    private LinearLayout privateUse;
    LinearLayout questionLLTime;
    LinearLayout questionMarkTime;
    private LinearLayout researchLearning;
    private Thread timeThread;

    @SuppressLint("InflateParams")
    StringBuilder sb;

    LinearLayout vip_price_ll_1;
    LinearLayout vip_price_ll_2;
    LinearLayout vip_price_ll_3;

    TextView tv_vip_info_1;
    TextView tv_vip_info_2;
    TextView tv_vip_info_3;

    /***********  Timer ***************/
    // 红包定时器
    private Timer mTimer;
    /***********  倒计时入口 ***************/
    private Timer mTimer294;

    /**
     * Starts one full height of the view below its final place and moves up to the final place, so
     * the view slides in from below.
     */
    private Animation myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    //top TextView
    private List<TextView> titleList = new ArrayList<>();
    //top TextView的底部分割线
    private List<View> lineList = new ArrayList<>();
    //当前顶部置于第几项
    private int curTop = 0;
    private List<MyVideoPlayer298> videoPlayer298List = new ArrayList<>();
    private boolean hasVideo = false;
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<View> bannerView = new ArrayList<>();
    //图集的子页面
    private List<View> bannerTicketView = new ArrayList<>();

    // 0: countdown tick, 1: countdown finished, 2: measure the border box bounds
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 must carry a non-null obj, because its toString() becomes the
                    // button text.
                    bt_float_buy.setText(msg.obj.toString());
                    break;
                case 1:
                    // Shows a zeroed clock first, then reloads, so the button never keeps a stale
                    // countdown while the data refreshes.
                    bt_float_buy.setText("00:00:00");
                    loadData();
                    break;
                case 2:
                    // Only meaningful after borderBox has been laid out, because getTop and
                    // getBottom are 0 before layout. The band is inset by tipHeight at the top and
                    // titleHeight at the bottom. For example, a top of 400 with tipHeight 30 gives
                    // borderTop 430.
                    borderTop = borderBox.getTop() + tipHeight;
                    borderBottom = borderBox.getBottom() - titleHeight;
                    break;
                default:
                    break;
            }
        }
    };
    private boolean handleControl = false;
    private boolean tmpClick = false;
    //视频的高度
    int topPicVideoHight = 0;
    boolean haveCoupon = false;

    /**
     * The nav and all_store_info cases read firstStoreObj, so it must be set before these views
     * can be clicked.
     */
    View.OnClickListener couponClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.address_nav:
                case R.id.nav_box: {
                    Point point = new Point();
                    // optString returns "" for a missing key, and Double.valueOf("") throws
                    // NumberFormatException. So lon and lat must be present as numeric strings. x
                    // holds longitude and y holds latitude.
                    point.x = Double.valueOf(firstStoreObj.optString("lon"));
                    point.y = Double.valueOf(firstStoreObj.optString("lat"));
                    point.name = firstStoreObj.optString("name");
                    point.address = firstStoreObj.optString("address");
                    // The list is cleared before the add, so the map always receives exactly this
                    // one store, even after repeated clicks.
                    singlePointList.clear();
                    singlePointList.add(point);
                    // The locations extra holds the list itself, which is serialized into the
                    // bundle.
                    Intent intent = new Intent(activity, AmapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("locations", singlePointList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }
                case R.id.all_store_info: {
                    // A single store opens its own page directly. Any other count, including 0,
                    // falls through to the chooser list, which needs tempStoreArr to be non-null.
                    if (storeSize == 1) {
                        // tenant stores (cate 7 and 16) open the tenant page
                        if (!firstStoreObj.optString("cate").equals("7")
                                && !firstStoreObj.optString("cate").equals("16")) {
                            Intent intent = new Intent(activity, StoreDetailActivity.class);
                            // StoreDetailActivity receives store_id as an int, while the tenant
                            // page receives it as a String. Each receiver must read the extra with
                            // the matching type.
                            intent.putExtra("store_id", firstStoreObj.optInt("id"));
                            intent.putExtra("origin", origin);
                            // Goes through the activity field, so that field must be assigned
                            // before any click arrives.
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            // This break leaves the whole switch, so the tenant code below only
                            // runs for cate 7 or 16.
                            break;
                        }
                        Intent intent = new Intent(activity, TenantDetailActivity.class);
                        intent.putExtra("store_id", firstStoreObj.optString("id"));
                        intent.putExtra("origin", origin);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        break;
                    }
                    Intent intent = new Intent(activity, StoreListChooseActivity.class);
                    // Passed as JSON text; the receiver has to parse it back into an array.
                    intent.putExtra("stores", tempStoreArr.toString());
                    intent.putExtra("from", "applicable_stores");
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }
                // Both ids open the same coupon dialog.
                case R.id.box:
                case R.id.coupon_box:
                    showCoupons();
                    break;
                default:
                    break;
            }
        }
    };
    boolean firstCouponDialog = false;
    /**
     * 24-hour pattern, for example "2000-01-01 13:05:09". SimpleDateFormat is not thread-safe, so
     * this shared instance should be used from one thread only.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    boolean firstDialog = false;
    //是否显示内部的百元补贴
    // 是否有代领奖励
    boolean isHundredShow = false;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();


    /**
     * One listener serves three views, told apart by id. The intent is built first but is only
     * started by two of the branches.
     */
    View.OnClickListener hundredClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, MyBoxActivity.class);

            int vid = v.getId();
            if (vid == R.id.close_hundred_dialog) {
                hunderdDialog.setVisibility(View.GONE);
            } else if (vid == R.id.hd_btn_text) {
                // optString gives an empty string for a missing key, so the length test decides.
                // Without pop_url the buy button is clicked, or its text is shown as a toast when
                // btnClick is false.
                if (bonusData.optString("pop_url") != null && bonusData.optString("pop_url").length() > 0) {
                    intent.putExtra("url", bonusData.optString("pop_url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    if (btnClick) {
                        bt_float_buy.performClick();
                    } else {
                        ToastUtils.showToast(activity, bt_float_buy.getText().toString());
                    }
                }
                // The dialog closes whichever branch ran.
                hunderdDialog.setVisibility(View.GONE);
            } else if (vid == R.id.hundred_yuan_subsidy) {
                intent.putExtra("url", bonusData.optString("url"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    };
    boolean canShowVideoBox = false;

    /* 是否点击了隐藏视频 */
    boolean isVideoClose = false;
    private long mDay = 0;
    private long mHour = 0;
    private long mMin = 0;
    private long mSecond = 0;
    private Handler timeDeadHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //判断活动是否过期
                if (mDay < 0 && mHour < 0 && mMin < 0 && mSecond < 0) {
                    timeOverLin.setVisibility(View.VISIBLE);
                    deadTimeLin.setVisibility(View.GONE);
                }
                computeTime();
                // Once hidden, the day views are never shown again by this handler.
                if (mDay <= 0) {
                    dayText.setVisibility(View.GONE);
                    dayUnitText.setVisibility(View.GONE);
                }
                dayText.setText(String.valueOf(mDay));
                hourText.setText(getTv(mHour));
                minText.setText(getTv(mMin));
                secondText.setText(getTv(mSecond));
                // The timer stops when every part is exactly zero.
                if (mSecond == 0 && mDay == 0 && mHour == 0 && mMin == 0) {
                    mTimer.cancel();
                }
            }
        }
    };
    //是否设置会员价格
    int isInitVipAct = 0;
    //是否设置会员优先
    int vip_first = 0;
    boolean isZero = false;
    View.OnClickListener zeroClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zero_btn_parent:
                    zeroDialog.setVisibility(View.VISIBLE);
                    break;
                case R.id.zero_normal_btn_parent:
                    bt_float_buy.performClick();
                    break;
                case R.id.zero_dialog:
                    zeroDialog.setVisibility(View.GONE);
                    break;
                case R.id.zero_choose_btn:
                    zeroDialog.setVisibility(View.GONE);
                    // performClick runs the buy listener synchronously, so isZero is already true
                    // when that listener runs.
                    isZero = true;
                    bt_float_buy.performClick();
                    break;
            }
        }
    };
    private long mDay294 = 0;
    private long mHour294 = 0;
    private long mMin294 = 0;
    private long mSecond294 = 0;
    private Handler timeDeadHanler294 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //判断活动是否过期
                if (mDay294 < 0 && mHour294 < 0 && mMin294 < 0 && mSecond294 < 0) {
                    bt_float_buy.setVisibility(View.VISIBLE);
                    end_buy.setVisibility(View.GONE);
                }
                computeTime294();
                if (mDay294 <= 0) {
                    dayText294.setVisibility(View.GONE);
                    dayUnitText294.setVisibility(View.GONE);
                }
                dayText294.setText(mDay294 + "");
                hourText294.setText(getTv(mHour294));
                minText294.setText(getTv(mMin294));
                secondText294.setText(getTv(mSecond294));
                if (mSecond294 == 0 && mDay294 == 0 && mHour294 == 0 && mMin294 == 0) {
                    mTimer294.cancel();
                }
            }
        }
    };
    /**
     * Keyed by list position; the inner keys "hour", "min" and "sec" are the ones read by
     * timeDeadHanler311.
     */
    /**
     * 倒计时计算,多个倒计时计算
     */
    /**
     * Maps row position to its remaining "hour", "min" and "sec", used to redraw countdowns
     * without restarting them.
     */
    private HashMap<Integer, HashMap<String, Long>> timeDate = new HashMap<>();
    private Handler timeDeadHanler311 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The position of the row to refresh comes in the message's data bundle.
                int position = msg.getData().getInt("position");
                computeTime311(position);
                for (int i = 0; i < countDownTimeList.size(); i++) {
                    TextView tv = countDownTimeList.get(position);
                    String tv1 = getTv(timeDate.get(position).get("hour"));
                    String tv2 = getTv(timeDate.get(position).get("min"));
                    String tv3 = getTv(timeDate.get(position).get("sec"));
                    tv.setText("距结束: " + tv1 + ":" + tv2 + ":" + tv3);
                }
            }
        }
    };

    boolean haveService = false;

    List<LinearLayout> questionDetailArray = new ArrayList<>();

    /**
     * Position of the row whose VIP detail panel is open, or -1 when none is open.
     */
    private int currentPos = -1;

    /**********限时活动***************/
    /**
     * Maps row position to its countdown end-time label. Only rows with sale_remain above zero are
     * registered.
     */
    HashMap<Integer, TextView> countDownTimeList = new HashMap<>();
    private int countDownTimeListSize = 0;
    private final List<Timer> ticketTimers = new ArrayList<>();
    int atlasNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // already uses it.
        setTheme(R.style.app_theme_1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        
        StringHelper.latLngProtection(this);

        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LogUtils.d("onAttachedToWindow", "notchProperty");
                int notchHeight = property.getNotchHeight();
                // Margins are increased, not assigned, so each view moves down by the notch height
                // on top of the margin it had from the layout.
                backParams.topMargin += notchHeight;
                musicBtnParams.topMargin += notchHeight;
                topFloatingShareLayoutParams.topMargin += notchHeight;
                // This share button goes 40dp lower than the floating one; with a notch of 80px at
                // density 2 its margin grows by 80 + 80 = 160px.
                topInfoShareLayoutParams.topMargin += DensityUtils.dp2px(activity, 40) + notchHeight;

                musicBtn.setLayoutParams(musicBtnParams);
                back_btn.setLayoutParams(backParams);
                topFloatingShare.setLayoutParams(topFloatingShareLayoutParams);
                topInfoShareTop.setLayoutParams(topInfoShareLayoutParams);

                //动态设置顶部图片的高度
                topParams.height += notchHeight;
                // topH holds the header height after it grew, e.g. 400px plus an 80px notch gives
                // 480px.
                topH = topParams.height;
                // The box grows by the whole new header height (480px in the example), not only by
                // the notch.
                topBoxParams.height += topH;
                // Vertical centring is dropped once the box is taller, and only horizontal
                // centring is kept.
                topBoxParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                topBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The padding keeps the header content below the notch while the header itself
                // extends under it.
                top.setPadding(0, notchHeight, 0, 0);
                top.setLayoutParams(topParams);

                // The two top10 spacers are set to exactly the notch height rather than added to.
                top10Params.height = notchHeight;
                top10top.setLayoutParams(top10Params);
                top10NavParams.height = notchHeight;
                top10Nav.setLayoutParams(top10NavParams);
            }
        }, false, (height, visible, navBarHeight) -> {
            // Kept for onWindowFocusChanged; until this callback runs the value stays 0.
            DetailActivity.this.navBarHeight = navBarHeight;

            LogUtils.d("onAttachedToWindow", "hasNotch");
            // Same shifts as the notch branch, with the status bar height in place of the notch
            // height. This runs only when hasNotch reports no notch.
            if (!ImmersiveHelper.hasNotch(activity)) {
                musicBtnParams.topMargin += height;
                backParams.topMargin += height;

                topFloatingShareLayoutParams.topMargin += height;
                topInfoShareLayoutParams.topMargin += DensityUtils.dp2px(activity, 40) + height;

                musicBtn.setLayoutParams(musicBtnParams);
                back_btn.setLayoutParams(backParams);
                topFloatingShare.setLayoutParams(topFloatingShareLayoutParams);
                topInfoShareTop.setLayoutParams(topInfoShareLayoutParams);

                //动态设置顶部图片的高度
                topParams.height += height;
                topH = topParams.height;
                topBoxParams.height += topH;
                topBoxParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                topBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                top.setPadding(0, height, 0, 0);
                top.setLayoutParams(topParams);

                top10Params.height = height;
                top10top.setLayoutParams(top10Params);
                top10NavParams.height = height;
                top10Nav.setLayoutParams(top10NavParams);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (NavigationBarHelper.isNavBarShow(this)) {
            // The bottom views are lifted only while the navigation bar is shown; otherwise their
            // margins keep their previous values.
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);

            llTicketComplainLp.bottomMargin = navBarHeight;
        }
    }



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


    public void initAllstoreInfo(JSONArray storeArr, JSONObject data) {
        LogUtils.d("initAllstoreInfo", "storeArr-->" + storeArr);
        LogUtils.d("initAllstoreInfo", "data-->" + data);
        allStoreInfo = (LinearLayout) findViewById(R.id.all_store_info);
        storeBoxBootom = (LinearLayout) findViewById(R.id.store_box_bootom);
        storeBoxName = (LinearLayout) findViewById(R.id.store_box_name);
        storeBoxTime = (LinearLayout) findViewById(R.id.store_box_time);
        couponList = (LinearLayout) findViewById(R.id.coupon_list);
        asNum = (TextView) findViewById(R.id.as_num);
        sfName = (TextView) findViewById(R.id.sf_name);
        sfAddress = (TextView) findViewById(R.id.sf_address);
        sfTradetime = (TextView) findViewById(R.id.sf_tradetime);
        businessHours = (TextView) findViewById(R.id.business_hours);
        getCouponBox = (LinearLayout) findViewById(R.id.get_coupon_box);
        couponBox = (LinearLayout) findViewById(R.id.coupon_box);
        navBox = (LinearLayout) findViewById(R.id.nav_box);
        addressNav = (LinearLayout) findViewById(R.id.address_nav);
        if (storeArr.length() >= 1) {
            allStoreInfo.setVisibility(View.VISIBLE);
            // One store shows a generic label; more show the count.
            if (storeArr.length() == 1) {
                asNum.setText("适用门店");
            } else {
                asNum.setText("门店·" + storeArr.length() + "家");
            }
            // Count, array and first store are kept in fields. Only the first store is rendered
            // here.
            storeSize = storeArr.length();
            tempStoreArr = storeArr;
            firstStoreObj = storeArr.optJSONObject(0);
            LogUtils.d("initAllstoreInfo", "firstStoreObj-->" + firstStoreObj);
            if (firstStoreObj != null && firstStoreObj.length() > 0) {
                sfName.setText(firstStoreObj.optString("name"));
                sfAddress.setText(firstStoreObj.optString("juli") + " " + firstStoreObj.optString("address"));
                LogUtils.d("initAllstoreInfo", "sfAddress.getText()-->" + sfAddress.getText());
                // Address is juli + " " + address, so both fields empty gives exactly " ". Any
                // other blank combination does not match and stays visible.
                if (sfAddress.getText() == null || sfAddress.getText().equals(" ")) {
                    navBox.setVisibility(View.GONE);
                    sfAddress.setVisibility(View.GONE);
                }
                if (firstStoreObj.optString("business_hours").equals("")) {
                    businessHours.setVisibility(View.GONE);
                    sfTradetime.setVisibility(View.GONE);
                    // haveCoupon is only set further down by the coupon loop, so here it still
                    // holds the value from before this call (false on the first call).
                    if (!haveCoupon) {
                        storeBoxBootom.setPadding(DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 12));
                    }
                } else {
                    businessHours.setVisibility(View.VISIBLE);
                    sfTradetime.setVisibility(View.VISIBLE);
                    sfTradetime.setText(firstStoreObj.optString("business_hours"));
                }
            }
        } else {
            asNum.setText("0家");
            allStoreInfo.setVisibility(View.GONE);
        }
        LogUtils.d("initAllstoreInfo", "brand--" + data.optString("brand"));
        final JSONObject brandObj = data.optJSONObject("brand");
        // A non-empty brand object replaces the store block with the research entry. Otherwise the
        // store block is shown again when there is at least one store.
        if (brandObj != null && brandObj.length() > 0) {
            allStoreInfo.setVisibility(View.GONE);
            researchLearning.setVisibility(View.VISIBLE);
            rlText.setText(brandObj.optString("title"));
            researchLearning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", brandObj.optString("url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            if (storeArr.length() >= 1) {
                allStoreInfo.setVisibility(View.VISIBLE);
            }
            researchLearning.setVisibility(View.GONE);
        }

        navBox.setOnClickListener(couponClick);
        addressNav.setOnClickListener(couponClick);
        allStoreInfo.setOnClickListener(couponClick);
        // cate 2 with coupons but no stores shows only the bottom box, without the whole-box click
        // listener.
        if (data.optInt("cate") == 2 && data.optJSONArray("coupons") != null && data.optJSONArray("coupons").length() > 0 && storeArr.length() == 0) {
            allStoreInfo.setVisibility(View.VISIBLE);
            storeBoxBootom.setVisibility(View.VISIBLE);
            storeBoxName.setVisibility(View.GONE);
            storeBoxTime.setVisibility(View.GONE);
            allStoreInfo.setOnClickListener(null);
        }
        //优惠券
        JSONArray couponsArr = data.optJSONArray("coupons");
        LogUtils.d("initAllstoreInfo", "couponsArr-->" + couponsArr);
        if (couponsArr != null && couponsArr.length() > 0) {
            int couponSize = couponsArr.length();
            // At most two coupons are rendered however many the array holds.
            if (couponSize > 2) {
                couponSize = 2;
            }
            for (int i = 0; i < couponSize; i++) {
                couponBox.setVisibility(View.VISIBLE);
                haveCoupon = true;
                TextView price, info, vipPrice, vipInfo;
                LayoutInflater inflater = LayoutInflater.from(activity);
                View couponView = inflater.inflate(R.layout.act_coupon_item, null);
                LinearLayout box = (LinearLayout) couponView.findViewById(R.id.box);
                LinearLayout vipBox = (LinearLayout) couponView.findViewById(R.id.vip_box);
                price = (TextView) couponView.findViewById(R.id.price);
                info = (TextView) couponView.findViewById(R.id.info);
                vipPrice = (TextView) couponView.findViewById(R.id.vip_price);
                vipInfo = (TextView) couponView.findViewById(R.id.vip_info);
                // Casting to LinearLayout.LayoutParams requires box and vip_box to sit directly
                // inside a LinearLayout in act_coupon_item.
                LinearLayout.LayoutParams boxParams = (LinearLayout.LayoutParams) box.getLayoutParams();
                LinearLayout.LayoutParams vipBoxParams = (LinearLayout.LayoutParams) vipBox.getLayoutParams();
                JSONObject couponObj = couponsArr.optJSONObject(i);
                LogUtils.d("活动详情", "couponObj-->" + couponObj);
                // coupon_type 5 uses the vip row layout; every other type uses the plain row.
                if (couponObj.optInt("coupon_type") == 5) {
                    box.setVisibility(View.GONE);
                    vipBox.setVisibility(View.VISIBLE);
                    vipPrice.setText("￥" + couponObj.optString("money"));
                    vipInfo.setText(couponObj.optString("name"));
                    // The first coupon drops its XML margins so it sits flush with the list edge.
                    // Later ones keep them.
                    if (i == 0) {
                        vipBoxParams.setMargins(0, 0, 0, 0);
                    }
                } else {
                    box.setVisibility(View.VISIBLE);
                    vipBox.setVisibility(View.GONE);
                    price.setText("￥" + couponObj.optString("money"));
                    info.setText(couponObj.optString("name"));
                    if (i == 0) {
                        boxParams.setMargins(0, 0, 0, 0);
                    }
                }
                box.setOnClickListener(couponClick);
                // Rows are appended. couponList is not cleared here, so each call adds its rows to
                // any already present.
                couponList.addView(couponView);
            }
        } else {
            couponBox.setVisibility(View.GONE);
            haveCoupon = false;
        }
        couponBox.setOnClickListener(couponClick);
    }

    public void couponDialog(JSONObject data) {
        LogUtils.d("couponDialog", "obj-->" + data);
        final JSONObject couponData = data.optJSONObject("act_coupon");
        LogUtils.d("couponDialog", "coupondata-->" + couponData);
        couponDialog = (LinearLayout) findViewById(R.id.coupon_dialog);
        cdPrice = (TextView) findViewById(R.id.cd_price);
        cdName = (TextView) findViewById(R.id.cd_name);
        cdAname = (TextView) findViewById(R.id.cd_aname);
        cdBtn = (TextView) findViewById(R.id.cd_btn);
        cdClose = (ImageView) findViewById(R.id.cd_close);
        cdBtnll = (LinearLayout) findViewById(R.id.cd_btn_ll);
        //弹窗
        if (SPUtils.getString(activity, "coupon_dialog", "") != null && !SPUtils.getString(activity, "coupon_dialog", "").equals("")) {
            firstCouponDialog = MyUtils.compareDate(SPUtils.getString(activity, "coupon_dialog", ""), 1);
        } else {
            firstCouponDialog = true;
        }

        if (couponData != null && couponData.length() > 0 && couponData.optInt("is_show") == 1 && firstCouponDialog) {
            couponDialog.setVisibility(View.VISIBLE);
            JSONArray cda = couponData.optJSONArray("data");
            if (cda != null && cda.length() > 0) {
                final JSONObject cdData = cda.optJSONObject(0);
                cdPrice.setText(cdData.optString("money"));
                cdName.setText(cdData.optString("name"));
                cdAname.setText(couponData.optString("tip"));
                cdBtn.setText(couponData.optString("btn"));
                // The stamp is written in df's "yyyy-MM-dd HH:mm:ss" form, the same string the
                // check above reads back.
                SPUtils.putString(activity, "coupon_dialog", df.format(new Date(System.currentTimeMillis())).toString());
                cdBtnll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", cdData.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        couponDialog.setVisibility(View.GONE);
                    }
                });
                cdClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        couponDialog.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            couponDialog.setVisibility(View.GONE);
        }
    }

    public void hundredSubDialog(JSONObject data) {
        // The preference key is spelled "hundred_sunsidy_dialog" and must match the put below
        // exactly.
        if (SPUtils.getString(activity, "hundred_sunsidy_dialog", "") != null && !SPUtils.getString(activity, "hundred_sunsidy_dialog", "").equals("")) {
            firstDialog = MyUtils.compareDate(SPUtils.getString(activity, "hundred_sunsidy_dialog", ""), 1);
        } else {
            firstDialog = true;
        }
        bonusData = data.optJSONObject("bonus_data");
        if (bonusData != null && bonusData.length() > 0 && bonusData.optInt("is_show") == 1) {
            LogUtils.d("hundredSubDialog", "bonusData-->" + bonusData);
            isHundredShow = true;
            hunderdDialog.setOnClickListener(hundredClick);
            if (firstDialog) {
                // The dialog becomes visible 5 s later. Its contents are filled in right away
                // below, so they are ready before it appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hunderdDialog.setVisibility(View.VISIBLE);
                    }
                }, 5000);
                // Glide.with rejects a destroyed activity, so the load is skipped in that case.
                if (!MyUtils.isDestroy(activity)) {
                    RequestBuilder<?> urlRequest = Glide.with(activity).load(bonusData.optString("store_pic"));
                    urlRequest.placeholder(R.drawable.head_default).into(hsStoreHead);
                }
                hsStoreName.setText(bonusData.optString("store_nm"));
                hsDes.setText(bonusData.optString("desc"));
                hdBtnText.setText(bonusData.optString("btn_msg"));
                closeHundredDialog.setOnClickListener(hundredClick);
                hdBtnText.setOnClickListener(hundredClick);
                // The stamp is only written when the dialog was scheduled, so suppressed visits do
                // not reset the interval.
                SPUtils.putString(activity, "hundred_sunsidy_dialog", df.format(new Date(System.currentTimeMillis())).toString());
            }
            // The entry banner is filled whenever is_show is 1, regardless of the dialog throttle.
            if (!MyUtils.isDestroy(activity)) {
                RequestBuilder<?> urlBuilder = Glide.with(activity).load(bonusData.optString("icon"));
                urlBuilder.placeholder(R.drawable.icon_100).into(hsbIcon);
            }
            hsbDes.setText(bonusData.optString("desc"));
            hundred_yuan_subsidy.setOnClickListener(hundredClick);
        } else {
            hunderdDialog.setVisibility(View.GONE);
            isHundredShow = false;
        }
    }

    private void initSmallVideo(final JSONObject data) {
        final JSONArray shop_video = data.optJSONArray("shop_video");
        final JSONObject video_info = data.optJSONObject("video_info");
        smallVideBox = (FrameLayout) findViewById(R.id.small_vide_box);
        smallVideo = (NewVideoView) findViewById(R.id.small_video);
        smallVideoNum = (TextView) findViewById(R.id.small_video_num);
        videoClose = (ImageView) findViewById(R.id.video_close);
        if (shop_video != null && shop_video.length() > 0) {
            canShowVideoBox = true;
            try {
                // Counter starts at the first clip of N. Only clip 0 is loaded into the preview.
                smallVideoNum.setText("1/" + shop_video.length());
                smallVideo.setVideoURI(Uri.parse(shop_video.getJSONObject(0).optString("url")));
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) smallVideo.getLayoutParams();
                smallVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        lp.height = DensityUtils.dp2px(activity, 110);
                        // Width keeps the video's aspect ratio at a fixed 110dp height,
                        // multiplying before dividing so integer division loses less. E.g.
                        // 1280x720 at density 3: height 330px, width 1280*330/720 = 586px.
                        lp.width = (mp.getVideoWidth() * DensityUtils.dp2px(activity, 110)) / mp.getVideoHeight();
                        smallVideo.setLayoutParams(lp);
                        // The preview plays muted.
                        mp.setVolume(0, 0);
                        smallVideo.requestFocus();
                        smallVideo.start();
                    }
                });
                videoClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smallVideBox.setVisibility(View.GONE);
                        smallVideo.stopPlayback();
                        isVideoClose = true;
                    }
                });
                smallVideBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SmallVideoPlayer.class);
                        intent.putExtra("video_info", video_info.toString());
                        intent.putExtra("shop_video", shop_video.toString());
                        intent.putExtra("act_info", data.toString());
                        try {
                            intent.putExtra("key_video_source", shop_video.getJSONObject(0).optString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 309 is the request code the player's result returns under.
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

    public void initdeadLine(JSONObject data) {
        String over_dated = data.optString("over_dated");
        // An empty over_dated hides the countdown and starts no timer. Otherwise it must match
        // "yyyy-MM-dd HH:mm:ss".
        if (over_dated.equals("")) {
            deadTimeLin.setVisibility(View.GONE);
        } else {
            deadTimeLin.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowdata = formatter.format(new Date(System.currentTimeMillis()));
            Long startTime, endTime;
            try {
                // Now is formatted and parsed back so both ends go through the same pattern and
                // default time zone, truncated to whole seconds.
                startTime = formatter.parse(nowdata).getTime();
                endTime = formatter.parse(over_dated).getTime();
                getTimeExpend(startTime, endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A new Timer is created on each call that has a deadline.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            startRun();
        }
    }

    /**
     * Splits the millisecond gap into day/hour/minute/second fields for the countdown. E.g. diff
     * 90,061,000 ms gives 1 d, 1 h, 1 min, 1 s. 1000*60*60*24 = 86,400,000 still fits in an int.
     */
    private void getTimeExpend(Long timeStart, Long timeEnd) {
        long diff = timeEnd - timeStart;
        long day = diff / (1000 * 60 * 60 * 24);
        long hour = (diff - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minute = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        mDay = day;
        mHour = hour;
        mMin = minute;
        mSecond = second;
    }

    /**
     * Counts down one second, borrowing from minutes, hours and days in turn. The expired state is
     * reached on the tick after 0:0:0:0, when day would go below zero. Fields are then pinned at
     * zero.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                    if (mDay < 0) {
                        mDay = 0;
                        mHour = 0;
                        mMin = 0;
                        mSecond = 0;
                        // Touches views, so it must run on the UI thread. That is why the timer
                        // task sends a message instead of calling this directly.
                        deadTimeLin.setVisibility(View.GONE);
                        timeOverLin.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Pads to two digits: 5 becomes "05", 12 stays "12".
     */
    private String getTv(long time) {
        if (time >= 10) {
            return "" + time;
        } else {
            return "0" + time;
        }
    }

    /**
     * TimerTask runs on the Timer's own thread. The first tick fires at once (delay 0), then every
     * 1000 ms, each as a what=1 message.
     */
    private void startRun() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeDeadHanler.sendMessage(message);
            }
        };
        mTimer.schedule(task, 0, 1000);
    }


    public void loadRegisterInformation(JSONObject dataJson) {
        // Clearing the flipper first keeps a repeat load from stacking entries. An empty list
        // leaves it empty.
        vf.removeAllViews();
        JSONArray recentApply = dataJson.optJSONArray("recent_apply");
        if (recentApply.length() == 0) {
            return;
        }

        for (int i = 0; i < recentApply.length(); i++) {
            JSONObject obj = recentApply.optJSONObject(i);
            View view2 = View.inflate(activity, R.layout.register_information, null);

            vf.setFlipInterval(3000);
            vf.addView(view2);
            TextView signedUpText = view2.findViewById(R.id.just_signed_up_text);
            signedUpText.setText(obj.optString("nickname"));
            RCImageView signedImage = view2.findViewById(R.id.just_signed_up_head);
            Glide.with(MyApplication.context).load(obj.optString("avatar")).into(signedImage);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }


    private void loadData() {
        String phoneType = DeviceUtils.getDeviceModel();
        // With no saved user, location or city, this sends user id "0", lat and lon "0", and an
        // empty city code.
        String userId = SPUtils.getString(activity, "user_id", "0");
        String version = AppUtils.getIntVersionName(activity);
        String code = SPUtils.getString(activity, "home_city_code", "");
        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        // If the starting Intent has no "origin" extra, origin is sent as 1. The other values are
        // appended exactly as stored.
        String detailUrl = url + userId + "&mobile_udid=" + phoneImei + "&mobile_type=" + phoneType + "&version=" + version +
                "&act_id=" + act_id + "&store_id=" + store_id + "&city_id=" + code + "&lat=" + lat + "&lon=" + lon
                +"&mix_id=" + SPUtils.getString(activity, "mix_id", "")
                +"&origin=" + getIntent().getIntExtra("origin", 1);
        LogUtils.i("cwt", "活动详情url:" + detailUrl);
        HttpUtils.getInstance(activity).doAsyncGet(detailUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                super.onSuccess(i, headers, response);
                // Success needs HTTP 200, a body and "ret" equal to "1"; optString also turns a
                // numeric 1 into "1". Any other reply hides the spinner and shows the reload
                // button.
                if (i == 200 && response != null && "1".equals(response.optString("ret"))) {
                    detailData = response;
                    StringHelper.latLngProtection(activity);
                    refreshView(detailData);
                    LogUtils.d("DetailActivity_vip", "detailData-->" + detailData);
                    // Content is shown and the loading and reload views are hidden only after
                    // refreshView has filled the page.
                    slv_scroll.setVisibility(View.VISIBLE);
                    detailLoading.setVisibility(View.GONE);
                    reload.setVisibility(View.GONE);

                    JSONObject data = detailData.optJSONObject("data");
                    if (data != null) {
                        int minVersion = data.optInt("min_version");
                        // A missing min_version reads as 0, so the upgrade dialog appears only
                        // when the server asks for a newer integer version than this build.
                        if (minVersion > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
                            MyDialog dialog = new MyDialog(activity,R.style.MyDialog);
                            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                            dialog.setMyDialogClickListener((dialog1, view) -> {
                                // Only the OK button opens the download page in a viewer; any
                                // other button just falls through.
                                if (dialog1.getId() == R.id.dialog_ok) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("https://www.app-host.example/weekend/cashier/down/babyweekend.php");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    }

                } else {
                    detailLoading.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
            }

            // Both failure overloads end loading the same way, so every error path leaves the
            // reload button visible.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                detailLoading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                detailLoading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches hot recommendations for the same act and store. It fails silently and never touches
     * the loading views.
     */
    private void hotRecommend() {
        String recommendUrl = "https://www.app-host.example/ios/weekend/hot_act_recommend.php?" +
                "act_id=" + act_id +
                "&store_id=" + store_id +
                "&" + AppUtils.getCommonParams(activity);
        LogUtils.i("hotRecommend", "活动详情热门推荐:" + recommendUrl);
        HttpUtils.getInstance(activity).doAsyncGet(recommendUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                super.onSuccess(i, headers, response);
                if (i == 200 && response != null) {
                    LogUtils.i("hotRecommend", "response:" + response);
                    // Here "ret" is compared as an int, unlike the string check in loadData.
                    if (response.optInt("ret") == 1) {
                        // Only a non-empty data array reaches setGoodViews. Otherwise the current
                        // views stay as they are.
                        if (response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0) {
                            JSONArray arr = response.optJSONArray("data");
                            setGoodViews(arr);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }



    //设置热销课程
    @SuppressLint("InflateParams")
    private void setGoodViews(JSONArray actArray){
        // Fills up to three recommended-course cards from actArray, then installs the scroll
        // listener. The listener is installed even when the recommendation section is hidden.
        recommendAct = (LinearLayout) findViewById(R.id.recommend_act);
        actBox1 = (LinearLayout) findViewById(R.id.act_box_1);
        actBox2 = (LinearLayout) findViewById(R.id.act_box_2);
        actBox3 = (LinearLayout) findViewById(R.id.act_box_3);

        actImg1 = (RCImageView) findViewById(R.id.act_img_1);
        actImg2 = (RCImageView) findViewById(R.id.act_img_2);
        actImg3 = (RCImageView) findViewById(R.id.act_img_3);

        actParentImg1 = (FrameLayout) findViewById(R.id.act_parent_img_1);
        actParentImg2 = (FrameLayout) findViewById(R.id.act_parent_img_2);
        actParentImg3 = (FrameLayout) findViewById(R.id.act_parent_img_3);

        vip_price_ll_1 = (LinearLayout) findViewById(R.id.vip_price_ll_1);
        vip_price_ll_2 = (LinearLayout) findViewById(R.id.vip_price_ll_2);
        vip_price_ll_3 = (LinearLayout) findViewById(R.id.vip_price_ll_3);

        tv_vip_price_1 = (TextView) findViewById(R.id.tv_vip_price_1);
        tv_vip_price_2 = (TextView) findViewById(R.id.tv_vip_price_2);
        tv_vip_price_3 = (TextView) findViewById(R.id.tv_vip_price_3);

        tv_vip_info_1 = (TextView) findViewById(R.id.tv_vip_info_1);
        tv_vip_info_2 = (TextView) findViewById(R.id.tv_vip_info_2);
        tv_vip_info_3 = (TextView) findViewById(R.id.tv_vip_info_3);

        actTitle1 = (TextView) findViewById(R.id.act_title_1);
        actTitle2 = (TextView) findViewById(R.id.act_title_2);
        actTitle3 = (TextView) findViewById(R.id.act_title_3);

        actPrice1 = (TextView) findViewById(R.id.act_price_1);
        actPrice2 = (TextView) findViewById(R.id.act_price_2);
        actPrice3 = (TextView) findViewById(R.id.act_price_3);

        actSubsidy1 = (ImageView) findViewById(R.id.act_subsidy_1);
        actSubsidy2 = (ImageView) findViewById(R.id.act_subsidy_2);
        actSubsidy3 = (ImageView) findViewById(R.id.act_subsidy_3);

        // A null or empty array hides the whole section. Indexes past the array's end give null
        // from optJSONObject, so a two-item array leaves card 3 invisible.
        if (actArray != null && actArray.length() > 0) {
            recommendAct.setVisibility(View.VISIBLE);

            final JSONObject actInfo1 = actArray.optJSONObject(0);
            final JSONObject actInfo2 = actArray.optJSONObject(1);
            final JSONObject actInfo3 = actArray.optJSONObject(2);

            // One span is shared by all three price labels. It draws only the leading "¥" at 75%
            // size, e.g. "¥99" keeps "99" at full size.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75f);

            // A card is shown only when act_id is non-empty. optString returns "" for a missing
            // key, so a missing id hides the card.
            if (actInfo1 != null && actInfo1.optString("act_id").length() > 0) {
                actBox1.setVisibility(View.VISIBLE);

                // Glide refuses to start a load for a destroyed activity, so the cover load is
                // skipped then. The title, price and click handler below are still set.
                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo1.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The slot's measured size is read when the image arrives, not
                                    // when the load starts.
                                    int cusWidth = actImg1.getMeasuredWidth();
                                    int cusHeight = actImg1.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    // The frame is pinned to the slot size so the inner image can
                                    // grow past it on one axis.
                                    actParentImg1.getLayoutParams().height = cusHeight;
                                    actParentImg1.getLayoutParams().width = cusWidth;

                                    // Scale to fill the slot while keeping the image's aspect
                                    // ratio. Slot 300x200 (ratio 1.5) and image 400x200 (ratio
                                    // 2.0): height becomes 200 and width 200 * 2.0 = 400, which is
                                    // 100 wider than the slot.
                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg1.getLayoutParams().height = cusHeight;
                                        actImg1.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    // This is the exact complement of the test above, so exactly
                                    // one branch runs. Slot 300x200 and image 300x300 (ratio 1.0):
                                    // width becomes 300 and height 300 * 1.0 = 300.
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg1.getLayoutParams().width = cusWidth;
                                        actImg1.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    // Returning false lets Glide still put the drawable into
                                    // actImg1 after the resize.
                                    return false;
                                }
                            })
                            .into(actImg1);
                }


                actTitle1.setText(actInfo1.optString("name"));   //课程名称
                String price1Str = actInfo1.optString("real_price"); //课程价格
                // A non-empty real_price must parse as a number. Empty, zero or negative values
                // show "免费" instead of a price.
                if (!TextUtils.isEmpty(price1Str) && Float.parseFloat(price1Str) > 0) {
                    price1Str = "¥" + price1Str;
                    SpannableString sStr = new SpannableString(price1Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice1.setText(sStr);
                } else {
                    actPrice1.setText("免费");
                }

                //  vip价格
                if (actInfo1.optDouble("vip_price") > 0){
                    vip_price_ll_1.setVisibility(View.GONE);
                    tv_vip_price_1.setText("¥" + actInfo1.optString("vip_price"));

                }else {
                    vip_price_ll_1.setVisibility(View.GONE);
                    tv_vip_info_1.setVisibility(View.INVISIBLE);
                }



                // Opens another DetailActivity for the tapped course with origin 8, sliding in
                // from the right.
                actBox1.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo1.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo1.optInt("is_bonus") == 1) {
                    actSubsidy1.setVisibility(View.VISIBLE);
                    // The badge load uses the application context, so it is not skipped by the
                    // destroyed-activity check used for the cover.
                    Glide.with(getApplicationContext()).load(actInfo1.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy1);
                } else {
                    actSubsidy1.setVisibility(View.GONE);
                }

            } else {
                // INVISIBLE rather than GONE keeps the empty card's space in the layout.
                actBox1.setVisibility(View.INVISIBLE);
            }

            // Same rules as the first card, applied to array index 1.
            if (actInfo2 != null && actInfo2.optString("act_id").length() > 0) {
                actBox2.setVisibility(View.VISIBLE);


                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo2.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    int cusWidth = actImg2.getMeasuredWidth();
                                    int cusHeight = actImg2.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    actParentImg2.getLayoutParams().height = cusHeight;
                                    actParentImg2.getLayoutParams().width = cusWidth;

                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg2.getLayoutParams().height = cusHeight;
                                        actImg2.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg2.getLayoutParams().width = cusWidth;
                                        actImg2.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    return false;
                                }
                            })
                            .into(actImg2);


                }


                actTitle2.setText(actInfo2.optString("name"));   //课程名称
                String price2Str = actInfo2.optString("real_price"); //课程价格
                if (!TextUtils.isEmpty(price2Str) && Float.parseFloat(price2Str) > 0) {
                    price2Str = "¥" + price2Str;
                    SpannableString sStr = new SpannableString(price2Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice2.setText(sStr);
                } else {
                    actPrice2.setText("免费");
                }

                //  vip价格
                if (actInfo2.optDouble("vip_price") > 0){
                    vip_price_ll_2.setVisibility(View.GONE);
                    tv_vip_price_2.setText("¥" + actInfo2.optString("vip_price"));

                }else {
                    vip_price_ll_2.setVisibility(View.GONE);
                    tv_vip_info_2.setVisibility(View.INVISIBLE);
                }


                actBox2.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo2.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo2.optInt("is_bonus") == 1) {
                    actSubsidy2.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(actInfo2.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy2);
                } else {
                    actSubsidy2.setVisibility(View.GONE);
                }
            } else {
                actBox2.setVisibility(View.INVISIBLE);
            }

            // Same rules as the first card, applied to array index 2.
            if (actInfo3 != null && actInfo3.optString("act_id").length() > 0) {
                actBox3.setVisibility(View.VISIBLE);


                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo3.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    int cusWidth = actImg3.getMeasuredWidth();
                                    int cusHeight = actImg3.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    actParentImg3.getLayoutParams().height = cusHeight;
                                    actParentImg3.getLayoutParams().width = cusWidth;

                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg3.getLayoutParams().height = cusHeight;
                                        actImg3.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg3.getLayoutParams().width = cusWidth;
                                        actImg3.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    return false;
                                }
                            })
                            .into(actImg3);


                }



                actTitle3.setText(actInfo3.optString("name"));   //课程名称
                String price3Str = actInfo3.optString("real_price"); //课程价格
                if (!TextUtils.isEmpty(price3Str) && Float.parseFloat(price3Str) > 0) {
                    price3Str = "¥" + price3Str;
                    SpannableString sStr = new SpannableString(price3Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice3.setText(sStr);
                } else {
                    actPrice3.setText("免费");
                }

                //  vip价格
                if (actInfo3.optDouble("vip_price") > 0){
                    vip_price_ll_3.setVisibility(View.GONE);
                    tv_vip_price_3.setText("¥" + actInfo3.optString("vip_price"));

                }else {
                    vip_price_ll_3.setVisibility(View.GONE);
                    tv_vip_info_3.setVisibility(View.INVISIBLE);
                }


                actBox3.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo3.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo3.optInt("is_bonus") == 1) {
                    actSubsidy3.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(actInfo3.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy3);
                } else {
                    actSubsidy3.setVisibility(View.GONE);
                }
            } else {
                actBox3.setVisibility(View.INVISIBLE);
            }

        } else {
            recommendAct.setVisibility(View.GONE);
        }

        slv_scroll.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // Border metrics are read on the first scroll event, once layout has given borderBox
            // its position. They are recomputed only while borderTop is still 0.
            if (borderTop == 0) {
                tipHeight = DensityUtils.dp2px(activity, 76);
                titleHeight = topH;
                borderHeight = DensityUtils.dp2px(activity, 70);
                borderTop = borderBox.getTop() + tipHeight;
                borderBottom = borderBox.getBottom() - titleHeight;
                // The header video area is taken as half the screen width, e.g. 1080 px wide gives
                // videoH = 540.
                videoH = DeviceUtils.getScreenWidth(activity) / 2;
            }
            scrollTop = y;   // 滑动的垂直距离
            // page switches to 2 only after scrolling more than one full screen height.
            if (scrollTop > DeviceUtils.getScreenHeight(activity)) {
                page = 2;
            } else {
                page = 1;
            }
            if (page == 1 && actCate != 1) {
                back_btn.setVisibility(View.VISIBLE);
            }

            LogUtils.e("TAG_SCROLL", "scroll distance = " + scrollTop);
            LogUtils.e("TAG_SCROLL", "head other height = " + llHeadOtherHeight);
            LogUtils.e("TAG_SCROLL", "ticket sort height = " + llTicketSortHeight);
            LogUtils.e("TAG_SCROLL", "topPicVideoHight = " + topPicVideoHight);

            // 媒体播放器滑动播放的控制
            if (scrollTop > topPicVideoHight && canShowVideoBox && !isVideoClose) {
                smallVideBox.setVisibility(View.VISIBLE);
                smallVideo.start();
            } else {
                smallVideBox.setVisibility(View.GONE);
                smallVideo.pause();
            }

            //滑动超过顶部主区域高度时标题栏完全显示
            if (scrollTop + StatusBarHelper.getStatusBarHeight(activity) >= vpDetailMainHeight ) {
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
                top.setVisibility(View.VISIBLE);
                top.setAlpha(1);
                if (actCate != 1) {
                    back_btn.setVisibility(View.INVISIBLE);
                }
                back2.setVisibility(View.VISIBLE);
            } else {
                StatusBarHelper.toggleStatusBarTextColor(activity, false);
                top.setVisibility(View.VISIBLE);
                // Alpha is linear in the scroll distance, e.g. scrollTop 300 of a 600 px main area
                // gives 0.5. The float cast avoids integer division, which would give 0.
                top.setAlpha((float) scrollTop * 1f / vpDetailMainHeight);
                if (actCate != 1) {
                    back_btn.setVisibility(View.VISIBLE);
                }
                back2.setVisibility(View.INVISIBLE);
            }

            // The threshold is the stacked height of the head, main area and ticket-sort block
            // plus a 10 dp margin.
            if (scrollTop >= llHeadOtherHeight + vpDetailMainHeight + llTicketSortHeight + DensityUtils.dp2px(activity, 10)) {
                if (!handleControl) {
                    ll_float_view.setVisibility(View.VISIBLE);
                    if (isHundredShow) {   // 百元显示的话
                        hundred_yuan_subsidy.setVisibility(View.VISIBLE);
                    }

                        payArea.setVisibility(View.VISIBLE);

                }
            } else {
                // Above the threshold the pay bar is forced visible only when none of the three
                // flags blocks it. The inner subsidy strip is always hidden on this side.
                if (!handleControl && !isBottomShow && isBtnClick) {
                    payArea.setVisibility(View.VISIBLE);
                    ll_float_view.setVisibility(View.VISIBLE);
                    hundred_yuan_subsidy.setVisibility(View.GONE);

                }
            }

            // 滑过视频区域时暂停正在播放的视频
            if (y > videoH && videoPlayer.currentState == 3) {
                videoPlayer.onEvent(3);
                JZMediaManager.pause();
                videoPlayer.onStatePause();
            }

            // Snapping happens only in touch state 2 and when no smooth scroll is pending. State 0
            // pulls the view to borderTop - appH once it is reached; state 1 pulls it to
            // borderBottom.
            if (touchState == 2 && scrollSmooth == 0) {
                if (scrollState == 0) {
                    if (scrollTop + appH >= borderTop) {
                        slv_scroll.scrollTo(0, borderTop - appH);
                    }
                }
                if (scrollState == 1) {
                    if (scrollTop <= borderBottom) {
                        slv_scroll.scrollTo(0, borderBottom);
                    }
                }
            }

            // Across a band of borderHeight px starting at borderTop - appH, the arrow turns from
            // 0 to 180 degrees and the padding grows by the same offset. The math is integer
            // before the float store: with borderHeight 210, an offset of 100 gives 18000 / 210 =
            // 85, not 85.7.
            if (scrollState == 0) {
                if (y > borderTop - appH && y < borderTop - appH + borderHeight) {
                    float rotation = (y - borderTop + appH) * 180 / borderHeight;
                    borderImg.setRotation(rotation);
                    borderBox.setPadding(0, y - borderTop + appH, 0, 0);
                } else {
                    // Outside the band the arrow and padding are clamped to their end values, so a
                    // fast fling that skips the band still ends in a consistent state.
                    if (y <= borderTop - appH) {
                        borderImg.setRotation(0);
                        borderBox.setPadding(0, 0, 0, 0);
                    } else {
                        borderImg.setRotation(180);
                        borderBox.setPadding(0, borderHeight, 0, 0);
                    }
                }
            }

            // This mirrors state 0. The band ends at borderBottom - tipHeight, where rotation
            // reaches 180, and starts borderHeight px earlier at rotation 0.
            if (scrollState == 1) {
                if (y > (borderBottom - tipHeight - borderHeight) && y < borderBottom - tipHeight) {
                    float rotation = (borderHeight - borderBottom + tipHeight + y) * 180 / borderHeight;
                    borderImg.setRotation(rotation);
                    borderBox.setPadding(0, borderHeight - borderBottom + tipHeight + y, 0, 0);
                } else {
                    if (y >= (borderBottom - tipHeight)) {
                        borderImg.setRotation(180);
                        borderBox.setPadding(0, borderHeight, 0, 0);
                    } else {
                        borderImg.setRotation(0);
                        borderBox.setPadding(0, 0, 0, 0);
                    }
                }
            }

            // The pending smooth-scroll flag clears only when y lands exactly on one of the two
            // snap positions. Any other value leaves scrollSmooth unchanged.
            if (appH + y == borderTop || y == borderBottom) {
                scrollSmooth = 0;
            }
        });
    }


    // Fills the goods section at the bottom of the detail screen.
    private void setGoodBottomViews(JSONArray jsonArray) {
        // A null or empty array hides the whole section.
        if(jsonArray!=null&&jsonArray.length()>0){
            llDetailGood.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking duplicate items.
            llGoodList.removeAllViews();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject dataObj = jsonArray.optJSONObject(i);
                // Inflating without attaching gives the item LinearLayout params, and it is added
                // by hand at the end of the loop.
                View view = LayoutInflater.from(activity).inflate(R.layout.detail_good_item, llGoodList, false);
                LinearLayout ll_good = view.findViewById(R.id.good_ll);
                ImageView iv_good_img = view.findViewById(R.id.iv_good_img);
                TextView tv_good_title = view.findViewById(R.id.tv_good_title);
                TextView tv_good_price1 = view.findViewById(R.id.tv_good_price1);
                TextView tv_good_price2 = view.findViewById(R.id.tv_good_price2);
                View good_line = view.findViewById(R.id.good_line);
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) ll_good.getLayoutParams();
                // The first item gets 8dp top padding and the rest get 15dp.
                if(i==0){
                    ll_good.setPadding(DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,8),DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15));
                }else{
                    ll_good.setPadding(DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15));
                }
                Glide.with(getApplicationContext()).load(dataObj.optString("pic"))
                        .apply(new RequestOptions().placeholder(R.drawable.head_default))
                        .into(iv_good_img);
                tv_good_title.setText(dataObj.optString("name"));
                tv_good_price1.setText(dataObj.optString("real_price")+"元");
                // Only the exact string "0" hides the original price.
                if(dataObj.optString("org_price").equals("0")){
                    tv_good_price2.setVisibility(View.GONE);
                }else{
                    tv_good_price2.setVisibility(View.VISIBLE);
                    tv_good_price2.setText(dataObj.optString("org_price")+"元");
                    // setFlags replaces every paint flag, including anti-aliasing, so
                    // anti-aliasing has to be switched back on after it.
                    tv_good_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    tv_good_price2.getPaint().setAntiAlias(true); //抗锯齿
                }
                // The last item has no divider below it.
                if(i==jsonArray.length()-1){
                    good_line.setVisibility(View.GONE);
                }else{
                    good_line.setVisibility(View.VISIBLE);
                }
                // Each click opens another detail screen for that item's act_id, with origin 8.
                view.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(activity,DetailActivity.class);
                    intent.putExtra("act_id",dataObj.optString("act_id"));
                    intent.putExtra("origin",8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                });
                llGoodList.addView(view);
            }
        }else{
            llDetailGood.setVisibility(View.GONE);
        }
    }


    /**
     * Fills every section of the page from one response. It can run again on reload, so sections
     * that are rebuilt clear their old children first.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshView(JSONObject jsonObject) {
        // All page content lives under "data". Without it, a toast is shown and no view is
        // touched.
        final JSONObject jObject = jsonObject.optJSONObject("data");
        if (null == jObject) {
            MainHandlerGlobal.retrieve().toast("数据解析失败，请稍后再试。");
            return;
        }
        LogUtils.d("refreshView",jObject.toString());

        // 领红包邀请
        loadInvitInfo(jObject.optJSONObject("invite_info"));
        borderBox.setVisibility(View.VISIBLE);
        // 根据标签显示商家标签
        loadTag(jObject);
        loadCoupons(jObject);
        loadCouponsNew(jObject);
        loadVip(jObject);
        initdeadLine(jObject);
        loadRegisterInformation(jObject);
        hotRecommend();
        joinService(jObject);
        joinGroupChat(jObject);
        baoTuan(jObject);
        isInitVipAct = jObject.optInt("is_vip_act");
        initSmallVideo(jObject);
        vip_first = jObject.optInt("vip_first");
        // 显示代领弹窗
        couponDialog(jObject);
        hundredSubDialog(jObject);
        actCate = jObject.optInt("cate");
        //cate=1顶部设置固定背景图片
        if (actCate == 1) {
            top10.setVisibility(View.GONE);
            back_btn.setVisibility(View.VISIBLE);
            topFloatingShare.setVisibility(View.VISIBLE);
            top10Box.setVisibility(View.VISIBLE);
            top10_left_box.setVisibility(View.VISIBLE);
            titleBox.setVisibility(View.GONE);
            top10Img.setScaleType(ImageView.ScaleType.CENTER);
            top10LL.getLayoutParams().width = imgW;
            top10LL.getLayoutParams().height = imgH;
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                //获取图片实际宽度
                                int intrinsicWidth = drawable.getIntrinsicWidth();
                                //获取图片实际高度
                                int intrinsicHeight = drawable.getIntrinsicHeight();
                                int a = imgW / imgH;
                                int b1 = intrinsicWidth / intrinsicHeight;
                                if (a >= b1) {
                                    // In this branch the image fills the box width and the height
                                    // follows the image's aspect. For example, imgW 750 with a
                                    // 1000×500 picture gives 750 × 500 / 1000 = 375.
                                    double newHeight = imgW * intrinsicHeight / intrinsicWidth;
                                    top10Img.getLayoutParams().height = (int) newHeight;
                                    top10Img.getLayoutParams().width = imgW;
                                }
                                if (a < b1) {
                                    // In this branch the image fills the box height and the width
                                    // follows the aspect. For example, imgH 400 with a 500×1000
                                    // picture gives 500 × 400 / 1000 = 200.
                                    double newWidth = intrinsicWidth * imgH / intrinsicHeight;
                                    top10Img.getLayoutParams().width = (int) newWidth;
                                    top10Img.getLayoutParams().height = imgH;
                                }
                                return false;
                            }
                        }).into(top10Img);
            }
            top10Title.setText(jObject.optString("name"));
            top10Date.setText(jObject.optString("date_str"));
            JSONArray tags = jObject.optJSONArray("tag");
            if (null != tags && tags.length() > 0) {
                // At most two tags are shown, and any beyond the second are dropped.
                if (tags.length() == 1) {
                    top10Tip1.setVisibility(View.VISIBLE);
                    top10Tip2.setVisibility(View.GONE);
                    top10Tip1.setText(tags.optString(0));
                } else if (tags.length() >= 2) {
                    top10Tip1.setVisibility(View.VISIBLE);
                    top10Tip2.setVisibility(View.VISIBLE);
                    top10Tip1.setText(tags.optString(0));
                    top10Tip2.setText(tags.optString(1));
                }
            } else {
                top10Tip1.setVisibility(View.GONE);
                top10Tip2.setVisibility(View.GONE);
            }

            final JSONArray tempAllPic = jObject.optJSONArray("all_pic");
            // The full-image viewer is wired only when all_pic has entries. It always opens at the
            // first picture.
            if (null != tempAllPic && tempAllPic.length() > 0) {
                top10ImgAll.setVisibility(View.VISIBLE);
                final ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < tempAllPic.length(); i++) {
                    arrayList.add(tempAllPic.optString(i));
                }
                top10Img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageShowActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("pathList", arrayList);
                        intent.putExtra("type", 4);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
            } else {
                top10ImgAll.setVisibility(View.GONE);
            }
        } else {
            topFloatingShare.setVisibility(View.VISIBLE);
            back_btn.setVisibility(View.VISIBLE);
            top10.setVisibility(View.GONE);
            titleBox.setVisibility(View.VISIBLE);
            top10Box.setVisibility(View.GONE);
            top10_left_box.setVisibility(View.GONE);
        }

        privateUse.setVisibility(View.GONE);
        // 年龄
        String strage = jObject.optString("age_str");
        // An empty age_str leaves the age row as it already was. Only a non-empty value shows it.
        if (strage.length() > 0) {
            ageInfo.setVisibility(View.VISIBLE);
            ageStr.setText(strage);
        }
        if (jObject.optInt("show_address") == 0){
            llTopStoreList.setVisibility(View.GONE);
        }else{
            llTopStoreList.setVisibility(View.VISIBLE);
        }

        is_admin =  jObject.optInt("is_admin");

        String year_card = jObject.optString("year_card");
        JSONArray relative = jObject.optJSONArray("relative");
        setGoodBottomViews(relative);
        //加载购票信息
        orderInfos = jObject.optJSONObject("other_info");
        String checkTravelerStr = "";
        if (orderInfos != null){
            checkTravelerStr = orderInfos.optString("check_traveler");
        }
        // Only the exact string "1" turns on traveler checking. A missing other_info, an empty
        // value or any other value leaves it off.
        checkTraveler = !TextUtils.isEmpty(checkTravelerStr) && checkTravelerStr.equals("1");
        inviteInfo = jObject.optJSONObject("order_invite");
        if (inviteInfo != null && inviteInfo.optInt("show") == 1){
            inviteBox.setVisibility(View.VISIBLE);
            inviteName.setText(Html.fromHtml(inviteInfo.optString("name")));
            inviteAName.setText(Html.fromHtml(inviteInfo.optString("a_name")));
            // The click reads the inviteInfo field when tapped, so it uses the latest refresh's
            // invite. Without an "act" object the tap does nothing.
            inviteBtn.setOnClickListener(v->{
                Intent intent = new Intent(activity,PostShareActivity.class);
                Bundle bundle = new Bundle();
                JSONObject dataObject = inviteInfo.optJSONObject("act");
                if(dataObject == null){
                    return;
                }
                String shareUrl = dataObject.optString("url");
                bundle.putString("url",shareUrl);
                String shareTitle = dataObject.optString("name");
                bundle.putString("title",shareTitle);
                String shareMsg = dataObject.optString("content");
                bundle.putString("msg",shareMsg);
                String shareHead = dataObject.optString("pic");
                bundle.putString("head",shareHead);
                // The same pic URL serves as both the share head and the share image.
                String shareImage = dataObject.optString("pic");
                bundle.putString("image",shareImage);
                String shareType = "1,2";
                bundle.putString("types",shareType);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
            });
        }else{
            inviteBox.setVisibility(View.GONE);
        }
        // 推荐理由
        String recom_score = jObject.optString("recom_score");

        // 活动详情页头图
        JSONArray pic = jObject.optJSONArray("pics");
        if (null != pic && pic.length() > 0) {
            ImageInjector.with(MyApplication.context).tag("活动头图@"+this.getClass().getCanonicalName()).load(pic.optJSONObject(0).optString("url")).placeholder(R.drawable.activity_bg_default_275).into(vp_detail_main);
        }

        // 视频数据处理
        JSONObject video = jObject.optJSONObject("video");
        if (video != null && video.length() > 0) {
            // 屏宽的1/2
            int halfScreenWidth = DeviceUtils.getScreenWidth(activity) / 2;
            // 视频播放路径
            String videoUrl = video.optString("url");
            videoPlayer.setUp(videoUrl, 0, "");

            int videoWidth = video.optInt("v_width");
            int videoHeight = video.optInt("v_height");
            int screenWidth = DeviceUtils.getScreenWidth(activity);
            // A zero or missing v_width or v_height falls back to screen width, or to 1.5 × screen
            // width. This also keeps the divisions below from dividing by zero.
            if (videoWidth == 0) {
                videoWidth = screenWidth;
            }
            if (videoHeight == 0) {
                videoHeight = (int) (screenWidth * 1.5F);
            }
            // This is the texture height scaled to screen width. For example, a screen of 1080
            // with a 1920×1080 video gives 1080 × 1080 / 1920 = 607. With neither size given, the
            // defaults give 1080 × 1620 / 1080 = 1620.
            int videoHeight1 = screenWidth * videoHeight / videoWidth;

            // 初始化视频框高度，最高为屏宽的1.5倍
            int videoHeight2 = videoHeight * MyUtils.getWidth(activity) / videoWidth;
            if (videoHeight2 > MyUtils.getWidth(activity) * 1.5) {
                slideViewHeight = (int) (MyUtils.getWidth(activity) * 1.5);
            } else {
                slideViewHeight = videoHeight2;
            }

            videoPlayer.getLayoutParams().height = slideViewHeight;
            // 视频播放首图取帧
            RequestOptions requestOptions = RequestOptions
                    .frameOf(1000L)
                    .set(VideoDecoder.FRAME_OPTION, 3)
                    .placeholder(R.drawable.head_default)
                    .transform(new BitmapTransformation() {

                        // The pixels pass through unchanged. The transformation exists to add the
                        // key below to Glide's cache identity.
                        @Override
                        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                            return toTransform;
                        }

                        @Override
                        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                            try {
                                digest.update((MyApplication.context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            MyVideoPlayer.setVideoImageDisplayType(2);
            videoPlayer.setTextureHeight(videoHeight1);
            videoBox.setVisibility(View.VISIBLE);
            final String mVideoUrl = videoUrl;
            flTop.setForeground(activity.getResources().getDrawable(R.drawable.trans_foreground));
            Glide.with(MyApplication.context).load(mVideoUrl).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    videoPlayer.thumbImageView.setImageDrawable(resource);
                    // Autoplay starts only on Wi‑Fi and only after the first frame is shown, so
                    // the player never starts over a blank box.
                    if (NetUtils.isWifi(activity)) {
                        videoPlayer.startVideo();
                    }
                }
            });
        }

        // 处理多图轮播
        JSONArray atlas = jObject.optJSONArray("atlas");
        final List<String> arrayList = new ArrayList<>();
        if (null != atlas && atlas.length() > 0) {
            videoBox.setVisibility(View.GONE);
            bannerList.clear();
            // The video, when present, is inserted before the atlas pictures, so banner page 0 is
            // always the video page. The page listener relies on this when it reaches for
            // videoPlayer298List.get(0).
            if (video != null && video.length() > 0) {
                JSONObject jsonObject1 = new JSONObject();

                try {
                    jsonObject1.put("video", video);
                    hasVideo = true;
                    bannerList.add(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hasVideo = false;
            }
            detailBannerNew.setVisibility(View.VISIBLE);
            mainlinear.setVisibility(View.VISIBLE);
            // orderFrom must be non-null here, because equals is called on it. The banner frame is
            // shown only for non-"儿童剧" orders while the cate‑1 header is hidden.
            if (!orderFrom.equals("儿童剧") && top10Box.getVisibility() == View.GONE) {
                banner_fl.setVisibility(View.VISIBLE);
                bannerDefault.setVisibility(View.VISIBLE);
                vp_detail_main.setVisibility(View.GONE);
            } else {
                banner_fl.setVisibility(View.GONE);
                bannerDefault.setVisibility(View.GONE);
                detailBannerNew.setVisibility(View.GONE);
            }
            for (int i = 0; i < atlas.length(); i++) {
                try {
                    JSONObject toItem = new JSONObject();
                    toItem.put("pic", atlas.get(i));
                    arrayList.add(atlas.get(i).toString());
                    bannerList.add(toItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Pages and dots are rebuilt from scratch, so a second refresh does not append
            // duplicates to the indicator row or the adapter list.
            mainlinear.removeAllViews();
            bannerView.clear();
            if (bannerList != null && bannerList.size() > 0) {
                for (int i = 0; i < bannerList.size(); i++) {
                    final View toRecommendPageView = getLayoutInflater().inflate(R.layout.detail_banner_item, null);
                    ImageView toRecommendPageIvPhoto = (ImageView) toRecommendPageView.findViewById(R.id.img_banner_item);
                    LinearLayout mLinearLayout = (LinearLayout) toRecommendPageView.findViewById(R.id.ll);
                    LinearLayout imgBox = (LinearLayout) toRecommendPageView.findViewById(R.id.img_box);
                    MyVideoPlayer298 videoplayer298 = (MyVideoPlayer298) toRecommendPageView.findViewById(R.id.videoplayer);

                    // 声音按钮
                    musicBtn = videoplayer298.getMusicBtn();
                    // 视频当前播放进度
                    tvCurTime = videoplayer298.getCurTime();
                    // 声音按钮相对布局
                    musicBtnParams = (RelativeLayout.LayoutParams) musicBtn.getLayoutParams();
                    // 声音按钮靠父布局起始边
                    musicBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    // 声音按钮左边距13dp、底边距4dp
                    musicBtnParams.leftMargin = DensityUtils.dp2px(activity, 13);
                    musicBtnParams.bottomMargin = DensityUtils.dp2px(activity, 4);
                    // 视频当前播放进度
                    curTimeParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
                    // 时间位置整个父布局上的底部
                    curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // 时间布局靠父布局起始边
                    curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    // 时间布局左边距13dp、底边距35dp
                    curTimeParams.leftMargin = DensityUtils.dp2px(activity, 13);
                    curTimeParams.bottomMargin = DensityUtils.dp2px(activity, 35);
                    // 声音调整位置在时间进度的上方
                    musicBtnParams.addRule(RelativeLayout.ABOVE, tvCurTime.getId());

                    JSONObject jobj = bannerList.get(i);
                    String picUrl = jobj.optString("pic");
                    JSONObject Videourl = jobj.optJSONObject("video");

                    // optString returns "" for a missing key, never null, so this branch runs for
                    // every banner entry. That includes the entry that holds only "video". For
                    // that entry the empty picUrl loads the bundled fallback URI. The video block
                    // below then hides the image view again.
                    if (picUrl != null) {
                        videoplayer298.setVisibility(View.GONE);
                        toRecommendPageIvPhoto.setVisibility(View.VISIBLE);

                        // This is the fallback image used when picUrl is empty, addressed as an
                        // android.resource URI.
                        final String bitmapLine = "" + Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.detail_adv_default);
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) toRecommendPageIvPhoto.getLayoutParams();
                        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) imgBox.getLayoutParams();
                        linearParams.height = MyUtils.getWidth(activity);
                        linearParams.width = MyUtils.getWidth(activity);
                        iconParams.height = MyUtils.getWidth(activity);
                        iconParams.width = MyUtils.getWidth(activity);
                        if (!MyUtils.isDestroy(activity)) {
                            //asBitmap直接拿到Bitmap以便计算宽高
                            Glide.with(activity).asBitmap()
                                    .load(TextUtils.isEmpty(picUrl) ? bitmapLine : picUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            int widthT = MyUtils.getWidth(activity);
                                            int heightT = MyUtils.getWidth(activity);
                                            int actualWidth = resource.getWidth();
                                            int actualHeight = resource.getHeight();
                                            if (actualWidth / actualHeight >= widthT / heightT) {//宽图
                                                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                linearParams.gravity = Gravity.CENTER_VERTICAL;
                                                linearParams.width = MyUtils.getWidth(activity);
                                                // A wide picture fills the screen width and is
                                                // vertically centred. For example, width 1080 with a
                                                // 1200×800 bitmap gives a height of 1080 × 800 /
                                                // 1200 = 720.
                                                linearParams.height = linearParams.width * actualHeight / actualWidth;
                                            } else {
                                                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                                                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                                                linearParams.height = MyUtils.getWidth(activity);
                                                // A tall picture fills a square height equal to the
                                                // screen width and is horizontally centred. For
                                                // example, 1080 with a 600×900 bitmap gives a width
                                                // of 1080 × 600 / 900 = 720.
                                                linearParams.width = linearParams.height * actualWidth / actualHeight;
                                            }
                                            toRecommendPageIvPhoto.setLayoutParams(linearParams);
                                            toRecommendPageIvPhoto.setImageBitmap(resource);
                                            // Each async load overwrites topPicVideoHight, so it
                                            // ends up holding the size of whichever picture or
                                            // thumbnail finished last.
                                            topPicVideoHight = linearParams.height;
                                        }
                                    });
                        }
                    }
                    if (Videourl != null) {
                        videoplayer298.setVisibility(View.VISIBLE);
                        toRecommendPageIvPhoto.setVisibility(View.GONE);
                        String url = Videourl.optString("url");
                        videoplayer298.setUp(url, 0, "");
                        int screenWidth = DeviceUtils.getScreenWidth(activity);
                        int videoW = screenWidth;
                        int videoH = (int) (screenWidth * 1.5F);
                        if (Videourl.optInt("v_width") == 0) {
                            videoW = screenWidth;
                        } else {
                            videoW = Videourl.optInt("v_width");
                        }
                        if (Videourl.optInt("v_height") == 0) {
                            videoH = (int) (screenWidth * 1.5F);
                        } else {
                            videoH = Videourl.optInt("v_height");
                        }

                        RequestOptions requestOptions = RequestOptions
                                .frameOf(1000L)
                                .set(VideoDecoder.FRAME_OPTION, 3)
                                .placeholder(R.drawable.head_default)
                                .transform(new BitmapTransformation() {

                                    @Override
                                    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                                        return toTransform;
                                    }

                                    @Override
                                    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                                        try {
                                            digest.update((MyApplication.context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        final MyVideoPlayer298 finalVideoplayer2981 = videoplayer298;
                        final int finalVideoW = videoW;
                        final int finalVideoH = videoH;
                        Glide.with(MyApplication.context).load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                finalVideoplayer2981.thumbImageView.setImageDrawable(resource);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finalVideoplayer2981.thumbImageView.getLayoutParams();
                                // 视频框高度大小
                                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) finalVideoplayer2981.getLayoutParams();

                                layoutParams1.height = MyUtils.getWidth(activity);
                                layoutParams1.width = MyUtils.getWidth(activity);

                                // The thumbnail is fitted inside a square the size of the screen
                                // width, using float math. For example, width 1080 with a
                                // 1920×1080 video gives a height of 1080 / 1920 × 1080 = 607.
                                if (finalVideoW > finalVideoH) {
                                    layoutParams.width = MyUtils.getWidth(activity);
                                    layoutParams.height = (int) ((float) finalVideoH / (float) finalVideoW * MyUtils.getWidth(activity));
                                } else {
                                    layoutParams.height = MyUtils.getWidth(activity);
                                    layoutParams.width = (int) ((float) finalVideoW / (float) finalVideoH * MyUtils.getWidth(activity));
                                }

                                // 视频容器宽高与封面一致
                                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) finalVideoplayer2981.getContainer().getLayoutParams();
                                containerParams.height = layoutParams.height;
                                containerParams.width = layoutParams.width;
                                finalVideoplayer2981.thumbImageView.setLayoutParams(layoutParams);
                                topPicVideoHight = layoutParams.height;
                                // Banner videos, like the single video above, autoplay only on
                                // Wi‑Fi. On other networks they wait for a tap.
                                if (NetUtils.isWifi(activity)) {
                                    finalVideoplayer2981.startVideo();
                                }
                            }
                        });
                    }
                    bannerView.add(toRecommendPageView);
                    // 创建一个页签
                    viewLine = new View(activity);
                    viewLine.setBackgroundResource(R.drawable.detail_background);
                    viewLine.setEnabled(false);// 页签未选中是灰色选中是白色，设置未选中
                    // 未选中页签宽高（12,12）
                    LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(12, 12);
                    //页签默认距离离边距15
                    paramsLine.leftMargin = 15;
                    // 添加布局将页签融入
                    mainlinear.addView(viewLine, paramsLine);
                    videoPlayer298List.add(videoplayer298);
                }
                // 默认激活第一页
                mainlinear.getChildAt(0).setEnabled(true);
                // 设置页签宽高默认为（25,12）
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 12);
                mainlinear.getChildAt(0).setLayoutParams(params);
                // 直接设置为第一张，页签计数
                mNum = 0;
                detailBannerAdapter = new DetailBannerAdapter(
                        bannerView, activity);
                detailBannerNew.setBackgroundResource(R.drawable.activity_banner_default);
                detailBannerNew.setAdapter(detailBannerAdapter);
                // 占位图
                bannerDefault.setVisibility(View.GONE);
                detailBannerNew.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // 设置前一个页签为未选中状态
                        mainlinear.getChildAt(mNum).setEnabled(false);
                        // 设置现在页签为选中状态
                        mainlinear.getChildAt(position).setEnabled(true);
                        // 重新改变大小（25,12）
                        LinearLayout.LayoutParams mParams25x12 = new LinearLayout.LayoutParams(25, 12);
                        // 滑动页签之间的距离
                        mParams25x12.leftMargin = 15;
                        mainlinear.getChildAt(position).setLayoutParams(mParams25x12);

                        // 之前页签恢复为（12,12）
                        LinearLayout.LayoutParams mParams12x12 = new LinearLayout.LayoutParams(12, 12);
                        // 页签间距
                        mParams12x12.leftMargin = 15;
                        mainlinear.getChildAt(mNum).setLayoutParams(mParams12x12);

                        mNum = position;
                        // 切到非视频页时暂停正在播放的视频
                        JSONObject query = bannerList.get(position).optJSONObject("video");

                        // This runs only when a video page exists and the newly selected page has
                        // no "video" entry. It then clicks the start button of player 0, per the
                        // comment above, to pause it when its state is 3.
                        if (hasVideo && query == null) {
                            if (videoPlayer298List.get(0).currentState == 3) {
                                videoPlayer298List.get(0).startBtn.performClick();
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float v, int i1) {
                        super.onPageScrolled(position, v, i1);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }
                });
            }
        } else {
            detailBannerNew.setVisibility(View.GONE);
            mainlinear.setVisibility(View.GONE);
            banner_fl.setVisibility(View.GONE);
            bannerDefault.setVisibility(View.GONE);
            vp_detail_main.setVisibility(View.VISIBLE);
        }
        //多个地址的经纬度
        JSONArray allAddress = jObject.optJSONArray("all_address");
        int AALength = 0;

        if (null != allAddress && 0 != allAddress.length()) {
            AALength = allAddress.length();
            for (int j = 0; j < AALength; j++) {
                JSONObject ll = allAddress.optJSONObject(j);
                // Addresses with lon or lat exactly "0" are skipped. Any other value must parse as
                // a double, or Double.valueOf throws.
                if ("0".equals(ll.optString("lon"))) {
                    continue;
                }
                if ("0".equals(ll.optString("lat"))) {
                    continue;
                }
                //判断是当前地址时
                if ("1".equals(ll.optString("is_current"))) {
                    Point ps = new Point();
                    ps.x = Double.valueOf(ll.optString("lon"));
                    ps.y = Double.valueOf(ll.optString("lat"));
                    ps.name = ll.optString("name");
                    ps.address = ll.optString("address");
                    // The current address is inserted at index 0, so pointList.get(0) is the
                    // current store whenever one is flagged. The others keep their server order
                    // after it.
                    pointList.add(0, ps);
                    double longitudes = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
                    double latitudes = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
                    if (longitudes != 0 || latitudes != 0) {
                        Math.round(Utils.GetDistance(ps.x, ps.y, longitudes, latitudes) / 1000.0);
                    }

                } else {
                    Point p = new Point();
                    p.x = Double.valueOf(ll.optString("lon"));
                    p.y = Double.valueOf(ll.optString("lat"));
                    p.name = ll.optString("name");
                    p.address = ll.optString("address");
                    pointList.add(p);

                }
            }
        }

        // The listener reads detailData, ticketData and storeInfo when it is clicked, not when it
        // is built. It therefore sees the latest refresh.
        ticketClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the previous one are ignored, which keeps one buy tap
                // from opening two order screens.
                if (System.currentTimeMillis() - curItemClick < 1000){
                    return;
                }
                curItemClick = System.currentTimeMillis();
                String is_login = SPUtils.getString(activity, "mobile_state", "0");
                // A mobile_state of "0" or an empty value counts as logged out. The login screen
                // then returns with request code 1001 instead of opening the order.
                if ("0".equals(is_login) || "".equals(is_login)) {
                    Intent i = new Intent(activity, LoginActivity.class);
                    i.putExtra("need_phone", 1);
                    i.putExtra("third_show", 1);
                    startActivityForResult(i, 1001);
                    overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                } else {
                    if (null == detailData) {
                        return;
                    }
                    JSONObject data = detailData.optJSONObject("data");
                    if (null != data) {
                        // The version name must be an integer string, or parseInt throws. A
                        // min_version above it blocks ordering and offers the download page
                        // instead.
                        int version = Integer.parseInt(AppUtils.getIntVersionName(activity));
                        if (data.optInt("min_version") > version) {
                            final MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
                            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                            dialog.setMyDialogClickListener((clickedView, clickedDialog) -> {
                                if (clickedView.getId() == R.id.dialog_ok) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    String url = "https://www.family-outings.example/weekend/cashier/down/babyweekend.php";
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                            return;
                        }
                    }
                    // 取得票种点击按钮的位置
                    int id1 = Integer.parseInt(v.getTag().toString());
                    if (ticketData.size() <= id1) {
                        return;
                    }
                    JSONObject otherInfo = detailData.optJSONObject("data").optJSONObject("other_info");
                    JSONObject data1 = ticketData.get(id1);
                    // A non-empty btn_url sends the ticket to a web page, with request code 313,
                    // instead of the native order form.
                    if (data1.optString("btn_url") != null && !data1.optString("btn_url").equals("")) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", data1.optString("btn_url"));
                        startActivityForResult(intent, 313);
                        overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    } else {
                        Intent i = new Intent(activity, OrderSubmitActivityV253.class);
                        i.putExtra("act_id", data1.optString("act_id"));
                        i.putExtra("is_pay", otherInfo.optInt("pay"));
                        i.putExtra("limit_num", data1.optInt("limit_num"));
                        i.putExtra("show_people", otherInfo.optInt("show_people"));
                        i.putExtra("show_remark", otherInfo.optInt("show_remark"));
                        i.putExtra("title", otherInfo.optString("title"));
                        i.putExtra("time", data1.optString("message"));
                        i.putExtra("need_store", data.optInt("need_store"));
                        i.putExtra("stores", storeInfo.toString());
                        i.putExtra("recharge_rule", otherInfo.optString("recharge_rule")); // 充值规则
                        i.putExtra("recharge_data", otherInfo.optJSONObject("recharge_data") != null ? otherInfo.optJSONObject("recharge_data").toString() : "{}"); // 充值相关数据


                        i.putExtra("key_check_traveler", checkTraveler); // 游玩人/出行人标识
                        JSONArray ticketArr = otherInfo.optJSONArray("ticket");
                        boolean useExt = false; // 标识是否使用文件
                        if (ticketArr != null) {
                            byte[] jsonStrByte = ticketArr.toString().getBytes();
                            // The size test uses whole kilobytes after integer division, so the
                            // file route starts at 21 × 1024 = 21,504 bytes. At 21,503 bytes,
                            // 21,503 / 1024 = 20, which is not above 20, so the tickets still
                            // travel in the Intent extras. The file route keeps large ticket lists
                            // out of the Intent.
                            if ((jsonStrByte.length / 1024) > 20) {      //数据量超过20kb就存文件
                                useExt = true;
                            }
                        }
                        i.putExtra("useExt", useExt);
                        if (useExt) {
                            i.putExtra("useExt", true); // 标识是否使用文件

                            // The file key is "bigObj_act_id_" plus act_id, so each activity has
                            // its own stored ticket list. The file is written only when nothing is
                            // stored yet or the stored JSON text differs from the current array.
                            JSONArray dbTicket = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + act_id);
                            if (dbTicket == null) {
                                FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, ticketArr);
                            } else {
                                if (!dbTicket.toString().equals(ticketArr.toString())) {
                                    FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, ticketArr);
                                }
                            }
                        } else {
                            i.putExtra("useExt", false);
                            i.putExtra("ticket", ticketArr != null ? ticketArr.toString() : ""); // 票
                        }
                        i.putExtra("recvname", otherInfo.optString("recvname")); // 收货人
                        i.putExtra("mobile", otherInfo.optString("mobile")); // 手机
                        i.putExtra("identity", orderInfos.optString("identity")); // 证件
                        i.putExtra("traveler", orderInfos.optInt("traveler"));
                        i.putExtra("money", otherInfo.optString("money"));
                        i.putExtra("money_show", otherInfo.optString("show_money"));
                        i.putExtra("id_card", otherInfo.optInt("id_card"));
                        i.putExtra("coupon_num", otherInfo.optInt("coupon_num"));
                        i.putExtra("show_coupon", otherInfo.optInt("show_coupon") == 1);
                        i.putExtra("need_recvname", otherInfo.optInt("need_recvname"));
                        i.putExtra("curType", id1);
                        i.putExtra("origin", origin);
                        i.putExtra("act_type", detailData.optJSONObject("data").optInt("act_type"));
                        i.putExtra("order_from", orderFrom);
                        i.putExtra("is_vip_ticket", data1.optInt("is_vip_ticket"));
                        i.putExtra("vip_first", vip_first);
                        // 详情票服务列表
                        i.putExtra("service", data1.optJSONArray("service") != null ? data1.optJSONArray("service").toString() : "[]");
                        activity.startActivityForResult(i, 1);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                    }
                }
            }
        };

        JSONObject otherInfo = jObject.optJSONObject("other_info");
        if(otherInfo != null){
            llTicketSort.setVisibility(View.VISIBLE);
            ticketData.clear();
            //加载票样式
            JSONArray ticketData1 = otherInfo.optJSONArray("ticket");
            int tickets = 0;
            if (ticketData1 != null) {
                tickets = ticketData1.length();
            }
            if(tickets > 0){
                for(int i = 0; i < tickets; i++){
                    ticketData.add(ticketData1.optJSONObject(i));
                }
                notifyTicketSortData(1,true);
                // Up to 5 ticket types show without the "更多票种" toggle. From 6 on, the toggle and
                // down arrow appear.
                if(tickets <= 5){
                    llMoreClick.setVisibility(View.GONE);
                }else {
                    llMoreClick.setVisibility(View.VISIBLE);
                    tvMore.setText("更多票种");
                    // setCompoundDrawables draws using the drawable's existing bounds, so the
                    // bounds are set once to the intrinsic size. Without them the arrow would have
                    // zero size.
                    if(arrowDownDrawable == null){
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0,arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }
            }else {
                llTicketSort.setVisibility(View.GONE);
            }
        }else {
            llTicketSort.setVisibility(View.GONE);
        }


        String share = jObject.optString("share_url");
        if(share.length() == 0){
            share = "http://www.weekend-app.example/ios/weekend/view.php";
        }
        if (share.contains("?")) {
            shareUrl = share + "&act_id=" + act_id + "&"
                    + AppUtils.getShareCommonParams(activity);
        } else {
            shareUrl = share + "?act_id=" + act_id + "&" + AppUtils.getShareCommonParams(activity);
        }
        LogUtils.d("otherInfo",String.valueOf(otherInfo));
        // iron_group 标识
        String ironGroupStr = otherInfo != null ? otherInfo.optString("iron_group") : "";
        if (ironGroupStr != null && ironGroupStr.length() > 0) {
            ironGroup.setVisibility(View.VISIBLE);
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("iron_group"))
                        .placeholder(R.drawable.icon_iron).into(subsidy100);
            }
        } else {
            ironGroup.setVisibility(View.GONE);
        }

        // 补贴红包100，补贴金额
        if (jObject.optString("bonus_pic").equals("")) {
            subsidy100.setVisibility(View.GONE);
        } else {
            subsidy100.setVisibility(View.VISIBLE);
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("bonus_pic"))
                        .placeholder(R.drawable.home_icon_100).into(subsidy100);
            }
        }

        tv_detail_title.setText(jObject.optString("name"));
        if (jObject.optString("a_name").equals("")) {
            tv_detail_comment.setVisibility(View.GONE);
        } else {
            tv_detail_comment.setText(jObject.optString("a_name"));
        }
        final JSONObject moneyReturn = jObject.optJSONObject("money_return");
        int showFan = moneyReturn.optInt("is_show");
        if (showFan == 1) {
            fanItem.setVisibility(View.VISIBLE);
            fanItem.setOnClickListener(v -> {
                Intent i = new Intent(activity, MyBoxActivity.class);
                i.putExtra("url", moneyReturn.optString("url"));
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            });
            fanValue.setText(moneyReturn.optString("ratio"));
            fanLabel.setText(moneyReturn.optString("content"));
        } else {
            fanItem.setVisibility(View.GONE);
        }

        JSONArray allServices = jObject.optJSONArray("service");
        JSONArray serviceTop = new JSONArray();
        JSONArray serviceNo = new JSONArray();
        for (int ss = 0; ss < allServices.length(); ss++) {
            JSONObject sl = allServices.optJSONObject(ss);
            // Type 1 services form the green list and type 2 the grey notice list. Any other type
            // is shown in neither.
            if (sl.optInt("type") == 1) {
                serviceTop.put(sl);
            }
            if (sl.optInt("type") == 2) {
                serviceNo.put(sl);
            }
        }
        if (serviceTop.length() > 0) {
            ll_detail_service.setVisibility(View.VISIBLE);
            ll_detail_service.removeAllViews();
            TextView textView = new TextView(activity);
            textView.setTextSize(12);
            int colorT = Color.parseColor("#05BC62");
            textView.setTextColor(colorT);
            if (serviceTop.length() > 0) {
                String s1 = "";
                for (int ss = 0; ss < serviceTop.length(); ss++) {
                    JSONObject sll = serviceTop.optJSONObject(ss);
                    // Names are joined with " · " and no separator after the last, so A, B and C
                    // give "A · B · C".
                    if (ss == serviceTop.length() - 1) {
                        s1 += sll.optString("name");
                    } else {
                        s1 += sll.optString("name") + " · ";
                    }
                }
                SpannableString spannableString1 = new SpannableString(s1);
                textView.setText(spannableString1);
            }

            ll_detail_service.addView(textView);
        } else {
            ll_detail_service.setVisibility(View.GONE);
            ll_detail_service.removeAllViews();
        }

        if (serviceNo.length() > 0) {
            ll_detail_notice.setVisibility(View.VISIBLE);
            ll_detail_notice.removeAllViews();
            // With no green list above it, the notice row gets a 16 px top margin so it keeps its
            // spacing.
            if (serviceTop.length() == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_detail_notice.getLayoutParams();
                layoutParams.setMargins(0, 16, 0, 0);
                ll_detail_notice.setLayoutParams(layoutParams);
            }
            TextView textView = new TextView(activity);
            textView.setTextSize(12);
            int colorT = Color.parseColor("#8A8A8A");
            textView.setTextColor(colorT);
            if (serviceNo.length() > 0) {
                String s2 = "";
                for (int a = 0; a < serviceNo.length(); a++) {
                    JSONObject sll = serviceNo.optJSONObject(a);
                    if (a == serviceNo.length() - 1) {
                        s2 += sll.optString("name");
                    } else {
                        s2 += sll.optString("name") + " · ";
                    }
                }
                SpannableString spannableString2 = new SpannableString(s2);
                textView.setText(spannableString2);
            }
            ll_detail_notice.addView(textView);

        } else {
            ll_detail_notice.setVisibility(View.GONE);
            ll_detail_notice.removeAllViews();
        }

        //添加责任条款
        String provision = jObject.optString("provision");
        if (TextUtils.isEmpty(provision)) {
            llLiabilityClause.setVisibility(View.GONE);
        } else {
            llLiabilityClause.setVisibility(View.VISIBLE);
            tvClauseContent.setMaxLines(Integer.MAX_VALUE);
            setSpannableString(provision, tvClauseContent);
            // Line count is only known after layout, so the check is posted. Max lines is first
            // set to unlimited so the count reflects the full text. More than 4 lines collapses to
            // 4 with an ellipsis and shows the expand row.
            tvClauseContent.post(() -> {
                if (tvClauseContent.getLineCount() > 4) {
                    llMoreClauseClick.setVisibility(View.VISIBLE);
                    tvClauseContent.setMaxLines(4);
                    tvClauseContent.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    llMoreClauseClick.setVisibility(View.GONE);
                    tvClauseContent.setMaxLines(Integer.MAX_VALUE);
                }
                tvClauseContent.requestLayout();
            });
        }

        double curLongitude = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        double curLatitude = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));
        double longitude2 = jObject.optDouble("lon");
        double latitude2 = jObject.optDouble("lat");
        final String realPrice = jObject.optString("real_price");
        final String originPrice = jObject.optString("org_price");

        final String btnShow = jObject.optString("btn_show");
        final String btnClk = jObject.optString("btn_click");
        final String btnMsg = jObject.optString("btn_msg");
        final String btnColor = jObject.optString("btn_color");

        final int timeFirst = jObject.optInt("is_first");
        //一个action的跳转窗口的值
        btnDirect = jObject.optInt("btn_direct");
        payInfo = jObject.optJSONObject("pay_info");
        // Only "1" shows the floating buy button. Any other value, including missing, hides it.
        if ("1".equals(btnShow)) {
            bt_float_buy.setVisibility(View.VISIBLE);
        } else {
            bt_float_buy.setVisibility(View.GONE);
        }
        // Only "1" enables both buy buttons. Otherwise both are disabled and the zero-price button
        // gets its greyed background.
        if ("1".equals(btnClk)) {
            btnClick = true;
            bt_float_buy.setEnabled(true);
            zeroNormalBtn.setEnabled(true);
            zeroNormalBtnParent.setBackgroundResource(R.drawable.bg_zero_right_321);
        } else {
            // When buying is disabled, the floating bar is forced visible, so the disabled button
            // and its message are still shown.
            btnClick = false;
            bt_float_buy.setEnabled(false);
            zeroNormalBtn.setEnabled(false);
            zeroNormalBtnParent.setBackgroundResource(R.drawable.bg_zero_right_321_no);
            isBtnClick = false;
            ll_float_view.setVisibility(View.VISIBLE);
            // 如果显示代领补贴
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
        }


        bt_float_buy.setText(btnMsg);
        zeroNormalBtn.setText(btnMsg);
        GradientDrawable myGrad = new GradientDrawable();
        // btn_color must be a colour string that Color.parseColor accepts, such as "#RRGGBB". An
        // empty or malformed value throws IllegalArgumentException and ends the refresh here.
        int finalBtnColor = Color.parseColor(btnColor);
        myGrad.setColor(finalBtnColor);
        //在代码里面编辑shape
        float dp = DensityUtils.dp2px(activity, 28);
        myGrad.setCornerRadius(dp);

        bt_float_buy.setBackgroundDrawable(myGrad);
        // Only the exact text "已结束" marks the activity as finished and reveals the pay area.
        if (btnMsg.equals("已结束")) {
            isBottomShow = true;
            payArea.setVisibility(View.VISIBLE);
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
        }
        space = jObject.optLong("start_timestamp") - jObject.optLong("timestamp");
        // With timestamps in seconds, 86400 is one day. The countdown thread starts only when the
        // start lies in the next 24 hours. For example, a start 3600 later shows a one-hour
        // countdown, while a start 90000 later does not. A negative gap, meaning already started,
        // falls through to normal rendering.
        if ((space > 0) && (space <= 86400)) {
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
            payArea.setVisibility(View.VISIBLE);
            handleControl = true;
            tmpClick = true;
            btnClick = true;
            bt_float_buy.setClickable(true);
            startTimeThread();
        } else {
            // When start time equals server time, the page is reloaded through loadData and this
            // pass stops here. The ask list, comments, stores, rank box and countdown button below
            // are then not built in this pass.
            if (space == 0) {
                tmpClick = false;
                handleControl = false;
                loadData();
                return;
            }
        }

        // The slide-in animation is built only when buying is disabled or there are no ticket
        // types.
        if (!btnClick || llTicketSort.getVisibility() == View.GONE) {
            // 从自身高度*1 移动至 0 的动画
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F).setDuration(1000);
        }

        JSONObject reply = jObject.optJSONObject("reply");
        actPic = jObject.optString("pic");
        actTitle = jObject.optString("name");
        actPrice = jObject.optString("real_price");
        actTicket = reply != null ? reply.optString("ticket_name") : "";
        // Without a reply, orderId defaults to "0" and commentType to 0, and the ticket name is
        // empty.
        orderId = reply != null ? reply.optString("order_id") : "0";
        commentType = reply != null ? reply.optInt("reply_type") : 0;
        JSONObject ask = jObject.optJSONObject("ask");
        // A missing "ask" object is treated like one with questions, with askNum 0. Only a present
        // object with ask_num 0 shows the prompt row.
        if (ask == null || ask.optInt("ask_num") != 0) {
            hasAsk = true;
            llAskList.removeAllViews();
            int askNum = ask != null ? ask.optInt("ask_num") : 0;
            // Index 2 is the end (right) drawable. Re-setting the drawables keeps only that one,
            // using its current bounds.
            Drawable drawable = tvAskNum.getCompoundDrawables()[2];
            tvAskNum.setCompoundDrawables(null, null, drawable, null);
            tvAskNum.setText("(" + askNum + ")");

            JSONArray askContent = ask != null ? ask.optJSONArray("ask_content") : null;
            LogUtils.e("TAG_ASK", askContent != null ? askContent.toString() : "");
            int count = 0;
            // 最多显示2条提问
            for (int i = 0; askContent != null && i < askContent.length(); i++) {
                JSONObject askItemObj = askContent.optJSONObject(i);
                // Only type 1 entries are shown, and the loop stops after 2 of them even if more
                // exist.
                if (askItemObj.optInt("type") == 1) {
                    View askItemView = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
                    askItemView.setPadding(0, DensityUtils.dp2px(activity, 8), 0, 0);
                    ImageView askWenImageView = (ImageView) askItemView.findViewById(R.id.ask_img);
                    TextView askContentTextView = (TextView) askItemView.findViewById(R.id.ask_cont);
                    TextView askCountTextView = (TextView) askItemView.findViewById(R.id.ask_count);
                    if (askItemObj.optInt("reply_num") == 0) {
                        askCountTextView.setText("");
                    } else {
                        askCountTextView.setText(StringHelper.format("%d个回答", askItemObj.optInt("reply_num")));
                    }
                    askWenImageView.setImageResource(R.drawable.ask_321);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) askWenImageView.getLayoutParams();
                    lp.width = lp.height = DensityUtils.dp2px(activity, 15);
                    askWenImageView.setLayoutParams(lp);
                    askContentTextView.setText(askItemObj.optString("content"));

                    llAskList.addView(askItemView);
                    count++;
                }
                if (count >= 2) break;
            }
            if (askNum > 0) {
                TextView tvMoreAsk = new TextView(DetailActivity.this);
                int padSize = DensityUtils.dp2px(activity, 5);
                int padSize2 = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp1.gravity = Gravity.CENTER_HORIZONTAL;
                lp1.setMargins(0, padSize2, 0, DensityUtils.dp2px(activity, 15));
                tvMoreAsk.setPadding(padSize2, padSize, padSize2, padSize);
                tvMoreAsk.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tvMoreAsk.setTextSize(14);
                tvMoreAsk.setTextColor(Color.parseColor("#2c2d2e"));
                tvMoreAsk.setLayoutParams(lp1);
                tvMoreAsk.setText(StringHelper.format("全部%d条", askNum));
                tvMoreAsk.setOnClickListener(v->{
                    Bundle bundle = new Bundle();
                    bundle.putString("act_id", act_id);
                    bundle.putString("act_title",actTitle);
                    bundle.putString("store_id",store_id);
                    CommonUtils.checkLogin(activity, AskListActivity.class,bundle, 3,0);
                });
            }
        } else {
            hasAsk = false;
            View askItemView = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
            ImageView askWenImageView = (ImageView) askItemView.findViewById(R.id.ask_img);
            TextView askContentTextView = (TextView) askItemView.findViewById(R.id.ask_cont);
            askWenImageView.setImageResource(R.drawable.detail_wendajia_266);
            askContentTextView.setText("有什么问题，快去提问吧！");
            askContentTextView.setPadding(0,DensityUtils.dp2px(activity,4),0,0);

            llAskList.removeAllViews();
            llAskList.addView(askItemView);
        }

        refreshComments(reply);

        llAskBox.setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("act_id",act_id);
            bundle.putString("act_title",actTitle);
            bundle.putString("store_id",store_id);
            CommonUtils.checkLogin(activity,AskListActivity.class,bundle,3,0);
        });




        // 底部门店类型名商圈对应商品店铺列表
        topBox.setVisibility(View.VISIBLE);

        shopInfo = jObject.optJSONObject("business");
        // These views are looked up again on every refresh, so this must run after the content
        // view is set.
        llStoreBox = (LinearLayout) findViewById(R.id.store_box);
        llStoreBoxHead = (LinearLayout) findViewById(R.id.ll_store_box_head);
        llStoreBoxHead.setOnClickListener(this);
        tvStoreBox = (TextView) findViewById(R.id.text_store_box);
        tvViewMoreStores = (TextView) findViewById(R.id.text_view_more);
        llStoresBox = findViewById(R.id.ll_store_box);
        shopBox = (LinearLayout) findViewById(R.id.shop_box);
        llStore = (LinearLayout) findViewById(R.id.ll_store);
        llStoreList = (LinearLayout) findViewById(R.id.ll_store_list);
        llStoreListImg = (ImageView) findViewById(R.id.ll_store_list_next);
        storeNumText = (TextView) findViewById(R.id.store_num);
        storeNumImg = (ImageView) findViewById(R.id.store_num_img);
        singleStoreLin = (LinearLayout) findViewById(R.id.single_store);
        hotBoxOut = findViewById(R.id.hot_box_out);
        hotBoxIn = findViewById(R.id.hot_box_in);
        tvStoreMore = findViewById(R.id.tv_store_more);
        shopImg = (ImageView) findViewById(R.id.shop_img);
        hotImg = (ImageView) findViewById(R.id.hot_pic);
        hotName = (TextView) findViewById(R.id.hot_name);
        shopTitle = (TextView) findViewById(R.id.shop_title);
        shopActNum = (TextView) findViewById(R.id.shop_act_num);
        shopReplyNum = (TextView) findViewById(R.id.shop_reply_num);
        shopStar = (FlexibleRatingView) findViewById(R.id.shop_star);

        // A missing "business" object or missing "stores" array passes null to all three store
        // methods.
        final JSONArray tempStoreArr = this.shopInfo != null ? this.shopInfo.optJSONArray("stores")
                : null;
        showStoreList(tempStoreArr, 3,jObject);
        initAllstoreInfo(tempStoreArr,jObject);
        showTopStoreList(tempStoreArr, 1);
        LogUtils.d("shopInfostores","stores-->" + tempStoreArr);
        JSONObject rankInfo = jObject.optJSONObject("rank_info");
        if (rankInfo != null && rankInfo.optInt("is_show") == 1) {
            hotBoxOut.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(rankInfo.optString("icon"), hotImg, options);
            hotName.setText(rankInfo.optString("title"));

            if (!isDestroy(activity)) {
                Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        hotBoxIn.setBackground(resource);
                    }
                });
            }
            hotBoxIn.setOnClickListener(v -> {
                Intent intent = new Intent(activity,MyBoxActivity.class);
                intent.putExtra("url",rankInfo.optString("url"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            });
        } else {
            hotBoxOut.setVisibility(View.GONE);
        }
        buyCountdownBtn(jObject);
        zeroHoard(jObject);
        loadRecommendationByLocation(jsonObject.optJSONArray(""));
    }


    /**
     * 零元预约
     */
    public void zeroHoard(JSONObject data) {

        zeroBtn = (TextView) findViewById(R.id.zero_btn);
        zeroBtnDes = (TextView) findViewById(R.id.zero_btn_des);
        zeroBtnParent = (LinearLayout) findViewById(R.id.zero_btn_parent);
        zeroDialog = (LinearLayout) findViewById(R.id.zero_dialog);
        zeroBtnParent.setOnClickListener(zeroClick);
        zeroNormalBtnParent.setOnClickListener(zeroClick);
        zeroDialog.setOnClickListener(zeroClick);

        zdTitle = (TextView) findViewById(R.id.zd_title);
        zeroBox = (LinearLayout) findViewById(R.id.zero_box);
        timeTitle = (TextView) findViewById(R.id.time_title);
        zeroChooseBtn = (TextView) findViewById(R.id.zero_choose_btn);
        zeroChooseBtn.setOnClickListener(zeroClick);


        // The check below reads end_buy, which is only assigned in buyCountdownBtn, so that must
        // run first. While the start countdown is visible, the zero-yuan box stays hidden.
        JSONObject zeroData = data.optJSONObject("free_reserve");
        /*
         * 是否显示零元预约
         * 有预约时间不显示
         */

        if (zeroData != null && zeroData.optInt("is_show") == 1 && end_buy.getVisibility() == View.GONE) {
            LogUtils.d("zeroHoard", "zeroData-->" + zeroData);
            zeroBtnBox.setVisibility(View.VISIBLE);
            bt_float_buy.setVisibility(View.GONE);
            // btn_click 1 enables the button with the orange style. Any other value, including a
            // missing key, disables it with grey.
            if (zeroData.optInt("btn_click") == 1) {
                zeroBtnParent.setBackgroundResource(R.drawable.bg_zero);
                zeroBtn.setTextColor(Color.parseColor("#FF7001"));
                    zeroBtnParent.setEnabled(true);
            } else {
                zeroBtnParent.setBackgroundResource(R.drawable.bg_zero_no);
                zeroBtn.setTextColor(Color.parseColor("#d3d3d3"));
                    zeroBtnParent.setEnabled(false);
            }


            zeroBtn.setText(zeroData.optString("btn_msg"));
            zeroBtnDes.setText(zeroData.optString("btn_tip"));
            JSONObject popData = zeroData.optJSONObject("pop_data");
            if (popData != null && popData.length() > 0) {
                String tip1 = popData.optString("tip1");
                String tip2 = popData.optString("tip2");
                String tip3 = popData.optString("tip3");

                // Only tip2 gets the color. For example, tip1 "ab" and tip2 "cde" give the span
                // [2,5). An empty tip2 gives a zero-length span.
                SpannableString spanText = new SpannableString(tip1 + tip2 + tip3);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeTitle.setText(spanText);

                tip1 = popData.optString("title1");
                tip2 = popData.optString("title2");
                tip3 = popData.optString("title3");
                spanText = new SpannableString(tip1 + tip2 + tip3);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6301")), tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                zdTitle.setText(spanText);

                List<String> ruleList = MyUtils.jsonToList(popData.optJSONArray("rule"));
                // Rows are cleared first, so calling this again does not duplicate the rule list.
                zeroBox.removeAllViews();
                for (int i = 0; i < ruleList.size(); i++) {
                    View zeroItemView = LayoutInflater.from(activity).inflate(R.layout.zero_item, zeroBox, false);
                    LinearLayout zeroItem = (LinearLayout) zeroItemView.findViewById(R.id.zero_item);
                    TextView zeroText = (TextView) zeroItemView.findViewById(R.id.zero_item_title);
                    zeroText.setText(ruleList.get(i));
                    zeroBox.addView(zeroItemView);
                    LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) zeroItem.getLayoutParams();
                    // The first rule keeps the layout's own margin, and each later rule gets a
                    // 10dp top gap.
                    if (i != 0) {
                        pa.setMargins(0, DensityUtils.dp2px(activity, 10), 0, 0);
                    }


                }


            }

        } else {
            zeroBtnBox.setVisibility(View.GONE);
        }
    }



    /**
     * 购买按钮倒计时
     */
    private void buyCountdownBtn(JSONObject jason) {
        dayText294 = (TextView) findViewById(R.id.day_294);
        dayUnitText294 = (TextView) findViewById(R.id.tian_294);
        hourText294 = (TextView) findViewById(R.id.hour_294);
        minText294 = (TextView) findViewById(R.id.mimute_294);
        secondText294 = (TextView) findViewById(R.id.second_294);
        end_buy = (LinearLayout) findViewById(R.id.end_buy);
        if (jason.optInt("not_start") == 1) {  //未开始，显示倒计时
            bt_float_buy.setVisibility(View.GONE);
            isBottomShow = true;
            payArea.setVisibility(View.VISIBLE);
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
            end_buy.setVisibility(View.VISIBLE);

            String startTime = jason.optString("start_dated");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Now is formatted and parsed back with the same pattern, so both times are cut to
            // whole seconds in the same time zone. If start_dated does not parse, the fields keep
            // their earlier values (0 at first), and the timer below still starts.
            String nowTime = sdf.format(new Date(System.currentTimeMillis()));
            try {
                Date d1 = sdf.parse(nowTime);
                Date d2 = sdf.parse(startTime);
                //毫秒转换
                long nowMilli = d1.getTime();
                long startMilli = d2.getTime();
                getTimeExpend294(nowMilli, startMilli);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (mTimer294 != null) {
                mTimer294.cancel();
            }
            mTimer294 = new Timer();
            startRun294();
        } else {//已开始
            bt_float_buy.setVisibility(View.VISIBLE);
            end_buy.setVisibility(View.GONE);
        }
        // The float view is shown in both branches, whether the sale has started or not.
        ll_float_view.setVisibility(View.VISIBLE);
    }

    private void getTimeExpend311(Timer mTimer311, Long diff, int index) {


        long mSecond311 = 0;
        long mDay311 = 0;
        long mHour311 = 0;
        long mMin311 = 0;

        // diff 以秒为单位，只拆分为时分秒，天固定为0
        long diffMillis = diff * 1000;
        mHour311 = diffMillis / (1000 * 60 * 60); //时
        mMin311 = diffMillis % (1000 * 60 * 60) / (1000 * 60); //分
        mSecond311 = (diffMillis % (1000 * 60 * 60) % (1000 * 60) / 1000); //秒
        HashMap<String, Long> timeDiff = new HashMap<>();
        timeDiff.put("day", mDay311);
        timeDiff.put("hour", mHour311);
        timeDiff.put("min", mMin311);
        timeDiff.put("sec", mSecond311);
        // Entries are keyed by index, so a repeated index replaces the running countdown's values.
        timeDate.put(index, timeDiff);


        startRun311(mTimer311, index);

    }

    private void startRun311(Timer mTimer311, final int position) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (Long.valueOf(timeDate.get(position).get("sec")) == 0 && Long.valueOf(timeDate.get(position).get("hour")) == 0 && Long.valueOf(timeDate.get(position).get("min")) == 0) {
                    // Timer.cancel called from inside run() lets this run finish, so the message
                    // below is still sent once more. It also stops every other task on the same
                    // Timer, so positions that share one Timer all stop when this position reaches
                    // zero.
                    mTimer311.cancel();
                }
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                message.setData(bundle);
                timeDeadHanler311.sendMessage(message);

            }
        };

        // A delay of 0 makes the first tick fire at once, and later ticks follow every second.
        mTimer311.schedule(task, 0, 1000);

    }

    private void computeTime311(int position) {
        int mSecond311 = Integer.parseInt(timeDate.get(position).get("sec").toString());
        int mMin311 = Integer.parseInt(timeDate.get(position).get("min").toString());
        int mHour311 = Integer.parseInt(timeDate.get(position).get("hour").toString());
        int mDay311 = Integer.parseInt(timeDate.get(position).get("day").toString());

        mSecond311--;
        if (mSecond311 < 0) {
            mMin311--;
            mSecond311 = 59;

            if (mMin311 < 0) {
                mMin311 = 59;
                mHour311 = mHour311 - 1;
                // With the day fixed at 0, an hour that goes below 0 sends the day to -1, which
                // resets everything to zero and does not wrap to 23.
                if (mHour311 < 0) {
                    mHour311 = 23;
                    mDay311 = mDay311 - 1;
                    if (mDay311 < 0) {
                        // 倒计时结束
                        mMin311 = 0;
                        mSecond311 = 0;
                        mHour311 = 0;
                        mDay311 = 0;

                    }
                }

            }
        }

        timeDate.get(position).put("day", Long.valueOf(mDay311));
        timeDate.get(position).put("hour", Long.valueOf(mHour311));
        timeDate.get(position).put("min", Long.valueOf(mMin311));
        timeDate.get(position).put("sec", Long.valueOf(mSecond311));

    }

    private void computeTime294() {
        // This borrows downward second by second. When the day count would go below 0, all fields
        // are set to 0 and the buy button is shown. Every later tick repeats that reset, so the
        // fields stay at zero. It changes views, so it must run on the UI thread and not on the
        // Timer thread.
        mSecond294--;
        if (mSecond294 < 0) {
            mMin294--;
            mSecond294 = 59;

            if (mMin294 < 0) {
                mMin294 = 59;
                mHour294 = mHour294 - 1;
                if (mHour294 < 0) {
                    mHour294 = 23;
                    mDay294 = mDay294 - 1;
                    if (mDay294 < 0) {
                        // 倒计时结束
                        mDay294 = 0;
                        mMin294 = 0;
                        mSecond294 = 0;
                        mHour294 = 0;
                        bt_float_buy.setVisibility(View.VISIBLE);
                        end_buy.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    private void startRun294() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeDeadHanler294.sendMessage(message);

            }
        };
        mTimer294.schedule(task, 0, 1000);
    }

    /**
     * 倒计时计算
     *
     * @param nowTime
     * @param endTime
     */
    private void getTimeExpend294(Long nowTime, Long endTime) {
        // diff is in milliseconds. For example, 90061000 gives 1 day, 1 h, 1 min, 1 s. A start
        // time in the past gives zero or negative parts, and computeTime294 then ends the
        // countdown on its first tick.
        long diff = endTime - nowTime;

        mDay294 = diff / (1000 * 60 * 60 * 24); //天
        mHour294 = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60); //时
        mMin294 = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60); //分
        mSecond294 = (diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000); //秒

    }

    private void loadInvitInfo(final JSONObject jsobObj) {
        if (null != jsobObj){
               /*
                分享框的弹出放在spf内，
                如果没有到第二天，就从spf去拿两个字段：
                share_times 已显示的次数  默认0 ,每显示一次就+1，达到3次就不显示
                share_times_when 什么时候显示的 默认0  是个date

                如果到了第二天，就设置share_times=0，share_times_when设置为现在的时间

                 */
            final SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date start = new Date(System.currentTimeMillis());


            String d = SPUtils.getString(activity, "share_times_when", "0");
            // On the first run the current date is stored, so the difference below starts at 0.
            if (d.equals("0")) {
                SPUtils.putString(activity, "share_times_when", myFmt.format(start));
            }

            long differenceDay = 0;
            try {
                // share_times_when holds a date with no time, which parses to midnight, so any
                // moment on the next calendar day counts as at least one day. For example, 00:10
                // the next day is 24h10m later, which gives 1.
                differenceDay = (start.getTime() - myFmt.parse(SPUtils.getString(activity, "share_times_when", "0")).getTime()) / (1000 * 60 * 60 * 24);
                LogUtils.d("differenceDay", "" + differenceDay);
                if (differenceDay >= 1) {
                    SPUtils.putInt(activity, "share_times", 0);
                    SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            shareTime = SPUtils.getInt(activity, "share_times", 0);

            LogUtils.d("shareTime", "shareTime-->" + shareTime);
            if (jsobObj.optInt("is_show") == 1 && shareTime < 3) {
                // Glide rejects loads for a destroyed activity, so the image load is skipped then,
                // but the animation still runs.
                if (!isDestroy(activity)) {
                    Glide.with(activity).load(jsobObj.optString("pic")).placeholder(R.drawable.icon_fenxiang_shang_text).into(topInfoShareTop);
                }
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimation.setDuration(1000);
                animationSet.addAnimation(scaleAnimation);
                topInfoShareTop.startAnimation(animationSet);
                topInfoShareTop.setVisibility(View.VISIBLE);
                // Each showing counts toward the daily limit of 3 and refreshes the stored date.
                shareTime++;
                SPUtils.putInt(activity, "share_times", shareTime);
                SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                // After 5 s the banner shrinks toward the same pivot, at 80% of its width from the
                // left and at the top, and is hidden.
                android.os.Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationSet animationSet = new AnimationSet(true);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0f);
                        scaleAnimation.setDuration(1000);
                        animationSet.addAnimation(scaleAnimation);
                        topInfoShareTop.startAnimation(animationSet);
                        topInfoShareTop.setVisibility(View.GONE);

                    }
                }, 5000);
                topInfoShareTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击分享
                        SPUtils.putInt(activity, "share_times", 4);
                        // The click stores 4, one past the limit of 3, so the banner stays hidden
                        // until the next day's reset.
                        SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", jsobObj.optString("url"));
                        startActivity(intent);
                    }
                });

            } else {
                topInfoShareTop.setVisibility(View.GONE);
            }
        }

    }

    private void showTopStoreList(JSONArray array, final int classIds) {
        // A null or empty array hides the whole store block.
        if (array == null || array.length() == 0) {
            llTopStoreList.setVisibility(View.GONE);
            return;
        }

        llTopStoreList.setVisibility(View.VISIBLE);
        // The list is cleared first, so reloading does not stack old store rows.
        llTopStoreList.removeAllViews();

        for (int i = 0; i < array.length(); i++) {
            View item = LayoutInflater.from(activity).inflate(R.layout.detail_store_list_top_item, llTopStoreList, false);

            TextView name = (TextView) item.findViewById(R.id.name);
            TextView address = (TextView) item.findViewById(R.id.address);

            LinearLayout phoneLin = (LinearLayout) item.findViewById(R.id.phone_lin);//phone
            LinearLayout navLiln = (LinearLayout) item.findViewById(R.id.nav_lin);//nav
            LinearLayout navJiantou = (LinearLayout) item.findViewById(R.id.right_jiantou);//nav右箭头
            TextView bottomLine = (TextView) item.findViewById(R.id.bottom_line);//nav下划线
            View writing = item.findViewById(R.id.storeDiver);
            writing.setVisibility(View.GONE);
            final View veticalLine = item.findViewById(R.id.vertical_line);

            final JSONObject ob = array.optJSONObject(i);
            final Point currentPoint = new Point();

            LogUtils.d("storeItem", ob.toString());
            name.setText(ob.optString("name"));
            // Each item needs numeric lon and lat. A missing value yields "" and Double.valueOf
            // throws.
            currentPoint.x = Double.valueOf(ob.optString("lon"));
            currentPoint.y = Double.valueOf(ob.optString("lat"));
            currentPoint.name = ob.optString("name");
            currentPoint.address = ob.optString("address");
            final String tel = ob.optString("tel");
            LogUtils.d("门店电话", tel + "");
            LogUtils.d("门店地址", currentPoint.name + "");

            if (!TextUtils.isEmpty(tel)) {
                phoneLin.setVisibility(View.VISIBLE);
                veticalLine.setVisibility(View.VISIBLE);
                phoneLin.setOnClickListener(v -> {
                    new AlertDialog.Builder(this).setTitle("联系商家？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // does not place the call.
                                Intent callIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(callIntent);
                            })
                            .show();
                });

            } else {

                phoneLin.setVisibility(View.GONE);
                veticalLine.setVisibility(View.GONE);
                navLiln.setPadding(0, 0, 0, 0);
            }
            // A 0 longitude or latitude is treated as having no location, so navigation is hidden
            // for that store.
            if (currentPoint.x != 0 && currentPoint.y != 0) {
                navLiln.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pointList.size() > 0) {
                            singlePointList.clear();
                            // singlePointList is shared by all rows, so it is cleared first and
                            // the map gets only the tapped store.
                            singlePointList.add(currentPoint);
                            MobclickAgent.onEvent(activity, "itemMap", "click");
                            Intent intent = new Intent(activity, AmapActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("locations", singlePointList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }

                    }
                });
            } else {
                navLiln.setVisibility(View.GONE);
                veticalLine.setVisibility(View.GONE);

            }


            // The arrow is shown only when the row has neither a phone nor navigation.
            if (TextUtils.isEmpty(tel) && (currentPoint.x == 0 || currentPoint.y == 0)) {
                navJiantou.setVisibility(View.VISIBLE);
            }

            Point po = new Point();
            po.x = Double.valueOf(ob.optString("lon"));
            po.y = Double.valueOf(ob.optString("lat"));
            // A stored value of "0" means the current position is unknown, and a coordinate of 0
            // on either side skips the distance.
            double curLng = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            double curLat = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

            int df = 0;
            if (curLng != 0 && curLat != 0 && po.x != 0 && po.y != 0) {
                // The result is rounded to whole units of 1000. For example, 1499 gives 1 and 1500
                // gives 2. Anything under 500 rounds to 0 and is treated as no distance, so only
                // the address is shown.
                df = (int) Math.round(Utils.GetDistance(po.x, po.y, curLng, curLat) / 1000.0);
            }

            if (df > 0 && ob.optString("address").length() > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(StringHelper.format("%dkm  %s", df, ob.optString("address")));
            } else if (df > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(StringHelper.format("%dkm", df));
            } else if (ob.optString("address").length() > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(ob.optString("address"));
            } else {
                address.setVisibility(View.GONE);
            }


            //门店的id
            final int othersotre_id = ob.optInt("id");
            final int cate = ob.optInt("cate");
            item.setOnClickListener(v -> {
                Intent intent = new Intent();
                // Only cate 7 opens TenantDetailActivity, and it passes store_id as a String;
                // every other cate passes store_id as an int. Each receiver must read the extra
                // with the matching type.
                if (cate != 7) {
                    LogUtils.d("wherewhere", "StoreDetailActivity");
                    intent.setClass(activity, StoreDetailActivity.class);
                    intent.putExtra("store_id", othersotre_id);
                    intent.putExtra("origin", 17);
                } else {
                    intent.setClass(activity, TenantDetailActivity.class);

                    LogUtils.d("wherewhere", "DetailActivity");
                    intent.putExtra("store_id", String.valueOf(othersotre_id));
                    intent.putExtra("origin", 17);
                }


                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });


            llTopStoreList.addView(item);
        }
    }


    private void joinGroupChat(JSONObject jsonObject1) {
        nineHead = findViewById(R.id.nine_head);
        groupChatLL = findViewById(R.id.groupChat);
        groupTitle = findViewById(R.id.group_title);
        groupDesc = findViewById(R.id.group_desc);
        groupName = findViewById(R.id.group_name);
        JSONObject groupChat = jsonObject1.optJSONObject("group_chat");
        // A missing or empty group_chat leaves the view's visibility untouched; only is_show other
        // than 1 hides it.
        if (groupChat != null && groupChat.length() > 0) {
            if (groupChat.optInt("is_show") == 1) {
                // The service entry wins over the group chat, so when serv_chat is shown the group
                // chat is hidden and no click target is set up.
                if (!haveService) {
                    groupChatLL.setVisibility(View.VISIBLE);
                } else {
                    groupChatLL.setVisibility(View.GONE);
                    return;
                }
                groupTitle.setText(groupChat.optString("title"));
                groupDesc.setText(groupChat.optString("desc"));
                groupName.setText(groupChat.optString("name"));

                // Glide rejects loads for a destroyed activity, so every image load is guarded.
                if (!isDestroy(activity)) {
                    String pic = "";
                    // Uses "head" when it is present and non-empty, and otherwise falls back to
                    // "pic".
                    if (groupChat.optString("head") != null && groupChat.optString("head").length() > 0) {
                        pic = groupChat.optString("head");
                    } else {
                        pic = groupChat.optString("pic");
                    }
                    Glide.with(activity)
                            .load(pic)
                            .placeholder(R.drawable.head_default)
                            .into(nineHead);
                }


                groupChatLL.setOnClickListener(view -> {
                    String id = groupChat.optString("app_id");
                    String path = groupChat.optString("page");
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = id; // 填小程序原始id
                    req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                    // minitype 1 opens the test build and 2 the preview build. 0, a missing value
                    // or any other value opens the release build.
                    int pushType = groupChat.optInt("minitype");
                    switch (pushType) {
                        case 1:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
                            break;
                        case 2:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                            break;
                        case 0:
                        default:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                            break;
                    }
                    api.sendReq(req);

                });
            } else {
                groupChatLL.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Must run before joinGroupChat, which reads haveService. This only ever sets haveService to
     * true; it never resets it.
     */
    private void joinService(JSONObject jsonObject1) {
        wxService = findViewById(R.id.wxService);
        wxName = findViewById(R.id.wx_name);
        wxHead = findViewById(R.id.wx_head);
        JSONObject servChat = jsonObject1.optJSONObject("serv_chat");
        // A missing serv_chat, or is_show other than 1, hides the entry.
        if (servChat != null && servChat.optInt("is_show") == 1) {
            haveService = true;
            wxService.setVisibility(View.VISIBLE);
            wxName.setText(servChat.optString("name"));
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity)
                        .load(servChat.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(wxHead);
            }
            wxService.setOnClickListener(view -> {
                String id = servChat.optString("app_id");
                String path = servChat.optString("page");
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 填小程序原始id
                req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                int pushType = servChat.optInt("minitype");
                switch (pushType) {
                    case 1:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
                        break;
                    case 2:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                        break;
                    case 0:
                    default:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        break;
                }
                api.sendReq(req);

            });

        } else {
            wxService.setVisibility(View.GONE);
        }
    }

    /**
     * Opens MyBoxActivity with the baotuan url when is_show is 1, and hides the entry otherwise.
     */
    private void baoTuan(JSONObject jsonObject1) {
        llBaotuan = findViewById(R.id.ll_baotuan);
        baoName = findViewById(R.id.bao_name);
        final JSONObject baoTuanData = jsonObject1.optJSONObject("baotuan");
        if (baoTuanData.optInt("is_show") == 1) {
            llBaotuan.setVisibility(View.VISIBLE);
            baoName.setText(baoTuanData.optString("title"));
            llBaotuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", baoTuanData.optString("url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            llBaotuan.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the store card from jsonArray1. size caps how many stores count, and 0 means no cap. A
     * non-empty "brand" object switches the card to brand style.
     */
    private void showStoreList(final JSONArray jsonArray1, final int size, final JSONObject jsonObject1) {
        storeInfo = jsonArray1;
        LogUtils.d("showStoreList", String.valueOf(jsonArray1));
        // Nothing is shown for an empty or missing store list, or for a "儿童剧" order. orderFrom
        // must be set before this runs.
        if (jsonArray1 == null || jsonArray1.length() == 0 || orderFrom.equals("儿童剧")) {
            llStore.setVisibility(View.GONE);
            return;
        }
        llStore.setVisibility(View.GONE);
        // Cleared first so repeated calls do not stack store items.
        llStoreList.removeAllViews();
        // The count, e.g. "(3)", and its arrow appear only when there is more than one store.
        if (jsonArray1.length() > 1) {
            storeNumText.setText("(" + jsonArray1.length() + ")");
            storeNumImg.setVisibility(View.VISIBLE);
        } else {
            storeNumText.setVisibility(View.GONE);
            storeNumImg.setVisibility(View.GONE);
        }
        // The listener reads the storeInfo field at click time, so it sends the array from the
        // latest showStoreList call as JSON text.
        applicableLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this.activity, StoreListChooseActivity.class);
                intent.putExtra("stores", storeInfo.toString());
                intent.putExtra("from", "applicable_stores");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // For example, 5 stores with size 3 gives 3, and 5 stores with size 0 gives 5.
        int pointSize = 0;
        if (size == 0 || jsonArray1.length() < size) {
            pointSize = jsonArray1.length();
        } else {
            pointSize = size;
        }
        LogUtils.d("门店数量", pointSize + "");
        if (pointSize == 1) {
            applicableLin.setVisibility(View.VISIBLE);
        } else {
            applicableLin.setVisibility(View.VISIBLE);
        }

        // isYanXue is set here, before the item loop, because the loop reads it for the title, the
        // image and the click target.
        final JSONObject brand = jsonObject1.optJSONObject("brand");
        //判断是否是颜学门票，为颜学门票则修改样式
        if (brand != null && brand.length() > 0) {
            applicableLin.setVisibility(View.GONE);
            llStoreListImg.setVisibility(View.VISIBLE);
            applicableLL.setPadding(0, DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 15f), 0);
            // These casts assume both views sit in a LinearLayout. Any other parent type makes
            // them throw ClassCastException.
            LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) llStoreListImg.getLayoutParams();
            layoutParams0.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 8f));
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) llStoreList.getLayoutParams();
            layoutParams1.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 12f));
            singleStoreLin.setBackgroundResource(R.drawable.bg_detail_ticket_bg);
            isYanXue = true;
        }else {
            applicableLin.setVisibility(View.VISIBLE);
            llStoreListImg.setVisibility(View.GONE);
            isYanXue = false;
        }
        // only the first store is shown
        for (int i = 0; i < 1; i++) {
            // Inflated with attachToRoot false because the view is added explicitly at the end of
            // the loop.
            View view = LayoutInflater.from(activity).inflate(R.layout.detail_store_list_item_297, llStoreList,  false);
            TextView name = view.findViewById(R.id.name);
            TextView name2 = view.findViewById(R.id.name2);
            LinearLayout addressll = view.findViewById(R.id.addressll);
            LinearLayout addressll2 = view.findViewById(R.id.addressll2);
            TextView address = view.findViewById(R.id.address);
            TextView address2 = view.findViewById(R.id.address2);
            LinearLayout phoneli = view.findViewById(R.id.phone_lin);
            LinearLayout navli = view.findViewById(R.id.nav_lin);
            LinearLayout navandphone = view.findViewById(R.id.navandphone);
            final RCImageView storeImg = view.findViewById(R.id.store_img);
            View verticalLine = view.findViewById(R.id.vertical_line);
            final TextView distance = view.findViewById(R.id.distance);

            final JSONObject jsonObject = jsonArray1.optJSONObject(i);
            final Point currentPoint = new Point();
            LogUtils.d("storeItem", jsonObject.toString());
            if(isYanXue){
                addressll.setVisibility(View.GONE);
                addressll2.setVisibility(View.VISIBLE);
                name2.setText(brand.optString("title"));
                navandphone.setVisibility(View.GONE);
            }else {
                addressll.setVisibility(View.VISIBLE);
                addressll2.setVisibility(View.GONE);
                name.setText(jsonObject.optString("name"));
                navandphone.setVisibility(View.VISIBLE);
            }


            if (!isDestroy(activity)) {
                //判断是否是颜学门票，为颜学门票则显示品牌图片
                if(isYanXue){
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(brand.optString("pic"))
                                .placeholder(R.drawable.head_default)
                                .into(storeImg);
                    }
                }else {
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(jsonObject.optString("pic"))
                                .placeholder(R.drawable.head_default)
                                .into(storeImg);
                    }
                }

            }

            // lon and lat must be numeric strings, since Double.valueOf throws on an empty or
            // non-numeric value.
            currentPoint.x = Double.valueOf(jsonObject.optString("lon"));
            currentPoint.y = Double.valueOf(jsonObject.optString("lat"));
            currentPoint.name = jsonObject.optString("name");
            currentPoint.address = jsonObject.optString("address");
            final String tel = jsonObject.optString("tel");
            if (!TextUtils.isEmpty(tel)) {
                phoneli.setVisibility(View.VISIBLE);
                verticalLine.setVisibility(View.VISIBLE);
                // The user confirms first. ACTION_DIAL only opens the dialer with the number
                // filled in and places no call.
                phoneli.setOnClickListener(v -> new AlertDialog.Builder(DetailActivity.this)
                        .setTitle("联系商家？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            // Needed when starting from a context that is not an activity task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }).show());
            } else {
                phoneli.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }
            // A zero longitude or latitude is treated as unknown, so both the navigation entry and
            // its divider are hidden.
            if (currentPoint.x != 0 && currentPoint.y != 0) {
                navli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map opens only when pointList holds at least one point.
                        // singlePointList is rebuilt with just this store so the map receives one
                        // location.
                        if (pointList.size() > 0) {
                            singlePointList.clear();
                            singlePointList.add(currentPoint);
                            MobclickAgent.onEvent(activity, "itemMap", "click");
                            Intent intent = new Intent(activity, AmapActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("locations", singlePointList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });

            } else {
                navli.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }


            if (TextUtils.isEmpty(tel) && currentPoint.x != 0 && currentPoint.y != 0) {
            }
            Point point = new Point();
            point.x = Double.valueOf(jsonObject.optString("lon"));
            point.y = Double.valueOf(jsonObject.optString("lat"));
            // A missing cached location falls back to "0". Any zero coordinate on either side
            // skips the distance and leaves dis at 0.
            double c_lon = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            double c_lat = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
            int dis;
            if (c_lon != 0 && c_lat != 0 && point.x != 0 && point.y != 0) {
                // The distance is divided by 1000 and rounded. For example 2499 gives 2, 2500
                // gives 3, and anything under 500 gives 0.
                dis = (int) Math.round(Utils.GetDistance(point.x, point.y, c_lon, c_lat) / 1000.0);
            } else {
                dis = 0;
            }
            //判断是否是颜学门票，为颜学门票则显示品牌信息
            if(isYanXue){
                // In brand style, has_num fills the second line. Without it, the title takes the
                // full row height and is centred vertically.
                if(brand.optString("has_num").length()>0){
                    address.setVisibility(View.VISIBLE);
                    address2.setText(brand.optString("has_num"));
                }else {
                    address.setVisibility(View.GONE);
                    address2.setVisibility(View.GONE);
                    // With no second line, the title fills the height and is centred instead of
                    // sitting at the top.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    name.setLayoutParams(layoutParams);
                    name.setGravity(Gravity.CENTER_VERTICAL);
                    name2.setLayoutParams(layoutParams);
                    name2.setGravity(Gravity.CENTER_VERTICAL);
                }
            }else {
                if(jsonObject.optString("address").length()>0&&!isYanXue){
                    address.setVisibility(View.VISIBLE);
                    address.setText(jsonObject.optString("address"));
                }else {
                    address.setVisibility(View.GONE);
                    address2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    name.setLayoutParams(layoutParams);
                    name.setGravity(Gravity.CENTER_VERTICAL);
                    name2.setLayoutParams(layoutParams);
                    name2.setGravity(Gravity.CENTER_VERTICAL);
                }
            }



            // The label shows only for 1 to 10000 km. A 0 (unknown or under 500) or a larger value
            // hides the navigation entry, even when its listener was set above.
            if (dis > 0 && dis <= 10000) {
                distance.setText(dis + "km");
            } else {
                navli.setVisibility(View.GONE);
            }


            final int itemId = jsonObject.optInt("id");
            final int itemCate = jsonObject.optInt("cate");
            // In brand style the whole item opens the brand url instead of the store page.
            view.setOnClickListener(v -> {
                Intent intent = new Intent();
                if(isYanXue){
                    intent.setClass(activity, MyBoxActivity.class);
                    intent.putExtra("url", brand.optString("url"));
                }else {
                    // Cate 7 and 16 pass store_id as a String and the other cates pass it as an
                    // int. Each target activity must read the matching type.
                    if (itemCate == 7||itemCate == 16) {
                        intent.setClass(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere","DetailActivity");
                        intent.putExtra("store_id", String.valueOf(itemId));
                        intent.putExtra("origin", 17);
                    } else {
                        LogUtils.d("wherewhere","StoreDetailActivity");
                        intent.setClass(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", itemId);
                        intent.putExtra("origin", 17);
                    }
                }

                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });
            // Only index 0 is inflated, so at most one item is added per call.
            llStoreList.addView(view);
        }
    }


    // Fills the comment list from the server reply and sets the visibility of the comment and ask areas.
    private void refreshComments(JSONObject jsonObject) {
        // The web view is reloaded with the current act_id each time comments are refreshed, not
        // only on the first call.
        contViewDiver.setVisibility(View.VISIBLE);
        contView.initWeb("http://www.weekend-app.example/ios/weekend/act_view_v27.php?act_id=" + act_id + "&" + AppUtils.getCommonParams(activity));
        LogUtils.d("DetailActivity", "http://www.weekend-app.example/ios/weekend/act_view_v27.php?act_id=" + act_id + "&" + AppUtils.getCommonParams(activity));
        LogUtils.d("refreshComments", String.valueOf(jsonObject));
        JSONArray jsonArray = jsonObject != null ? jsonObject.optJSONArray("reply_content") : null;
        // reply_num must be a decimal integer string. optString yields "" when the key is missing,
        // and parseInt then throws before any view is touched.
        final int commentNum = jsonObject != null ? Integer.parseInt(jsonObject.optString("reply_num")) : 0;
        // Both conditions must hold. A non-empty reply_content with reply_num of 0 still takes the
        // no-comment branch.
        if (jsonArray != null && jsonArray.length() > 0 && jsonObject.optInt("reply_num") > 0) {
                hasComment = true;
                llCommentDiver.setVisibility(View.VISIBLE);
                TextView tvMore = new TextView(this);
                int paddingTop = DensityUtils.dp2px(activity, 5);
                int paddingLeft = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 23));
                tvMore.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                tvMore.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tvMore.setTextSize(14);
                tvMore.setTextColor(Color.parseColor("#2c2d2e"));
                tvMore.setLayoutParams(params);
                // 修改评论标题
                tvCommentTitle.setText("评价");
                tvCommentNum.setVisibility(View.VISIBLE);
                tvCommentNumIcon.setVisibility(View.VISIBLE);
                String reply_num = "(" + jsonObject.optString("reply_num") + ")";
                // Index 2 is the right-hand drawable. Setting it back alone clears any left, top
                // or bottom drawables and keeps the right one with its current bounds.
                Drawable rightImg = tvCommentNum.getCompoundDrawables()[2];
                tvCommentNum.setCompoundDrawables(null, null, rightImg, null);
                tvCommentNum.setText(reply_num);
                topTitle3.setText("评价");
                // Clears rows from any earlier call so repeated refreshes do not stack duplicates.
                llCommentList.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Inflated without attaching, so the parent's layout params apply but the loop
                    // below decides whether the row is added.
                    View view = LayoutInflater.from(activity).inflate(R.layout.appraise_list_item, llCommentList, false);
                    RelativeLayout head = (RelativeLayout) view.findViewById(R.id.head);
                    ImageView iv_comment_head = (ImageView) view.findViewById(R.id.iv_comment_head);
                    ImageView good_img = (ImageView) view.findViewById(R.id.good_img);
                    ImageView img_user_head = (ImageView) view.findViewById(R.id.img_user_head);
                    TextView comment_grade = (TextView) view.findViewById(R.id.comment_grade);
                    TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
                    TextView tv_comment_age = (TextView) view.findViewById(R.id.tv_comment_age);
                    TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
                    TextView tv_comment_cont = (TextView) view.findViewById(R.id.tv_comment_cont);
                    final TextView tv_comment_red = (TextView) view.findViewById(R.id.tv_comment_red);
                    final ImageView img_comment_red = (ImageView) view.findViewById(R.id.img_comment_red);
                    final LinearLayout quan_ll = (LinearLayout) view.findViewById(R.id.quan_ll);
                    TextView tv_comment_answer = (TextView) view.findViewById(R.id.tv_comment_answer);
                    FlexibleRatingView user_star = (FlexibleRatingView) view.findViewById(R.id.user_star);
                    LinearLayout ll_photos = (LinearLayout) view.findViewById(R.id.ll_photos);
                    final LinearLayout photos_1 = (LinearLayout) view.findViewById(R.id.photos_1);
                    final LinearLayout photos_2 = (LinearLayout) view.findViewById(R.id.photos_2);
                    ImageView video_show = (ImageView) view.findViewById(R.id.video_show);
                    ImageView video_play = (ImageView) view.findViewById(R.id.video_play);
                    FrameLayout video_box = (FrameLayout) view.findViewById(R.id.video_box);
                    TextView video_size = (TextView) view.findViewById(R.id.video_size);
                    final View bottom_line = view.findViewById(R.id.bottom_line);
                    final TextView showAll = (TextView) view.findViewById(R.id.showAll);
                    final JSONObject commentData = jsonArray.optJSONObject(i);
                    RelativeLayout info_area = (RelativeLayout) view.findViewById(R.id.info_area);
                    TextView text_view_num = (TextView) view.findViewById(R.id.text_view_num);
                    final ImageView like = (ImageView) view.findViewById(R.id.like);
                    TextView text_love_num = (TextView) view.findViewById(R.id.text_love_num);
                    // Copy of the loop index for the anonymous listeners, which can only capture
                    // final or effectively final locals.
                    final int j = i;
                    LinearLayout like_layout = (LinearLayout) view.findViewById(R.id.like_box);
                    head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击头像进入个人信息页
                            goToUserInfo(jsonArray, j);
                        }
                    });
                    showAll.setVisibility(View.GONE);
                    final TextView finalShowAll = showAll;
                    // This listener is never removed, so it runs on every layout pass. It only
                    // ever makes the button visible, never hides it again.
                    tv_comment_cont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Paint paint = tv_comment_cont.getPaint();
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            // Height of one line from the font metrics. With maxLines 6 and a 40px
                            // line, anything taller than 240px shows the button.
                            int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                            textViewHeight = tv_comment_cont.getHeight();
                            // 显示"展开全文"按钮
                            String dated = jsonArray.optJSONObject(j).optString("dated");
                            int contLen = dated.length();
                            int len = dated.replace("\n\n", "").length();
                            if (textViewHeight > tv_comment_cont.getMaxLines() * textHeight) {
                                finalShowAll.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    final TextView finalShowAll1 = showAll;
                    showAll.setVisibility(View.GONE);
                    // Lifted to 100 first so the posted check below sees the full unclamped line
                    // count.
                    tv_comment_cont.setMaxLines(100);
                    // Posted so it runs after layout, when getLineCount is valid. After the clamp
                    // to 6, the global layout listener compares against 6 lines instead of 100.
                    tv_comment_cont.post(new Runnable() {
                        @Override
                        public void run() {
                            // 显示"展开全文"按钮
                            if (tv_comment_cont.getLineCount() > 6) {
                                tv_comment_cont.setMaxLines(6);
                                finalShowAll1.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Same object as commentData. The show-all button and the whole row both open
                    // its url in the same page.
                    final JSONObject replyItem = jsonArray.optJSONObject(i);

                    showAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", replyItem.optString("url"));
                            intent.putExtra("from", "appraise");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });

                    //整个评论区域点击
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", replyItem.optString("url"));
                            intent.putExtra("from", "appraise");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                    ImageLoader.getInstance().displayImage(commentData.optString("avatar"), iv_comment_head, options);
                    tv_comment_name.setText(commentData.optString("nickname"));
                    String view_num = commentData.optString("view_num");
                    String love_num = commentData.optString("love_num");
                    // The counts area stays hidden in both branches. The like icon is shown only
                    // when love_num is present.
                    if (view_num.length() > 0 || love_num.length() > 0) {
                        info_area.setVisibility(View.GONE);
                        if (love_num.length() != 0) {
                            like.setVisibility(View.VISIBLE);
                        }

                        // A missing count is shown as "0" rather than left blank.
                        if (TextUtils.isEmpty(view_num)) {
                            view_num = "0";
                        }
                        text_view_num.setText(view_num);

                        if (TextUtils.isEmpty(love_num)) {
                            love_num = "0";
                        }
                        text_love_num.setText(love_num);
                    } else {
                        like.setVisibility(View.GONE);
                        info_area.setVisibility(View.GONE);
                    }

                    // 请求点赞数据
                    CommentAreaUtil.requestLike(activity, like_layout, like, text_love_num, commentData);

                    tv_comment_age.setVisibility(View.VISIBLE);
                    String baby_age = commentData.optString("baby_age");
                    // The two leading spaces separate the age from the boy/girl label. A missing
                    // age leaves just the label.
                    if (baby_age.length() > 0) {
                        baby_age = "  " + baby_age;
                    } else {
                        baby_age = "";
                    }
                    // Only sex 1 reads as boy. Any other value, including a missing key (optInt
                    // gives 0), reads as girl.
                    if (commentData.optInt("sex") == 1) {
                        tv_comment_age.setText(StringHelper.format("男孩%s", baby_age));
                    } else {
                        tv_comment_age.setText(StringHelper.format("女孩%s", baby_age));
                    }
                    tv_comment_time.setText(commentData.optString("dated"));
                    tv_comment_cont.setText(commentData.optString("content"));
                    tv_comment_cont.setEllipsize(TextUtils.TruncateAt.END);
                    LogUtils.d("commentData", "superior-->" + commentData.optString("superior"));
                    // superior 1 shows only the badge. Values above 1 also show the coupon line
                    // with the value itself as the amount, e.g. superior 5 gives "已奖5元无敌券".
                    if (commentData.optInt("superior") >= 1) {
                        good_img.setVisibility(View.VISIBLE);
                    } else {
                        good_img.setVisibility(View.GONE);
                    }
                    if (commentData.optInt("superior") > 1) {
                        tv_comment_red.setVisibility(View.VISIBLE);
                        img_comment_red.setVisibility(View.VISIBLE);
                        quan_ll.setVisibility(View.VISIBLE);
                        tv_comment_red.setText(StringHelper.format("已奖%d元无敌券", commentData.optInt("superior")));
                    } else {
                        tv_comment_red.setVisibility(View.GONE);
                        img_comment_red.setVisibility(View.GONE);
                        quan_ll.setVisibility(View.GONE);
                    }

                    // Only type 2 carries a score. Float.parseFloat throws if score is missing or
                    // not numeric.
                    if (commentData.optInt("type") == 2) {
                        user_star.setVisibility(View.GONE);
                        user_star.setScores(Float.parseFloat(commentData.optString("score")));

                        float grade = Float.parseFloat(commentData.optString("score"));
                        LogUtils.d("commentData", "grade-->" + commentData.optString("score"));
                        // Scores are floored, so 3.7 shows as "3星 不错". Values of 0, above 5 or
                        // negative fall to the default label and keep their current padding.
                        int res = (int) Math.floor(grade);
                        switch (res) {
                            case 1:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_bujia_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("1星 不佳");
                                break;
                            case 2:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_yiban_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("2星 一般");
                                break;
                            case 3:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_bucuo_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("3星 不错");
                                break;
                            case 4:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_manyi_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("4星 满意");
                                break;
                            case 5:
                                // Only the 5-star case shows the image, with 14dp left padding to
                                // make room for it.
                                img_user_head.setVisibility(View.VISIBLE);
                                img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 14), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("5星 超棒");
                                break;
                            default:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                                comment_grade.setText("5星 超棒");
                                break;
                        }
                    } else {
                        user_star.setVisibility(View.GONE);
                    }
                    // The reply text is filled when present, but the line below always hides it.
                    String answer = commentData.optString("answer");
                    if (answer.length() > 0) {
                        tv_comment_answer.setText(StringHelper.format("【客服回复】：%s", answer));
                        tv_comment_answer.setLines(2);
                    } else {
                        tv_comment_answer.setVisibility(View.GONE);
                    }
                    // 默认隐藏回复
                    tv_comment_answer.setVisibility(View.GONE);

                    final JSONArray jsonArray1 = commentData.optJSONArray("pic");
                    final JSONObject video = commentData.optJSONObject("video");
                    int pic = 0;
                    video_box.setVisibility(View.GONE);
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        pic = jsonArray1.length();
                    }
                    ll_photos.setVisibility(View.VISIBLE);
                    boolean hasVideo = false;
                    // The video takes the first slot in photos_1. autoLayoutV2 gets index -1 and
                    // the picture count so the pictures can be sized around it.
                    if (video != null && video.length() > 0) {
                        hasVideo = true;
                        final MediaView mediaView = new MediaView(activity);
                        RCImageView rcImageView = mediaView.getRCImageView();
                        final ImageView imageView = mediaView.getAnimatedImageView();
                        CommentAreaUtil.autoLayoutV2(getApplicationContext(), mediaView, -1, pic, true, false);
                        photos_1.addView(mediaView);
                        rcImageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                        String imgUrl = video.optString("pic");
                        // Animated WebP needs its own transformation so the rounded corners reach
                        // every frame. optionalTransform skips a transform that does not fit the
                        // loaded type instead of failing.
                        if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("webp")) {
                            Glide.with(MyApplication.context)
                                    .load(imgUrl)
                                    .apply(requestOptions)
                                    .optionalTransform(roundedCorners)
                                    .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                                    .into(imageView);
                        }else {
                            Glide.with(MyApplication.context)
                                    .load(imgUrl)
                                    .apply(requestOptions)
                                    .optionalTransform(roundedCorners)
                                    .into(imageView);
                        }
                        // Read once here so the click listener holds fixed values and does not go
                        // back to the JSON.
                        final String videoUrl = video.optString("url");
                        final int videoWidth = video.optInt("width");
                        final int videoHeight = video.optInt("height");
                        mediaView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, VideoPlayer.class);
                                intent.putExtra("key_video_source", videoUrl);
                                intent.putExtra("key_video_width", videoWidth);
                                intent.putExtra("key_video_height", videoHeight);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                    }
                    ll_photos.setVisibility(View.VISIBLE);

                    // Collected in the same order as pic, so finalK below indexes this list
                    // directly, with the video not counted.
                    final ArrayList<String> bigUrls = new ArrayList<>();
                    if (pic > 0) {
                        for (int j1 = 0; j1 < jsonArray1.length(); j1++) {
                            bigUrls.add(jsonArray1.optJSONObject(j1).optString("big_url"));
                        }
                    }


                    // With no pictures, photos_1 stays visible only to hold the video.
                    if (pic <= 0) {
                        photos_2.setVisibility(View.GONE);
                        if (!hasVideo) {
                            photos_1.setVisibility(View.GONE);
                        } else {
                            photos_1.setVisibility(View.VISIBLE);
                        }
                    }

                    // Hides the whole photo block when neither row has anything to show.
                    if (photos_1.getVisibility() == View.GONE && photos_2.getVisibility() == View.GONE) {
                        ll_photos.setVisibility(View.GONE);
                    }

                    if (pic > 0) {
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            final MediaView mediaView = new MediaView(activity);
                            RCImageView rcImageView = mediaView.getRCImageView();
                            final ImageView imageView = mediaView.getAnimatedImageView();
                            // The picture index plus the video flag lets the layout helper size
                            // each tile for its slot.
                            CommentAreaUtil.autoLayoutV2(getApplicationContext(), mediaView, k, jsonArray1.length(), hasVideo, false);
                            rcImageView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                            String imgUrl = jsonArray1.optJSONObject(k).optString("url");
                            if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("webp")) {
                                Glide.with(MyApplication.context)
                                        .load(imgUrl)
                                        .apply(requestOptions)
                                        .optionalTransform(roundedCorners)
                                        .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                                        .into(imageView);
                            }else {
                                Glide.with(MyApplication.context)
                                        .load(imgUrl)
                                        .apply(requestOptions)
                                        .optionalTransform(roundedCorners)
                                        .into(imageView);
                            }

                            // Slot position counts the video as slot 0. Only pictures up to the
                            // end index of the first row are attached. Later ones are built with
                            // listeners but never added. INVISIBLE keeps photos_2's space in the
                            // layout.
                            if (k + (hasVideo ? 1 : 0) <= CommentAreaUtil.getEndIndexByRow(3, 1)) {
                                photos_1.addView(mediaView);
                                photos_2.setVisibility(View.INVISIBLE);
                            }
                            final int finalK = k;
                            mediaView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, ImageShowActivity.class);
                                    intent.putExtra("position", finalK);
                                    intent.putStringArrayListExtra("pathList", bigUrls);
                                    intent.putExtra("type", 4);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            });
                        }
                    }
                    // The bottom divider is dropped on the first and the last row.
                    if ((i == commentNum - 1) || i == 0) {
                        bottom_line.setVisibility(View.GONE);
                    }
                    // The break comes before addView, so only the row at index 0 is ever added to
                    // the list.
                    if (i >= 1) break;
                    llCommentList.addView(view);
                }
                // The "all comments" button is filled and wired, but it is hidden and not added to
                // any parent here.
                tvMore.setText(StringHelper.format("全部%d条", commentNum));
                tvMore.setVisibility(View.GONE);
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle yourBundle = new Bundle();
                        yourBundle.putInt("comment_type", commentType);
                        yourBundle.putString("act_id", act_id);
                        yourBundle.putString("store_id", store_id);
                        yourBundle.putString("order_id", orderId);
                        yourBundle.putString("act_pic", actPic);
                        yourBundle.putString("act_title", actTitle);
                        yourBundle.putString("act_price", actPrice);
                        yourBundle.putString("act_ticket", actTicket);
                        CommonUtils.checkLogin(activity, AppraiseListActivity.class, yourBundle, 1, 0);
                    }
                });
        } else {
            llCommentContent.setVisibility(View.GONE);
            hasComment = false;
            llCommentDiver.setVisibility(View.GONE);
            // The no-comment title and controls are changed only when commentType is 1. Other
            // types keep whatever the layout already shows.
            if (commentType == 1) {
                LogUtils.d("评价状态", "暂无评论");
                tvCommentTitle.setText("暂无评论");
                llCommentTop.setVisibility(View.GONE);
                llNoComment.setVisibility(View.GONE);
                llAskDivider.setVisibility(View.GONE);
                llAskBox.setBackgroundResource(R.drawable.bg_detail_ticket_bg);
                tvCommentNum.setText("去评价");
                tvCommentNum.setVisibility(View.GONE);
                tvCommentNumIcon.setVisibility(View.GONE);
                tvCommentNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        LogUtils.e("DetailActivity", "hasAsk: "+hasAsk+", hasComment: "+hasComment);
        // Neither comments nor asks: show only the empty placeholder. The early return skips the
        // three-way layout below.
        if (!hasAsk && !hasComment) {
            //无评论&无问答
            llComment.setVisibility(View.GONE);
            llCommentContent.setVisibility(View.GONE);
            llAskBox.setVisibility(View.GONE);
            llNoAsk.setVisibility(View.GONE);
            tvCommentTitle.setTextSize(17);
            llNoAskAndComment.setVisibility(View.VISIBLE);
            llNoAskAndCommentView.setVisibility(View.VISIBLE);
            return;
        } else {
            llComment.setVisibility(View.VISIBLE);
            llNoAskAndComment.setVisibility(View.GONE);
            llNoAskAndCommentView.setVisibility(View.GONE);
            llAskBox.setVisibility(View.VISIBLE);
            // Set visible here for every non-empty case, including ask-only, undoing the hide in
            // the no-comment branch above.
            llCommentDiver.setVisibility(View.VISIBLE);
        }

        if (!hasAsk && hasComment) {
            // 无问答 有评论
            tvCommentTitle.setText("评价");
            tvCommentTitle.setTextSize(17);
            tvCommentNum.setVisibility(View.VISIBLE);
            tvCommentNumIcon.setVisibility(View.VISIBLE);
            llCommentContent.setVisibility(View.VISIBLE);
            tvAskNum.setVisibility(View.GONE);
            llAskList.setVisibility(View.GONE);
            llNoAsk.setVisibility(View.VISIBLE);
        } else if (hasAsk && !hasComment) {
            // 有问答 无评论
            tvAskNum.setVisibility(View.VISIBLE);
            llAskList.setVisibility(View.VISIBLE);
            llCommentContent.setVisibility(View.GONE);
            tvCommentTitle.setText("暂无评价");
            tvCommentTitle.setTextSize(16);
            // INVISIBLE rather than GONE keeps the space of the count and icon, so the header row
            // does not collapse.
            tvCommentNum.setVisibility(View.INVISIBLE);
            tvCommentNumIcon.setVisibility(View.INVISIBLE);
            llNoAsk.setVisibility(View.GONE);
            llNoComment.setBackgroundResource(R.drawable.bg_detail_top_radius_white);
            // Fresh params replace the old ones, so the parent must be a LinearLayout. Every
            // margin except the 10dp bottom one is reset to 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,0,DensityUtils.dp2px(activity,10));
            tvCommentTitle.setLayoutParams(layoutParams);

            // The parent must be a RelativeLayout. Replacing the params drops any alignment rules
            // the icon had before.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(DensityUtils.dp2px(activity,12),DensityUtils.dp2px(activity,16),0,DensityUtils.dp2px(activity,5));
            commentIconBg.setLayoutParams(layoutParams1);
        } else {
            // 有问答 有评论
            tvAskNum.setVisibility(View.VISIBLE);
            llAskList.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
            tvCommentTitle.setText("评价");
            tvCommentTitle.setTextSize(17);
            llCommentContent.setVisibility(View.VISIBLE);
            llAskBox.setVisibility(View.VISIBLE);
            llNoAsk.setVisibility(View.GONE);
        }
    }


    private class MyTelSpan extends ClickableSpan{
        private String tel;

        MyTelSpan(String src) {
            tel = src;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Applied after super so this color overrides the default link color while keeping the
            // underline.
            ds.setColor(Color.parseColor("#06A0E7"));
        }
    }
    private void startTimeThread(){
        if(timeThread!=null) {
            timeThread.interrupt();
            timeThread = null;
        }
        timeThread = new Thread(()->{
            // Each pass sends message 0 with the formatted time, waits about a second, then
            // decrements the shared space field.
            while(space>0) {
                long h = space / 3600;
                long m = (space % 3600) / 60;
                long s = (space % 60);
                // Formats the remaining seconds as hh:mm:ss, e.g. space=3725 gives "01:02:05";
                // hours are not capped at 24.
                String timeString = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
                timeHandler.obtainMessage(0, timeString).sendToTarget();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                space--;
            }
            // Message 1 is sent when the count ends at exactly zero, including when it starts at
            // zero; a negative start sends nothing.
            if(space==0)timeHandler.sendEmptyMessage(1);
        });
        timeThread.start();
    }


    private void setTicketComplainSpan(String cont,TextView tv) {
        LogUtils.d("setTicketComplainSpan","cont-->"+cont+"tv-->"+tv);
        Spanned spanned = Html.fromHtml(cont);
        SpannableString ss = new SpannableString(spanned);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(ss);
        URLSpan[] urls = ss.getSpans(0, spanBuilder.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            Uri uri = Uri.parse(span.getURL());
            String color = uri.getQueryParameter("color");
            // The "color" query parameter holds hex digits without '#', e.g. color=FF0000 becomes
            // #FF0000; with no parameter the view's default text color is used.
            if (color != null && color.length() > 0) color = "#" + color;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color == null ? tv.getTextColors().getDefaultColor() : Color.parseColor(color));
            spanBuilder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spanBuilder);
    }

    private void setSpannableString(String cont,TextView tv) {
        LogUtils.d("setSpannableString","cont-->"+cont+"tv-->"+tv);
        Spanned spanned = Html.fromHtml(cont,null,new HtmlSizeFontHandler(activity));
        SpannableString ss = new SpannableString(spanned);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(ss);
        URLSpan[] urls = ss.getSpans(0, spanBuilder.length(), URLSpan.class);
        for (URLSpan span : urls) {
            // Links whose URL is "#ffffff" or "#FFFFFF" become copy-to-clipboard text drawn in the
            // view's default color instead of link color.
            if (span.getURL().equals("#ffffff") || span.getURL().equals("#FFFFFF")) {
                int clickStart = ss.getSpanStart(span);
                int clickEnd = ss.getSpanEnd(span);
                String tei = ss.subSequence(clickStart, clickEnd).toString();
                ClickableSpan span_copy = new ClickableSpan() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(@NonNull View widget) {
                        ClipboardManager mClipboard=(ClipboardManager) DetailActivity.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if(mClipboard != null){
                            ClipData mClipDate=ClipData.newPlainText(null,tei);
                            mClipboard.setPrimaryClip(mClipDate);
                        }
                        ToastUtils.showToast(DetailActivity.this.activity, "已复制至粘贴板：" + tei);
                    }
                };
                spanBuilder.removeSpan(span);
                spanBuilder.setSpan(span_copy, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(tv.getTextColors().getDefaultColor());
                spanBuilder.setSpan(colorSpan, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                MyURLSpan span_call = new MyURLSpan(span.getURL());
                int clickStart = ss.getSpanStart(span);
                int clickEnd = ss.getSpanEnd(span);
                // The original URLSpan is removed so only the replacement span handles the click
                // at that range.
                spanBuilder.removeSpan(span);
                spanBuilder.setSpan(span_call, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Matches phone numbers of at least 8 digits with an optional 3–4 digit prefix and dash,
        // e.g. "010-12345678" or "13800000000".
        Pattern pattern = Pattern.compile("(\\d{3,4}-)?\\d{8,}");
        // Matching runs on the parsed text, not the HTML source, so match offsets line up with
        // spanBuilder.
        Matcher matcher = pattern.matcher(spanned);
        if (matcher.find()) {
            // find() moved past the first match, so reset is needed or the first number would get
            // no span.
            matcher.reset();
            while (matcher.find()) {
                String tei = matcher.group();
                MyTelSpan myTelSpan =new MyTelSpan(tei);
                spanBuilder.setSpan(myTelSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(spanBuilder);
    }

    /**
     * 刷新票务排行榜和评论
     */
    private void notifyTicketSortData(int ticketType,boolean isrefreshComm) {
        this.isrefreshComm = isrefreshComm;
        llTicketSortContent.removeAllViews();
        int needNum = 5;
        int size = ticketData.size();
        countDownTimeListSize = countDownTimeList.size();
        if(ticketType==1) {
            for (int i = 0; i < size; i++) {
                addTicketSortItemView(ticketData.get(i), i, size);
                // Ticket type 1 shows at most needNum (5) items; other types show every item.
                if(i>=needNum-1)break;
            }
        }else{
            for (int i = 0; i < size; i++) {
                addTicketSortItemView(ticketData.get(i),i,size);
            }
        }
    }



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
                        Timer rowTimer = new Timer();
                        ticketTimers.add(rowTimer);
                        getTimeExpend311(rowTimer, jsonObject.optLong("sale_remain"), ticketSortItemPosition);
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


    private void ticketInfo (JSONObject data, int type) {
        ticketName.setText(data.optString("name"));

        final JSONArray atlas = data.optJSONArray("atlas");

        // The old pages and views are cleared before rebuilding, so repeated calls with new ticket
        // data do not pile up banner pages.
        bannerTicketView.clear();

        detailTicketBanner.removeAllViews();

        if(atlas != null && atlas.length() > 0) {
            atlasNum = atlas.length();

            LogUtils.d("票种详情图集", atlas.toString());
            detailTicketBanner.setVisibility(View.VISIBLE);
            percentage.setVisibility(View.VISIBLE);
            // The page indicator starts at the first image and shows the total from atlas.
            percentage.setText("1/" + atlas.length());

            final ArrayList<String> arrayList = new ArrayList<>();

            for(int i = 0; i < atlas.length(); i++) {
                View banner = getLayoutInflater().inflate(R.layout.detail_ticket_banner_item, null);
                ImageView img = banner.findViewById(R.id.img_banner_item);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) img.getLayoutParams();
                // This keeps the image at a 348:200 ratio of the screen width less 30dp.
                // Multiplying before dividing avoids losing precision. For example, 1080 px wide
                // at density 3 gives (1080 - 90) * 200 / 348 = 568 px.
                layoutParams.height = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30)) * 200 / 348;
                img.setLayoutParams(layoutParams);
                JSONObject b = atlas.optJSONObject(i);
                Glide.with(activity).load(b.optString("url"))
                        .placeholder(R.drawable.activity_bg_default_275)
                        .into(img);
                // The list is filled while the loop runs, but it is only read on click, by which
                // time it holds every url.
                arrayList.add(b.optString("url"));
                // The loop index is copied for the listener. Every page shares the same url list,
                // so the viewer gets the full list plus the tapped position.
                final int finalI = i;
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,ImageShowActivity.class);
                        intent.putExtra("position",finalI);
                        intent.putStringArrayListExtra("pathList",arrayList);
                        intent.putExtra("type",4);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                bannerTicketView.add(banner);
            }
            detailTicketBannerAdapter = new DetailBannerAdapter(bannerTicketView, activity);
            detailTicketBanner.setAdapter(detailTicketBannerAdapter);
        } else {
            detailTicketBanner.setVisibility(View.GONE);
            percentage.setVisibility(View.GONE);
        }

        RichText.initCacheDir(activity);
        String html = data.optString("introduce");
        LogUtils.d("ticketInfo", "introduce-->" + html);

        htmlText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));


        // optInt gives 0 when price is missing or not numeric, so such tickets also show as free.
        // Other prices are shown as the raw string.
        if(data.optInt("price") == 0) {
            // 免费
            ticketLabel.setVisibility(View.GONE);
            ticketPrice.setText("免费");
        } else {
            // 收费
            ticketLabel.setVisibility(View.VISIBLE);
            ticketPrice.setText(data.optString("price"));
        }


        // 立即购买按钮
        if (data.optInt("btn_click") == 1) {
            // 可以点击
            buyNow.setText(data.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v294);
        } else {
            // 不可以点击
            buyNow.setText(data.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
        }
    }

    /* 改变顶部的位置  0:详情 1:票种*/
    private void changeTop(int index){
        LogUtils.d("changeTop", "" + index);
        if (index == curTop) {
            return;
        }

        // Both states use the same colour resource, so the selected tab is marked by bold text and
        // a visible underline.
        int orangeColor = getResources().getColor(R.color.level_one_color);
        int titleColor = getResources().getColor(R.color.level_one_color);

        for (int i = 0; i < 2; i++) {
            final TextView titleTV = titleList.get(i);
            TextPaint tp = titleTV.getPaint();
            final View lineV = lineList.get(i);

            if (index == i) {
                titleTV.setTextColor(orangeColor);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tp.setFakeBoldText(true);
                lineV.setVisibility(View.VISIBLE);
            }else{
                titleTV.setTextColor(titleColor);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tp.setFakeBoldText(false);
                lineV.setVisibility(View.INVISIBLE);
            }
            // Measuring is deferred until after layout. tp is the same paint the bold flag was
            // just set on, so the width includes it. The underline is 80% of the text width, for
            // example 50 px of text gives a 40 px line.
            topBox.post(() -> {
                String s = titleTV.getText().toString();
                int width = (int) tp.measureText(s);
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) lineV.getLayoutParams();
                linearParams.rightMargin = 0;
                linearParams.leftMargin = 0;
                linearParams.width = (int) (width * 0.8f);
                lineV.setLayoutParams(linearParams);
            });
        }
        // 记录当前所在top
        curTop = index;

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {

        // Any click within 1000 ms of the last accepted click is dropped, whichever view it came
        // from, including back. clickAt starts at 0, so the first click always passes.
        if (System.currentTimeMillis() - clickAt < 1000) {
            return;
        }
        clickAt = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.back1:    //返回键
            case R.id.top_10_back:
            case R.id.back2222:
                onBackPressed();
                break;
            case R.id.top_floating_share:    //顶部分享按钮
            case R.id.ll_bottom_share:
            case R.id.top_10_share:
                MobclickAgent.onEvent(activity, "itemShareView", "click");
                MobclickAgent.onEvent(activity, "itemShare", "all");
                // The analytics events above fire even when sharing stops here because data has
                // not loaded.
                if (detailData == null) {
                    // 此时数据尚未加载成功
                    break;
                }
                JSONObject shareData = detailData.optJSONObject("data");
                if (shareData == null) {
                    break;
                }
                Intent shareIntent = new Intent(activity, PostShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", shareUrl);
                // 需要转发的
                bundle.putString("title", shareData.optString("share_title"));
                bundle.putString("msg", shareData.optString("share_content"));
                bundle.putString("head", shareData.optString("share_pic"));
                bundle.putString("pid", act_id);
                bundle.putString("image", shareData.optString("share_pic"));
                bundle.putInt("is_adming", is_admin);
                // share_type "1" maps to "1,2" and "2" maps to "3,4". Any other value, including a
                // missing one, allows all four.
                if (shareData.optString("share_type").equals("1")){
                    bundle.putString("types", "1,2");
                }else if(shareData.optString("share_type").equals("2")){
                    bundle.putString("types", "3,4");
                }else{
                    bundle.putString("types", "1,2,3,4");
                }
                // 小程序的
                bundle.putInt("is_mini", shareData.optInt("share_mini"));
                bundle.putString("mini_id", shareData.optString("share_mini_id"));
                String mini_page = shareData.optString("share_page");
                bundle.putString("mini_type", shareData.optString("mini_type"));
                LogUtils.d("top_floating_share", "before" + mini_page);
                String share_page = "";

                // When "url=" is present, only the text from "url=" onward is checked for '?', so
                // the common params join the embedded url. For example, "p/web?url=h/a" gets "?"
                // plus params, and "p/web?url=h/a?x=1" gets "&" plus params. Without "url=" the
                // whole string is checked. The four branches cover every case, so even an empty
                // share_page becomes "?" plus params.
                if (mini_page.indexOf("url=") != -1 && mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {
                    share_page = mini_page + "&" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") != -1 && !mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {

                    share_page = mini_page + "?" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") == -1 && mini_page.contains("?")){
                    share_page = mini_page + "&" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") == -1 && !mini_page.contains("?")) {
                    share_page = mini_page + "?" + AppUtils.getShareCommonParams(activity);
                }

                LogUtils.d("top_floating_share", "after" + share_page);
                bundle.putString("mini_page", share_page);
                shareIntent.putExtras(bundle);
                startActivityForResult(shareIntent, 87);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;

            case R.id.private_use:
                // 私人订制
                String url = "http://www.family-outing.example/weekend/view/business/book.php?act_id="+act_id+"&" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                LogUtils.d("private_use", url);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;

            case R.id.close_ticket_icon:
            case R.id.ll_ticket_complain:
                AlphaAnimation animation = new AlphaAnimation(1,0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llTicketComplain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setDuration(100);
                // The previous animation is cleared so a repeat tap restarts the fade. The box is
                // only set to GONE once the 100 ms fade ends.
                llTicketComplain.setAnimation(null);
                llTicketComplain.startAnimation(animation);
                break;

            case R.id.ll_bottom_kefu:
                String kefuUrl = "http://www.family-outing.example/ios/weekend/view/service_v2.php?act_id=" +act_id +"&" + AppUtils.getCommonParams(activity);
                LogUtils.d("DetailActivity","ll_bottom_kefu-->" + kefuUrl);
                Intent kefuIntent = new Intent(activity, MyBoxActivity.class);
                kefuIntent.putExtra("url", kefuUrl);
                startActivity(kefuIntent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;

            case R.id.bt_float_buy:
                // purchase runs only while tmpClick is false.
                if (!tmpClick) {
                    purchase();
                }
                break;

            case R.id.ll_more_clause_click: //控制更多条款的展开收起
                // The expand state is read back from the label text, so these strings must match
                // exactly what is set below and any initial text.
                if (tvMoreClause.getText().toString().equals("展开")) {
                    tvMoreClause.setText("收起");
                    // Drawables are loaded once and shared with the ticket list toggle.
                    // setCompoundDrawables draws nothing without bounds, so bounds are set here.
                    if (arrowUpDrawable == null) { //收起icon
                        arrowUpDrawable = activity.getResources().getDrawable(R.drawable.arrow_up);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
                    }
                    tvMoreClause.setCompoundDrawables(null,null,arrowUpDrawable,null);
                    tvMoreClause.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                    // This removes the line limit. Collapsing restores 4 lines with an ending
                    // ellipsis.
                    tvClauseContent.setMaxLines(Integer.MAX_VALUE);
                    tvClauseContent.requestLayout();
                } else {
                    tvMoreClause.setText("展开");
                    if (arrowDownDrawable == null) { //展开icon
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMoreClause.setCompoundDrawables(null,null, arrowDownDrawable,null);
                    tvMoreClause.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                    tvClauseContent.setMaxLines(4);
                    tvClauseContent.setEllipsize(TextUtils.TruncateAt.END);
                    tvClauseContent.requestLayout();
                }
                break;

            case R.id.ll_more_click: // 显示更多门票

                // The child count is the state: exactly 10 means collapsed and more than 10 means
                // expanded. With fewer than 10 neither branch runs, but message 2 is still sent.
                if (llTicketSortContent.getChildCount() == 10) {
                    notifyTicketSortData(0,false);

                    tvMore.setText("收起");
                    if (arrowUpDrawable == null) { //收起icon
                        arrowUpDrawable = activity.getResources().getDrawable(R.drawable.arrow_up);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null,null,arrowUpDrawable,null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }
                else if(llTicketSortContent.getChildCount() > 10){
                    notifyTicketSortData(1,false);

                    tvMore.setText("更多票种");
                    if (arrowDownDrawable == null) { //展开icon
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null,null, arrowDownDrawable,null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }

                timeHandler.sendEmptyMessageDelayed(2,500);
                break;

            case R.id.text_ask:
            case R.id.text_ask_1:
                // 提问
                Bundle askBundle = new Bundle();
                askBundle.putString("act_id", act_id);
                askBundle.putString("act_title", actTitle);
                askBundle.putString("store_id", store_id);
                CommonUtils.checkLogin(activity, AskListActivity.class, askBundle, 3, 0);
                break;

            case R.id.top_title_1:
                changeTop(0);
                // The tab highlight, scrollState and border hint change together on each tab tap.
                scrollState = 0;
                slv_scroll.smoothScrollTo(0,0);
                ( borderTxt).setText("上拉查看详情");
                break;
            case R.id.top_title_2:
                changeTop(1);
                scrollState = 1;
                // While borderBottom is still 0, the view jumps to y = 1 before the smooth scroll
                // to 0.
                if (borderBottom == 0)
                    slv_scroll.scrollTo(0,1);

                slv_scroll.smoothScrollTo(0,borderBottom);
                ( borderTxt).setText("下拉查看票种");
                break;
            case R.id.top_title_3:
            case R.id.ll_comment_top:
            case R.id.ll_comment_list:
                goToAppraiseActivity();

                break;


            
            case R.id.ll_fun_vip:
                // Nothing opens while funVipUrl is null or empty.
                if (TextUtils.isEmpty(funVipUrl)) {
                    break;
                }
                Intent funIntent = new Intent(this, MyBoxActivity.class);
                funIntent.putExtra("url", funVipUrl);
                startActivity(funIntent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                break;

            // The spinner is shown and the reload button hidden before loadData, so the button
            // cannot be seen during the request.
            case R.id.reload:
                detailLoading.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                loadData();
                break;
        }

        // This is checked after the switch, so it still falls under the click throttle.
        if (v.getId() == R.id.ll_store_box_head) {
            Intent storeIntent = new Intent(activity, DetailStoreActivity.class);
            storeIntent.putExtra("key_store_num", storeNum);
            storeIntent.putExtra("key_act_id", act_id);
            startActivity(storeIntent);
            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
        }
    }

    // 优惠券
    private void showCoupons() {
        // The dialog is only added when at least one coupon exists. commitAllowingStateLoss lets
        // it be added even after state has been saved, and in that case it is not restored.
        if (coupons != null && coupons.length() > 0) {
            Bundle mBundle = new Bundle();
            mBundle.putString("key_coupon", coupons.toString());
            mBundle.putString("key_origin", "DetailActivity");
            DetailCouponDialogFragment couponDialogFragment = DetailCouponDialogFragment.newInstance(mBundle);
            getSupportFragmentManager().beginTransaction().add(couponDialogFragment, couponDialogFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    // 去往评价列表
    private void goToAppraiseActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("comment_type", commentType);
        bundle.putString("act_id", act_id);
        bundle.putString("store_id", store_id);
        bundle.putString("order_id", orderId);
        bundle.putString("act_pic", actPic);
        bundle.putString("act_title", actTitle);
        bundle.putString("act_price", actPrice);
        bundle.putString("act_ticket", actTicket);
        CommonUtils.checkLogin(activity, AppraiseListActivity.class, bundle, 3, 0);
    }


    private void purchase() {
        // btnDirect 1 means an order still has to be built; any other value pays directly with
        // payInfo.
        if (btnDirect == 1) {//需要登录
            String mobileState = SPUtils.getString(activity, "mobile_state", "0");
            // A missing or "0" mobile_state means no bound phone, so login runs first and its
            // result (1001) triggers a reload.
            if ("0".equals(mobileState) || "".equals(mobileState)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("need_phone", 1);
                intent.putExtra("third_show", 1);
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_none);
            } else {
                buildOrder();
            }
        } else {//否则走支付流程
            Intent intent = new Intent(activity, OrderPayActivity.class);
            intent.putExtra("order_id", payInfo.optString("pay_id"));
            intent.putExtra("order_price", payInfo.optString("price"));
            intent.putExtra("order_title", payInfo.optString("name"));
            intent.putExtra("order_ticket", payInfo.optString("ticket_name"));
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
        }
    }

    private void buildOrder() {
        if (orderInfos == null) {
            ToastUtils.showToast(activity, "数据异常");
            return;
        }

        dat = detailData.optJSONObject("data");
        // The server's min_version is compared as an integer, so getIntVersionName must return a
        // plain integer string or parseInt throws.
        if (dat != null && dat.optInt("min_version") > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
            MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
            dialog.setMyDialogClickListener((view, dialog12) -> {
                if (view.getId() == R.id.dialog_ok) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.app-host.example/weekend/cashier/down/babyweekend.php");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            dialog.show();
            return;
        }

        tickets = orderInfos.optJSONArray("ticket");
        // A single ticket goes straight to order submit unless isZero forces the list screen.
        if (tickets != null && tickets.length() == 1 && !isZero) {
            skipToSubmit();
        } else {
            Intent intent = new Intent(activity, TicketListActivity.class);


            LogUtils.e("TCK", "" + orderInfos.toString());
            // Payload size in whole KB by integer division, so 21503 bytes gives 20 and stays in
            // the Intent, while 21504 bytes gives 21 and goes to a file.
            int size = orderInfos.toString().getBytes().length / 1024;
            if (size > 20) {//大于20kb
                JSONObject tempObj = orderInfos;
                intent.putExtra("useExt", true);
                // Large JSON is written to a per-activity file and the receiver is told by
                // "useExt" to read it there instead of from the Intent extras.
                JSONObject readJsonObject = FileUtils.readJsonObjectData(activity, "bigObj_act_id_tl_" + act_id);
                // Writes only when the stored copy is missing or its text differs, so an unchanged
                // payload is not rewritten.
                if (readJsonObject == null || !readJsonObject.toString().equals(tempObj.toString())) {
                    FileUtils.saveJSONObjectData(activity, "bigObj_act_id_tl_" + act_id, tempObj);
                }
            } else {
                intent.putExtra("useExt", false);
                intent.putExtra("ticket_list", orderInfos.toString());
            }


            intent.putExtra("tickets", tickets.toString());
            intent.putExtra("is_vip_ticket", isInitVipAct);
            intent.putExtra("cur_type", 0);
            intent.putExtra("act_id", act_id);
            if (dat != null) {
                intent.putExtra("act_type", dat.optInt("act_type"));
            }
            intent.putExtra("activityfrom", 1);//活动详情跳转

            intent.putExtra("origin", origin);
            intent.putExtra("need_store", dat.optInt("need_store"));

            intent.putExtra("stores", storeInfo.toString());

            intent.putExtra("is_zero", isZero);
            // isZero is passed once and then cleared, so the next purchase can take the
            // single-ticket shortcut again.
            isZero = false;

            intent.putExtra("key_check_traveler", checkTraveler);

            intent.putExtra("order_from", orderFrom);

            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these screens returning result 1 means order or login state changed, so the
        // detail is reloaded.
        if ((requestCode == 1001 || requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == 1) {
            loadData();
            // After a payment the user leaves this screen as well.
            if (data != null && data.getBooleanExtra("payReturn", false)) {//支付后返回
                //返回
                onBackPressed();
            }
        } else if (resultCode == 5) {
            String mobile_type = DeviceUtils.getDeviceModel();
            String user_id = SPUtils.getString(activity, "user_id", "0");
            String version = AppUtils.getIntVersionName(activity);
            String cityCode = SPUtils.getString(activity, "home_city_code", "");
            String lat = SPUtils.getString(activity, "cur_lat", "0");
            String lng = SPUtils.getString(activity, "cur_lng", "0");
            final String temp_url = url + user_id + "&mobile_udid=" + phoneImei
                    + "&mobile_type=" + mobile_type
                    + "&version=" + version
                    + "&act_id=" + act_id
                    + "&store_id=" + store_id
                    + "&city_id=" + cityCode
                    + "&lat=" + lat
                    + "&lon=" + lng
                    + "&mix_id=" + SPUtils.getString(activity, "mix_id", "")
                    + "&origin=" + getIntent().getIntExtra("origin", 1);
            LogUtils.i("cwt", "活动详情url:" + temp_url);
            HttpUtils.getInstance(activity).doAsyncGet(temp_url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200 && response != null && "1".equals(response.optString("ret"))) {
                        detailData = response;
                        JSONObject datas = response.optJSONObject("data");
                        if (datas != null) {
                            JSONObject replyObj = datas.optJSONObject("reply");
                            if (replyObj != null)
                                refreshComments(replyObj);
                        }
                    }
                }
            });
        }
        LogUtils.d("DetailActivity", requestCode + "");
        // sharestatus is static and set outside this method; resetting it stops a later result
        // with code 87 from reporting the same share twice.
        if (requestCode == 87 && sharestatus == 1) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            detailStatistics();
            sharestatus = 0;
        }

        // Result 309 replays the buy button, resuming the purchase that was interrupted.
        if (requestCode == 309 && resultCode == 309) {
            bt_float_buy.performClick();
        }
        if (requestCode == 313) {
            loadData();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void skipToSubmit() {
        Intent intent = new Intent(activity, OrderSubmitActivityV253.class);
        intent.putExtra("act_id", act_id);
        intent.putExtra("is_pay", orderInfos.optInt("pay"));
        intent.putExtra("show_people", orderInfos.optInt("show_people"));
        intent.putExtra("show_remark", orderInfos.optInt("show_remark"));
        intent.putExtra("title", orderInfos.optString("title"));
        // Index 0 is the only ticket, because this screen is opened only when the array holds
        // exactly one.
        intent.putExtra("time", tickets.optJSONObject(0).optString("message"));
        intent.putExtra("recharge_rule", orderInfos.optString("recharge_rule"));
        intent.putExtra("recharge_data", orderInfos.optJSONObject("recharge_data") != null ? orderInfos.optJSONObject("recharge_data").toString() : "{}");

        int size = tickets.toString().getBytes().length / 1024;
        if (size > 20) {//大于20kb
            intent.putExtra("useExt", true);
            // This key lacks the "_tl_" part used for the ticket-list object, so the two payloads
            // for one act_id never overwrite each other.
            JSONArray readJsonArray = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + act_id);
            if (readJsonArray == null || !readJsonArray.toString().equals(tickets.toString())) {
                FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, tickets);
            }
        } else {
            intent.putExtra("useExt", false);
            intent.putExtra("ticket", tickets.toString());
        }

        intent.putExtra("recvname", orderInfos.optString("recvname"));
        intent.putExtra("mobile", orderInfos.optString("mobile"));
        intent.putExtra("identity", orderInfos.optString("identity"));
        intent.putExtra("traveler", orderInfos.optInt("traveler"));
        intent.putExtra("money", orderInfos.optString("money"));
        intent.putExtra("money_show", orderInfos.optString("show_money"));

        intent.putExtra("id_card", orderInfos.optInt("id_card"));
        intent.putExtra("coupon_num", orderInfos.optInt("coupon_num"));
        intent.putExtra("show_coupon", (orderInfos.optInt("show_coupon") == 1));

        intent.putExtra("need_recvname", orderInfos.optInt("need_recvname"));
        intent.putExtra("need_store", dat.optInt("need_store"));

        LogUtils.d("活动详情跳转", dat.optInt("need_store") + "");

        intent.putExtra("stores", storeInfo.toString());
        if (dat != null) {
            intent.putExtra("act_type", dat.optInt("act_type"));
        }
        intent.putExtra("key_check_traveler", checkTraveler);
        intent.putExtra("origin", origin);
        intent.putExtra("order_from", orderFrom);
        intent.putExtra("vip_first", vip_first);
        intent.putExtra("is_vip_ticket", tickets.optJSONObject(0).optInt("is_vip_ticket"));//票类是否是vip爆款

        intent.putExtra("limit_num", tickets.optJSONObject(0).optInt("limit_num"));//每人限制多少张
        intent.putExtra("service", tickets.optJSONObject(0).optJSONArray("service") != null ? tickets.optJSONObject(0).optJSONArray("service").toString() : "[]");

        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.right_slide_in,
                R.anim.right_slide_none);
    }

    /**
     * doSyncGet blocks, so the share report runs on its own thread and its response is ignored.
     */
    private void detailStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = "https://www.app-host.example/ios/weekend/user_share_stat.php?mobile=105" +
                        "&version=" + AppUtils.getIntVersionName(activity) +
                        "&user_id=" + SPUtils.getString(activity, "user_id", "0") +
                        "&city_id=" + SPUtils.getString(activity, "home_city_code", "0") +
                        "&act_id=" + act_id +
                        "&store_id=" + store_id;
                HttpUtils.getInstance(activity).doSyncGet(url);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, so every visible period is timed.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing collapses every expanded question detail; currentPos -1 means none is open.
        for (int i = 0; i < questionDetailArray.size(); i++) {
            questionDetailArray.get(i).setVisibility(View.INVISIBLE);
            currentPos = -1;
        }

        // Video playback is released on pause so it does not keep running in the background.
        JZVideoPlayer.releaseAllVideos();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes back, nothing else happens.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        // Launches from the splash-screen ad report result 1111 with "fromJD"; the result is set
        // even when back only closes the complaint panel.
        if (orderFrom.equals("闪屏页广告")) {
            Intent intent = new Intent();
            intent.putExtra("fromJD", true);
            setResult(1111, intent);
        }
        // A visible complaint panel is faded out over 100 ms and the screen stays open.
        if (llTicketComplain.getVisibility() == View.VISIBLE) {
            final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llTicketComplain.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alpha.setDuration(100);
            // Any pending animation is cleared first so the fade starts from full opacity.
            llTicketComplain.setAnimation(null);
            llTicketComplain.startAnimation(alpha);
        } else {
            CommonUtils.pushBackHome(activity);
            // Collect toggles flip state each click, so an odd count (for example 3) means a net
            // change the caller must hear about, and an even count means none.
            if (collectClickNum % 2 == 1) {
                Intent intent = new Intent();
                intent.putExtra("collect_change", 1);
                setResult(1, intent);
            }
            finish();
            overridePendingTransition(R.anim.right_slide_none,
                    R.anim.right_slide_out);
        }
    }

    @Override
    protected void onDestroy() {
        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
            timeThread = null;
        }
        for (Timer rowTimer : ticketTimers) {
            rowTimer.cancel();
        }
        ticketTimers.clear();
        // clickData is static and shared by every instance, so destroying any one of them empties
        // it for all.
        clickData.clear();
        // Releases the rich-text cache tied to this activity.
        RichText.clear(activity);
        super.onDestroy();
    }

    private void goToUserInfo(JSONArray users, int pos) {
        Intent intent = new Intent(activity, MyBoxActivity.class);
        // pos must index an object in users, otherwise optJSONObject returns null and the call
        // throws.
        intent.putExtra("url", "https://www.app-host.example/weekend/view/guide/user.php?uid=" + users.optJSONObject(pos).optString("user_id"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }


    /**
     * 加载优惠券
     */
    private void loadCoupons(JSONObject actObj) {
        // A null actObj leaves the previous coupons untouched; an object without "coupons" sets
        // the field to null.
        if (actObj != null) {//可能为空
            JSONArray coupons = actObj.optJSONArray("coupons");
            LogUtils.d("couponsArr", String.valueOf(coupons));
            this.coupons = coupons;
        }
    }


    /**
     * 加载优惠券
     *
     */
    private void loadCouponsNew(final JSONObject couponData){
        ll_act_list_parent = findViewById(R.id.ll_act_list_parent);
        ll_act_list = findViewById(R.id.ll_act_list);

        int width = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30);

        JSONArray data = couponData.optJSONArray("coupons");
        if (data == null) {
            data = new JSONArray();
        }


        LogUtils.d("loadCouponsNew", data.toString());
        if(data.length() > 2){
            size = 2;
        }else {
            if(data.length() == 0){
                ll_act_list_parent.setVisibility(View.GONE);
                return;
            } else {
                size = data.length();
            }
        }
        ll_act_list_parent.setVisibility(View.GONE);
        ll_act_list.removeAllViews();

        final JSONObject[] couponData1 = {new JSONObject()};
        for (int i = 0; i<size; i++){
            View child = inflater.inflate(R.layout.item_coupon, null);

            LinearLayout couponlift = child.findViewById(R.id.coupon_left);
            LinearLayout more_ll = child.findViewById(R.id.more_ll);
            TextView tvPrice = child.findViewById(R.id.coupon_price);
            TextView tvInfo = child.findViewById(R.id.coupon_info);
            TextView coupon_btn = child.findViewById(R.id.coupon_btn);
            LinearLayout invitation_icon = child.findViewById(R.id.invitation_icon);
            TextView inviteInfo = child.findViewById(R.id.invite_info);
            LinearLayout top_parent = child.findViewById(R.id.top_parent);

            if(i == size - 1){
                LinearLayout.LayoutParams  layoutParams =  (LinearLayout.LayoutParams) top_parent.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
            }

            String url = "";
            couponlift.getLayoutParams().width = width*88 / 339;
            if(i == size -1){
                if(data.length() > 2){
                    more_ll.setVisibility(View.VISIBLE);
                    more_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCoupons();
                        }
                    });
                } else {
                    more_ll.setVisibility(View.GONE);
                }
            } else {
                more_ll.setVisibility(View.GONE);
            }

            try {
                couponData1[0] = data.getJSONObject(i);
                LogUtils.d("loadCouponsNew", "couponData-->"+couponData1[0]);
                url = couponData1[0].optString("url");
                tvPrice.setText(couponData1[0].optString("money"));
                tvInfo.setText(couponData1[0].optString("name"));
                if(couponData1[0].optString("invite_desc")!= null &&couponData1[0].optString("invite_desc").length() > 0) {
                    inviteInfo.setVisibility(View.VISIBLE);
                    inviteInfo.setText(couponData1[0].optString("invite_desc"));
                } else {
                    inviteInfo.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) coupon_btn.getLayoutParams();  //取控件textView当前的布局参数
                if(couponData1[0].optInt("is_got") == 0 && couponData1[0].optInt("btn_click") ==0){
                    coupon_btn.setBackgroundResource(0);
                    coupon_btn.setTextColor(Color.parseColor("#939393"));
                    textParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else if(couponData1[0].optInt("btn_click") ==1){
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));

                    coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                    textParams.width = DensityUtils.dp2px(activity, 70);
                } else if(couponData1[0].optInt("btn_click") ==0){
                    coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));

                    coupon_btn.setTextColor(Color.parseColor("#939393"));
                    textParams.width = DensityUtils.dp2px(activity, 70);
                }
                coupon_btn.setText(couponData1[0].optString("btn_msg"));
                int length = couponData1[0].optInt("show_invite_num");
                for (int a = 0;a < length; a++){
                    ImageView imageView = new ImageView(activity);
                    imageView.setBackgroundResource(R.drawable.icon_coupon);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 18), DensityUtils.dp2px(activity, 18));
                    params.setMargins(0,0, DensityUtils.dp2px(activity, 3), 0);
                    imageView.setLayoutParams(params);

                    invitation_icon.addView(imageView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final JSONObject finalCouponData = couponData1[0];
            final String finalUrl = url;
            final int finalI = i;
            final JSONObject finalCouponData1 = couponData1[0];
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if(finalCouponData1.optInt("btn_click") == 0){
                        return;
                    }

                    if(finalUrl.equals("")){
                        final String couponUrl = "http://api.example/ios/weekend/coupon_add.php?coupon_id="+finalCouponData.optString("id")+"&user_id="+ SPUtils.getString(activity, "user_id", "0");
                        LogUtils.e("DetailActivity", "活动详情页领取优惠券url: " + couponUrl);
                        HttpUtils.getInstance(activity).doAsyncGet(couponUrl, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                if (response != null) {
                                    LogUtils.e("DetailCouponAdapter", "response: " + response);
                                    if (response.optInt("ret") == 1 && response.optInt("can_repeat") != 1) {
                                        //已领取
                                        coupon_btn.setText("已领取");
                                        try {
                                            clickData.add(finalCouponData.optInt("id"));
                                            coupons.optJSONObject(finalI).put("btn_click", "0");
                                            coupons.optJSONObject(finalI).put("is_got", "1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_already_get_299));
                                        coupon_btn.setTextColor(Color.parseColor("#939393"));
                                        Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //领取
                                        coupon_btn.setText("领取");
                                        coupon_btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_get_299));
                                        coupon_btn.setTextColor(Color.parseColor("#FF5C03"));
                                        Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "领取失败！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                String msg = "";
                                if(errorResponse != null ){
                                    msg = errorResponse.optString("msg");
                                } else {
                                    msg = "领取失败！";
                                }

                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", finalUrl);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
            ll_act_list.addView(child);
        }

    }


    /**
     * 加载门店
     *
     * @param data
     */
    private void loadEligibleStores(JSONObject data) {
        if (data == null) return;

        storeNum = data.optInt("store_num");


        if (storeNum == 0) {
            llStoreBox.setVisibility(View.GONE);
        } else {
            llStoreBox.setVisibility(View.VISIBLE);
            if (storeNum > 1) {
                tvStoreBox.setText(String.format(Locale.getDefault(), "适用门店(%d)", storeNum));
                tvViewMoreStores.setVisibility(View.VISIBLE);
                llStoreBoxHead.setEnabled(true);
            } else {
                tvStoreBox.setText("适用门店(%d)".substring(0, 4));
                tvViewMoreStores.setVisibility(View.GONE);
                llStoreBoxHead.setEnabled(false);
            }
            final JSONArray arr = data.optJSONArray("stores");

            if (arr == null || arr.length() <= 0) {
                llStoresBox.setVisibility(View.GONE);
                llStoreBox.setVisibility(View.GONE);
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileUtils.saveJSONArrayData(activity, "detail_store_act_" + act_id, arr);
                }
            }.start();


            llStoreBox.setVisibility(View.VISIBLE);

            llStoresBox.removeAllViews();
            llStoresBox.setVisibility(View.VISIBLE);


            for (int i = 0; i < arr.length(); i++) {
                final JSONObject store = arr.optJSONObject(i);
                View child = inflater.inflate(R.layout.item_detail_order_store, llStoresBox, false);

                final String id = store.optString("id");
                final int cate = store.optInt("cate");

                child.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    if(cate !=7){
                        intent.setClass(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", Integer.parseInt(id));
                    } else {
                        intent.setClass(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere","DetailActivity");
                        intent.putExtra("store_id", id);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                RCImageView imgStore = (RCImageView) child.findViewById(R.id.store_img);
                TextView tvStoreName = (TextView) child.findViewById(R.id.text_store_name);
                FlexibleRatingView ratingBar = (FlexibleRatingView) child.findViewById(R.id.rating_bar);
                TextView tvCommentNum = (TextView) child.findViewById(R.id.text_comment_num);
                TextView tvActInfo = (TextView) child.findViewById(R.id.text_act_info);
                View divider = child.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);

                Glide.with(getApplicationContext()).load(store.optString("pic")).apply(new RequestOptions()
                        .placeholder(R.drawable.mendian)).into(imgStore);
                tvStoreName.setText(store.optString("name"));
                ratingBar.setScores(Float.parseFloat(store.optString("score")));
                tvCommentNum.setText(store.optString("reply_num"));
                tvActInfo.setText(store.optString("act_info"));

                // only the first store is shown
                if (i > 0) return;

                llStoresBox.addView(child);
            }

        }

    }

    private void loadRecommendationByLocation(JSONArray data) {

        if (data == null || data.length() <= 0) {
            return;
        }

        for (int i = 0; i < data.length(); i++) {
            final JSONObject activity = data.optJSONObject(i);
            View child = inflater.inflate(R.layout.item_detail_order_recommend, null, false);

            final String id = activity.optString("act_id");
            child.setOnClickListener(v -> {
                Intent intent = new Intent(this.activity, DetailActivity.class);
                intent.putExtra("act_id", id);
                intent.putExtra("act_type", "3");
                intent.putExtra("origin", 8);
                intent.putExtra("order_from", "活动详情页相关活动推荐");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });

            RCImageView imgAct = (RCImageView) child.findViewById(R.id.img_act);
            TextView tvActName = (TextView) child.findViewById(R.id.text_act_name);
            TextView tvActPrice = (TextView) child.findViewById(R.id.text_act_price);
            TextView tvActInfo = (TextView) child.findViewById(R.id.text_act_info);
            View divider = child.findViewById(R.id.divider);

            Glide.with(getApplicationContext()).load(activity.optString("img")).apply(new RequestOptions()
                    .placeholder(R.drawable.head_default)).into(imgAct);
            tvActName.setText(activity.optString("title"));
            LogUtils.d("priceprice",activity.optString("price"));
            tvActPrice.setText(activity.optString("price"));

            tvActInfo.setText(activity.optString("info"));


            if (i == 2){
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            if (i > 2) break;
        }


    }


    private void loadVip(JSONObject data) {
        if (data == null) return;


        vipInfo = findViewById(R.id.vip_info);
        llVip = findViewById(R.id.vipLL);
        vipPrice = findViewById(R.id.vip_price);
        icReturn = findViewById(R.id.ic_return);
        final JSONObject vipObj = data.optJSONObject("vip_info");

        LogUtils.d("loadVip",String.valueOf(vipObj));
        if(vipObj!=null ){
            int is_show = vipObj.optInt("is_show");
            int is_vip = vipObj.optInt("is_vip");
            llVip.setVisibility((is_show == 1) ? View.VISIBLE : View.GONE);
            icReturn.setVisibility((is_vip == 1) ? View.VISIBLE : View.GONE);
            vipPrice.setVisibility((is_vip == 1) ? View.GONE : View.VISIBLE);
            vipInfo.setText(vipObj.optString("remark"));
            vipPrice.setText(vipObj.optString("btn"));

            llVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", vipObj.optString("url"));
                    startActivity(intent);
                }
            });

        } else {
            llVip.setVisibility(View.GONE);
        }


    }

    private void loadTag(JSONObject data){
        if (data == null) {
            titleBoxLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 15);
            return;
        }
        titleBoxLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 0);

    }

    private class MyURLSpan extends ClickableSpan {

        private String mUrl, mColor;
        private String actId;

        MyURLSpan(String url) {
            String userId = SPUtils.getString(activity, "user_id", "0");
            String qqId = SPUtils.getString(activity, "qq_id", "0");
            String version = AppUtils.getIntVersionName(activity);
            Uri uri = Uri.parse(url);
            mColor = uri.getQueryParameter("color");
            if (mColor != null && mColor.length() > 0) {
                mColor = "#" + mColor;
            } else {
                mColor = "#06A0E7";
            }

            if ((url.contains("view.php") && url.contains("act_id"))) {
                actId = Uri.parse(url).getQueryParameter("act_id");
            }
            if (TextUtils.isEmpty(actId)) {
                if (url.contains("?")) {
                    url += "&user_id=" + userId + "&qq_id=" + qqId + "&version=" + version;
                } else {
                    url += "?user_id=" + userId + "&qq_id=" + qqId + "&version=" + version;
                }
            }


            mUrl = url;
        }

        @Override
        public void onClick(@NonNull View widget) {

            Intent intent = new Intent();
            if (TextUtils.isEmpty(actId)) {
                intent.setClass(activity, MyBoxActivity.class);
                intent.putExtra("url", mUrl);
            } else {
                intent.setClass(activity, DetailActivity.class);
                intent.putExtra("act_id", actId);
                intent.putExtra("origin", 1);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor(mColor));   // 设置链接文字颜色

        }
    }

    public static boolean isDestroy(Activity mActivity) {
        if (mActivity== null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
