/*
 * Shows a scrollable list of stores that arrives as a JSON string extra, and lets the user act on
 * one. onCreate reads the "from" and "stores" extras, then updateViews inflates one row per store
 * and adds a distance worked out from the saved current location. When "from" is
 * "applicable_stores", tapping a row opens a detail screen chosen by the store's cate; otherwise
 * the tap returns the store id and name as result 292 and closes. Notch and navigation-bar heights
 * reported in onAttachedToWindow adjust the margins of the top bar and the bottom scroll box.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
    文件名：StoreListChooseActivity
    描述：多门店选择列表
**/

public class StoreListChooseActivity extends BaseActivity {

    private Activity activity;
    private RelativeLayout top;
    private LinearLayout storeLL;

    private LinearLayout llStoreBox;
    TextView name, address;
    ImageView chooseIcon;
    private ScrollView bottomBox;

    private ImageView ivBack;

    private TextView storeNum;
    private int resCode=0;
    private int curType=0;
    private List<ImageView> list = new ArrayList<>();
    private int appPrimary;
    private int appSecondary;

    private JSONArray jsonArray;
    private boolean checkTraveler;
    private JSONObject tickets;
    private String from = "";
    /**
     * Holds one choose icon per inflated row in JSON order, so a row's position indexes its icon;
     * updateViews clears it before rebuilding.
     */
    private List<ImageView> imgList = new ArrayList<>();
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Set by the optimize callback in onAttachedToWindow and applied in onWindowFocusChanged; it
     * stays 0 until that callback runs.
     */
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_choose);
        activity = StoreListChooseActivity.this;
        top = (RelativeLayout) findViewById(R.id.top);
        bottomBox = (ScrollView) findViewById(R.id.bottom_box);
        storeLL = (LinearLayout) findViewById(R.id.store_ll);
        storeNum = (TextView) findViewById(R.id.store_num);
        // Cached once and changed later in onWindowFocusChanged, so the cast requires bottom_box's
        // parent to be a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // If the stores extra is missing or is not valid JSON, jsonArray stays null and
        // updateViews draws nothing.
        try {
            jsonArray =new JSONArray(intent.getStringExtra("stores"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        llStoreBox = (LinearLayout) findViewById(R.id.ll_store_box);

        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appPrimary = getResources().getColor(R.color.app_primary);
        appSecondary = getResources().getColor(R.color.app_secondary);

        // Runs after the views and colors are bound, and is the only place where rows are built.
        updateViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Pushes the top bar below the notch by adding the notch height plus 20 to the
                    // margin it already has.
                    topParams.topMargin += notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(topParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int flags, boolean oldValue, int height) {
                navBarHeight = height;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom box is raised by the recorded bar height only on devices that have both a
        // notch and a visible navigation bar.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }

    }

    private void updateViews(){

        if (jsonArray==null){
            return;
        }

        // The store count header shows only when there is at least one store; for example, 3
        // entries give "3家门店".
        if (jsonArray.length() >0){
            storeLL.setVisibility(View.VISIBLE);
            storeNum.setText(jsonArray.length()+"家门店");
        }else {
            storeLL.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        imgList.clear();
        for (int i = 0; i <jsonArray.length(); i ++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            LogUtils.d("活动详情多门店",jsonObject.toString());
            // Inflated without a parent; llStoreBox supplies the layout params when the view is
            // added below.
            View view = inflater.inflate(R.layout.store_list_item,null);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            // Rows get a choose icon only in picking mode, so the applicable-stores list serves
            // only to open detail screens.
            if (from.equals("applicable_stores")){
                chooseIcon.setVisibility(View.GONE);
            }else {
                chooseIcon.setVisibility(View.VISIBLE);
            }
            imgList.add(chooseIcon);
            name.setText(jsonObject.optString("name"));
            address.setText(jsonObject.optString("address"));

            // Point.x holds longitude and Point.y holds latitude, which matches the argument order
            // passed to Utils.GetDistance along with the saved lng and lat.
            Point curPt = new Point();
            curPt.x = Double.valueOf(jsonObject.optString("lon"));
            curPt.y = Double.valueOf(jsonObject.optString("lat"));

            // The saved location defaults to "0" when absent, and the check below treats that as
            // unknown.
            double lng = Double.valueOf(SPUtils.getString(activity, "cur_lng","0"));
            double lat = Double.valueOf(SPUtils.getString(activity,"cur_lat","0"));
            int dis = 0;
            // Distance is computed only when neither point has a zero coordinate; the result is
            // divided by 1000 and rounded, so 2499 becomes 2 and 400 becomes 0.
            if (!(lng==0 || lat ==0)&& !((curPt.x==0)||(curPt.y==0))){
               dis = (int)Math.round(Utils.GetDistance(curPt.x, curPt.y, lng, lat)/1000);
            }
            LogUtils.d("距离", "" + dis);

            // A positive distance with a non-empty address shows as "2km  address"; a zero
            // distance, whether unknown or rounded down, shows "<1km" instead. A positive distance
            // with an empty address keeps the plain text set above.
            if (dis>0&&jsonObject.optString("address").length()>0){
                address.setVisibility(View.VISIBLE);
                address.setText(StringHelper.format("%dkm  %s", dis, jsonObject.optString("address")));
            }else if (dis==0){
             address.setText("<1km  "+jsonObject.optString("address"));
            }

                // Effectively final copy of the loop index, so the listener can find this row's
                // icon in imgList.
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (from.equals("applicable_stores")){
                            int store_id = jsonObject.optInt("id");
                            int cate = jsonObject.optInt("cate");
                            Intent intent = new Intent();
                            // A cate of 7 or 16 opens TenantDetailActivity with store_id as a
                            // String; any other cate opens StoreDetailActivity with an int
                            // store_id. Both pass origin 17.
                            if (cate == 7 || cate == 16) {
                                intent.setClass(activity, TenantDetailActivity.class);
                                LogUtils.d("wherewhere","DetailActivity");
                                intent.putExtra("store_id", String.valueOf(store_id));
                                intent.putExtra("origin", 17);
                            } else {
                                LogUtils.d("wherewhere","StoreDetailActivity");
                                intent.setClass(activity, StoreDetailActivity.class);
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("origin", 17);
                            }

                            startActivity(intent);

                            // This screen finishes right after launching the detail, so going back
                            // from the detail skips the list.
                            finish();
                            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                        }else {
                            // Marks the tapped row's icon just before the result is delivered and
                            // the screen finishes.
                            imgList.get(position).setBackground(getResources().getDrawable(R.drawable.store_list_item_choose));
                            Intent intent = new Intent();
                            intent.putExtra("store_id",jsonObject.optString("id"));
                            intent.putExtra("store_name",jsonObject.optString("name"));
                            // onBackPressed uses the same result code 292 but sends store_id "0",
                            // so the caller tells a pick from a cancel by the id.
                            setResult(292, intent);
                            finish();
                        }
                    }
                });
            llStoreBox.addView(view);


        }
    }

    //umeng 模块统计

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are both keyed by the canonical class name, so they pair up across
        // onResume and onPause.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back reports store_id "0" under the same result code as a real pick, then slides the
        // screen out to the right.
        Intent intent = new Intent();
        intent.putExtra("store_id","0");
        setResult(292, intent);
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 1, the child's result code is passed on to this screen's caller and
        // this screen finishes; the child's data Intent is not forwarded.
        if (requestCode == 1){
            setResult(resultCode);
            activity.finish();
            overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
        }
        super.onActivityResult(requestCode,resultCode,data);
    }
}
