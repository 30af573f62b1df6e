/*
 * A city picker screen. initViews shows the stored located city without its first "市", then loads
 * a grouped city list. The list comes from JSON passed in the "key_city" extra, or, when that is
 * empty or unparsable, from a server request whose response is saved to a file and applied on the
 * main thread. initData builds one card per area, each holding a tag layout of city names, and
 * fills the cities list that the lookup helpers search. Picking a tag or tapping the current city
 * stores the chosen name and code through setCode, then returns them to the caller through goBack.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.CityChangeAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.model.City;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;
import com.ci123.babyweekend.util.kot.KotlinCompat;
import com.dl7.tag.TagLayout;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityChangeActivity extends NBaseActivity implements OnRecyclerItemClick, View.OnClickListener {

  private static final String TAG = "CityChange";
  /**
   * This value marks the country-wide choice. It is the default city name, it is returned as not
   * valid, and it is the fallback when the current city is not in the list.
   */
  private static final String COUNTRY_SCOPE = "全国";

  private Activity activity;
  private LinearLayout rootView;
  private CityChangeAdapter adapter;
  private RecyclerView recyclerView;

  private List<JSONObject> cityList;
  private TextView locationCity;
  private TextView currentCity;

  private int cacheVersion = 0;
  private int resCode = 0;
  private int position = 0;

  private MMKV mmkv;

  private RelativeLayout top;

  private LinearLayout.LayoutParams bottomParams;
  private int navBarHeight;

  /**
   * On notch screens, the top bar grows by the notch height plus 20 px and is padded by the same
   * amount, which pushes its content below the notch. The last callback stores the navigation bar
   * height that onWindowFocusChanged uses later.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // 刘海屏时加高顶部栏，并把标题移到顶部栏下方区域居中
    ImmersiveHelper.optimize(this, (NotchProperty notchProperty) -> {
      if (notchProperty.isNotchEnable()) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        int extra = notchProperty.getNotchHeight() + 20;
        layoutParams.height += extra;
        top.setLayoutParams(layoutParams);
        top.setPadding(0, extra, 0, 0);

        // The post runs after layout, so tvTitle.getHeight() returns the measured height rather
        // than 0.
        top.post(() -> {
          final int height = tvTitle.getHeight();
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
          params.removeRule(RelativeLayout.CENTER_IN_PARENT);
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
          // This centers the title within a 44 dp band. For example, at density 3 the band is 132
          // px, and a 48 px title gets a top margin of (132 - 48) / 2 = 42.
          params.topMargin = (DensityUtils.dp2px(activity, 44) - height) / 2;
          tvTitle.setLayoutParams(params);
        });
      }
    }, -1, (topInset, hasNav, navigationBarHeight) -> navBarHeight = navigationBarHeight);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The scroll view is lifted only when a navigation bar is visible and the screen has a notch.
    // Setting the margin to navBarHeight on every focus change reapplies the same value instead of
    // adding to it.
    if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
      bottomParams.bottomMargin = navBarHeight;
      scrollView.setLayoutParams(bottomParams);
    }
  }

  /**
   * A flat list of every city in every area, rebuilt by initData. Until data arrives it is empty,
   * so hasCity returns false and findCityCodeByCityName returns null.
   */
  private List<City> cities = new ArrayList<>();
  @ViewBinding(R.id.city_partner) private LinearLayout cityPartner;
  @ViewBinding(R.id.text_title) private TextView tvTitle;
  @ViewBinding(R.id.text_more_cities) private TextView tvMoreCities;
  @ViewBinding(R.id.ll_city_container) private LinearLayout llCityContainer;
  @ViewBinding(R.id.scroll_view) private ScrollView scrollView;
  private LayoutInflater inflater;

  {
    // cityList must exist before initViews passes it to the adapter. initData clears and refills
    // it in place, never replacing it.
    cityList = new ArrayList<>();
  }

  @Override
  protected void initViews() {
    mmkv = MMKV.defaultMMKV();
    activity = this;
    rootView = findViewById(R.id.activity_city_change);
    inflater = LayoutInflater.from(this);

    // scrollView is read right after this call, and it is only filled in as a @ViewBinding field,
    // so the injection has to come first.
    ViewBindingHelper.inject(this);

    top = findViewById(R.id.top);
    bottomParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();

    locationCity = findViewById(R.id.location_city);
    currentCity = findViewById(R.id.current_city);

    // Only the first "市" is removed, so "南京市" shows as "南京". When nothing is stored, "全国" is
    // shown.
    String amapCityName = SPUtils.getString(activity, "amap_city_name", COUNTRY_SCOPE);
    StringBuilder builder = KotlinCompat.mutableString(amapCityName);
    if (amapCityName.contains("市")) {
      int index = amapCityName.indexOf("市");
      builder.deleteCharAt(index);
    }
    currentCity.setText(SPUtils.getString(activity, "amap_city_name", COUNTRY_SCOPE));
    currentCity.setText(builder.toString());

    locationCity.setOnClickListener(this);
    currentCity.setOnClickListener(this);

    adapter = new CityChangeAdapter(this, this, cityList);
    recyclerView = findViewById(R.id.city_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    findViewById(R.id.back_to_home).setOnClickListener(this);

    cityPartner.setOnClickListener(this);
    getData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getCanonicalName());
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getCanonicalName());
    MobclickAgent.onPause(this);
  }

  private void getData() {
    Intent intent = getIntent();
    String cityData = intent.getStringExtra("key_city");
    // A parsed JSON extra takes priority and skips the network. An empty extra, or one that fails
    // to parse, falls through to the request.
    if (!TextUtils.isEmpty(cityData)) {
      JSONObject jsonObject = Utils.strToObject(cityData);
      if (jsonObject != null) {
        LogUtils.e(TAG, "Read cached city list.");
        initData(jsonObject);
        return;
      }
    }

    LogUtils.e(TAG, "request server for city list.");
    String apiUrl = "http://www.city-service.example/ios/weekend/city_list_v35.php";
    // The request is tagged with this activity. On a success body that fails to parse, nothing
    // happens and the list stays empty.
    OkGo.get(apiUrl).tag(this).execute(new StringCallback() {
      @Override
      public void onSuccess(String s, Call call, Response response) {
        JSONObject json = Utils.strToObject(s);
        if (json == null) return;
        FileUtils.saveJSONObjectData(activity, "city_infos", json);
        // The response is saved under "city_infos" first. initData changes views, so it is posted
        // to the main thread.
        MainHandlerGlobal.retrieve().post(() -> initData(json));
      }
    });
  }

  /**
   * Expects a "data" array of areas, each with an "area" name and its own "data" array of objects
   * holding "city_name" and "city_id". Previous cards and lists are cleared first, so a second
   * call replaces the content rather than duplicating it.
   */
  private void initData(JSONObject json) {
    SPUtils.getString(activity, "amap_home_city_code", "0");

    JSONArray jsonArray = json.optJSONArray("data");
    cityList.clear();
    llCityContainer.removeAllViews();

    int color = getResources().getColor(R.color.app_primary);

    cities.clear();
    if (jsonArray != null && jsonArray.length() > 0) {
      llCityContainer.setVisibility(View.VISIBLE);
      tvMoreCities.setVisibility(View.GONE);
      for (int i = 0, size = jsonArray.length(); i < size; i++) {
        JSONObject object = jsonArray.optJSONObject(i);
        final JSONArray data = object.optJSONArray("data");

        // An area with a missing or empty city array gets no card and adds nothing to cities.
        if (data == null || data.length() == 0) continue;

        View cardView = inflater.inflate(R.layout.item_city_block, llCityContainer, false);
        TextView textAreaName = cardView.findViewById(R.id.text_area_name);
        TagLayout layout = cardView.findViewById(R.id.block_tags);

        final String areaName = object.optString("area");
        textAreaName.setText(areaName);

        int num = data.length();
        List<String> tags = new ArrayList<>();
        for (int j = 0; j < num; j++) {
          JSONObject o = data.optJSONObject(j);
          // Tag j and data entry j always refer to the same city. The click listener relies on
          // this when it maps a tag position back to its JSON object.
          tags.add(o.optString("city_name"));
          cities.add(new City(areaName, o));
        }

        layout.setBorderColor(Color.TRANSPARENT);
        layout.setBorderWidth(0);
        layout.setBgColor(Color.TRANSPARENT);

        // 标签样式
        layout.setFitTagNum(3);
        layout.setTagBorderColor(Color.TRANSPARENT);
        layout.setTagBorderWidth(0);
        layout.setTagRadius(DensityUtils.dp2px(this, 5));
        layout.setTagBgColor(Color.WHITE);
        layout.setHorizontalInterval(DensityUtils.dp2px(this, 10));
        layout.setVerticalInterval(DensityUtils.dp2px(this, 15));
        layout.setTagTextSize(DensityUtils.sp2px(this, 14));
        layout.setTagVerticalPadding(DensityUtils.dp2px(this, 10));
        layout.setTagTextColor(color);

        // The area's JSON array is attached to the layout, so each click resolves against its own
        // area's cities.
        layout.setTag(data);
        layout.setTags(tags);
        layout.setTagClickListener((position1, value, mode) -> {
          JSONArray t = (JSONArray) layout.getTag();
          if (t != null && t.length() > 0) {
            JSONObject cityObject = t.optJSONObject(position1);
            String cityName = cityObject.optString("city_name");
            String cityCode = cityObject.optString("city_id");
            MyApplication.currentCityName = cityName;
            setCode(cityName);
            // Only the "全国" tag is returned as not valid; every other picked city is returned as
            // valid.
            goBack(cityName, cityCode, !cityName.equals("全国"));
          }
        });

        llCityContainer.addView(cardView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textAreaName.getLayoutParams();
        // 区域名与第一行标签垂直对齐
        cardView.post(() -> {
          final View childAt = layout.getChildAt(0);
          if (childAt == null) return;
          int rowHeight = childAt.getHeight();
          final int h = rowHeight - textAreaName.getHeight();
          final int topMargin = h / 2;

          layoutParams.topMargin = layout.getPaddingTop() + topMargin;
          textAreaName.setLayoutParams(layoutParams);
        });
      }
    } else {
      llCityContainer.setVisibility(View.GONE);
      tvMoreCities.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the name, the id and the validity flag with result code 1, then closes the screen
   * through onBackPressed.
   */
  private void goBack(String cityName, String cityCode, boolean valid) {
    Intent intent = new Intent();
    intent.putExtra("key_city_name", cityName);
    intent.putExtra("key_city_id", cityCode);
    intent.putExtra("key_is_return_city_name_valid", valid);
    setResult(1, intent);
    onBackPressed();
  }

  @Override
  public void onItemClick(View v, int position) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_to_home:
        onBackPressed();
        break;
      case R.id.city_partner:
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", "http://www.city-service.example/weekend/view/business/cooperation.php");
        intent.putExtra("m_type", "0xff0000");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        break;
      case R.id.current_city:
        // The displayed text is stripped of its first "市" again before the lookup. If the name is
        // not in cities, the stored name and code fall back to "全国". The returned name is still
        // the displayed one, and the returned code is whatever the lookup found: null when the
        // list is empty, "0" when there is no match.
        String city = currentCity.getText().toString();
        StringBuilder builder = new StringBuilder(city);
        if (city.contains("市")) {
          int index = city.indexOf("市");
          builder.deleteCharAt(index);
        }
        String cityName = builder.toString();
        String cityCode = null;
        boolean valid = false;
        Log.e("TAG_CITY", builder.toString());
        cityCode = findCityCodeByCityName(cityName);
        if (hasCity(cityName)) {
          MyApplication.currentCityName = cityName;
          setCode(cityName);
          valid = true;
        } else {
          setCode("全国");
          MyApplication.currentCityName = "全国";
        }
        goBack(cityName, cityCode, valid);
        break;
      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }


  /**
   * Needs an exact name match. Returns false when the list or the name is empty.
   */
  private boolean hasCity(String cityName) {
    if (cities.isEmpty() || TextUtils.isEmpty(cityName)) return false;
    for (City city : cities) {
      String name = city.getCityName();
      if (!TextUtils.isEmpty(name)) {
        if (name.equals(cityName)) return true;
      }
    }
    return false;
  }

  /**
   * Returns null when the list or the name is empty, "0" when no city matches, and otherwise the
   * id of the first city with that exact name.
   */
  private String findCityCodeByCityName(String cityName) {
    if (cities.isEmpty() || TextUtils.isEmpty(cityName)) {
      return null;
    }
    String result = "0";
    for (City city : cities) {
      if (city.getCityName().equals(cityName)) {
        result = city.getCityId();
        break;
      }
    }
    return result;
  }

  /**
   * A null or empty code becomes "0", so a name that is not in the list, such as "全国", is stored
   * with code "0". The code and name go to SPUtils under "c_city_code" and "home_city_name", and
   * to MMKV under "home_city_code" and "home_city_name".
   */
  private void setCode(String cityName) {
    String cityCode = findCityCodeByCityName(cityName);
    if (TextUtils.isEmpty(cityCode)) {
      cityCode = "0";
    }
    SPUtils.putString(activity, "c_city_code", cityCode);
    SPUtils.putString(this, "home_city_name", cityName);
    mmkv.putString("home_city_name", cityName);
    mmkv.putString("home_city_code", cityCode);
  }

  @Override
  protected int getContentId() {
    // The base activity inflates this layout before initViews runs, which the findViewById calls
    // there depend on.
    return R.layout.activity_city_change;
  }
}
