package com.ci123.babyweekend.home;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener,
        XListView.ScrollUpdateListener, HomeFragmentMgr {

    private View headerView;
    private FrameLayout listTabOver2;
    private FrameLayout listTab2;
    private FrameLayout listTab1;
    private FrameLayout listTabOver3;
    private FrameLayout listTab3;
    private FrameLayout listTabOver1;
    private TextView middleMall;
    private LinearLayout moreLL;
    private CardView headAdvertContainer;

    private LinearLayout act_ll;
    private TextView topMall;
    private ImageView titleImg;
    private TextView titleName;

    private LinearLayout specialBox;
    private HomeActivity activity;
    private Context context;

    private int curListTab;
    private int curPager;
    private int curListTabType;

    private View rootView;
    private TextView tvSearchHint;
    private TextView tvSearchHint2;

    @SuppressLint("HandlerLeak")
    private Handler handler;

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
                if (ret != 1 || isShow != 1 || jsonArray == null || jsonArray.length() <= 1) { //不满足2个元素
                    specialBox.setVisibility(View.GONE);
                    super.onSuccess(statusCode, headers, response);
                    return;
                }

                FileUtils.saveJSONArrayData(activity, "baby_special_data.txt", jsonArray);

                specialBox.removeAllViews();

                int length = jsonArray.length();
                length = DensityUtils.px2dp(context, 108);
                for (int j = 0; j < jsonArray.length(); j++) {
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
                    final String[] urlHolder = {url};

                    String userId = SPUtils.getString(activity, "user_id", "0");
                    String lat = SPUtils.getString(activity, "cur_lat", "0");
                    String lng = SPUtils.getString(activity, "cur_lng", "0");
                    String home_city_code = SPUtils.getString(activity, "home_city_code", "0");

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

    private LinearLayout nearMallLL;
    JSONObject nearMallData;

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
                            if (mallActs.getJSONObject(i).optString("price").equals("0")) {
                                item_price.setText("免费");
                                item_symbol.setVisibility(View.GONE);
                            } else {
                                item_price.setText(mallActs.getJSONObject(i).optString("price"));
                                item_symbol.setVisibility(View.VISIBLE);
                            }
                            if (mallActs.getJSONObject(i).optString("use_coupon").equals("")) {
                                use_coupon.setVisibility(View.GONE);
                            } else {
                                use_coupon.setVisibility(View.VISIBLE);
                                use_coupon.setText(mallActs.getJSONObject(i).optString("use_coupon"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

        GetRequest getRequest = (GetRequest) OkGo.get(url).tag(NewHomeFragmentV2.this);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                JSONObject data = Utils.strToObject(s);

                if (data != null && data.optInt("ret") == 1) {
                    if (curListTab == 1) {
                        handler.obtainMessage(2, data).sendToTarget();
                    } else if (curListTab == 4) {
                        handler.obtainMessage(10, data).sendToTarget();
                    } else {
                        handler.obtainMessage(8, data).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }
}
