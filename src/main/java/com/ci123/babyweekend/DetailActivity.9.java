package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.umeng.analytics.MobclickAgent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;

    private TextView bt_float_buy;
    TextView timeTitle, zdTitle;
    TextView zeroBtn, zeroBtnDes;
    LinearLayout zeroBtnParent;

    LinearLayout zeroNormalBtnParent;
    private LinearLayout zeroBtnBox, payArea;

    private ArrayList<Point> pointList = new ArrayList<>();
    private ArrayList<Point> singlePointList = new ArrayList<>();

    private boolean isBottomShow = false;
    boolean isHundredShow = false;
    TextView zeroChooseBtn;
    LinearLayout zeroDialog, zeroBox;

    private ImageView topInfoShareTop;
    int size;

    /**
     * 零元预约
     */
    public void zeroHoard(JSONObject data) {

        zeroBtn = (TextView) findViewById(R.id.zero_btn);
        zeroBtnDes = (TextView) findViewById(R.id.zero_btn_des);
        zeroBtnParent = (LinearLayout) findViewById(R.id.zero_btn_parent);
        zeroDialog = (LinearLayout) findViewById(R.id.zero_dialog);
        zeroBtnParent.setOnClickListener(zeroClick);
        zeroNormalBtnParent.setOnClickListener(zeroClick);
        zeroDialog.setOnClickListener(zeroClick);

        zdTitle = (TextView) findViewById(R.id.zd_title);
        zeroBox = (LinearLayout) findViewById(R.id.zero_box);
        timeTitle = (TextView) findViewById(R.id.time_title);
        zeroChooseBtn = (TextView) findViewById(R.id.zero_choose_btn);
        zeroChooseBtn.setOnClickListener(zeroClick);


        // The check below reads end_buy, which is only assigned in buyCountdownBtn, so that must
        // run first. While the start countdown is visible, the zero-yuan box stays hidden.
        JSONObject zeroData = data.optJSONObject("free_reserve");
        /*
         * 是否显示零元预约
         * 有预约时间不显示
         */

        if (zeroData != null && zeroData.optInt("is_show") == 1 && end_buy.getVisibility() == View.GONE) {
            LogUtils.d("zeroHoard", "zeroData-->" + zeroData);
            zeroBtnBox.setVisibility(View.VISIBLE);
            bt_float_buy.setVisibility(View.GONE);
            // btn_click 1 enables the button with the orange style. Any other value, including a
            // missing key, disables it with grey.
            if (zeroData.optInt("btn_click") == 1) {
                zeroBtnParent.setBackgroundResource(R.drawable.bg_zero);
                zeroBtn.setTextColor(Color.parseColor("#FF7001"));
                    zeroBtnParent.setEnabled(true);
            } else {
                zeroBtnParent.setBackgroundResource(R.drawable.bg_zero_no);
                zeroBtn.setTextColor(Color.parseColor("#d3d3d3"));
                    zeroBtnParent.setEnabled(false);
            }


            zeroBtn.setText(zeroData.optString("btn_msg"));
            zeroBtnDes.setText(zeroData.optString("btn_tip"));
            JSONObject popData = zeroData.optJSONObject("pop_data");
            if (popData != null && popData.length() > 0) {
                String tip1 = popData.optString("tip1");
                String tip2 = popData.optString("tip2");
                String tip3 = popData.optString("tip3");

                // Only tip2 gets the color. For example, tip1 "ab" and tip2 "cde" give the span
                // [2,5). An empty tip2 gives a zero-length span.
                SpannableString spanText = new SpannableString(tip1 + tip2 + tip3);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeTitle.setText(spanText);

                tip1 = popData.optString("title1");
                tip2 = popData.optString("title2");
                tip3 = popData.optString("title3");
                spanText = new SpannableString(tip1 + tip2 + tip3);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6301")), tip1.length(), tip1.length() + tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                zdTitle.setText(spanText);

                List<String> ruleList = MyUtils.jsonToList(popData.optJSONArray("rule"));
                // Rows are cleared first, so calling this again does not duplicate the rule list.
                zeroBox.removeAllViews();
                for (int i = 0; i < ruleList.size(); i++) {
                    View zeroItemView = LayoutInflater.from(activity).inflate(R.layout.zero_item, zeroBox, false);
                    LinearLayout zeroItem = (LinearLayout) zeroItemView.findViewById(R.id.zero_item);
                    TextView zeroText = (TextView) zeroItemView.findViewById(R.id.zero_item_title);
                    zeroText.setText(ruleList.get(i));
                    zeroBox.addView(zeroItemView);
                    LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) zeroItem.getLayoutParams();
                    // The first rule keeps the layout's own margin, and each later rule gets a
                    // 10dp top gap.
                    if (i != 0) {
                        pa.setMargins(0, DensityUtils.dp2px(activity, 10), 0, 0);
                    }


                }


            }

        } else {
            zeroBtnBox.setVisibility(View.GONE);
        }
    }

    private Timer mTimer294;
    private long mDay294 = 0, mHour294 = 0, mMin294 = 0, mSecond294 = 0;
    //天时分秒
    TextView dayText294, dayUnitText294, hourText294, minText294, secondText294;
    private LinearLayout ll_float_view;
    LinearLayout end_buy;//倒计时



    /**
     * 购买按钮倒计时
     */
    private void buyCountdownBtn(JSONObject jason) {
        dayText294 = (TextView) findViewById(R.id.day_294);
        dayUnitText294 = (TextView) findViewById(R.id.tian_294);
        hourText294 = (TextView) findViewById(R.id.hour_294);
        minText294 = (TextView) findViewById(R.id.mimute_294);
        secondText294 = (TextView) findViewById(R.id.second_294);
        end_buy = (LinearLayout) findViewById(R.id.end_buy);
        if (jason.optInt("not_start") == 1) {  //未开始，显示倒计时
            bt_float_buy.setVisibility(View.GONE);
            isBottomShow = true;
            payArea.setVisibility(View.VISIBLE);
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
            end_buy.setVisibility(View.VISIBLE);

            String startTime = jason.optString("start_dated");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Now is formatted and parsed back with the same pattern, so both times are cut to
            // whole seconds in the same time zone. If start_dated does not parse, the fields keep
            // their earlier values (0 at first), and the timer below still starts.
            String nowTime = sdf.format(new Date(System.currentTimeMillis()));
            try {
                Date d1 = sdf.parse(nowTime);
                Date d2 = sdf.parse(startTime);
                //毫秒转换
                long nowMilli = d1.getTime();
                long startMilli = d2.getTime();
                getTimeExpend294(nowMilli, startMilli);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            mTimer294 = new Timer();
            startRun294();
        } else {//已开始
            bt_float_buy.setVisibility(View.VISIBLE);
            end_buy.setVisibility(View.GONE);
        }
        // The float view is shown in both branches, whether the sale has started or not.
        ll_float_view.setVisibility(View.VISIBLE);
    }

    /**
     * 倒计时计算,多个倒计时计算
     */
    private HashMap<Integer, HashMap<String, Long>> timeDate = new HashMap<>();

    private void getTimeExpend311(Timer mTimer311, Long diff, int index) {


        long mSecond311 = 0;
        long mDay311 = 0;
        long mHour311 = 0;
        long mMin311 = 0;

        // diff 以秒为单位，只拆分为时分秒，天固定为0
        long diffMillis = diff * 1000;
        mHour311 = diffMillis / (1000 * 60 * 60); //时
        mMin311 = diffMillis % (1000 * 60 * 60) / (1000 * 60); //分
        mSecond311 = (diffMillis % (1000 * 60 * 60) % (1000 * 60) / 1000); //秒
        HashMap<String, Long> timeDiff = new HashMap<>();
        timeDiff.put("day", mDay311);
        timeDiff.put("hour", mHour311);
        timeDiff.put("min", mMin311);
        timeDiff.put("sec", mSecond311);
        // Entries are keyed by index, so a repeated index replaces the running countdown's values.
        timeDate.put(index, timeDiff);


        startRun311(mTimer311, index);

    }

    private void startRun311(Timer mTimer311, final int position) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (Long.valueOf(timeDate.get(position).get("sec")) == 0 && Long.valueOf(timeDate.get(position).get("hour")) == 0 && Long.valueOf(timeDate.get(position).get("min")) == 0) {
                    // Timer.cancel called from inside run() lets this run finish, so the message
                    // below is still sent once more. It also stops every other task on the same
                    // Timer, so positions that share one Timer all stop when this position reaches
                    // zero.
                    mTimer311.cancel();
                }
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                message.setData(bundle);
                timeDeadHanler311.sendMessage(message);

            }
        };

        // A delay of 0 makes the first tick fire at once, and later ticks follow every second.
        mTimer311.schedule(task, 0, 1000);

    }

    private void computeTime311(int position) {
        int mSecond311 = Integer.parseInt(timeDate.get(position).get("sec").toString());
        int mMin311 = Integer.parseInt(timeDate.get(position).get("min").toString());
        int mHour311 = Integer.parseInt(timeDate.get(position).get("hour").toString());
        int mDay311 = Integer.parseInt(timeDate.get(position).get("day").toString());

        mSecond311--;
        if (mSecond311 < 0) {
            mMin311--;
            mSecond311 = 59;

            if (mMin311 < 0) {
                mMin311 = 59;
                mHour311 = mHour311 - 1;
                // With the day fixed at 0, an hour that goes below 0 sends the day to -1, which
                // resets everything to zero and does not wrap to 23.
                if (mHour311 < 0) {
                    mHour311 = 23;
                    mDay311 = mDay311 - 1;
                    if (mDay311 < 0) {
                        // 倒计时结束
                        mMin311 = 0;
                        mSecond311 = 0;
                        mHour311 = 0;
                        mDay311 = 0;

                    }
                }

            }
        }

        timeDate.get(position).put("day", Long.valueOf(mDay311));
        timeDate.get(position).put("hour", Long.valueOf(mHour311));
        timeDate.get(position).put("min", Long.valueOf(mMin311));
        timeDate.get(position).put("sec", Long.valueOf(mSecond311));

    }

    private void computeTime294() {
        // This borrows downward second by second. When the day count would go below 0, all fields
        // are set to 0 and the buy button is shown. Every later tick repeats that reset, so the
        // fields stay at zero. It changes views, so it must run on the UI thread and not on the
        // Timer thread.
        mSecond294--;
        if (mSecond294 < 0) {
            mMin294--;
            mSecond294 = 59;

            if (mMin294 < 0) {
                mMin294 = 59;
                mHour294 = mHour294 - 1;
                if (mHour294 < 0) {
                    mHour294 = 23;
                    mDay294 = mDay294 - 1;
                    if (mDay294 < 0) {
                        // 倒计时结束
                        mDay294 = 0;
                        mMin294 = 0;
                        mSecond294 = 0;
                        mHour294 = 0;
                        bt_float_buy.setVisibility(View.VISIBLE);
                        end_buy.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    private void startRun294() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeDeadHanler294.sendMessage(message);

            }
        };
        mTimer294.schedule(task, 0, 1000);
    }

    /**
     * 倒计时计算
     *
     * @param nowTime
     * @param endTime
     */
    private void getTimeExpend294(Long nowTime, Long endTime) {
        // diff is in milliseconds. For example, 90061000 gives 1 day, 1 h, 1 min, 1 s. A start
        // time in the past gives zero or negative parts, and computeTime294 then ends the
        // countdown on its first tick.
        long diff = endTime - nowTime;

        mDay294 = diff / (1000 * 60 * 60 * 24); //天
        mHour294 = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60); //时
        mMin294 = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60); //分
        mSecond294 = (diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000); //秒

    }

    private void loadInvitInfo(final JSONObject jsobObj) {
        if (null != jsobObj){
               /*
                分享框的弹出放在spf内，
                如果没有到第二天，就从spf去拿两个字段：
                share_times 已显示的次数  默认0 ,每显示一次就+1，达到3次就不显示
                share_times_when 什么时候显示的 默认0  是个date

                如果到了第二天，就设置share_times=0，share_times_when设置为现在的时间

                 */
            final SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date start = new Date(System.currentTimeMillis());


            String d = SPUtils.getString(activity, "share_times_when", "0");
            // On the first run the current date is stored, so the difference below starts at 0.
            if (d.equals("0")) {
                SPUtils.putString(activity, "share_times_when", myFmt.format(start));
            }

            long differenceDay = 0;
            try {
                // share_times_when holds a date with no time, which parses to midnight, so any
                // moment on the next calendar day counts as at least one day. For example, 00:10
                // the next day is 24h10m later, which gives 1.
                differenceDay = (start.getTime() - myFmt.parse(SPUtils.getString(activity, "share_times_when", "0")).getTime()) / (1000 * 60 * 60 * 24);
                LogUtils.d("differenceDay", "" + differenceDay);
                if (differenceDay >= 1) {
                    SPUtils.putInt(activity, "share_times", 0);
                    SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            shareTime = SPUtils.getInt(activity, "share_times", 0);

            LogUtils.d("shareTime", "shareTime-->" + shareTime);
            if (jsobObj.optInt("is_show") == 1 && shareTime < 3) {
                // Glide rejects loads for a destroyed activity, so the image load is skipped then,
                // but the animation still runs.
                if (!isDestroy(activity)) {
                    Glide.with(activity).load(jsobObj.optString("pic")).placeholder(R.drawable.icon_fenxiang_shang_text).into(topInfoShareTop);
                }
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimation.setDuration(1000);
                animationSet.addAnimation(scaleAnimation);
                topInfoShareTop.startAnimation(animationSet);
                topInfoShareTop.setVisibility(View.VISIBLE);
                // Each showing counts toward the daily limit of 3 and refreshes the stored date.
                shareTime++;
                SPUtils.putInt(activity, "share_times", shareTime);
                SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                // After 5 s the banner shrinks toward the same pivot, at 80% of its width from the
                // left and at the top, and is hidden.
                android.os.Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationSet animationSet = new AnimationSet(true);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0f);
                        scaleAnimation.setDuration(1000);
                        animationSet.addAnimation(scaleAnimation);
                        topInfoShareTop.startAnimation(animationSet);
                        topInfoShareTop.setVisibility(View.GONE);

                    }
                }, 5000);
                topInfoShareTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击分享
                        SPUtils.putInt(activity, "share_times", 4);
                        // The click stores 4, one past the limit of 3, so the banner stays hidden
                        // until the next day's reset.
                        SPUtils.putString(activity, "share_times_when", myFmt.format(start));

                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", jsobObj.optString("url"));
                        startActivity(intent);
                    }
                });

            } else {
                topInfoShareTop.setVisibility(View.GONE);
            }
        }

    }

    int shareTime;

    LinearLayout llTopStoreList;
    private LinearLayout hundred_yuan_subsidy;

    private void showTopStoreList(JSONArray array, final int classIds) {
        // A null or empty array hides the whole store block.
        if (array == null || array.length() == 0) {
            llTopStoreList.setVisibility(View.GONE);
            return;
        }

        llTopStoreList.setVisibility(View.VISIBLE);
        // The list is cleared first, so reloading does not stack old store rows.
        llTopStoreList.removeAllViews();

        for (int i = 0; i < array.length(); i++) {
            View item = LayoutInflater.from(activity).inflate(R.layout.detail_store_list_top_item, llTopStoreList, false);

            TextView name = (TextView) item.findViewById(R.id.name);
            TextView address = (TextView) item.findViewById(R.id.address);

            LinearLayout phoneLin = (LinearLayout) item.findViewById(R.id.phone_lin);//phone
            LinearLayout navLiln = (LinearLayout) item.findViewById(R.id.nav_lin);//nav
            LinearLayout navJiantou = (LinearLayout) item.findViewById(R.id.right_jiantou);//nav右箭头
            TextView bottomLine = (TextView) item.findViewById(R.id.bottom_line);//nav下划线
            View writing = item.findViewById(R.id.storeDiver);
            writing.setVisibility(View.GONE);
            final View veticalLine = item.findViewById(R.id.vertical_line);

            final JSONObject ob = array.optJSONObject(i);
            final Point currentPoint = new Point();

            LogUtils.d("storeItem", ob.toString());
            name.setText(ob.optString("name"));
            // Each item needs numeric lon and lat. A missing value yields "" and Double.valueOf
            // throws.
            currentPoint.x = Double.valueOf(ob.optString("lon"));
            currentPoint.y = Double.valueOf(ob.optString("lat"));
            currentPoint.name = ob.optString("name");
            currentPoint.address = ob.optString("address");
            final String tel = ob.optString("tel");
            LogUtils.d("门店电话", tel + "");
            LogUtils.d("门店地址", currentPoint.name + "");

            if (!TextUtils.isEmpty(tel)) {
                phoneLin.setVisibility(View.VISIBLE);
                veticalLine.setVisibility(View.VISIBLE);
                phoneLin.setOnClickListener(v -> {
                    new AlertDialog.Builder(this).setTitle("联系商家？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // does not place the call.
                                Intent callIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(callIntent);
                            })
                            .show();
                });

            } else {

                phoneLin.setVisibility(View.GONE);
                veticalLine.setVisibility(View.GONE);
                navLiln.setPadding(0, 0, 0, 0);
            }
            // A 0 longitude or latitude is treated as having no location, so navigation is hidden
            // for that store.
            if (currentPoint.x != 0 && currentPoint.y != 0) {
                navLiln.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pointList.size() > 0) {
                            singlePointList.clear();
                            // singlePointList is shared by all rows, so it is cleared first and
                            // the map gets only the tapped store.
                            singlePointList.add(currentPoint);
                            MobclickAgent.onEvent(activity, "itemMap", "click");
                            Intent intent = new Intent(activity, AmapActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("locations", singlePointList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }

                    }
                });
            } else {
                navLiln.setVisibility(View.GONE);
                veticalLine.setVisibility(View.GONE);

            }


            // The arrow is shown only when the row has neither a phone nor navigation.
            if (TextUtils.isEmpty(tel) && (currentPoint.x == 0 || currentPoint.y == 0)) {
                navJiantou.setVisibility(View.VISIBLE);
            }

            Point po = new Point();
            po.x = Double.valueOf(ob.optString("lon"));
            po.y = Double.valueOf(ob.optString("lat"));
            // A stored value of "0" means the current position is unknown, and a coordinate of 0
            // on either side skips the distance.
            double curLng = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            double curLat = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

            int df = 0;
            if (curLng != 0 && curLat != 0 && po.x != 0 && po.y != 0) {
                // The result is rounded to whole units of 1000. For example, 1499 gives 1 and 1500
                // gives 2. Anything under 500 rounds to 0 and is treated as no distance, so only
                // the address is shown.
                df = (int) Math.round(Utils.GetDistance(po.x, po.y, curLng, curLat) / 1000.0);
            }

            if (df > 0 && ob.optString("address").length() > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(StringHelper.format("%dkm  %s", df, ob.optString("address")));
            } else if (df > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(StringHelper.format("%dkm", df));
            } else if (ob.optString("address").length() > 0) {
                address.setVisibility(View.VISIBLE);
                address.setText(ob.optString("address"));
            } else {
                address.setVisibility(View.GONE);
            }


            //门店的id
            final int othersotre_id = ob.optInt("id");
            final int cate = ob.optInt("cate");
            item.setOnClickListener(v -> {
                Intent intent = new Intent();
                // Only cate 7 opens TenantDetailActivity, and it passes store_id as a String;
                // every other cate passes store_id as an int. Each receiver must read the extra
                // with the matching type.
                if (cate != 7) {
                    LogUtils.d("wherewhere", "StoreDetailActivity");
                    intent.setClass(activity, StoreDetailActivity.class);
                    intent.putExtra("store_id", othersotre_id);
                    intent.putExtra("origin", 17);
                } else {
                    intent.setClass(activity, TenantDetailActivity.class);

                    LogUtils.d("wherewhere", "DetailActivity");
                    intent.putExtra("store_id", String.valueOf(othersotre_id));
                    intent.putExtra("origin", 17);
                }


                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });


            llTopStoreList.addView(item);
        }
    }

}
