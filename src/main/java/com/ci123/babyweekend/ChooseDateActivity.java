/*
 * Lets the user pick a day from a list of months and, for days that have time slots, one slot,
 * then returns the choice to the caller as JSON. The intent's date extra is a JSON array of month
 * objects loaded into data. MonthAdapter renders one MonthView per month and highlights the day
 * given in select_date. A day tap either returns that day at once or, when its time array is
 * non-empty, hands the day to TimeOfDayAdapter and slides up a sheet of slots over a dim overlay.
 * Picking a bookable slot stores it as the day's only time entry and returns, while the overlay
 * and the cancel button slide the sheet away. Both return paths use result code 1 with the JSON in
 * the result extra.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.choosedateview.MonthView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择日期和时间段的界面
 */

public class ChooseDateActivity extends SwipeBaseActivity implements View.OnClickListener {

    private View back;
    private ListView listView;
    private RelativeLayout top;
    private FrameLayout root;
    /**
     * Layout params of root, kept so onWindowFocusChanged can change the bottom margin in place.
     */
    private LinearLayout.LayoutParams rootParams;
    /**
     * Navigation bar height reported by the ImmersiveHelper callback. It stays 0 until that
     * callback runs.
     */
    private int navBarHeight;

    /**
     * Month objects parsed from the date extra. Both adapters and the scroll-to-selection loop
     * read from this list.
     */
    private List<JSONObject> data = new ArrayList<>();
    private List<JSONObject> temData = new ArrayList<>();
    private Activity activity;
    private MonthAdapter adapter;

    private TimeOfDayAdapter timeChooseAdapter;
    private ListView timeListView;
    private LinearLayout llTimeList;
    private View black;
    private LinearLayout btCancel;
    private TextView tvChoosedDate;

