/*
 * Shows one question with its answers and lets the user post a reply. initViews reads the
 * activity, store and question ids from the launching Intent, builds the list header and footer,
 * and starts loadAskInfo when an ask_id extra is present. That response fills the header views and
 * appends answers to dataList, which the adapter shares, before notifyDataSetChanged. Submitting
 * posts the trimmed text, and isSubmit blocks a second post until a callback clears it. Window
 * callbacks push the top bar below a notch and lift the list above a visible navigation bar, using
 * the size recorded in onAttachedToWindow.
 */
package com.ci123.babyweekend.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.XListView;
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

public class AskDetailActivity extends NBaseActivity implements View.OnClickListener, XListView.IXListViewListener{

    private ImageView backBtn, headerImg, loading, footerImg;
    private EditText headerEdit;
    private TextView headerTitle, questionName, headerSubmit, questionNum, noDataRemind;
    private XListView listView;
    private LinearLayout actItem;
    private RelativeLayout top;

    private FrameLayout llLoadingLayout;

    /**
     * Layout params of the list, captured in initViews and reused by onWindowFocusChanged to set
     * the bottom margin; null until initViews runs.
     */
    private RelativeLayout.LayoutParams bottomParams;

    String url;

    /**
     * Paging counter moved by the list callbacks: onRefresh resets it to 1 and onLoadMore
     * increases it.
     */
    private int page = 1;

    /**
     * Stays "0" unless the Intent or the question response supplies an id; "0" makes a tap on the
     * activity item do nothing.
     */
    private String actId = "0";
    private String actTitle = "";
    private String storeId = "0";//商家Id
    private String storeTitle = "";
    /**
     * Sent as ask_id with each reply; set from the Intent in loadAskInfo, otherwise it stays "0".
     */
    private String askId = "0";//问题Id
    private int askPage = 1;//页码

    private int curType = 0;
    private String urlFromMessage = "";

    private AskDetailAdapter adapter;

    private Activity activity;

    /**
     * Answer rows; this same list object is handed to AskDetailAdapter, so items appended here
     * appear after notifyDataSetChanged.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();

    /**
     * Keeps the trimmed input in temp and refreshes the submit label after each edit; the label
     * depends only on isSubmit, so typing alone never changes its text.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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
     * Last trimmed editor text written by the watcher; the submit handler reads the editor
     * directly.
     */
    private String temp;

    /**
     * True from the moment a reply is posted until its success or error callback runs; it blocks a
     * second post and selects the submit label.
     */
    private boolean isSubmit = false;

    /**
     * Navigation bar size reported by the optimize callback; stays 0 until that callback fires.
     */
    private int navBarHeight;

