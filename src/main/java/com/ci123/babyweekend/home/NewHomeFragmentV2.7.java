package com.ci123.babyweekend.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.Home4CateAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LocationUtil;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.MyGifImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BannerViewPager;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback,
        XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    private Context context;
    private FrameLayout.LayoutParams topBgLayoutParams;
    private XListView homeListView;
    private HomeActivity activity;
    private MMKV mmkv;
    private TextView tvCityName, tvCityName2;//城市名字
    /**
     * 定位
     **/
    private String longitude;//经度
    private String latitude;//纬度


    @SuppressLint("HandlerLeak")
    private Handler handler;

    private boolean flagWeb = false;


    /**
     * 是否使用远程定位
     */
    private boolean useRemoteGPS;

    /**
     * 当前城市名称是否有效
     */
    private boolean isCityNameValid;


    private Integer[] listTabTypeArr;
    private List<View> listTabBgArr;
    private List<TextView> listTabTxtArr;
    private List<View> listTabOverBgArr;
    private List<TextView> listTabOverTxtArr;
    private int curListTab; //当前列表tab值
    private int curListTabType; //当前列表分类值
    private int cityCode;

    private int curPager;

    private LinearLayout specialBox, listCenterTabHeaderBox, listTabOverBox;

    //切换tab时显示加载动画
    boolean ischange;
    private Home4CateAdapter cateAdapter;
    private MyGridView cateGrid;

    private ImageView imgTopBg;

    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;

    private RecyclerView recyclerRecommend;

    private CardView headAdvertContainer;

    private MyGifImageView headAdvertV250;

    private HorizontalScrollView horizontalScrollView;

    private LinearLayout cityBox;


    private int TOP_BG_OFFSET;
    private int cityBoxHeight;
    private int newTopParentBoxHeight;
    private FrameLayout.LayoutParams cityBoxParams;
    Boolean isEmpty;
    private ShowRedDotListener showRedDotListener;
    private TextView tab4RedDot, tab4RedOverDot;
    private FrameLayout listTab4, listTabOver4;
    private FrameLayout newTopBox;
    private boolean isClickRed;
    private LinearLayout llTabOver;
    private  TextView  listTab4text,listTabOver4text;



    /**
     * 切换tab列表
     * @param listTab
     */

    private void changeListData(int listTab) {
        LogUtils.d("changeListData","preTxt--->"+ listTabTxtArr.get(curListTab-1).getText());
        LogUtils.d("changeListData","nextTxt--->"+ listTabTxtArr.get(listTab-1).getText());

        //首部
        TextView  preTxt =listTabTxtArr.get(curListTab-1);
        View preBg=listTabBgArr.get(curListTab-1);

        TextView  nextTxt =listTabTxtArr.get(listTab-1);
        View nextBg=listTabBgArr.get(listTab-1);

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

        curListTabType = listTabTypeArr[curListTab-1];
        ischange=true;
        startRefresh();
        autoShowShoppingMall();

    }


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
                        addUmengTags();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.e("cwt", "修改城市失败");
                        ToastUtils.showToast(activity, "修改城市失败，请重试！");
                        cityChange(name, id, false);
                    }
                });


            } else {
                addUmengTags();
            }
        }
        loadWebAct();
    }







    public void getLoc() {
        if (MyUtils.isLocServiceEnable(activity)&&!SPUtils.getString(activity, "APPLY_FOR_PERMISSION", "0").equals("-1")) {
            EasyPermission.with(this)
                    .rationale("需要申请定位权限，以便于我们为您推荐周边热门活动")
                    .addRequestCode(3000)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request();
        }
    }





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
                if (object == null || object.optInt("ret") != 1) {
                    handler.sendEmptyMessage(3);
                } else {
                    if(curListTab==1){
                        handler.obtainMessage(1, object).sendToTarget();
                    }else if(curListTab==4){
                        handler.obtainMessage(9, object).sendToTarget();
                    }else{
                        handler.obtainMessage(7, object).sendToTarget();
                    }

                }
                activity.setLoadGif(false);
            }
        });
    }

    /**
     * 获取位置信息
     */
    private void refreshLocation() {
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

            cityBoxParams.topMargin = HomeActivity.offset - 20 + newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);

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
        headAdvertContainer.setBackgroundColor(0);
        params.height = (int) height;



        if (pic.endsWith("gif")) {
            headAdvertV250.setGifUrl(pic);
        } else {
            Glide.with(MyApplication.context).load(pic).into(headAdvertV250);
        }
    }

    private void loadWebAct() {
        LogUtils.d("adamtext","loadWebAct");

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
                FileUtils.saveJSONObjectData(activity, "baby_wel_adv_data_276.txt", response);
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
                    headAdvertContainer.setBackgroundColor(0);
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

}
