package com.ci123.babyweekend.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.RecommendModel;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.adapter.HomeListAdapterV5;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.home_vicinity.bean.HomeVicinityBean;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.model.HomeListCouponStateHolder;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home list fragment. Network results reach it as Handler messages, and the list content is
 * replaced or extended according to the message code. The same object also serves as the list's
 * refresh, scroll, item-click and permission callback.
 */
public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    private View rootView;
    private XListView homeListView;
    private HomeListAdapterV5 adapter;
    private TextView listTab3text, listTabOver3text;
    private String cityStr;
    String cityNameFast, cityIdFast;
    private HomeActivity activity;
    private Context context;

    private boolean flagWeb = false, fromCityChange = false;
    private int changeType;


    /**
     * Request code passed with the storage-permission request. The callback must match it.
     */
    private final int REQUEST_PERMISSION_CODE_HOMEFRAGMENT_READ_EXTERNAL_STORAGE = 100;

    public int showEdu = 0;//早教
    public int showAmusementPark = 0;//游乐场
    public int showHandWork = 0;//手工
    public int showPerformance = 0;//演出

    public List<HomeCateModel> cateData = new ArrayList<>();
    boolean allToTop = false;
    JSONObject locationObj = null;
    List<LottieAnimationView> animationLists = new ArrayList<LottieAnimationView>();

    private int cityCode = 0;
    private String uid = "0", phoneImei = "";
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private List<HomeListCouponStateHolder> holders = new ArrayList<HomeListCouponStateHolder>();
    private int curPager = 1;
    private Point point = new Point();
    private boolean useRemoteGPS, flag_flip = true;
    private String latitude, longitude;

    private List<RecommendModel> models = new ArrayList<>();

    private boolean isTopBoxShow = true;
    private boolean firstScroll = true;


    private List<HomeVicinityBean> homeVicinityActs = new ArrayList<>();
    private boolean isTop = false;
    private boolean clickToTop = true;

    private LinearLayout llUserInfoRight1, llUserInfoRight2;
    private LinearLayout.LayoutParams userInfoRightParams1, userInfoRightParams2;

    private MMKV mmkv;
    /**
     * Starts with capacity 0 and grows as records are added.
     */
    private SparseArray<ItemRecod> recordSp = new SparseArray<>(0);

    private List<TextView> listTabTxtArr = new ArrayList<>();
    private List<View> listTabBgArr = new ArrayList<>();
    private List<TextView> listTabOverTxtArr = new ArrayList<>();
    private List<View> listTabOverBgArr = new ArrayList<>();
    /**
     * Tab position to list type. Index 2 is overwritten by the user's age bucket when the user
     * info arrives.
     */
    private Integer[] listTabTypeArr = new Integer[]{0, 1, 2, 5};
    private int curListTab = 1;
    private int curListTabType = 0;
    private int statusBarHeight = 0;//状态栏高度

    private boolean isLoading = false;
    private boolean requestPermissionFirst = false;

    private RCImageView imgUserHead;
    private TextView tvUserNickName, tvUserNickName2, tvUserAge, tvUserAge2, tvCityName, tvCityName2;

    private List<String> bannerListUrl = new ArrayList<>();
    private List<JSONObject> bannerList = new ArrayList<>();

    private List<JSONObject> newsData = new ArrayList<>();

    private int curNewsPosition = 0;

    private int showTipNum = 0;
    private boolean loginCheck = false;

    private boolean isCityNameValid = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
     * every case below runs on that thread and may touch views. As an anonymous inner class it
     * holds the fragment, including while delayed message 3 is queued.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch for every message code, including the bare stop-loading codes
            // 3 and 5.
            changeContentMode(flagWeb);
            switch (msg.what) {
                case 1:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH");
                    JSONObject object = (JSONObject) msg.obj;

                    LogUtils.d("WHAT_DID_REFRESH", object.toString());
                    LogUtils.d("首页列表", object.toString());
                    JSONObject cateObject = object.optJSONObject("cate");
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
                    // Code 1 is a full refresh, so old rows and coupon holders are dropped before
                    // the new "lists" are added. An empty or absent array leaves the list empty
                    // and turns off pull-to-load.
                    dataList.clear();
                    holders.clear();
                    if (lists != null && lists.length() > 0) {
                        int size = lists.length();
                        LogUtils.d("首页listview", lists.toString());
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = lists.optJSONObject(i);
                            LogUtils.d("首页列表数据", contentObj.toString());
                            dataList.add(contentObj);
                            if (contentObj.optInt("recommend_type") == 4) {
                                // Because dataList was just cleared, the index i here is also the
                                // item's position in dataList.
                                holders.add(new HomeListCouponStateHolder(i, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    // After a refresh, loading is stopped 200 ms later through message 3. The
                    // append cases below call stopLoad() at once instead.
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;

                case 2:
                    // Code 2 appends "lists" to the current rows without clearing them.
                    JSONArray listViewObjs = ((JSONObject) msg.obj).optJSONArray("lists");
                    if (listViewObjs != null && listViewObjs.length() > 0) {
                        int size = listViewObjs.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = listViewObjs.optJSONObject(i);
                            dataList.add(contentObj);
                            if (contentObj.optInt("recommend_type") == 4) {
                                // The index i counts from 0 within this response, not from the
                                // start of dataList.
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

                case 3:
                    stopLoad();
                    break;
                case 5:
                    homeListView.setPullLoadEnable(false);
                    stopLoad();
                    break;
                case 6:
                    LogUtils.d("handleMessage", "WHAT_GET_USERINFO_SUCCESS");
                    object = (JSONObject) msg.obj;
                    JSONObject info = object.optJSONObject("data");
                    LogUtils.d("admaad", String.valueOf(info));
                    if (info == null) {
                        break;
                    }
                    // The user profile is written to SharedPreferences. The city is also written
                    // to MMKV, so both stores hold the same id and name.
                    SPUtils.putString(activity, "bind_type", info.optString("bind_type"));
                    SPUtils.putString(activity, "mobile_state", object.optString("mobile_state"));
                    SPUtils.putString(activity, "home_city_code", info.optString("city_id"));
                    SPUtils.putString(activity, "home_city_name", info.optString("c_name"));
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
                    SPUtils.putInt(activity, "user_change", info.optInt("is_change"));
                    //保存用户的babyStr
                    SPUtils.putInt(activity,"baby_year",info.optJSONObject("birth_info").optInt("year"));
                    SPUtils.putInt(activity,"baby_day",info.optJSONObject("birth_info").optInt("num"));
                    SPUtils.putString(activity,"baby_str",info.optJSONObject("birth_info").optString("str"));

                    SPUtils.putInt(activity, "user_level", info.optInt("user_level"));
                    // qq_id and crc_qq are read back from SharedPreferences, so the writes above
                    // must come first. user_id comes from the uid field, not from the id just
                    // stored.
                    String cookieUrl = "https://www.family-weekend.example/ios/weekend/setcookie.php?mobile=" + 105 + "&version=" + AppUtils.getIntVersionName(activity) + "&qq_id=" + SPUtils.getString(activity, "qq_id", "0") + "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") + "&user_id=" + uid;
                    LogUtils.d("cookieUrl", cookieUrl);
                    WebView cookieWebView = rootView.findViewById(R.id.cookie_webview);
                    cookieWebView.loadUrl(cookieUrl);

                    addUmengTags();

                    String userAvatar = info.optString("avatar");
                    LogUtils.d("userAvatar", userAvatar);
                    // An empty avatar leaves the previously shown head image in place.
                    if (!TextUtils.isEmpty(userAvatar)) {
                        ImageInjector.with(MyApplication.context).tag(this).load(userAvatar).into(imgUserHead);
                    }

                    String nickName = info.optString("nickname");
                    tvUserNickName.setText(nickName);
                    tvUserNickName2.setText(nickName);

                    int leftMargin = DensityUtils.dp2px(activity, 5.0F);
                    // Both header rows get the same 5 dp left margin, converted to pixels for this
                    // device.
                    userInfoRightParams1.leftMargin = userInfoRightParams2.leftMargin = leftMargin;
                    llUserInfoRight1.setLayoutParams(userInfoRightParams1);
                    llUserInfoRight2.setLayoutParams(userInfoRightParams2);

                    JSONObject birthInfo = info.optJSONObject("birth_info");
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
                    // The server sends "0" when it has no coordinates. Only when both values
                    // differ from "0" is the remote position used. Nothing here sets useRemoteGPS
                    // back to false.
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
                    refreshLocation();
                    LogUtils.e("NewHomeFrag", "LocatedAt Longitude: " + longitude + " Latitude: " + latitude + " useRemoteGPS " + useRemoteGPS);
                    // "num" is compared against multiples of 365, so it is treated as days. For
                    // example, 1200 is at least 1095 and below 2190, so it selects type 3 and
                    // "3-6岁".
                    int age = info.optJSONObject("birth_info").optInt("num");
                    if (age < 365 * 3) {
                        // Slot 2 of listTabTypeArr is the age tab. It becomes 2, 3 or 4 here,
                        // while the other slots stay 0, 1 and 5.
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
                    // Right after a city change the in-memory current city name is shown once, and
                    // the flag is then cleared. Otherwise the stored name is shown, falling back
                    // to "全国".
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
                case 7:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH2");
                    // Code 7 is the same full refresh as code 1, but it reads the rows from "data"
                    // instead of "lists".
                    JSONArray contentObj2 = ((JSONObject) msg.obj).optJSONArray("data");
                    dataList.clear();
                    holders.clear();
                    if (contentObj2 != null && contentObj2.length() > 0) {
                        int size = contentObj2.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = contentObj2.optJSONObject(i);
                            dataList.add(contentObj);
                            if (contentObj.optInt("recommend_type") == 4) {
                                holders.add(new HomeListCouponStateHolder(i, 0));
                            }
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;
                case 8:

                    listViewObjs = ((JSONObject) msg.obj).optJSONArray("data");
                    if (listViewObjs != null && listViewObjs.length() > 0) {
                        int size = listViewObjs.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject contentObj = listViewObjs.optJSONObject(i);
                            LogUtils.d("我想要的数据", contentObj.toString());
                            // Code 8 appends, but skips a row whose "id" is already in dataList,
                            // so a repeated page does not duplicate rows.
                            if (!contains(dataList, contentObj.optInt("id"))) {
                                dataList.add(contentObj);
                            }
                            if (contentObj.optInt("recommend_type") == 4) {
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
                case 9:
                    LogUtils.d("handleMessage", "WHAT_DID_REFRESH");
                    // Code 9 may carry a null object. In that case dataList keeps its rows, and
                    // pull-to-load is left as it was.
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
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;
                case 10:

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
                        // Code 10 is the only append case that tells the user there is nothing
                        // more to load.
                        Toast.makeText(activity, "暂无更多数据~", Toast.LENGTH_SHORT).show();
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();

                    break;
            }
            // Runs after every message, including case 6 when "data" is missing, because that
            // break only leaves the switch.
            homeCity("2");
        }
    };

    boolean isMore = false;
    View.OnClickListener fastCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id not listed here leaves isMore and the city fields as they were set by the
            // previous click.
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
            // "More cities" opens the city picker with request code 2. Its result is handled
            // elsewhere.
            if (isMore) {
                Intent intent = new Intent(activity, CityChangeActivity.class);
                intent.putExtra("key_city", cityStr);
                startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.translate_none);
            } else {
                SPUtils.putString(activity, "home_city_name", cityNameFast);
                SPUtils.putString(activity, "home_city_code", cityIdFast);
                // The fast-pick ids are all numeric strings, so parseInt cannot fail for these
                // four cities.
                cityCode = Integer.parseInt(cityIdFast);
                String cityName = cityNameFast;
                // This local shadows the cityCode field. The field was already updated on the line
                // above.
                String cityCode = cityIdFast;
                changeType = 1;
                isCityNameValid = true;
                cityChange(cityName, cityCode, true);
                // Cleared so that the next user-info message shows the stored city name rather
                // than the in-memory current city.
                fromCityChange = false;

            }
        }
    };

    private boolean isScrollTop = false;
    boolean ischange = false;
    private boolean isClickRed = false;
    private int isSkip = 0;
    private boolean isApplyFor = false;
    boolean isFirst = true;
    Boolean isEmpty = true;

}