    /**
     * 窗口附加后的回调
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tints the bars white and supplies two callbacks: one for the notch geometry and one for
        // the navigation bar size.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                if(property.isNotchEnable()){
                    //当设备支持刘海屏时，top区域需要增加一定的高度
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    // Moves the top bar below the notch with 20 extra pixels, e.g. a notch height
                    // of 80 gives a top margin of 100.
                    params.topMargin = property.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, Color.parseColor("#ffffff"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int navStyle, boolean isFullScreen, int navBarSize) {
                navBarHeight = navBarSize;
            }
        });
    }

    /**
     * 窗口焦点的回调
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom margin is applied only when the device has a notch and a navigation bar is
        // showing, and it reuses the LayoutParams object taken in initViews.
        if(ImmersiveHelper.hasNotch(this)){
            //如果有虚拟键，则需要给底部增加距离
            if(NavigationBarHelper.isNavBarShow(this)){
                bottomParams.bottomMargin = navBarHeight;
                listView.setLayoutParams(bottomParams);
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_ask_detail;
    }

    @Override
    protected void initViews() {
        // A missing act_id or store_id falls back to "0", the value onClick treats as no activity;
        // act_title and store_name are kept as given, possibly null.
        if(getIntent().getStringExtra("act_id") == null){
            actId = "0";
        }else{
            actId = getIntent().getStringExtra("act_id");
        }

        actTitle = getIntent().getStringExtra("act_title");

        if(getIntent().getStringExtra("store_id") == null){
            storeId = "0";
        }else{
            storeId = getIntent().getStringExtra("store_id");
        }

        // The request starts here, but its response handler writes to headerTitle and the other
        // header views, which initHeader assigns later in this method.
        if(getIntent().getStringExtra("ask_id") != null){
            LogUtils.d("AskDetailActivity",getIntent().getStringExtra("ask_id"));
            loadAskInfo();
        }

        storeTitle  = getIntent().getStringExtra("store_name");

        activity = this;

        top = (RelativeLayout) findViewById(R.id.top);

        backBtn = (ImageView) findViewById(R.id.back);
        listView = (XListView) findViewById(R.id.listview);

        bottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();

        llLoadingLayout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        loading = (ImageView) findViewById(R.id.loading);

        //加载动画
        Glide.with(this)
                .asGif()
                .load(R.drawable.app_list_refresh_290)
                .into(loading);
        // The loading overlay is shown only when an ask_id extra exists, which is exactly when
        // loadAskInfo was started; that request's callbacks hide it again.
        llLoadingLayout.setVisibility(getIntent().getStringExtra("ask_id") != null ? View.VISIBLE : View.GONE);

        // Both pull gestures are disabled here.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        headerEdit = (EditText) findViewById(R.id.edit);
        headerEdit.addTextChangedListener(textWatcher);

        headerSubmit = (TextView) findViewById(R.id.submit);
        headerSubmit.setOnClickListener(this);

        // Header and footer are added before setAdapter, which older ListView versions require.
        initHeader();

        initFooter();

        adapter = new AskDetailAdapter(AskDetailActivity.this, dataList);
        listView.setAdapter(adapter);

        backBtn.setOnClickListener(this);
    }

    private void loadAskInfo() {
        // called before the activity field is assigned, so use this instance directly
        Activity context = AskDetailActivity.this;
        // page defaults to 1 and user_id to "0" when absent, and all three values go into the
        // query string.
        askId = getIntent().getStringExtra("ask_id");
        askPage = getIntent().getIntExtra("page",1);
        String u = "http://www.family-outings.example/ios/weekend/ask_info.php?user_id="+ SPUtils.getString(context, "user_id", "0")+"&page="+askPage+"&ask_id="+askId;
        LogUtils.d("loadAskInfo","url-->"+u);

        HttpUtils.getInstance(context).doAsyncGet(u, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only the JSONObject variant of onFailure is overridden; a failure just hides the
                // overlay.
                llLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                llLoadingLayout.setVisibility(View.GONE);
                // Nothing is filled in unless the status is 200, the body is a JSON object and ret
                // equals 1; otherwise the header keeps its Intent values.
                if(statusCode == 200 && response != null){
                    LogUtils.d("loadAskInfo",response.toString());
                    if(response.optInt("ret") == 1){
                        JSONObject askObject = response.optJSONObject("ask_info");
                        // Server values replace the Intent ids, so the activity click-through and
                        // later replies use them, and both titles take the question's name.
                        actId = askObject.optString("act_id");
                        storeId = askObject.optString("store_id");
                        actTitle = storeTitle = askObject.optString("name");
                        headerTitle.setText(askObject.optString("name"));
                        questionName.setText(askObject.optString("content"));
                        ImageLoader.getInstance().displayImage(askObject.optString("pic"), headerImg, ImageUtils.getImageLoaderOptions(R.drawable.head_default));
                        JSONArray answers = response.optJSONArray("data");
                        if(answers != null){
                            LogUtils.d("AskDetailActivity","answerData"+answers.length());
                            LogUtils.d("AskDetailActivity","answerData"+ answers.toString());
                        }
                        // Answers are appended without clearing dataList, and the count label
                        // shows this response's size, e.g. three answers give a label with 3 and
                        // hide the empty notice.
                        if(answers != null && answers.length() > 0){
                            questionNum.setText("共"+answers.length()+"条回答");
                            noDataRemind.setVisibility(View.GONE);
                            for(int i = 0; i< answers.length(); i++){
                                JSONObject chat = answers.optJSONObject(i);
                                dataList.add(chat);
                            }

                            adapter.notifyDataSetChanged();
                        }else {
                            questionNum.setText("共0条回答");
                            noDataRemind.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化顶部listview header
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the ListView supplies the header's layout params rather
        // than the XML root.
        View headView = inflater.inflate(R.layout.ask_detail_header, null);
        actItem = (LinearLayout) headView.findViewById(R.id.act_box);
        headerImg = (ImageView) headView.findViewById(R.id.img);
        headerTitle = (TextView) headView.findViewById(R.id.title);
        questionName = (TextView) headView.findViewById(R.id.question_name);
        questionNum = (TextView) headView.findViewById(R.id.question_num);
        noDataRemind = (TextView) headView.findViewById(R.id.no_data_remind);


        actItem.setOnClickListener(this);

        // Falls back to the store name when no activity title was passed.
        if(actTitle != null){
            headerTitle.setText(actTitle);
        }else{
            headerTitle.setText(storeTitle);
        }

        listView.addHeaderView(headView);
    }

    /**
     * 初始化底部listview footer
     */
    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View headView = inflater.inflate(R.layout.ask_list_footer, null);

