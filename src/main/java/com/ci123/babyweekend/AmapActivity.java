/*
 * Shows the points passed in the "locations" intent extra as red markers on an AMap map and opens
 * a navigation menu toward the first point. onCreate starts a location client whose listener
 * writes each successful fix into shared preferences under "cur_lat" and "cur_lng". Those keys are
 * read once at creation as the start point, and read again when the nav button builds the
 * NavMenuFragment bundle. init adds one marker and one zoom-19 camera update per point in list
 * order, so index i in points, markers and cameraUpdates always names the same place. Once the map
 * has loaded, onMapLoaded moves the camera to frame all points. The activity forwards its own
 * lifecycle callbacks to the MapView.
 */
package com.ci123.babyweekend;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.ci123.babyweekend.dialogfragment.NavMenuFragment;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.MyBusRouteOverlay;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to itself for map load, marker clicks and view clicks, so every callback is wired up
 * inside init and onCreate.
 */
public class AmapActivity extends BaseActivity implements AMap.OnMapLoadedListener, View.OnClickListener, AMap.OnMarkerClickListener {
    private MapView mapView;
    private AMap aMap;
    private ArrayList<Marker> markers = new ArrayList<>();//记录添加的marker
    private ArrayList<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();//记录每个marker对应的镜头


    private ImageView backBtn;
    /**
     * Start coordinates, read once from preferences in onCreate; they are not refreshed when the
     * listener stores a newer fix.
     */
    private double mylat, mylng;
    /**
     * Precondition: the launching intent must carry this list, because init and the other
     * callbacks call points.size() without a null check.
     */
    private ArrayList<Point> points;


    private MyBusRouteOverlay busRouteOverlay;//自定义路线覆盖物
    private List<BusPath> busPuths;
    private RelativeLayout top, bottomBox;
    private LinearLayout.LayoutParams  bottomParams;
    LatLonPoint from;
    private TextView nav;

    Boolean flag1 = false, flag2 = false, flag3 = false;