    /**
     * Slide-in and slide-out animations for the time sheet. Each is created on first use and
     * reused for later opens and closes.
     */
    private TranslateAnimation animationIn;
    private TranslateAnimation animationOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);

        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                // On notched screens the top bar is pushed down by the notch height plus 20 px so
                // it does not sit under the cutout.
                if (property.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    topParams.topMargin = property.getNotchHeight() + 20;
                    top.setLayoutParams(topParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNavBar, int navBarHeight) {
                ChooseDateActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom margin is applied only when a navigation bar is shown on a notched device,
        // and it uses whatever navBarHeight the optimize callback has stored by then.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            rootParams.bottomMargin = navBarHeight;
            root.setLayoutParams(rootParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void initView() {
        activity = this;
        root = findViewById(R.id.root);
        rootParams = (LinearLayout.LayoutParams) root.getLayoutParams();
        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        listView = findViewById(R.id.listView);
        black = findViewById(R.id.view_black);
        llTimeList = findViewById(R.id.ll_time_list);
        btCancel = findViewById(R.id.bt_cancel);
        tvChoosedDate = findViewById(R.id.tv_choosed_date);
        timeListView = findViewById(R.id.lv_time_listView);

        // A 50 dp grey footer pads the end of the month list so the last month is not flush with
        // the screen edge.
        View vv = new View(activity);
        int h = DensityUtils.dp2px(activity, 50);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                h
        );

        vv.setLayoutParams(params);
        vv.setBackgroundColor(Color.parseColor("#F5F5F5"));
        listView.addFooterView(vv);

        back.setOnClickListener(this);
        black.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        // The preselected day arrives as text in yyyy-MM-dd form. A missing or unparsable value
        // ends in the catch with date null, and the month list then starts with no highlighted
        // day.
        String selectDate = getIntent().getStringExtra("select_date");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = df.parse(selectDate);
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }

        if (date != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            adapter = new MonthAdapter(calendar);
        } else {
            adapter = new MonthAdapter(null);
        }

        listView.setAdapter(adapter);

        Bundle b = getIntent().getExtras();

        String dataStr = b.getString("date");

        // Rows are appended one by one from the array, and the adapter is refreshed because it was
        // attached before the data arrived. A malformed array is logged and leaves the list as
        // parsed so far.
        if (!TextUtils.isEmpty(dataStr)){
            try {
                JSONArray array = new JSONArray(dataStr);
                int length = array.length();
                for (int i = 0; i < length; i++){
                    data.add(array.optJSONObject(i));
                }
                temData = data;
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (date != null){
            // The selected date is written in the same year/month/day Chinese form that the month
            // field is matched against. Every month whose month text is contained in it triggers
            // setSelection, and the loop does not stop early, so the last match decides the scroll
            // position.
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月dd日");
            String month = monthFormat.format(date);

            int size = data.size();
            for (int k = 0; k < size; k++) {
                if (month.contains(data.get(k).optString("month"))) {
                    listView.setSelection(k);
                }
            }
        }

        // The slot adapter starts empty and is filled only through setData when a day with slots
        // is tapped.
        timeChooseAdapter = new TimeOfDayAdapter();
        timeListView.setAdapter(timeChooseAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){    //返回键
            case R.id.back:
                onBackPressed();
                break;
            // Tapping the dim overlay closes the sheet the same way as the cancel button.
            case R.id.view_black:
            case R.id.bt_cancel:
                // On close the sheet slides down by its own height over 200 ms. The views are
                // hidden and the status bar colour restored only in onAnimationEnd, so the sheet
                // stays visible while it moves.
                if (animationOut == null){
                    animationOut = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1);
                    animationOut.setDuration(200);
                    animationOut.setFillAfter(false);
                    animationOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            black.setVisibility(View.GONE);
                            llTimeList.setVisibility(View.GONE);
                            ChooseDateActivity.this.getWindow().setStatusBarColor(Color.parseColor("#f8f8f8"));
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    llTimeList.startAnimation(animationOut);
                } else {
                    // Clearing the old animation first lets the same animation object start again
                    // from the beginning.
                    llTimeList.setAnimation(null);
                    llTimeList.startAnimation(animationOut);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both return paths call this method, including the one delayed by 200 ms. The isFinishing
        // check stops a second back press from running super.onBackPressed and the exit transition
        // again.
        if (activity.isFinishing()) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Stores the given position in currentItemPos and logs it.
     */
    public void changeCurrent(int currentItemPos) {
        this.currentItemPos = currentItemPos;
        LogUtils.d("changeCurrent", "currentItemPos--=>" + this.currentItemPos);
    }

    private int currentItemPos;
    private int currentTimePos;

    /**
     * Caches the row views of one time slot so a recycled row is not searched again with
     * findViewById.
     */
    private class ViewHolder {
        View ll_click;

        public TextView time;
        public ImageView itemChoose;
        public TextView price;
    }
    /**
     * Lists the time slots of one day. setData loads them, getView shades bookable and sold-out
     * slots differently, and a tap on a bookable slot writes the result and leaves the screen.
     */
    private class TimeOfDayAdapter extends BaseAdapter{
        private List<JSONObject> timeList = new ArrayList<>();
        /**
         * Index of the tapped slot, or -1 when nothing is chosen. setData resets it for each new
         * day.
         */
        private int selectPosition = -1;
        private LayoutInflater inflater = LayoutInflater.from(activity);
        /**
         * The day object whose slots are shown. The chosen slot is written back into it as the
         * result.
         */
        private JSONObject cell;

        public TimeOfDayAdapter(){}

        public void setData(JSONObject date){

            cell = date;
            // Slots come from the day's time array. The list is cleared and refilled only when
            // that array is present.
            JSONArray array = date.optJSONArray("time");
            if (array != null){
                timeList.clear();

                int len = array.length();

                for (int i = 0; i < len; i++){
                    timeList.add(array.optJSONObject(i));
                }
            }
            selectPosition = -1;
            notifyDataSetChanged();
        }

        public int getSelectPosition(){
            return selectPosition;
        }

        public JSONObject getCell(){
            return cell;
        }

        @Override
        public int getCount() {
            return timeList.size();
        }

        @Override
        public Object getItem(int i) {
            return timeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.choose_ticket_time_of_day, null);
                holder.ll_click = view.findViewById(R.id.ll_click);
                holder.time = view.findViewById(R.id.time);
                holder.itemChoose = view.findViewById(R.id.item_choose);
                holder.price = view.findViewById(R.id.price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            final JSONObject obj = timeList.get(position);
            holder.time.setText(obj.optString("time"));

            //价格（会员价或普通价）
            if (MyUtils.getIsVip() == 1 && obj.optDouble("vip_price") >= 0){
                holder.price.setText("¥ " + obj.optString("vip_price"));
            } else {
                holder.price.setText("¥ " + obj.optString("price"));
            }

            //判断是否还有票

            if (obj.optInt("remain") > 0){
                holder.price.setTextColor(Color.parseColor("#222222"));
                holder.time.setTextColor(Color.parseColor("#222222"));

                holder.ll_click.setTag(position);
                holder.ll_click.setOnClickListener(listener);

                // The chosen slot is marked with the check image and blue text, overriding the
                // dark colours set just above.
                if (selectPosition == position){
                    holder.itemChoose.setImageResource(R.drawable.time_choose_yes);
                    holder.time.setTextColor(Color.parseColor("#11ABDD"));
                    holder.price.setTextColor(Color.parseColor("#11ABDD"));
                }
            } else {
                holder.price.setTextColor(Color.parseColor("#C1C1C1"));
                holder.time.setTextColor(Color.parseColor("#C1C1C1"));
                holder.ll_click.setOnClickListener(null);
            }
            return view;
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("ChooseDateActivity", "TimeOfDayAdapter");
                // The row's position comes from the tag set in getView. It is checked against the
                // current list, because the list may have been replaced since that row was bound.
                int position = Integer.parseInt(v.getTag().toString());

                if (position >= 0 && position < timeList.size()){
                    selectPosition = position;
                    notifyDataSetChanged();

                    if (selectPosition >= 0){

                        // With no day loaded there is nothing to return, so the sheet is only
                        // hidden and the status bar colour restored.
                        if (cell == null){
                            black.setVisibility(View.GONE);
                            llTimeList.setVisibility(View.GONE);
                            ChooseDateActivity.this.getWindow().setStatusBarColor(Color.parseColor("#f8f8f8"));
                        } else {

                            Intent intent = new Intent();
                            // The day's time array is replaced with a one-element array holding
                            // only the chosen slot. For example, a day with three slots where the
                            // second is tapped returns that day with just the second slot, under
                            // the result extra with code 1.
                            JSONArray mArray = new JSONArray();
                            try {
                               mArray.put(0, timeList.get(selectPosition));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mArray.length() > 0){
                                try {
                                    cell.put("time", mArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("result", cell.toString());
                                setResult(1, intent);
                                onBackPressed();
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * Renders one MonthView per month object in data and tracks the selected day. On
     * notifyDataSetChanged every visible month redraws its highlight from selecteDate.
     */
    private class MonthAdapter extends BaseAdapter{

        /**
         * The highlighted day, or null when none was given or parsed.
         */
        private Calendar selecteDate;

        public MonthAdapter(Calendar date){
            selecteDate = date;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private MonthView.Listener listener = new MonthView.Listener() {
            @Override
            public void handleClick(JSONObject obj) {
                if (obj != null){

                    // Whether the day has a non-empty time array decides between opening the slot
                    // sheet and returning the day at once.
                    JSONArray array = obj.optJSONArray("time");

                    LogUtils.d("ChooseDateActivity", "MonthAdapter");
                    LogUtils.d("ChooseDateActivity", obj.toString());

                    if (array != null && array.length() > 0) {
                        // JSON months count from 1 and Calendar months from 0, hence the minus
                        // one: month 5 becomes Calendar.MONTH 4, which is May.
                        Calendar click = new GregorianCalendar(obj.optInt("year"), obj.optInt("month") - 1, obj.optInt("day"));
                        selecteDate = click;
                        notifyDataSetChanged();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String res = sdf.format(click.getTime());
                        Calendar cal = Calendar.getInstance();
                        // A day counts as today only when year, month and day of month all match
                        // the current date. Any other day is labelled with its short weekday name
                        // in the default locale.
                        boolean isToday = (click.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                                && click.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                                && click.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH));

                        if (isToday) {
                            tvChoosedDate.setText(res + " 今天");
                        } else {
                            SimpleDateFormat sdf2 = new SimpleDateFormat("EEE");
                            tvChoosedDate.setText(res + " " + sdf2.format(click.getTime()));
                        }

                        timeChooseAdapter.setData(obj);

                        black.setVisibility(View.VISIBLE);
                        llTimeList.setVisibility(View.VISIBLE);
                        // While the sheet is open the status bar is tinted semi-transparent black
                        // to match the overlay. Both close paths restore it to #f8f8f8.
                        ChooseDateActivity.this.getWindow().setStatusBarColor(Color.parseColor("#80000000"));

                        if (animationIn == null){
                            // The sheet slides up from one full height below its place to its
                            // place over 200 ms.
                            animationIn = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 1,
                                    Animation.RELATIVE_TO_SELF, 0);
                            animationIn.setDuration(200);
                            animationIn.setFillAfter(false);
                            llTimeList.startAnimation(animationIn);
                        } else {
                            llTimeList.setAnimation(null);
                            llTimeList.startAnimation(animationIn);
                        }
                    } else {
                        // A day without slots is returned directly with its recharge_multiple as a
                        // separate int extra, which is 0 when the key is missing.
                        Calendar click = Calendar.getInstance();
                        click.set(Calendar.YEAR, obj.optInt("year"));
                        click.set(Calendar.MONTH, obj.optInt("month") - 1);
                        click.set(Calendar.DATE, obj.optInt("day"));
                        selecteDate = click;
                        notifyDataSetChanged();

                        Intent intent = new Intent();
                        intent.putExtra("result", obj.toString());
                        int multiple = obj.optInt("recharge_multiple");
                        intent.putExtra("recharge_multiple", multiple);
                        setResult(1, intent);
                        // Going back waits 200 ms, so the new highlight can be drawn before the
                        // screen closes.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 200);
                    }
                }
            }
        };

        private LayoutInflater inflater = LayoutInflater.from(activity);

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused as MonthView. Only a missing row creates a new one wired to
            // the shared click listener.
            MonthView monthView = (MonthView) view;
            if (monthView == null) {
                monthView = MonthView.create(viewGroup, inflater, listener);
            }
            monthView.init(data.get(i), selecteDate);

            return monthView;
        }
    }
}
