/*
 * Shows a community screen that pairs a two-column post feed, loaded page by page from a JSON
 * endpoint, with an embedded web page and a floating top bar. initView runs once per fragment
 * instance from onCreateView. It registers a receiver for unread message counts, wires
 * pull-to-refresh and load-more to getData, and sets up the web frame and its JavaScript bridge.
 * getData hands results to initData or onLoadFailed, and all three share the page counter and
 * dataList that the adapter reads. The web page's scroll offset drives the floating bar's alpha,
 * and the bridge named "posts" lets the page set the top-right navigation image or title. initView
 * uses the activity field, so onAttach must run first.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserTimeLineActivity;
import com.ci123.babyweekend.adapter.CommunityAdapter;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.smartrefresh.CustomRefreshFooter;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.ReflectHelper;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.web.BabyWeekendJavaScriptInterface;
import com.ci123.babyweekend.web.BrowserFrame;
import com.ci123.babyweekend.web.TBSFrame;
import com.ci123.babyweekend.web.TBSWebView;
import com.ci123.babyweekend.web.TBSWebViewClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance answers adapter clicks, refresh and load-more events, web view state and scroll
 * events, and home-manager calls, so every callback works on the same page, dataList and views.
 */
public class CommunityFragmentBf
        extends BaseFragment
        implements CommunityAdapter.OnRecyclerViewClick,OnRefreshLoadMoreListener, TBSWebView.ViewStateChangeListener, TBSWebView.OnScrollChangedListener, HomeFragmentMgr{
    /**
     * Starts true and is overwritten only by onViewStateChange; isTop() exposes it.
     */
    private boolean isTop = true;
    /**
     * Takes no arguments and sets no bundle, so all state is built later in initView.
     */
    public static CommunityFragmentBf newInstance() {
        CommunityFragmentBf fragment = new CommunityFragmentBf();
        return fragment;
    }

    private View rootView;
    private Activity activity;
    private CommunityAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so it is mutated in place and then followed by
     * notifyDataSetChanged or changeItem rather than being replaced.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private String curCity = "";
    private IntentFilter intentFilter;
    private MessReceiver messReceiver;

    /**
     * A 1-based feed page: onRefresh resets it to 1, onLoadMore increments it before fetching, and
     * a failed load-more decrements it again.
     */
    private int page = 1;
    /**
     * When onResume sees this true, it reloads the membership page and clears the flag, so each
     * time it is set causes one reload.
     */
    public static boolean had_login;
    private FrameLayout kefuBtn;

    private RelativeLayout floatingTop;
    private ImageView naviRightImg;
    private TextView naviRightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's lifetime, so the receiver registration
        // and the first getData happen only once even when the view is recreated.
        if(rootView==null) {
            initView();
        }else{
            // A View that still has a parent cannot be added to another container, so the cached
            // root is detached first; removeAllViewsInLayout clears every child of that old
            // parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser){//如果可见，判断城市是否改变
            // Reads the saved city code and falls back to "0" when none is stored.
            String cityCode = SPUtils.getString(activity, "home_city_code", "0");
            curCity.equals(cityCode);
            //已登录且尚未加载页面时加载会员页
            if(CommonUtils.isLogin(getContext()) && browserFrame != null && TextUtils.isEmpty(browserFrame.getUrl())){
                browserFrame.loadUrl("https://www.app.example/weekend/view/membership/index.php?" + AppUtils.getCommonParams(activity));
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public RelativeLayout getFloatingTop() {
        return floatingTop;
    }

    private RelativeLayout top;
    //我的首页
    private TextView tvMyHomePage;

    private BrowserFrame browserFrame;
    private TBSWebView webView;
    private SmartRefreshLayout layout;
    /**
     * Step order matters: initBroadcast needs activity, refreshLayout must exist before getData's
     * callbacks finish it, and browserFrame is assigned here before the visibility and resume
     * hooks use it.
     */
    private void initView(){
        initBroadcast();
        rootView = LayoutInflater.from(activity).inflate(R.layout.community_fragment, null);
        top = rootView.findViewById(R.id.top);
        // Kept hidden here; getTop hands it to callers.
        top.setVisibility(View.GONE);

        floatingTop = rootView.findViewById(R.id.top_float);
        // Fully transparent until onScrollChanged raises its alpha.
        floatingTop.setAlpha(0);

        //我的首页
        tvMyHomePage = rootView.findViewById(R.id.text_my_home_page);

        naviRightImg = rootView.findViewById(R.id.naviRightImg);
        naviRightText = rootView.findViewById(R.id.naviRightText);



        // Opens the user guide page in MyBoxActivity through checkLogin, passing the page address
        // in a bundle under "url".
        tvMyHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url2 = "https://www.app.example/weekend/view/guide/user.php?" + AppUtils.getCommonParams(activity);

                Bundle b2 = new Bundle();
                b2.putString("url",url2);
                CommonUtils.checkLogin(activity, MyBoxActivity.class, b2,3,0);
            }
        });



        // This refresh layout drives the post list; the field itself is declared further down.
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new CustomRefreshHeader(activity));
        refreshLayout.setRefreshFooter(new CustomRefreshFooter(activity));
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new CommunityAdapter(activity,this, dataList);
        recyclerView = rootView.findViewById(R.id.post_list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // A zero change duration makes changeItem after a like redraw the card at once instead of
        // cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);

        myBtn = (TextView) rootView.findViewById(R.id.my_btn);
        kefuBtn = rootView.findViewById(R.id.kefu_btn);

        kefuRed = (TextView) rootView.findViewById(R.id.kefu_red);

        // Requests the first page, because page is still 1 here.
        getData();


        myBtn.setOnClickListener(new View.OnClickListener() {
            // Holds the time of the last accepted click, per listener. With a click at 5000 ms,
            // another at 5600 ms is ignored and one at 6100 ms opens the timeline.
            private long cur = 0;
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - cur < 1000){
                    return;
                }
                cur = System.currentTimeMillis();

                String u_id = SPUtils.getString(activity,"user_id","0");
                Intent intent = new Intent(activity, UserTimeLineActivity.class);
                // Integer.parseInt throws NumberFormatException if the stored id is not numeric;
                // the "0" default yields user 0.
                intent.putExtra("user_id", Integer.parseInt(u_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.app.example/ios/weekend/view/service_v2.php?" + AppUtils.getCommonParams(activity);
                Intent i = new Intent(activity, MyBoxActivity.class);
                i.putExtra("url", url);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // A second refresh layout hosts the web frame; its header background is fully transparent.
        layout = rootView.findViewById(R.id.refresh);
        CustomRefreshHeader header = new CustomRefreshHeader(activity);
        layout.setRefreshHeader(header);
        header.setHeaderBackgroundColor(0x00000000);

        browserFrame = rootView.findViewById(R.id.web_view);
        // TBSFrame keeps its web view in the field mWebView, so it is read through reflection. If
        // the field is absent or access fails, webView stays null, the state listener below is
        // skipped and getWebView returns null.
        Field mWebView = ReflectHelper.getSuperField(browserFrame.getClass(), TBSFrame.class, "mWebView");
        if (mWebView != null) {
            try {
                webView = (TBSWebView) mWebView.get(browserFrame);
                LogUtils.d("CommunityFragmentt", webView.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        //关闭加载进度条
        browserFrame.enableProgressBar(false);
        browserFrame.setup(layout);
        browserFrame.setOnScrollChangedListener(this);
        if (webView!=null){
            webView.setViewStateChangeListener(this);
        }

        // Registered under the name "posts", so the page calls posts.addNaviRightClick(...) to
        // reach the bridge method below.
        CommunityJavaScriptInterface jsi = new CommunityJavaScriptInterface(activity, browserFrame);
        browserFrame.addJavaScriptInterface(jsi, "posts");
        TBSWebViewClient wc = new TBSWebViewClient(activity, true);
        browserFrame.setWebViewClient(wc);




        LogUtils.d("CommunityFragment", "社区url=" + ("https://www.app.example/weekend/view/guide/theme1.php?" + AppUtils.getCommonParams(activity)));
        LogUtils.d("地址", "https://www.app.example/weekend/view/membership/index.php?" + AppUtils.getCommonParams(activity));


    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the membership page and records "1" under "communityFragment", then clears the
        // flag so later resumes do not reload.
        if(had_login){
            browserFrame.loadUrl("https://www.app.example/weekend/view/membership/index.php?" + AppUtils.getCommonParams(activity));
            SPUtils.putString(activity,"communityFragment","1");

            had_login = false;
        }

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the request from the current page and tags it with this fragment. A reply with ret 1
     * goes to initData; any other outcome goes to onLoadFailed. The callback reads page when the
     * reply arrives, not when the request was sent.
     */
    private void getData() {
        String url = "https://www.app.example/ios/weekend/community.php?page=" + page + "&" + AppUtils.getCommonParams(activity);
        LogUtils.e("cwttt", "社区=" + url);
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);

                if (object != null) {
                    int ret = object.optInt("ret");
                    if (ret == 1) {
                        LogUtils.d("小市集的数据",object.optJSONArray("data").toString() );
                        initData(page, object.optJSONArray("data"));
                        return;
                    }
                }
                // Reached when the body does not parse to an object or ret is not 1.
                onLoadFailed();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                onLoadFailed();
            }
        });
    }

    /**
     * A failed first page only stops the refresh spinner. A failed later page stops the footer and
     * steps page back, so the next load-more asks for the same page again: page 3 fails, becomes
     * 2, and the next onLoadMore requests 3.
     */
    private void onLoadFailed() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
            page--;
        }
    }

    /**
     * Page 1 replaces the whole list and stops the refresh spinner; any other page appends to the
     * list and stops the load-more footer. Items are appended as returned, and optJSONObject gives
     * null for entries that are not objects.
     */
    private void initData(int p,JSONArray data) {
        if (p == 1){
            dataList.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        for(int i = 0; i < data.length(); i++){
            JSONObject item = data.optJSONObject(i);
            dataList.add(item);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored activity is the context for every view, request and intent in this class.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The position indexes dataList directly, and the item's "url" is opened in MyBoxActivity with
     * a slide-in animation.
     */
    @Override
    public void onItemClick(int i) {
        JSONObject json = dataList.get(i);
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", json.optString("url"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Flips the like locally before the request is sent. is_up 1 becomes 0 with up_num minus one;
     * otherwise is_up becomes 1 with up_num plus one, so {is_up:0, up_num:5} becomes {is_up:1,
     * up_num:6}. The request posts type 1 with the post id, and its success callback is empty.
     */
    @Override
    public void onLikeClick(int position) {
        JSONObject json = dataList.get(position);
        try {
            int up_num = json.optInt("up_num");
            if (json.optInt("is_up") == 1){
                json.put("is_up", 0);
                json.put("up_num", up_num - 1);
            } else {
                json.put("is_up",1);
                json.put("up_num", up_num + 1);
            }
            int post_id = json.optInt("id");
            String url = "http://www.app.example/ios/weekend/reply/love.php";
            OkGo.post(url).tag(this)
                    .params("user_id", SPUtils.getString(activity,"user_id","0"))
                    .params("type",1)
                    .params("id", post_id)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Puts the same object back at the same index, so list order is unchanged, and changeItem
        // refreshes only that card.
        dataList.remove(position);
        dataList.add(position,json);
        adapter.changeItem(position,json);
    }

    private SmartRefreshLayout refreshLayout;

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before the fetch; onLoadFailed undoes it if the load fails.
        page++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        LogUtils.d("CommunityFragment","onRefresh");
        // Resetting to 1 makes initData clear the list instead of appending.
        page = 1;
        getData();
    }

    /**
     * Created with the thread that constructs the fragment; the JavaScript bridge posts its view
     * changes through it.
     */
    private Handler handler = new Handler();

    public void updateList(){
        // Starts the refresh animation after a 200 ms delay, and that in turn calls onRefresh.
        refreshLayout.autoRefresh(200);
    }

    private TextView myBtn;
    private TextView kefuRed;
    /**
     * Registers on the activity for the "com.ci123.babyweekend.intent.mess" action; onDestroy
     * unregisters it, so the badge receiver lives as long as the fragment.
     */
    private void initBroadcast(){
        LogUtils.e("cwt2","创建广播1");
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ci123.babyweekend.intent.mess");
        messReceiver = new MessReceiver();
        activity.registerReceiver(messReceiver, intentFilter);

    }

    @Override
    public void onViewStateChange(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        //顶部悬浮
        LogUtils.d("CommunityFragment","滑动");
        // Alpha rises linearly over the first half screen width of scroll and then stays at 1.
        // With a width of 1080, t=270 gives 0.5, and any t above 540 gives 1.
        int screenWidth = DeviceUtils.getScreenWidth(activity);
        if (t > screenWidth/2){
            floatingTop.setAlpha(1f);
        } else {
            floatingTop.setAlpha(t/(float)(screenWidth/2));
        }
    }

    @Override
    public void goBack() {
        // Casts to HomeActivity, so the host must be that activity.
        if(activity==null) return;
        ((HomeActivity)activity).normalOnBackPressed();
    }

    public RelativeLayout getTop() {
        return top;
    }

    public TBSWebView getWebView() {
        return webView;
    }

    public boolean isTop() {
        return isTop;
    }

    @Override
    public boolean canGoBack() {
        // Always false, so this page never reports web back-history to the home manager.
        return false;
    }

    /**
     * The badge shows the count, capped as "9+": 3 shows "3", 12 shows "9+", and 0 or a missing
     * extra hides it.
     */
    class MessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            LogUtils.e("cwt2","接收广播1");
            int num = arg1.getIntExtra("message_num",0);
            if(num>0){
                if(num>9) {
                    kefuRed.setText("9+");
                }else{
                    kefuRed.setText(""+num);
                }
                kefuRed.setVisibility(View.VISIBLE);
            }else{
                kefuRed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcast; skipped when the receiver was never
        // created.
        if(messReceiver!=null)
            activity.unregisterReceiver(messReceiver);
    }

    /**
     * 设置导航栏右上角点击事件
     */
    class CommunityJavaScriptInterface extends BabyWeekendJavaScriptInterface{
        public CommunityJavaScriptInterface(Activity activity, BrowserFrame mWebView) {
            super(CommunityFragmentBf.this.activity, CommunityFragmentBf.this.browserFrame);
        }

        @JavascriptInterface
        public void addNaviRightClick(String data){
            try {
                final JSONObject dataParam = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                LogUtils.d("addNaviRightClick","dataParam-->"+dataParam);
                // optString returns "" rather than null for missing keys, so the equals("") check
                // is what decides each branch.
                if(dataParam.optString("image") != null && !dataParam.optString("image").equals("")
                        && dataParam.optString("click") != null && !dataParam.optString("click").equals("")){
                   //上传的参数中有图片 且有点击的方法名
                    LogUtils.d("addNaviRightClick-->1");
                    CommunityFragmentBf.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            naviRightImg.setVisibility(View.VISIBLE);
                            naviRightText.setVisibility(View.GONE);
                            Glide.with(activity).load(dataParam.optString("image")).placeholder(R.drawable.head_default).into(naviRightImg);
                        }
                    });
                    naviRightImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.d("addNaviRightClick-->click");
                            // The click value is placed in "javascript:<name>()", so it calls a
                            // no-argument function in the page.
                            CommunityFragmentBf.this.browserFrame.loadUrl("javascript:"+dataParam.optString("click")+"()");

                        }
                    });
                }else if(dataParam.optString("title") != null && !dataParam.optString("title").equals("")
                        && dataParam.optString("click") != null && !dataParam.optString("click").equals("")){
                    //上传的参数中有标题 且有点击方法名
                    LogUtils.d("addNaviRightClick-->2");
                    CommunityFragmentBf.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            naviRightImg.setVisibility(View.GONE);
                            naviRightText.setVisibility(View.VISIBLE);
                            naviRightText.setText(dataParam.optString("title"));
                        }
                    });
                    naviRightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFragmentBf.this.browserFrame.loadUrl("javascript:"+dataParam.optString("click")+"()");
                        }
                    });
                }else{//隐藏导航右上角
                    LogUtils.d("addNaviRightClick-->3");
                    // 回调在 JS 线程执行，需切回主线程操作视图
                    CommunityFragmentBf.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            naviRightImg.setVisibility(View.GONE);
                            naviRightText.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        
    }

}
