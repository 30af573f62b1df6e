package com.ci123.babyweekend;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ci123.babyweekend.adam.CircleImageView;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.video.SmallVideoPlayer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one item; each init method takes the server JSON and shows or hides its own
 * block of the layout.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    JSONObject bonusData;
    boolean haveCoupon = false;
    boolean firstCouponDialog = false;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    boolean firstDialog = false;
    boolean isHundredShow = false;
    Handler handler = new Handler();
    boolean isVideoClose = false;

    TextView asNum, sfName, sfAddress, sfTradetime, businessHours;
    LinearLayout allStoreInfo, storeBoxBootom, storeBoxName, storeBoxTime, couponList, getCouponBox, navBox, addressNav, couponBox;

    public void initAllstoreInfo(JSONArray storeArr, JSONObject data) {
        LogUtils.d("initAllstoreInfo", "storeArr-->" + storeArr);
        LogUtils.d("initAllstoreInfo", "data-->" + data);
        allStoreInfo = (LinearLayout) findViewById(R.id.all_store_info);
        storeBoxBootom = (LinearLayout) findViewById(R.id.store_box_bootom);
        storeBoxName = (LinearLayout) findViewById(R.id.store_box_name);
        storeBoxTime = (LinearLayout) findViewById(R.id.store_box_time);
        couponList = (LinearLayout) findViewById(R.id.coupon_list);
        asNum = (TextView) findViewById(R.id.as_num);
        sfName = (TextView) findViewById(R.id.sf_name);
        sfAddress = (TextView) findViewById(R.id.sf_address);
        sfTradetime = (TextView) findViewById(R.id.sf_tradetime);
        businessHours = (TextView) findViewById(R.id.business_hours);
        getCouponBox = (LinearLayout) findViewById(R.id.get_coupon_box);
        couponBox = (LinearLayout) findViewById(R.id.coupon_box);
        navBox = (LinearLayout) findViewById(R.id.nav_box);
        addressNav = (LinearLayout) findViewById(R.id.address_nav);
        if (storeArr.length() >= 1) {
            allStoreInfo.setVisibility(View.VISIBLE);
            // One store shows a generic label; more show the count.
            if (storeArr.length() == 1) {
                asNum.setText("适用门店");
            } else {
                asNum.setText("门店·" + storeArr.length() + "家");
            }
            // Count, array and first store are kept in fields. Only the first store is rendered
            // here.
            storeSize = storeArr.length();
            tempStoreArr = storeArr;
            firstStoreObj = storeArr.optJSONObject(0);
            LogUtils.d("initAllstoreInfo", "firstStoreObj-->" + firstStoreObj);
            if (firstStoreObj != null && firstStoreObj.length() > 0) {
                sfName.setText(firstStoreObj.optString("name"));
                sfAddress.setText(firstStoreObj.optString("juli") + " " + firstStoreObj.optString("address"));
                LogUtils.d("initAllstoreInfo", "sfAddress.getText()-->" + sfAddress.getText());
                // Address is juli + " " + address, so both fields empty gives exactly " ". Any
                // other blank combination does not match and stays visible.
                if (sfAddress.getText() == null || sfAddress.getText().equals(" ")) {
                    navBox.setVisibility(View.GONE);
                    sfAddress.setVisibility(View.GONE);
                }
                if (firstStoreObj.optString("business_hours").equals("")) {
                    businessHours.setVisibility(View.GONE);
                    sfTradetime.setVisibility(View.GONE);
                    // haveCoupon is only set further down by the coupon loop, so here it still
                    // holds the value from before this call (false on the first call).
                    if (!haveCoupon) {
                        storeBoxBootom.setPadding(DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 12));
                    }
                } else {
                    businessHours.setVisibility(View.VISIBLE);
                    sfTradetime.setVisibility(View.VISIBLE);
                    sfTradetime.setText(firstStoreObj.optString("business_hours"));
                }
            }
        } else {
            asNum.setText("0家");
            allStoreInfo.setVisibility(View.GONE);
        }
        LogUtils.d("initAllstoreInfo", "brand--" + data.optString("brand"));
        final JSONObject brandObj = data.optJSONObject("brand");
        // A non-empty brand object replaces the store block with the research entry. Otherwise the
        // store block is shown again when there is at least one store.
        if (brandObj != null && brandObj.length() > 0) {
            allStoreInfo.setVisibility(View.GONE);
            researchLearning.setVisibility(View.VISIBLE);
            rlText.setText(brandObj.optString("title"));
            researchLearning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", brandObj.optString("url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            if (storeArr.length() >= 1) {
                allStoreInfo.setVisibility(View.VISIBLE);
            }
            researchLearning.setVisibility(View.GONE);
        }

        navBox.setOnClickListener(couponClick);
        addressNav.setOnClickListener(couponClick);
        allStoreInfo.setOnClickListener(couponClick);
        // cate 2 with coupons but no stores shows only the bottom box, without the whole-box click
        // listener.
        if (data.optInt("cate") == 2 && data.optJSONArray("coupons") != null && data.optJSONArray("coupons").length() > 0 && storeArr.length() == 0) {
            allStoreInfo.setVisibility(View.VISIBLE);
            storeBoxBootom.setVisibility(View.VISIBLE);
            storeBoxName.setVisibility(View.GONE);
            storeBoxTime.setVisibility(View.GONE);
            allStoreInfo.setOnClickListener(null);
        }
        //优惠券
        JSONArray couponsArr = data.optJSONArray("coupons");
        LogUtils.d("initAllstoreInfo", "couponsArr-->" + couponsArr);
        if (couponsArr != null && couponsArr.length() > 0) {
            int couponSize = couponsArr.length();
            // At most two coupons are rendered however many the array holds.
            if (couponSize > 2) {
                couponSize = 2;
            }
            for (int i = 0; i < couponSize; i++) {
                couponBox.setVisibility(View.VISIBLE);
                haveCoupon = true;
                TextView price, info, vipPrice, vipInfo;
                LayoutInflater inflater = LayoutInflater.from(activity);
                View couponView = inflater.inflate(R.layout.act_coupon_item, null);
                LinearLayout box = (LinearLayout) couponView.findViewById(R.id.box);
                LinearLayout vipBox = (LinearLayout) couponView.findViewById(R.id.vip_box);
                price = (TextView) couponView.findViewById(R.id.price);
                info = (TextView) couponView.findViewById(R.id.info);
                vipPrice = (TextView) couponView.findViewById(R.id.vip_price);
                vipInfo = (TextView) couponView.findViewById(R.id.vip_info);
                // Casting to LinearLayout.LayoutParams requires box and vip_box to sit directly
                // inside a LinearLayout in act_coupon_item.
                LinearLayout.LayoutParams boxParams = (LinearLayout.LayoutParams) box.getLayoutParams();
                LinearLayout.LayoutParams vipBoxParams = (LinearLayout.LayoutParams) vipBox.getLayoutParams();
                JSONObject couponObj = couponsArr.optJSONObject(i);
                LogUtils.d("活动详情", "couponObj-->" + couponObj);
                // coupon_type 5 uses the vip row layout; every other type uses the plain row.
                if (couponObj.optInt("coupon_type") == 5) {
                    box.setVisibility(View.GONE);
                    vipBox.setVisibility(View.VISIBLE);
                    vipPrice.setText("￥" + couponObj.optString("money"));
                    vipInfo.setText(couponObj.optString("name"));
                    // The first coupon drops its XML margins so it sits flush with the list edge.
                    // Later ones keep them.
                    if (i == 0) {
                        vipBoxParams.setMargins(0, 0, 0, 0);
                    }
                } else {
                    box.setVisibility(View.VISIBLE);
                    vipBox.setVisibility(View.GONE);
                    price.setText("￥" + couponObj.optString("money"));
                    info.setText(couponObj.optString("name"));
                    if (i == 0) {
                        boxParams.setMargins(0, 0, 0, 0);
                    }
                }
                box.setOnClickListener(couponClick);
                // Rows are appended. couponList is not cleared here, so each call adds its rows to
                // any already present.
                couponList.addView(couponView);
            }
        } else {
            couponBox.setVisibility(View.GONE);
            haveCoupon = false;
        }
        couponBox.setOnClickListener(couponClick);
    }

    int storeSize;
    JSONArray tempStoreArr;
    JSONObject firstStoreObj;
    TextView cdPrice, cdName, cdAname, cdBtn;
    LinearLayout couponDialog, cdBtnll;
    ImageView cdClose;

    public void couponDialog(JSONObject data) {
        LogUtils.d("couponDialog", "obj-->" + data);
        final JSONObject couponData = data.optJSONObject("act_coupon");
        LogUtils.d("couponDialog", "coupondata-->" + couponData);
        couponDialog = (LinearLayout) findViewById(R.id.coupon_dialog);
        cdPrice = (TextView) findViewById(R.id.cd_price);
        cdName = (TextView) findViewById(R.id.cd_name);
        cdAname = (TextView) findViewById(R.id.cd_aname);
        cdBtn = (TextView) findViewById(R.id.cd_btn);
        cdClose = (ImageView) findViewById(R.id.cd_close);
        cdBtnll = (LinearLayout) findViewById(R.id.cd_btn_ll);
        //弹窗
        if (SPUtils.getString(activity, "coupon_dialog", "") != null && !SPUtils.getString(activity, "coupon_dialog", "").equals("")) {
            firstCouponDialog = MyUtils.compareDate(SPUtils.getString(activity, "coupon_dialog", ""), 1);
        } else {
            firstCouponDialog = true;
        }

        if (couponData != null && couponData.length() > 0 && couponData.optInt("is_show") == 1 && firstCouponDialog) {
            couponDialog.setVisibility(View.VISIBLE);
            JSONArray cda = couponData.optJSONArray("data");
            if (cda != null && cda.length() > 0) {
                final JSONObject cdData = cda.optJSONObject(0);
                cdPrice.setText(cdData.optString("money"));
                cdName.setText(cdData.optString("name"));
                cdAname.setText(couponData.optString("tip"));
                cdBtn.setText(couponData.optString("btn"));
                // The stamp is written in df's "yyyy-MM-dd HH:mm:ss" form, the same string the
                // check above reads back.
                SPUtils.putString(activity, "coupon_dialog", df.format(new Date(System.currentTimeMillis())).toString());
                cdBtnll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", cdData.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        couponDialog.setVisibility(View.GONE);
                    }
                });
                cdClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        couponDialog.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            couponDialog.setVisibility(View.GONE);
        }
    }

    FrameLayout smallVideBox;
    NewVideoView smallVideo;
    ImageView videoClose;
    TextView smallVideoNum;
    boolean canShowVideoBox = false;

    public void hundredSubDialog(JSONObject data) {
        // The preference key is spelled "hundred_sunsidy_dialog" and must match the put below
        // exactly.
        if (SPUtils.getString(activity, "hundred_sunsidy_dialog", "") != null && !SPUtils.getString(activity, "hundred_sunsidy_dialog", "").equals("")) {
            firstDialog = MyUtils.compareDate(SPUtils.getString(activity, "hundred_sunsidy_dialog", ""), 1);
        } else {
            firstDialog = true;
        }
        bonusData = data.optJSONObject("bonus_data");
        if (bonusData != null && bonusData.length() > 0 && bonusData.optInt("is_show") == 1) {
            LogUtils.d("hundredSubDialog", "bonusData-->" + bonusData);
            isHundredShow = true;
            hunderdDialog.setOnClickListener(hundredClick);
            if (firstDialog) {
                // The dialog becomes visible 5 s later. Its contents are filled in right away
                // below, so they are ready before it appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hunderdDialog.setVisibility(View.VISIBLE);
                    }
                }, 5000);
                // Glide.with rejects a destroyed activity, so the load is skipped in that case.
                if (!MyUtils.isDestroy(activity)) {
                    RequestBuilder<?> urlRequest = Glide.with(activity).load(bonusData.optString("store_pic"));
                    urlRequest.placeholder(R.drawable.head_default).into(hsStoreHead);
                }
                hsStoreName.setText(bonusData.optString("store_nm"));
                hsDes.setText(bonusData.optString("desc"));
                hdBtnText.setText(bonusData.optString("btn_msg"));
                closeHundredDialog.setOnClickListener(hundredClick);
                hdBtnText.setOnClickListener(hundredClick);
                // The stamp is only written when the dialog was scheduled, so suppressed visits do
                // not reset the interval.
                SPUtils.putString(activity, "hundred_sunsidy_dialog", df.format(new Date(System.currentTimeMillis())).toString());
            }
            // The entry banner is filled whenever is_show is 1, regardless of the dialog throttle.
            if (!MyUtils.isDestroy(activity)) {
                RequestBuilder<?> urlBuilder = Glide.with(activity).load(bonusData.optString("icon"));
                urlBuilder.placeholder(R.drawable.icon_100).into(hsbIcon);
            }
            hsbDes.setText(bonusData.optString("desc"));
            hundred_yuan_subsidy.setOnClickListener(hundredClick);
        } else {
            hunderdDialog.setVisibility(View.GONE);
            isHundredShow = false;
        }
    }

    private void initSmallVideo(final JSONObject data) {
        final JSONArray shop_video = data.optJSONArray("shop_video");
        final JSONObject video_info = data.optJSONObject("video_info");
        smallVideBox = (FrameLayout) findViewById(R.id.small_vide_box);
        smallVideo = (NewVideoView) findViewById(R.id.small_video);
        smallVideoNum = (TextView) findViewById(R.id.small_video_num);
        videoClose = (ImageView) findViewById(R.id.video_close);
        if (shop_video != null && shop_video.length() > 0) {
            canShowVideoBox = true;
            try {
                // Counter starts at the first clip of N. Only clip 0 is loaded into the preview.
                smallVideoNum.setText("1/" + shop_video.length());
                smallVideo.setVideoURI(Uri.parse(shop_video.getJSONObject(0).optString("url")));
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) smallVideo.getLayoutParams();
                smallVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        lp.height = DensityUtils.dp2px(activity, 110);
                        // Width keeps the video's aspect ratio at a fixed 110dp height,
                        // multiplying before dividing so integer division loses less. E.g.
                        // 1280x720 at density 3: height 330px, width 1280*330/720 = 586px.
                        lp.width = (mp.getVideoWidth() * DensityUtils.dp2px(activity, 110)) / mp.getVideoHeight();
                        smallVideo.setLayoutParams(lp);
                        // The preview plays muted.
                        mp.setVolume(0, 0);
                        smallVideo.requestFocus();
                        smallVideo.start();
                    }
                });
                videoClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smallVideBox.setVisibility(View.GONE);
                        smallVideo.stopPlayback();
                        isVideoClose = true;
                    }
                });
                smallVideBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SmallVideoPlayer.class);
                        intent.putExtra("video_info", video_info.toString());
                        intent.putExtra("shop_video", shop_video.toString());
                        intent.putExtra("act_info", data.toString());
                        try {
                            intent.putExtra("key_video_source", shop_video.getJSONObject(0).optString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 309 is the request code the player's result returns under.
                        activity.startActivityForResult(intent, 309);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            canShowVideoBox = false;
        }
    }

    public void initdeadLine(JSONObject data) {
        String over_dated = data.optString("over_dated");
        // An empty over_dated hides the countdown and starts no timer. Otherwise it must match
        // "yyyy-MM-dd HH:mm:ss".
        if (over_dated.equals("")) {
            deadTimeLin.setVisibility(View.GONE);
        } else {
            deadTimeLin.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowdata = formatter.format(new Date(System.currentTimeMillis()));
            Long startTime, endTime;
            try {
                // Now is formatted and parsed back so both ends go through the same pattern and
                // default time zone, truncated to whole seconds.
                startTime = formatter.parse(nowdata).getTime();
                endTime = formatter.parse(over_dated).getTime();
                getTimeExpend(startTime, endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A new Timer is created on each call that has a deadline.
            mTimer = new Timer();
            startRun();
        }
    }

    private Timer mTimer;

    /**
     * Splits the millisecond gap into day/hour/minute/second fields for the countdown. E.g. diff
     * 90,061,000 ms gives 1 d, 1 h, 1 min, 1 s. 1000*60*60*24 = 86,400,000 still fits in an int.
     */
    private void getTimeExpend(Long timeStart, Long timeEnd) {
        long diff = timeEnd - timeStart;
        long day = diff / (1000 * 60 * 60 * 24);
        long hour = (diff - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minute = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        mDay = day;
        mHour = hour;
        mMin = minute;
        mSecond = second;
    }

    private long mDay = 0;
    private long mHour = 0;
    private long mMin = 0;
    private long mSecond = 0;

    /**
     * Counts down one second, borrowing from minutes, hours and days in turn. The expired state is
     * reached on the tick after 0:0:0:0, when day would go below zero. Fields are then pinned at
     * zero.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                    if (mDay < 0) {
                        mDay = 0;
                        mHour = 0;
                        mMin = 0;
                        mSecond = 0;
                        // Touches views, so it must run on the UI thread. That is why the timer
                        // task sends a message instead of calling this directly.
                        deadTimeLin.setVisibility(View.GONE);
                        timeOverLin.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Pads to two digits: 5 becomes "05", 12 stays "12".
     */
    private String getTv(long time) {
        if (time >= 10) {
            return "" + time;
        } else {
            return "0" + time;
        }
    }

    /**
     * TimerTask runs on the Timer's own thread. The first tick fires at once (delay 0), then every
     * 1000 ms, each as a what=1 message.
     */
    private void startRun() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeDeadHanler.sendMessage(message);
            }
        };
        mTimer.schedule(task, 0, 1000);
    }

    LinearLayout timeOverLin, deadTimeLin;
    CircleImageView hsStoreHead;
    TextView hsStoreName, hsDes, hdBtnText;
    private LinearLayout researchLearning;
    private TextView rlText;
    private LinearLayout hundred_yuan_subsidy;
    TextView hsbDes;
    ImageView hsbIcon;
    ImageView closeHundredDialog;
    LinearLayout hunderdDialog;
}
