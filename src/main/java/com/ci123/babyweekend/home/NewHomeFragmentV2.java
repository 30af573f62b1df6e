/*
 * Drives the app's home screen: a pull-to-refresh list whose header holds a banner, a category
 * grid, theme tiles, hot-sale and nearby-mall strips, and a tab bar that has a floating copy
 * pinned under the top bars. When the stored home city code is "0" the screen shows an embedded
 * web page with quick city buttons instead of the list. Network callbacks for list pages post
 * messages to one Handler, which rebuilds dataList and the coupon state holders that the list
 * adapter reads. onScroll records row heights to estimate scroll distance and animates the header
 * in and out. City, coordinates and user data live in shared preferences, with city also in MMKV,
 * and the request builders read them back.
 */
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
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ci123.babyweekend.dialogfragment.LoadingDialogFragment;
import com.ci123.babyweekend.home.event.LogoutEvent;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.web.BabyWeekendJavaScriptInterface;
import com.ci123.babyweekend.web.TBSWebView;
import com.ci123.babyweekend.web.TBSWebViewClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.Manifest;
import android.animation.ValueAnimator;
import android.widget.AbsListView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LocationUtil;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.RelativeLayout;
import com.ci123.babyweekend.HomeCateActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.StoreListActivity;
import com.ci123.babyweekend.amusementpark.AmusementParkActivity;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.classes.AmapLocation;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import java.util.HashMap;
import java.util.Map;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.util.ToastUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import org.apache.http.Header;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.banner.BannerViewHolderCreator;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.bumptech.glide.request.RequestOptions;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.ci123.babyweekend.QrScanActivity;
import com.ci123.babyweekend.overrideview.MyTimeDialog;
import android.content.IntentFilter;
import android.net.Uri;
import androidx.annotation.Nullable;
import java.util.Iterator;

/*
 * This file is an excerpt of the home fragment class. It covers the list-to-top
 * switch, the city box and user info defaults, the web/list content mode,
 * back navigation, and the sign-state receiver and helper types.
 * Members used here but declared elsewhere in the class:
 *   private void startRefresh()
 */
