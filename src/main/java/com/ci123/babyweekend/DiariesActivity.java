/*
 * Shows a store's diary entries in a pull-to-refresh list and opens a tapped entry's url in
 * MyBoxActivity. The store id comes from the launching intent's "store_id" extra. A pull refresh
 * clears the shared data list, requests the diary list for that store, and appends each returned
 * JSON object to the same list the adapter reads. The request callback then sends one status code
 * to DiariesHandler on the main looper, which redraws the list and stops its loading indicators
 * whatever the outcome. The top bar and list margins are adjusted for notches and the navigation
 * bar when the window attaches and gains focus.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ci123.babyweekend.adapter.DiaryAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是亲子日记
 */
public class DiariesActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private static final String TAG = DiariesActivity.class.getSimpleName();
    private RelativeLayout top;
    private ImageView back;
    private XListView listView;
    /**
     * Created in initData and holding the adapter, so initData must have run before onRefresh or
     * any request callback uses it.
     */
    private DiariesHandler handler;
    /**
     * 商家id
     */
    private String storeId;

    /**
     * Backing list shared by reference with DiaryAdapter: onRefresh empties it and the request
     * callback appends to it, so the adapter shows whatever it holds at its next notify.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Captured once in initViews; onWindowFocusChanged changes its bottom margin and reapplies the
     * same object to the list view.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Filled from the statusBarHeight argument of the optimize callback, and 0 until that callback
     * has run.
     */
    private int navBarHeight;//导航栏高度
    private static final int MSG_SUCCESS = 1;//加载成功
    /**
     * Sent when ret is 1 but the data array is missing or empty.
     */
    private static final int MSG_EMPTY = 0;//无数据返回
    /**
     * Sent when the server answers with a ret field other than 1, or when the request fails.
     */
    private static final int MSG_ERROR = -1;//网络错误
    /**
     * Sent when Utils.strToObject returns null for the response text.
     */
    private static final int MSG_JSON_ERROR = -2;//json转换失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaries);
        // initViews must come first, because initData reads listView to build the handler and set
        // the adapter.
        initViews();
        initData();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Only with a notch enabled is the top bar pushed down, to the notch height plus
                // 20 px; the cast requires top's parent to be a LinearLayout.
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int navB, boolean isNotchEnable, int statusBarHeight) {
                navBarHeight = statusBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The list gets a bottom margin of navBarHeight only on a notched device whose navigation
        // bar is showing; in any other case the margin keeps its current value.
        if (ImmersiveHelper.hasNotch(this)) {
            if (NavigationBarHelper.isNavBarShow(this)) {
                bottomParams.bottomMargin = navBarHeight;
                listView.setLayoutParams(bottomParams);
            }
        }
    }

    private void initViews() {
        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        listView = findViewById(R.id.list_view);
        // The cast requires the list view's parent to be a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Only pull refresh is switched on; load more stays off.
        listView.setPullLoadEnable(false);
    }

    private void initData() {
        DiaryAdapter adapter = new DiaryAdapter(this, data);
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        handler = new DiariesHandler(getMainLooper(), listView, adapter);
        listView.setAdapter(adapter);
        Intent i = getIntent();
        // When the extra is absent this is null, and StringBuilder then appends the text "null" as
        // the store id in loadDiaries.
        storeId = i.getStringExtra("store_id");
        listView.setOnItemClickListener(this);
        listView.setHeaderHeight();
    }

    @Override
    public void onBackPressed() {
        // Called after finish so the slide-out animation applies to this screen's exit.
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == back.getId())
            onBackPressed();
    }

    @Override
    public void onRefresh() {
        // The list is cleared and redrawn before the request, then redrawn again once the handler
        // processes the response message.
        data.clear();
        handler.adapter.notifyDataSetChanged();
        loadDiaries();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Builds the GET query as store_id plus the common params from AppUtils, logs it, then sends
     * it.
     */
    private void loadDiaries() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://app.service.example/ios/weekend/store_diary_list.php?")
                .append("store_id").append("=").append(storeId)
                .append("&")
                .append(AppUtils.getCommonParams(this));

        LogUtils.e(TAG, builder.toString());
        OkGo.get(builder.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        // Classifies the response: unparsable gives MSG_JSON_ERROR, ret other than
                        // 1 gives MSG_ERROR, ret 1 with a non-empty data array appends every item
                        // and gives MSG_SUCCESS, and anything else gives MSG_EMPTY. For example
                        // ret 1 with three items adds three objects. Exactly one message is sent.
                        JSONObject object = Utils.strToObject(response);
                        Message msg;
                        if (object != null) {
                            if (object.optInt("ret") == 1) {
                                JSONArray array = object.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // optJSONObject yields null for an entry that is not an
                                        // object, and that null is added to the list as is.
                                        JSONObject item = array.optJSONObject(i);
                                        data.add(item);
                                    }
                                    msg = handler.obtainMessage(MSG_SUCCESS);
                                } else {
                                    msg = handler.obtainMessage(MSG_EMPTY);
                                }
                            } else
                                msg = handler.obtainMessage(MSG_ERROR);
                        } else
                            msg = handler.obtainMessage(MSG_JSON_ERROR);
                        msg.sendToTarget();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request still reaches the handler, so the refresh indicator
                        // stops here too.
                        handler.obtainMessage(MSG_ERROR).sendToTarget();
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the row's JSONObject from the adapter at the clicked position and hands its "url"
        // field to MyBoxActivity.
        JSONObject item = (JSONObject) adapterView.getAdapter().getItem(i);
        Intent intent = new Intent(this, MyBoxActivity.class);
        intent.putExtra("url", item.optString("url"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

    }

    /**
     * Static, so it holds no reference to the activity, only the list view and adapter it is
     * given.
     */
    private static class DiariesHandler extends Handler {
        private XListView listView;
        private DiaryAdapter adapter;

        DiariesHandler(Looper looper, XListView view, DiaryAdapter adapter) {
            super(looper);
            this.listView = view;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes only choose what to log or toast; notifyDataSetChanged and stopLoad run
            // after the switch for every message.
            switch (msg.what) {
                case MSG_SUCCESS:

                    break;
                case MSG_EMPTY:
                    LogUtils.e(TAG, "无数据返回");
                    break;
                case MSG_ERROR:
                    // Uses the application context, so the toast does not depend on this activity
                    // still being alive.
                    Toast.makeText(MyApplication.context, "网络错误~", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_JSON_ERROR:
                    LogUtils.e(TAG, "JSON转换错误");
            }
            adapter.notifyDataSetChanged();
            //相关停止
            stopLoad();
        }

        private void stopLoad() {
            // Stops both the refresh header and the load-more footer.
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under the class's canonical name; onPause ends it under the same
        // name.
        MobclickAgent.onPageStart(DiariesActivity.this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiariesActivity.this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
