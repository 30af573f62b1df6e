package com.ci123.babyweekend.home;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.adam.MyHomeHotAdapter;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.banner.BannerViewHolderCreator;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab fragment that builds the header from a banner carousel, up to four feature tiles and a
 * horizontal hot-selling strip, using disk caches first and network data after.
 */
public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener
        , EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {
    public static List<String> tips = new ArrayList<>();
    private HomeActivity activity;
    JSONArray dataArr;
    private View headerView;
    LinearLayout hotSelling;
    ImageView hotIcon;
    TextView hotTips;
    RecyclerView hotRecycleView;
    MyHomeHotAdapter myHomeHotAdapter;
    private LinearLayout specialBox;
    private JSONArray specialJsonArray;
    private List<JSONObject> bannerList;
    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
    private int isSkip;
    private ImageView imgTopBg;
    RadiusCardView bannerBg;

    /**
     * Fills the carousel from the cached array alone. If no cache file can be read, the pager is
     * left unconfigured until loadBanner succeeds.
     */
    private void loadBannerBefore() {
        //缓存加载
        dataArr = FileUtils.readJsonArrayData(activity, "baby_carousel_data.txt");
        if (dataArr != null) {
            bannerList.clear();
            LogUtils.d("轮播图的数据", dataArr.toString());
            // An empty cached array hides the pager and top background but leaves bannerBg
            // visible. The pager is still created, with an empty list.
            if (dataArr != null && dataArr.length() > 0) {
                FileUtils.saveJSONArrayData(activity, "baby_carousel_data.txt", dataArr);
                imgTopBg.setVisibility(View.VISIBLE);
                bannerViewPager.setVisibility(View.VISIBLE);
                bannerBg.setVisibility(View.GONE);
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject itemJson = dataArr.optJSONObject(i);
                    LogUtils.d("banner的信息", itemJson.toString());
                    bannerList.add(itemJson);
                }
            } else {
                bannerViewPager.setVisibility(View.GONE);
                imgTopBg.setVisibility(View.GONE);
            }
            // Autoplay runs every 3000 ms with a 1000 ms slide. The indicator sizes are given in
            // dp and converted to pixels for the current screen.
            bannerViewPager.setAutoPlay(true).setInterval(3000).setScrollDuration(1000)
                    .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                    .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                    .setHolderCreator(new BannerViewHolderCreator(activity))
                    .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                        private long curBannerClick;

                        @Override
                        public void onPageClick(int position) {
                            // Clicks less than 1000 ms after the previous accepted click are
                            // dropped. curBannerClick starts at 0, so the first click always
                            // passes.
                            if (System.currentTimeMillis() - curBannerClick < 1000) return;
                            curBannerClick = System.currentTimeMillis();
                            // Guards against a click arriving while the list is empty, such as
                            // between clear() and the refill.
                            if (bannerList.size() == 0) {
                                return;
                            }

                            JSONObject bannerObj = bannerList.get(position);
                            // The type field picks the target: 1 opens the activity detail, 2
                            // opens a web page, 5 opens a store and 4 opens a tenant. Any other
                            // value, or a missing type (optInt gives 0), does nothing.
                            if (bannerObj.optInt("type") == 1) {
                                LogUtils.d("loadBanner", "type=1");
                                Intent intent = new Intent(activity, DetailActivity.class);
                                intent.putExtra("act_id", bannerObj.optString("act_id"));
                                intent.putExtra("origin", 14);
                                intent.putExtra("order_from", getOrderFrom("首页轮播图"));
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else if (bannerObj.optInt("type") == 2) {
                                LogUtils.d("loadBanner", "type=2");
                                String tempUrlStr = bannerObj.optString("url");
                                String url = "";
                                // The common parameters are joined with "&" when the URL already
                                // has a query string, otherwise with "?". For example, "a.php?x=1"
                                // becomes "a.php?x=1&" followed by the parameters.
                                if (tempUrlStr.contains("?")) {
                                    url = tempUrlStr + "&" + AppUtils.getCommonParams(activity);
                                } else {
                                    url = tempUrlStr + "?" + AppUtils.getCommonParams(activity);
                                }
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("from", "banner");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else if (bannerObj.optInt("type") == 5) {
                                LogUtils.d("loadBanner", "type=5");
                                String store_id = bannerObj.optString("store_id");
                                Intent intent = new Intent(activity, StoreDetailActivity.class);
                                // StoreDetailActivity receives store_id as an int, so the value
                                // must be a decimal integer string. Integer.parseInt throws on an
                                // empty or non-numeric value.
                                intent.putExtra("store_id", Integer.parseInt(store_id));
                                intent.putExtra("origin", 14);
                                MobclickAgent.onEvent(activity, "storeMark", "1");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                            } else if (bannerObj.optInt("type") == 4) {
                                LogUtils.d("loadBanner", "type=4");
                                String store_id = bannerObj.optString("store_id");
                                Intent intent = new Intent(activity, TenantDetailActivity.class);
                                LogUtils.d("wherewhere", "NewHomeFragment");
                                // Unlike type 5, the tenant screen receives store_id as a String.
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("origin", 14);
                                MobclickAgent.onEvent(activity, "storeMark", "2");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }
                    }).create(bannerList);
        }
    }

    /**
     * Fetches the carousel from the network and saves a non-empty result to the same cache file
     * that loadBannerBefore reads.
     */
    private void loadBanner() {
        String url = "https://www.app-host.example/ios/weekend/banner.php?" + AppUtils.getCommonParams(activity);
        LogUtils.d("轮播图的地址", url);
        ((GetRequest) OkGo.get(url)
                .tag(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject jsonObject = Utils.strToObject(s);
                        // Only a ret of "1" rebuilds the carousel. Any other reply, or a body that
                        // does not parse, keeps whatever the cache already showed.
                        if (jsonObject != null && jsonObject.optString("ret").equals("1")) {
                            // The list is cleared before the refill so that cached items are not
                            // shown twice.
                            bannerList.clear();
                            dataArr = jsonObject.optJSONArray("data");
                            LogUtils.d("轮播图的数据", String.valueOf(dataArr));
                            if (dataArr != null && dataArr.length() > 0) {
                                FileUtils.saveJSONArrayData(activity, "baby_carousel_data.txt", dataArr);
                                imgTopBg.setVisibility(View.VISIBLE);
                                bannerViewPager.setVisibility(View.VISIBLE);
                                bannerBg.setVisibility(View.GONE);
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject itemJson = dataArr.optJSONObject(i);
                                    LogUtils.d("banner的信息", itemJson.toString());
                                    bannerList.add(itemJson);
                                }
                            } else {
                                bannerViewPager.setVisibility(View.GONE);
                                imgTopBg.setVisibility(View.GONE);
                            }
                            bannerViewPager.setAutoPlay(true).setInterval(3000).setScrollDuration(1000)
                                    .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                                    .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                                    .setHolderCreator(new BannerViewHolderCreator(activity))
                                    .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                                        private long curBannerClick;

                                        @Override
                                        public void onPageClick(int position) {
                                            if (System.currentTimeMillis() - curBannerClick < 1000) return;
                                            curBannerClick = System.currentTimeMillis();
                                            if (bannerList.size() == 0) {
                                                return;
                                            }

                                            JSONObject bannerObj = bannerList.get(position);
                                            if (bannerObj.optInt("type") == 1) {
                                                LogUtils.d("loadBanner", "type=1");
                                                Intent intent = new Intent(activity, DetailActivity.class);
                                                intent.putExtra("act_id", bannerObj.optString("act_id"));
                                                intent.putExtra("origin", 14);
                                                intent.putExtra("order_from", getOrderFrom("首页轮播图"));
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 2) {
                                                LogUtils.d("loadBanner", "type=2");
                                                String tempUrlStr = bannerObj.optString("url");
                                                String url = "";
                                                if (tempUrlStr.contains("?")) {
                                                    url = tempUrlStr + "&" + AppUtils.getCommonParams(activity);
                                                } else {
                                                    url = tempUrlStr + "?" + AppUtils.getCommonParams(activity);
                                                }
                                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra("from", "banner");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 5) {
                                                LogUtils.d("loadBanner", "type=5");
                                                String store_id = bannerObj.optString("store_id");
                                                Intent intent = new Intent(activity, StoreDetailActivity.class);
                                                intent.putExtra("store_id", Integer.parseInt(store_id));
                                                intent.putExtra("origin", 14);
                                                MobclickAgent.onEvent(activity, "storeMark", "1");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            } else if (bannerObj.optInt("type") == 4) {
                                                LogUtils.d("loadBanner", "type=4");
                                                String store_id = bannerObj.optString("store_id");
                                                Intent intent = new Intent(activity, TenantDetailActivity.class);
                                                LogUtils.d("wherewhere", "NewHomeFragment");
                                                intent.putExtra("store_id", store_id);
                                                intent.putExtra("origin", 14);
                                                MobclickAgent.onEvent(activity, "storeMark", "2");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }
                                        }
                                    }).create(bannerList);
                        }
                    }
                });
    }

    /**
     * Builds the feature tiles from the cache only. With no cache file, specialBox keeps its
     * current children.
     */
    private void loadSpecialDataBefore() {
        //先读缓存
        specialJsonArray = FileUtils.readJsonArrayData(activity, "baby_special_data.txt");
        if (specialJsonArray != null) {
            specialBox.removeAllViews();
            //将上边的最多特色栏加在上面
            for (int i = 0; i < specialJsonArray.length() && i < 4; i++) {
                FrameLayout special_item = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.home_special_item, null);
                TextView name = (TextView) special_item.findViewById(R.id.name);
                TextView a_name = (TextView) special_item.findViewById(R.id.a_name);
                ImageView img_icon = (ImageView) special_item.findViewById(R.id.img_icon);

                // Tile width is the screen width minus 16 dp of padding and the 8 dp gaps, split
                // evenly. For example, a 1080 px screen at density 3 with 3 items gives 1080 - 48
                // - 2*24 = 984, so each tile is 328 px.
                int singleWidth = MyUtils.getWidth(activity);
                singleWidth -= DensityUtils.dp2px(activity, 16);
                singleWidth -= (specialJsonArray.length() > 4 ? 4 : specialJsonArray.length() - 1) * DensityUtils.dp2px(activity, 8);
                int singleItemW = singleWidth / (specialJsonArray.length() > 4 ? 4 : specialJsonArray.length());
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(singleItemW, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every tile except the first gets an 8 dp left margin, which matches the gaps
                // taken out of the width.
                if (i != 0) {
                    itemLayoutParams.setMargins(DensityUtils.dp2px(activity, 8), 0, 0, 0);
                }
                special_item.setLayoutParams(itemLayoutParams);
                JSONObject specialObj = specialJsonArray.optJSONObject(i);
                name.setText(specialObj.optString("name"));
                a_name.setText(specialObj.optString("a_name"));
                // Icons are fixed by position, not by data, so tile order decides which icon each
                // entry shows.
                switch (i) {
                    case 0:
                        img_icon.setBackgroundResource(R.drawable.special_icon1);
                        break;
                    case 1:
                        img_icon.setBackgroundResource(R.drawable.special_icon2);
                        break;
                    case 2:
                        img_icon.setBackgroundResource(R.drawable.special_icon3);
                        break;
                    case 3:
                        img_icon.setBackgroundResource(R.drawable.special_icon4);
                        break;
                }
                SPUtils.getString(activity, "home_city_code", "0");
                specialBox.addView(special_item);
            }
        }

    }


    /**
     * 加载热卖数据
     */
    private void loadHotSellData() {
        // Looks up the hot-selling views from headerView on each call, so headerView must already
        // be inflated.
        hotSelling = (LinearLayout) headerView.findViewById(R.id.hot_selling);
        hotIcon = (ImageView) headerView.findViewById(R.id.hot_icon);
        hotTips = (TextView) headerView.findViewById(R.id.tips);
        hotRecycleView = (RecyclerView) headerView.findViewById(R.id.hot_recycleView);


        String url = "https://www.app-host.example/ios/weekend/theme_v37.php?" + AppUtils.getCommonParams(activity);
        LogUtils.d("loadHotSellData", "url-->" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The section is shown only when ret is 1 and hot_data.is_show is 1. Every
                        // other reply hides it.
                        if (response.optInt("ret") == 1) {
                            LogUtils.d("loadHotSellData", "hot_data-->" + response.optJSONObject("hot_data"));
                            final JSONObject hotDataObj = response.optJSONObject("hot_data");
                            if (hotDataObj != null && hotDataObj.optInt("is_show") == 1) {//不为空并且不为零
                                hotSelling.setVisibility(View.VISIBLE);
                                // Glide must not be started for a destroyed activity. When the
                                // activity is gone, the section stays visible but is not filled.
                                if (!MyUtils.isDestroy(activity)) {
                                    Glide.with(activity).load(hotDataObj.optString("icon")).placeholder(R.drawable.hot_sell_icon).into(hotIcon);
                                    hotTips.setText(hotDataObj.optString("tips"));

                                    JSONArray dataArr = hotDataObj.optJSONArray("data");
                                    myHomeHotAdapter = new MyHomeHotAdapter(activity, dataArr, hotDataObj.optString("url"), hotDataObj.optString("remark"));

                                    LinearLayoutManager layoutmanager = new LinearLayoutManager(activity);
                                    layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    hotRecycleView.setLayoutManager(layoutmanager);
                                    hotRecycleView.setAdapter(myHomeHotAdapter);
                                    myHomeHotAdapter.notifyDataSetChanged();


                                    hotTips.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, MyBoxActivity.class);
                                            // This opens the hot_data URL as given, without the
                                            // common parameters that banner links get.
                                            intent.putExtra("url", hotDataObj.optString("url"));
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        }
                                    });
                                    // Opens the hot-selling page when the user keeps swiping past
                                    // the end of the strip.
                                    hotRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                        // 最近一次横向滑动是否朝向列表末尾
                                        boolean isSlidingToLast = false;

                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                                                int totalItemCount = layoutManager.getItemCount();
                                                LogUtils.d("好老师滚动", "" + "lastVisibleItem == (totalItemCount - 1)-->" + (lastVisibleItem == (totalItemCount - 1)));
                                                LogUtils.d("好老师滚动", "" + "isSlidingToLast-->" + isSlidingToLast);
                                                // isSkip counts idle stops at the end that follow a
                                                // forward swipe. The first such stop only arms it.
                                                // The second opens the page and sets the count back
                                                // to 1, so each further push at the end opens it
                                                // again. Stopping anywhere else resets the count to
                                                // 0.
                                                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                                                    isSkip += 1;
                                                    if (isSkip == 2) {
                                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                                        intent.putExtra("url", hotDataObj.optString("url"));
                                                        activity.startActivity(intent);
                                                        isSkip = 1;
                                                    }
                                                } else {
                                                    isSkip = 0;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);
                                            LogUtils.d("好老师滚动", "dx-->" + dx);
                                            LogUtils.d("好老师滚动", "dy-->" + dy);
                                            // Records the direction of the last scroll step. dx >
                                            // 0 means moving toward the end of the list.
                                            if (dx > 0) {
                                                isSlidingToLast = true;
                                            } else {
                                                isSlidingToLast = false;
                                            }
                                            // Once the last item is fully visible, the flag is
                                            // forced to true, so a stop at the end counts as
                                            // forward even if the final step was zero or backward.
                                            if (!isRecyclerScrollable(hotRecycleView))
                                                isSlidingToLast = true;
                                        }
                                    });
                                }
                            } else {
                                hotSelling.setVisibility(View.GONE);
                            }
                        } else {
                            hotSelling.setVisibility(View.GONE);
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                }
        );
    }


    // 判断recycler控件是否可以滚动：
    public boolean isRecyclerScrollable(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (layoutManager == null || adapter == null) {
            return false;
        }
        return layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }


}
