/*
 * Shows a paged list of community messages with pull-to-refresh and load-more, and lets the user
 * reply to one message through an input box that rises above the soft keyboard. retrieveData
 * appends each page to messageList, which the adapter also holds, then posts a Message to
 * CommunityMessageHandler; the handler toggles the empty label, redraws the list and ends any
 * refresh or load-more animation. Showing or hiding the input box goes through notifyRecycler as a
 * broadcast, and InputBoxVisibilityReceiver turns it into bottom padding on the list. That
 * receiver is registered only after the input box height has been measured once, so the height has
 * to be known before any padding is applied.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.adapter.CommunityMessageAdapter;
import com.ci123.babyweekend.keyboard.KeyboardWatcher;
import com.ci123.babyweekend.model.SNSMessage;
import com.ci123.babyweekend.smartrefresh.CustomRefreshFooter;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks, refresh and load-more gestures, adapter reply events
 * and keyboard open or close events, so all input-box state lives in the fields below.
 */
public class CommunityMessageActivity
        extends SwipeBaseActivity
        implements View.OnClickListener, OnRefreshListener, CommunityMessageAdapter.OnClickListener, KeyboardWatcher.Callback, OnLoadMoreListener {

    private static final String TAG = CommunityMessageActivity.class.getSimpleName();

    private RelativeLayout top;
    private ImageView back;
    private LinearLayout.LayoutParams bottomParams;
    private FrameLayout bottom;
    private RefreshFooter footer;
    private RefreshHeader header;
    private LinearLayout inputBox;
    private FrameLayout.LayoutParams inputBoxParams;
    private EditText input;
    private TextView send;
    private RecyclerView messageRecyclerView;
    private TextView tvNoMessage;

    /**
     * Shared with the adapter by reference: pages are appended here and the adapter is told to
     * redraw, so the list must not be replaced with a new instance.
     */
    private List<SNSMessage> messageList = new ArrayList<>();
    private CommunityMessageHandler handler;
    private String myUserId;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come within one second of
     * it.
     */
    private long curClickAt;
    /**
     * 1-based page number sent to the server; refresh resets it to 1 and load-more increments it
     * before fetching.
     */
    private int page = 1;
    /**
     * True while the current fetch is a load-more and false for the first load or a refresh;
     * retrieveData uses it to decide whether a failed or empty page should bring back the empty
     * label.
     */
    private boolean loadOrRefresh;
    /**
     * Id of the message being replied to, set in onReply and sent by sendReply.
     */
    private String messageId;
    /**
     * Measured once after layout and used both for list padding and for the keyboard scroll
     * calculation; it stays 0 if measurement yields nothing.
     */
    private int inputBoxHeight;
    /**
     * Mirrors the input box's current visibility so onKeyboardClosed can choose the list padding
     * without querying the view.
     */
    private int inputBoxVisibility;
    private int navBarHeight;
    /**
     * Vertical position and reply-area height reported by the adapter for the tapped row;
     * onKeyboardOpened uses them to check whether the keyboard would cover that row.
     */
    private int offsetY;
    private int llReplyHeight;
    private int screenRealHeight;

    /**
     * Guards the posted measurement so it runs only once.
     */
    private boolean inputBoxHeightOnce;

    /**
     * Used both as Message.what codes and as arg1 flags telling the handler whether the list still
     * has content.
     */
    private static final int NO_MESSAGE = 0;
    private static final int HAS_MESSAGE = 1;

    private InputBoxVisibilityReceiver receiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        initViews();
    }

    /**
     * Immersive setup needs the window, so it runs here instead of in onCreate; it pushes the top
     * bar below a notch and records the navigation bar height for onWindowFocusChanged.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // The notch height plus 20 extra pixels, so a 90 px notch gives a 110 px top
                    // margin.
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNavBar, int navBarHeight) {
                CommunityMessageActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    /**
     * On notched devices with a visible navigation bar, lifts the bottom box by the navigation bar
     * height captured in onAttachedToWindow; before that callback runs, navBarHeight is still 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    /**
     * Wires the views, refresh layout, adapter and keyboard watcher, measures the input box,
     * records the real screen height, then starts the first page load.
     */
    private void initViews() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        top = findViewById(R.id.top);
        top.setOnClickListener(this);
        (findViewById(R.id.text_my_home_page)).setOnClickListener(this);
        bottom = findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        SmartRefreshLayout refreshLayout = findViewById(R.id.refresh_layout);
        header = new CustomRefreshHeader(this);
        footer = new CustomRefreshFooter(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        inputBox = findViewById(R.id.input_box);
        inputBoxParams = (FrameLayout.LayoutParams) inputBox.getLayoutParams();
        input = findViewById(R.id.edt_to_ask);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);

        messageRecyclerView = findViewById(R.id.recycler_message);
        CommunityMessageAdapter adapter = new CommunityMessageAdapter(this, messageList);
        adapter.setOnClickListener(this);
        messageRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messageRecyclerView.setLayoutManager(linearLayoutManager);
        // Any drag or fling on the list dismisses the reply box and keyboard.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    closeInputBox();
                }
            }
        });

        tvNoMessage = findViewById(R.id.text_no_message);

        handler = new CommunityMessageHandler(this, adapter, refreshLayout, tvNoMessage);
        myUserId = SPUtils.getString(this, "user_id", "0");

        // Show the input box once so its height can be measured, then hide it again
        inputBox.setVisibility(inputBoxVisibility = View.VISIBLE);
        // Runs after layout so getHeight returns the measured value; the box is hidden and the
        // receiver registered only when that value is positive.
        inputBox.post(new Runnable() {
            @Override
            public void run() {
                if (!inputBoxHeightOnce) {
                    inputBoxHeight = inputBox.getHeight();
                    inputBoxHeightOnce = true;
                    if (inputBoxHeight > 0) {
                        inputBox.setVisibility(inputBoxVisibility = View.GONE);
                        intentFilter = new IntentFilter();
                        intentFilter.addAction("com.ci123.babyweekend.visibility");
                        receiver = new InputBoxVisibilityReceiver(messageRecyclerView, input, inputBoxHeight);
                        registerReceiver(receiver, intentFilter);
                    }
                }
            }
        });

        // Reports keyboard changes to onKeyboardOpened and onKeyboardClosed.
        new KeyboardWatcher(this)
                .setKeyboardWatcherCallback(this)
                .observe();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        WindowManager wm = getWindowManager();
        Point out = new Point();
        wm.getDefaultDisplay().getRealSize(out);
        // Full physical screen height including system bars, compared with the tapped row's
        // offsetY when the keyboard opens.
        screenRealHeight = out.y;

        retrieveData();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Drops any click within 1000 ms of the last accepted one, so a double tap on send cannot post
     * the same reply twice.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - curClickAt < 1000) return;
        curClickAt = System.currentTimeMillis();
        int id = v.getId();
        if (id == back.getId()) {
            onBackPressed();
        } else if (id == top.getId()) {
            closeInputBox();
        } else if (id == send.getId()) {
            // The reply is read from the input before closeInputBox clears it through the GONE
            // broadcast, so this order must be kept.
            sendReply();
            closeInputBox();
        } else if (id == R.id.text_my_home_page) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://www.outings-app.example/weekend/view/guide/user.php?" + AppUtils.getCommonParams(this));
            LogUtils.d("我想要知道这个" + "url", "https://www.outings-app.example/weekend/view/guide/user.php?" + AppUtils.getCommonParams(this));
            // Opens the user's page through a login check, passing the page URL with common query
            // parameters in the bundle.
            CommonUtils.checkLogin(this, MyBoxActivity.class, bundle, 3, 0);
        }
    }

    @Override
    public void onMessageClick(SNSMessage msg) {
        closeInputBox();
    }

    /**
     * Stores the tapped row's geometry and message id, shows the input box, broadcasts the change
     * so the list gets padding, sets the hint to the target's nickname and opens the keyboard.
     */
    @Override
    public void onReply(SNSMessage msg, int offsetY, int llReplyHeight) {
        this.offsetY = offsetY;
        this.llReplyHeight = llReplyHeight;
        inputBox.setVisibility(inputBoxVisibility = View.VISIBLE);
        notifyRecycler(inputBoxVisibility);
        String s = "回复: " + msg.getNickname();
        input.setHint(s);
        input.requestFocus();
        messageId = msg.getId();
        Log.e(TAG, "id " + messageId);
        KeyBoardUtils.openKeyBoard(this, input);
    }

    /**
     * Moves the input box up by the keyboard height, then scrolls the list only when the space
     * below the tapped row is smaller than keyboard plus input box.
     */
    @Override
    public void onKeyboardOpened(int keyboardHeight) {
        inputBoxParams.bottomMargin = keyboardHeight;
        inputBox.setLayoutParams(inputBoxParams);

        Log.e(TAG, "srh: " + screenRealHeight + ", offsetY: " + offsetY);
        // With screenRealHeight 2000, offsetY 1500, inputBoxHeight 120 and keyboardHeight 700, the
        // 500 px left below the row is less than 820, so the list is padded by 820 and scrolled.
        if ((screenRealHeight - offsetY) < (inputBoxHeight + keyboardHeight)) {
            messageRecyclerView.setPadding(0, 0, 0, inputBoxHeight + keyboardHeight);
            // Continuing that example, dy is 700 + 120 - 2000 + 1500 = 320, plus the reply-area
            // height, HomeActivity.offset and an 8 dp margin, which lifts the row above the input
            // box.
            int dy = keyboardHeight + inputBoxHeight - screenRealHeight + offsetY + llReplyHeight + HomeActivity.offset + DensityUtils.dp2px(this, 8.0F);
            messageRecyclerView.scrollBy(0, dy);
        }
    }

    /**
     * Returns the input box to the bottom and keeps only its own height as list padding while it
     * is still shown, or no padding once it is hidden.
     */
    @Override
    public void onKeyboardClosed() {
        inputBoxParams.bottomMargin = 0;
        inputBox.setLayoutParams(inputBoxParams);
        int bottomOffset = inputBoxVisibility == View.VISIBLE ? inputBoxHeight : 0;
        Log.e(TAG, "bottomOffset: " + bottomOffset + ", inputBoxHeight: " + inputBoxHeight);
        messageRecyclerView.setPadding(0, 0, 0, bottomOffset);
    }

    /**
     * Posts the reply for messageId with the stored user id; on a parseable response it shows the
     * server's msg text and clears the input. A failed request shows nothing.
     */
    private void sendReply() {
        String cont = input.getText().toString();
        OkGo.post("https://www.outings-app.example/ios/weekend/message_sns_reply.php").params("id", messageId)
                .params("user_id", myUserId)
                .params("content", cont)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        final JSONObject tmpObj = Utils.strToObject(s);
                        if (tmpObj != null) {
                            MyUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CommunityMessageActivity.this, tmpObj.optString("msg"), Toast.LENGTH_SHORT).show();
                                    input.getText().clear();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Resets to page 1 and empties the shared list before fetching, so a refresh fully replaces
     * the content.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        messageList.clear();
        messageRecyclerView.getAdapter().notifyDataSetChanged();
        loadOrRefresh = false;
        retrieveData();
    }

    /**
     * Fetches the current page and appends its items to messageList. Each outcome sends exactly
     * one Message whose what code says what happened and whose arg1 says whether the list still
     * has content.
     */
    private void retrieveData() {
        OkGo.get("https://www.outings-app.example/ios/weekend/message_sns_list.php?" + AppUtils.getCommonParams(this) + "&page=" + page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Message msg;
                        JSONObject tmpObj = Utils.strToObject(s);
                        if (tmpObj != null) {
                            if (tmpObj.optInt("ret") == 1) {
                                JSONArray tmpArr = tmpObj.optJSONArray("data");
                                if (tmpArr != null) {
                                    int len = tmpArr.length();
                                    if (len > 0) {
                                        for (int i = 0; i < len; i++) {
                                            JSONObject obj = tmpArr.optJSONObject(i);
                                            messageList.add(new SNSMessage(obj));
                                        }
                                        // Any non-empty page counts as content, whether it was the
                                        // first page or a later one.
                                        msg = handler.obtainMessage(HAS_MESSAGE);
                                        msg.arg1 = HAS_MESSAGE;
                                    } else {
                                        msg = handler.obtainMessage(NO_MESSAGE);
                                        // During load-more an empty page just marks the end of the
                                        // list, so existing items keep the empty label hidden; on
                                        // the first load or a refresh it shows the label.
                                        msg.arg1 = loadOrRefresh && messageList.size() > 0 ? HAS_MESSAGE : NO_MESSAGE;
                                    }
                                } else {
                                    msg = handler.obtainMessage(NO_MESSAGE);
                                    msg.arg1 = loadOrRefresh && messageList.size() > 0 ? HAS_MESSAGE : NO_MESSAGE;
                                }
                            } else {
                                // what codes: -2 unparseable body, -1 ret other than 1 or failed request, 0 missing
                                // or empty data, 1 items appended. arg1 tells the handler whether
                                // the list still has content.
                                msg = handler.obtainMessage(-1);
                                msg.arg1 = loadOrRefresh && messageList.size() > 0 ? HAS_MESSAGE : NO_MESSAGE;
                            }
                        } else {
                            msg = handler.obtainMessage(-2);
                            msg.arg1 = loadOrRefresh && messageList.size() > 0 ? HAS_MESSAGE : NO_MESSAGE;
                        }
                        msg.sendToTarget();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Message msg = handler.obtainMessage(-1);
                        msg.arg1 = loadOrRefresh && messageList.size() > 0 ? HAS_MESSAGE : NO_MESSAGE;
                        msg.sendToTarget();
                    }
                });
    }

    /**
     * Clears focus, hides the keyboard and the box, and broadcasts GONE, which also clears the
     * typed text through the receiver.
     */
    private void closeInputBox() {
        input.clearFocus();
        KeyBoardUtils.closeKeyBoard(this, input);
        inputBox.setVisibility(inputBoxVisibility = View.GONE);
        notifyRecycler(inputBoxVisibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Shows or hides nothing itself; the registered InputBoxVisibilityReceiver applies the padding
     * and clearing.
     */
    private void notifyRecycler(int visibility) {
        Intent intent = new Intent("com.ci123.babyweekend.visibility");
        intent.putExtra("input_box_visibility", visibility);
        sendBroadcast(intent);
    }

    /**
     * Increments page before fetching, and sets loadOrRefresh so a failed fetch keeps the current
     * items visible.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        ++page;
        loadOrRefresh = true;
        retrieveData();
    }

    /**
     * Static, holding only a weak reference to the activity, so a queued message does not keep the
     * activity alive; the adapter and views are held directly.
     */
    private static class CommunityMessageHandler extends Handler {

        private WeakReference<Activity> activityWeakReference;

        private CommunityMessageAdapter adapter;

        private SmartRefreshLayout refreshLayout;

        private TextView tvNoMessage;

        CommunityMessageHandler(Activity activity, CommunityMessageAdapter adapter, SmartRefreshLayout refreshLayout, TextView tv) {
            activityWeakReference = new WeakReference<>(activity);
            this.adapter =  adapter;
            this.refreshLayout = refreshLayout;
            this.tvNoMessage = tv;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            int arg = msg.arg1;
            // Only the -1 code shows a toast, and only while the activity still exists; every
            // other code just updates the empty label from arg1.
            switch (msgWhat) {
                case -2:
                    Log.e(TAG, "无法将返回值解析为JSON");
                    tvNoMessage.setVisibility(arg != NO_MESSAGE ? View.GONE : View.VISIBLE);
                    break;
                case -1:
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        Toast.makeText(activity, "网络错误~", Toast.LENGTH_SHORT).show();
                    }
                    tvNoMessage.setVisibility(arg != NO_MESSAGE ? View.GONE : View.VISIBLE);
                    break;
                case NO_MESSAGE:
                    Log.e(TAG, "返回的数据长度为0");
                    tvNoMessage.setVisibility(arg != NO_MESSAGE ? View.GONE : View.VISIBLE);
                    break;
                case HAS_MESSAGE:
                    tvNoMessage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Runs for every code, so each fetch ends with a redraw and with both the refresh and
            // load-more animations stopped.
            adapter.notifyDataSetChanged();
            stopLoad();
        }

        private void stopLoad() {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Turns visibility broadcasts into list padding equal to the input box height captured at
     * registration; hiding also clears the typed text.
     */
    private static class InputBoxVisibilityReceiver extends BroadcastReceiver {

        private RecyclerView recyclerView;
        private EditText input;
        private int inputBoxHeight;

        public InputBoxVisibilityReceiver(RecyclerView recyclerView, EditText input, int inputBoxHeight) {
            this.recyclerView = recyclerView;
            this.input = input;
            this.inputBoxHeight = inputBoxHeight;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // A missing extra defaults to GONE, which clears the input and removes the padding.
            int visibility = intent.getIntExtra("input_box_visibility", View.GONE);
            if (visibility == View.VISIBLE) {
                recyclerView.setPadding(0, 0, 0, inputBoxHeight);
            } else if (visibility == View.GONE) {
                input.getText().clear();
                recyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Reports page start and resume to the analytics SDK under this class's canonical name,
     * matched by onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
