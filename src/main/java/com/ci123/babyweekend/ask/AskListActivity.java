/*
 * Shows a list of questions for one activity or one store, lets the user post a new question, and
 * reloads the list after a successful post. initViews reads the ids from the launching intent,
 * adds the header and footer to the XListView, attaches the adapter to the shared dataList and
 * calls getData. When an ask_id extra is present, loadAskInfo first fetches that question's
 * activity and store ids and then calls getData again with them. getData fills dataList from the
 * JSON reply, replacing it when page is 1 and appending otherwise. The header toggle,
 * pull-to-refresh and load-more change curType or page before calling getData, so each request is
 * built from those fields.
 */
package com.ci123.babyweekend.ask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 问答列表活动页
 * */
public class AskListActivity extends NBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Context for network callbacks and toasts; initViews sets it before loadAskInfo runs, because
     * loadAskInfo reads it while building its request.
     */
    private Activity activity;

    private XListView listView;
    private AskListAdapter adapter;
    /**
     * The same list object is handed to AskListAdapter, so getData must change it in place and
     * then call notifyDataSetChanged; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<AskListModel> dataList = new ArrayList<AskListModel>();

    private FrameLayout llLoadingLayout;
    private ImageView loading;
    /**
     * One-based page sent to the server; refresh and the type toggle reset it to 1, load-more
     * increments it.
     */
    private int page = 1;
    private ImageView backBtn;
    /**
     * "0" means no id; getData treats storeId "0" as activity mode, reading act_info and showing
     * the type toggle.
     */
    private String actId = "0";//活动id
    private String actTitle = "";//活动标题
    private String storeId = "0";//店铺id
    private String storeTitle = "";//店铺标题

    private EditText headerEdit;
    private TextView headerSubmit;

    //提问详情页面
    private String askId = "0";//提问内容 id
    private int askPage = 1;//问题详情页面导航索引回来
    /**
     * Trimmed editor text written by textWatcher on every change; the submit handler reads the
     * EditText itself instead.
     */
    private String temp;

    private RelativeLayout top;
    /**
     * Sent to the server as the current parameter of the list request.
     */
    private int curType = 0;//0. 所有问题 1.置顶问题

    private String urlFromMessage = "";

    private LinearLayout actItem;
    private ImageView headerImg;
    private TextView headerTitle;
    private TextView headerType;
    private TextView numOfQuestions;
    private ImageView footerImg;
    /**
     * Captured once in initViews so onWindowFocusChanged can change the list's bottom margin and
     * reapply the same params object.
     */
    private RelativeLayout.LayoutParams bottomParams;//listview的参数整体

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a notched screen the top bar is pushed down by the notch height plus 20 px; the
        // second callback stores its third argument as navBarHeight for onWindowFocusChanged.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, Color.parseColor("#ffffff"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean b, final int i1) {
                navBarHeight = i1;
            }
        });
    }

    /**
     * Stays 0 until the optimize callback has run, in which case the margin set in
     * onWindowFocusChanged is 0.
     */
    private int navBarHeight;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean hasNotch = ImmersiveHelper.hasNotch(this);
        // Only when the screen has a notch and a navigation bar is showing does the list get a
        // bottom margin equal to the stored bar height, keeping its last rows above the bar.
        if (hasNotch && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected void initViews() {
        // Missing id extras fall back to "0"; the title extras get no default and may be null,
        // which initHeader handles.
        if (getIntent().getStringExtra("act_id") == null) {
            actId = "0";
        } else {
            actId = getIntent().getStringExtra("act_id");
        }
        actTitle = getIntent().getStringExtra("act_title");//作为文字用
        if (getIntent().getStringExtra("store_id") == null) {
            storeId = "0";
        } else {
            storeId = getIntent().getStringExtra("store_id");
        }
        activity = this;
        // The response handler of loadAskInfo writes to headerTitle and headerImg, which exist
        // only after initHeader below; the request is asynchronous, so its result arrives after
        // this method finishes.
        if (getIntent().getStringExtra("ask_id") != null) {
            loadAskInfo();
        }
        storeTitle = getIntent().getStringExtra("store_name");//作为文字用

        top = (RelativeLayout) findViewById(R.id.top);
        backBtn = (ImageView) this.findViewById(R.id.back);

        listView = (XListView) findViewById(R.id.listview);
        bottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        llLoadingLayout = (FrameLayout) this.findViewById(R.id.ll_loading_layout);
        loading = (ImageView) findViewById(R.id.loading);
        // The animated loading overlay stays visible until getData gets a successful reply or
        // fails.
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loading);
        llLoadingLayout.setVisibility(View.VISIBLE);
        // Load-more starts off; getData turns it on only when a page returns more than eight rows.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        headerEdit = (EditText) this.findViewById(R.id.edit);
        headerEdit.addTextChangedListener(textWatcher);
        headerSubmit = (TextView) findViewById(R.id.submit);
        headerSubmit.setOnClickListener(this);

        // Header and footer are added before setAdapter, since ListView on older Android versions
        // accepts header views only before an adapter is set.
        initHeader();
        initFooter();

        // The adapter receives the actId value held at this moment, before any loadAskInfo reply
        // changes it.
        adapter = new AskListAdapter(this, dataList, actId);
        listView.setAdapter(adapter);

        backBtn.setOnClickListener(this);

        // With an ask_id extra the list is loaded twice: here with the intent ids, and again once
        // loadAskInfo gets its reply.
        getData();
    }

    /*
    * 从提问回复消息加载
    * */
    private void loadAskInfo() {
        askId = getIntent().getStringExtra("ask_id");
        // The page extra defaults to 1 and is passed through to the question request.
        askPage = getIntent().getIntExtra("page", 1);
        String url = "http://www.qinzizhoumo.com/ios/weekend/ask_info.php?user_id=" + SPUtils.getString(activity, "user_id", "0") + "&page=" + askPage
                + "&ask_id=" + askId + "&store_id=" + storeId;

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();

                if (statusCode == 200 && response != null) {
                    LogUtils.d("loadAskInfo", response.toString());
                    // On ret 1 the question's own act_id and store_id replace the intent values,
                    // and name becomes both titles, so the following getData reloads the list for
                    // that activity or store.
                    if (response.optInt("ret") == 1) {
                        JSONObject askInfo = response.optJSONObject("ask_info");
                        actId = askInfo.optString("act_id");
                        storeId = askInfo.optString("store_id");
                        storeTitle = actTitle = askInfo.optString("name");
                        LogUtils.d("name", askInfo.optString("name"));
                        headerTitle.setText(askInfo.optString("name"));
                        ImageLoader.getInstance().displayImage(askInfo.optString("pic"), headerImg,
                                ImageUtils.getImageLoaderOptions(R.drawable.head_default
                                ));
                        getData();
                    }
                }
            }
        });
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.ask_list_header, null);
        actItem = (LinearLayout) headerView.findViewById(R.id.act_box);
        headerImg = (ImageView) headerView.findViewById(R.id.img);
        headerTitle = (TextView) headerView.findViewById(R.id.title);
        headerType = (TextView) headerView.findViewById(R.id.cur_type);
        numOfQuestions = (TextView) headerView.findViewById(R.id.num_of_questions);

        actItem.setOnClickListener(this);

        // An actTitle of null falls back to storeTitle; an empty actTitle is still used.
        if (actTitle != null) {
            headerTitle.setText(actTitle);
        } else {
            headerTitle.setText(storeTitle);
        }

        headerType.setOnClickListener(this);

        listView.addHeaderView(headerView);
    }

    private void initFooter() {
        View footerView = LayoutInflater.from(activity).inflate(R.layout.ask_list_footer, null);
        // The footer image marks an empty list; getData shows it only when the first page has no
        // rows.
        footerImg = (ImageView) footerView.findViewById(R.id.img);

        listView.addFooterView(footerView);
    }

    private void updateSubmitState() {
        // The label follows isSubmit, so every place that changes the flag calls this afterwards.
        if (isSubmit) {
            headerSubmit.setText("提交中...");
        } else {
            headerSubmit.setText("提问");
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both the stored text and the submit label are refreshed after each edit, including
            // when the submit handler clears the field.
            temp = s.toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Waits 200 ms on a Timer thread, then posts to the UI thread to focus the field and open the
     * keyboard; the context is cast to Activity, so any other Context type throws
     * ClassCastException.
     */
    public static void showSoftInput(final Context context, final EditText et) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                });
            }
        }, 200);
    }

    /**
     * Blocks a second post while one is in progress; set before the request and cleared in both
     * its success and error callbacks.
     */
    private boolean isSubmit = false;

    @Override
    public void onClick(View v) {
        Drawable drawable;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.cur_type:
                // Switches between all questions (0) and pinned questions (1), swaps the icon to
                // match, and resets page to 1 so the new filter replaces the list instead of
                // appending to it.
                if (curType == 1) {
                    curType = 0;
                    drawable = this.getResources().getDrawable(R.drawable.ask_cur_off);
                    headerType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    curType = 1;
                    drawable = this.getResources().getDrawable(R.drawable.ask_cur_on);
                    headerType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                page = 1;
                getData();
                break;
            case R.id.submit:
                String text = headerEdit.getText().toString().trim();
                // The length is measured after trimming, so "  abcd " counts as 4 and is rejected.
                if (text.length() < 5) {
                    Toast.makeText(activity, "提问不能少于5个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isSubmit) {
                    Toast.makeText(activity, "提交中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                isSubmit = true;
                updateSubmitState();
                // tag(this) groups the request under this activity in OkGo; the form carries user,
                // activity, store, mix_id and the question text.
                OkGo.<String>post("http://www.qinzizhoumo.com/ios/weekend/user_ask_v2.php?").tag(this)
                        .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                        .params("act_id", actId)
                        .params("store_id", storeId)
                        .params("mix_id", SPUtils.getString(activity, "mix_id", ""))
                        .params("content", text).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        isSubmit = false;
                        JSONObject json = Utils.strToObject(s);
                        if (json != null) {
                            // On ret 1 the field is cleared and the list reloads from page 1; the
                            // server's msg is shown whether or not it succeeded, and an unparsable
                            // reply shows nothing but still restores the button label.
                            if (json.optInt("ret") == 1) {
                                headerEdit.setText("");
                                onRefresh();
                            }
                            Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        updateSubmitState();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        isSubmit = false;
                        updateSubmitState();
                        Toast.makeText(activity, "提问失败！", Toast.LENGTH_SHORT).show();
                        super.onError(call, response, e);
                    }
                });
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page number rises before the request, so a failed load-more leaves page one higher
        // than the last page shown.
        page++;
        getData();
    }

    String url;

    /*
   * 请求提问列表数据
   * */
    private void getData() {
        LogUtils.d("getData", "urlFromMessage-->" + urlFromMessage);
        // A non-empty urlFromMessage is used as-is; since it starts empty, the URL is normally
        // built from the common params, both ids, page and curType.
        if (!urlFromMessage.equals("")) {
            url = urlFromMessage;
        } else {
            url = "http://www.qinzizhoumo.com/ios/weekend/ask_list_v30.php?" + AppUtils.getCommonParams(activity) +
                    "&act_id=" + actId + "&store_id=" + storeId + "&page=" + page + "&current=" + curType;
        }
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                stopLoad();
                JSONObject json = Utils.strToObject(s);
                JSONArray array;
                LogUtils.d("dataList", String.valueOf(json));
                // Replies without ret 1 change nothing except stopping the pull indicators.
                if (json != null && json.optInt("ret") == 1) {
                    llLoadingLayout.setVisibility(View.GONE);
                    JSONObject actInfo;
                    // storeId "0" selects act_info, otherwise store_info; its pic replaces the
                    // header image only when it contains "http".
                    if (storeId.equals("0")) {
                        actInfo = json.optJSONObject("act_info");
                    } else {
                        actInfo = json.optJSONObject("store_info");
                    }
                    String pic = actInfo.optString("pic");
                    if (pic != null && pic.contains("http")) {
                        ImageLoader.getInstance().displayImage(pic, headerImg,
                                ImageUtils.getImageLoaderOptions(R.drawable.head_default
                                ));
                    }
                    numOfQuestions.setText(json.optString("total_num"));

                    array = json.optJSONArray("data");
                    // The first page replaces the list; if it is empty the footer image appears
                    // and load-more stays off.
                    if (page == 1) {
                        dataList.clear();
                        if (array.length() == 0) {
                            footerImg.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        } else {
                            footerImg.setVisibility(View.GONE);
                        }
                    }
                    // The type toggle appears only in activity mode and is hidden whenever a store
                    // id is set.
                    headerType.setVisibility(View.VISIBLE);
                    if (!storeId.equals("0")) {
                        headerType.setVisibility(View.GONE);
                    }
                    // Missing fields fall back to optInt's 0 and optString's "", so the adapter
                    // sees empty text rather than null.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJson = array.optJSONObject(i);
                        AskListModel model = new AskListModel();
                        model.setAskId(tempJson.optInt("id"));
                        model.setAskCont(tempJson.optString("question"));
                        model.setAnswerCont(tempJson.optString("answer"));
                        model.setAnswerNum(tempJson.optInt("num"));
                        dataList.add(model);
                    }

                    // A page with eight rows or fewer ends paging: eight rows on page 2 turns
                    // load-more off, nine turns it on.
                    if (array.length() <= 8) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    LogUtils.d("AskListActivity", "dataList-->" + dataList.toString());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                stopLoad();
                llLoadingLayout.setVisibility(View.GONE);
                Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both indicators are stopped because callers don't track whether the request came from
     * refresh or load-more.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /*
    * 问题实体
    * */
    public class AskListModel {
        private int askId = 0;
        private String askCont = "";
        private String answerCont = "";
        private int answerNum = 0;

        public int getAskId() {
            return askId;
        }

        public void setAskId(int askId) {
            this.askId = askId;
        }

        public String getAskCont() {
            return askCont;
        }

        public void setAskCont(String askCont) {
            this.askCont = askCont;
        }

        public String getAnswerCont() {
            return answerCont;
        }

        public void setAnswerCont(String answerCont) {
            this.answerCont = answerCont;
        }

        public int getAnswerNum() {
            return answerNum;
        }

        public void setAnswerNum(int answerNum) {
            this.answerNum = answerNum;
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_ask_list;
    }
}
