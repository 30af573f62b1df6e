package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private ImageView musicBtn;
    private RelativeLayout.LayoutParams musicBtnParams;
    
    private ImageView topFloatingShare;
    private FrameLayout.LayoutParams topFloatingShareLayoutParams;
    private ImageView topInfoShareTop;
    private FrameLayout.LayoutParams topInfoShareLayoutParams;

    private RCImageView back_btn;
    private FrameLayout.LayoutParams backParams;

    private int navBarHeight;
    private int topH;

    private RelativeLayout top;
    private FrameLayout.LayoutParams topParams;
    private RelativeLayout.LayoutParams topBoxParams;

    private LinearLayout top10top;
    private LinearLayout.LayoutParams top10Params;
    private LinearLayout top10Nav;
    private LinearLayout.LayoutParams top10NavParams;

    /***********  Timer ***************/
    // 红包定时器
    private Timer mTimer;
    private LinearLayout hundred_yuan_subsidy;
    TextView dayText;
    TextView hourText;
    TextView minText;
    TextView secondText;
    LinearLayout deadTimeLin;
    TextView dayUnitText;
    LinearLayout timeOverLin;

    /***********  底部留资模块 ***************/
    private LinearLayout.LayoutParams bottomParams;
    private RelativeLayout bottomBox; //底部留资模块bottomBox
    FrameLayout.LayoutParams llTicketComplainLp;

    /***********  弹窗 ***************/

    /*红包*/
    LinearLayout hunderdDialog;

    /*零购*/
    LinearLayout zeroDialog;

    /***********  购买入口 ***************/
    private TextView bt_float_buy;
    LinearLayout end_buy;

    private boolean btnClick = true;

    /**
     * One listener serves three views, told apart by id. The intent is built first but is only
     * started by two of the branches.
     */
    View.OnClickListener hundredClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, MyBoxActivity.class);

            int vid = v.getId();
            if (vid == R.id.close_hundred_dialog) {
                hunderdDialog.setVisibility(View.GONE);
            } else if (vid == R.id.hd_btn_text) {
                // optString gives an empty string for a missing key, so the length test decides.
                // Without pop_url the buy button is clicked, or its text is shown as a toast when
                // btnClick is false.
                if (bonusData.optString("pop_url") != null && bonusData.optString("pop_url").length() > 0) {
                    intent.putExtra("url", bonusData.optString("pop_url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    if (btnClick) {
                        bt_float_buy.performClick();
                    } else {
                        ToastUtils.showToast(activity, bt_float_buy.getText().toString());
                    }
                }
                // The dialog closes whichever branch ran.
                hunderdDialog.setVisibility(View.GONE);
            } else if (vid == R.id.hundred_yuan_subsidy) {
                intent.putExtra("url", bonusData.optString("url"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    };
    boolean canShowVideoBox = false;

    /* 是否点击了隐藏视频 */
    boolean isVideoClose = false;
    private long mDay = 0;
    private long mHour = 0;
    private long mMin = 0;
    private long mSecond = 0;
    private Handler timeDeadHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //判断活动是否过期
                if (mDay < 0 && mHour < 0 && mMin < 0 && mSecond < 0) {
                    timeOverLin.setVisibility(View.VISIBLE);
                    deadTimeLin.setVisibility(View.GONE);
                }
                computeTime();
                // Once hidden, the day views are never shown again by this handler.
                if (mDay <= 0) {
                    dayText.setVisibility(View.GONE);
                    dayUnitText.setVisibility(View.GONE);
                }
                dayText.setText(String.valueOf(mDay));
                hourText.setText(getTv(mHour));
                minText.setText(getTv(mMin));
                secondText.setText(getTv(mSecond));
                // The timer stops when every part is exactly zero.
                if (mSecond == 0 && mDay == 0 && mHour == 0 && mMin == 0) {
                    mTimer.cancel();
                }
            }
        }
    };
    int isInitVipAct = 0;
    int vip_first = 0;
    boolean isZero = false;
    View.OnClickListener zeroClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zero_btn_parent:
                    zeroDialog.setVisibility(View.VISIBLE);
                    break;
                case R.id.zero_normal_btn_parent:
                    bt_float_buy.performClick();
                    break;
                case R.id.zero_dialog:
                    zeroDialog.setVisibility(View.GONE);
                    break;
                case R.id.zero_choose_btn:
                    zeroDialog.setVisibility(View.GONE);
                    // performClick runs the buy listener synchronously, so isZero is already true
                    // when that listener runs.
                    isZero = true;
                    bt_float_buy.performClick();
                    break;
            }
        }
    };

    /***********  倒计时入口 ***************/
    private Timer mTimer294;
    TextView dayText294;
    TextView hourText294;
    TextView minText294;
    TextView secondText294;
    TextView dayUnitText294;
    private long mDay294 = 0;
    private long mHour294 = 0;
    private long mMin294 = 0;
    private long mSecond294 = 0;
    private Handler timeDeadHanler294 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //判断活动是否过期
                if (mDay294 < 0 && mHour294 < 0 && mMin294 < 0 && mSecond294 < 0) {
                    bt_float_buy.setVisibility(View.VISIBLE);
                    end_buy.setVisibility(View.GONE);
                }
                computeTime294();
                if (mDay294 <= 0) {
                    dayText294.setVisibility(View.GONE);
                    dayUnitText294.setVisibility(View.GONE);
                }
                dayText294.setText(mDay294 + "");
                hourText294.setText(getTv(mHour294));
                minText294.setText(getTv(mMin294));
                secondText294.setText(getTv(mSecond294));
                if (mSecond294 == 0 && mDay294 == 0 && mHour294 == 0 && mMin294 == 0) {
                    mTimer294.cancel();
                }
            }
        }
    };
    /**
     * Keyed by list position; the inner keys "hour", "min" and "sec" are the ones read by
     * timeDeadHanler311.
     */
    private HashMap<Integer, HashMap<String, Long>> timeDate = new HashMap<>();
    int size;
    JSONObject bonusData;  //红包对象
    private Handler timeDeadHanler311 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The position of the row to refresh comes in the message's data bundle.
                int position = msg.getData().getInt("position");
                computeTime311(position);
                for (int i = 0; i < countDownTimeList.size(); i++) {
                    TextView tv = countDownTimeList.get(position);
                    String tv1 = getTv(timeDate.get(position).get("hour"));
                    String tv2 = getTv(timeDate.get(position).get("min"));
                    String tv3 = getTv(timeDate.get(position).get("sec"));
                    tv.setText("距结束: " + tv1 + ":" + tv2 + ":" + tv3);
                }
            }
        }
    };

    boolean haveService = false;

    List<LinearLayout> questionDetailArray = new ArrayList<>();

    private int currentPos = -1;

    /**********限时活动***************/
    HashMap<Integer, TextView> countDownTimeList = new HashMap<>();
    private int countDownTimeListSize = 0;
    int atlasNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // already uses it.
        setTheme(R.style.app_theme_1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        
        StringHelper.latLngProtection(activity);

        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LogUtils.d("onAttachedToWindow", "notchProperty");
                int notchHeight = property.getNotchHeight();
                // Margins are increased, not assigned, so each view moves down by the notch height
                // on top of the margin it had from the layout.
                backParams.topMargin += notchHeight;
                musicBtnParams.topMargin += notchHeight;
                topFloatingShareLayoutParams.topMargin += notchHeight;
                // This share button goes 40dp lower than the floating one; with a notch of 80px at
                // density 2 its margin grows by 80 + 80 = 160px.
                topInfoShareLayoutParams.topMargin += DensityUtils.dp2px(activity, 40) + notchHeight;

                musicBtn.setLayoutParams(musicBtnParams);
                back_btn.setLayoutParams(backParams);
                topFloatingShare.setLayoutParams(topFloatingShareLayoutParams);
                topInfoShareTop.setLayoutParams(topInfoShareLayoutParams);

                //动态设置顶部图片的高度
                topParams.height += notchHeight;
                // topH holds the header height after it grew, e.g. 400px plus an 80px notch gives
                // 480px.
                topH = topParams.height;
                // The box grows by the whole new header height (480px in the example), not only by
                // the notch.
                topBoxParams.height += topH;
                // Vertical centring is dropped once the box is taller, and only horizontal
                // centring is kept.
                topBoxParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                topBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The padding keeps the header content below the notch while the header itself
                // extends under it.
                top.setPadding(0, notchHeight, 0, 0);
                top.setLayoutParams(topParams);

                // The two top10 spacers are set to exactly the notch height rather than added to.
                top10Params.height = notchHeight;
                top10top.setLayoutParams(top10Params);
                top10NavParams.height = notchHeight;
                top10Nav.setLayoutParams(top10NavParams);
            }
        }, false, (height, visible, navBarHeight) -> {
            // Kept for onWindowFocusChanged; until this callback runs the value stays 0.
            DetailActivity.this.navBarHeight = navBarHeight;

            LogUtils.d("onAttachedToWindow", "hasNotch");
            // Same shifts as the notch branch, with the status bar height in place of the notch
            // height. This runs only when hasNotch reports no notch.
            if (!ImmersiveHelper.hasNotch(activity)) {
                musicBtnParams.topMargin += height;
                backParams.topMargin += height;

                topFloatingShareLayoutParams.topMargin += height;
                topInfoShareLayoutParams.topMargin += DensityUtils.dp2px(activity, 40) + height;

                musicBtn.setLayoutParams(musicBtnParams);
                back_btn.setLayoutParams(backParams);
                topFloatingShare.setLayoutParams(topFloatingShareLayoutParams);
                topInfoShareTop.setLayoutParams(topInfoShareLayoutParams);

                //动态设置顶部图片的高度
                topParams.height += height;
                topH = topParams.height;
                topBoxParams.height += topH;
                topBoxParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                topBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                top.setPadding(0, height, 0, 0);
                top.setLayoutParams(topParams);

                top10Params.height = height;
                top10top.setLayoutParams(top10Params);
                top10NavParams.height = height;
                top10Nav.setLayoutParams(top10NavParams);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (NavigationBarHelper.isNavBarShow(this)) {
            // The bottom views are lifted only while the navigation bar is shown; otherwise their
            // margins keep their previous values.
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);

            llTicketComplainLp.bottomMargin = navBarHeight;
        }
    }
}
