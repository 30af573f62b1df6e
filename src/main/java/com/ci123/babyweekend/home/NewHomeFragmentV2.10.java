package com.ci123.babyweekend.home;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.QrScanActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.MyTimeDialog;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Home list fragment. It handles list item clicks, the login and phone tip bar, city and login
 * results from other screens, and permission outcomes for location, device id and QR scanning.
 */
public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr{
    Boolean isEmpty;
    private HomeActivity activity;
    /**
     * Static, so the value is shared by every instance and survives this fragment being recreated.
     */
    public static boolean had_login=false;
    private LinearLayout llHead;
    private MyGridView cateGrid;
    private int changeType;
    private boolean fromCityChange;
    private FrameLayout listTab2;
    private TextView listTab3text;
    private MMKV mmkv;
    private long curItemClick;//当前点击的时间
    private List<JSONObject> dataList;
    private ImageView loading;
    private boolean isLoading;//刷新位置是否正在加载
    private TextView tvCityName,tvCityName2;
    private AnimationDrawable loadingDrawable;
    private boolean flag_flip;//flag_flip是否要改变padding
    private XListView homeListView;
    private int curListTab;//0:都不是1：推荐2：附近3：全部分类4：好物
    /**
     * SPUtils key. It is set to 1 once request 3000 has been answered, whatever the answer.
     */
    public static String REQUEST_FOR_ACCESS = "REQUEST_FOR_ACCESS";
    private boolean requestPermissionFirst;
    private String phoneImei;

    private boolean loginCheck=false;
    private LinearLayout llUserinfoTip;
    private ImageView ivCloseTip;
    private TextView tvUserinfoTip;
    /**
     * 0 when no tip is shown, otherwise the temp value of the tip on screen.
     */
    private int showTipNum;
    boolean isFirst;
    private boolean isCityNameValid;//返回的城市名称是否有效
    private SignReceiver receiver;//签到receiver

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks within 1000 ms of the last accepted click are dropped. curItemClick is updated
        // only after a click passes, so a rapid series never extends the window.
        if(System.currentTimeMillis()-curItemClick<1000){//重复点击过滤
            return;
        }
        LogUtils.d("onItemClick","id-->"+id);
        curItemClick=System.currentTimeMillis();
        // Clicks on cateGrid take no action here.
        if(adapterView != cateGrid) {
            // Header and footer rows of a ListView report id -1. Any other id is used directly as
            // an index into dataList.
            if(id==-1){
                return;
            }
            JSONObject obj = dataList.get((int) id);
            String url = obj.optString("url");
            // Type-4 recommendations return before the analytics event is sent.
            if (obj.optInt("recommend_type") == 4) {//推荐类型4不跳转
                return;
            }
            // The event label uses position - 1, so position 2 is logged as "act_1".
            MobclickAgent.onEvent(activity, "homeList", "act_" + (position - 1));
            LogUtils.d("homeList", "act_" + (position - 1));
            int shop = obj.optInt("shop");
            int recommend = obj.optInt("recommend");
            if (obj.has("ticket")) {//跳转门店详情
                // Row positions run two ahead of dataList indexes here: position 2 reads
                // dataList[0]. Position dataList.size() + 2 is the row after the last item, so it
                // opens nothing.
                if (position > 1 && position != dataList.size() + 2) {
                    // The two detail screens get store_id with different extra types: a String for
                    // cate "7", and an int otherwise. Each receiver must read the matching type.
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
                int version = AppUtils.getIntVersionName(activity);
                // Common parameters are joined with '&' when the url already has a query,
                // otherwise with '?'. So "a.html" becomes "a.html?" plus params, and "a.html?x=1"
                // becomes "a.html?x=1&" plus params.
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
     * Returns orderFrom when it is non-empty, otherwise a label from curListTab. Tab 3 uses the
     * current text of listTab3text, and tab 0 gives "".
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
                    // mobile_state is read again at click time because it may have changed since
                    // the tip was built.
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
                    // Re-read at click time, so the login screen opens only while the phone is
                    // still unbound.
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
            // The profile dialog opens only when user_change is 0 and both HomeActivity flags are
            // true. It sets no tip, so temp stays 0 and any visible tip bar slides out.
            if (user_change == 0 && HomeActivity.actDialog && HomeActivity.signinDialog) {//信息未完善
                temp = 0;
                String birthday = SPUtils.getString(activity, "birthday", "0000-00-00");
                String baby_sex = SPUtils.getString(activity, "baby_sex", "1");
                MyTimeDialog dialog = new MyTimeDialog(activity, R.style.TimeDialog, birthday, baby_sex);
                dialog.setListener(new MyTimeDialog.OnTimeDialogClickListener() {
                    @Override
                    public void onOkClick(String birthday, int sex) {
                        int version = AppUtils.getIntVersionName(activity);
                        String change_url = "http://www.family-outings.example/ios/weekend/user_change_v18.php?mobile=" + "105" + "&version=" + version;
                        LogUtils.e("cwt", "change_url1" + change_url);
                        OkGo.post(change_url).
                                tag(this)
                                .params("user_id", SPUtils.getString(activity, "user_id", ""))
                                .params("birthday", birthday)
                                .params("sex", sex)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        LogUtils.e("cwt", "change_url2");
                                        // The profile is reloaded only after the post succeeds.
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
            // showTipNum holds the tip last shown, 1 or 4. The same tip is not animated in again
            // until a pass with no tip resets it to 0.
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
     * fromY and toY are fractions of the view's own height. 1 to 0 slides the view up into place
     * from one height below, and 0 to 1 slides it down out. setFillAfter holds the end position.
     * When the animation ends, a hiding view becomes GONE and the animation is cleared.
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

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
        LogUtils.d("refreshLocation", "refreshLocation");
        // isFirst limits the first-time loads to a single resume, while the location is refreshed
        // on every resume.
        if(isFirst) {
            initCateData(null);
            loadSpecialDataBefore();//专题
            loadWebActBefore();//网页活动
            loadBannerBefore();
            isFirst = false;
        }

        refreshLocation();

        String loginuser_id = SPUtils.getString(activity, "user_id", "");
        // The key is spelled "age_cahnged" and must match where it is written. It is reset to 0
        // below so an age change is handled once.
        int age_changed = SPUtils.getInt(activity,"age_cahnged",0);
        updateUserInfo();
        // had_login is static and is set outside this class. It is cleared below once handled, so
        // the login refresh runs once per login.
        if(!TextUtils.isEmpty(loginuser_id) && !"0".equals(loginuser_id) && had_login)
        {
            cityChange(SPUtils.getString(activity,"home_city_name", "全国"),
                    SPUtils.getString(activity,"home_city_code", "1"),true);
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
    @Override
    public void onDestroy() {
        LogUtils.d("NewHoMeFragmentv2的生命周期","onDestroy-----");
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if receiver is not registered on this
        // activity, so registration must come before this.
        activity.unregisterReceiver(receiver);
        CheckInHelper.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult", "resultCode" + resultCode);
        LogUtils.d("onActivityResult", "requestCode" + requestCode);
        // Result 123 from request 291 scrolls to the top and clicks listTab2 so that its own
        // listener runs.
        if(requestCode==291&&resultCode==123){
            homeListView.setSelection(0);
            listTab2.performClick();
        }
        // loginCheck is shared with the login branch of onResume. Whichever path sees the login
        // first sets it, and the other path is skipped until the posted runnable clears it 2
        // seconds later.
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
                // A result of 1 with no data returns without changing the city.
                if(data==null){
                    return;
                }
                String name = data.getStringExtra("key_city_name");
                String id = data.getStringExtra("key_city_id");
                changeType=1;
                isCityNameValid = data.getBooleanExtra("key_is_return_city_name_valid",true);
                // fromCityChange is assigned only after cityChange returns, so that call still
                // sees the previous value. changeType and isCityNameValid are set before it, and
                // isCityNameValid falls back to true when the extra is absent.
                cityChange(name,id,true);
                fromCityChange=true;
            }
        }
        // Result 2 from request 5 is passed on to the activity's handler.
        if(requestCode==5&&resultCode==2){
            activity.onActivityResult(requestCode,resultCode,data);
        }
        if(requestCode==1004&&resultCode==1){//二维码扫描
            // data is read without a null check, so result 1 for 1004 must carry an intent with
            // "url". bwfull is taken from the scanned url itself.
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
        // Request 3000 stores REQUEST_FOR_ACCESS as 1 whether or not the user agreed, and starts
        // location in both cases.
        if(requestCode==3000){
            boolean isGranted = true;
            // Results follow PackageManager, where 0 is granted and -1 is denied. The loop stops
            // at the first result that is not granted, after storing "-1" for a denial. An empty
            // grantResults leaves isGranted true.
            for (int index : grantResults) {
                LogUtils.i("fyx", "申请权限结果====" + index);
                if(index==-1){
                    //权限被拒绝
                    SPUtils.putString(activity,"APPLY_FOR_PERMISSION","-1");
                }
                if (index != 0) {
                    isGranted =false;
                    break ;
                }
            }


            if(isGranted){
                //权限被同意
                LogUtils.i("fyx", "同样同意kaiqil ..onRequestPermissionsResult...");
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, (int) 1);
            }else{
                LogUtils.i("fyx", "同样反对kaiqil ..onRequestPermissionsResult...");
                //权限不同意
                SPUtils.putInt(activity, REQUEST_FOR_ACCESS, (int) 1);

            }

            LogUtils.d("onRequestPermissionsResult","requestPermissionFirst-->"+requestPermissionFirst);
            startLocation(true);
        }
        //添加到EasyPermission上
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        // 1000 starts location, 1001 reads the device id, and 2000 opens the QR scanner, whose
        // result comes back as request 1004.
        switch (requestCode) {
            case 1000:
                LogUtils.e("cwt", "1001");
                startLocation(requestPermissionFirst);
                break;
            case 1001:
                LogUtils.e("cwt", "1002");
                // Element 0 of getDeviceInfo is kept in phoneImei and stored as "phone_device_id".
                // It fills mobile_udid in the scan url.
                phoneImei = DeviceUtils.getDeviceInfo(activity)[0];
                SPUtils.putString(activity,"phone_device_id",phoneImei);
                startRefresh();
                break;
            case 2000:
                startActivityForResult(new Intent(activity, QrScanActivity.class), 1004);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        switch (requestCode) {
            case 1000:
                LogUtils.i("cwt", "不允许定位");
                // On the first request, a denial falls back to "全国" with code "0", written to both
                // SPUtils and MMKV. It then stops the loading animation and refreshes. Later
                // denials only reset the header height.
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
            // Refresh starts whether 1001 is granted or denied. On denial phoneImei keeps its
            // previous value.
            case 1001:
                LogUtils.d("stopRefresh", "2");
                startRefresh();
                break;
            case 2000:
                Toast.makeText(activity, "授权失败，无法打开二维码扫描器！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
