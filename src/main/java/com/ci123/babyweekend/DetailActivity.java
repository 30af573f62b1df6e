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
    private int textViewHeight;
    /**
     * The query ends with "user_id=", so whatever is concatenated onto this string becomes the
     * user_id value.
     */
    private String url = "http://www.weekend-app.example/ios/weekend/act_info_v49.php?mobile=105&user_id=";
    private String act_id = "";
    private String store_id = "";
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
    private MyScrollView slv_scroll;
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
    private int storeNum;
    private ImageView commentIconBg;

    private ArrayList<Point> pointList = new ArrayList<>();
    private ArrayList<Point> singlePointList = new ArrayList<>();

    LinearLayout addressNav;
    private int btnDirect = 1;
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

    private int origin = 1;
    private int appH = 0;
    private float moveOldY = 0.0f;
    private float moveNewY = 0.0f;
    private float downScrollY = 0.0f;

    private DetailBannerAdapter detailBannerAdapter;
    private DetailBannerAdapter detailTicketBannerAdapter;
    private ViewPagerForAdaptive detailBannerNew;
    private ViewPagerForAdaptive detailTicketBanner;
    private View.OnClickListener ticketClickListener;


    private int touchState = 2;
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

    RadiusCardView card_view;
    View viewLine;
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
    private JSONObject detailData = null;
    JSONArray tempStoreArr;
    private int page = 0;

    int imgW;
    int imgH;

    private String funVipUrl;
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
    private TextView bt_float_buy;
    private TextView buyNow;
    ImageView icReturn;
    LinearLayout hunderdDialog;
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
    private int actCate=0;
    private boolean isYanXue=false;
    private boolean isBottomShow=false;
    private boolean isBtnClick = true;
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
    private LinearLayout llTicketComplain;
    private View llTicketDivider;
    private LinearLayout llTicketSort;
    private LinearLayout llTicketSortContent;
    private LinearLayout llHeadOther;
    private LinearLayout llComment;
    private LinearLayout llNoAsk;
    private LinearLayout llNoAskAndComment;
    private View llNoAskAndCommentView;
    private LinearLayout llNoComment;
    private LinearLayout llVip;
    private ImageView reload;
    private TextView tvCurTime;
    int mNum=0;
    private TextView tvStoreBox;

    private LinearLayout ageInfo;
    private TextView ageStr;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private ImageView back2;
    private ImageView bannerDefault;
    private FrameLayout banner_fl;
    private RelativeLayout bottomBox;
    private CustomWebView contView;
    private View contViewDiver;
    LinearLayout end_buy;
    LinearLayout navBox;
    private boolean hasAsk;
    private boolean hasComment;
    private LayoutInflater inflater;
    int isVipAct;
    boolean isrefreshComm;
    private ImageView musicBtn;
    private DisplayImageOptions options;
    private DisplayImageOptions uOption;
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

    private Timer mTimer;
    private Timer mTimer294;

    /**
     * Starts one full height of the view below its final place and moves up to the final place, so
     * the view slides in from below.
     */
    private Animation myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private List<TextView> titleList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();
    private int curTop = 0;
    private List<MyVideoPlayer298> videoPlayer298List = new ArrayList<>();
    private boolean hasVideo = false;
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<View> bannerView = new ArrayList<>();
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
    boolean isHundredShow = false;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
}
