/*
 * A bottom-anchored dialog that offers to open directions between two points in an external map
 * app. newInstance stores a Bundle whose string values initArgs copies into the coordinate and
 * name fields. getContentView inflates the layout and calls initViews, which binds and adjusts the
 * views; onViewsInitialized then wires the clicks and needs those bound views. Of the two app
 * options only tvBDMap stays visible, and its click builds a directions URI from the stored fields
 * if the target package is installed. initFragmentWindow makes the window transparent, full-width
 * and nearly full-height at the bottom of the screen.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;

import java.util.List;

public class NavMenuFragment extends AbsDialogFragment {

    /**
     * Argument keys. initArgs reads every value with getString, so callers must store the
     * coordinates as strings, and an absent key yields null.
     */
    public static final String KEY_SRC_LON = "key_src_lon";
    public static final String KEY_SRC_LAT = "key_src_lat";

    public static final String KEY_DST_LON = "key_dst_lon";
    public static final String KEY_DST_LAT = "key_dst_lat";

    public static final String KEY_SRC_NAME = "key_src_name";
    public static final String KEY_DST_NAME = "key_dst_name";
    
    /**
     * Filled once by initArgs and concatenated unchanged into the directions URI, so a null field
     * appears there as the text null.
     */
    private String srcLon;
    private String srcLat;
    private String dstLon;
    private String dstLat;
    private String srcName;
    private String dstName;
    
    private TextView tvAMap;
    private TextView tvBDMap;
    private TextView cancel;
    
    private LinearLayout navBox;
    private FrameLayout.LayoutParams navBoxParams;
    
    private View divider;

    /**
     * The bundle should hold the KEY_ values above, because initArgs reads only those.
     */
    public static NavMenuFragment newInstance(Bundle bundle){
        NavMenuFragment fragment = new NavMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot is false). initViews runs before the view is
        // returned, so the fields are bound as soon as the content view exists.
        View view = inflater.inflate(R.layout.fragment_nav_menu, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        srcLon = bundle.getString(KEY_SRC_LON);
        srcLat = bundle.getString(KEY_SRC_LAT);
        dstLon = bundle.getString(KEY_DST_LON);
        dstLat = bundle.getString(KEY_DST_LAT);
        srcName = bundle.getString(KEY_SRC_NAME);
        dstName = bundle.getString(KEY_DST_NAME);
    }

    @Override
    protected void initViews(View view) {
        navBox = (LinearLayout) view.findViewById(R.id.nav_box);
        navBoxParams = (FrameLayout.LayoutParams) navBox.getLayoutParams();
        if (HomeActivity.hasNotch && MyApplication.isNavBarShow) {
            // Lifts the option box only when both flags are set. The bottom margin is the nav bar
            // height minus 10dp: for example, 132px minus 30px at density 3 gives 102px.
            navBoxParams.bottomMargin = AmapActivity.navBarHeight - DensityUtils.dp2px(mContext, 10.0f);
            navBox.setLayoutParams(navBoxParams);
        }
        tvBDMap = view.findViewById(R.id.text_baidu_map);
        divider = view.findViewById(R.id.divider);
        tvAMap = view.findViewById(R.id.text_auto_navi_map);
        // Hiding the divider and tvAMap leaves tvBDMap and cancel as the only visible choices.
        divider.setVisibility(View.GONE);
        tvAMap.setVisibility(View.GONE);
        cancel = view.findViewById(R.id.cancel);
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        // Dereferences the fields bound in initViews, so that method must already have run.
        tvBDMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBDMap();
            }
        });
        tvAMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void openGDMap(){
    }

    private void openBDMap(){
        // Both branches dismiss the dialog, whether the app is launched or a short toast is shown
        // instead.
        if (isInstalled("com.baidu.BaiduMap")){
            Intent intent = new Intent();
            // Origin and destination each carry a name and a latitude,longitude pair, latitude
            // first. For example, srcLat 32.05 and srcLon 118.78 give latlng:32.05,118.78.
            // coord_type marks the pairs as WGS-84 coordinates.
            intent.setData(Uri.parse("baidumap://map/direction?origin=name:" + srcName + "|latlng:" + srcLat + "," + srcLon +
                    "&destination=name:" + dstName +"|latlng:" + dstLat + "," + dstLon + "" +
                    "&coord_type=wgs84&src=andr.ci123.babyweekend"));
            mContext.startActivity(intent);
            dismiss();
        } else {
            Toast.makeText(mContext, "您未安装百度地图！", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Scans every installed package's name for an exact match. It returns true at the first hit,
     * and false when the list is null or has no match.
     */
    private boolean isInstalled(String packageName){
        boolean installed = false;
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null){
            for (PackageInfo info : packageInfoList){
                if (info.packageName.equals(packageName)){
                    installed = true;
                    return installed;
                }
            }
        }
        return installed;
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        // Colour 0 is fully transparent, so only the layout's own backgrounds show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The height is the screen height minus the notch height on notched devices, otherwise
        // minus the status bar height: for example, 2340 minus 72 gives 2268. Bottom gravity then
        // keeps that top strip uncovered.
        int height = DeviceUtils.getScreenHeight(mContext) - (HomeActivity.hasNotch ? MyApplication.notchHeight : StatusBarHelper.getStatusBarHeight(getActivity()));
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        window.setAttributes(params);
    }

}
