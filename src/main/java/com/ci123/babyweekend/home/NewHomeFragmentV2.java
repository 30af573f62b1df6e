package com.ci123.babyweekend.home;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.RecommendModel;
import com.ci123.babyweekend.adam.MyHomeHotAdapter;
import com.ci123.babyweekend.adapter.Home4CateAdapter;
import com.ci123.babyweekend.adapter.HomeListAdapterV5;
import com.ci123.babyweekend.adapter.RecommendAdapter;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.home_vicinity.HomeVicinityAdapterUnexpected;
import com.ci123.babyweekend.home_vicinity.bean.HomeVicinityBean;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.model.HomeListCouponStateHolder;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.recycler.BaseRecyclerView;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.view.MyGifImageView;
import com.ci123.babyweekend.web.TBSFrame;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.umeng.message.PushAgent;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeFragmentV2 extends BaseFragment
        implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    private static final String TAG = "NewHomeFrag";

    /**
     * Message.what codes for the handler. Each must stay distinct so that a refresh, load-more or
     * stop message is never handled as another kind.
     */
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int WHAT_DID_STOP = 3;
    private static final int WHAT_DID_NO_MORE = 5;
    private static final int WHAT_GET_USERINFO_SUCCESS = 6;
    private static final int WHAT_DID_REFRESH2 = 7;
    private static final int WHAT_DID_MORE2 = 8;
    private static final int WHAT_DID_REFRESH4 = 9;
    private static final int WHAT_DID_MORE4 = 10;

    private static final int COUPON_RECOMMEND_TYPE = 4;

    /**
     * Permission request codes. They must stay distinct from each other so a result callback can
     * tell which request it belongs to. They must also stay within 16 bits, the range fragments
     * accept for request codes.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1001;
    private static final int REQUEST_CAMERA_PERMISSION = 2000;
    private static final int REQUEST_CODE_PERMISSION_GROUP = 3000;

    private static final int[] bgs2 = {R.drawable.home_special1_v2, R.drawable.home_special2_v2, R.drawable.home_special3_v2};

    /**
     * These static fields belong to the class, not the fragment. They are shared by every instance
     * and keep their values when the fragment is recreated.
     */
    public static boolean had_login = false;

    public static List<String> tips = new ArrayList<>();

    public static int top;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private View headerView;
    private int headerViewHeight;

    private LinearLayout llHead;
    private LinearLayout llHeadChunk;
    private FrameLayout.LayoutParams headChunkLayoutParams;

    private LinearLayout.LayoutParams userInfoRightParams1;
    private LinearLayout.LayoutParams userInfoRightParams2;

    private FrameLayout newTopParentBox;
    private int newTopParentBoxHeight;
    private FrameLayout newTopBox;
    private LinearLayout llUserInfoRight1;
    private LinearLayout llUserInfoRight2;
    private FrameLayout newTopBox2;
    private FrameLayout.LayoutParams topBgLayoutParams;
    private ImageView imgTopBg;

    private LinearLayout act_ll;

    private View listTab1bg;
    private View listTab2bg;
    private View listTab3bg;
    private View listTab4bg;
    private FrameLayout.LayoutParams listParams;
    private LinearLayout listCenterTabHeaderBox;

    private MyGifImageView headAdvertV250;
    private CardView headAdvertContainer;

    private LinearLayout cityBox;
    private FrameLayout listTab1;
    private TextView listTab1text;
    private FrameLayout listTab2;
    private TextView listTab2text;
    private FrameLayout listTab4;
    private TextView listTab4text;
    private FrameLayout listTab3;
    private TextView listTab3text;

    private FrameLayout listTabOver1;
    private TextView listTabOver1text;
    private FrameLayout listTabOver2;
    private TextView listTabOver2text;
    private FrameLayout listTabOver4;
    private TextView listTabOver4text;
    private FrameLayout listTabOver3;
    private TextView listTabOver3text;

    private TextView tab4RedDot;
    private TextView tab4RedOverDot;

    private FrameLayout listTabOver5;
    private LinearLayout listTabOverBox;
    private LinearLayout llTabOver;
    private PopupWindow popup;

    private View listTabOver1bg;
    private View listTabOver2bg;
    private View listTabOver3bg;
    private View listTabOver4bg;
    private boolean listAtop;

    private boolean toggle;
    private boolean ctrl;
    private boolean flagWeb;
    private LinearLayout
            llUserinfoTip;
    private ImageView ivCloseTip;
    private TextView tvUserinfoTip;
    private int showTipNum;
    private ImageView titleImg;
    private TextView titleName;
    private Button gzBtn, shBtn, xaBtn, njBtn, bjBtn, chinaBtn;

    private List<JSONObject> dataList;

    private LinearLayout moreLL;
    private XListView homeListView;

    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
    private List<JSONObject> bannerList;
    private int bannerHeight;

    private LinearLayout nearMallLL;

    JSONObject nearMallData;

    private int curPager;
    private int cityCode;
    private int changeType;
    private Point point;
    private boolean flag_flip, requestPermissionFirst;

    private List<String> bannerListUrl;

    private List<JSONObject> newsData;
    private int curNewsPosition;

    private String phoneImei;
    JSONObject locationObj;

    private boolean scrollDown;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. It is a long so it can be compared
     * directly with System.currentTimeMillis() values.
     */
    private static final long tenMin = 10 * 60 * 1000;

    private boolean fromCityChange;

    private int mCurrentfirstVisibleItem;
    private String longitude, latitude, cityStr;
    String cityIdFast, cityNameFast;

    private boolean loginCheck;

    /**
     * Blank final field: every constructor must assign it exactly once, or the class will not
     * compile.
     */
    private final int REQUEST_PERMISSION_CODE_HOMEFRAGMENT_READ_EXTERNAL_STORAGE;

    private HomeActivity activity;
    private boolean isCityNameValid;

    public int showEdu;
    public int showAmusementPark;
    public int showHandWork;
    public int showPerformance;

    boolean isFirst;
    /**
     * Boxed Boolean, so it is null until assigned; reading it as a plain boolean before that
     * throws a NullPointerException.
     */
    Boolean isEmpty;

    private MyGridView cateGrid;
    public List<HomeCateModel> cateData;

    private TextView topMall;
    private TextView middleMall;

    private Home4CateAdapter cateAdapter;
    private boolean isScrollTop = false;
    private RecommendAdapter recommendAdapter;
    private List<RecommendModel> models;
    private RecyclerView recyclerRecommend;
    private int recyclerRecommendHeight;
    private List<HomeListCouponStateHolder> holders;
    private LinearLayout specialBox;

    private HorizontalScrollView horizontalScrollView;
    private int counter;
    private JSONArray specialJsonArray, cateJsonArray;

    LinearLayout hotSelling;
    ImageView hotIcon;
    MyHomeHotAdapter myHomeHotAdapter;
    RecyclerView hotRecycleView;
    JSONArray dataArr;
    public static String REQUEST_FOR_ACCESS = "REQUEST_FOR_ACCESS";

    private long curClick;
    private long curItemClick;

    TextView hotTips;

    RadiusCardView bannerBg;

    private HomeListAdapterV5 adapter;

    private PushAgent mPushAgent;

    private MMKV mmkv;

    private OnRefreshedListener listener;

    private BaseRecyclerView recyclerVicinity;

    private HomeVicinityAdapterUnexpected homeVicinityAdapter;

    private List<HomeVicinityBean> homeVicinityActs;

    private ShowRedDotListener showRedDotListener;

    private HomePageOnScrollListener homePageOnScrollListener;

    ImageView lottieAnimationView;
    List<LottieAnimationView> animationLists;
    private LinearLayout fast_city;

    private boolean isApplyFor;
    private boolean isTop = false;

    private boolean clickToTop = false;

    private SparseArray<ItemRecod> recordSp ;

    private List<TextView> listTabTxtArr;
    private List<View> listTabBgArr;
    private List<TextView> listTabOverTxtArr;
    private List<View> listTabOverBgArr;
    private Integer[] listTabTypeArr;

    private boolean useRemoteGPS=false;
    private int isSkip = 0;

    private int curListTab;
    private int curListTabType;
    private boolean isLoading = false;
    private boolean isClickRed = false;

    private TBSFrame browser;
    private SmartRefreshLayout webRefresh;
    private int statusBarHeight;
    private static final int[] bgs = new int[] {
            R.drawable.bj1,
            R.drawable.bj2,
            R.drawable.bj3
    };

    /**
     * Parsed once when the class is initialized. A malformed colour string would make
     * Color.parseColor throw and fail class initialization, not just one screen. Keep the three
     * entries aligned with the three drawables in bgs and bgs2 if they are chosen by the same
     * index.
     */
    private static final int[] specialItemColors = new int[] {
            Color.parseColor("#fffaf9"),
            Color.parseColor("#fff9f0"),
            Color.parseColor("#f7f8fb")
    };

    private RCImageView imgUserHead, imgUserHead2;
    private TextView tvUserNickName, tvUserAge, tvUserNickName2, tvUserAge2, tvCityName, tvSearchHint, tvSearchHint2, tvCityName2;
    private int realOffset;
    private AnimationDrawable loadingDrawable;
    private ImageView loading;

    private int TOP_BG_OFFSET;

    private SignReceiver receiver;

    private boolean special2;

    private int cityBoxHeight;
    private FrameLayout.LayoutParams cityBoxParams;

    boolean allToTop;
    private String uid;
    private boolean isTopBoxShow;
    private boolean firstScroll;

    /**
     * Silences the lint check that flags a non-static Handler, which can keep the fragment
     * reachable while messages are still queued.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    boolean isMore;
    View.OnClickListener fastCityClick;
    boolean ischange;

    /**
     * Per-item height and top offset, kept in recordSp by an int key. Both default to 0 until
     * measured.
     */
    private class ItemRecod {
        int height = 0;
        int top= 0;
    }

    /**
     * Single callback, invoked on an external listener when a refresh completes.
     */
    public interface OnRefreshedListener {
        void onRefreshed();
    }

    /**
     * Receives the sign-state broadcast and pushes it into the category adapter. cateAdapter is
     * used without a null check, so this receiver must only be registered once cateAdapter has
     * been assigned.
     */
    private class SignReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, so the adapter keeps its current signed state.
            if (null != intent) {
                LogUtils.e("SignReceiver", "receive sign intent.");
                // A missing "is_sign" extra reads as 0, which counts as not signed.
                int is_sign = intent.getIntExtra("is_sign", 0);
                // Only the exact value 1 counts as signed; 0, 2 or any other number all clear the
                // state.
                cateAdapter.setSignedState(is_sign == 1);
            }
        }

    }

}
