package com.ci123.babyweekend.home;

import android.Manifest;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.LocationUtil;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFragmentV2 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {
    private XListView homeListView;


    private ImageView imgTopBg;
    private LinearLayout llHeadChunk;


    private int cityCode;
    private TextView tvCityName;
    private LinearLayout listCenterTabHeaderBox;
    private TextView tvCityName2;
    JSONObject locationObj;
    public static int top;
    private int mCurrentfirstVisibleItem;


    private String uid;
    private boolean flag_flip;
    private LinearLayout listTabOverBox;
    private LinearLayout llHead;


    //全局弹性域高度
    private int realOffset;
    private FrameLayout.LayoutParams listParams;
    private FrameLayout.LayoutParams topBgLayoutParams;
    private FrameLayout.LayoutParams headChunkLayoutParams;

    private LinearLayout llTabOver;

    private boolean listAtop;
    private boolean clickToTop;
    private boolean isTopBoxShow;

    private FrameLayout listTab1;
    private HomeActivity activity;
    private int headerViewHeight;


    private int statusBarHeight;

    private HomePageOnScrollListener homePageOnScrollListener;
    List<LottieAnimationView> animationLists;
    private int bannerHeight;
    private boolean toggle;
    private int curListTab;
    private boolean special2;


    private FrameLayout newTopParentBox;
    private FrameLayout newTopBox;
    private FrameLayout newTopBox2;
    private boolean flagWeb;
    private boolean ctrl;
    private boolean isTop;

    private boolean scrollDown;
    private int recyclerRecommendHeight;
    private boolean isScrollTop;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentfirstVisibleItem = firstVisibleItem;
        View firstView = view.getChildAt(0);
        if (null != firstView) {
            if (firstView.getTop() != 0 || flag_flip || listAtop) {
                isScrollTop = false;
            } else {
                special2 = true;
                LogUtils.d("onScroll","flag_flip-->" + flag_flip);
                LogUtils.d("onScroll","listAtop-->" + listAtop);
                if ((!flag_flip && !listAtop)) {
                    LogUtils.d("onScroll,", "litsview下滑");
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                    valueAnimator.setDuration(500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int offsetValue = (Integer) animation.getAnimatedValue();
                            llHead.setPadding(0, offsetValue, 0, 0);
                            newTopBox2.setVisibility(View.VISIBLE);
                            newTopParentBox.setBackgroundResource(0);
                        }
                    });
                    //头部的动画效果进行开启
                    for (int i = 0; i < animationLists.size(); i++) {
                        animationLists.get(i).playAnimation();
                    }
                    LogUtils.d("图标焦点", "true");
                    isTopBoxShow = true;
                    // Mirrors isTopBoxShow into a static flag so code outside this fragment can
                    // read the head state. The two must always be set together.
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    flag_flip = true;
                    isTop = false;
                }
            }

            // Only the first visible child is recorded, because getScrollY sums these records. An
            // item that never became the first visible child, for example after a setSelection
            // jump, stays missing.
            ItemRecod itemRecod = recordSp.get(firstVisibleItem);
            if (null == itemRecod) {
                itemRecod = new ItemRecod();
            }
            itemRecod.height = firstView.getHeight();
            itemRecod.top = firstView.getTop();
            recordSp.append(firstVisibleItem, itemRecod);
            int scrollY = getScrollY();

            if (homePageOnScrollListener != null) homePageOnScrollListener.onScroll(scrollY);

            if (scrollY <= bannerHeight - realOffset) {
                // A stored city code of "0", which is also the default when none is saved, takes
                // the other branch and forces toggle to true.
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    // Fraction of the banner already scrolled past. With bannerHeight 600,
                    // realOffset 100 and scrollY 150 the scale is 0.3. The cast to float means
                    // equal heights give Infinity or NaN instead of an ArithmeticException.
                    float scale = (float) scrollY * 1 / (bannerHeight - realOffset);
                    newTopBox.setAlpha(0);
                    // The status bar text is switched only in the first 40% of the banner, never
                    // at exactly 0, only while ctrl is false, and only when HomeActivity.page is
                    // 0.
                    if (scale < 0.4 && scale != 0 && !ctrl) {
                        if (HomeActivity.page == 0) {
                            toggle = false;
                            StatusBarHelper.toggleStatusBarTextColor(getActivity(), true);
                            StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, true);
                        }
                    }
                } else {
                    newTopBox.setAlpha(0);
                    if (HomeActivity.page == 0) {
                        toggle = true;
                        StatusBarHelper.toggleStatusBarTextColor(getActivity(), toggle);
                        StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, toggle);
                    }
                }
            } else {
                if (HomeActivity.page == 0) {
                    toggle = true;
                    StatusBarHelper.toggleStatusBarTextColor(getActivity(), toggle);
                    StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, toggle);
                }
                newTopBox.setAlpha(0);
            }
            int[] point = new int[2]; //存储位移
            listTab1.getLocationOnScreen(point);
            //这里对顶部的tab列表进行偏移量的计算
            top = point[1] - realOffset - statusBarHeight;

            if (top <= 0) {
                // With no city code stored, the overlay tab bar stays hidden and the in-list tab
                // header stays visible even when pinned.
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    listTabOverBox.setVisibility(View.VISIBLE);
                    llTabOver.setVisibility(View.VISIBLE);
                    listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
                } else {
                    LogUtils.d("onScroll,", "nn");
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                }
                // The threshold is a quarter of the screen width plus the header view height. For
                // a 1080 px wide screen and a 400 px header that is 670. Tab 2 is handled apart:
                // its branches are also gated by special2, the others by listAtop.
                if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    //当移动到一定的偏移量之后进行当前页面的的上拉隐藏
                    special2 = true;
                    if (flag_flip && !listAtop) {
                        LogUtils.d("onScroll,", "litsview上滑");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopParentBox.setBackgroundColor(Color.WHITE);
                                newTopBox2.setVisibility(View.GONE);
                            }
                        });
                        isTopBoxShow = false;
                        ConstantsUtils.IS_TOP_BOX_SHOW = false;
                        LogUtils.d("flag_flip", "1220");
                        flag_flip = false;
                        isTop = true;
                    }

                } else if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    if (flag_flip && !special2) {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopParentBox.setBackgroundColor(Color.WHITE);
                                newTopBox2.setVisibility(View.GONE);
                            }
                        });
                        isTopBoxShow = false;
                        ConstantsUtils.IS_TOP_BOX_SHOW = false;
                        flag_flip = false;
                        special2 = false;
                        isTop = true;
                    }
                } else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    if (!flag_flip && !special2) {
                        LogUtils.d("onScroll,", "tab 附近下滑1");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopBox2.setVisibility(View.VISIBLE);
                                newTopParentBox.setBackgroundResource(0);
                            }
                        });
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        LogUtils.d("flag_flip", "1272");
                        flag_flip = true;
                        special2 = false;
                        isTop = false;
                    }
                } else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    special2 = true;
                    if (!flag_flip && !listAtop) {
                        LogUtils.d("onScroll,", "litsview下滑");
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int offsetValue = (Integer) animation.getAnimatedValue();
                                llHead.setPadding(0, offsetValue, 0, 0);
                                newTopBox2.setVisibility(View.VISIBLE);
                                newTopParentBox.setBackgroundResource(0);
                            }
                        });
                        for (int i = 0; i < animationLists.size(); i++) {
                            animationLists.get(i).playAnimation();
                        }
                        LogUtils.d("图标焦点", "true");
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        flag_flip = true;
                        isTop = false;
                    }

                }

                // This is true while listTab1 is still below the status bar (point[1] -
                // statusBarHeight > 0). Together with listAtop it tells a scroll back to the top
                // apart from a normal scroll.
                final boolean listScrollTop = top + realOffset > 0;
                if (curListTab != 2 && listAtop && listScrollTop) {
                    LogUtils.d("onScroll,", "jjj");
                    // While a jump to the top is in progress, onScroll stops here and the overlay
                    // bars set above are left as they are. Only the first such pass clears
                    // clickToTop and marks the head as expanded.
                    if (!clickToTop) return;
                    if (clickToTop) {
                        clickToTop = false;
                        isTopBoxShow = true;
                        ConstantsUtils.IS_TOP_BOX_SHOW = true;
                        flag_flip = true;
                        isTop = false;
                    }
                } else if (curListTab == 2 && listScrollTop && !scrollDown) {
                    LogUtils.d("onScroll,", "tab 附近下滑2");
                } else if (curListTab == 2 && listScrollTop) {
                    LogUtils.d("onScroll,", "tab 附近上滑1");
                    listTabOverBox.setVisibility(View.VISIBLE);
                    llTabOver.setVisibility(View.VISIBLE);
                    listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
                }
            } else if (top + recyclerRecommendHeight > 0 && curListTab == 5 && special2) {
                listTabOverBox.setVisibility(View.GONE);
                llTabOver.setVisibility(View.GONE);
                listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                special2 = false;
                isTopBoxShow = true;
                ConstantsUtils.IS_TOP_BOX_SHOW = true;
            } else {
                // listAtop is set by scrollToTop. Here it is consumed once the tab row is below
                // the header again: the head padding goes back to 0 and listAtop is cleared, so
                // this block runs once per jump.
                if (listAtop) {
                    // isTop is true only after a collapse, so the head icon animations replay only
                    // when coming back from the collapsed state.
                    if (isTop) {
                        dealwithTop();
                    }
                    newTopParentBox.setBackgroundColor(Color.WHITE);
                    newTopBox2.setVisibility(View.GONE);
                    isTopBoxShow = true;
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    llHead.setPadding(0, 0, 0, 0);
                    listAtop = false;
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                    newTopBox2.setVisibility(View.VISIBLE);
                    newTopParentBox.setBackgroundResource(0);
                    isTop = false;

                } else {
                    isTopBoxShow = true;
                    ConstantsUtils.IS_TOP_BOX_SHOW = true;
                    if (curListTab == 2) {
                        llHead.setPadding(0, 0, 0, 0);
                        special2 = false;
                    }
                    listTabOverBox.setVisibility(View.GONE);
                    llTabOver.setVisibility(View.GONE);
                    listCenterTabHeaderBox.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * Marks the head as expanded again (flag_flip true, isTop false) and replays every Lottie icon
     * in animationLists.
     */
    private void dealwithTop() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offsetValue = (Integer) animation.getAnimatedValue();
                llHead.setPadding(0, offsetValue, 0, 0);
                newTopBox2.setVisibility(View.VISIBLE);
                newTopParentBox.setBackgroundResource(0);
            }
        });
        //头部的动画效果进行开启
        for (int i = 0; i < animationLists.size(); i++) {
            animationLists.get(i).playAnimation();
        }
        isTopBoxShow = true;
        ConstantsUtils.IS_TOP_BOX_SHOW = true;

        LogUtils.d("flag_flip", "1435");
        flag_flip = true;
        isTop = false;

    }

    /**
     * 获取scrollY的高度
     */
    private int getScrollY() {
        // Estimated scroll distance: the recorded heights of all items above the first visible
        // one, minus that item's top. With items 0 and 1 recorded at 300 and 200 px and item 2
        // first visible at top -50, the result is 300 + 200 + 50 = 550. Items that were never
        // recorded add 0.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = recordSp.get(i);
            if (null != itemRecod) {
                height += itemRecod.height;
            }
        }
        ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }

    /**
     * Last known height and top of one list item, stored in recordSp and keyed by its adapter
     * position.
     */
    private class ItemRecod {
        int height = 0;
        int top = 0;
    }

    private SparseArray<ItemRecod> recordSp;


    /**
     * 用于判断ListView的滑动方向
     */
    @Override
    public void onScrollChange(float yMove) {
        // A negative yMove counts as scrolling down. Tab 2 uses this to decide whether the overlay
        // tab bar appears near the tab row.
        scrollDown = yMove < 0;
    }

    @Override
    public void onScrollUpdate(float yMove) {
        LogUtils.d("NEWHomeFragment", yMove + "");
        // Both branches give the list the same top margin of 44 dp plus MyApplication.OFFSET,
        // which is 132 px + OFFSET at density 3. Only a positive yMove also sets the top
        // background to half of 210 dp and the head chunk margin to 2 dp.
        if (yMove > 0) {
            listParams.topMargin = DensityUtils.dp2px(activity, 44) + MyApplication.OFFSET;
            topBgLayoutParams.height = DensityUtils.dp2px(activity, 210) / 2;
            headChunkLayoutParams.topMargin = DensityUtils.dp2px(activity, 2);
        } else {
            listParams.topMargin = DensityUtils.dp2px(activity, 44) + MyApplication.OFFSET;
        }
        // Changed LayoutParams apply only once they are set back on the views, so all three are
        // set again after each update.
        imgTopBg.setLayoutParams(topBgLayoutParams);
        llHeadChunk.setLayoutParams(headChunkLayoutParams);
        homeListView.setLayoutParams(listParams);
    }

    /**
     * listAtop and flag_flip are set before the scroll callbacks arrive, so onScroll treats the
     * jump as a return to the top and not as a collapse. For tab 2, special2 is cleared as well.
     */
    public void scrollToTop() {
        homeListView.setSelection(0);
        llHead.setPadding(0, 0, 0, 0);
        flag_flip = true;
        listAtop = true;
        if (curListTab == 2) {
            special2 = false;
        }
        newTopBox2.setVisibility(View.VISIBLE);
        newTopParentBox.setBackgroundResource(0);
        for (int i = 0; i < animationLists.size(); i++) {
            animationLists.get(i).playAnimation();
        }

    }
    
    private void initData() {
        // uid must be non-null. The value "0" takes the other branch. There, a cityCode of 0 shows
        // the default name and calls getUserLocation(true); any other code shows the stored name
        // and calls getUserLocation(false).
        if (!uid.equals("0")) {
            LogUtils.e("城市刷新", "位置1=" + SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            getUserLocation(false);
            updateUserInfo();
            addUmengCode();
        } else {
            addUmengTags();
            if (cityCode == 0) {
                LogUtils.e("城市刷新", "位置2=" + SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName.setText("全国");
                tvCityName2.setText("全国");
                getUserLocation(true);
            } else {
                LogUtils.e("城市刷新", "位置3=" + SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                tvCityName2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                getUserLocation(false);
            }
        }
        // Runs on every path, after the city labels have been set.
        changeContentMode(flagWeb);
    }

    private void getCityInfo(final boolean change) {
        LogUtils.e("cwt", "000");
        OkGo.get("http://www.cityservice.example/ios/weekend/city_list_v35.php")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        JSONObject obj = null;
                        try {
                            // locationObj is replaced only when the response parses. On a parse
                            // failure it keeps its previous value.
                            obj = new JSONObject(response);
                            locationObj = obj;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The city list is cached only when its version is newer than the cached
                        // one. A missing cache or a missing version field counts as 0.
                        if (null != obj) {
                            JSONObject FirstObj = FileUtils.readJsonObjectData(activity, "city_infos");
                            int first_version = 0;
                            if (FirstObj != null) {
                                first_version = FirstObj.optInt("version");
                            }
                            int version = obj.optInt("version");
                            if (version > first_version) {
                                FileUtils.saveJSONObjectData(activity, "city_infos", obj);
                            }
                        }
                        // When change is set, initData runs again after the request, on both
                        // success and error, so the labels refresh from the stored values either
                        // way.
                        if (change) {
                            LogUtils.e("cwt", "333");
                            initData();
                        }

                        LocationUtil.startLocation(activity, new LocationUtil.OnLocationChangedListener() {
                            @Override
                            public void onLocationChanged(String log, String lat, String address) {
                                LogUtils.d("获得当前位置信息", "lon=" + log + "   lat=" + lat + "  address=" + address);
                                try {
                                    JSONArray provinceArr = locationObj.getJSONArray("data");
                                    for (int i = 0; i < provinceArr.length(); i++) {
                                        JSONObject itemobj = provinceArr.getJSONObject(i);
                                        JSONArray areaArr = itemobj.getJSONArray("data");
                                        for (int j = 0; j < areaArr.length(); j++) {
                                            JSONObject itemobj2 = areaArr.getJSONObject(j);
                                            String name = itemobj2.getString("city_name");
                                            String code = itemobj2.getString("city_id");
                                            // Matches when the address text contains a city name.
                                            // Every matching entry calls cityChange, so an address
                                            // that contains several names triggers it more than
                                            // once. A home city saved earlier wins over the
                                            // located one; only the default name "全国" is replaced.
                                            if (address.contains(name)) {
                                                LogUtils.d("获得当前位置信息", "name2" + name);
                                                SPUtils.putString(activity, "amap_city_name", name);
                                                String firstitem = SPUtils.getString(activity, "home_city_name", "全国");
                                                LogUtils.d("firstcityname", "cityname" + firstitem);
                                                if (firstitem.equals("全国")) {
                                                    cityChange(name, code, true);
                                                } else {
                                                    // The fallback city code here is "1". The scroll
                                                    // code checks for "0".
                                                    cityChange(SPUtils.getString(activity, "home_city_name", "全国"), SPUtils.getString(activity, "home_city_code", "1"), true);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (change) {
                            LogUtils.e("cwt", "4");
                            initData();
                        }
                    }


                });
    }

    public void checkCameraPermission() {
        EasyPermission.with(this)
                .rationale("需要申请您的相机权限，用于使用二维码扫描器")
                .addRequestCode(2000)
                .permissions(Manifest.permission.CAMERA)
                .request();
    }

}
