package com.ci123.babyweekend.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.classes.AmapLocation;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab screen. It handles the list's refresh, scroll and item callbacks, permission results
 * and every click on the header, tab bars and search entry.
 */
public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback,
        XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    private HomeActivity activity;
    private int cityCode;
    public List<HomeCateModel> cateData;
    private JSONArray cateJsonArray;
    /**
     * Time in milliseconds of the last click that onClick accepted. It backs the one-second
     * debounce.
     */
    private long curClick;
    /**
     * Tab now showing, 1 to 4. Clicking the tab that is already showing does nothing.
     */
    private int curListTab;
    private String cityStr;
    private TextView tvCityName, tvCityName2;
    private XListView homeListView;
    private boolean requestPermissionFirst;
    private PushAgent mPushAgent;
    private MMKV mmkv;
    /**
     * True only while the first location lookup runs. The search box refuses to open while it is
     * set.
     */
    private boolean isLoading;
    private ImageView loading;
    private AnimationDrawable loadingDrawable;
    private TextView tab4RedDot;
    private TextView tab4RedOverDot;
    private boolean isClickRed;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * SharedPreferences key for a counter read in getUserLocation. It defaults to 0 when absent.
     */
    public static String REQUEST_FOR_ACCESS = "REQUEST_FOR_ACCESS";
    private String uid;

    /**
     * Picks the category source in order: the fresh array, which is also cached to a file, then
     * the cached file, then a built-in list. An empty array counts as missing. cateData is cleared
     * only once a replacement source is in hand.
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
                // Paired by index with listName. The loop runs to listName.length, so both arrays
                // must stay the same length.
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
     * Request is tagged with this fragment so it can be cancelled by tag. An unparsable body or a
     * ret other than 1 falls back to loadDefaultUserInfo on the main handler.
     */
    private void updateUserInfo() {
        uid = SPUtils.getString(activity, "user_id", "");
        // Sends the same fixed mobile value as addUmengCode.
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
                // Message 6 carries the whole response object, not just "data", so the handler
                // must unwrap it.
                handler.obtainMessage(6, json).sendToTarget();
            }
        });
    }

    /**
     * Only the first call shows the loading animation and sets isLoading. The flag is kept in
     * requestPermissionFirst for the later permission result.
     */
    private void getUserLocation(boolean isFirst) {
        //增加第一次进入时的加载
        if (isFirst) {
            LogUtils.d("getUserLocation", "" + isFirst);
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            // Starting the AnimationDrawable is posted so it runs after the view is laid out.
            // Calling start() too early may leave it frozen on the first frame.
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
     * One-shot lookup: the first callback, success or failure, stops the client. Coordinates and
     * the AMap city are stored on every success. Mapping to the app's own city happens only when
     * isFirst is set.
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
                        // Expected shape: data is an array of groups, and each group's data array
                        // holds cities with city_code, city_name and city_id. Matching uses the
                        // AMap city_code, but city_id is what gets stored as home_city_code.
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
                                                // SharedPreferences and MMKV each hold the home
                                                // city. Both are written together so readers of
                                                // either see the same value.
                                                mmkv.putString("home_city_name", cName);
                                                mmkv.putString("home_city_code", cCode);
                                                addUmengTags();
                                                // This break leaves only the city loop. The find
                                                // flag below is needed to leave the group loop too.
                                                break;
                                            }
                                        }
                                    }
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                        }
                        // No matching city falls back to 全国 with code "0". The picker is then
                        // opened through performClick. That click goes through onClick, so it is
                        // dropped if another click was accepted less than 1000 ms earlier.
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
                        // Only the failure path resets amap_home_city_code. The success path
                        // stores the real AMap code.
                        SPUtils.putString(activity, "amap_home_city_code", "0");
                        changeContentMode(true);
                        tvCityName.performClick();
                    }
                }
                // Runs on every callback with the stored home city, not the located one. Later
                // lookups therefore keep a city the user picked by hand.
                cityChange(SPUtils.getString(activity, "home_city_name", "全国"), SPUtils.getString(activity, "home_city_code", "0"), true);
                amapLocation.stopLocation();
                // Ends the first-load state started in getUserLocation. Clearing isLoading here
                // unblocks the search box. The list then goes to the top and reloads.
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
                    // Later lookups do not reload; they only reset the list header height.
                    homeListView.setHeaderHeight();
                }
            }
        });
    }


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
        // A missing user_id defaults to "0", which means not logged in, and nothing is sent.
        if ("0".equals(userId)) return;
        //得到deviceToken
        String deviceToken = PushAgent.getInstance(activity).getRegistrationId();
        LogUtils.i("fyxfyx", "推送id=" + deviceToken);
        // The registration id may still be empty, for example before push registration finishes.
        // Then nothing is sent until this is called again.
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
        // Replaces the push tags with three values: home city, baby sex and birth month.
        final String finalCity = SPUtils.getString(activity, "home_city_name", "全国");
        String finalSex = SPUtils.getString(activity, "baby_sex", "1");
        String birth = SPUtils.getString(activity, "birthday", "0000-00-00");
        String finalSex1;
        // Any stored value other than "1" becomes 女. A missing value defaults to "1" and becomes
        // 男.
        if (finalSex.equals("1")) {
            finalSex1 = "男";
        } else {
            finalSex1 = "女";
        }
        // 格式化到月份，去掉具体日期
        final String finalBirth = birth.substring(0, 7);
        String finalSex2 = finalSex1;
        // New tags are added only inside the delete callback for the last listed tag. With no
        // existing tags, or a failed query, nothing is added.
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
                                // Matches on the index of the tag whose delete finished, not on
                                // how many deletes have finished.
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
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // One debounce for every clickable view. Any click within 1000 ms of the last accepted one
        // is dropped, whichever view it came from.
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
                // Treats an empty user_id or "0" as logged out.
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("third_show", 1);
                    intent.putExtra("need_phone", 0);
                    // The request code tells results apart: 1001 for login, 2 for the city picker,
                    // 291 for search.
                    startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    checkCameraPermission();
                }

                break;
            case R.id.text_city_name:
            case R.id.text_city_name_2:
                intent = new Intent(activity, CityChangeActivity.class);
                intent.putExtra("key_city", cityStr);
                startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.translate_none);
                Drawable drawableUp = getResources().getDrawable(R.drawable.home_drop_up);
                drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                break;
            case R.id.list_tab1:
                LogUtils.d("onClick", "list_tab1");
                // Returning here skips the scroll-to-top, the data switch and the umHomeItem
                // tracking.
                if (curListTab == 1) {
                    return;
                }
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
                // The red dots are cleared before the current-tab check, so they hide even when
                // tab 4 is already showing.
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
                // Opens search with the same request code as the search box, but without the
                // isLoading check.
                umHomeItem(5);
                intent = new Intent(activity, SearchListActivity.class);
                startActivityForResult(intent, 291);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_search_box:
            case R.id.ll_search_box_2:
                // Search is held back until the first location lookup has ended.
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
                // Login is checked through CommonUtils here, while the scan button reads user_id
                // directly.
                if (!CommonUtils.isLogin(activity)) {
                    CommonUtils.goToLogin(activity);
                } else {
                    startActivity(new Intent(activity, UserInfoActivity.class));
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
        }
    }
}
