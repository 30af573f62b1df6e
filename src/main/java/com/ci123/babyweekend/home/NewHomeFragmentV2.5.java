package com.ci123.babyweekend.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.ci123.babyweekend.HomeCateActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreListActivity;
import com.ci123.babyweekend.adapter.Home4CateAdapter;
import com.ci123.babyweekend.amusementpark.AmusementParkActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.MyGifImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home page fragment. Besides its own click and scroll callbacks, it builds a list header with a
 * banner, a five-column category grid, two sets of list tabs and a horizontally scrolling city
 * strip.
 */
public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    public int showEdu;
    public int showAmusementPark;
    public int showHandWork;
    public int showPerformance;
    public static List<String> tips = new ArrayList<>();
    Boolean isEmpty;
    RadiusCardView bannerBg;

    private HomeActivity activity;
    private int bannerHeight;
    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
    private int changeType;
    private String cityStr;
    private MyGifImageView headAdvertV250;
    private FrameLayout.LayoutParams headChunkLayoutParams;
    private View headerView;
    private ImageView imgTopBg;
    private LayoutInflater inflater;
    private LinearLayout listCenterTabHeaderBox;
    private FrameLayout listTab1;
    private View listTab1bg;
    private TextView listTab1text;
    private FrameLayout listTab2;
    private View listTab2bg;
    private TextView listTab2text;
    private FrameLayout listTab3;
    private View listTab3bg;
    private TextView listTab3text;
    private FrameLayout listTab4;
    private View listTab4bg;
    private TextView listTab4text;
    private FrameLayout listTabOver1;
    private View listTabOver1bg;
    private TextView listTabOver1text;
    private FrameLayout listTabOver2;
    private View listTabOver2bg;
    private TextView listTabOver2text;
    private FrameLayout listTabOver3;
    private View listTabOver3bg;
    private TextView listTabOver3text;
    private FrameLayout listTabOver4;
    private View listTabOver4bg;
    private TextView listTabOver4text;
    private FrameLayout listTabOver5;
    private LinearLayout listTabOverBox;
    private LinearLayout llHeadChunk;
    private LinearLayout llTabOver;
    private FrameLayout newTopParentBox;
    private int newTopParentBoxHeight;
    private View rootView;
    private LinearLayout specialBox;
    private TextView tab4RedDot;
    private TextView tab4RedOverDot;
    private FrameLayout.LayoutParams topBgLayoutParams;
    private List<TextView> listTabTxtArr;
    private List<View> listTabBgArr;
    private List<TextView> listTabOverTxtArr;
    private List<View> listTabOverBgArr;

    private MyGridView cateGrid;
    public List<HomeCateModel> cateData;
    private long curItemClick;
    private Home4CateAdapter cateAdapter;
    private CardView headAdvertContainer;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout cityBox;
    private FrameLayout.LayoutParams cityBoxParams;
    private int cityBoxHeight;

    /**
     * Must run after rootView, newTopParentBox, inflater, cateData and the four tab lists are set,
     * because it reads or appends to all of them. Calling it twice would append the tabs to the
     * lists again and add the top margin a second time.
     */
    private void initHead() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_headerv2, null);
        /*顶部的那个背景图*/
        imgTopBg = (ImageView) headerView.findViewById(R.id.img_top_bg);
        /*轮播图背景 RadiusCardView */
        bannerBg = (RadiusCardView) headerView.findViewById(R.id.banner_bg);

        int screenWidth = DeviceUtils.getScreenWidth(activity);
        screenWidth = screenWidth - DensityUtils.dp2px(activity, 16);
        bannerHeight = (int) (screenWidth / 2f);
        // Only this 410:1080 ratio decides the height. Multiplying before dividing keeps integer
        // precision. For example, a 1080 px screen at density 3 gives 1080 - 48 = 1032 px, and
        // 1032 * 410 / 1080 = 391 px.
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
        // The banner background must match the pager height so the two stay the same size.
        params1.height = bannerHeight;
        bannerBg.setLayoutParams(params1);

        // newTopParentBox has no height until it has been laid out, so the margin is set in a
        // posted task that runs after layout.
        newTopParentBox.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("轮播图背景","error");
                // The margin is added to the value from the layout, not assigned, so llHeadChunk
                // starts below the top box plus 2dp and MyApplication.OFFSET. The same statement
                // caches the measured height in newTopParentBoxHeight.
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

        // The list index matches the tab number: index 0 is tab 1 and index 3 is tab 4. The "over"
        // lists below follow the same order.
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
        // The "over" tabs come from rootView, not headerView. They are a separate set of views
        // that also use this fragment as their click listener.
        llTabOver = (LinearLayout) rootView.findViewById(R.id.ll_tab_over);
        listTabOverBox = (LinearLayout) rootView.findViewById(R.id.list_tab_box);
        listTabOver1 = (FrameLayout) rootView.findViewById(R.id.list_tab_over1);
        listTabOver2 = (FrameLayout) rootView.findViewById(R.id.list_tab_over2);
        listTabOver3 = (FrameLayout) rootView.findViewById(R.id.list_tab_over3);
        listTabOver4 = (FrameLayout) rootView.findViewById(R.id.list_tab_over4);
        listTabOver5 = (FrameLayout) rootView.findViewById(R.id.list_tab_over5);
        // The fifth "over" tab is not added to the text and background lists, so code that loops
        // over those lists only reaches tabs 1 to 4.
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

        // A fully transparent selector stops the grid from drawing its own press highlight on
        // items.
        cateGrid.setSelector(new ColorDrawable(0));
        // The adapter is given the cateData list itself, so changes made to that list show up
        // after notifyDataSetChanged.
        cateAdapter = new Home4CateAdapter(activity, cateData);
        cateAdapter.setHost(cateGrid);
        cateGrid.setAdapter(cateAdapter);
        cateAdapter.setOnItemClickListener(new Home4CateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 1 秒内的重复点击忽略
                if (System.currentTimeMillis() - curItemClick < 1000) {
                    return;
                }
                curItemClick = System.currentTimeMillis();
                int cateId = cateData.get(position).getCateId();
                // tips is static, so it is shared by every instance of this fragment. It gains one
                // entry for each accepted tap.
                tips.add(cateId+"");
                LogUtils.e("NewHomeFragmentt", "onItemClick cateId: " + cateId);
                String title = cateData.get(position).getTitle();
                String webUrl = cateData.get(position).getWeb();
                MobclickAgent.onEvent(activity, "homeCate", "cate = " + cateId);
                MobclickAgent.onEvent(activity, "homeCateCity", SPUtils.getString(activity, "home_city_code", "0"));
                Intent intent;
                // A non-empty web link takes priority over every cateId rule and opens the page in
                // MyBoxActivity.
                if (webUrl.length() > 0) {
                    intent = new Intent(activity, MyBoxActivity.class);
                    LogUtils.d("onItemClick", "跳转1");
                    intent.putExtra("url", webUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    // Ids 2, 3 and 10 are sent to the store list here, before the switch is
                    // checked.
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
                                // The show* flags equal 1 when the dedicated screen is turned on.
                                // Any other value falls back to the generic HomeCateActivity for
                                // that category.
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
                                    // Unlike the other branches, this intent has no cate_id extra.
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

                        // The grid is refreshed only after a native-screen route, not after a web
                        // link opens.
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

        cateGrid.setPadding(itemWidth - DensityUtils.dp2px(activity, 28), DensityUtils.dp2px(activity, 8), itemWidth - DensityUtils.dp2px(activity, 28), DensityUtils.dp2px(activity, 0));

        headAdvertContainer = (CardView) headerView.findViewById(R.id.head_advert_container);

        // head_advert_container's first child must be a MyGifImageView, or this cast throws.
        headAdvertV250 = (MyGifImageView) headAdvertContainer.getChildAt(0);

        horizontalScrollView = (HorizontalScrollView) headerView.findViewById(R.id.horizontal_scroll_view);
        cityBox = (LinearLayout) headerView.findViewById(R.id.city_box);
        // These layout params belong to the scroll view, not to cityBox, even though the name
        // refers to cityBox.
        cityBoxParams = (FrameLayout.LayoutParams) horizontalScrollView.getLayoutParams();

        //城市list
        OkGo.get("http://www.weekend-app.example/ios/weekend/city_list_v35.php").execute(new StringCallback() {
            @Override
            public void onSuccess(String resStr, Call call, Response response) {
                // If the response is not valid JSON, nothing is cached and the existing city strip
                // stays as it is.
                final JSONObject responseObj = Utils.strToObject(resStr);

                if (responseObj == null) {
                    LogUtils.d("URL_CITY_LIST", "null");
                    return;
                }

                // The whole response is kept as a string and also saved under "city_infos" before
                // the strip is rebuilt, so an empty "data" array still replaces the cache.
                cityStr = responseObj.toString();
                FileUtils.saveJSONObjectData(activity, "city_infos", responseObj);
                // 在主线程中刷新城市列表
                MainHandlerGlobal.retrieve().post(() -> {
                    JSONArray cityArr = responseObj.optJSONArray("data");
                    // An empty or missing city array returns before removeAllViews, so the cities
                    // already shown are kept.
                    if (cityArr == null || cityArr.length() == 0) {
                        return;
                    }
                    int cityAreaLen = cityArr.length();
                    // Old views are cleared first, so a repeated response rebuilds the strip
                    // instead of adding duplicate cities.
                    cityBox.removeAllViews();
                    LogUtils.d("URL_CITY_LIST", "areaArr-->" + cityArr.toString());

                    for (int areaIndex = 0; areaIndex < cityAreaLen; areaIndex++) {
                        // The response has two levels: each outer entry has its own "data" array
                        // of city objects. Areas with no cities are skipped.
                        JSONArray areaArr = cityArr.optJSONObject(areaIndex).optJSONArray("data");
                        if (areaArr == null || areaArr.length() == 0) {
                            continue;
                        }
                        int areaLen = areaArr.length();
                        for (int itemIndex = 0; itemIndex < areaLen; itemIndex++) {
                            JSONObject itemObj = areaArr.optJSONObject(itemIndex);
                            final String cityName = itemObj.optString("city_name");
                            final String cityId = itemObj.optString("city_id");
                            // The nationwide entry is never shown as a city button.
                            if (!TextUtils.isEmpty(cityName) && cityName.equals("全国")) {
                                continue;
                            }
                            View view = inflater.inflate(R.layout.home_city_item, cityBox, false);
                            view.setOnClickListener((v) -> {
                                // changeType is set to 0 before cityChange runs, so that call sees
                                // a change made from the city strip.
                                changeType = 0;
                                cityChange(cityName, cityId, true);
                            });
                            ((TextView) view.findViewById(R.id.city_name)).setText(cityName);
                            cityBox.addView(view);

                        }
                    }
                    // Like the top box, the strip's height is known only after layout, so it is
                    // read in a posted task.
                    cityBox.post(() -> cityBoxHeight = cityBox.getHeight());
                });
            }
        });


    }

}
