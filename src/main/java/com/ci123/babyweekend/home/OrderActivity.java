package com.ci123.babyweekend.home;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

/**
 *
 * 订单
 */
public class OrderActivity extends SwipeBaseActivity implements View.OnClickListener{


    private FrameLayout container;
    private ImageView back;
    private RelativeLayout top;
    private LinearLayout.LayoutParams bottomParams;
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
    }
    private void initView() {
        int page = getIntent().getIntExtra("key_page", 0);
        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        container = findViewById(R.id.container);
        bottomParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        Bundle bundle = new Bundle();
        bundle.putInt("key_page", page);
        bundle.putBoolean("key_show_order_list_fragment_top", false);
        OrderListFragment fragment = OrderListFragment.newInstance(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(container.getId(), fragment)
                .commitAllowingStateLoss();

    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.topMargin = notchProperty.getNotchHeight() + 20 ;
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int contentFullScreenHeight, boolean optFullScreen, int navBarHeight) {
                OrderActivity.this.navBarHeight = navBarHeight;
            }
        });


    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            container.setLayoutParams(bottomParams);
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==back.getId()){
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