    public AmapActivity() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //异形屏高度管理
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    topParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(topParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback(){
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNavBar, int navBarHeight) {
                AmapActivity.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom box is lifted only when a navigation bar is showing and the device has a
        // notch; navBarHeight stays 0 until onAttachedToWindow's callback has run, and
        // bottomParams must already be set by onCreate.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    /**
     * Static, so the last recorded height is shared by every instance of this activity.
     */
    public static int navBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        // The client is created here because onDestroy stops and destroys it without a null check.
        startPositioning();
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        busPuths = null;
        busRouteOverlay = null;
        backBtn = findViewById(R.id.back);
        mapView = findViewById(R.id.map);
        nav = findViewById(R.id.nav);
        nav.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        StringHelper.latLngProtection(this);
        // The default "0" yields 0.0 when no fix has been stored yet; a stored string that is not
        // a number would make Double.valueOf throw NumberFormatException.
        mylat = Double.valueOf(SPUtils.getString(this, "cur_lat", "0"));
        mylng = Double.valueOf(SPUtils.getString(this, "cur_lng", "0"));

        points = (ArrayList<Point>) getIntent().getSerializableExtra("locations");

        from = new LatLonPoint(mylat, mylng);

        // The saved state is forwarded before init so that getMap works on a created map.
        mapView.onCreate(savedInstanceState); //加载Mapview
        init();
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // An existing map object is reused, so the load listener is attached only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);

        //添加Marker覆盖物
        MarkerOptions markerOptions;
        int length = points.size();
        for (int i = 0; i < length; i++) {
            markerOptions = new MarkerOptions();
            Point point = points.get(i);
            // Point keeps longitude in x and latitude in y, and LatLng takes latitude first.
            LatLng latLng = new LatLng(point.y, point.x);
            // A close view of this one point at zoom 19, with no tilt and no bearing, kept at the
            // same index as its marker.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 19, 0, 0));
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            markerOptions.perspective(true);
            markerOptions.title(point.name);//标题
            markerOptions.snippet(point.address);//描述
            Marker marker = aMap.addMarker(markerOptions);
            marker.showInfoWindow();
            markers.add(marker);
            cameraUpdates.add(cameraUpdate);
        }
        aMap.setOnMarkerClickListener(this);
        // The first point is shown first; the first marker's info window is reopened below after
        // the loop has opened every window in turn.
        if (cameraUpdates != null && cameraUpdates.size() > 0) {
            aMap.animateCamera(cameraUpdates.get(0));
        }
        if (markers.size() != 0) {
            markers.get(0).showInfoWindow();
        }
        selectedPosition = 0;


    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        aMapLocationClient.stopLocation();//停止定位
        aMapLocationClient.onDestroy();
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Index into markers and points of the marker whose info window was opened last.
     */
    private int selectedPosition = 0;

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        LogUtils.i("xys", "marker--lat:" + latLng.latitude + "lon:" + latLng.longitude);
        int length = points.size();
        int position = 0;
        // Finds the point nearest the clicked marker: position holds the best so far and each next
        // point replaces it only when strictly closer, so ties keep the earlier index. Example, a
        // click at (1,1) with points (0,0),(1,1),(1,1): i=0 gives 2 against 0, so position becomes
        // 1; i=1 gives 0 against 0, so it stays 1.
        for (int i = 0; i < length - 1; i++) {
            Point po = points.get(position);
            Point p = points.get(i + 1);
            // Squared distance in degrees; the square root is skipped because the values are only
            // compared.
            double distance1 = Math.pow(latLng.latitude - po.y, 2) + Math.pow(latLng.longitude - po.x, 2);
            double distance2 = Math.pow(latLng.latitude - p.y, 2) + Math.pow(latLng.longitude - p.x, 2);
            if (distance1 > distance2) {
                position = i + 1;
            }
        }
        selectedPosition = position;
        flag1 = flag2 = flag3 = false;
        markers.get(selectedPosition).showInfoWindow();

        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.nav:
                Bundle bundle = new Bundle();
                String dst_lon, dst_lat, dst_name;
                // The destination is always the first point, whatever marker is selected; with an
                // empty list it falls back to coordinates "0" and a default name, and the point's
                // address is used as the name.
                dst_lon = points.size() == 0 ? "0" : points.get(0).x + "";
                dst_lat = points.size() == 0 ? "0" : points.get(0).y + "";
                dst_name = points.size() == 0 ? "终点" : points.get(0).address;
                // The start is read fresh from preferences, so it reflects the latest fix the
                // listener stored rather than mylat and mylng.
                bundle.putString("key_src_lon", SPUtils.getString(this, "cur_lng", "0"));
                bundle.putString("key_src_lat", SPUtils.getString(this, "cur_lat", "0"));
                bundle.putString("key_dst_lon", dst_lon);
                bundle.putString("key_dst_lat", dst_lat);
                bundle.putString("key_src_name", SPUtils.getString(this, "cur_address", "起点"));
                bundle.putString("key_dst_name", dst_name);
                NavMenuFragment menuFragment = NavMenuFragment.newInstance(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(menuFragment, menuFragment.getClass().getCanonicalName()).commitAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onMapLoaded() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // A single point is centred at zoom 13 instead of being framed by bounds.
        if (points.size() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(points.get(0).y, points.get(0).x), 13, 0, 0)));
            return;
        }
        for (int i = 0, length = points.size(); i < length; i++) {
            Point point = points.get(i);
            builder.include(new LatLng(point.y, point.x));
        }


        // Frames every point with 150 px of padding, replacing the zoom-19 view that init animated
        // to.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
    }

    private AMapLocationClient aMapLocationClient;

    /**
     * Requests a high-accuracy fix every 1000 ms, and keeps doing so until onDestroy stops the
     * client.
     */
    private void startPositioning(){
        //初始化定位
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        aMapLocationClient.setLocationListener(locationListener);
        //设置定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式，高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置每1s 返回一次结果
        option.setInterval(1000);
        aMapLocationClient.setLocationOption(option);//设置定位的参数
        //启动定位
        aMapLocationClient.startLocation();
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null){
                // An error code of 0 means success; coordinates are stored as strings so that
                // onCreate and onClick can parse or forward them.
                if (aMapLocation.getErrorCode() == 0) {
                    LogUtils.e("locations", "AmapActivity");
                    Log.e(AmapActivity.class.getSimpleName(), "定位成功！ " + aMapLocation.getAddress());
                    //将保存高德定位信息到共享参数
                    SPUtils.putString(AmapActivity.this, "cur_lng", aMapLocation.getLongitude() + "");
                    SPUtils.putString(AmapActivity.this, "cur_lat", aMapLocation.getLatitude() + "");
                } else {
                    Log.e(AmapActivity.class.getSimpleName(), "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
        }
        }
    };

}
