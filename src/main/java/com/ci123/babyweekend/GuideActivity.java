/*
 * Intro screen that shows guide pages in a ViewPager with a row of indicator dots. It moves to
 * HomeActivity when the user taps an OK button or the page, or flings left on the last page. Every
 * exit goes through goHome, which records the current version code and blocks a second launch.
 * Each touch event passes through a GestureDetector in dispatchTouchEvent before reaching the
 * pager. The window callbacks lift the root above a visible navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.adapter.GuideAdapter;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{

    private Activity activity;

    private ViewPager vpGuide;
    private List<View> views;
    private GuideAdapter vpAdapter;
    private ImageView [] dots;
    /**
     * Index of the selected page. onPageSelected updates it, onFling reads it to detect the last
     * page, and initDots resets it to 0.
     */
    private int curPosi = 0;

    private int screenWidth;
    private int screenHeight;

    private View root;
    private FrameLayout.LayoutParams params;
    private int navBarHeight;

    // The minimum fling distance and velocity that leave the guide
    private static final int FLING_MIN_DISTANCE = 180;
    /**
     * Compared against the absolute horizontal velocity, which GestureDetector reports in pixels
     * per second.
     */
    private static final int FLING_MIN_VELOCITY = 300;
    // Detects a fling on the last page
    GestureDetector gestureDetector = new GestureDetector(new GuideViewTouch());

    /**
     * Set by the first goHome call so that later clicks or flings, arriving before finish takes
     * effect, start no second HomeActivity.
     */
    private boolean hasGoHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        activity = this;
        initViews();
        // initDots sizes its array from views, which initViews fills, so this order is required.
        initDots();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, null, true, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNot, int navBarHeight) {
                // Saved so onWindowFocusChanged can use it as the root's bottom margin.
                GuideActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any visible navigation bar sets the root's bottom margin to navBarHeight, which is 0 if
        // the optimize callback has not reported yet.
        if (NavigationBarHelper.isNavBarShow(this)) {
            params.bottomMargin = navBarHeight;
            root.setLayoutParams(params);
        }
    }

    private void initViews() {
        // Obtain the screen resolution
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(activity);
        //Initialize the list of views
        views = new ArrayList<View>();

        // Pages are inflated with a null parent. Of the three, only v1 is added to views below, so
        // the dot count and the last-page test are based on it alone.
        View v1 = inflater.inflate(R.layout.activity_guide_page4,null);
        View v2 = inflater.inflate(R.layout.activity_guide_page2,null);
        View v3 = inflater.inflate(R.layout.activity_guide_page1,null);

        ImageView gInfo_3 = v3.findViewById(R.id.gInfo_3);

        ImageView ok1      = v3.findViewById(R.id.gInfo_ok);
        ImageView ok2      = v1.findViewById(R.id.gInfo_ok);
        ImageView ok3      = v2.findViewById(R.id.gInfo_ok);

        // Each OK button, and a tap anywhere on v1, calls goHome. Once hasGoHome is set, repeated
        // taps have no further effect.
        ok2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goHome();
            }
        });

        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goHome();
            }
        });

        ok3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goHome();
            }
        });

        ok1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goHome();
            }
        });

        views.add(v1);

        // Initialize adapter
        vpAdapter = new GuideAdapter(views, activity);

        root = findViewById(R.id.root);
        // The cast requires root's parent to be a FrameLayout. These params are changed in place
        // in onWindowFocusChanged.
        params = (FrameLayout.LayoutParams) root.getLayoutParams();

        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        vpGuide.setAdapter(vpAdapter);

        // Bind listeners
        vpGuide.addOnPageChangeListener(pageListener);
    }

    // When you initialize the dots at the bottom
    private void initDots() {
        // The dots come from ll's existing children by index rather than being created here. ll
        // must therefore hold at least views.size() ImageView children.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[views.size()];

        // Cycle initializes all point states
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setBackgroundResource(R.drawable.d1); // all unselected
        }
        curPosi = 0;
        dots[curPosi].setBackgroundResource(R.drawable.d2); //Set bottom to 0 selected
    }

    // When the ViewPager is triggered by mobile and page changes
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            //Set the point under the current selected view
            dots[arg0].setBackgroundResource(R.drawable.d2);
            //Unselect the point of the previously selected view
            dots[curPosi].setBackgroundResource(R.drawable.d1);
            // Updated only after both dots are redrawn, so the old index is still available for
            // the unselect step.
            curPosi = arg0;
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the pager does. If it reports the event as handled,
        // the event becomes a cancel, so child views drop the gesture they were tracking.
        boolean result = gestureDetector.onTouchEvent(ev);
        if (result) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //On the last page
            if (curPosi == views.size() - 1) {
                //Fast horizontal swipe to the left
                if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
                        && Math.abs(e1.getY() - e2.getY()) < 200
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    goHome();
                }
            }
            // Returning false reports the fling as not handled, so dispatchTouchEvent does not
            // turn it into a cancel.
            return false;
        }
    }

    private void goHome() {
        if (!hasGoHome) {
            hasGoHome = true;
            // Records the installed app's version code under guide_version_code before leaving the
            // guide.
            SPUtils.putInt(activity, "guide_version_code", AppUtils.getVersionCode(activity));
            startActivity(new Intent(activity, HomeActivity.class));
            // The slide-in animation is set right after startActivity, and the activity then
            // finishes so back does not return to the guide.
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            activity.finish();
        }
    }
}