        footerImg = (ImageView) headView.findViewById(R.id.img);

        listView.addFooterView(headView);
    }


    /**
     * The label is chosen only from isSubmit; it is called after every edit and after every change
     * to that flag.
     */
    private void updateSubmitState(){
        if(isSubmit){
            headerSubmit.setText("提交中...");
        }else{
            headerSubmit.setText("提问");
        }
    }


    /**
     * 弹出软键盘
     * @param context
     * @param editText
     */
    public static void showSoftInput(final Context context, final EditText editText) {
        // A new Timer delays the focus request by 200 ms. The TimerTask runs on the Timer's own
        // thread, so the view work is posted back with runOnUiThread, and context must therefore
        // be an Activity.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                });
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.act_box://点击进入活动详情
                // "0" means neither the Intent nor the server gave an activity id.
                if(!actId.equals("0")){
                    Intent act_intent = new Intent(activity, DetailActivity.class);
                    act_intent.putExtra("act_id", actId);
                    act_intent.putExtra("order_from","问答详情");
                    activity.startActivity(act_intent);
                    activity.overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_none);
                }
                break;
            case R.id.submit:
                // Length is checked before the busy flag, so a too-short question is rejected even
                // while a post is pending; e.g. "abcd " trims to 4 characters and only shows the
                // toast.
                String question = headerEdit.getText().toString().trim();
                if(question.length() < 5){
                    Toast.makeText(activity, "提问不能少于5个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(isSubmit){
                    Toast.makeText(activity, "提交中...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The flag is set before the request is built and cleared in both callbacks, which
                // allows submitting again once the server answers or the call fails.
                isSubmit = true;
                updateSubmitState();
                // Sends the user id, question id and text as form parameters, with the request
                // tagged by this activity.
                OkGo.post("http://www.family-outings.example/ios/weekend/ask_reply.php?")
                        .tag(this)
                        .params("user_id",SPUtils.getString(activity, "user_id", "0"))
                        .params("ask_id",askId)
                        .params("content",question)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                isSubmit = false;
                                // When strToObject returns null no toast appears, but the flag is
                                // already reset and the label updates below.
                                JSONObject result = Utils.strToObject(s);
                                if(result != null){
                                    if(result.optInt("ret") == 1){
                                        // On ret 1 the editor is cleared and onRefresh resets the
                                        // page counter to 1.
                                        headerEdit.setText("");
                                        onRefresh();
                                        Toast.makeText(activity, "回答成功", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(activity, "回答失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                updateSubmitState();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                isSubmit = false;
                                updateSubmitState();
                                Toast.makeText(activity, "回答失败！", Toast.LENGTH_SHORT).show();
                                super.onError(call, response, e);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
    }

    @Override
    public void onLoadMore() {
        page++;
    }

    /**
     * Ends any refresh or load-more state on the list; called on every successful question
     * response.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
