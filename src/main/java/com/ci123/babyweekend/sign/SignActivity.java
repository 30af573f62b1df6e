/*
 * Shows a daily sign-in popup with a ten-day reward grid and lets the user sign in for today.
 * initViews sizes the box, binds the ten cells of each kind into parallel lists, then calls
 * initData, which fills the cells and the button from a JSON object cached under "user_sign_date",
 * and finally showBox slides the box in. Tapping the sign button runs sign(), whose network
 * callback marks today's cell, writes the change back to the cache and records the outcome in the
 * "is_checked" preference. Close, back and a result of 2 from FishballActivity all go through
 * hideBox, whose animation end finishes the activity. The fields curDay, curSign, isSign and
 * nextCoin are set by initData and read or changed by the sign callback.
 */
package com.ci123.babyweekend.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到
 */
public class SignActivity extends NBaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is used as the Context and Activity in listeners and callbacks.
     */
    private Activity activity;
    private LinearLayout contentBox; // 弹窗内容盒子
    private LinearLayout content; // 弹窗内容区域
    private ImageView closeBtn; // 关闭按钮
    private TextView signBtn; // 立即签到按钮
    private TextView myBtn; // 我的鱼丸按钮
    private TextView signTip; // 签到提示

    /**
     * The five lists are parallel: position i in each holds the views for day i+1, so the order of
     * the add calls in initViews must match the day order that initData and sign index by.
     */
    private List<TextView> dayList = new ArrayList<>();
    private List<TextView> coinList = new ArrayList<>();
    private List<SignOkView> okList = new ArrayList<>();
    private List<ImageView> iconList = new ArrayList<>();
    private List<ImageView> quanList = new ArrayList<>();

    /**
     * Stays null when the cache cannot be read; sign later edits this same object and saves it
     * back.
     */
    private JSONObject signData;

    private TextView day_1,day_2,day_3,day_4,day_5,day_6,day_7,day_8,day_9,day_10;
    private TextView coin_1,coin_2,coin_3,coin_4,coin_5,coin_6,coin_7,coin_8,coin_9,coin_10;
    private ImageView icon_1,icon_2,icon_3,icon_4,icon_5,icon_6,icon_7,icon_8,icon_9,icon_10;
    private SignOkView ok_1,ok_2,ok_3,ok_4,ok_5,ok_6,ok_7,ok_8,ok_9,ok_10;
    private ImageView quan_1,quan_2,quan_3,quan_4,quan_5,quan_6,quan_7,quan_8,quan_9,quan_10;

    /**
     * One-based number of the current day taken from "cur_day"; its cell sits at list position
     * curDay-1, and 0 means no cached data.
     */
    private int curDay = 0;
    /**
     * True once today is signed, either from the cache or after a successful request; sign() then
     * does nothing.
     */
    private boolean curSign = false;
    /**
     * True while a sign request is in flight, so a second tap only shows a toast instead of
     * posting again.
     */
    private boolean isSign = false;
    /**
     * Reward shown as tomorrow's on the button; it keeps the default of 1 when the current day is
     * the last entry.
     */
    private int nextCoin = 1;


    @Override
    protected int getContentId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initViews() {
        activity = this;
        // Records in preferences that the popup has been shown.
        SPUtils.putBoolean(activity,"is_sign_show",true);
        contentBox = findViewById(R.id.content_box);
        content = findViewById(R.id.content);
        // The box is the screen width minus 60dp, and its height keeps a 610:906 ratio; for
        // example a 1080 px screen at density 3 gives 1080-180 = 900 px wide and 900*906/610 =
        // 1336 px high after integer division.
        final int windowWidth = DeviceUtils.getScreenWidth(activity)-DensityUtils.dp2px(activity,60);
        final int windowHeight = windowWidth*906/610;
        content.getLayoutParams().width = windowWidth;
        content.getLayoutParams().height = windowHeight;
        content.requestLayout();
        closeBtn = findViewById(R.id.close_btn);
        signBtn = findViewById(R.id.sign_btn);
        myBtn = findViewById(R.id.my_coin_btn);
        signTip = findViewById(R.id.my_sign_tip);

        closeBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        myBtn.setOnClickListener(this);
        // The extra defaults to 1, so the button stays visible unless the caller passes 0.
        if (getIntent().getIntExtra("show_my_btn",1) == 0){
            myBtn.setVisibility(View.GONE);
        }

        day_1 = findViewById(R.id.day_1);
        day_2 = findViewById(R.id.day_2);
        day_3 = findViewById(R.id.day_3);
        day_4 = findViewById(R.id.day_4);
        day_5 = findViewById(R.id.day_5);
        day_6 = findViewById(R.id.day_6);
        day_7 = findViewById(R.id.day_7);
        day_8 = findViewById(R.id.day_8);
        day_9 = findViewById(R.id.day_9);
        day_10 = findViewById(R.id.day_10);

        dayList.add(day_1);
        dayList.add(day_2);
        dayList.add(day_3);
        dayList.add(day_4);
        dayList.add(day_5);
        dayList.add(day_6);
        dayList.add(day_7);
        dayList.add(day_8);
        dayList.add(day_9);
        dayList.add(day_10);

        coin_1 = findViewById(R.id.coin_1);
        coin_2 = findViewById(R.id.coin_2);
        coin_3 = findViewById(R.id.coin_3);
        coin_4 = findViewById(R.id.coin_4);
        coin_5 = findViewById(R.id.coin_5);
        coin_6 = findViewById(R.id.coin_6);
        coin_7 = findViewById(R.id.coin_7);
        coin_8 = findViewById(R.id.coin_8);
        coin_9 = findViewById(R.id.coin_9);
        coin_10 = findViewById(R.id.coin_10);

        // The font is loaded from assets once and shared by all ten reward labels.
        Typeface tp = Typeface.createFromAsset(activity.getAssets(),"cw_number.ttf");
        coin_1.setTypeface(tp);
        coin_2.setTypeface(tp);
        coin_3.setTypeface(tp);
        coin_4.setTypeface(tp);
        coin_5.setTypeface(tp);
        coin_6.setTypeface(tp);
        coin_7.setTypeface(tp);
        coin_8.setTypeface(tp);
        coin_9.setTypeface(tp);
        coin_10.setTypeface(tp);

        coinList.add(coin_1);
        coinList.add(coin_2);
        coinList.add(coin_3);
        coinList.add(coin_4);
        coinList.add(coin_5);
        coinList.add(coin_6);
        coinList.add(coin_7);
        coinList.add(coin_8);
        coinList.add(coin_9);
        coinList.add(coin_10);

        ok_1 = findViewById(R.id.ok_1);
        ok_2 = findViewById(R.id.ok_2);
        ok_3 = findViewById(R.id.ok_3);
        ok_4 = findViewById(R.id.ok_4);
        ok_5 = findViewById(R.id.ok_5);
        ok_6 = findViewById(R.id.ok_6);
        ok_7 = findViewById(R.id.ok_7);
        ok_8 = findViewById(R.id.ok_8);
        ok_9 = findViewById(R.id.ok_9);
        ok_10 = findViewById(R.id.ok_10);

        okList.add(ok_1);
        okList.add(ok_2);
        okList.add(ok_3);
        okList.add(ok_4);
        okList.add(ok_5);
        okList.add(ok_6);
        okList.add(ok_7);
        okList.add(ok_8);
        okList.add(ok_9);
        okList.add(ok_10);

        icon_1 = findViewById(R.id.icon_1);
        icon_2 = findViewById(R.id.icon_2);
        icon_3 = findViewById(R.id.icon_3);
        icon_4 = findViewById(R.id.icon_4);
        icon_5 = findViewById(R.id.icon_5);
        icon_6 = findViewById(R.id.icon_6);
        icon_7 = findViewById(R.id.icon_7);
        icon_8 = findViewById(R.id.icon_8);
        icon_9 = findViewById(R.id.icon_9);
        icon_10 = findViewById(R.id.icon_10);

        iconList.add(icon_1);
        iconList.add(icon_2);
        iconList.add(icon_3);
        iconList.add(icon_4);
        iconList.add(icon_5);
        iconList.add(icon_6);
        iconList.add(icon_7);
        iconList.add(icon_8);
        iconList.add(icon_9);
        iconList.add(icon_10);

        quan_1 = findViewById(R.id.quan_1);
        quan_2 = findViewById(R.id.quan_2);
        quan_3 = findViewById(R.id.quan_3);
        quan_4 = findViewById(R.id.quan_4);
        quan_5 = findViewById(R.id.quan_5);
        quan_6 = findViewById(R.id.quan_6);
        quan_7 = findViewById(R.id.quan_7);
        quan_8 = findViewById(R.id.quan_8);
        quan_9 = findViewById(R.id.quan_9);
        quan_10 = findViewById(R.id.quan_10);

        quanList.add(quan_1);
        quanList.add(quan_2);
        quanList.add(quan_3);
        quanList.add(quan_4);
        quanList.add(quan_5);
        quanList.add(quan_6);
        quanList.add(quan_7);
        quanList.add(quan_8);
        quanList.add(quan_9);
        quanList.add(quan_10);

        // The grid and button are filled before the entrance animation starts, so the box never
        // appears with empty cells.
        initData();
        showBox();

    }



    /**
     * Fills the grid from the cached sign data, sets the button text for today and wires the tip
     * line to a screen picked by its type.
     */
    private void initData(){
        signData = FileUtils.readJsonObjectData(activity,"user_sign_date");
        Log.e("cwt","signData="+signData);
        // Without cached data the cells keep their layout defaults and curDay stays 0, so a later
        // successful sign only updates the preference.
        if (signData == null){
            return;
        }
        curDay = signData.optInt("cur_day");
        final JSONArray dataList = signData.optJSONArray("data");
        // Guards the lookup of tomorrow's reward; with ten entries and curDay 10 the index 10 is
        // past the end, so nextCoin keeps its default.
        if (curDay < dataList.length()){
            nextCoin = dataList.optJSONObject(curDay).optInt("fishball");
        }
        // Entry i of "data" drives the views at list position i, labelled as day i+1.
        for (int i = 0; i< dataList.length();i++){
            JSONObject signDate = dataList.optJSONObject(i);
            TextView dayText = dayList.get(i);
            TextView coinText = coinList.get(i);
            SignOkView okView = okList.get(i);
            ImageView iconImg = iconList.get(i);
            ImageView quanImg = quanList.get(i);
            dayText.setText("第"+(i+1)+"天");
            coinText.setText("+"+signDate.optInt("fishball"));
            if (signDate.optInt("is_sign") == 1){
                okView.setVisibility(View.VISIBLE);
                iconImg.setImageResource(R.drawable.sign_coin_on);
                coinText.setTextColor(Color.parseColor("#282828"));
            }else {
                okView.setVisibility(View.GONE);
                iconImg.setImageResource(R.drawable.sign_coin_off);
                coinText.setTextColor(Color.parseColor("#7f7f7f"));
            }
            // Runs after the signed/unsigned colour, so a reward of 10 or more always gets this
            // colour, whether or not the day is signed.
            if (signDate.optInt("fishball")>=10){
                coinText.setTextColor(Color.parseColor("#ff523b"));
            }
            // Coupon value 2 and value 1 show different badges; any other value hides the badge.
            if (signDate.optInt("coupon") == 2){
                quanImg.setImageResource(R.drawable.sign_quan_10);
                quanImg.setVisibility(View.VISIBLE);
            }else if (signDate.optInt("coupon") == 1){
                quanImg.setImageResource(R.drawable.sign_quan_5);
                quanImg.setVisibility(View.VISIBLE);
            }else {
                quanImg.setVisibility(View.GONE);
            }

            // Only the entry for the current day sets the button: if it is signed, the button
            // shows tomorrow's reward on the off background, otherwise today's reward; if no entry
            // matches, the button keeps its layout text.
            if (i == curDay-1){
                if (signDate.optInt("is_sign") == 1){
                    curSign = true;
                    signBtn.setText("明日签到 +"+nextCoin);
                    signBtn.setBackgroundResource(R.drawable.sign_btn_off);
                }else{
                    curSign = false;
                    signBtn.setText("签到 +"+signDate.optString("fishball"));
                }
            }
        }

        // An absent or empty tips object leaves the tip line as the layout defines it; a type
        // other than 1, 2, 4 or 5 shows the message without a tap action.
        final JSONObject tip = signData.optJSONObject("tips");
        if (tip != null && tip.length()>0){
            signTip.setVisibility(View.VISIBLE);
            signTip.setText(tip.optString("msg"));
            switch (tip.optInt("type")){
                case 1:
                signTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,UserInfoActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                    break;
                case 2:
                    // 跳转鱼丸页面
                signTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,FishballActivity.class);
                        // Request code 1 is the one onActivityResult checks for, so a result from
                        // this screen can close the popup.
                        activity.startActivityForResult(intent,1);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                break;
                case 4:
                    // 跳转地址
                signTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,MyBoxActivity.class);
                        // The tip's "url" field is passed on to MyBoxActivity under the same key.
                        intent.putExtra("url",tip.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                break;
                case 5:
                    // 跳转活动页面
                signTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DetailActivity.class);
                        // For this type the same "url" field of the tip is passed as the activity
                        // id, with origin 13.
                        intent.putExtra("act_id",tip.optString("url"));
                        intent.putExtra("origin", 13);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                break;
            }
        }
    }



    /**
     * 盒子弹出动画
     */
    private void showBox(){
        // Starts 1.2 box heights above the resting place and bounces down over one second; Y moves
        // from -1.2 to 0 and X does not move.
        TranslateAnimation animation = new    TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.2f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        animation.setInterpolator(new BounceInterpolator());
        contentBox.startAnimation(animation);
    }


    /**
     * 盒子撤回动画
     */
    private void hideBox(){
        TranslateAnimation animation = new    TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f);

        // Keeps the box at the end position off-screen; without it the box would jump back into
        // view before finish runs.
        animation.setFillAfter(true);
        animation.setDuration(500);
        // The box pulls back a little before it shoots up 1.5 heights over half a second.
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing waits for the animation end so the exit is seen; every close path
                // relies on this to end the activity.
                goBack();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        contentBox.startAnimation(animation);
    }

    /**
     * 签到调接口
     */
    private void sign(){
        // An already signed day returns silently; only a request in flight gets the toast.
        if (curSign){
            return;
        }
        if (isSign){
            Toast.makeText(activity,"签到中...",Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before posting so taps during the request are blocked; every callback
        // path clears it again.
        isSign = true;
        signBtn.setText("签到中...");

        // A user with no stored id is sent as "0".
        final String userId = SPUtils.getString(activity,"user_id","0");
        // The shared app parameters are added to the query string, and the user id is sent as a
        // form field.
        OkGo.post("http://www.app-server.example/ios/weekend/user_sign_in.php?" +AppUtils.getCommonParams(activity))
                .params("user_id",userId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        final JSONObject json = Utils.strToObject(body);
                        // A body that does not parse as JSON counts as a failure: the flag is
                        // reset so the user can retry and "is_checked" is set false.
                        if (json == null) {
                            isSign = false;
                            signBtn.setText("签到失败");
                            SPUtils.putBoolean(activity,"is_checked",false);
                            return;
                        }

                        // Only ret equal to 1 counts as success; anything else shows the server's
                        // msg as a toast.
                        if (json.optInt("ret") == 1) {
                            isSign = false;
                            curSign = true;
                            signBtn.setText("明日签到 +"+nextCoin);
                            signBtn.setBackgroundResource(R.drawable.sign_btn_off);


                            // With curDay 0 there is no cell to update, so only the preference is
                            // written.
                            if (curDay < 1) {
                                SPUtils.putBoolean(activity,"is_checked",true);
                                return;
                            }
                            // The current day is one-based, so curDay 3 updates the third cell in
                            // each list.
                            TextView coinText = coinList.get(curDay-1);
                            SignOkView okView = okList.get(curDay-1);
                            ImageView iconImg = iconList.get(curDay-1);

                            Log.e("Sign","已签到");
                            SPUtils.putBoolean(activity,"is_checked",true);
                            coinText.setTextColor(Color.parseColor("#282828"));
                            okView.setVisibility(View.VISIBLE);
                            // The tick view is made visible before its check animation starts.
                            okView.startCheck();
                            iconImg.setImageResource(R.drawable.sign_coin_on);
                            try{
                                // The cached entry is marked signed and the whole object is saved,
                                // so the grid shows today as signed when the popup is opened
                                // again.
                                signData.optJSONArray("data").optJSONObject(curDay-1).put("is_sign",1);
                                FileUtils.saveJSONObjectData(activity,"user_sign_date",signData);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        } else {
                            isSign = false;
                            signBtn.setText("签到失败");
                            SPUtils.putBoolean(activity,"is_checked",false);
                            Toast.makeText(activity,json.optString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network or HTTP error resets the flag so the button works again, and
                        // records a failed check.
                        super.onError(call, response, e);
                        SPUtils.putBoolean(activity,"is_checked",false);
                        isSign = false;
                        signBtn.setText("签到失败");
                    }
                });
    }


    @Override
    public void onClick(View view) {
        // Dispatches the three buttons registered in initViews; the "my" button opens the same
        // screen as tip type 2 with the same request code.
        switch (view.getId()){
            case R.id.close_btn:
                hideBox();
                break;
            case R.id.sign_btn:
                sign();
                break;
            case R.id.my_coin_btn:
                Intent intent = new Intent(activity,FishballActivity.class);
                activity.startActivityForResult(intent,1);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 from the screen opened with code 1 is passed on to this activity's caller and
        // closes the popup.
        if(requestCode == 1 && resultCode == 2){
            setResult(2);
            hideBox();
        }
    }

    @Override
    public void onBackPressed() {
        // Back plays the exit animation instead of finishing at once; goBack finishes when it
        // ends.
        hideBox();
    }

    /**
     * Called only from the end of the hide animation; it finishes with a fade-out transition
     * instead of the default one.
     */
    private void goBack(){
        finish();
        overridePendingTransition(R.anim.alpha_null,R.anim.alpha_out);
    }
}
