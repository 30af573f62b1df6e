package com.ci123.babyweekend.tenant;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adam.MenuAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AppCompatActivity activity;

    private Guideline guidelineH1;
    private Guideline guidelineH2;
    private LinearLayout llBusinessService; //业务服务

    private TextView tvSiteInfo; //探店精选---数量

    private ImageView imgPlay1;
    private ImageView imgPlay2;
    private TextView tvQuickSiteInfo1; //探店精选---快速入口1
    private TextView tvQuickSiteInfo2; //探店精选---快速入口2
    private ImageView quickSiteCover1; //探店精选---快速入口1-图片
    private ImageView quickSiteCover2;
    private TextView tvServiceTime;//服务时间
    private ImageView moreSiteArrow; //探店精选---向右的三角
    private View quickSiteMask1;
    private View quickSiteMask2;

    private LinearLayout llDiscoverSites; //探店精选---ll到第一行大标题
    private LinearLayout llQuickSite; //探店精选---快速入口 ll到第二行的左右
    private FrameLayout quickSite1; //探店精选---快速入口1
    private FrameLayout quickSite2;

    private View groupBuyDivider;
    private View tandianDiver;
    private ConstraintLayout clBusinessServices; //业务服务的cl
    private RelativeLayout rlServiceTime; //服务时间的rl

    private LinearLayout llTuan16;
    private LinearLayout llTuan;
    private LinearLayout llTabs;
    private LinearLayout llShowcase;
    private LinearLayout llCourseIntroductionLayout;
    private LinearLayout llCommentAll; //评论列表
    private LinearLayout llKnow;
    private LinearLayout llWork;

    private RecyclerView menuRecyclerView;
    private MyScrollView slvScroll;

    private List<BusinessServiceView> businessServiceViews = new ArrayList<>();

    private List<String> menuList = new ArrayList<>();
    MenuAdapter menuAdapter;

    private int currentCate;

    private boolean hasPortfolios;
    private boolean hasExploreStore;
    private boolean hasTeachers;
    private boolean hasGroupBuys;
    private boolean hasComments;
    private boolean hasKnow;
    private boolean hasCourses;

    //各模块的top值，用于菜单点击后滚动定位
    private int portfoliosYY;
    private int exploreStoreYY;
    private int teachersYY;
    private int groupBuysYY;
    private int commentsYY;
    private int knowYY;
    private int coursesYY;

    int fixedHeight;
    private int scrollNavBarHeight;

    /**
     * Builds the section tabs from the has* flags, so every resolve step that sets a flag must run
     * first. Entries are appended to menuList, which is expected to be empty on entry.
     */
    private void resolveTabV250() {
        // The divider above group buy only matters when at least one of these sections exists.
        // With no teachers and no comments, it is hidden.
        if (hasTeachers || hasComments || hasGroupBuys || hasCourses) {
            if (!hasTeachers && !hasComments) {
                groupBuyDivider.setVisibility(View.GONE);
            } else {
                if (hasGroupBuys) {
                    groupBuyDivider.setVisibility(View.VISIBLE);
                } else {
                    groupBuyDivider.setVisibility(View.GONE);
                }

                groupBuyDivider.setVisibility(View.VISIBLE);
            }
        }

        //根据分类决定菜单的顺序，cate_id=16时师资显示为医师
        if (currentCate == 16) {
            if (hasPortfolios) {
                menuList.add("作品");
            }
            if (hasExploreStore) {
                menuList.add("探店");
            }
            if (hasGroupBuys) {
                menuList.add("团购");
            }
            if (hasTeachers) {
                menuList.add("医师");
            }
            if (hasComments) {
                menuList.add("评价");
            }
            if (hasKnow) {
                menuList.add("科普");
            }
            if (hasCourses) {
                menuList.add("课程");
            }

        } else {
            if (hasPortfolios) {
                menuList.add("作品");
            }
            if (hasExploreStore) {
                menuList.add("探店");
            }
            if (hasTeachers) {
                menuList.add("师资");
            }
            if (hasGroupBuys) {
                menuList.add("团购");
            }
            if (hasComments) {
                menuList.add("评价");
            }
            if (hasKnow) {
                menuList.add("科普");
            }
            if (hasCourses) {
                menuList.add("课程");
            }

        }

        LogUtils.d("resolveTabV250", "menuList-->" + menuList.toString());

        menuAdapter = new MenuAdapter(activity, menuList);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL, false));

        menuRecyclerView.setAdapter(menuAdapter);
        // The first tab starts highlighted. An empty list leaves currentMenuPositionName unset and
        // shows no tabs.
        if (menuList.size() > 0) {
            menuAdapter.currentMenuPositionName = menuList.get(0);
        }

        menuAdapter.notifyDataSetChanged();

        //布局完成后记录各模块的top值
        llWork.post(new Runnable() {
            @Override
            public void run() {
                //作品
                portfoliosYY = llWork.getTop();
                LogUtils.d("菜单栏高度", "portfoliosYY-->" + portfoliosYY);
            }
        });

        llDiscoverSites.post(new Runnable() {
            @Override
            public void run() {
                //探店
                exploreStoreYY = llDiscoverSites.getTop();
                LogUtils.d("菜单栏高度", "exploreStoreYY-->" + exploreStoreYY);
            }
        });

        //师资
        llShowcase.post(new Runnable() {
            @Override
            public void run() {
                teachersYY = llShowcase.getTop();

                LogUtils.d("菜单栏高度", "teachersYY-->" + teachersYY);
            }
        });

        llCommentAll.post(new Runnable() {
            @Override
            public void run() {
                //评论
                commentsYY = llCommentAll.getTop();
                LogUtils.d("菜单栏高度", "commentsYY-->" + commentsYY);
            }
        });

        // Category 16 shows its group-buy block in llTuan16 instead of llTuan, so the offset must
        // come from whichever one holds the content.
        if(currentCate==16){

            llTuan16.post(new Runnable() {
                @Override
                public void run() {
                    groupBuysYY = llTuan16.getTop();
                    LogUtils.d("菜单栏高度", "groupBuysYY-->" + groupBuysYY);
                }
            });
        }else {
            //团购
            llTuan.post(new Runnable() {
                @Override
                public void run() {
                    //团购
                    groupBuysYY = llTuan.getTop();
                    LogUtils.d("菜单栏高度", "groupBuysYY-->" + groupBuysYY);
                }
            });
        }

        //课程
        llCourseIntroductionLayout.post(new Runnable() {
            @Override
            public void run() {
                coursesYY = llCourseIntroductionLayout.getTop();
                LogUtils.d("菜单栏高度", "coursesYY-->" + coursesYY);
            }
        });

        llKnow.post(new Runnable() {
            @Override
            public void run() {
                knowYY = llKnow.getTop();
                LogUtils.d("菜单栏高度", "knowYY-->" + knowYY);
            }
        });

        // The listener is attached after setAdapter, so clicks before this point do nothing.
        menuAdapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String menuItem) {
                // Refreshes every item so the adapter can redraw them after a tab is picked.
                menuAdapter.notifyDataSetChanged();

                // Subtract the pinned tab bar and nav bar heights so the section's top lands just
                // below them. For example, a section top of 1200px, with tabs at 120px and nav at
                // 150px, scrolls to 930px. Both are read at click time, so a bar that was resized
                // after layout is still accounted for.
                fixedHeight = llTabs.getHeight() + scrollNavBarHeight; //固定的高度
                // The tab text picks the target, so these labels must match the strings added to
                // menuList above exactly. A renamed tab with no matching case falls to default and
                // does not scroll.
                switch (menuItem) {
                    case "作品":
                        slvScroll.smoothScrollTo(0, portfoliosYY - fixedHeight);
                        break;
                    case "探店":
                        slvScroll.smoothScrollTo(0, exploreStoreYY - fixedHeight);
                        break;
                    case "师资":
                    case "医师":
                        slvScroll.smoothScrollTo(0, teachersYY - fixedHeight);
                        break;
                    case "团购":
                        slvScroll.smoothScrollTo(0, groupBuysYY - fixedHeight);
                        break;
                    case "评价":
                        slvScroll.smoothScrollTo(0, commentsYY - fixedHeight);
                        break;
                    case "科普":
                        slvScroll.smoothScrollTo(0, knowYY - fixedHeight);
                        break;
                    case "课程":
                        slvScroll.smoothScrollTo(0, coursesYY - fixedHeight);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void initSitesDiscoveryViewV250() {

        llDiscoverSites = findViewById(R.id.ll_discover_sites);
        tvSiteInfo = findViewById(R.id.text_site_info);
        moreSiteArrow = findViewById(R.id.more_sites);
        llQuickSite = findViewById(R.id.ll_quick_site);
        LinearLayout llQuickSiteHead = findViewById(R.id.ll_quick_site_head);
        llQuickSiteHead.setOnClickListener(this);
        quickSite1 = findViewById(R.id.quick_site_1);
        quickSiteCover1 = findViewById(R.id.cover_1);
        quickSiteMask1 = findViewById(R.id.mask_1);
        imgPlay1 = findViewById(R.id.img_play_1);
        tvQuickSiteInfo1 = findViewById(R.id.text_info_1);
        quickSite2 = findViewById(R.id.quick_site_2);
        quickSiteCover2 = findViewById(R.id.cover_2);
        quickSiteMask2 = findViewById(R.id.mask_2);
        imgPlay2 = findViewById(R.id.img_play_2);
        tvQuickSiteInfo2 = findViewById(R.id.text_info_2);

    }

    /**
     * Fills the two-tile store-visit preview and sets hasExploreStore. It must run before
     * resolveTabV250 so the store-visit tab matches the visibility here. A null siteInfo hides the
     * section and its divider.
     */
    private void resolveSitesDiscoveryViewV250(JSONObject siteInfo) {
        if (siteInfo == null) {
            //精选为空，隐藏整个探店的bar
            hasExploreStore = false;
            LogUtils.d("resolveSitesDiscoveryViewV250", "探店精选为空");
            llDiscoverSites.setVisibility(View.GONE);
            tandianDiver.setVisibility(View.GONE);
            return;
        }

        // optJSONArray gives null when "diaries" is missing or not an array. That case is handled
        // the same as an empty array.
        JSONArray diariesArray = siteInfo.optJSONArray("diaries");

        LogUtils.e("TenantDetail", "diaries: " + (diariesArray==null?"null":diariesArray.toString()));


        if (diariesArray == null||diariesArray.length()<=0) {
            //精选为空，隐藏整个探店的bar
            hasExploreStore = false;
            llDiscoverSites.setVisibility(View.GONE);
            tandianDiver.setVisibility(View.GONE);

            LogUtils.e("TenantDetail", "diaries:  == 0");


        } else {
            hasExploreStore = true;

            LogUtils.e("TenantDetail", "diaries:  > 0");

            llDiscoverSites.setVisibility(View.VISIBLE);
            tandianDiver.setVisibility(View.VISIBLE);

            String scCounts = siteInfo.optString("diary_count");
            // A missing or non-positive diary_count hides both the count and the more-arrow. The
            // preview tiles still show.
            if (TextUtils.isEmpty(scCounts) || Integer.parseInt(scCounts) <= 0) {
                tvSiteInfo.setVisibility(View.GONE);
                moreSiteArrow.setVisibility(View.GONE);
            } else {

                String diaryStr = String.format("(%s)", scCounts);
                //展示探店底部的向右箭头
                tvSiteInfo.setVisibility(View.VISIBLE);
                moreSiteArrow.setVisibility(View.VISIBLE);
                tvSiteInfo.setText(diaryStr);

            }

            int screenWidth = DeviceUtils.getScreenWidth(this);

            // Two square tiles share the width left after 48dp of margins and gaps. For example, a
            // 1080px screen at 3x density gives 48dp = 144px, so each tile is (1080 - 144) / 2 =
            // 468px. The cover and mask are set to 468x468 to stay square.
            int widtPx = screenWidth - DensityUtils.dp2px(this, 48);
            int childWidth = widtPx / 2;

            LinearLayout.LayoutParams qsiteParams = (LinearLayout.LayoutParams) quickSite1.getLayoutParams();
            qsiteParams.width = childWidth;
            quickSite1.setLayoutParams(qsiteParams);

            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) quickSiteCover1.getLayoutParams();
            coverParams.height = childWidth;
            coverParams.width = childWidth;
            quickSiteCover1.setLayoutParams(coverParams);

            FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) quickSiteMask1.getLayoutParams();
            maskParams.height = childWidth;
            maskParams.width = childWidth;
            quickSiteMask1.setLayoutParams(maskParams);


            JSONObject diaryObj1 = diariesArray.optJSONObject(0);
            // optJSONObject(1) gives null when there is only one diary, which hides the second
            // tile below.
            JSONObject diaryObj2 = diariesArray.optJSONObject(1);

            // One 10dp corner transform is shared by both tiles and both image types.
            final RoundedCorners roundedCorners = new RoundedCorners(DensityUtils.dp2px(activity, 10));

            String coverStr = diaryObj1.optString("pic");
            // WebP covers go through WebpDrawableTransformation so animated WebP frames also get
            // the rounded corners. Other images use the plain bitmap transform. optionalTransform
            // leaves a resource type it cannot transform unchanged instead of failing.
            if (coverStr.endsWith("webp")) {
                // The application context ties the load to the app lifecycle, not this activity,
                // so it is not cancelled when the activity stops.
                Glide.with(MyApplication.context)
                        .load(coverStr)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                        .into(quickSiteCover1);
            } else {

                Glide.with(MyApplication.context)
                        .load(coverStr)
                        .optionalTransform(roundedCorners)
                        .into(quickSiteCover1);
            }

            String infoStr = diaryObj1.optString("title");
            // Read into a local so the click lambda captures this tile's url. A missing url passes
            // an empty string.
            String url1 = diaryObj1.optString("url");

            // Without a title, the dark mask behind the caption is hidden too, so the cover shows
            // unshaded.
            if (TextUtils.isEmpty(infoStr)) {
                quickSiteMask1.setVisibility(View.GONE);
                tvQuickSiteInfo1.setVisibility(View.GONE);
            } else {
                quickSiteMask1.setVisibility(View.VISIBLE);
                tvQuickSiteInfo1.setVisibility(View.VISIBLE);
                tvQuickSiteInfo1.setText(infoStr);
            }

            // pic_type 1 hides the play icon. Any other value shows it, including a missing field,
            // since optInt returns 0.
            if (diaryObj1.optInt("pic_type") == 1) {
                imgPlay1.setVisibility(View.GONE);
            } else {
                imgPlay1.setVisibility(View.VISIBLE);
            }

            // Opens the diary in MyBoxActivity, sliding in from the right.
            quickSite1.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });


            // Only the second tile is optional; the first is always filled once diaries is
            // non-empty.
            if (diaryObj2 == null) {
                quickSite2.setVisibility(View.GONE);
            } else {
                quickSite2.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams qsParams2 = (LinearLayout.LayoutParams) quickSite2.getLayoutParams();
                qsParams2.width = childWidth;
                quickSite2.setLayoutParams(qsParams2);

                FrameLayout.LayoutParams coverParams2 = (FrameLayout.LayoutParams) quickSiteCover2.getLayoutParams();
                coverParams2.height = childWidth;
                coverParams2.width = childWidth;
                quickSiteCover2.setLayoutParams(coverParams2);

                FrameLayout.LayoutParams maskParams2 = (FrameLayout.LayoutParams) quickSiteMask2.getLayoutParams();
                maskParams2.height = childWidth;
                maskParams2.width = childWidth;
                quickSiteMask2.setLayoutParams(maskParams2);

                String coverStr2 = diaryObj2.optString("pic");

                if (coverStr2.endsWith("webp")) {
                    Glide.with(MyApplication.context)
                            .load(coverStr2)
                            .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                            .into(quickSiteCover2);
                } else {
                    Glide.with(MyApplication.context)
                            .load(coverStr2)
                            .optionalTransform(roundedCorners)
                            .into(quickSiteCover2);
                }

                String infoStr2 = diaryObj2.optString("title");

                if (TextUtils.isEmpty(infoStr2)) {
                    quickSiteMask2.setVisibility(View.GONE);
                    tvQuickSiteInfo2.setVisibility(View.GONE);
                } else {
                    quickSiteMask2.setVisibility(View.VISIBLE);
                    tvQuickSiteInfo2.setVisibility(View.VISIBLE);
                    tvQuickSiteInfo2.setText(infoStr2);
                }

                if (diaryObj2.optInt("pic_type") == 1) {
                    imgPlay2.setVisibility(View.GONE);
                } else {
                    //展示play icon
                    imgPlay2.setVisibility(View.VISIBLE);
                }

                String url2 = diaryObj2.optString("url");

                quickSite2.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", url2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

            }
        }
    }

    /**
     * Binds the nine fixed service slots. List index i maps to slot i + 1 in layout order, so
     * callers fill businessServiceViews by index and hide the unused slots.
     */
    private void initBusinessServicesViewV250() {
        llBusinessService = findViewById(R.id.ll_business_service);
        clBusinessServices = findViewById(R.id.cl_services);
        guidelineH1 = findViewById(R.id.guideline_h1);
        guidelineH2 = findViewById(R.id.guideline_h2);
        rlServiceTime = findViewById(R.id.rl_service_time);
        tvServiceTime = findViewById(R.id.text_service_time2);

        LinearLayout container1 = findViewById(R.id.ll_service_1);
        LinearLayout container2 = findViewById(R.id.ll_service_2);
        LinearLayout container3 = findViewById(R.id.ll_service_3);

        LinearLayout container4 = findViewById(R.id.ll_service_4);
        LinearLayout container5 = findViewById(R.id.ll_service_5);
        LinearLayout container6 = findViewById(R.id.ll_service_6);
        LinearLayout container7 = findViewById(R.id.ll_service_7);
        LinearLayout container8 = findViewById(R.id.ll_service_8);
        LinearLayout container9 = findViewById(R.id.ll_service_9);

        ImageView imgServiceIcon1 = findViewById(R.id.img_service_1);
        ImageView imgServiceIcon2 = findViewById(R.id.img_service_2);
        ImageView imgServiceIcon3 = findViewById(R.id.img_service_3);
        ImageView imgServiceIcon4 = findViewById(R.id.img_service_4);
        ImageView imgServiceIcon5 = findViewById(R.id.img_service_5);
        ImageView imgServiceIcon6 = findViewById(R.id.img_service_6);
        ImageView imgServiceIcon7 = findViewById(R.id.img_service_7);
        ImageView imgServiceIcon8 = findViewById(R.id.img_service_8);
        ImageView imgServiceIcon9 = findViewById(R.id.img_service_9);

        TextView tvServiceName1 = findViewById(R.id.text_service_1);
        TextView tvServiceName2 = findViewById(R.id.text_service_2);
        TextView tvServiceName3 = findViewById(R.id.text_service_3);
        TextView tvServiceName4 = findViewById(R.id.text_service_4);
        TextView tvServiceName5 = findViewById(R.id.text_service_5);
        TextView tvServiceName6 = findViewById(R.id.text_service_6);
        TextView tvServiceName7 = findViewById(R.id.text_service_7);
        TextView tvServiceName8 = findViewById(R.id.text_service_8);
        TextView tvServiceName9 = findViewById(R.id.text_service_9);

        BusinessServiceView businessService1 = new BusinessServiceView(container1, imgServiceIcon1, tvServiceName1);
        BusinessServiceView businessService2 = new BusinessServiceView(container2, imgServiceIcon2, tvServiceName2);
        BusinessServiceView businessService3 = new BusinessServiceView(container3, imgServiceIcon3, tvServiceName3);
        BusinessServiceView businessService4 = new BusinessServiceView(container4, imgServiceIcon4, tvServiceName4);
        BusinessServiceView businessService5 = new BusinessServiceView(container5, imgServiceIcon5, tvServiceName5);
        BusinessServiceView businessService6 = new BusinessServiceView(container6, imgServiceIcon6, tvServiceName6);
        BusinessServiceView businessService7 = new BusinessServiceView(container7, imgServiceIcon7, tvServiceName7);
        BusinessServiceView businessService8 = new BusinessServiceView(container8, imgServiceIcon8, tvServiceName8);
        BusinessServiceView businessService9 = new BusinessServiceView(container9, imgServiceIcon9, tvServiceName9);
        businessServiceViews.add(businessService1);
        businessServiceViews.add(businessService2);
        businessServiceViews.add(businessService3);
        businessServiceViews.add(businessService4);
        businessServiceViews.add(businessService5);
        businessServiceViews.add(businessService6);
        businessServiceViews.add(businessService7);
        businessServiceViews.add(businessService8);
        businessServiceViews.add(businessService9);
    }

    /**
     * Groups one service slot's container, icon and name, so a slot is shown, hidden or filled as
     * one unit.
     */
    private class BusinessServiceView {
        LinearLayout container;
        ImageView imgServiceIcon;
        TextView tvServiceName;

        BusinessServiceView(LinearLayout container, ImageView imgServiceIcon, TextView tvServiceName) {
            this.container = container;
            this.imgServiceIcon = imgServiceIcon;
            this.tvServiceName = tvServiceName;
        }

        /**
         * The icon loads through the application context, so the request outlives this activity.
         * The name is set immediately, before the icon arrives.
         */
        void setData(String iconUrl, String serviceName) {
            Glide.with(MyApplication.context)
                    .load(iconUrl)
                    .into(imgServiceIcon);
            tvServiceName.setText(serviceName);
        }

        /**
         * Any value other than VISIBLE or INVISIBLE hides the slot with GONE, so its space
         * collapses.
         */
        void setVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }
}
