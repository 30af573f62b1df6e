/*
 * Shows the user's coupons in a ViewPager of CouponFragment pages under a tab strip, set up from
 * intent extras. In choose mode (canChoose) only the unused page is built and the tab strip is
 * hidden; otherwise unused, used and expired pages are built. The titles list is shared with the
 * adapter, and fragments rewrite entries in it through updatePagerSlidingTabText. The bind button
 * opens BindCouponActivity with request 100, and a result of 1 brings the pager back to page 0 and
 * refreshes that fragment. The navigation bar height captured in onAttachedToWindow is later
 * applied as the pager's bottom margin in onWindowFocusChanged.
 */
package com.ci123.babyweekend.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeFragmentActivity;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends SwipeFragmentActivity implements ViewPager.OnPageChangeListener {
    private LinearLayout back;
    private Button bindCouponBtn;
    private com.ci123.babyweekend.home.PagerSlidingTabStrip pagerSlidingTab;
    private ViewPager viewPager;
    private CouponViewPageAdapter viewPageAdapter;
    private LinearLayout.LayoutParams pagerParams;
    private FragmentManager fragmentManager;
    /**
     * Index of the page shown; starts at 0 and is set back to 0 after a coupon is bound.
     */
    private int curPosition = 0;
    private String actId = "";
    private Activity activity;
    private RelativeLayout top;
    private int buy_vip = 0;
    /**
     * Tab titles in the same order as fragments; the adapter receives this same list, so edits in
     * place change the tab text.
     */
    private List<String> titles = new ArrayList<String>();
    private List<CouponFragment> fragments = new ArrayList<CouponFragment>();
    private int buy_discount;//优惠减免

    private boolean canChoose=false;//true时只显示未使用列表，隐藏标签栏
    /**
     * Stays 0 until the optimize callback reports the real height.
     */
    private int navBarHeight;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
    }

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady (NotchProperty notchProperty) {
                // Same notch adjustment as the bind screen: a notch of 80 gives the header a top
                // margin of 100.
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, Color.parseColor("#FFFFFF"),new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean navBarShow, int navBarHeight) {
                // Only stored here; it is applied when window focus changes, by which time the
                // pager's layout params are cached.
                CouponActivity.this.navBarHeight = navBarHeight;
            }
        });

    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom margin is set only when the device has a notch and the navigation bar is
        // visible; for example, a navBarHeight of 126 lifts the pager 126 px. In every other case
        // the layout's own margin stays.
        if (ImmersiveHelper.hasNotch(this)) {//如果有刘海，适配底部虚拟键
            if(NavigationBarHelper.isNavBarShow(this)){//如果显示底部虚拟键
                pagerParams.bottomMargin = navBarHeight;
                viewPager.setLayoutParams(pagerParams);
            }
        }
    }

    private void initView() {
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        back = (LinearLayout) findViewById(R.id.backll);
        bindCouponBtn = (Button) findViewById(R.id.pub_btn);
        pagerSlidingTab = (com.ci123.babyweekend.home.PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        pagerSlidingTab.setTypeface(null, Typeface.NORMAL);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Cached once and changed in onWindowFocusChanged; the cast requires that the pager sits
        // inside a LinearLayout.
        pagerParams =  (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        actId = getIntent().getStringExtra("act_id");
        buy_discount=getIntent().getIntExtra("buy_discount",0);
        buy_vip=getIntent().getIntExtra("buy_vip",0);
        String choosedCouponId=getIntent().getStringExtra("choosedCouponId");
        from=getIntent().getStringExtra("from");
        canChoose=getIntent().getBooleanExtra("canChoose",false);
        // A missing act_id extra becomes an empty string so that the fragments never receive null.
        if(TextUtils.isEmpty(actId)) {
            actId = "";
        }
        pagerSlidingTab.setCurPosition(curPosition);

        setTabsValue();
        fragmentManager = getSupportFragmentManager();
        // The unused page (type 1) is the only one given the discount, VIP, choose and
        // chosen-coupon arguments; its title shows 0 until the fragment reports a count.
        fragments.add(CouponFragment.getInstance(activity, 1, actId,buy_discount,buy_vip,canChoose,choosedCouponId,from));
        titles.add("未使用(0)");

        if(!canChoose) {
            // Types 2 and 3 are the used and expired pages and get only the activity id.
            fragments.add(CouponFragment.getInstance(activity,2,actId));
            fragments.add(CouponFragment.getInstance(activity, 3, actId));
            titles.add("已使用 ");
            titles.add("已过期 ");
            pagerSlidingTab.setVisibility(View.VISIBLE);
        }else{
            pagerSlidingTab.setVisibility(View.GONE);
        }
        viewPageAdapter = new CouponViewPageAdapter(fragmentManager, fragments, titles);
        viewPager.setAdapter(viewPageAdapter);
        // A limit of 2 keeps all three pages alive, so moving between tabs does not reload them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(curPosition);
        // The tab strip is bound only after the adapter is set, so it can read the page titles.
        pagerSlidingTab.setViewPager(viewPager);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,BindCouponActivity.class);
                // Request code 100 is the value onActivityResult checks when this screen returns.
                startActivityForResult(intent,100);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });

    }

    @Override
    protected void onResume () {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());   // 统计页面
        MobclickAgent.onResume(this);  // 统计时长
    }

    @Override
    protected void onPause () {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void setTabsValue() {
        // 设置Tab标题文字的大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 15 sp to pixels for this screen; at a scaled density of 3 that is 45 px.
        pagerSlidingTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置Tab标题文字的颜色
        pagerSlidingTab.setTextColor(Color.parseColor("#5A5A5A"));
    }

    /**
     * 改变 titles 以后，更新 PagerSlidingTabStrip 上面的文字
     * position: 1：未使用 2：已使用 3：已过期
     */
    public void updatePagerSlidingTabText(int position,String count) {
        // Each case removes and re-inserts at the same index, so the list keeps its size and
        // order; for example, position 1 with count "5" gives "未使用(5)", while positions 2 and 3
        // rewrite fixed text.
        switch (position) {
            case 1:
                titles.remove(0);
                titles.add(0, "未使用(" + count + ")");
                break;
            case 2:
                titles.remove(1);
                titles.add(1, "已使用 ");
                break;
            case 3:
                titles.remove(2);
                titles.add(2, "已过期 ");
                break;
        }
        // Asks the tab strip to re-read the titles it gets from the pager after the list changes.
        pagerSlidingTab.updateTabText();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the selected page so that curPosition tracks the user's swipes.
        curPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind (result 1 for request 100) refreshes, and only the unused page is
        // reloaded because a new coupon can appear only there.
        if(requestCode==100&&resultCode==1){//绑定优惠券成功后刷新
            curPosition=0;
            viewPager.setCurrentItem(curPosition);
            fragments.get(0).refresh();
        }
        // The base method is still called for every result so that fragment requests are passed
        // on.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