public class NewHomeFragmentV2 extends BaseFragment
        implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    /**
     * Inflated by initView only while it is null; later onCreateView calls hand back this same
     * tree after detaching it from its old parent, so the view lookups below always run against
     * one layout.
     */
    private View rootView;
    /**
     * Main list. initView adds headerView as its header, installs adapter, and registers this
     * fragment as its refresh, load-more, item-click, scroll, direction and scroll-update
     * listener.
     */
    private XListView homeListView;
    /**
     * Built in initView over dataList, point and holders. The handler edits those lists in place
     * and then calls notifyDataSetChanged; a tab-1 refresh also forwards the four category flags
     * to it.
     */
    private HomeListAdapterV5 adapter;
    /**
     * Labels of the third tab in the in-list bar and in the floating bar. The user-info message
     * rewrites both to the child's age band, and getOrderFrom reads the in-list label when tab 3
     * is current.
     */
    private TextView listTab3text, listTabOver3text;
    /**
     * Raw text of the last city-list response received by initHead, passed as the key_city extra
     * whenever CityChangeActivity is opened. It stays null until that request succeeds.
     */
    private String cityStr;
    /**
     * Name and id set by a quick city button just before they are saved and passed to cityChange.
     */
    String cityNameFast, cityIdFast;
    /**
     * The host cast to HomeActivity in initView; the cast fails for any other host. It serves as
     * the Context for preferences, inflation and intents.
     */
    private HomeActivity activity;
    private Context context;

    /**
     * flagWeb true means the embedded web page is shown and the list hidden; initView starts it as
     * true when the stored home city code is "0", and changeContentMode stores each later value.
     * fromCityChange is raised after a city is picked in CityChangeActivity so the next user-info
     * message shows MyApplication.currentCityName instead of the stored name, then cleared.
     */
    private boolean flagWeb = false, fromCityChange = false;
    /**
     * Source of the last city change: 0 for a row in cityBox, 1 for a quick city button or the
     * city picker. homeCity reads home_city_code when it is 0 and c_city_code otherwise.
     */
    private int changeType;


    private final int REQUEST_PERMISSION_CODE_HOMEFRAGMENT_READ_EXTERNAL_STORAGE = 100;

    /**
     * Category flags copied from the "cate" object of a tab-1 refresh. The grid click handler
     * checks showPerformance for id 1 and showEdu for id 7: a value of 1 opens the dedicated
     * screen, anything else HomeCateActivity.
     */
    public int showEdu = 0;//早教
    public int showAmusementPark = 0;//游乐场
    public int showHandWork = 0;//手工
    public int showPerformance = 0;//演出

    /**
     * Data behind the five-column category grid. initCateData clears and refills this list in
     * place, and callers then notify cateAdapter, which initHead built over it.
     */
    public List<HomeCateModel> cateData = new ArrayList<>();
    /**
     * Remembers which goToTop state the web scroll listener sent last, so the host is told only
     * when the web scroll crosses 1080 px, not on every scroll event.
     */
    boolean allToTop = false;
    /**
     * Last city-list response parsed by getCityInfo. Its location callback walks the nested data
     * arrays of this object when matching the located address against city names.
     */
    JSONObject locationObj = null;
    /**
     * Header animations replayed each time the header slides back in or the list jumps to a tab.
     */
    List<LottieAnimationView> animationLists = new ArrayList<LottieAnimationView>();

    /**
     * Numeric form of the home city code: parsed from preferences in initView and again in
     * cityChange, where an empty id gives 0. The quick city buttons also set it directly.
     */
    private int cityCode = 0;
    /**
     * uid is "0" when nobody is logged in; initView reads it with that default, while
     * updateUserInfo reloads it with an empty default before building its request. phoneImei is
     * the stored device id, replaced when the phone-state permission is granted.
     */
    private String uid = "0", phoneImei = "";
    /**
     * Rows of the main list. Refresh messages clear it before refilling; load-more messages
     * append, and for tabs 2 to 4 rows whose id is already present are skipped.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    /**
     * One holder per coupon row (recommend_type 4), created with the row index and 0. It is
     * cleared together with dataList on refreshes of tabs 1 to 3 and handed to the adapter in
     * initView.
     */
    private List<HomeListCouponStateHolder> holders = new ArrayList<HomeListCouponStateHolder>();
    /**
     * Page number sent with list requests: startRefresh sets it to 1 and onLoadMore increments it
     * before building its URL, so the first load-more asks for page 2.
     */
    private int curPager = 1;
    /**
     * Coordinates given to the list adapter, x holding longitude and y latitude. initView seeds
     * them from cur_lng and cur_lat, and the user-info message replaces them with the server's
     * values when neither is "0".
     */
    private Point point = new Point();
    /**
     * 是否使用远程定位
     */
    //flag_flip是否要改变padding
    private boolean useRemoteGPS, flag_flip = true;
    /**
     * 定位
     **/
    //经度
    //纬度
    private String latitude, longitude;

    /**
     * Data of the horizontal recommend strip; RecommendAdapter is built over it in initView.
     */
    private List<RecommendModel> models = new ArrayList<>();

    /**
     * Written together with ConstantsUtils.IS_TOP_BOX_SHOW: true while the top bars are expanded,
     * false after the header is slid out or the list jumps to a tab.
     */
    private boolean isTopBoxShow = true;
    private boolean firstScroll = true;


    private List<HomeVicinityBean> homeVicinityActs = new ArrayList<>();
    /**
     * True after onScroll has slid the header out. dealwithTop runs only while it is set, and each
     * slide-back path clears it.
     */
    private boolean isTop = false;
    /**
     * Starts true. The onScroll branch for a list that was jumped to a tab and then scrolled back
     * restores the header flags once, clears this, and returns early on every later pass.
     */
    private boolean clickToTop = true;

    /**
     * Containers to the right of the avatars in both top bars; their left margin is 12 dp for the
     * logged-out default and 5 dp once user info arrives.
     */
    private LinearLayout llUserInfoRight1, llUserInfoRight2;
    private LinearLayout.LayoutParams userInfoRightParams1, userInfoRightParams2;

    /**
     * Default MMKV instance, obtained in initView. City name and code are written here alongside
     * SharedPreferences, and loadWebAct reads the code from here.
     */
    private MMKV mmkv;
    /**
     * Height and top of each list row as last seen by onScroll, keyed by adapter position;
     * getScrollY sums them to estimate scroll distance.
     */
    private SparseArray<ItemRecod> recordSp = new SparseArray<>(0);

    /**
     * Labels and underline views of the four in-list tabs and the four floating tabs, in tab
     * order. changeListData reads them at index tab - 1, so initHead must fill them in order 1 to
     * 4 and onCreateView clears them before a rebuild.
     */
    private List<TextView> listTabTxtArr = new ArrayList<>();
    private List<View> listTabBgArr = new ArrayList<>();
    private List<TextView> listTabOverTxtArr = new ArrayList<>();
    private List<View> listTabOverBgArr = new ArrayList<>();
    /**
     * Type value sent with list requests, indexed by tab - 1. The user-info message overwrites
     * index 2 with 2, 3 or 4 by the child's age; the value at index 3 is never sent, because the
     * tab-4 URL carries no type.
     */
    private Integer[] listTabTypeArr = new Integer[]{0, 1, 2, 5};
    /**
     * Tab now showing, 1 to 4. Clicking the tab that is already showing does nothing.
     */
    //当前列表tab值
    //0:都不是1：推荐2：附近3：全部分类4：好物
    private int curListTab = 1;
    //当前列表分类值
    private int curListTabType = 0;
    /**
     * Status bar height in px, subtracted together with realOffset from the tab bar's screen
     * position in onScroll.
     */
    private int statusBarHeight = 0;//状态栏高度

    /**
     * True only while the first location lookup runs. The search box refuses to open while it is
     * set.
     */
    //刷新位置是否正在加载
    private boolean isLoading = false;
    /**
     * Whether the pending location request is the first-run lookup; onPermissionGranted and
     * onPermissionDenied read it to decide between a fallback with refresh and a simple header
     * reset.
     */
    private boolean requestPermissionFirst = false;

    /**
     * Avatars in the two top bars. The user-info message loads the server avatar into the first
     * only; loadDefaultUserInfo puts the default into both.
     */
    private RCImageView imgUserHead, imgUserHead2;
    //城市名字
    private TextView tvUserNickName, tvUserAge, tvUserNickName2, tvUserAge2, tvCityName, tvSearchHint, tvSearchHint2, tvCityName2;

    private List<String> bannerListUrl = new ArrayList<>();
    /**
     * Banner items shown by bannerViewPager; the page click listeners index this list by page
     * position and ignore clicks while it is empty.
     */
    private List<JSONObject> bannerList = new ArrayList<>();

    private List<JSONObject> newsData = new ArrayList<>();

    private int curNewsPosition = 0;

    /**
     * Code of the tip last slid in by showUserinfoTip (1 login, 4 bind mobile, 0 none), so the
     * same tip is not animated in twice in a row.
     */
    private int showTipNum = 0;
    /**
     * Lets only one of onResume and onActivityResult run the post-login steps; each sets it and a
     * delayed runnable clears it 2 s later.
     */
    private boolean loginCheck = false;

    /**
     * 当前城市名称是否有效
     */
    //返回的城市名称是否有效
    private boolean isCityNameValid = true;

    /**
     * Sink for list and user-info responses. Each message first reapplies
     * changeContentMode(flagWeb) and ends with homeCity("2"). Refresh messages replace dataList,
     * load-more messages append, and each list case ends by stopping the refresh or load-more
     * indicator.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so each response re-applies the current
            // mode; on its first pass with an empty dataList it also calls startRefresh.
            changeContentMode(flagWeb);
            switch (msg.what) {
                // Tab-1 refresh: the payload carries category flags under "cate" and rows under
                // "lists".
                case WHAT_DID_REFRESH:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH");
                    JSONObject object = (JSONObject) msg.obj;

                    LogUtils.d("WHAT_DID_REFRESH", object.toString());
                    LogUtils.d("首页列表", object.toString());
                    JSONObject cateObject = object.optJSONObject("cate");
                    // Flags change only when "cate" is present; otherwise the previous response's
                    // values stay in force.
                    if (cateObject != null) {
                        showEdu = cateObject.optInt("early_education");
                        showAmusementPark = cateObject.optInt("amusement_park");
                        showHandWork = cateObject.optInt("handwork");
                        showPerformance = cateObject.optInt("performance");
                        adapter.setShowEdu(showEdu);
                        adapter.setShowAmusement(showAmusementPark);
                        adapter.setShowHandwork(showHandWork);
                        adapter.setShowPerformance(showPerformance);
                    }
                    JSONArray lists = object.optJSONArray("lists");
                    // Both lists are cleared together so each holder's index, taken from the loop
                    // counter below, matches the row's position in the rebuilt dataList.
                    dataList.clear();
                    holders.clear();
                    // Pull-to-load is enabled only when this page had rows; an empty or missing
                    // array disables it.
                    if (lists != null && lists.length() > 0) {
                        int size = lists.length();
                        LogUtils.d("首页listview", lists.toString());
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = lists.optJSONObject(i);
                            LogUtils.d("首页列表数据", contentObj.toString());
                            dataList.add(contentObj);
                            // Example: rows [a, coupon, b] give one holder for index 1.
                            if (contentObj.optInt("recommend_type") == COUPON_RECOMMEND_TYPE) {
                                holders.add(new HomeListCouponStateHolder(i, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    // The refresh indicator stops 200 ms later through WHAT_DID_STOP rather than
                    // at once.
                    handler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;

                // Tab-1 load-more: appends the page's rows without checking for duplicate ids.
                case WHAT_DID_MORE:
                    JSONArray listViewObjs = ((JSONObject) msg.obj).optJSONArray("lists");
                    if (listViewObjs != null && listViewObjs.length() > 0) {
                        int size = listViewObjs.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = listViewObjs.optJSONObject(i);
                            dataList.add(contentObj);
                            if (contentObj.optInt("recommend_type") == COUPON_RECOMMEND_TYPE) {
                                // The row was just appended, so its position in dataList is the
                                // last index.
                                holders.add(new HomeListCouponStateHolder(dataList.size() - 1, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;

                // Sent for failed or rejected responses; only stops the indicators and leaves
                // dataList as it was.
                case WHAT_DID_STOP:
                    stopLoad();
                    break;
                // Also disables pull-to-load so no further page is requested.
                case WHAT_DID_NO_MORE:
                    homeListView.setPullLoadEnable(false);
                    stopLoad();
                    break;
                // Sent by updateUserInfo only after the response parsed and ret was 1. The data
                // object is copied into preferences before any view is touched, so the helpers
                // called below read the new values.
                case WHAT_GET_USERINFO_SUCCESS:
                    LogUtils.d("handleMessage", "WHAT_GET_USERINFO_SUCCESS");
                    object = (JSONObject) msg.obj;
                    JSONObject info = object.optJSONObject("data");
                    LogUtils.d("admaad", String.valueOf(info));
                    if (info == null) {
                        break;
                    }
                    // mobile_state is read from the top-level response, not from data;
                    // showUserinfoTip uses it to choose the bind-mobile tip.
                    SPUtils.putString(activity, "bind_type", info.optString("bind_type"));
                    SPUtils.putString(activity, "mobile_state", object.optString("mobile_state"));
                    SPUtils.putString(activity, "home_city_code", info.optString("city_id"));
                    SPUtils.putString(activity, "home_city_name", info.optString("c_name"));
                    // Mirrored into MMKV because loadWebAct reads the city code from there.
                    mmkv.putString("home_city_code", info.optString("city_id"));
                    mmkv.putString("home_city_name", info.optString("c_name"));
                    SPUtils.putString(activity, "user_id", info.optString("id"));
                    SPUtils.putString(activity, "nickname", info.optString("nickname"));
                    SPUtils.putString(activity, "head_img", info.optString("avatar"));
                    SPUtils.putString(activity, "birthday", info.optString("birthday"));
                    SPUtils.putString(activity, "baby_sex", info.optString("sex"));
                    SPUtils.putString(activity, "mobile", info.optString("mobile"));
                    SPUtils.putString(activity, "mix_id", info.optString("mix_id"));
                    SPUtils.putString(activity, "crc_qq", info.optString("crc_qq"));
                    SPUtils.putString(activity, "qq_id", info.optString("qq_id"));
                    SPUtils.putString(activity, "new_user", info.optString("new_user"));
                    MyUtils.saveIsFun(info.optInt("is_fun"));
                    MyUtils.saveIsVip(info.optInt("is_vip"));
                    LogUtils.e("NewHomeFrag", NewHomeFragmentV2.class.getCanonicalName() + info.optInt("is_change"));
                    // user_change 0 lets showUserinfoTip open the birthday and sex dialog for a
                    // logged-in user with a bound mobile, when the host's dialog flags allow it.
                    SPUtils.putInt(activity, "user_change", info.optInt("is_change"));
                    //保存用户的babyStr
                    if (info.optJSONObject("birth_info") != null) {
                        SPUtils.putInt(activity,"baby_year",info.optJSONObject("birth_info").optInt("year"));
                        SPUtils.putInt(activity,"baby_day",info.optJSONObject("birth_info").optInt("num"));
                        SPUtils.putString(activity,"baby_str",info.optJSONObject("birth_info").optString("str"));
                    }

                    SPUtils.putInt(activity, "user_level", info.optInt("user_level"));
                    // Carries the version, the stored qq values and uid in its query; the qq
                    // values are read back from preferences, so this must follow the puts above.
                    // The page is loaded into the cookie_webview view.
                    String cookieUrl = "https://www.family-weekend.example/ios/weekend/setcookie.php?mobile=" + 105 + "&version=" + AppUtils.getIntVersionName(activity) + "&qq_id=" + SPUtils.getString(activity, "qq_id", "0") + "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") + "&user_id=" + uid;
                    LogUtils.d("cookieUrl", cookieUrl);
                    WebView cookieWebView = rootView.findViewById(R.id.cookie_webview);
                    cookieWebView.loadUrl(cookieUrl);

                    // Runs after the city, sex and birthday puts above, because addUmengTags
                    // builds its tags from those stored values.
                    addUmengTags();

                    String userAvatar = info.optString("avatar");
                    LogUtils.d("userAvatar", userAvatar);
                    if (!TextUtils.isEmpty(userAvatar)) {
                        // Only the first avatar view gets the server image; an empty avatar leaves
                        // whatever was shown before.
                        ImageInjector.with(MyApplication.context).tag(this).load(userAvatar).into(imgUserHead);
                    }

                    String nickName = info.optString("nickname");
                    tvUserNickName.setText(nickName);
                    tvUserNickName2.setText(nickName);

                    // 5 dp here replaces the 12 dp that loadDefaultUserInfo sets for the
                    // logged-out layout.
                    int leftMargin = DensityUtils.dp2px(activity, 5.0F);
                    userInfoRightParams1.leftMargin = userInfoRightParams2.leftMargin = leftMargin;
                    llUserInfoRight1.setLayoutParams(userInfoRightParams1);
                    llUserInfoRight2.setLayoutParams(userInfoRightParams2);

                    JSONObject birthInfo = info.optJSONObject("birth_info");
                    // When birth_info is missing the age labels keep their state; an empty age
                    // string hides both.
                    if (birthInfo != null) {
                        String age = birthInfo.optString("str");
                        if (!TextUtils.isEmpty(age)) {
                            tvUserAge.setVisibility(View.VISIBLE);
                            tvUserAge2.setVisibility(View.VISIBLE);
                            tvUserAge.setText(age);
                            tvUserAge2.setText(age);
                        } else {
                            tvUserAge.setVisibility(View.GONE);
                            tvUserAge2.setVisibility(View.GONE);
                        }
                    }

                    longitude = info.optString("lon");
                    latitude = info.optString("lat");
                    LogUtils.e("cwt", "lon==" + longitude);
                    LogUtils.e("cwt", "lat==" + latitude);
                    // Server coordinates count only when neither is "0". optString gives "" for a
                    // missing key, which passes this check; parseDouble then throws into the catch
                    // and point keeps its old values.
                    if (!longitude.equals("0") && !latitude.equals("0")) {
                        useRemoteGPS = true;
                        StringHelper.latLngProtection(activity);
                        try {
                            point.x = Double.parseDouble(longitude);
                            point.y = Double.parseDouble(latitude);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.e("cwt", "useRemoteGPS==" + useRemoteGPS);
                    // With useRemoteGPS set, refreshLocation stores these server coordinates as
                    // cur_lng and cur_lat instead of starting a device lookup.
                    refreshLocation();
                    LogUtils.e("NewHomeFrag", "LocatedAt Longitude: " + longitude + " Latitude: " + latitude + " useRemoteGPS " + useRemoteGPS);
                    // num is compared against 365 * 3 = 1095 and 365 * 6 = 2190. Example: 800
                    // gives type 2 and "0-3岁", 1500 gives type 3, 2500 gives type 4; a missing
                    // birth_info counts as 0, the first band. Only the tab text and the type array
                    // change here; no list reload is started.
                    int age = birthInfo != null ? birthInfo.optInt("num") : 0;
                    if (age < 365 * 3) {
                        listTabTypeArr[2] = 2;
                        listTab3text.setText("0-3岁");
                        listTabOver3text.setText("0-3岁");
                    } else if (age < 365 * 6) {
                        listTabTypeArr[2] = 3;
                        listTab3text.setText("3-6岁");
                        listTabOver3text.setText("3-6岁");
                    } else {
                        listTabTypeArr[2] = 4;
                        listTab3text.setText("6岁以上");
                        listTabOver3text.setText("6岁以上");
                    }
                    LogUtils.e("城市刷新", "位置8=" + SPUtils.getString(activity, "home_city_name", "全国"));
                    String cityName;
                    // A city just picked in CityChangeActivity wins once; otherwise the stored
                    // name, default 全国, is shown.
                    if (fromCityChange) {
                        cityName = MyApplication.currentCityName;
                        LogUtils.e("城市刷新", "cityName=" + cityName);
                        fromCityChange = false;
                    } else {
                        cityName = SPUtils.getString(activity, "home_city_name", "全国");
                    }
                    tvCityName.setText(cityName);
                    tvCityName2.setText(cityName);
                    break;
                // Refresh for tabs 2 and 3: rows arrive under "data" and replace dataList and
                // holders the same way as a tab-1 refresh.
                case WHAT_DID_REFRESH2:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH2");
                    JSONArray contentObj2 = ((JSONObject) msg.obj).optJSONArray("data");
                    dataList.clear();
                    holders.clear();
                    if (contentObj2 != null && contentObj2.length() > 0) {
                        int size = contentObj2.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = contentObj2.optJSONObject(i);
                            dataList.add(contentObj);
                            if (contentObj.optInt("recommend_type") == COUPON_RECOMMEND_TYPE) {
                                holders.add(new HomeListCouponStateHolder(i, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;
                // Load-more for tabs 2 and 3: rows whose id already appears in dataList are
                // skipped through contains.
                case WHAT_DID_MORE2:

                    listViewObjs = ((JSONObject) msg.obj).optJSONArray("data");
                    if (listViewObjs != null && listViewObjs.length() > 0) {
                        int size = listViewObjs.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = listViewObjs.optJSONObject(i);
                            LogUtils.d("我想要的数据", contentObj.toString());
                            if (!contains(dataList, contentObj.optInt("id"))) {
                                dataList.add(contentObj);
                            }
                            if (contentObj.optInt("recommend_type") == COUPON_RECOMMEND_TYPE) {
                                holders.add(new HomeListCouponStateHolder(i, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();

                    break;
                // Refresh for tab 4: holders are left untouched, and a null payload keeps the old
                // rows while still notifying the adapter and stopping the indicator.
                case WHAT_DID_REFRESH4:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH");
                    JSONObject objectsVicinityActs = (JSONObject) msg.obj;
                    LogUtils.d("WHAT_DID_REFRESH4", String.valueOf(objectsVicinityActs));
                    if (objectsVicinityActs != null) {
                        JSONArray listViewObjs2 = objectsVicinityActs.optJSONArray("data");
                        dataList.clear();
                        if (listViewObjs2 != null && listViewObjs2.length() > 0) {
                            int size = listViewObjs2.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject contentObj = listViewObjs2.optJSONObject(i);
                                LogUtils.d("WHAT_DID_REFRESH", contentObj.toString());
                                dataList.add(contentObj);
                            }
                            homeListView.setPullLoadEnable(true);
                        } else {
                            homeListView.setPullLoadEnable(false);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;
                // Load-more for tab 4: duplicate ids are skipped, and an empty page shows a
                // no-more toast and disables pull-to-load.
                case WHAT_DID_MORE4:

                    JSONObject moreCarObject = (JSONObject) msg.obj;
                    LogUtils.d("moreCarObject", moreCarObject.toString());
                    listViewObjs = moreCarObject.optJSONArray("data");
                    if (listViewObjs != null && listViewObjs.length() > 0) {
                        int size = listViewObjs.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = listViewObjs.optJSONObject(i);
                            LogUtils.d("我想要的数据", contentObj.toString());
                            if (!contains(dataList, contentObj.optInt("id"))) {
                                dataList.add(contentObj);
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        Toast.makeText(activity, "暂无更多数据~", Toast.LENGTH_SHORT).show();
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();

                    break;
            }
            // Runs after every message, stop messages included, to position the city box for the
            // current mode.
            homeCity("2");
        }
    };

    boolean isMore = false;
    /**
     * Quick city buttons on the web-mode page. Four buttons assign a fixed name and id; city_more
     * opens the picker with request code 2 instead, whose result onActivityResult handles.
     */
    View.OnClickListener fastCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.BJ:
                    //北京
                    cityNameFast = "北京";
                    cityIdFast = "40000";
                    isMore = false;
                    break;
                case R.id.GZ:
                    //广州
                    cityNameFast = "广州";
                    cityIdFast = "2801";
                    isMore = false;
                    break;
                case R.id.NJ:
                    //南京
                    cityNameFast = "南京";
                    cityIdFast = "1100";
                    isMore = false;
                    break;
                case R.id.SZ:
                    //苏州
                    cityNameFast = "苏州";
                    cityIdFast = "1106";
                    isMore = false;
                    break;
                case R.id.city_more:
                    isMore = true;
                    break;
            }
            if (isMore) {
                Intent intent = new Intent(activity, CityChangeActivity.class);
                intent.putExtra("key_city", cityStr);
                startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.translate_none);
            } else {
                // The city is saved here before cityChange, which saves it again in both stores.
                SPUtils.putString(activity, "home_city_name", cityNameFast);
                SPUtils.putString(activity, "home_city_code", cityIdFast);
                cityCode = Integer.parseInt(cityIdFast);
                String cityName = cityNameFast;
                // This local String shadows the int field of the same name; the field was set just
                // above from the parsed id.
                String cityCode = cityIdFast;
                // With isCityNameValid true, cityChange switches to list mode.
                changeType = 1;
                isCityNameValid = true;
                cityChange(cityName, cityCode, true);
                fromCityChange = false;

            }
        }
    };

    private boolean isScrollTop = false;
    //切换tab时显示加载动画
    boolean ischange = false;
    /**
     * Set once tab 4 is tapped; from then on loadWebAct keeps tab 4's red dots hidden whatever the
     * server sends.
     */
    private boolean isClickRed = false;
    /**
     * Counts rests of the hot-sale strip at its end after a move toward the end; reaching 2 opens
     * the strip's page.
     */
    private int isSkip = 0;
    private boolean isApplyFor = false;
    /**
     * True until the first onResume, which loads the cached categories, themes, advert and banner
     * once before any network result.
     */
    boolean isFirst = true;
    /**
     * One-shot guard in changeContentMode: the first call that finds dataList empty starts a
     * refresh and clears it.
     */
    Boolean isEmpty = true;


    private static final String TAG = "NewHomeFrag";

    /**
     * Message codes for handler: REFRESH and MORE carry tab-1 pages, REFRESH2 and MORE2 tabs 2 and
     * 3, REFRESH4 and MORE4 tab 4.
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

    /**
     * Rows of this recommend_type get a coupon holder and are ignored by onItemClick.
     */
    private static final int COUPON_RECOMMEND_TYPE = 4;

    /**
     * Request codes matched in onPermissionGranted and onPermissionDenied;
     * REQUEST_CODE_PERMISSION_GROUP is the one getLoc uses, and onRequestPermissionsResult handles
     * it directly.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1001;
    private static final int REQUEST_CAMERA_PERMISSION = 2000;
    private static final int REQUEST_CODE_PERMISSION_GROUP = 3000;

    private static final int[] bgs2 = {R.drawable.home_special1_v2, R.drawable.home_special2_v2, R.drawable.home_special3_v2};

    /**
     * Static flag checked by onResume: when true and a user id is stored, onResume reapplies the
     * city and runs the post-login steps, then clears it. initView resets it to false on each
     * build.
     */
    public static boolean had_login = false;

    /**
     * Static list that grows by one category id per grid tap; nothing here removes entries.
     */
    public static List<String> tips = new ArrayList<>();

    /**
     * Tab bar position from the last onScroll: its screen y less realOffset and the status bar
     * height. Zero or below means the bar has reached the pinned area.
     */
    public static int top;
    private LayoutInflater inflater;

    /**
     * Header of the main list, inflated anew by initHead on each initView; its height is refreshed
     * on every global layout.
     */
    private View headerView;
    private int headerViewHeight;

    /**
     * Container whose top padding is animated between -realOffset and 0 to slide the top bar area
     * out and back.
     */
    private LinearLayout llHead;
    private LinearLayout llHeadChunk;
    /**
     * Layout params of the header chunk; initHead's posted runnable adds the top bar height to its
     * top margin, and onScrollUpdate can reset that margin to 2 dp.
     */
    private FrameLayout.LayoutParams headChunkLayoutParams;

    /**
     * newTopParentBox is the outer top area; its height, read after layout, feeds the header
     * margin and the city box position. onScroll keeps newTopBox at alpha 0, and newTopBox2 is
     * hidden while the header is slid out.
     */
    private FrameLayout newTopParentBox;
    private int newTopParentBoxHeight;
    private FrameLayout newTopBox;
    private FrameLayout newTopBox2;
    private FrameLayout.LayoutParams topBgLayoutParams;
    /**
     * Top background image; its height is changed in web mode and by onScrollUpdate.
     */
    private ImageView imgTopBg;

    private LinearLayout act_ll;

    private View listTab1bg;
    private View listTab2bg;
    private View listTab3bg;
    private View listTab4bg;
    /**
     * Layout params of the main list; onScrollUpdate sets its top margin to 44 dp plus
     * MyApplication.OFFSET.
     */
    private FrameLayout.LayoutParams listParams;
    /**
     * The in-list tab bar. listTabOverBox and llTabOver hold the floating copy that replaces it
     * once the list scrolls past this bar.
     */
    private LinearLayout listCenterTabHeaderBox;

    /**
     * Advert image inside headAdvertContainer, taken as the container's first child.
     */
    private MyGifImageView headAdvertV250;
    private CardView headAdvertContainer;

    /**
     * Holds one row per city from the city list fetched in initHead.
     */
    private LinearLayout cityBox;
    private FrameLayout listTab1;
    private TextView listTab1text;
    private FrameLayout listTab2;
    private TextView listTab2text;
    private FrameLayout listTab4;
    private TextView listTab4text;
    private FrameLayout listTab3;

    private FrameLayout listTabOver1;
    private TextView listTabOver1text;
    private FrameLayout listTabOver2;
    private TextView listTabOver2text;
    private FrameLayout listTabOver4;
    private TextView listTabOver4text;
    private FrameLayout listTabOver3;

    /**
     * Red dots on tab 4 in both bars, shown by loadWebAct when the park coupon asks for them and
     * hidden once tab 4 is tapped.
     */
    private TextView tab4RedDot;
    private TextView tab4RedOverDot;

    /**
     * Search entry in the floating bar; it opens the search screen with request code 291.
     */
    private FrameLayout listTabOver5;
    private LinearLayout listTabOverBox;
    private LinearLayout llTabOver;
    private PopupWindow popup;

    private View listTabOver1bg;
    private View listTabOver2bg;
    private View listTabOver3bg;
    private View listTabOver4bg;
    /**
     * Set by listToTop and scrollToTop after the list is jumped; onScroll's branch for a tab bar
     * back below the pinned area restores the full header and clears it.
     */
    private boolean listAtop;

    /**
     * Last status bar text choice sent from onScroll or listToTop; exposed through isToggle and
     * setToggle.
     */
    private boolean toggle;
    private boolean ctrl;
    private LinearLayout
            llUserinfoTip;
    private ImageView ivCloseTip;
    private TextView tvUserinfoTip;
    private ImageView titleImg;
    private TextView titleName;
    private Button gzBtn, shBtn, xaBtn, njBtn, bjBtn, chinaBtn;

    private LinearLayout moreLL;

    /**
     * Banner pager, sized to bannerHeight in initHead and filled by loadBannerBefore and
     * loadBanner.
     */
    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
    /**
     * Banner height in px: the screen width less 16 dp, times 410 / 1080.
     */
    private int bannerHeight;

    private LinearLayout nearMallLL;

    /**
     * Last near_mall object from loadHomeRecommended.
     */
    JSONObject nearMallData;

    /**
     * True when the last movement reported to onScrollChange had a negative yMove.
     */
    private boolean scrollDown;
    private static final long tenMin = 10 * 60 * 1000;

    /**
     * First visible position from the last onScroll; getScrollY sums recorded heights up to it.
     */
    private int mCurrentfirstVisibleItem;

    /**
     * Category grid with five stretched columns; its side padding is derived from the screen width
     * in initHead.
     */
    private MyGridView cateGrid;

    /**
     * Mall name labels, one in the top bar and one in the header, shown when near_mall has is_show
     * 2.
     */
    private TextView topMall;
    private TextView middleMall;

    private Home4CateAdapter cateAdapter;
    private RecommendAdapter recommendAdapter;
    private RecyclerView recyclerRecommend;
    private int recyclerRecommendHeight;
    /**
     * Row of up to four theme tiles built by loadSpecialDataBefore and loadSpecialData.
     */
    private LinearLayout specialBox;

    /**
     * Scroll container of cityBox; its layout params carry the city box top margin.
     */
    private HorizontalScrollView horizontalScrollView;
    private int counter;
    /**
     * Theme and category arrays last read from their cache files.
     */
    private JSONArray specialJsonArray, cateJsonArray;

    /**
     * Views and adapter of the hot-sale strip, looked up again on each loadHotSellData call.
     */
    LinearLayout hotSelling;
    ImageView hotIcon;
    MyHomeHotAdapter myHomeHotAdapter;
    RecyclerView hotRecycleView;
    /**
     * Last banner array, from the cache or from the network.
     */
    JSONArray dataArr;
    /**
     * Preference key set to 1 once the location permission result arrives, granted or not.
     */
    public static String REQUEST_FOR_ACCESS = "REQUEST_FOR_ACCESS";

    /**
     * Time of the last accepted onClick; any click within 1000 ms of it is dropped, across every
     * view routed to onClick. Grid and list item taps share a separate stamp, so a tap on one
     * blocks the other for a second.
     */
    private long curClick;
    //当前点击的时间
    private long curItemClick;

    TextView hotTips;

    RadiusCardView bannerBg;

    /**
     * Push agent whose tags addUmengTags reads and rewrites.
     */
    private PushAgent mPushAgent;

    /**
     * Stored by setOnRefreshedListener.
     */
    private OnRefreshedListener listener;

    private BaseRecyclerView recyclerVicinity;

    private HomeVicinityAdapterUnexpected homeVicinityAdapter;

    /**
     * Given to getInstance; told on each city change and asked to show the discovery red dot.
     */
    private ShowRedDotListener showRedDotListener;

    /**
     * Receives the estimated scroll distance on every onScroll pass that has a first child.
     */
    private HomePageOnScrollListener homePageOnScrollListener;

    ImageView lottieAnimationView;
    /**
     * Quick city row of the web page; made visible when the web page reports loaded.
     */
    private LinearLayout fast_city;

    /**
     * Embedded browser for web mode, wired to webRefresh for pull-to-refresh in initView.
     */
    private TBSFrame browser;
    private SmartRefreshLayout webRefresh;
    private static final int[] bgs = new int[] {
            R.drawable.bj1,
            R.drawable.bj2,
            R.drawable.bj3
    };

    private static final int[] specialItemColors = new int[] {
            Color.parseColor("#fffaf9"),
            Color.parseColor("#fff9f0"),
            Color.parseColor("#f7f8fb")
    };
    //全局弹性域高度
    private int realOffset;
    /**
     * Frame animation on the loading view, run while the first-run location lookup is in progress.
     */
    private AnimationDrawable loadingDrawable;
    private ImageView loading;

    /**
     * 40 dp in px, added to the top background height when no city is set.
     */
    private int TOP_BG_OFFSET;

    //签到receiver
    private SignReceiver receiver;

    /**
     * Tab-2 scroll state for onScroll: several onScroll paths set it, and the tab-2 paths,
     * scrollToTop and the header-restore branch clear it; the tab-2 slide animations run only
     * while it is false.
     */
    private boolean special2;

    /**
     * City box height measured after its rows are laid out; 0 until then.
     */
    private int cityBoxHeight;
    private FrameLayout.LayoutParams cityBoxParams;

    /**
     * Height and top of one list row as last measured.
     */
    private class ItemRecod {
        int height = 0;
        int top= 0;
    }

    /**
     * Callback interface a host can register through setOnRefreshedListener.
     */
    public interface OnRefreshedListener {
        void onRefreshed();
    }

    /**
     * Receives the sign-in broadcast registered in onActivityCreated; is_sign 1 marks the category
     * grid as signed, anything else, a missing extra included, as not signed.
     */
    private class SignReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                LogUtils.e("SignReceiver", "receive sign intent.");
                int is_sign = intent.getIntExtra("is_sign", 0);
                cateAdapter.setSignedState(is_sign == 1);
            }
        }

    }


    /**
     * Factory that sets the red-dot listener before any lifecycle call runs.
     */
    public static NewHomeFragmentV2 getInstance(ShowRedDotListener listener) {
        NewHomeFragmentV2 newHomeFragmentV2 = new NewHomeFragmentV2();
        newHomeFragmentV2.showRedDotListener = listener;
        return newHomeFragmentV2;
    }

    public void setOnRefreshedListener(OnRefreshedListener listener) {
        this.listener = listener;
    }

    public void setHomePageOnScrollListener(HomePageOnScrollListener listener) {
        this.homePageOnScrollListener = listener;
    }

    /**
     * EventBus registration paired with onDetach; logout events arrive only between the two.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    /**
     * On logout, and only in web mode with a browser, reloads the guide page with the current
     * common parameters appended after "?".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginEvent(LogoutEvent event) {
        if (event.isLogout()) {
            if (flagWeb && browser != null) {
                String URL = "https://www.familyouting.example/weekend/view/guidingbuy/main.php";
                String param = AppUtils.getCommonParams(activity);
                String load = URL + "?" + param;
                this.browser.loadUrl(load);
                LogUtils.d("togerther", "onReceiveLoginEvent" + load);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and kept across view recreation. Check-in starts only on
        // that first build, while a rebuild drops the old header and tab views and re-runs
        // initView on the existing tree.
        if (rootView == null) {
            initView();
            CheckInHelper.getInstance().startCheckIn();
        } else {
            // A reused root view must leave its old parent before it is returned, since adding a
            // view that still has a parent throws.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            // initView inflates and adds a new headerView, so the old one is removed first;
            // otherwise the list would carry both.
            homeListView.removeHeaderView(headerView);
            // initHead appends four entries to each tab array; clearing them keeps index tab - 1
            // pointing at the current views.
            listTabTxtArr.clear();
            listTabBgArr.clear();
            listTabOverTxtArr.clear();
            listTabOverBgArr.clear();
            initView();
        }
        return rootView;
    }


    /**
     * Builds in a fixed order: offsets and root view, the browser and quick city controls, then
     * initHead, then the top bar views that loadDefaultUserInfo needs, then the list and its
     * adapter, and finally the data load, which uses all of them.
     */
    @SuppressLint("InflateParams")
    private void initView() {

        mmkv = MMKV.defaultMMKV();

        activity = (HomeActivity) getActivity();
        inflater = LayoutInflater.from(activity);

        // realOffset is the larger of MyApplication.OFFSET and 52 dp, less 20 px on a notched
        // screen. Example at density 3: 52 dp is 156 px, so an OFFSET of 100 gives 156, or 136
        // with a notch.
        int temp = DensityUtils.dp2px(context, 52);
        TOP_BG_OFFSET = DensityUtils.dp2px(context, 40);

        realOffset = MyApplication.OFFSET >= temp ? MyApplication.OFFSET : temp;

        if (MyApplication.HAS_NOTCH) {
            realOffset = realOffset - 20;

            LogUtils.e("NewHomeFrag", "has notch, realOffset: " + realOffset);
        }
        statusBarHeight = AppUtils.getStatusBarHeight(activity);


        if (null == rootView) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.fragment_home_newv2, null);
        }

        // Cleared on each build; onResume runs the post-login steps only after the flag is set
        // again.
        had_login = false;

        mPushAgent = PushAgent.getInstance(activity);

        webRefresh = rootView.findViewById(R.id.refresh_layout);
        CustomRefreshHeader header = new CustomRefreshHeader(activity);
        webRefresh.setRefreshHeader(header);
        browser = (TBSFrame) rootView.findViewById(R.id.browser);
        browser.setup(webRefresh);
        browser.addJavaScriptInterface(new BabyWeekendJavaScriptInterface(activity, browser), "posts");
        browser.enableProgressBar(false);
        browser.setWebViewClient(new TBSWebViewClient(activity, false));
        // The loading dialog is added once when loading starts and dismissed when the page reports
        // loaded, which also reveals the quick city row. The state-loss variants avoid the
        // exception a normal commit or dismiss throws after state is saved.
        browser.setWebPageLoadingCallback(new TBSFrame.OnWebPageLoadingImpl(LoadingDialogFragment.newInstance()) {
            @Override
            public void onDoOnce() {
                if (getReceiver() == null) return;
                LoadingDialogFragment fragment = (LoadingDialogFragment) getReceiver();
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }

            @Override
            public void onLoaded() {
                fast_city.setVisibility(View.VISIBLE);
                if (getReceiver() == null) return;
                DialogFragment fragment = (DialogFragment) getReceiver();
                fragment.dismissAllowingStateLoss();
            }
        });
        // Tells the host once per crossing of 1080 px of web scroll. Trace: allToTop starts false,
        // so the first event at t = 10 sends goToTop(false) and sets it true; t = 1200 then sends
        // goToTop(true) and clears it; later events on the same side send nothing.
        browser.setOnScrollChangedListener(new TBSWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                LogUtils.d("onScrollChanged", "l-->" + l + "t-->" + t + "oldl-->" + oldl + "oldt" + oldt);
                LogUtils.d("onScrollChanged", "1080" + DensityUtils.px2dp(activity, 1080));
                if (t > 1080) {
                    if (allToTop) {
                        activity.goToTop(true);
                        allToTop = false;
                    }
                } else {
                    if (!allToTop) {
                        activity.goToTop(false);
                        allToTop = true;
                    }
                }
            }
        });

        fast_city = rootView.findViewById(R.id.fast_city);
        rootView.findViewById(R.id.NJ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.BJ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.GZ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.SZ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.city_more).setOnClickListener(fastCityClick);
        // Web mode is the starting state whenever no home city code is stored.
        flagWeb = SPUtils.getString(activity, "home_city_code", "0").equals("0");

        newTopParentBox = (FrameLayout) rootView.findViewById(R.id.top_out_box);
        newTopBox = (FrameLayout) rootView.findViewById(R.id.top_box);
        newTopBox2 = (FrameLayout) rootView.findViewById(R.id.top_box_2);
        homeListView = (XListView) rootView.findViewById(R.id.home_list_view);
        listParams = (FrameLayout.LayoutParams) homeListView.getLayoutParams();
        ivCloseTip = rootView.findViewById(R.id.iv_close_tip);
        llUserinfoTip = rootView.findViewById(R.id.ll_userinfo_tip);
        tvUserinfoTip = rootView.findViewById(R.id.tv_userinfo_tip);
        llHead = rootView.findViewById(R.id.ll_head);
        ImageView parentBg = rootView.findViewById(R.id.parent_bg);
        // The parent background is sized to 560 / 1080 of the screen width, e.g. 560 px on a 1080
        // px screen.
        double tempHeight = MyUtils.getWidth(activity) * 560 / 1080;
        parentBg.getLayoutParams().height = (int) tempHeight;

        // Must run before the layout listener and adapter setup below, since it creates headerView
        // and listTab2.
        initHead();

        // Fires on each global layout of the header, so headerViewHeight follows size changes; it
        // is never removed.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerViewHeight = headerView.getHeight();
            }
        });

        imgUserHead = rootView.findViewById(R.id.user_head);
        imgUserHead2 = rootView.findViewById(R.id.user_head_2);
        llUserInfoRight1 = rootView.findViewById(R.id.ll_user_info_right);
        llUserInfoRight2 = rootView.findViewById(R.id.ll_user_info_right_2);
        tvUserNickName = rootView.findViewById(R.id.text_user_nick_name);
        tvUserNickName2 = rootView.findViewById(R.id.text_user_nick_name_2);
        userInfoRightParams1 = (LinearLayout.LayoutParams) llUserInfoRight1.getLayoutParams();
        userInfoRightParams2 = (LinearLayout.LayoutParams) llUserInfoRight2.getLayoutParams();
        tvUserAge = rootView.findViewById(R.id.text_user_age);
        tvUserAge2 = rootView.findViewById(R.id.text_user_age_2);

        // Needs the avatar, nickname, margin and age fields assigned just above.
        loadDefaultUserInfo();

        rootView.findViewById(R.id.ll_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.ll_user_info_2).setOnClickListener(this);


        ImageView scan = rootView.findViewById(R.id.img_home_top_scan);
        ImageView scan2 = rootView.findViewById(R.id.img_home_top_scan_2);
        tvSearchHint = rootView.findViewById(R.id.text_home_top_search_hint);
        tvSearchHint2 = rootView.findViewById(R.id.text_home_top_search_hint_2);
        LinearLayout searchBox1 = rootView.findViewById(R.id.ll_search_box);
        LinearLayout searchBox2 = rootView.findViewById(R.id.ll_search_box_2);
        tvCityName = rootView.findViewById(R.id.text_city_name);
        tvCityName2 = rootView.findViewById(R.id.text_city_name_2);

        //改变下三角颜色
        Drawable dropDownDrawableTemp = tvCityName2.getCompoundDrawablesRelative()[2];

        // Shrinks the second bar's city arrow by 10 px each way and tints it black; that bar's
        // scan icon is tinted the same way below.
        dropDownDrawableTemp.setBounds(0, 0, dropDownDrawableTemp.getIntrinsicWidth() - 10, dropDownDrawableTemp.getIntrinsicHeight() - 10);

        Drawable dropDownDrawable = DrawableCompat.wrap(dropDownDrawableTemp);

        DrawableCompat.setTint(dropDownDrawable, Color.BLACK);

        tvCityName2.setCompoundDrawables(null, null, dropDownDrawable, null);

        Drawable drawableTemp = DrawableCompat.wrap(scan2.getDrawable());
        DrawableCompat.setTint(drawableTemp, Color.BLACK);
        scan2.setImageDrawable(drawableTemp);

        searchBox1.setOnClickListener(this);
        searchBox2.setOnClickListener(this);
        tvCityName.setOnClickListener(this);
        tvCityName2.setOnClickListener(this);
        scan.setOnClickListener(this);
        scan2.setOnClickListener(this);

        loading = (ImageView) rootView.findViewById(R.id.loading);
        loadingDrawable = (AnimationDrawable) loading.getDrawable();


        uid = SPUtils.getString(activity, "user_id", "0");

        phoneImei = SPUtils.getString(activity, "phone_device_id", "");

        // The stored code must be a decimal string or parseInt throws; "0" is the default when
        // none is stored.
        cityCode = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "0"));

        // 上拉不加载更多
        homeListView.setPullLoadEnable(false);
        homeListView.setXListViewListener(this);
        homeListView.setOnItemClickListener(this);
        homeListView.setOnScrollListener(this);
        homeListView.setDirectionListener(this);
        homeListView.setScrollUpdateListener(this);

        // Added before setAdapter, since older platform versions reject addHeaderView after an
        // adapter is set.
        homeListView.addHeaderView(headerView);

        LogUtils.e("cwt", "初始=" + SPUtils.getString(activity, "cur_lng", "0"));

        String lng = SPUtils.getString(activity, "cur_lng", "0");

        // Empty stored coordinates become "0" because Double.valueOf below throws on an empty
        // string.
        if (TextUtils.isEmpty(SPUtils.getString(activity, "cur_lat", "0"))) {
            SPUtils.putString(activity, "cur_lat", "0");
        }

        if (TextUtils.isEmpty(lng)) {
            SPUtils.putString(activity, "cur_lng", "0");
        }

        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));

        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

        // Built with the same dataList, point and holders that the handler edits, and given the
        // list and the second tab view.
        adapter = new HomeListAdapterV5(activity, dataList, point, NewHomeFragmentV2.class.getCanonicalName());
        adapter.setupWithNewHomeFragment(homeListView, listTab2);
        adapter.setHomeListCouponStateHolders(holders);
        homeListView.setAdapter(adapter);
        homeListView.setFooterHeight(DensityUtils.dp2px(activity, 70));
        homeListView.setHeadTextColor(Color.DKGRAY);
        homeListView.setHeaderDividersEnabled(false);
        homeListView.setDividerHeight(0);

        recyclerRecommend = headerView.findViewById(R.id.recycler_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerRecommend.setLayoutManager(manager);
        // Keeps up to 20 offscreen recommend item views.
        recyclerRecommend.setItemViewCacheSize(20);
        recommendAdapter = new RecommendAdapter(models, recyclerRecommend, null, NewHomeFragmentV2.class.getCanonicalName());
        recyclerRecommend.setAdapter(recommendAdapter);

        // 如果本地没有缓存，连网请求数据
        if (FileUtils.readJsonObjectData(activity, "city_infos") != null) {
            // With a cached city list the data load starts at once and getCityInfo only refreshes
            // the cache and location; without one, getCityInfo(true) starts the data load from its
            // success or error callback.
            LogUtils.e("cwt", "111");
            initData();
            getCityInfo(false);

        } else {
            LogUtils.e("cwt", "222");
            getCityInfo(true);
        }
    }



    /**
     * Estimates scroll distance from recorded row heights, sets the status bar text color, finds
     * where the in-list tab bar sits, and from that and the current tab slides the header out or
     * back. The header slides out once the estimate passes a quarter of the screen width plus the
     * header height; flag_flip, listAtop and special2 keep each slide from restarting on every
     * event.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentfirstVisibleItem = firstVisibleItem;
        View firstView = view.getChildAt(0);
        if (null != firstView) {
            // Only a first row flush with the top, while the header is slid out and the list was
            // not jumped, reaches the else branch.
            if (firstView.getTop() != 0 || flag_flip || listAtop) {
                isScrollTop = false;
            } else {
                special2 = true;
                LogUtils.d("onScroll","flag_flip-->" + flag_flip);
                LogUtils.d("onScroll","listAtop-->" + listAtop);
                // Repeats the test that chose this branch, so it holds whenever reached: the
                // header slides from -realOffset back to 0 over 500 ms and its animations replay.
                if ((!flag_flip && !listAtop)) {
                    LogUtils.d("onScroll,", "litsview下滑");
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                    valueAnimator.setDuration(500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int offsetValue = (Integer) animation.getAnimatedValue();
                            llHead.setPadding(0, offsetValue, 0, 0);
                            newTopBox2.setVisibility(View.VISIBLE);
                            newTopParentBox.setBackgroundResource(0);
                        }
                    });
                    valueAnimator.start();
                    //头部的动画效果进行开启
                    for (int i = 0; i < animationLists.size(); i++) {
                        animationLists.get(i).playAnimation();
                    }
                    LogUtils.d("图标焦点", "true");
                    isTopBoxShow = true;
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    flag_flip = true;
                    isTop = false;
                }
            }

            // The row's geometry is stored under its position so getScrollY can sum rows after
            // they scroll out; rows never seen count as 0.
            ItemRecod itemRecod = recordSp.get(firstVisibleItem);
            if (null == itemRecod) {
                itemRecod = new ItemRecod();
            }
            itemRecod.height = firstView.getHeight();
            itemRecod.top = firstView.getTop();
            recordSp.append(firstVisibleItem, itemRecod);
            int scrollY = getScrollY();

            // The host gets the estimate on every pass that has a first child.
            if (homePageOnScrollListener != null) homePageOnScrollListener.onScroll(scrollY);

            // With a city set, true goes to the status bar only for a scale between 0 and 0.4
            // within the banner range: bannerHeight 400 and realOffset 150 give a range of 250, so
            // scrollY 50 gives 0.2. With no city, or past the range, true is sent whenever host
            // page 0 is showing.
            if (scrollY <= bannerHeight - realOffset) {
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    float scale = (float) scrollY * 1 / (bannerHeight - realOffset);
                    newTopBox.setAlpha(0);
                    if (scale < 0.4 && scale != 0 && !ctrl) {
                        if (HomeActivity.page == 0) {
                            toggle = false;
                            StatusBarHelper.toggleStatusBarTextColor(getActivity(), true);
                            StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, true);
                        }
                    }
                } else {
                    newTopBox.setAlpha(0);
                    if (HomeActivity.page == 0) {
                        toggle = true;
                        StatusBarHelper.toggleStatusBarTextColor(getActivity(), toggle);
                        StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, toggle);
                    }
                }
            } else {
                if (HomeActivity.page == 0) {
                    toggle = true;
                    StatusBarHelper.toggleStatusBarTextColor(getActivity(), toggle);
                    StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, toggle);
                }
                newTopBox.setAlpha(0);
            }
            // top is the tab bar's screen y less realOffset and the status bar height: y 300,
            // realOffset 150 and a 60 px status bar give 90, so the bar is still below the pinned
            // area.
            int[] point = new int[2]; //存储位移
            listTab1.getLocationOnScreen(point);
            //这里对顶部的tab列表进行偏移量的计算
            top = point[1] - realOffset - statusBarHeight;

            // The bar has reached the pinned area: with a city set the floating copy replaces it;
            // with no city the in-list bar stays.
            if (top <= 0) {
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    listTabOverBox.setVisibility(View.VISIBLE);
                    llTabOver.setVisibility(View.VISIBLE);
                    listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
                } else {
                    LogUtils.d("onScroll,", "nn");
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                }
                // Threshold example: a 1080 px wide screen and a 1500 px header give 270 + 1500 =
                // 1770 px of estimated scroll.
                if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    //当移动到一定的偏移量之后进行当前页面的的上拉隐藏
                    special2 = true;
                    // Slides the header out once; flag_flip false afterwards stops this from
                    // starting again until a slide back.
                    if (flag_flip && !listAtop) {
                        LogUtils.d("onScroll,", "litsview上滑");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopParentBox.setBackgroundColor(Color.WHITE);
                                newTopBox2.setVisibility(View.GONE);
                            }
                        });
                        isTopBoxShow = false;
                        ConstantsUtils.IS_TOP_BOX_SHOW = false;
                        valueAnimator.start();
                        LogUtils.d("flag_flip", "1220");
                        flag_flip = false;
                        isTop = true;
                    }

                } else if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    if (flag_flip && !special2) {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopParentBox.setBackgroundColor(Color.WHITE);
                                newTopBox2.setVisibility(View.GONE);
                            }
                        });
                        isTopBoxShow = false;
                        ConstantsUtils.IS_TOP_BOX_SHOW = false;
                        valueAnimator.start();
                        flag_flip = false;
                        special2 = false;
                        isTop = true;
                    }
                } else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    if (!flag_flip && !special2) {
                        LogUtils.d("onScroll,", "tab 附近下滑1");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopBox2.setVisibility(View.VISIBLE);
                                newTopParentBox.setBackgroundResource(0);
                            }
                        });
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        valueAnimator.start();
                        LogUtils.d("flag_flip", "1272");
                        flag_flip = true;
                        special2 = false;
                        isTop = false;
                    }
                } else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    special2 = true;
                    if (!flag_flip && !listAtop) {
                        LogUtils.d("onScroll,", "litsview下滑");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopBox2.setVisibility(View.VISIBLE);
                                newTopParentBox.setBackgroundResource(0);
                            }
                        });
                        valueAnimator.start();
                        for (int i = 0; i < animationLists.size(); i++) {
                            animationLists.get(i).playAnimation();
                        }
                        LogUtils.d("图标焦点", "true");
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        flag_flip = true;
                        isTop = false;
                    }

                }

                // top + realOffset is the bar's y less the status bar height, so this holds while
                // the bar has not passed under the status bar.
                final boolean listScrollTop = top + realOffset > 0;
                // After a jump on a tab other than 2, the first time the bar is back below the
                // status bar the header flags are restored once; clickToTop then returns early.
                if (curListTab != 2 && listAtop && listScrollTop) {
                    LogUtils.d("onScroll,", "jjj");
                    if (!clickToTop) return;
                    if (clickToTop) {
                        clickToTop = false;
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        flag_flip = true;
                        isTop = false;
                    }
                } else if (curListTab == 2 && listScrollTop && !scrollDown) {
                    LogUtils.d("onScroll,", "tab 附近下滑2");
                } else if (curListTab == 2 && listScrollTop) {
                    LogUtils.d("onScroll,", "tab 附近上滑1");
                    listTabOverBox.setVisibility(View.VISIBLE);
                    llTabOver.setVisibility(View.VISIBLE);
                    listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
                }
            } else if (top + recyclerRecommendHeight > 0 && curListTab == 5 && special2) {
                listTabOverBox.setVisibility(View.GONE);
                llTabOver.setVisibility(View.GONE);
                listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                special2 = false;
                isTopBoxShow = true;
                ConstantsUtils.IS_TOP_BOX_SHOW = true;
            } else {
                // After a jump, the first time the bar is back below the pinned area the header is
                // restored: padding 0, second bar shown, floating copy hidden, listAtop cleared; a
                // slid-out header is first animated back by dealwithTop.
                if (listAtop) {
                    if (isTop) {
                        dealwithTop();
                    }
                    newTopParentBox.setBackgroundColor(Color.WHITE);
                    newTopBox2.setVisibility(View.GONE);
                    isTopBoxShow = true;
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    llHead.setPadding(0, 0, 0, 0);
                    listAtop = false;
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                    newTopBox2.setVisibility(View.VISIBLE);
                    newTopParentBox.setBackgroundResource(0);
                    isTop = false;

                } else {
                    isTopBoxShow = true;
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    if (curListTab == 2) {
                        llHead.setPadding(0, 0, 0, 0);
                        special2 = false;
                    }
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * Slides the header back in and replays its animations, leaving flag_flip true and isTop false
     * like the slide-back paths in onScroll; visibility and background are set on every animation
     * frame, not once.
     */
    private void dealwithTop() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offsetValue = (Integer) animation.getAnimatedValue();
                llHead.setPadding(0, offsetValue, 0, 0);
                newTopBox2.setVisibility(View.VISIBLE);
                newTopParentBox.setBackgroundResource(0);
            }
        });
        //头部的动画效果进行开启
        for (int i = 0; i < animationLists.size(); i++) {
            animationLists.get(i).playAnimation();
        }
        isTopBoxShow = true;
        ConstantsUtils.IS_TOP_BOX_SHOW = true;

        LogUtils.d("flag_flip", "1435");
        flag_flip = true;
        isTop = false;

    }

    /**
     * 获取scrollY的高度
     */
    private int getScrollY() {
        // Adds the recorded heights of rows before the first visible one and subtracts that row's
        // top. Example: rows 0 and 1 of 500 and 300 px with row 2 at top -40 give 840. Rows never
        // recorded, such as those jumped over by setSelection, add 0.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = recordSp.get(i);
            if (null != itemRecod) {
                height += itemRecod.height;
            }
        }
        ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }


    /**
     * 用于判断ListView的滑动方向
     */
    @Override
    public void onScrollChange(float yMove) {
        // A negative yMove is stored as scrollDown, which onScroll reads for tab 2.
        scrollDown = yMove < 0;
    }

    /**
     * Both branches set the list's top margin to 44 dp plus MyApplication.OFFSET. A positive yMove
     * also sets the top background to half of 210 dp (315 px at density 3) and the header chunk
     * margin to 2 dp, replacing the margin initHead computed.
     */
    @Override
    public void onScrollUpdate(float yMove) {
        LogUtils.d("NEWHomeFragment", yMove + "");
        if (yMove > 0) {
            listParams.topMargin = DensityUtils.dp2px(activity, 44) + MyApplication.OFFSET;
            topBgLayoutParams.height = DensityUtils.dp2px(activity, 210) / 2;
            headChunkLayoutParams.topMargin = DensityUtils.dp2px(activity, 2);
        } else {
            listParams.topMargin = DensityUtils.dp2px(activity, 44) + MyApplication.OFFSET;
        }
        imgTopBg.setLayoutParams(topBgLayoutParams);
        llHeadChunk.setLayoutParams(headChunkLayoutParams);
        homeListView.setLayoutParams(listParams);
    }

    /**
     * Public jump to the first row. listAtop makes the next onScroll that finds the tab bar below
     * the pinned area restore the full header.
     */
    public void scrollToTop() {
        homeListView.setSelection(0);
        llHead.setPadding(0, 0, 0, 0);
        flag_flip = true;
        listAtop = true;
        if (curListTab == 2) {
            special2 = false;
        }
        newTopBox2.setVisibility(View.VISIBLE);
        newTopParentBox.setBackgroundResource(0);
        for (int i = 0; i < animationLists.size(); i++) {
            animationLists.get(i).playAnimation();
        }

    }
    
    /**
     * Logged-in users keep the stored city and get user info and the push code refreshed.
     * Logged-out users with no city see 全国 and start the first-run lookup with the loading
     * animation; with a city they keep it.
     */
    private void initData() {
        if (!uid.equals("0")) {
            LogUtils.e("城市刷新", "位置1=" + SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            getUserLocation(false);
            updateUserInfo();
            addUmengCode();
        } else {
            addUmengTags();
            if (cityCode == 0) {
                LogUtils.e("城市刷新", "位置2=" + SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName.setText("全国");
                tvCityName2.setText("全国");
                getUserLocation(true);
            } else {
                LogUtils.e("城市刷新", "位置3=" + SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                getUserLocation(false);
            }
        }
        // Applies the current mode last, which also starts a refresh if the list is still empty.
        changeContentMode(flagWeb);
    }

    /**
     * Fetches the city list, caches it when its version is newer, runs initData when change is
     * true (on error too), and starts a device location lookup that matches the address against
     * city names.
     */
    private void getCityInfo(final boolean change) {
        LogUtils.e("cwt", "000");
        OkGo.get("http://www.cityservice.example/ios/weekend/city_list_v35.php")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            locationObj = obj;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null != obj) {
                            // Example: cached version 3 and fetched 4 save the new list; equal
                            // versions keep the cache. No cache counts as version 0.
                            JSONObject FirstObj = FileUtils.readJsonObjectData(activity, "city_infos");
                            int first_version = 0;
                            if (FirstObj != null) {
                                first_version = FirstObj.optInt("version");
                            }
                            int version = obj.optInt("version");
                            if (version > first_version) {
                                FileUtils.saveJSONObjectData(activity, "city_infos", obj);
                            }
                        }
                        if (change) {
                            LogUtils.e("cwt", "333");
                            initData();
                        }

                        LocationUtil.startLocation(activity, new LocationUtil.OnLocationChangedListener() {
                            @Override
                            public void onLocationChanged(String log, String lat, String address) {
                                LogUtils.d("获得当前位置信息", "lon=" + log + "   lat=" + lat + "  address=" + address);
                                try {
                                    JSONArray provinceArr = locationObj.getJSONArray("data");
                                    for (int i = 0; i < provinceArr.length(); i++) {
                                        JSONObject itemobj = provinceArr.getJSONObject(i);
                                        JSONArray areaArr = itemobj.getJSONArray("data");
                                        for (int j = 0; j < areaArr.length(); j++) {
                                            JSONObject itemobj2 = areaArr.getJSONObject(j);
                                            String name = itemobj2.getString("city_name");
                                            String code = itemobj2.getString("city_id");
                                            // Substring match on the address, and the loops do not
                                            // stop at a match, so every city whose name appears in
                                            // the address leads to its own cityChange. A stored 全国
                                            // adopts the matched city; any other stored city is
                                            // reapplied, with code default "1".
                                            if (address.contains(name)) {
                                                LogUtils.d("获得当前位置信息", "name2" + name);
                                                SPUtils.putString(activity, "amap_city_name", name);
                                                String firstitem = SPUtils.getString(activity, "home_city_name", "全国");
                                                LogUtils.d("firstcityname", "cityname" + firstitem);
                                                if (firstitem.equals("全国")) {
                                                    cityChange(name, code, true);
                                                } else {
                                                    cityChange(SPUtils.getString(activity, "home_city_name", "全国"), SPUtils.getString(activity, "home_city_code", "1"), true);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (change) {
                            LogUtils.e("cwt", "4");
                            initData();
                        }
                    }


                });
    }

    /**
     * The outcome arrives through EasyPermission in onPermissionGranted or onPermissionDenied
     * under REQUEST_CAMERA_PERMISSION; a grant opens the scanner.
     */
    public void checkCameraPermission() {
        EasyPermission.with(this)
                .rationale("需要申请您的相机权限，用于使用二维码扫描器")
                .addRequestCode(REQUEST_CAMERA_PERMISSION)
                .permissions(Manifest.permission.CAMERA)
                .request();
    }


    /**
     * Inflates headerView and sizes the banner, builds the tab arrays for both bars, sets up the
     * category grid and its click routing, and requests the city list that fills cityBox. It posts
     * to newTopParentBox, so initView must look that up first.
     */
    private void initHead() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_headerv2, null);
        /*顶部的那个背景图*/
        imgTopBg = (ImageView) headerView.findViewById(R.id.img_top_bg);
        /*轮播图背景 RadiusCardView */
        bannerBg = (RadiusCardView) headerView.findViewById(R.id.banner_bg);

        // Example: a 1080 px screen at density 3 leaves 1032 px, and 1032 * 410 / 1080 gives 391
        // px. The first assignment below is replaced by the second.
        int screenWidth = DeviceUtils.getScreenWidth(activity);
        screenWidth = screenWidth - DensityUtils.dp2px(activity, 16);
        bannerHeight = (int) (screenWidth / 2f);
        bannerHeight = (screenWidth * 410) / 1080;

        llHeadChunk = (LinearLayout) headerView.findViewById(R.id.ll_head_box);
        bannerViewPager = (BannerViewPager<JSONObject, BannerViewHolder>) headerView.findViewById(R.id.banner_new);
        headChunkLayoutParams = (FrameLayout.LayoutParams) llHeadChunk.getLayoutParams();

        specialBox = (LinearLayout) headerView.findViewById(R.id.ll_special_box);

        //需要计算轮播图高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerViewPager.getLayoutParams();
        params.height = bannerHeight;
        bannerViewPager.setLayoutParams(params);
        topBgLayoutParams = (FrameLayout.LayoutParams) imgTopBg.getLayoutParams();

        //需要计算轮播图背景高度
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bannerBg.getLayoutParams();
        params1.height = bannerHeight;
        bannerBg.setLayoutParams(params1);

        // Posted so newTopParentBox has been laid out; its height plus 2 dp and
        // MyApplication.OFFSET is added to the chunk's top margin, and the height is kept in
        // newTopParentBoxHeight for the city box math.
        newTopParentBox.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("轮播图背景","error");
                headChunkLayoutParams.topMargin = headChunkLayoutParams.topMargin + (newTopParentBoxHeight = newTopParentBox.getHeight()) + DensityUtils.dp2px(activity, 2) + MyApplication.OFFSET;
                llHeadChunk.setLayoutParams(headChunkLayoutParams);
            }
        });

        listCenterTabHeaderBox = (LinearLayout) headerView.findViewById(R.id.list_tab_header_box);
        listTab1 = (FrameLayout) headerView.findViewById(R.id.list_tab1);
        listTab2 = (FrameLayout) headerView.findViewById(R.id.list_tab2);
        listTab3 = (FrameLayout) headerView.findViewById(R.id.list_tab3);
        listTab4 = (FrameLayout) headerView.findViewById(R.id.list_tab4);
        listTab1text = (TextView) headerView.findViewById(R.id.list_tab1_txt);
        listTab2text = (TextView) headerView.findViewById(R.id.list_tab2_txt);
        listTab3text = (TextView) headerView.findViewById(R.id.list_tab3_txt);
        listTab4text = (TextView) headerView.findViewById(R.id.list_tab4_txt);
        listTab1bg = headerView.findViewById(R.id.list_tab1_bg);
        listTab2bg = headerView.findViewById(R.id.list_tab2_bg);
        listTab3bg = headerView.findViewById(R.id.list_tab3_bg);
        listTab4bg = headerView.findViewById(R.id.list_tab4_bg);
        tab4RedDot = (TextView) headerView.findViewById(R.id.list_tab4_red_dot);

        // Order matters: changeListData reads these at index tab - 1.
        listTabTxtArr.add(listTab1text);
        listTabTxtArr.add(listTab2text);
        listTabTxtArr.add(listTab3text);
        listTabTxtArr.add(listTab4text);
        listTabBgArr.add(listTab1bg);
        listTabBgArr.add(listTab2bg);
        listTabBgArr.add(listTab3bg);
        listTabBgArr.add(listTab4bg);



        listTab1.setOnClickListener(this);
        listTab2.setOnClickListener(this);
        listTab3.setOnClickListener(this);
        listTab4.setOnClickListener(this);
        // The floating bar lives in rootView, not in the header, so it does not scroll with the
        // list.
        llTabOver = (LinearLayout) rootView.findViewById(R.id.ll_tab_over);
        listTabOverBox = (LinearLayout) rootView.findViewById(R.id.list_tab_box);
        listTabOver1 = (FrameLayout) rootView.findViewById(R.id.list_tab_over1);
        listTabOver2 = (FrameLayout) rootView.findViewById(R.id.list_tab_over2);
        listTabOver3 = (FrameLayout) rootView.findViewById(R.id.list_tab_over3);
        listTabOver4 = (FrameLayout) rootView.findViewById(R.id.list_tab_over4);
        listTabOver5 = (FrameLayout) rootView.findViewById(R.id.list_tab_over5);
        listTabOver5.setOnClickListener(this);
        listTabOver1text = (TextView) rootView.findViewById(R.id.list_tab_over1_txt);
        listTabOver2text = (TextView) rootView.findViewById(R.id.list_tab_over2_txt);
        listTabOver3text = (TextView) rootView.findViewById(R.id.list_tab_over3_txt);
        listTabOver4text = (TextView) rootView.findViewById(R.id.list_tab_over4_txt);
        listTabOver1bg = rootView.findViewById(R.id.list_tab_over1_bg);
        listTabOver2bg = rootView.findViewById(R.id.list_tab_over2_bg);
        listTabOver3bg = rootView.findViewById(R.id.list_tab_over3_bg);
        listTabOver4bg = rootView.findViewById(R.id.list_tab_over4_bg);

        listTabOverTxtArr.add(listTabOver1text);
        listTabOverTxtArr.add(listTabOver2text);
        listTabOverTxtArr.add(listTabOver3text);
        listTabOverTxtArr.add(listTabOver4text);
        listTabOverBgArr.add(listTabOver1bg);
        listTabOverBgArr.add(listTabOver2bg);
        listTabOverBgArr.add(listTabOver3bg);
        listTabOverBgArr.add(listTabOver4bg);

        tab4RedOverDot = (TextView) rootView.findViewById(R.id.list_tab4_over4_red_dot);

        listTabOver1.setOnClickListener(this);
        listTabOver2.setOnClickListener(this);
        listTabOver3.setOnClickListener(this);
        listTabOver4.setOnClickListener(this);
        cateGrid = (MyGridView) headerView.findViewById(R.id.cate_grid);
        cateGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        cateGrid.setNumColumns(5);

        cateGrid.setSelector(new ColorDrawable(0));
        cateAdapter = new Home4CateAdapter(activity, cateData);
        cateAdapter.setHost(cateGrid);
        cateGrid.setAdapter(cateAdapter);
        // Routes a category tap. Taps within 1 s of the last grid or list tap are dropped; each
        // accepted tap appends its id to tips and is reported. A non-empty web address opens
        // MyBoxActivity; otherwise ids 2, 3 and 10 open the store list, and the switch gets every
        // other id: 1 opens PerformanceActivity when showPerformance is 1, 7 opens
        // TenantHomeActivity when showEdu is 1, the rest HomeCateActivity.
        cateAdapter.setOnItemClickListener(new Home4CateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 1 秒内的重复点击忽略
                if (System.currentTimeMillis() - curItemClick < 1000) {
                    return;
                }
                curItemClick = System.currentTimeMillis();
                int cateId = cateData.get(position).getCateId();
                tips.add(cateId+"");
                LogUtils.e("NewHomeFragmentt", "onItemClick cateId: " + cateId);
                String title = cateData.get(position).getTitle();
                String webUrl = cateData.get(position).getWeb();
                MobclickAgent.onEvent(activity, "homeCate", "cate = " + cateId);
                MobclickAgent.onEvent(activity, "homeCateCity", SPUtils.getString(activity, "home_city_code", "0"));
                Intent intent;
                if (webUrl.length() > 0) {
                    intent = new Intent(activity, MyBoxActivity.class);
                    LogUtils.d("onItemClick", "跳转1");
                    intent.putExtra("url", webUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    if (cateId == 2 || cateId == 3 || cateId == 10) {
                        LogUtils.e("NewHomeFragmentt", "onItemClick cateId11: " + cateId);
                        intent = new Intent(activity, StoreListActivity.class);
                        LogUtils.d("onItemClick", "跳转2");
                        intent.putExtra("cate_id", cateId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        switch (cateId) {
                            case 1: {
                                if (showPerformance == 1) {
                                    LogUtils.d("onItemClick", "跳转3");
                                    intent = new Intent(activity, PerformanceActivity.class);
                                    intent.putExtra("cate_title", title);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {
                                    LogUtils.d("onItemClick", "跳转4");
                                    intent = new Intent(activity, HomeCateActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }

                                break;
                            }

                            case 3: {
                                if (showAmusementPark == 1) {
                                    LogUtils.d("onItemClick", "跳转5");
                                    intent = new Intent(activity, AmusementParkActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {
                                    LogUtils.d("onItemClick", "跳转6");
                                    intent = new Intent(activity, HomeCateActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                                }

                                break;
                            }
                            case 2: {
                                if (showHandWork == 1) {
                                    LogUtils.d("onItemClick", "跳转9");
                                    intent = new Intent(activity, AmusementParkActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                                } else {
                                    LogUtils.d("onItemClick", "跳转10");
                                    intent = new Intent(activity, HomeCateActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                                }

                                break;
                            }
                            case 7: {
                                if (showEdu == 1) {
                                    LogUtils.d("onItemClick", "跳转7");
                                    intent = new Intent(activity, TenantHomeActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {
                                    LogUtils.d("onItemClick", "跳转8");
                                    intent = new Intent(activity, HomeCateActivity.class);
                                    intent.putExtra("cate_id", cateId);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                                break;
                            }
                            default: {
                                LogUtils.d("onItemClick", "跳转11");
                                intent = new Intent(activity, HomeCateActivity.class);
                                intent.putExtra("cate_id", cateId);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                break;
                            }
                        }

                        cateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // 根据屏幕宽度计算 cate_grid 的左右内边距
        int itemWidth = (MyUtils.getWidth(activity)
                - DensityUtils.dp2px(activity, 40) * 5
        ) / 6;

        LinearLayout.LayoutParams cateGridParams = (LinearLayout.LayoutParams) cateGrid.getLayoutParams();

        // Side padding is one sixth of the width left after five 40 dp items, less 28 dp. Example:
        // a 1440 px screen at density 3 gives (1440 - 600) / 6 = 140, so each side gets 140 - 84 =
        // 56 px.
        cateGrid.setPadding(itemWidth - DensityUtils.dp2px(activity, 28), DensityUtils.dp2px(activity, 8), itemWidth - DensityUtils.dp2px(activity, 28), DensityUtils.dp2px(activity, 0));

        headAdvertContainer = (CardView) headerView.findViewById(R.id.head_advert_container);

        headAdvertV250 = (MyGifImageView) headAdvertContainer.getChildAt(0);

        horizontalScrollView = (HorizontalScrollView) headerView.findViewById(R.id.horizontal_scroll_view);
        cityBox = (LinearLayout) headerView.findViewById(R.id.city_box);
        cityBoxParams = (FrameLayout.LayoutParams) horizontalScrollView.getLayoutParams();

        //城市list
        OkGo.get("http://www.weekend-app.example/ios/weekend/city_list_v35.php").execute(new StringCallback() {
            @Override
            public void onSuccess(String resStr, Call call, Response response) {
                // Fills cityBox from the city list. The response is cached under city_infos
                // without a version check, and rows are rebuilt through the main handler since
                // views are touched; an unparsable response leaves cityBox as it was.
                final JSONObject responseObj = Utils.strToObject(resStr);

                if (responseObj == null) {
                    LogUtils.d("URL_CITY_LIST", "null");
                    return;
                }

                cityStr = responseObj.toString();
                FileUtils.saveJSONObjectData(activity, "city_infos", responseObj);
                // 在主线程中刷新城市列表
                MainHandlerGlobal.retrieve().post(() -> {
                    JSONArray cityArr = responseObj.optJSONArray("data");
                    if (cityArr == null || cityArr.length() == 0) {
                        return;
                    }
                    int cityAreaLen = cityArr.length();
                    cityBox.removeAllViews();
                    LogUtils.d("URL_CITY_LIST", "areaArr-->" + cityArr.toString());

                    for (int areaIndex = 0; areaIndex < cityAreaLen; areaIndex++) {
                        JSONArray areaArr = cityArr.optJSONObject(areaIndex).optJSONArray("data");
                        if (areaArr == null || areaArr.length() == 0) {
                            continue;
                        }
                        int areaLen = areaArr.length();
                        for (int itemIndex = 0; itemIndex < areaLen; itemIndex++) {
                            JSONObject itemObj = areaArr.optJSONObject(itemIndex);
                            final String cityName = itemObj.optString("city_name");
                            final String cityId = itemObj.optString("city_id");
                            // The 全国 entry gets no row.
                            if (!TextUtils.isEmpty(cityName) && cityName.equals("全国")) {
                                continue;
                            }
                            View view = inflater.inflate(R.layout.home_city_item, cityBox, false);
                            // A row tap marks the change as coming from cityBox and applies it
                            // with tags sent.
                            view.setOnClickListener((v) -> {
                                changeType = 0;
                                cityChange(cityName, cityId, true);
                            });
                            ((TextView) view.findViewById(R.id.city_name)).setText(cityName);
                            cityBox.addView(view);

                        }
                    }
                    // Measured after the new rows are laid out.
                    cityBox.post(() -> cityBoxHeight = cityBox.getHeight());
                });
            }
        });


    }


    /**
     * Fills cateData from a non-empty array and caches it; otherwise from the cache file;
     * otherwise from ten built-in titles with fixed ids. A non-empty array replaces the cache, so
     * the next call with null reads it back.
     */
    private void initCateData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            FileUtils.saveJSONArrayData(activity, "baby_wel_cate_data.txt", jsonArray);
            cateData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeCateModel cateModel = new HomeCateModel(jsonArray.optJSONObject(i));
                cateData.add(cateModel);
            }
        } else {
            cateJsonArray = FileUtils.readJsonArrayData(activity, "baby_wel_cate_data.txt");
            if (cateJsonArray != null) {
                cateData.clear();
                for (int i = 0; i < cateJsonArray.length(); i++) {
                    HomeCateModel cateModel = new HomeCateModel(cateJsonArray.optJSONObject(i));
                    cateData.add(cateModel);
                }
            } else {
                // 数据异常给分类定几个默认数据
                String[] listName = {"游乐场", "儿童剧", "美食", "洗浴/休闲", "领红包", "教育/机构", "口腔/健康", "酒店/民宿", "研学/营地", "热卖爆款"};
                int[] childCid = {3, 1, 13, 11,
                        101, 7, 16, 6,
                        2, 0};
                cateData.clear();
                for (int i = 0; i < listName.length; i++) {
                    HomeCateModel cateModel = new HomeCateModel(listName[i], childCid[i]);
                    LogUtils.d("我是想要的数据", cateModel.getTitle().toString());
                    cateData.add(cateModel);
                }
            }
        }
    }

    /**
     * Reloads uid with an empty default and requests the user's info. An unparsable response or
     * ret other than 1 restores the logged-out defaults through the main handler; success hands
     * the whole response to the handler.
     */
    private void updateUserInfo() {
        uid = SPUtils.getString(activity, "user_id", "");
        String info = "http://www.family-outings.example/ios/weekend/user_info.php" + "?" + "mobile=" + "105" + "&version=" + AppUtils.getIntVersionName(activity) + "&" + "user_id=" + uid;
        LogUtils.e("cwt", "info=" + info);
        LogUtils.e("cwtt", "info=" + info);
        OkGo.get(info).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject json = Utils.strToObject(s);
                if (null == json) {
                    MainHandlerGlobal.retrieve().post(() -> loadDefaultUserInfo());
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    LogUtils.e("NewHomeFrag", data.toString());
                }
                int ret = json.optInt("ret");
                if (ret != 1) {
                    MainHandlerGlobal.retrieve().post(() -> loadDefaultUserInfo());
                    return;
                }
                handler.obtainMessage(WHAT_GET_USERINFO_SUCCESS, json).sendToTarget();
            }
        });
    }

    /**
     * Shows the loading animation for a first run and records requestPermissionFirst. The lookup
     * itself starts from the permission callbacks, which call startLocation; the stored
     * REQUEST_FOR_ACCESS value is only logged.
     */
    private void getUserLocation(boolean isFirst) {
        //增加第一次进入时的加载
        if (isFirst) {
            LogUtils.d("getUserLocation", "" + isFirst);
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            // Started through post so it runs after the view is made visible.
            loading.post(new Runnable() {
                @Override
                public void run() {
                    loadingDrawable.start();
                }
            });
        }

        requestPermissionFirst = isFirst;
        LogUtils.e("cwt", "1000");
        int request = SPUtils.getInt(activity, REQUEST_FOR_ACCESS, 0);
        LogUtils.e(REQUEST_FOR_ACCESS, "" + request);
    }

    /**
     * One location fix. On success it stores coordinates, address and located city; on a first run
     * it maps the located city code to the cached list, falling back to 全国 with web mode and the
     * city picker. Every outcome then applies the stored city through cityChange and stops
     * location; a first run also hides the loading view and refreshes.
     */
    private void startLocation(boolean isFirst) {

        AmapLocation amapLocation = new AmapLocation(activity);
        amapLocation.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (null != location && 0 == location.getErrorCode()) {
                    LogUtils.e("cwttt", "location=" + location.getLongitude());

                    LogUtils.e("cwt", "location=" + location.getErrorCode());

                    SPUtils.putString(activity, "cur_lng", "" + location.getLongitude());
                    SPUtils.putString(activity, "cur_lat", "" + location.getLatitude());
                    SPUtils.putString(activity, "cur_address", location.getAddress());
                    String cityCode = location.getCityCode();
                    String city = location.getCity();
                    LogUtils.e("NewHomeFrag", "location=" + location.getCityCode() + "==" + location.getCity());
                    LogUtils.d("citynow", SPUtils.getString(activity, "amap_city_name", "全国"));
                    SPUtils.putString(activity, "amap_city_name", city);
                    SPUtils.putString(activity, "amap_home_city_code", cityCode);
                    if (isFirst) {
                        JSONObject jsonObject = FileUtils.readJsonObjectData(activity, "city_infos");
                        boolean find = false;
                        if (null != jsonObject) {
                            JSONArray arr = jsonObject.optJSONArray("data");
                            if (null != arr) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject foreignObj = arr.optJSONObject(i);
                                    JSONArray cities = foreignObj.optJSONArray("data");
                                    if (null != cities && cities.length() != 0) {
                                        int len = cities.length();
                                        for (int j = 0; j < len; j++) {
                                            JSONObject cityObj = cities.optJSONObject(j);
                                            // Matched on city_code from the cached list; the
                                            // stored home code is that entry's city_id.
                                            if (cityCode.equals(cityObj.optString("city_code"))) {
                                                String cName = cityObj.optString("city_name");
                                                String cCode = cityObj.optString("city_id");
                                                find = true;
                                                LogUtils.e("城市刷新", "startLocation " + cName);
                                                tvCityName.setText(cName);
                                                tvCityName2.setText(cName);
                                                LogUtils.d("admaad", cName);
                                                SPUtils.putString(activity, "home_city_name", cName);
                                                SPUtils.putString(activity, "home_city_code", cCode);
                                                mmkv.putString("home_city_name", cName);
                                                mmkv.putString("home_city_code", cCode);
                                                addUmengTags();
                                                break;
                                            }
                                        }
                                    }
                                    // Leaves the outer loop once the inner one found the city.
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (!find) {
                            LogUtils.e("城市刷新", "位置5=" + SPUtils.getString(activity, "home_city_name", "全国"));
                            tvCityName.setText("全国");
                            tvCityName2.setText("全国");
                            LogUtils.d("admaad", "cName");
                            SPUtils.putString(activity, "home_city_name", "全国");
                            SPUtils.putString(activity, "home_city_code", "0");
                            mmkv.putString("home_city_name", "全国");
                            mmkv.putString("home_city_code", "0");
                            changeContentMode(true);
                            // Opens the city picker through onClick, so it is dropped if a click
                            // was accepted within the last second.
                            tvCityName.performClick();
                        }
                    }
                } else {
                    if (isFirst) {
                        LogUtils.e("城市刷新", "位置6=" + SPUtils.getString(activity, "home_city_name", "全国"));
                        tvCityName.setText("全国");
                        tvCityName2.setText("全国");
                        LogUtils.d("admaad", "cNamea");
                        SPUtils.putString(activity, "home_city_name", "全国");
                        SPUtils.putString(activity, "home_city_code", "0");
                        mmkv.putString("home_city_name", "全国");
                        mmkv.putString("home_city_code", "0");
                        SPUtils.putString(activity, "amap_home_city_code", "0");
                        changeContentMode(true);
                        tvCityName.performClick();
                    }
                }
                // Runs whatever the outcome, applying the stored or fallback city.
                cityChange(SPUtils.getString(activity, "home_city_name", "全国"), SPUtils.getString(activity, "home_city_code", "0"), true);
                amapLocation.stopLocation();
                if (isFirst) {
                    LogUtils.e("cwt", "isFirst1");
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    loadingDrawable.stop();
                    LogUtils.e("城市刷新", "位置7=" + SPUtils.getString(activity, "home_city_name", "全国"));
                    tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    homeListView.setSelection(0);
                    LogUtils.d("cwtonRefresh", "1");
                    onRefresh();
                } else {
                    LogUtils.e("cwt", "isFirst2");
                    homeListView.setHeaderHeight();
                }
            }
        });
    }


    /**
     * Stops both pull indicators of the list.
     */
    private void stopLoad() {
        homeListView.stopRefresh();
        homeListView.stopLoadMore();
    }

    /**
     * 添加友盟token
     */
    private void addUmengCode() {
        //没有登录
        String userId = SPUtils.getString(activity, "user_id", "0");
        // Nothing is sent for a logged-out user or while the push registration id is empty;
        // otherwise the id is posted with the user id.
        if ("0".equals(userId)) return;
        //得到deviceToken
        String deviceToken = PushAgent.getInstance(activity).getRegistrationId();
        LogUtils.i("fyxfyx", "推送id=" + deviceToken);
        if (null != deviceToken && deviceToken.length() > 0) {
            LogUtils.i("cwt", "推送id=" + deviceToken);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_id", "1");
            params.put("mobile", "105");
            params.put("code", deviceToken);
            LogUtils.i("xys", "code_add参数：" + params.toString());
            HttpUtils.getInstance(activity).doAsyncPost("http://www.family-outings.example/ios/weekend/code_add.php", params, new ArrayList<>(), new JsonHttpResponseHandler());
        }
    }

    /**
     * 添加友盟插件标签
     */
    private void addUmengTags() {
        // Tags are the stored city, a sex label (男 for "1", otherwise 女) and the birthday cut to
        // year and month: 2019-05-20 becomes 2019-05, and the default 0000-00-00 gives 0000-00.
        final String finalCity = SPUtils.getString(activity, "home_city_name", "全国");
        String finalSex = SPUtils.getString(activity, "baby_sex", "1");
        String birth = SPUtils.getString(activity, "birthday", "0000-00-00");
        String finalSex1;
        if (finalSex.equals("1")) {
            finalSex1 = "男";
        } else {
            finalSex1 = "女";
        }
        // 格式化到月份，去掉具体日期
        final String finalBirth = birth.length() >= 7 ? birth.substring(0, 7) : birth;
        String finalSex2 = finalSex1;
        // With existing tags, new tags are added inside the delete callback for the last listed
        // tag; with none, they are added at once. A failed query adds nothing.
        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean b, List<String> list) {
                if (b && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String s = list.get(i);
                        LogUtils.e("addUmengTags", "标签=" + s);
                        final int finalI = i;
                        mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean b, ITagManager.Result result) {
                                LogUtils.e("cwt", "删除成功");
                                // Only the callback for the last listed tag adds the new tags;
                                // earlier callbacks just log.
                                if (finalI == list.size() - 1) {
                                    mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                                        @Override
                                        public void onMessage(boolean b, ITagManager.Result result) {
                                            LogUtils.e("cwt", "tag_update=" + b);
                                        }
                                    }, finalCity, finalSex2, finalBirth);
                                }
                            }
                        }, s);

                    }
                } else if (b) {
                    mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean b, ITagManager.Result result) {
                            LogUtils.e("cwt", "tag_update=" + b);
                        }
                    }, finalCity, finalSex2, finalBirth);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // One debounce stamp for every view routed here: a click within 1000 ms of the last
        // accepted one is dropped, performClick calls included.
        if (System.currentTimeMillis() - curClick < 1000) {
            return;
        }
        curClick = System.currentTimeMillis();
        Intent intent;
        switch (v.getId()) {
            case R.id.img_home_top_scan:
            case R.id.img_home_top_scan_2:
                // 检查是否登录，如果没有登录，进入登录页面
                String userId = SPUtils.getString(activity, "user_id", "");
                // An empty or "0" user id counts as logged out; login opens with request code
                // 1001, whose result onActivityResult handles.
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("third_show", 1);
                    intent.putExtra("need_phone", 0);
                    startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    checkCameraPermission();
                }

                break;
            case R.id.text_city_name:
            case R.id.text_city_name_2:
                // The picker gets the raw city list text, which stays null until initHead's
                // request succeeds.
                intent = new Intent(activity, CityChangeActivity.class);
                intent.putExtra("key_city", cityStr);
                startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.translate_none);
                Drawable drawableUp = getResources().getDrawable(R.drawable.home_drop_up);
                drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                break;
            case R.id.list_tab1:
                LogUtils.d("onClick", "list_tab1");
                // Tapping the tab already showing does nothing, though the debounce stamp was
                // already updated.
                if (curListTab == 1) {
                    return;
                }
                // listToTop runs before changeListData, so its analytics event reports the
                // previous tab.
                listToTop();
                changeListData(1);
                umHomeItem(1);
                break;
            case R.id.list_tab2:
                LogUtils.d("onClick", "list_tab2");
                if (curListTab == 2) {
                    return;
                }
                listToTop();
                changeListData(2);
                umHomeItem(2);
                break;
            case R.id.list_tab3:
                LogUtils.d("onClick", "list_tab3");
                if (curListTab == 3) {
                    return;
                }
                listToTop();
                changeListData(3);
                umHomeItem(3);
                break;
            case R.id.list_tab4:
                if (curListTab == 4) {
                    return;
                }
                LogUtils.d("onClick", "list_tab4");
                isClickRed = true;
                tab4RedDot.setVisibility(View.GONE);
                tab4RedOverDot.setVisibility(View.GONE);
                listToTop();
                changeListData(4);
                umHomeItem(4);
                break;
            case R.id.list_tab_over1:
                LogUtils.d("onClick", "list_tab_over1");
                if (curListTab == 1) {
                    return;
                }
                // Floating tabs 1, 3 and 4 reset the selection before jumping; floating tab 2 goes
                // straight to listToTop.
                homeListView.setSelection(0);
                listToTop();
                changeListData(1);
                umHomeItem(1);
                break;
            case R.id.list_tab_over2:
                LogUtils.d("onClick", "list_tab_over2");
                if (curListTab == 2) {
                    return;
                }
                listToTop();
                changeListData(2);
                umHomeItem(2);
                break;
            case R.id.list_tab_over3:
                LogUtils.d("onClick", "list_tab_over3");
                if (curListTab == 3) {
                    return;
                }
                homeListView.setSelection(0);
                listToTop();
                changeListData(3);
                umHomeItem(3);
                break;
            case R.id.list_tab_over4:
                LogUtils.d("onClick", "list_tab_over4");
                // Unlike the in-list tab 4, the red dots are hidden before checking whether tab 4
                // is already showing.
                isClickRed = true;
                tab4RedDot.setVisibility(View.GONE);
                tab4RedOverDot.setVisibility(View.GONE);
                if (curListTab == 4) {
                    return;
                }
                homeListView.setSelection(0);
                listToTop();
                changeListData(4);
                umHomeItem(4);
                break;
            case R.id.list_tab_over5:
                MobclickAgent.onEvent(activity, "homeSearch", "1");
                umHomeItem(5);
                intent = new Intent(activity, SearchListActivity.class);
                startActivityForResult(intent, 291);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_search_box:
            case R.id.ll_search_box_2:
                // Blocked while the first-run lookup is in progress.
                if (isLoading) {
                    Toast.makeText(activity, "数据获取中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                MobclickAgent.onEvent(activity, "homeSearch", "1");
                intent = new Intent(activity, SearchListActivity.class);
                startActivityForResult(intent, 291);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_user_info:
            case R.id.ll_user_info_2:
                // Logged-out users are sent to login; others open the user info screen.
                if (!CommonUtils.isLogin(activity)) {
                    CommonUtils.goToLogin(activity);
                } else {
                    startActivity(new Intent(activity, UserInfoActivity.class));
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
        }
    }




    /**
     * 切换tab列表
     * @param listTab
     */

    private void changeListData(int listTab) {
        // Swaps tab styling in both bars, makes listTab current, picks its type and reloads with
        // the loading animation. listTab and curListTab must be 1 to 4, since the arrays are read
        // at index - 1.
        LogUtils.d("changeListData","preTxt--->"+ listTabTxtArr.get(curListTab-1).getText());
        LogUtils.d("changeListData","nextTxt--->"+ listTabTxtArr.get(listTab-1).getText());

        //首部
        TextView  preTxt =listTabTxtArr.get(curListTab-1);
        View preBg=listTabBgArr.get(curListTab-1);

        TextView  nextTxt =listTabTxtArr.get(listTab-1);
        View nextBg=listTabBgArr.get(listTab-1);

        // The old tab returns to 15 sp with its underline hidden; the new one gets 17 sp and its
        // underline.
        preTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        preTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        preTxt.setTextColor(Color.parseColor("#2c2d2e"));
        preBg.setVisibility(View.GONE);

        nextTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nextTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nextTxt.setTextColor(Color.parseColor("#2c2d2e"));
        nextBg.setVisibility(View.VISIBLE);


        //悬浮
        TextView  preOverTxt =listTabOverTxtArr.get(curListTab-1);
        View preOverBg=listTabOverBgArr.get(curListTab-1);
        TextView  nextOverTxt =listTabOverTxtArr.get(listTab-1);
        View nextOverBg=listTabOverBgArr.get(listTab-1);
        preOverTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        preOverTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        preOverTxt.setTextColor(Color.parseColor("#2c2d2e"));
        preOverBg.setVisibility(View.GONE);

        nextOverTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nextOverTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nextOverTxt.setTextColor(Color.parseColor("#2c2d2e"));
        nextOverBg.setVisibility(View.VISIBLE);
        curListTab = listTab;
        LogUtils.d("当前tab值","curListTab-->"+curListTab);
        LogUtils.d("当前tab值","curListTabType"+curListTabType);

        // Read after curListTab changes, so the new tab's type is used: tab 3 for a child in the
        // 3-6 band sends type 3.
        curListTabType = listTabTypeArr[curListTab-1];
        // ischange makes startRefresh show the loading animation until its response or error
        // clears it.
        ischange=true;
        startRefresh();
        autoShowShoppingMall();

    }


    /**
     * Applies a city: sets the mode (list when isCityNameValid, web otherwise), shows and stores
     * name and id in both stores, resets the list, tells the red-dot listener, and reloads the
     * advert. With sendTag it reports the city and, when a user id is stored, posts the change; a
     * failed post shows a toast and reapplies the city with sendTag false, so no second post is
     * made.
     */
    private void cityChange(final String name, final String id, boolean sendTag) {
           LogUtils.d("城市刷新", "name-->" + name + "id-->" + id);
         LogUtils.d("cityChange--》","name-->" + name + "id-->" + id);

        changeContentMode(!isCityNameValid);
        tvCityName.setText(name);
        tvCityName2.setText(name);
        SPUtils.putString(activity, "home_city_name", name);
        SPUtils.putString(activity, "home_city_code", id);
        mmkv.putString("home_city_name", name);
        mmkv.putString("home_city_code", id);

        // An empty id gives 0; any other id must be a decimal string.
        cityCode =  TextUtils.isEmpty(id) ? 0  : Integer.parseInt(id);
        //换城市，回到列表顶部
        homeListView.setSelection(0);
        homeListView.setHeaderHeight();

        if (showRedDotListener != null) {
            showRedDotListener.cityChanged();
        }

        if (sendTag) {
            //发送城市tag
            MobclickAgent.onEvent(activity, "homeCity", name);
            //上传城市切换数据
            String user_id = SPUtils.getString(activity, "user_id", "");
            // Only an empty id skips the post; "0" is still sent.
            if (!TextUtils.isEmpty(user_id)) {

                PostRequest postRequest = OkGo
                        .<String>post("http://api.appserver.example/ios/weekend/city_change_v17.php?mobile=105&version="
                                + AppUtils.getIntVersionName(activity))
                        .tag(this)
                        .params("user_id", user_id)
                        .params("c_name", name)
                        .params("crc_qq", SPUtils.getString(activity, "crc_qq", ""));

                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.e("cwt", "修改城市成功");
                        // Tags are refreshed after the server accepted the city.
                        addUmengTags();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.e("cwt", "修改城市失败");
                        ToastUtils.showToast(activity, "修改城市失败，请重试！");
                        // sendTag false makes the second pass skip reporting and posting, so the
                        // failure cannot recurse.
                        cityChange(name, id, false);
                    }
                });


            } else {
                addUmengTags();
            }
        }
        loadWebAct();
    }







    /**
     * Asks for fine location only when location services are on and no earlier denial stored "-1";
     * the result goes to onRequestPermissionsResult.
     */
    public void getLoc() {
        if (MyUtils.isLocServiceEnable(activity)&&!SPUtils.getString(activity, "APPLY_FOR_PERMISSION", "0").equals("-1")) {
            EasyPermission.with(this)
                    .rationale("需要申请定位权限，以便于我们为您推荐周边热门活动")
                    .addRequestCode(REQUEST_CODE_PERMISSION_GROUP)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request();
        }
    }





    /**
     * Loads page 1 of the current tab: tabs 1 to 3 send curListTabType, tab 4 sends user, city and
     * stored coordinates. A good response goes to the tab's refresh message, anything else to
     * WHAT_DID_STOP, and the loading animation is cleared either way.
     */
    private void startRefresh() {
        if(ischange){
            activity.setLoadGif(true);
        }
        curPager = 1;

        String url ="";
        if(curListTab==1){
            url  = "http://api.appserver.example/ios/weekend/home_page_v47.php?type=" + curListTabType + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);
        }else if(curListTab==4){
            url  = "http://api.appserver.example/ios/weekend/parkcoupon_list.php?user_id=" + SPUtils.getString(activity, "user_id", "")
                    + "&city_id=" + SPUtils.getString(activity, "home_city_code", "")
                    + "&lat=" + SPUtils.getString(activity, "cur_lat", "")
                    + "&lon=" + SPUtils.getString(activity, "cur_lng", "")
                    + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);

        }else{
            url  = "http://api.appserver.example/ios/weekend/business_list_v37.php?type=" + curListTabType + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);
        }

        LogUtils.e("cwtt", " start refresh -> page url => " + url);

        GetRequest getRequest = OkGo.<String>get(url).tag(this);

        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ischange = false;
                JSONObject object = Utils.strToObject(s);
                // A response counts only when it parses and ret is 1.
                if (object == null || object.optInt("ret") != 1) {
                    handler.sendEmptyMessage(WHAT_DID_STOP);
                } else {
                    if(curListTab==1){
                        handler.obtainMessage(WHAT_DID_REFRESH, object).sendToTarget();
                    }else if(curListTab==4){
                        handler.obtainMessage(WHAT_DID_REFRESH4, object).sendToTarget();
                    }else{
                        handler.obtainMessage(WHAT_DID_REFRESH2, object).sendToTarget();
                    }

                }
                activity.setLoadGif(false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ischange = false;
                handler.sendEmptyMessage(WHAT_DID_STOP);
                activity.setLoadGif(false);
            }
        });
    }

    /**
     * 获取位置信息
     */
    private void refreshLocation() {
        // Without server coordinates, and only with fine location granted, a device fix rewrites
        // cur_lng, cur_lat and cur_address when it arrives; with them, the server values are
        // stored, empty ones as "0".
        if (!useRemoteGPS) {
            LogUtils.e("NewHomeFrag", "useGPS");

            SPUtils.getLong(activity, "locatedAt", 0L);
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //具备定位权限组
                LocationUtil.startLocation(activity, new LocationUtil.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(String lng, String lat, String address) {
                        //此方法为异步回调
                        LogUtils.d("refreshLocation:::", "lon=" + lng + "   lat=" + lat + "  address=" + address);

                        SPUtils.putString(activity, "cur_lng", lng);
                        SPUtils.putString(activity, "cur_lat", lat);
                        SPUtils.putString(activity, "cur_address", address);
                    }
                });
            }
        } else {
            LogUtils.e("NewHomeFrag", "useRemoteGPS");
            SPUtils.putString(activity, "cur_lng", TextUtils.isEmpty(longitude) ? "0" : longitude);
            SPUtils.putString(activity, "cur_lat", TextUtils.isEmpty(latitude) ? "0" : latitude);
        }
    }

    /**
     * Loads the city's categories, skipped when no city is set. The response is cached, but the
     * grid is refilled only inside its time window: with now at 1000, start 900 and end 0 shows,
     * start 0 and end 0 always shows, start 1100 does not.
     */
    private void getCityCateDate() {
        String cityId = SPUtils.getString(activity, "home_city_code", "0");
        if (cityId.equals("0")) {
            return;
        }

        String home_city_cate_url = "http://api.appserver.example/ios/weekend/category_v46.php?mobile=105&city_id=" + cityId
                + "&user_id=" + SPUtils.getString(activity, "user_id", "0")
                + "&version=" + AppUtils.getIntVersionName(activity);
       LogUtils.e("NewHomeFrag", "分类url=" + home_city_cate_url);
        HttpUtils.getInstance(activity).doAsyncGet(home_city_cate_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.optInt("ret") == 1 && activity != null) {
                    FileUtils.saveJSONObjectData(activity, "home_city_cate", response);
                    // now is in seconds, the unit the start and end times are compared in.
                    long now = System.currentTimeMillis() / 1000;
                    long startTime = response.optLong("start_time");
                    long endTime = response.optLong("end_time");
                    boolean isStart = startTime == 0 && endTime == 0;
                    boolean isShow = (startTime < now && now < endTime) || (startTime < now && endTime == 0) || (startTime == 0 && endTime > now);
                    if (isStart || isShow) {
                        initCateData(response.optJSONArray("data"));
                        LogUtils.d("getcouponInfo", response.optJSONArray("data").toString());
                        cateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Shows the discovery red dot at index 2 when the find_red flag is set, or when any item's
     * version is above the one stored under find_red_id_ plus its id, e.g. version 3 against
     * stored 2. It stops at the first reason found.
     */
    private void getFindRed() {
        //发现列表
        GetRequest getRequest = OkGo.<String>get("http://api.appserver.example/ios/weekend/discovery_v48.php?" + AppUtils.getCommonParams(activity)).tag(this);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);
                if (object == null) {
                    return;
                }
                JSONArray dicovery = object.optJSONArray("data");
                LogUtils.d("getFindRed", String.valueOf(dicovery));
                if (dicovery != null && dicovery.length() > 0) {
                    //发现总的小红点
                    if (SPUtils.getBoolean(activity, "find_red", false) && showRedDotListener != null) {
                        showRedDotListener.showDot(2, 0);
                        return;
                    }
                    for (int i = 0; i < dicovery.length(); i++) {
                        JSONObject obj = dicovery.optJSONObject(i);
                        int id = obj.optInt("id");
                        int version = obj.optInt("version");
                        int cid = SPUtils.getInt(activity, "find_red_id_" + id, 0);
                        if (version > cid && showRedDotListener != null) {
                            showRedDotListener.showDot(2, 0);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化头部数据
     */
    private void loadHeaderData() {

        // With a city set, loads the theme, hot-sale, mall, advert and banner sections and swaps
        // in the floating tab bar; with none, switches to web mode and hides those sections.
        // Either way the changed params are applied and the mode is set last.
        String city_id = SPUtils.getString(activity, "home_city_code", "0");
        LogUtils.d("loadHeaderData",city_id);
        if (!city_id.equals("0")) {
            bannerViewPager.setVisibility(View.VISIBLE);
            loadSpecialData();
            loadHotSellData();//热销商家
            loadHomeRecommended();   //为你推荐
            loadWebAct();  //web活动
            loadBanner();//  轮播

            //分类，内容
            cateGrid.setVisibility(View.VISIBLE);

            // Places the city box below the top bar: HomeActivity.offset less 20 px plus the
            // measured bar height.
            cityBoxParams.topMargin = HomeActivity.offset - 20 + newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);

            // The in-list bar is made visible and then invisible again below; the later call is
            // the one that stays.
            listCenterTabHeaderBox.setVisibility(View.VISIBLE);
            listTabOverBox.setVisibility(View.VISIBLE);

            //悬浮层
            llTabOver.setVisibility(View.VISIBLE);

            listCenterTabHeaderBox.setVisibility(View.INVISIBLE);

        } else {
            flagWeb = true;
            newTopBox.setAlpha(0);
            bannerViewPager.setVisibility(View.GONE);
            specialBox.setVisibility(View.GONE);
            recyclerRecommend.setVisibility(View.GONE);
            //分类，内容
            cateGrid.setVisibility(View.GONE);
            cityBox.setVisibility(View.GONE);
            listCenterTabHeaderBox.setVisibility(View.GONE);
            listTabOverBox.setVisibility(View.GONE);

            //悬浮层
            llTabOver.setVisibility(View.GONE);

            listCenterTabHeaderBox.setVisibility(View.VISIBLE);

            // Example: offset 150, bar 180, city box 0 and TOP_BG_OFFSET 120 give 150 - 20 + 180 +
            // 0 + 120 = 430 px.
            topBgLayoutParams.height = HomeActivity.offset - 20 + newTopParentBoxHeight + cityBoxHeight + TOP_BG_OFFSET;

            imgTopBg.setVisibility(View.GONE);

        }
        imgTopBg.setLayoutParams(topBgLayoutParams);
        horizontalScrollView.setLayoutParams(cityBoxParams);
        changeContentMode(flagWeb);
    }









    /**
     * 从本地缓存加载头部广告
     */
    private void loadWebActBefore() {
        // Cached advert from the last loadWebAct. It sizes the container to 180 / 1065 of the
        // screen width, 182 px on a 1080 px screen, and loads the picture, but sets neither
        // visibility nor a click handler.
        JSONObject object = FileUtils.readJsonObjectData(activity, "baby_wel_adv_data_276.txt");
        if (object == null) {
            return;
        }
        LogUtils.d("loadWebActBefore", object.toString());
        object.optInt("ret");
        object.optInt("is_show");
        JSONObject web_act = object.optJSONObject("web_act");
        if (web_act == null) {
            return;
        }
        String pic = web_act.optString("pic");
        LogUtils.e("cwtfyx", "pic=" + pic);
        String url = web_act.optString("url");
        LogUtils.d("AppUtilsgetCommonParams",url);


        int width = MyUtils.getWidth(activity);
        double height = 180 * width / 1065;

        ViewGroup.LayoutParams params = headAdvertContainer.getLayoutParams();
        headAdvertContainer.setBackgroundColor(Color.TRANSPARENT);
        params.height = (int) height;



        // Addresses ending in gif go to the GIF view; others are loaded by Glide.
        if (pic.endsWith("gif")) {
            headAdvertV250.setGifUrl(pic);
        } else {
            Glide.with(MyApplication.context).load(pic).into(headAdvertV250);
        }
    }

    private void loadWebAct() {
        LogUtils.d("adamtext","loadWebAct");

        // Read from MMKV, which cityChange writes before calling this.
        String cityId = mmkv.decodeString("home_city_code", "0");
        if (cityId.equals("0")){
            headAdvertContainer.setVisibility(View.GONE);
            return;
        }

        String url = "http://api.appserver.example/ios/weekend/theme_v37.php?" + AppUtils.getCommonParams(activity);

        LogUtils.e("cwtfyx", "ss=" + url);
        LogUtils.d("AppUtilsgetCommonParams",AppUtils.getCommonParams(activity));
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(response==null){
                    return;
                }

                // park_coupon drives tab 4: is_show 1 shows it in both bars with the server's name
                // and a red dot while is_red is 1 and tab 4 was never tapped; any other value
                // hides it. Its presence also makes the advert container visible, though the check
                // below may hide it again.
                JSONObject parkCoupon = response.optJSONObject("park_coupon");
                if(parkCoupon!=null){
                    LogUtils.d("parkCoupon",parkCoupon.toString());

                    headAdvertContainer.setVisibility(View.VISIBLE);

                    //园区优惠标签
                    if(parkCoupon.optInt("is_show")==1){
                        listTab4.setVisibility(View.VISIBLE);
                        listTabOver4.setVisibility(View.VISIBLE);

                        listTab4text.setText(parkCoupon.optString("name"));

                        listTabOver4text.setText(parkCoupon.optString("name"));



                        //红点显示
                        if (parkCoupon.optInt("is_red") == 1 && !isClickRed) {
                            tab4RedDot.setVisibility(View.VISIBLE);
                            tab4RedOverDot.setVisibility(View.VISIBLE);
                        } else {
                            tab4RedDot.setVisibility(View.GONE);
                            tab4RedOverDot.setVisibility(View.GONE);
                        }


                    }else{
                        listTab4.setVisibility(View.GONE);
                        listTabOver4.setVisibility(View.GONE);
                    }

                }




                int ret = response.optInt("ret");
                int is_show = response.optInt("is_show");
                JSONObject web_act = response.optJSONObject("web_act");
                // Every non-null response is cached for loadWebActBefore, including ones that hide
                // the advert.
                FileUtils.saveJSONObjectData(activity, "baby_wel_adv_data_276.txt", response);
                // The advert shows only when ret and is_show are both 1 and web_act is present.
                if (ret == 1 && is_show == 1 && web_act != null) {
                    headAdvertContainer.setVisibility(View.VISIBLE);

                    String pic = web_act.optString("pic");
                    LogUtils.e("cwtfyx", "pic=" + pic);
                    final String url = web_act.optString("url");

                    LogUtils.d("AppUtilsgetCommonParams",url);

                    int width = MyUtils.getWidth(activity);
                    double height = 180 * width / 1065;

                    ViewGroup.LayoutParams params = headAdvertContainer.getLayoutParams();
                    params.height = (int) height;

                    if (pic.endsWith("gif")) {
                        headAdvertV250.setGifUrl(pic);
                    } else {
                        Glide.with(MyApplication.context).load(pic).into(headAdvertV250);
                    }
                    headAdvertContainer.setBackgroundColor(Color.TRANSPARENT);
                    // The listener keeps its own 1 s debounce stamp.
                    headAdvertContainer.setOnClickListener(new View.OnClickListener() {
                        private long curClickAt;

                        @Override
                        public void onClick(View v) {
                            if (System.currentTimeMillis() - curClickAt < 1 * 1000) {
                                return;
                            }
                            curClickAt = System.currentTimeMillis();
                            MobclickAgent.onEvent(activity, "homeAd", "click");
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            LogUtils.d("是这个吗8",url);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                } else {
                    headAdvertContainer.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Builds the banner from the cached array so it shows before the network answers; no cache
     * leaves the banner untouched.
     */
    private void loadBannerBefore() {
        //缓存加载
        dataArr = FileUtils.readJsonArrayData(activity, "baby_carousel_data.txt");
        if (dataArr != null) {
            bannerList.clear();
            LogUtils.d("轮播图的数据", dataArr.toString());
            if (dataArr != null && dataArr.length() > 0) {
                // The cached array is written back unchanged.
                FileUtils.saveJSONArrayData(activity, "baby_carousel_data.txt", dataArr);
                imgTopBg.setVisibility(View.VISIBLE);
                bannerViewPager.setVisibility(View.VISIBLE);
                bannerBg.setVisibility(View.GONE);
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject itemJson = dataArr.optJSONObject(i);
                    LogUtils.d("banner的信息", itemJson.toString());
                    bannerList.add(itemJson);
                }
            } else {
                bannerViewPager.setVisibility(View.GONE);
                imgTopBg.setVisibility(View.GONE);
            }
            // Auto-plays every 3000 ms with 1000 ms slides.
            bannerViewPager.setAutoPlay(true).setInterval(3000).setScrollDuration(1000)
                    .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                    .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                    .setHolderCreator(new BannerViewHolderCreator(activity))
                    .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                        private long curBannerClick;

                        @Override
                        public void onPageClick(int position) {
                            if (System.currentTimeMillis() - curBannerClick < 1000) return;
                            curBannerClick = System.currentTimeMillis();
                            if (bannerList.size() == 0) {
                                return;
                            }

                            // Routes by type: 1 opens activity detail, 2 the web address with
                            // common parameters, 5 store detail, 4 tenant detail; other types do
                            // nothing.
                            JSONObject bannerObj = bannerList.get(position);
                            if (bannerObj.optInt("type") == 1) {
                                LogUtils.d("loadBanner", "type=1");
                                Intent intent = new Intent(activity, DetailActivity.class);
                                intent.putExtra("act_id", bannerObj.optString("act_id"));
                                intent.putExtra("origin", 14);
                                intent.putExtra("order_from", getOrderFrom("首页轮播图"));
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else if (bannerObj.optInt("type") == 2) {
                                LogUtils.d("loadBanner", "type=2");
                                String tempUrlStr = bannerObj.optString("url");
                                String url = "";
                                // Parameters join with & when the address already has a query,
                                // e.g. a?b=1 becomes a?b=1& plus the parameters, and with ?
                                // otherwise.
                                if (tempUrlStr.contains("?")) {
                                    url = tempUrlStr + "&" + AppUtils.getCommonParams(activity);
                                } else {
                                    url = tempUrlStr + "?" + AppUtils.getCommonParams(activity);
                                }
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("from", "banner");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else if (bannerObj.optInt("type") == 5) {
                                LogUtils.d("loadBanner", "type=5");
                                String store_id = bannerObj.optString("store_id");
                                Intent intent = new Intent(activity, StoreDetailActivity.class);
                                // store_id must be a decimal string here, since it is parsed to
                                // int; type 4 passes it on as a string.
                                intent.putExtra("store_id", Integer.parseInt(store_id));
                                intent.putExtra("origin", 14);
                                MobclickAgent.onEvent(activity, "storeMark", "1");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                            } else if (bannerObj.optInt("type") == 4) {
                                LogUtils.d("loadBanner", "type=4");
                                String store_id = bannerObj.optString("store_id");
                                Intent intent = new Intent(activity, TenantDetailActivity.class);
                                LogUtils.d("wherewhere", "NewHomeFragment");
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("origin", 14);
                                MobclickAgent.onEvent(activity, "storeMark", "2");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }
                    }).create(bannerList);
        }
    }

    /**
     * Network version of loadBannerBefore: on ret "1" it caches the new array and rebuilds the
     * banner with the same settings and click routing; other responses leave the banner as it was.
     */
    private void loadBanner() {
        String url = "https://www.app-host.example/ios/weekend/banner.php?" + AppUtils.getCommonParams(activity);
        LogUtils.d("轮播图的地址", url);
        OkGo.get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject jsonObject = Utils.strToObject(s);
                        // Compared as a string, so a numeric 1 also matches through optString.
                        if (jsonObject != null && jsonObject.optString("ret").equals("1")) {
                            bannerList.clear();
                            dataArr = jsonObject.optJSONArray("data");
                            LogUtils.d("轮播图的数据", String.valueOf(dataArr));
                            if (dataArr != null && dataArr.length() > 0) {
                                FileUtils.saveJSONArrayData(activity, "baby_carousel_data.txt", dataArr);
                                imgTopBg.setVisibility(View.VISIBLE);
                                bannerViewPager.setVisibility(View.VISIBLE);
                                bannerBg.setVisibility(View.GONE);
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject itemJson = dataArr.optJSONObject(i);
                                    LogUtils.d("banner的信息", itemJson.toString());
                                    bannerList.add(itemJson);
                                }
                            } else {
                                bannerViewPager.setVisibility(View.GONE);
                                imgTopBg.setVisibility(View.GONE);
                            }
                            bannerViewPager.setAutoPlay(true).setInterval(3000).setScrollDuration(1000)
                                    .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                                    .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                                    .setHolderCreator(new BannerViewHolderCreator(activity))
                                    .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                                        private long curBannerClick;

                                        @Override
                                        public void onPageClick(int position) {
                                            if (System.currentTimeMillis() - curBannerClick < 1000) return;
                                            curBannerClick = System.currentTimeMillis();
                                            if (bannerList.size() == 0) {
                                                return;
                                            }

                                            JSONObject bannerObj = bannerList.get(position);
                                            if (bannerObj.optInt("type") == 1) {
                                                LogUtils.d("loadBanner", "type=1");
                                                Intent intent = new Intent(activity, DetailActivity.class);
                                                intent.putExtra("act_id", bannerObj.optString("act_id"));
                                                intent.putExtra("origin", 14);
                                                intent.putExtra("order_from", getOrderFrom("首页轮播图"));
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 2) {
                                                LogUtils.d("loadBanner", "type=2");
                                                String tempUrlStr = bannerObj.optString("url");
                                                String url = "";
                                                if (tempUrlStr.contains("?")) {
                                                    url = tempUrlStr + "&" + AppUtils.getCommonParams(activity);
                                                } else {
                                                    url = tempUrlStr + "?" + AppUtils.getCommonParams(activity);
                                                }
                                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra("from", "banner");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 5) {
                                                LogUtils.d("loadBanner", "type=5");
                                                String store_id = bannerObj.optString("store_id");
                                                Intent intent = new Intent(activity, StoreDetailActivity.class);
                                                intent.putExtra("store_id", Integer.parseInt(store_id));
                                                intent.putExtra("origin", 14);
                                                MobclickAgent.onEvent(activity, "storeMark", "1");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 4) {
                                                LogUtils.d("loadBanner", "type=4");
                                                String store_id = bannerObj.optString("store_id");
                                                Intent intent = new Intent(activity, TenantDetailActivity.class);
                                                LogUtils.d("wherewhere", "NewHomeFragment");
                                                intent.putExtra("store_id", store_id);
                                                intent.putExtra("origin", 14);
                                                MobclickAgent.onEvent(activity, "storeMark", "2");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }
                                        }
                                    }).create(bannerList);
                        }
                    }
                });
    }

    /**
     * Builds up to four theme tiles from the cache before the network answers. Tile width is the
     * screen width less 16 dp and the 8 dp gaps, split evenly: three themes on a 1080 px screen at
     * density 3 give (1080 - 48 - 48) / 3 = 328 px.
     */
    private void loadSpecialDataBefore() {
        //先读缓存
        specialJsonArray = FileUtils.readJsonArrayData(activity, "baby_special_data.txt");
        if (specialJsonArray != null) {
            specialBox.removeAllViews();
            //将上边的最多特色栏加在上面
            for (int i = 0; i < specialJsonArray.length() && i < 4; i++) {
                FrameLayout special_item = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.home_special_item, null);
                TextView name = (TextView) special_item.findViewById(R.id.name);
                TextView a_name = (TextView) special_item.findViewById(R.id.a_name);
                ImageView img_icon = (ImageView) special_item.findViewById(R.id.img_icon);

                int singleWidth = MyUtils.getWidth(activity);
                singleWidth -= DensityUtils.dp2px(activity, 16);
                singleWidth -= (specialJsonArray.length() > 4 ? 4 : specialJsonArray.length() - 1) * DensityUtils.dp2px(activity, 8);
                int singleItemW = singleWidth / (specialJsonArray.length() > 4 ? 4 : specialJsonArray.length());
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(singleItemW, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    itemLayoutParams.setMargins(DensityUtils.dp2px(activity, 8), 0, 0, 0);
                }
                special_item.setLayoutParams(itemLayoutParams);
                JSONObject specialObj = specialJsonArray.optJSONObject(i);
                name.setText(specialObj.optString("name"));
                a_name.setText(specialObj.optString("a_name"));
                switch (i) {
                    case 0:
                        img_icon.setBackgroundResource(R.drawable.special_icon1);
                        break;
                    case 1:
                        img_icon.setBackgroundResource(R.drawable.special_icon2);
                        break;
                    case 2:
                        img_icon.setBackgroundResource(R.drawable.special_icon3);
                        break;
                    case 3:
                        img_icon.setBackgroundResource(R.drawable.special_icon4);
                        break;
                }
                SPUtils.getString(activity, "home_city_code", "0");
                specialBox.addView(special_item);
            }
        }

    }


    /**
     * 加载热卖数据
     */
    private void loadHotSellData() {
        // Fetches the hot-sale section and, when is_show is 1, fills the horizontal strip, links
        // its tips to the section page, and opens that page when the user keeps pushing past the
        // strip's end.
        hotSelling = (LinearLayout) headerView.findViewById(R.id.hot_selling);
        hotIcon = (ImageView) headerView.findViewById(R.id.hot_icon);
        hotTips = (TextView) headerView.findViewById(R.id.tips);
        hotRecycleView = (RecyclerView) headerView.findViewById(R.id.hot_recycleView);


        String url = "https://www.app-host.example/ios/weekend/theme_v37.php?" + AppUtils.getCommonParams(activity);
        LogUtils.d("loadHotSellData", "url-->" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response.optInt("ret") == 1) {
                            LogUtils.d("loadHotSellData", "hot_data-->" + response.optJSONObject("hot_data"));
                            final JSONObject hotDataObj = response.optJSONObject("hot_data");
                            if (hotDataObj != null && hotDataObj.optInt("is_show") == 1) {//不为空并且不为零
                                hotSelling.setVisibility(View.VISIBLE);
                                // Skipped once the host is destroyed, since Glide rejects a
                                // destroyed activity.
                                if (!MyUtils.isDestroy(activity)) {
                                    Glide.with(activity).load(hotDataObj.optString("icon")).placeholder(R.drawable.hot_sell_icon).into(hotIcon);
                                    hotTips.setText(hotDataObj.optString("tips"));

                                    JSONArray dataArr = hotDataObj.optJSONArray("data");
                                    myHomeHotAdapter = new MyHomeHotAdapter(activity, dataArr, hotDataObj.optString("url"), hotDataObj.optString("remark"));

                                    LinearLayoutManager layoutmanager = new LinearLayoutManager(activity);
                                    layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    hotRecycleView.setLayoutManager(layoutmanager);
                                    hotRecycleView.setAdapter(myHomeHotAdapter);
                                    myHomeHotAdapter.notifyDataSetChanged();


                                    hotTips.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, MyBoxActivity.class);
                                            intent.putExtra("url", hotDataObj.optString("url"));
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        }
                                    });
                                    hotRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                        // 最近一次横向滑动是否朝向列表末尾
                                        boolean isSlidingToLast = false;

                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                                                int totalItemCount = layoutManager.getItemCount();
                                                LogUtils.d("好老师滚动", "" + "lastVisibleItem == (totalItemCount - 1)-->" + (lastVisibleItem == (totalItemCount - 1)));
                                                LogUtils.d("好老师滚动", "" + "isSlidingToLast-->" + isSlidingToLast);
                                                // At rest with the last item fully shown after a
                                                // move toward the end, the count goes up; the second
                                                // such rest opens the page and the count drops to 1,
                                                // so each further push opens it again. Any other
                                                // rest resets it to 0.
                                                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                                                    isSkip += 1;
                                                    if (isSkip == 2) {
                                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                                        intent.putExtra("url", hotDataObj.optString("url"));
                                                        activity.startActivity(intent);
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
                                            LogUtils.d("好老师滚动", "dx-->" + dx);
                                            LogUtils.d("好老师滚动", "dy-->" + dy);
                                            if (dx > 0) {
                                                isSlidingToLast = true;
                                            } else {
                                                isSlidingToLast = false;
                                            }
                                            // When the strip cannot scroll further, any movement
                                            // counts as toward the end.
                                            if (!isRecyclerScrollable(hotRecycleView))
                                                isSlidingToLast = true;
                                        }
                                    });
                                }
                            } else {
                                hotSelling.setVisibility(View.GONE);
                            }
                        } else {
                            hotSelling.setVisibility(View.GONE);
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                }
        );
    }


    // 判断recycler控件是否可以滚动：
    public boolean isRecyclerScrollable(RecyclerView recyclerView) {
        // True while the last fully visible position is before the last item, e.g. 10 items with
        // position 7 fully shown; false at the end or without a manager or adapter.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (layoutManager == null || adapter == null) {
            return false;
        }
        return layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }


    /**
     * Fetches the themes, stores the default search keyword and shows it in both hints when not
     * empty. Fewer than two themes, or ret or is_show other than 1, hide the box; otherwise up to
     * four tiles are rebuilt and cached, each opening its address with user, city, version, theme
     * and coordinates appended.
     */
    private void loadSpecialData() {

        String specialurl = "http://www.family-app.example/ios/weekend/theme_v37.php?" + AppUtils.getCommonParams(activity);

        LogUtils.e("loadSpecialData", "sss=" + specialurl);

        HttpUtils.getInstance(activity).doAsyncGet(specialurl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if (specialBox == null || response == null) {
                    return;
                }
                int ret = response.optInt("ret");
                int isShow = response.optInt("is_show");

                String defaultDeywrod = response.optString("default_keyword");
                LogUtils.d("defaultKeyWord", defaultDeywrod);
                SPUtils.putString(activity, "default_keyword", defaultDeywrod);
                if (defaultDeywrod.length() > 0) {
                    tvSearchHint.setText(defaultDeywrod);
                    tvSearchHint2.setText(defaultDeywrod);
                }

                JSONArray jsonArray = response.optJSONArray("data");
                LogUtils.d("loadSpecialData", "jsonArray-->" + jsonArray);
                LogUtils.d("loadSpecialData", "response--》" + response);
                // A single theme counts as too few.
                if (ret != 1 || isShow != 1 || jsonArray == null || jsonArray.length() <= 1) { //不满足2个元素
                    specialBox.setVisibility(View.GONE);
                    super.onSuccess(statusCode, headers, response);
                    return;
                }

                // Cached only after passing the check above, so loadSpecialDataBefore never reads
                // a rejected array.
                FileUtils.saveJSONArrayData(activity, "baby_special_data.txt", jsonArray);

                specialBox.removeAllViews();

                int length = jsonArray.length();
                length = DensityUtils.px2dp(context, 108);
                for (int j = 0; j < jsonArray.length(); j++) {
                    // 1-based tile number, used only in the analytics event.
                    final int nextIndex = j + 1;
                    if (j >= 4) {
                        break;
                    }
                    FrameLayout item = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.home_special_item, null);
                    TextView name = (TextView) item.findViewById(R.id.name);
                    TextView aName = (TextView) item.findViewById(R.id.a_name);
                    ImageView imgIcon = (ImageView) item.findViewById(R.id.img_icon);

                    LinearLayout.LayoutParams params = null;

                    int midWith = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 16) - (jsonArray.length() > 4 ? 4 : (jsonArray.length() - 1)) * DensityUtils.dp2px(activity, 8);
                    midWith = midWith / (jsonArray.length() <= 4 ? jsonArray.length() : 4);
                    params = new LinearLayout.LayoutParams(midWith, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (j != 0)
                        params.setMargins(DensityUtils.dp2px(activity, 8), 0, 0, 0);
                    //如果不足四个width后来适应


                    item.setLayoutParams(params);//360  - padding 16 - margin 8*3 = 312  / 4 = 78

                    final JSONObject data = jsonArray.optJSONObject(j);
                    name.setText(data.optString("name"));
                    // color must be a hex value without the # prefix; parseColor throws on
                    // anything else.
                    name.setTextColor(Color.parseColor("#" + data.optString("color")));
                    aName.setText(data.optString("a_name"));
                    switch (j) {
                        case 0:
                            imgIcon.setBackgroundResource(R.drawable.special_icon1);
                            break;
                        case 1:
                            imgIcon.setBackgroundResource(R.drawable.special_icon2);
                            break;
                        case 2:
                            imgIcon.setBackgroundResource(R.drawable.special_icon3);
                            break;
                        case 3:
                            imgIcon.setBackgroundResource(R.drawable.special_icon4);
                            break;
                    }


                    String url = data.optString("url");
                    LogUtils.d("领券中心", "url-->" + url);
                    final String TID = data.optString("id");
                    final String VERSION = AppUtils.getIntVersionName(activity);
                    // Held in a one-element array so the click listener can read the address built
                    // below.
                    final String[] urlHolder = {url};

                    String userId = SPUtils.getString(activity, "user_id", "0");
                    String lat = SPUtils.getString(activity, "cur_lat", "0");
                    String lng = SPUtils.getString(activity, "cur_lng", "0");
                    String home_city_code = SPUtils.getString(activity, "home_city_code", "0");

                    // Parameters join with & when the address already has a query, and with ?
                    // otherwise.
                    if (urlHolder[0].contains("?")) {
                        urlHolder[0] = urlHolder[0] + "&user_id=" + userId + "&city_id=" + home_city_code + "&version=" + VERSION + "&mobile=105&theme_id=" + TID + "&lat=" + lat + "&lon=" + lng;
                    } else {
                        urlHolder[0] = urlHolder[0] + "?user_id=" + userId + "&city_id=" + home_city_code + "&version=" + VERSION + "&mobile=105&theme_id=" + TID + "&lat=" + lat + "&lon=" + lng;
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        private long cur;

                        @Override
                        public void onClick(View arg0) {
                            LogUtils.d("loadSpecialData", urlHolder[0].toString());
                            // ignore repeated taps within one second
                            if (System.currentTimeMillis() - cur < 1000) {
                                return;
                            }
                            LogUtils.d("url2", urlHolder[0].toString());
                            cur = System.currentTimeMillis();
                            MobclickAgent.onEvent(activity, "homeTheme", "No." + nextIndex);
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            LogUtils.d("loadSpecialData", urlHolder[0]);
                            LogUtils.d("是这个吗4", urlHolder[0]);
                            intent.putExtra("url", urlHolder[0]);
                            intent.putExtra("from", "special");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });

                    specialBox.addView(item);

                }

                specialBox.setVisibility(View.GONE);

                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Shows the nearby-mall section from near_mall: is_show 1 builds a row of store tiles and
     * narrows the advert margins, 2 shows the mall name in the top bar and the header with wider
     * tab padding, anything else hides all three.
     */
    private void loadHomeRecommended() {
        nearMallLL = (LinearLayout) headerView.findViewById(R.id.near_mall);
        titleImg = (ImageView) headerView.findViewById(R.id.title_img);
        titleName = (TextView) headerView.findViewById(R.id.title_name);
        moreLL = (LinearLayout) headerView.findViewById(R.id.more_ll);
        act_ll = (LinearLayout) headerView.findViewById(R.id.act_ll);
        middleMall = (TextView) headerView.findViewById(R.id.middle_mall);
        topMall = (TextView) rootView.findViewById(R.id.top_mall);
        String specialurl = "http://www.family-app.example/ios/weekend/theme_v37.php?" + AppUtils.getCommonParams(activity);
        final LinearLayout.LayoutParams headAdvertContainerLp = (LinearLayout.LayoutParams) headAdvertContainer.getLayoutParams();
        LogUtils.d("loadHomeRecommended", "url-->" + specialurl);
        HttpUtils.getInstance(activity).doAsyncGet(specialurl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                nearMallData = response.optJSONObject("near_mall");
                if (nearMallData != null && nearMallData.optInt("is_show") == 1) {
                    headAdvertContainerLp.setMargins(DensityUtils.dp2px(activity, 10), 0, DensityUtils.dp2px(activity, 10), 0);
                    nearMallLL.setVisibility(View.VISIBLE);
                    middleMall.setVisibility(View.GONE);
                    topMall.setVisibility(View.GONE);

                    final JSONObject mallInfo = nearMallData.optJSONObject("mall_info");
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(mallInfo.optString("pic"))
                                .apply(new RequestOptions().placeholder(R.drawable.head_default))
                                .into(titleImg);
                    }

                    titleName.setText(mallInfo.optString("mall_name"));
                    moreLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view6) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", mallInfo.optString("url"));
                            startActivity(intent);
                        }
                    });

                    int imgWidth = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 70)) / 3;//(360 - 70) / 3 = 96
                    final JSONArray mallActs = nearMallData.optJSONArray("mall_store");
                    LogUtils.d("loadHomeRecommended", "mallActs-->" + mallActs);
                    act_ll.removeAllViews();
                    // mall_store must be present when is_show is 1; each tile is a third of the
                    // width less 70 dp, with 10 dp between tiles.
                    for (int i = 0; i < mallActs.length(); i++) {
                        View inflate = LayoutInflater.from(activity).inflate(R.layout.home_near_item, null);
                        LinearLayout container = (LinearLayout) inflate.findViewById(R.id.item_ll);
                        LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) container.getLayoutParams();
                        containerLp.width = imgWidth;
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();

                        inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        if (i != 0) {
                            containerLp.leftMargin = (DensityUtils.dp2px(activity, 10));
                        }
                        RCImageView imageView = (RCImageView) inflate.findViewById(R.id.item_img);
                        TextView item_name = (TextView) inflate.findViewById(R.id.item_name);
                        TextView item_symbol = (TextView) inflate.findViewById(R.id.item_symbol);
                        TextView item_price = (TextView) inflate.findViewById(R.id.item_price);
                        TextView use_coupon = (TextView) inflate.findViewById(R.id.use_coupon);
                        ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
                        imageViewParams.height = imgWidth;
                        imageViewParams.width = imgWidth;

                        try {
                            if (!MyUtils.isDestroy(activity)) {
                                Glide.with(activity)
                                        .load(mallActs.getJSONObject(i).optString("store_pic"))
                                        .apply(new RequestOptions().placeholder(R.drawable.head_default))
                                        .into(imageView);
                            }
                            item_name.setText(mallActs.getJSONObject(i).optString("store_nm"));
                            // A price of "0" shows the free label without the currency symbol.
                            if (mallActs.getJSONObject(i).optString("price").equals("0")) {
                                item_price.setText("免费");
                                item_symbol.setVisibility(View.GONE);
                            } else {
                                item_price.setText(mallActs.getJSONObject(i).optString("price"));
                                item_symbol.setVisibility(View.VISIBLE);
                            }
                            // An empty use_coupon hides the coupon label.
                            if (mallActs.getJSONObject(i).optString("use_coupon").equals("")) {
                                use_coupon.setVisibility(View.GONE);
                            } else {
                                use_coupon.setVisibility(View.VISIBLE);
                                use_coupon.setText(mallActs.getJSONObject(i).optString("use_coupon"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Copied to a final local so the click listener can read the tile's
                        // address.
                        final int finalI = i;
                        inflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view6) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                try {
                                    intent.putExtra("url", mallActs.getJSONObject(finalI).optString("url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        });
                        act_ll.addView(inflate);
                    }

                } else if (nearMallData != null && nearMallData.optInt("is_show") == 2) {
                    middleMall.setVisibility(View.VISIBLE);
                    topMall.setVisibility(View.VISIBLE);
                    nearMallLL.setVisibility(View.GONE);
                    final JSONObject mallInfo = nearMallData.optJSONObject("mall_info");
                    middleMall.setText(mallInfo.optString("mall_name"));
                    topMall.setText(mallInfo.optString("mall_name"));
                    topMall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view6) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", mallInfo.optString("url"));
                            startActivity(intent);
                        }
                    });
                    middleMall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delegates to the top-bar label, which holds the same address.
                            topMall.performClick();
                        }
                    });
                    listTab1.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                    listTab2.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                    listTab3.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                    listTabOver1.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                    listTabOver2.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                    listTabOver3.setPadding(DensityUtils.dp2px(activity, 15), 0, DensityUtils.dp2px(activity, 15), 0);
                } else {
                    nearMallLL.setVisibility(View.GONE);
                    middleMall.setVisibility(View.GONE);
                    topMall.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Pull-to-refresh: reloads categories, header sections and the discovery dot, then page 1 of
     * the current tab, and finally positions the city box.
     */
    @Override
    public void onRefresh() {

        LogUtils.d("cwtonRefresh", "刷新！！！");

        getCityCateDate();

        loadHeaderData();

        getFindRed();

        LogUtils.e("cwtonRefresh", "刷新222");
        startRefresh();

        homeCity("1");

    }

    /**
     * Loads the next page of the current tab with the same tab routing as startRefresh, sending
     * the response to the matching load-more message or WHAT_DID_STOP.
     */
    @Override
    public void onLoadMore() {
        curPager++;


        String url;

        if (curListTab == 1) {
            url = "http://www.family-app.example/ios/weekend/home_page_v47.php?type=" + curListTabType + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);
        } else if (curListTab == 4) {
            url = "http://www.family-app.example/ios/weekend/parkcoupon_list.php?user_id=" + SPUtils.getString(activity, "user_id", "") + "&city_id=" + SPUtils.getString(activity, "home_city_code", "") + "&lat=" + SPUtils.getString(activity, "cur_lat", "") + "&lon=" + SPUtils.getString(activity, "cur_lng", "") + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);
        } else {
            url = "http://www.family-app.example/ios/weekend/business_list_v37.php?type=" + curListTabType + "&page=" + curPager + "&" + AppUtils.getCommonParams(activity);
        }

        LogUtils.e("cwtt", "more " + url);

        GetRequest getRequest = OkGo.get(url).tag(NewHomeFragmentV2.this);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                JSONObject data = Utils.strToObject(s);

                if (data != null && data.optInt("ret") == 1) {
                    if (curListTab == 1) {
                        handler.obtainMessage(WHAT_DID_MORE, data).sendToTarget();
                    } else if (curListTab == 4) {
                        handler.obtainMessage(WHAT_DID_MORE4, data).sendToTarget();
                    } else {
                        handler.obtainMessage(WHAT_DID_MORE2, data).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_DID_STOP);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(WHAT_DID_STOP);
            }
        });
    }


    /**
     * Opens a list row. Taps within 1 s of the last grid or list tap are dropped, as are rows
     * reporting id -1, which HeaderViewListAdapter gives header and footer rows, and coupon rows.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(System.currentTimeMillis()-curItemClick<1000){//重复点击过滤
            return;
        }
        LogUtils.d("onItemClick","id-->"+id);
        curItemClick=System.currentTimeMillis();
        if(adapterView != cateGrid) {
            if(id==-1){
                return;
            }
            // The row id from the adapter is used as the dataList index.
            JSONObject obj = dataList.get((int) id);
            String url = obj.optString("url");
            if (obj.optInt("recommend_type") == COUPON_RECOMMEND_TYPE) {//推荐类型4不跳转
                return;
            }
            MobclickAgent.onEvent(activity, "homeList", "act_" + (position - 1));
            LogUtils.d("homeList", "act_" + (position - 1));
            int shop = obj.optInt("shop");
            int recommend = obj.optInt("recommend");
            // Rows with a ticket key are stores; they open only for positions above 1 and not at
            // dataList.size() + 2, and read the id from dataList at position - 2. Category "7"
            // opens tenant detail with a string id, others store detail with an int id.
            if (obj.has("ticket")) {//跳转门店详情
                if (position > 1 && position != dataList.size() + 2) {
                    if (obj.optString("cate").equals("7")) {
                        Intent intent = new Intent(activity, TenantDetailActivity.class);
                        LogUtils.d("onItemClick", "跳转12");
                        LogUtils.d("wherewhere","NewHomeFragment");
                        intent.putExtra("store_id", String.valueOf(dataList.get(position - 2).optInt("id")));
                        intent.putExtra("origin", getOriginCode(recommend));
                        intent.putExtra("appointment_source", getOrderFrom(null));
                        MobclickAgent.onEvent(activity, "storeMark", "2");
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        LogUtils.d("onItemClick", "跳转13");
                        Intent intent = new Intent(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", dataList.get(position - 2).optInt("id"));
                        intent.putExtra("origin", getOriginCode(recommend));
                        MobclickAgent.onEvent(activity, "storeMark", "1");
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            } else if (TextUtils.isEmpty(url)) {//跳转活动详情页
                LogUtils.e("cwt", "活动点击=" + obj.optString("act_id"));
                Intent intent = new Intent(activity, DetailActivity.class);
                LogUtils.d("onItemClick", "跳转14" + url);
                intent.putExtra("act_id", obj.optString("act_id"));
                intent.putExtra("act_type", obj.optString("type"));
                intent.putExtra("origin", getOriginCode(recommend));
                intent.putExtra("bwfull", "1");
                intent.putExtra("order_from", getOrderFrom(null));
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {//跳转网页
                String city_code = SPUtils.getString(activity, "home_city_code", "0");
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String version = AppUtils.getIntVersionName(activity);
                url = url + (url.contains("?") ? "&" + AppUtils.getCommonParams(activity) :
                        "?" + AppUtils.getCommonParams(activity));
                LogUtils.e("cwt", "网页点击=" + url);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                LogUtils.d("onItemClick", "跳转15" + url);
                intent.putExtra("url", url);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Returns the given label when non-empty; otherwise a label for the current tab, where tab 3
     * uses its age text, e.g. "首页_3-6岁". Any other tab gives "".
     */
    private String getOrderFrom(String orderFrom){
        if(!TextUtils.isEmpty(orderFrom)){
            return orderFrom;
        }
        if(curListTab==1){
            return "首页_推荐";
        }else if (curListTab==2){
            return "首页_附近";
        }else if(curListTab==3){
            return "首页_"+listTab3text.getText().toString();
        }else if(curListTab==4){
            return "首页_好物";
        }
        return "";
    }
    /**
     * 动态获取origin
     */
    private int getOriginCode(int recommend){
        // Tab 1 with recommend 1 gives 16, tab 2 gives 23, tab 4 gives 17, everything else 1.
        if(curListTab==1&&recommend==1){
            return 16;
        }else if(curListTab==2){//附近
            return 23;
        }else if(curListTab==4){//好物
            return 17;
        }else {
            return 1;
        }
    }
    /**
     * 各种用户信息提示情况的展示
     */
    private void showUserinfoTip(){//未登录-1，未绑定手机号-4，其余-0
        // Picks a tip: 1 when not logged in, 4 when logged in with mobile_state "0", else 0, in
        // which case a user with user_change 0 gets the birthday and sex dialog when both host
        // dialog flags are true. A new non-zero tip slides in; 0 slides out a visible tip.
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String bind_type = SPUtils.getString(activity, "bind_type", "0");
        int do_wx_bind = SPUtils.getInt(activity, "do_wx_bind", 0);
        int user_change = SPUtils.getInt(activity, "user_change", 0);
        LogUtils.e("userchange",user_change+"");
        int temp=0;//控制显示那种提示语
        String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
        if("0".equals(user_id)){
            temp=1;
            tvUserinfoTip.setText("点此立即登录，参加优惠活动~");
            llUserinfoTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAnim(llUserinfoTip,0,1,300,false);
                    String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
                    // The login screen opens only while mobile_state is still "0" or empty.
                    if("0".equals(mobile_state)||"".equals(mobile_state)) {//登录，also bind phone
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("need_phone",0);
                        intent.putExtra("third_show", 1);
                        startActivityForResult(intent, 1001);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
        }else if("0".equals(mobile_state)) {//登录了，未绑定手机号
            temp=4;
            tvUserinfoTip.setText("绑定手机，享受更多优惠~");
            llUserinfoTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
                    if(mobile_state.equals("0")){
                        viewAnim(llUserinfoTip,0,1,300,false);
                        Bundle bundle = new Bundle();
                        bundle.putInt("need_phone",0);
                        bundle.putInt("third_show",1);
                        CommonUtils.checkLogin(activity,LoginActivity.class, NewHomeFragmentV2.this,bundle,0,0);
                    }
                }
            });
        }else {
            if (user_change == 0 && HomeActivity.actDialog && HomeActivity.signinDialog) {//信息未完善
                temp = 0;
                String birthday = SPUtils.getString(activity, "birthday", "0000-00-00");
                String baby_sex = SPUtils.getString(activity, "baby_sex", "1");
                MyTimeDialog dialog = new MyTimeDialog(activity, R.style.TimeDialog, birthday, baby_sex);
                dialog.setListener(new MyTimeDialog.OnTimeDialogClickListener() {
                    @Override
                    public void onOkClick(String birthday, int sex) {
                        String version = AppUtils.getIntVersionName(activity);
                        String change_url = "http://www.family-outings.example/ios/weekend/user_change_v18.php?mobile=" + "105" + "&version=" + version;
                        LogUtils.e("cwt", "change_url1" + change_url);
                        // Posts the dialog's values, and a success reloads the user info so stored
                        // birthday and tip state follow.
                        OkGo.post(change_url).
                                tag(this)
                                .params("user_id", SPUtils.getString(activity, "user_id", ""))
                                .params("birthday", birthday)
                                .params("sex", sex)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        LogUtils.e("cwt", "change_url2");
                                        updateUserInfo();
                                    }
                                });
                    }
                });
                dialog.show();
            }
        }
        LogUtils.i("cwtadam",temp+"--"+showTipNum);
        if(temp>0){
            // A tip equal to showTipNum is not shown again.
            if(temp!=showTipNum) {//同一种提示不重复弹出
                showTipNum = temp;
                llUserinfoTip.setVisibility(View.VISIBLE);
                viewAnim(llUserinfoTip, 1, 0, 300, true);
                ivCloseTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewAnim(llUserinfoTip, 0, 1, 300, false);
                    }
                });
            }
        }else {
            showTipNum=0;
            if(llUserinfoTip.getVisibility()==View.VISIBLE){
                viewAnim(llUserinfoTip,0,1,300,false);
            }
        }
    }

    /**
     * Translates the view by multiples of its own height: 1 to 0 slides it in from one height
     * below, 0 to 1 slides it out. A hiding run ends with GONE, and every run clears the animation
     * so the fill-after offset does not linger.
     */
    private void viewAnim(final View view, float fromY, float toY, long duration, final boolean show){
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(duration);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(!show){
                    view.setVisibility(View.GONE);
                }
                view.setAnimation(null);
            }
        });
        view.startAnimation(a);
    }

    /**
     * The first resume loads the cached header pieces once. Each resume refreshes location and
     * user info; after a login with had_login set, the city is reapplied and the post-login steps
     * run once per 2 s window; an age change resets its flag and reloads. The tip check comes
     * last.
     */
    @Override
    public void onResume() {
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
        LogUtils.d("refreshLocation", "refreshLocation");
        if(isFirst) {
            initCateData(null);
            loadSpecialDataBefore();//专题
            loadWebActBefore();//网页活动
            loadBannerBefore();
            isFirst = false;
        }

        refreshLocation();

        String loginuser_id = SPUtils.getString(activity, "user_id", "");
        int age_changed = SPUtils.getInt(activity,"age_cahnged",0);
        updateUserInfo();
        if(!TextUtils.isEmpty(loginuser_id) && !"0".equals(loginuser_id) && had_login)
        {
            cityChange(SPUtils.getString(activity,"home_city_name", "全国"),
                    SPUtils.getString(activity,"home_city_code", "1"),true);
            // loginCheck keeps onActivityResult from repeating these steps, and the reverse, for 2
            // s.
            if(loginCheck==false){
                flag_flip=true;
                llHead.setPadding(0,0,0,0);
                loginCheck=true;
                LogUtils.e("城市刷新", "onResume=登录");
                had_login=false;
                tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                updateUserInfo();
                homeListView.setSelection(0);
                homeListView.setHeaderHeight();
                addUmengCode();
                MyFragment.shouldreload=true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck=false;
                    }
                },2000);
            }
        }
        else if(age_changed == 1)
        {
            SPUtils.putInt(activity,"age_cahnged",0);
            updateUserInfo();
            homeListView.setSelection(0);
        }

        showUserinfoTip();
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
    /**
     * Unregisters the receiver from onActivityCreated and ends the check-in started by the first
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        LogUtils.d("NewHoMeFragmentv2的生命周期","onDestroy-----");
        super.onDestroy();
        activity.unregisterReceiver(receiver);
        CheckInHelper.getInstance().onDestroy();
    }

    /**
     * Handles results: 291 with 123 switches to tab 2, 1001 with 1 runs the post-login steps, 2
     * applies a picked city, 5 with 2 is forwarded to the host, and 1004 with 1 opens the scan
     * result page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult", "resultCode" + resultCode);
        LogUtils.d("onActivityResult", "requestCode" + requestCode);
        if(requestCode==291&&resultCode==123){
            homeListView.setSelection(0);
            // performClick passes through onClick's 1 s debounce, so it is dropped if a click was
            // accepted just before.
            listTab2.performClick();
        }
        if(requestCode==1001&&resultCode==1&&loginCheck==false) {//登录
            loginCheck=true;
            LogUtils.e("cwt", "onActivityResult=登录");
            flag_flip=true;
            if(null!=llHead) {
                llHead.setPadding(0, 0, 0, 0);
            }
            LogUtils.e("城市刷新", "位置11=" + SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            updateUserInfo();
            homeListView.setSelection(0);
            homeListView.setHeaderHeight();
            LogUtils.e("NEWS", "handle onActivityResult");
            addUmengCode();
            addUmengTags();
            MyFragment.shouldreload=true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginCheck=false;
                }
            },2000);
        }
        if(requestCode==2){
            Drawable cityDrawable = getResources().getDrawable(R.drawable.home_drop_down);
            cityDrawable.setBounds(0,0,cityDrawable.getMinimumWidth(),cityDrawable.getMinimumHeight());
            if(resultCode==1){//自己选择城市
                if(data==null){
                    return;
                }
                String name = data.getStringExtra("key_city_name");
                String id = data.getStringExtra("key_city_id");
                changeType=1;
                // A false flag makes cityChange switch to web mode. fromCityChange is set after
                // cityChange so the next user-info message shows MyApplication.currentCityName.
                isCityNameValid = data.getBooleanExtra("key_is_return_city_name_valid",true);
                cityChange(name,id,true);
                fromCityChange=true;
            }
        }
        if(requestCode==5&&resultCode==2){
            activity.onActivityResult(requestCode,resultCode,data);
        }
        if(requestCode==1004&&resultCode==1){//二维码扫描
            // The scanned text and the device model are encoded into the scan page query together
            // with the scan's bwfull value, the stored device id and the common parameters.
            String url = data.getStringExtra("url");
            String content =
                    Utils.getEncoderStr(url);
            String type = Utils.getEncoderStr(Build.MODEL);
            String url1 = "http://www.family-outings.example/weekend/view/scan.php?bwfull="+ MyUtils.getValueByName(data.getStringExtra("url"),"bwfull")+"&content="+ content +"&mobile_udid="+phoneImei+"&mobile_type="+type
                    +"&"+ AppUtils.getCommonParams(activity) ;
            Intent intent = new Intent(activity, MyBoxActivity.class);
            LogUtils.d("是这个哇7",url1);
            intent.putExtra("url", url1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location permission result from getLoc. A denial stores "-1" so getLoc never asks again;
        // REQUEST_FOR_ACCESS becomes 1 either way, and a first-run lookup starts whatever the
        // outcome.
        if(requestCode==REQUEST_CODE_PERMISSION_GROUP){
            boolean isGranted = true;
            // Stops at the first result that is not granted.
            for (int grantResult : grantResults) {
                LogUtils.i("fyx", "申请权限结果====" + grantResult);
                if(grantResult==PackageManager.PERMISSION_DENIED){
                    //权限被拒绝
                    SPUtils.putString(activity,"APPLY_FOR_PERMISSION","-1");
                }
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted =false;
                    break ;
                }
            }


            if(isGranted){
                //权限被同意
                LogUtils.i("fyx", "同样同意kaiqil ..onRequestPermissionsResult...");
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, 1);
            }else{
                LogUtils.i("fyx", "同样反对kaiqil ..onRequestPermissionsResult...");
                //权限不同意
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, 1);

            }

            LogUtils.d("onRequestPermissionsResult","requestPermissionFirst-->"+requestPermissionFirst);
            startLocation(true);
        }
        //添加到EasyPermission上
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Callbacks from EasyPermission: location starts a lookup with the recorded first-run flag,
     * phone state stores the device id and reloads the list, camera opens the scanner with request
     * code 1004.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                LogUtils.e("cwt", "1001");
                startLocation(requestPermissionFirst);
                break;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                LogUtils.e("cwt", "1002");
                phoneImei = DeviceUtils.getDeviceInfo(activity)[0];
                SPUtils.putString(activity,"phone_device_id",phoneImei);
                startRefresh();
                break;
            case REQUEST_CAMERA_PERMISSION:
                startActivityForResult(new Intent(activity, QrScanActivity.class), 1004);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
        }
    }

    /**
     * A first-run location denial falls back to 全国 in both stores, stops the loading animation and
     * refreshes; a later one only resets the list header. A phone-state denial still reloads the
     * list; a camera denial shows a toast.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                LogUtils.i("cwt", "不允许定位");
                if (requestPermissionFirst) {
                    LogUtils.e("城市刷新", "位置12=" + SPUtils.getString(activity, "home_city_name", "全国"));
                    tvCityName.setText("全国");
                    tvCityName2.setText("全国");
                    SPUtils.putString(activity, "home_city_name", "全国");
                    SPUtils.putString(activity, "home_city_code", "0");
                    mmkv.putString("home_city_name","全国");
                    mmkv.putString("home_city_code","0");
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    loadingDrawable.stop();
                    LogUtils.e("城市刷新", "位置13=" + SPUtils.getString(activity, "home_city_name", "全国"));
                    tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    homeListView.setSelection(0);
                    LogUtils.d("cwtonRefresh", "2");
                    onRefresh();
                } else {
                    homeListView.setHeaderHeight();
                }
                break;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                LogUtils.d("stopRefresh", "2");
                startRefresh();
                break;
            case REQUEST_CAMERA_PERMISSION:
                Toast.makeText(activity, "授权失败，无法打开二维码扫描器！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

	/**
	 * Top bar views exposed to the host.
	 */
	public FrameLayout getTopBox() {

		return newTopBox;
	}

	public FrameLayout getTopBox2() {
		return newTopBox2;
	}

	public FrameLayout getTopOutBox() {

		return newTopParentBox;
	}

	/**
	 * Status bar text state last chosen by onScroll or listToTop.
	 */
	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * 回到首页顶部
     *
     */
    private void listToTop() {
		// Jumps to list position 2 with an offset of 6 dp + realOffset - 20, e.g. 18 + 156 - 20 =
		// 154 px at density 3, and shows the floating bar. listAtop then lets onScroll restore the
		// header when the user scrolls back.
		for (int i=0;i<animationLists.size();i++){
			animationLists.get(i).playAnimation();
		}
		LogUtils.e("Toggle","tab dark");
		setToggle(true);
		StatusBarHelper.toggleStatusBarTextColor(activity,true);
		//这里把listCenterTabHeaderBox收起来，露出本来的状态栏
		//由于刚刚收起状态栏需要出现切顶效果，所以需要模拟状态栏高度
		//然后显示一个临时用的复制品状态栏
		int offset = DensityUtils.dp2px(activity, 6.0F);
		//所以实际加上的偏移量就是状态栏+off
		int realOff = offset+realOffset-20;
		listTabOverBox.setVisibility(View.VISIBLE);
		llTabOver.setVisibility(View.VISIBLE);
		listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
		homeListView.setSelectionFromTop(2,realOff);
			LogUtils.d("flag_flip","4103");
			flag_flip = true;
		listAtop = true;
		isTopBoxShow = false;
		//设置顶部区域是否显示标志
		ConstantsUtils.IS_TOP_BOX_SHOW = false;
		// Reports whatever tab is current when this runs; the tab handlers call it before
		// changeListData.
		MobclickAgent.onEvent(activity, "homeMenu", (curListTab - 1) + "");

	}

	/**
	 * 在第二个tab显示商城，其余隐藏
	 */
	private void autoShowShoppingMall() {
		// The recommend strip shows only on tab 2.
		if (curListTab == 2) {
			recyclerRecommend.setVisibility(View.VISIBLE);
		} else {
			recyclerRecommend.setVisibility(View.GONE);
		}
	}

    /**
     * 通过id 是否包含该广告
     */
	private boolean contains(List<JSONObject> list, int id) {
		// Linear scan by optInt id, where a missing id reads as 0, so rows without an id match id
		// 0. A null or empty list holds nothing.
		if (list == null || list.size() == 0)
			return false;

		Iterator<JSONObject> it = list.iterator();
		while (it.hasNext()) {
			JSONObject obj = it.next();

			LogUtils.e("2OR4", obj.toString());
			if (obj.optInt("id") == id)
				return true;
		}
		return false;
	}

    /**
     * 点击推荐项结算
     * @param tabIndex
     */
    private void umHomeItem(int tabIndex) {
        // Reports the tab and the stored city code as two events.
        MobclickAgent.onEvent(activity, "homeItem", tabIndex + "");
        String cityCode = SPUtils.getString(activity,"home_city_code","0");
        MobclickAgent.onEvent(activity,"homeItemCity",cityCode);
    }


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.ci123.babyweekend.intent.mess");
		receiver = new SignReceiver();
		activity.registerReceiver(receiver, filter);

	}

    /**
     * 顶部区域大小改变 城市框 焦点图底补展示
     * @param changeSourceTag 改变来源标签
     */
    private void homeCity(String changeSourceTag) {
        // Web mode hides the city box and stops. Otherwise the box is hidden and placed below the
        // top bar either way; when the key chosen by changeType holds "0", the top background
        // height is also set to make room for the box.
        LogUtils.d("homeCity","flagWeb-->"+flagWeb);
        if (flagWeb) {
            cityBox.setVisibility(View.GONE);
            return;
        }
		String c_userCityCode = SPUtils.getString(activity, changeType == 0 ? "home_city_code" : "c_city_code","0");
        if (!c_userCityCode.equals("0")) {
            cityBoxParams.topMargin =HomeActivity.offset-20+newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);
        } else {
            cityBoxParams.topMargin =HomeActivity.offset-20+newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);
            topBgLayoutParams.height = HomeActivity.offset-20+newTopParentBoxHeight + cityBoxHeight + TOP_BG_OFFSET;
        }
        horizontalScrollView.setLayoutParams(cityBoxParams);
		LogUtils.e("city_box_change_source", changeSourceTag);
    }

    /**
	 * 未登录状态下的顶部区域默认用户信息
    */
	private void loadDefaultUserInfo() {
		/// 更改用户昵称
		tvUserNickName.setText("登录");
		// Logged-out defaults for both top bars: the login label, a 12 dp margin, hidden age and
		// the default avatar. updateUserInfo falls back here when its response fails.
		tvUserNickName2.setText("登录");
		//昵称靠左偏移
		userInfoRightParams1.leftMargin = userInfoRightParams2.leftMargin = DensityUtils.dp2px(activity, 12.0F);
		llUserInfoRight1.setLayoutParams(userInfoRightParams1);
		llUserInfoRight2.setLayoutParams(userInfoRightParams2);
		///默认不展示年龄
		tvUserAge.setText("");
		tvUserAge2.setText("");
		tvUserAge.setVisibility(View.GONE);
		tvUserAge2.setVisibility(View.GONE);
		//更改默认头像
		Glide.with(MyApplication.context).load(R.drawable.home_avatar_default).into(imgUserHead);
		Glide.with(MyApplication.context).load(R.drawable.home_avatar_default).into(imgUserHead2);
	}

    /**
     * Does nothing before initHead has created the banner.
     */
    public void setBannerLoop(boolean isLoop){
        if (bannerViewPager == null){
            return;
        }
        if (isLoop){
            bannerViewPager.startLoop();
        }else {
            bannerViewPager.stopLoop();
        }
    }

    /**
     * 改变内容展示模式 列表or 网页
	 * @param flagWeb true-网页可见
     */
	private void changeContentMode(boolean flagWeb) {
        // Returns early while the web container is not found. Otherwise the floating bar and list
        // are hidden in web mode, and the first call that finds the list empty starts one refresh.
        // The flag is stored last, so callers may pass the field itself.
        LogUtils.e("NewHomeFrag","changeContentMode: "+flagWeb);
		if (webRefresh == null) {
		    LogUtils.e("NewHomeFrag","web container has been recycled.");
		    return;
        }

        llTabOver.setVisibility(flagWeb ? View.GONE : View.VISIBLE);
		listCenterTabHeaderBox.setVisibility(flagWeb ? View.VISIBLE : View.INVISIBLE);
		homeListView.setVisibility(flagWeb ? View.INVISIBLE : View.VISIBLE);

		//列表为空时只刷新一次，isEmpty避免重复
		if (dataList.isEmpty() && isEmpty) {
			isEmpty = false;
			startRefresh();
		}
		this.flagWeb = flagWeb;

	}

	/**
	 * Applies a captured sign state to the category grid when run.
	 */
	private class UpdateSignStateRunnable implements Runnable{

		private boolean isSigned;

		UpdateSignStateRunnable(boolean isSigned){
			this.isSigned = isSigned;
		}

		@Override
		public void run() {
            cateAdapter.setSignedState(isSigned);
		}
	}

	/**
	 * True only in web mode when the browser's current host differs from the guide page's host,
	 * e.g. a linked page on another host; pages on the guide host, an empty address or a missing
	 * browser give false.
	 */
	@Override
	public boolean canGoBack(){
		String currentUrl = null == browser ? "" : browser.getUrl();
		String currentUrlBaseDomain = TextUtils.isEmpty(currentUrl) ? "" : Uri.parse(currentUrl).getHost();
		String initUrl = "http://www.weekend-app.example/weekend/view/guidingbuy/main.php";
		String initUrlBaseDomain = Uri.parse(initUrl).getHost();
		return flagWeb && !TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(currentUrlBaseDomain)
				&& !currentUrlBaseDomain.equals(initUrlBaseDomain);
	}

    /**
     * 优先网页后退处理
     */
	@Override
	public void goBack(){
		// Web history is used while canGoBack holds; otherwise the host's normal back handling
		// runs.
		if (canGoBack()){
			if (null == browser){
				return;
			}
			browser.goBack();
		}else {
			if (null == activity){
				return;
			}
			activity.normalOnBackPressed();
		}
	}
}
