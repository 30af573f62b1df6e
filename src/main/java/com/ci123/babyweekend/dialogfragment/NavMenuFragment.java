package com.ci123.babyweekend.dialogfragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.ci123.babyweekend.AmapActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;

import java.util.List;

public class NavMenuFragment extends AbsDialogFragment {

    /**
     * Argument keys. initArgs reads all six unconditionally, and the coordinate values must be
     * decimal strings because the launch methods parse them or embed them as they are.
     */
    public static final String KEY_SRC_LON = "key_src_lon";
    public static final String KEY_SRC_LAT = "key_src_lat";
    public static final String KEY_DST_LON = "key_dst_lon";
    public static final String KEY_DST_LAT = "key_dst_lat";
    public static final String KEY_SRC_NAME = "key_src_name";
    public static final String KEY_DST_NAME = "key_dst_name";
    private String srcLon, srcLat;
    private String dstLon, dstLat;
    private String srcName, dstName;

    private TextView tvAMap;
    private TextView tvBDMap;
    private TextView cancel;

    private View divider;
    private FrameLayout.LayoutParams navBoxParams;
    private LinearLayout navBox;


    /**
     * args must not be null, because initArgs reads from it without a check.
     */
    public static NavMenuFragment newInstance(Bundle args) {
        NavMenuFragment fragment = new NavMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nav_menu, container, false);
    }

    @Override
    protected void initArgs(Bundle arguments) {
        super.initArgs(arguments);
        srcLon = arguments.getString(KEY_SRC_LON);
        srcLat = arguments.getString(KEY_SRC_LAT);
        dstLon = arguments.getString(KEY_DST_LON);
        dstLat = arguments.getString(KEY_DST_LAT);
        srcName = arguments.getString(KEY_SRC_NAME);
        dstName = arguments.getString(KEY_DST_NAME);
    }

    @Override
    protected void initViews(View view) {
        navBox = view.findViewById(R.id.nav_box);
        navBoxParams = (FrameLayout.LayoutParams) navBox.getLayoutParams();

        // Worked example: with navBarHeight 130 px and 10 dp equal to 30 px at density 3, the box
        // sits 100 px above the bottom.
        if (HomeActivity.hasNotch && MyApplication.isNavBarShow) {
            navBoxParams.bottomMargin = AmapActivity.navBarHeight - DensityUtils.dp2px(mContext, 10);
            navBox.setLayoutParams(navBoxParams);
        }
        divider = view.findViewById(R.id.divider);
        tvAMap = view.findViewById(R.id.text_auto_navi_map);
        tvBDMap = view.findViewById(R.id.text_baidu_map);
        if (isInstalled("com.baidu.BaiduMap")) {
            divider.setVisibility(View.VISIBLE);
            tvBDMap.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            tvBDMap.setVisibility(View.GONE);
        }

        cancel = view.findViewById(R.id.cancel);
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        tvBDMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBaiduMap();
            }
        });

        tvAMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAMap();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void openBaiduMap() {
        Intent intent = new Intent();
        // Parsing throws if any coordinate argument is null or not numeric. Both points pass
        // through resolveBDCoordinates because the URI declares coord_type=bd09ll.
        LatLng srcLL = resolveBDCoordinates(new LatLng(Double.parseDouble(srcLat), Double.parseDouble(srcLon)));
        LatLng dstLL = resolveBDCoordinates(new LatLng(Double.parseDouble(dstLat), Double.parseDouble(dstLon)));

        intent.setData(Uri.parse("baidumap://map/direction?" +
                "origin=name:" + srcName + "|latlng:" + srcLL.latitude + "," + srcLL.longitude +
                "&destination=name:" + dstName + "|latlng:" + dstLL.latitude + "," + dstLL.longitude +
                "&coord_type=bd09ll&src=andr.ci123.babyweekend"));
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * Applies a fixed shift and a small rotation. The radius z and angle theta of (lon, lat) get
     * sine and cosine tweaks, then 0.0065 and 0.006 are added to the rebuilt longitude and
     * latitude. Example: (0, 0) gives z = 0 and theta = 0.000003, so the result is latitude 0.006,
     * longitude 0.0065.
     */
    private LatLng resolveBDCoordinates(LatLng latLng) {
        double x = latLng.longitude, y = latLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat, bd_lon);
    }

    private void openAMap() {
        String url;
        Intent intent = new Intent();
        // The package check rescans the whole installed list at click time, separately from the
        // check in initViews.
        if (isInstalled("com.autonavi.minimap")) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("amapuri://route/plan/?" +
                    "slat=" + srcLat + "&slon=" + srcLon + "&sname=" + srcName +
                    "&dlat=" + dstLat + "&dlon=" + dstLon + "&dname=" + dstName +
                    "&dev=0&t=0"));
        } else {
            // Fallback: a web page opened in MyBoxActivity, which receives the URL through the
            // "url" extra and this class name through "from". Here longitude comes before
            // latitude, unlike in the app URI.
            url = "https://uri.amap.com/navigation?from=" + srcLon +
                    "," + srcLat +
                    "," + srcName +
                    "&to=" + dstLon +
                    "," + dstLat +
                    "," + dstName +
                    "&mode=car&policy=0&src=com.ci123.babyweekend&coordinate=gaode&callnative=0";
            intent.setComponent(new ComponentName(mContext, MyBoxActivity.class));
            intent.putExtra("url", url);
            intent.putExtra("from", getClass().getCanonicalName());
        }

        mContext.startActivity(intent);
        // The slide animation can only be overridden when the context is an Activity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
        dismiss();
    }

    /**
     * Scans getInstalledPackages(0) in order for an exact package-name match; a null list counts
     * as not installed.
     */
    private boolean isInstalled(String packageName) {
        LogUtils.d("申请了应用列表", "3");
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList == null) {
            return false;
        }
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // 底部弹出菜单
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the full screen minus the notch height on notched devices, or minus the status
        // bar height otherwise. For example, a 2340 px screen with an 80 px status bar yields 2260
        // px.
        lp.height = DeviceUtils.getScreenHeight(mContext) - (HomeActivity.hasNotch ? MyApplication.notchHeight : StatusBarHelper.getStatusBarHeight(getActivity()));
        window.setAttributes(lp);
    }
}
