/*
 * Shows the user's account balance and a paged list of account log entries, fetched from a server
 * on background threads and handed to the UI through a Handler. onRefresh loads page one and
 * replaces the list, while onLoadMore fetches the next page and appends it. Both post message code
 * 0 (failure), 1 (first page) or 2 (more), which the handler turns into view updates before
 * stopLoad ends the list's loading indicators. The intent extra "type" picks the wallet view (0)
 * or the rewards view (1); it is sent with every request and also sets the header title and
 * whether the overflow menu shows. Window callbacks adjust the top and bottom margins for notched
 * screens and navigation bars.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.adapter.AccountDetailListAdapter;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDetailActivity extends SwipeBaseActivity implements XListView.IXListViewListener, View.OnClickListener {


    private Activity activity;
    private XListView listView;
    private View headerView;
    private AccountDetailListAdapter adapter;
    private TextView tvMoney;
    private TextView accountRule;
    private TextView accountTitle;
    private ImageView backBtn;
    private ImageView more;
    /**
     * Current page shared by both loaders: reset to 1 on refresh, raised before each load-more
     * request and lowered again if that request fails.
     */
    private int page =1;
    private int type = 0;//0代表进入"我的钱包",1代表进入"我的奖励"
    /**
     * A single popup reused for the overflow menu; its content and listeners are rebuilt each time
     * showPopUpWindow runs.
     */
    private PopupWindow popupWindow;
    /**
     * Records whether showPopUpWindow last showed the popup, so the next tap on "more" closes it
     * instead of showing it again.
     */
    private boolean showPop;
    private RelativeLayout top;
    /**
     * The list's layout params, kept from onCreate so onWindowFocusChanged can set the bottom
     * margin on the same object.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Filled by the optimize callback in onAttachedToWindow and read later in
     * onWindowFocusChanged; it stays 0 until that callback runs.
     */
    private int navBarHeight;

    /**
     * Backing list shared with the adapter; the handler changes it in place and then notifies the
     * adapter, so it must not be swapped for a new list.
     */
    private List<JSONObject> dataList = new ArrayList<>();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                // The top bar moves down only on a notched screen: its top margin becomes the
                // notch height plus 20, so a notch height of 80 gives a margin of 100.
                if (property.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    topParams.topMargin = property.getNotchHeight() + 20;
                    top.setLayoutParams(topParams);
                }
            }
        }, Color.parseColor("#f8f8f8f8"),  new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean statusBarIsTranslucent, int navBarHeight) {
                // Stored rather than applied here; the bottom margin is set once the window gains
                // focus.
                AccountDetailActivity.this.navBarHeight = navBarHeight;
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When a notch and a visible navigation bar are both reported, the list's bottom margin
        // becomes the stored bar height so the last rows sit above the bar; otherwise the laid-out
        // margin is kept.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * loader threads are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://出错
                    Toast.makeText(activity,"获取账户信息失败！",Toast.LENGTH_SHORT).show();
                    stopLoad();
                    break;
                case 1://第一次走到这
                    JSONObject json = (JSONObject) msg.obj;
                    // The balance is refreshed from every successful response, whether it is the
                    // first page or a later one.
                    String money = json.optString("money");
                    tvMoney.setText(money);
                    JSONArray jsonArray = json.optJSONArray("account_log");

                    // A refresh replaces the list, so entries from earlier pages are dropped
                    // before the first page is added.
                    dataList.clear();
                    // An empty page turns pull-to-load off because no further pages are expected;
                    // a non-empty page turns it back on.
                    if(jsonArray.length()>0){
                        for(int i = 0;i<jsonArray.length();i++){
                            dataList.add(jsonArray.optJSONObject(i));
                        }
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    // The header stays hidden until the first successful load, so a blank balance
                    // is never shown.
                    headerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                case 2://加载更多
                    JSONObject mJson = (JSONObject) msg.obj;
                    String mMoney = mJson.optString("money");
                    tvMoney.setText(mMoney);
                    JSONArray mJsonArray = mJson.optJSONArray("account_log");
                    // Entries are appended after those already shown; an empty page ends paging
                    // the same way as in case 1.
                    if(mJsonArray.length()>0){
                        for(int i = 0;i<mJsonArray.length();i++){
                            dataList.add(mJsonArray.optJSONObject(i));
                        }
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        backBtn = (ImageView) findViewById(R.id.back);
        more = (ImageView) findViewById(R.id.more);
        more.setOnClickListener(this);
        // Created once here and reused by showPopUpWindow.
        popupWindow = new PopupWindow(this);
        listView = (XListView) findViewById(R.id.xlist_view);
        // The cast means the list's parent must stay a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        headerView = LayoutInflater.from(this).inflate(R.layout.account_detail_header, null);
        accountTitle = (TextView) headerView.findViewById(R.id.account_title);
        tvMoney = (TextView) headerView.findViewById(R.id.tv_money);
        accountRule = (TextView) headerView.findViewById(R.id.account_rule);
        // The header is added now but kept hidden until data arrives in case 1 of the handler.
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        listView.setLastUpdateTime(System.currentTimeMillis()+"");
        adapter = new AccountDetailListAdapter(activity,dataList);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        backBtn.setOnClickListener(this);
        accountRule.setOnClickListener(this);
        LogUtils.i("cwt","开始");
        Intent intent = getIntent();

        // Defaults to 0 (wallet) when the extra is missing; any value other than 1 is treated as
        // the wallet view.
        type = intent.getIntExtra("type",0);
        if(type==1){//从"我的奖励"入口进来,表头"当前余额"字样更为"奖励总额"字样
            accountTitle.setText("奖励总额");
            more.setVisibility(View.GONE);
        }else {
            more.setVisibility(View.VISIBLE);
            accountTitle.setText("当前余额");
        }
    }

    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resetting here means a load-more after a refresh continues from page 2.
                page = 1;
                // The user id comes from shared preferences with "0" as the fallback; page size is
                // fixed at 10, and type selects wallet or rewards data.
                String url = "http://weekend.example/ios/weekend/user_account_v32.php?user_id="+ SPUtils.getString(activity,"user_id","0")+"&page=1&limit=10&type="+type;
                LogUtils.d("钱包的地址",url);
                JSONObject json =  HttpUtils.getInstance(activity).doSyncGet(url);
                LogUtils.i("cwt","json="+json);
                if(json!=null){
                    // Success needs ret equal to "1" and a non-null data object; any other reply,
                    // like a null response, is reported as code 0.
                    if("1".equals(json.optString("ret"))&&json.optJSONObject("data")!=null){//有正确的数据返回
                        Message message = Message.obtain();
                        message.obj = json.optJSONObject("data");
                        message.what = 1;
                        handler.sendMessage(message);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    @Override
    public void onLoadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Raised before the request, so with page 1 loaded this asks for page 2.
                page++;
                String url = "http://weekend.example/ios/weekend/user_account_v32.php?user_id="+ SPUtils.getString(activity,"user_id","0")+"&page="+page+"&limit=10&type="+type;
                JSONObject json =  HttpUtils.getInstance(activity).doSyncGet(url);
                if(json!=null){
                    if("1".equals(json.optString("ret"))&&json.optJSONObject("data")!=null){//有正确的数据返回
                        Message message = Message.obtain();
                        message.obj = json.optJSONObject("data");
                        message.what = 2;
                        handler.sendMessage(message);
                    }else{
                        // Undoes the increment so the next load-more retries the same page instead
                        // of skipping it.
                        page--;
                        handler.sendEmptyMessage(0);
                    }
                }else{
                    page--;
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Called on every handler outcome, so whichever of the refresh or load-more indicators was
     * running is stopped, and the shown update time is set to now.
     */
    private void stopLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setLastUpdateTime(System.currentTimeMillis()+"");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back button, the rule link in the header and the "more" icon
        // all share this listener.
        switch (v.getId()){
            case R.id.back://返回
                onBackPressed();
                break;
            case R.id.account_rule://账户说明入口
                Intent intent = new Intent(activity,MyBoxActivity.class);
                intent.putExtra("url","http://weekend.example/ios/weekend/view/rule.php");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);//右滑入
                break;
            case R.id.more://更多
                showPopUpWindow(v);
                break;
        }
    }

    private void showPopUpWindow(View v){
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_fishball_pop,null);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.parseColor("#FFF5F5F5"));
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setWidth(DensityUtils.dp2px(activity,110));
        TextView mtempTV = (TextView) view.findViewById(R.id.btn_fish_ball_detail);
        mtempTV.setText("我的奖励");
        TextView textPackageDes = (TextView) view.findViewById(R.id.btn_fish_ball_rule);
        textPackageDes.setText("钱包说明");
        //我的奖励
        mtempTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new instance of this activity in rewards mode (type 1), stacked on top
                // of the current one.
                Intent intent = new Intent(activity,AccountDetailActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                AccountDetailActivity.this.popupWindow.dismiss();
            }
        });
        //钱包说明
        textPackageDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,MyBoxActivity.class);
                intent.putExtra("url","http://weekend.example/ios/weekend/view/rule.php");
                startActivity(intent);
                popupWindow.dismiss();
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        // Toggles the popup: a second tap on "more" dismisses it, otherwise it drops below the
        // anchor, shifted 35 dp left and 5 dp down.
        if(showPop){
            popupWindow.dismiss();
            showPop = false;
        }else {
            popupWindow.showAsDropDown(v, -DensityUtils.dp2px(activity,35), DensityUtils.dp2px(activity,5));
            showPop = true;
        }
    }

    @Override
    protected void onResume() {
        LogUtils.i("cwt", "onResume");
        // Runs before super.onResume on every resume, so the list's header height is set each time
        // the activity comes back to the front.
        listView.setHeaderHeight();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity and plays the slide-out animation in place of the default
        // transition.
        finish();
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }
}
