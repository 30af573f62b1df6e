/*
 * Settings screen where the user can toggle the tab-bar sound and push notifications, clear the
 * cache, open the about page or go to the app's store page, with a test area shown only to admins.
 * onCreate looks up the views and wires the preference-backed switches, then initData reads the
 * admin flag. The window callbacks pad the layout for a notch and a navigation bar:
 * onAttachedToWindow stores navBarHeight, and onWindowFocusChanged applies it. Both switches write
 * their state through SPUtils. FileManager clears the cache and is released in onDestroy.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.kot.KotlinCompat;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class GeneralActivity extends SwipeBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private Activity context;

    private ViewGroup root;
    private RelativeLayout top;
    private LinearLayout.LayoutParams bottomParams;
    private View bottomView;

    private LinearLayout testArea;
    private TextView tvTestHeader;
    private LinearLayout llGoToTest;

    /**
     * Navigation bar height reported by ImmersiveHelper's callback. It stays 0 until that callback
     * runs, and onWindowFocusChanged uses it as a bottom margin.
     */
    private int navBarHeight;

    private Switch enableSound;
    private ImageView back;
    private LinearLayout cleanCache;
    private LinearLayout aboutUs;

    private LinearLayout giveFive;

    /**
     * Read from the is_admin preference in initData, with a default of 0. Only the value 1 shows
     * the test area and allows the bottom padding.
     */
    private int isAdmin;

    //推送通知开关
    private Switch use_notic_switch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        // initViews has to run first, because initData writes to testArea and tvTestHeader, which
        // initViews looks up.
        initViews();
        initData();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Adds the notch height plus 20 to the existing margin. With a notch height of
                    // 80 and a current margin of 10, the margin becomes 110.
                    params.topMargin+=(notchProperty.getNotchHeight())+20 ;
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNot, int navBarHeight) {
                // Kept on the activity so onWindowFocusChanged can apply it later.
                GeneralActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LogUtils.d(this.getClass().getSimpleName(),"isAdmin: "+isAdmin);

        // Padding is applied only when all three conditions hold: the device has a notch, a
        // navigation bar is showing and the user is an admin. bottomView's bottom margin then
        // equals navBarHeight.
        if (ImmersiveHelper.hasNotch(this)) {
            if (NavigationBarHelper.isNavBarShow(this) && isAdmin==1) {
                bottomParams.bottomMargin = navBarHeight;
                bottomView.setLayoutParams(bottomParams);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking. onPageStart here pairs with onPageEnd in onPause under the same
        // canonical class name.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void initViews(){
        this.context = this;

        root = findViewById(R.id.root);
        top = findViewById(R.id.top);

        back = findViewById(R.id.back);
        back.setOnClickListener(this );

        enableSound = findViewById(R.id.setting_sound);
        // Sound defaults to on when key_tab_bar_sound has never been written. The listener is
        // attached after setChecked, so this initial value is not written back.
        enableSound.setChecked(SPUtils.getBoolean(this,"key_tab_bar_sound",true));
        enableSound.setOnCheckedChangeListener(this);

        cleanCache = findViewById(R.id.clean_cache);
        aboutUs = findViewById(R.id.about_us);
        cleanCache.setOnClickListener(this);
        aboutUs.setOnClickListener(this );

        giveFive = findViewById(R.id.give_five);
        giveFive.setOnClickListener(this);

        testArea = findViewById(R.id.ll_test);
        tvTestHeader = findViewById(R.id.text_test_header);
        llGoToTest = findViewById(R.id.ll_go_to_test);
        llGoToTest.setOnClickListener(this);

        bottomView = findViewById(R.id.bottom_view);
        // The cast requires bottom_view's parent to be a LinearLayout. These params are changed in
        // place later in onWindowFocusChanged.
        bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
        use_notic_switch = (Switch) findViewById(R.id.use_notic_switch);
        use_notic_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("use_notic_switch","isChecked-->"+isChecked);
                // Set on every change in either direction, marking that the notification setting
                // has been touched.
                SPUtils.putBoolean(context, "notifications_is_change",true);
                if (isChecked){
                    // Turning on persists the choice, reports app start to PushAgent and then
                    // enables push. The callbacks only log, so the stored flag stays true even if
                    // enabling fails.
                    SPUtils.putBoolean(context, "notifications_on_and_off",true);
                    PushAgent.getInstance(context).onAppStart();
                    PushAgent.getInstance(context).enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.i("use_notic_switch","通知开启成功");
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtils.i("use_notic_switch","通知开启失败"+s+","+s1);
                        }
                    });
                }else {
                    // Turning off persists false before disabling push. As with enabling, a
                    // failure is only logged and the flag is not restored.
                    SPUtils.putBoolean(context, "notifications_on_and_off",false);
                    PushAgent.getInstance(context).disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.i("use_notic_switch","成功关闭通知");
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtils.i("use_notic_switch","关闭通知失败 s:"+s+",s1:"+s1);
                        }
                    });
                }
            }
        });
        LogUtils.d("use_notic_switch","NOTIFICATION_ON_AND_OFF-->"+SPUtils.getBoolean(context,"notifications_on_and_off",false));
        // The listener is already attached here. setChecked fires it whenever the stored value
        // differs from the switch's current checked state, which re-writes both preferences and
        // calls enable or disable again.
        if (SPUtils.getBoolean(context,"notifications_on_and_off",false)){

            use_notic_switch.setChecked(true);
        }else {
            use_notic_switch.setChecked(false);
        }

    }

    private void initData(){

        isAdmin = SPUtils.getInt(this,"is_admin",0);

        if (isAdmin == 1) {
            testArea.setVisibility(View.VISIBLE);
        } else {
            testArea.setVisibility(View.GONE);
        }

        // Appends the user id to the header text from the layout. A header of "Test" with user id
        // "42" becomes "Test 42", and an unset id leaves "Test " with a trailing space.
        String header = tvTestHeader.getText().toString();
        String user_id = SPUtils.getString(this, "user_id", "");
        tvTestHeader.setText( header + " " + user_id );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.give_five:
                // Opens the store page for this app's own package name.
                KotlinCompat.goToAppStore(this, getApplication().getPackageName() );

                Log.d("give_five",getApplication().getPackageName());
                break;

            case R.id.clean_cache:
                cleanCache();
                break;

            case R.id.about_us:
                startActivity(new Intent(context, AboutActivity.class));
                context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.back:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    /**
     * filesSize arrives as a numeric string in MB, and parseDouble throws NumberFormatException on
     * anything else. "0" and "0.00" both equal 0.0 and show the no-cache message, while "1.5"
     * shows the cleared message with 1.5MB.
     */
    private void cleanCache() {
        FileManager.with(this).clearCache((list, filesSize) ->
        {
            String clearInfo = "";

            if (Double.parseDouble(filesSize) == 0.0) {
                clearInfo = "当前没有缓存";
            } else {
                clearInfo = "已清理" + filesSize + "MB";
            }

            Toast.makeText(context, clearInfo, Toast.LENGTH_LONG).show();
        });

    }

    @Override
    public void onBackPressed() {
        // Result code 1 goes back to the starting activity. super is not called, so finish plus
        // the slide-out animation replace the default back handling.
        setResult(1);
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases FileManager, which cleanCache obtains through FileManager.with(this).
        FileManager.release();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Persists the sound switch. enableSound is the only switch using this activity as its
        // listener; the notification switch has its own.
        SPUtils.putBoolean(this,"key_tab_bar_sound",b);
    }
}
