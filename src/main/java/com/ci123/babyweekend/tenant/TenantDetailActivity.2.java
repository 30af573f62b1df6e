package com.ci123.babyweekend.tenant;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.adam.MenuAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import java.util.ArrayList;
import java.util.List;

/**
 * Store detail screen whose floating top bar and tab bar fade in over the header image, and whose
 * menu highlights the section currently under the tabs.
 */
public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView menuRecyclerView;
    private LinearLayout llTabs;
    MenuAdapter menuAdapter;
    private FrameLayout bottom;
    private FrameLayout.LayoutParams immersiveBackParams, immersiveShareParams;
    private FrameLayout.LayoutParams floatingTopParams;
    private LinearLayout.LayoutParams bottomParams;
    private RCImageView immersiveBack;
    private ImageView immersiveShare;
    private RelativeLayout floatingTop;
    private int floatingTopHeight;
    private int scrollNavBarHeight;
    private String isCurrentMenu = "";
    private AppCompatActivity activity;
    private int navBarHeight;
    private boolean hasPortfolios;
    private boolean hasKnow;
    private boolean hasTeachers;
    private boolean hasGroupBuys;
    private boolean hasCourses;
    private boolean hasComments;
    private boolean hasExploreStore;
    private int currentCate;
    private int imgStorePicHeight;

    private List<String> menuList = new ArrayList<>();

    /**
     * Scroll offsets of each section's top. A value of 0 is treated as "no such bound", so the
     * section before it stays selected all the way down.
     */
    private int exploreStoreYY;
    private int knowYY;
    private int teachersYY;
    private int commentsYY;
    private int coursesYY;
    private int groupBuysYY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_detail);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The notch and status-bar branches are exclusive (onOptimized skips notched devices), so
        // the extra top inset is added once. Heights are increased rather than set, so each branch
        // must run only once per layout.
        ImmersiveHelper.optimize(activity, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    int notchHeight = notchProperty.getNotchHeight();
                    immersiveBackParams.topMargin = immersiveShareParams.topMargin = DensityUtils.dp2px(activity, 7) + notchHeight;
                    immersiveBack.setLayoutParams(immersiveBackParams);
                    immersiveShare.setLayoutParams(immersiveShareParams);
                    floatingTopParams.height = floatingTopParams.height + notchHeight;
                    floatingTopHeight = floatingTopParams.height;
                    floatingTop.setLayoutParams(floatingTopParams);
                    floatingTop.setPadding(0, notchHeight, 0, 0);
                    resizeTabLayout2(floatingTopHeight);
                }
            }
        }, true, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusbarHeight, boolean hasStatusBar, int navBarHeight2) {
                navBarHeight = navBarHeight2;
                if (!ImmersiveHelper.hasNotch(activity)) {
                    immersiveBackParams.topMargin = immersiveShareParams.topMargin = DensityUtils.dp2px(activity, 7) + statusbarHeight;
                    immersiveBack.setLayoutParams(immersiveBackParams);
                    immersiveShare.setLayoutParams(immersiveShareParams);
                    floatingTopParams.height = floatingTopParams.height + statusbarHeight;
                    floatingTopHeight = floatingTopParams.height;
                    floatingTop.setLayoutParams(floatingTopParams);
                    floatingTop.setPadding(0, statusbarHeight, 0, 0);
                    resizeTabLayout2(floatingTopHeight);
                }
            }
        });
    }

    /**
     * Places the tab bar below the floating top bar by setting its top margin.
     */
    private void resizeTabLayout2(int height) {
        // The height passed in is also kept as scrollNavBarHeight, which shifts the section
        // thresholds in the scroll listener.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llTabs.getLayoutParams();
        params.topMargin = height;
        llTabs.setLayoutParams(params);
        scrollNavBarHeight = height;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // navBarHeight stays 0 until onOptimized has run, so the bottom bar gets no offset before
        // that.
        if (NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    private MyScrollView.ScrollViewListener scrollViewListener = new MyScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
            // The top bar fades in over the header image, for example with tmp = 500 and y = 250
            // the alpha is 0.5.
            int tmp = imgStorePicHeight - MyApplication.OFFSET;
            if (y < imgStorePicHeight) {
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
                floatingTop.setAlpha((float) y / tmp);
            } else {
                floatingTop.setAlpha(1);
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
            }

            // Tabs show only once the header is scrolled 7dp past the fade distance, so they
            // appear after the top bar is opaque.
            if (y >= tmp + DensityUtils.dp2px(activity, 7)) {
                llTabs.setAlpha(1);
            } else {
                llTabs.setAlpha(0);
            }

            // Section tops are compared against the area covered by the tab bar and the top bar.
            // For example, tab bar 120 + top bar 200 = 320, and a section at 1500 becomes current
            // once y >= 1180.
            int plus = llTabs.getHeight() + scrollNavBarHeight;
            // Category 16 orders group buys before teachers and uses a different teacher label.
            // The chain order here must match the section order on screen.
            if (currentCate == 16) {
                // Checks run top to bottom and later matches overwrite earlier ones. A section
                // whose flag is false leaves the previous label in place.
                if (y < exploreStoreYY - plus) {
                    if (hasPortfolios) {
                        menuAdapter.currentMenuPositionName = "作品";
                    }
                }
                if (y >= exploreStoreYY - plus && (y < groupBuysYY - plus || groupBuysYY == 0)) {
                    if (hasExploreStore) {
                        menuAdapter.currentMenuPositionName = "探店";
                    }
                }
                if (y >= groupBuysYY - plus && (y < teachersYY - plus || teachersYY == 0)) {
                    if (hasGroupBuys) {
                        menuAdapter.currentMenuPositionName = "团购";
                    }
                }
                if (y >= teachersYY - plus && (y < commentsYY - plus || commentsYY == 0)) {
                    if (hasTeachers) {
                        menuAdapter.currentMenuPositionName = "医师";
                    }
                }
                if (y >= commentsYY - plus && (y < knowYY - plus || knowYY == 0)) {
                    if (hasComments) {
                        menuAdapter.currentMenuPositionName = "评价";
                    }
                }
                if (y >= knowYY - plus && (y < coursesYY - plus || coursesYY == 0)) {
                    if (hasKnow) {
                        menuAdapter.currentMenuPositionName = "科普";
                    }
                }
                if (y >= coursesYY - plus) {
                    if (hasCourses) {
                        menuAdapter.currentMenuPositionName = "课程";
                    }
                }
            } else {
                if (y < exploreStoreYY - plus) {
                    if (hasPortfolios) {
                        menuAdapter.currentMenuPositionName = "作品";
                    }
                }
                if (y >= exploreStoreYY - plus && (y < teachersYY - plus || teachersYY == 0)) {
                    if (hasExploreStore) {
                        menuAdapter.currentMenuPositionName = "探店";
                    }
                }
                if (y >= teachersYY - plus && (y < groupBuysYY - plus || groupBuysYY == 0)) {
                    if (hasTeachers) {
                        menuAdapter.currentMenuPositionName = "师资";
                    }
                }
                if (y >= groupBuysYY - plus && (y < commentsYY - plus || commentsYY == 0)) {
                    if (hasGroupBuys) {
                        menuAdapter.currentMenuPositionName = "团购";
                    }
                }
                if (y >= commentsYY - plus && (y < knowYY - plus || knowYY == 0)) {
                    if (hasComments) {
                        menuAdapter.currentMenuPositionName = "评价";
                    }
                }
                if (y >= knowYY - plus && (y < coursesYY - plus || coursesYY == 0)) {
                    if (hasKnow) {
                        menuAdapter.currentMenuPositionName = "科普";
                    }
                }
                if (y >= coursesYY - plus) {
                    if (hasCourses) {
                        menuAdapter.currentMenuPositionName = "课程";
                    }
                }
            }

            // Only react when the label changes, to avoid scrolling and rebinding the menu on
            // every scroll pixel.
            if (!isCurrentMenu.equals(menuAdapter.currentMenuPositionName)) {
                LogUtils.d("屏幕滑动改变菜单", "currentMenuPosition-->" + menuAdapter.currentMenuPositionName);
                isCurrentMenu = menuAdapter.currentMenuPositionName;
                for (int i = 0; i < menuList.size(); i++) {
                    // Labels are matched by exact string equality against menuList. If no entry
                    // matches, the menu is redrawn without scrolling.
                    if (menuAdapter.currentMenuPositionName.equals(menuList.get(i))) {
                        menuRecyclerView.smoothScrollToPosition(i);
                    }
                }
                menuAdapter.notifyDataSetChanged();
            }

            View view = scrollView.getChildAt(0);
            if (view != null) {
                int offset = view.getMeasuredHeight() - scrollView.getHeight();
            }
        }
    };

}
