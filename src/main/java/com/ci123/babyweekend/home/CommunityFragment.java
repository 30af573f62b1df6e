/*
 * This fragment shows two things in one layout: a two-column staggered list of posts, fetched page
 * by page from a JSON endpoint, and an embedded membership web page in a BrowserFrame.
 * Pull-to-refresh and load-more adjust the shared page counter and call getData. Its response
 * either replaces or extends dataList before the adapter is notified, and a failure rolls the
 * counter back. The web view's scroll offset sets the opacity of a floating title bar. A
 * JavaScript bridge named "posts" lets the page set the right navigation button, launch a WeChat
 * mini program or hand a link to another installed app, while a broadcast receiver updates a
 * message badge.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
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
import androidx.annotation.Nullable;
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
import com.ci123.babyweekend.util.MyUtils;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

public class CommunityFragment extends BaseFragment implements CommunityAdapter.OnRecyclerViewClick, OnRefreshLoadMoreListener, TBSWebView.ViewStateChangeListener, TBSWebView.OnScrollChangedListener, HomeFragmentMgr {

    /**
     * Cached across onCreateView calls, so the view tree, the list state and the web page are
     * built only once per fragment instance.
     */
    private View rootView;
    /**
     * Starts true and is replaced by onViewStateChange whenever the web view reports whether it
     * sits at its top; read through isTop().
     */
    private boolean isTop = true;

    private Activity activity;
    /**
     * Refresh layout around the web page, separate from refreshLayout, which wraps the post list.
     */
    private SmartRefreshLayout layout;
    /**
     * Read out of the BrowserFrame's TBSFrame superclass by reflection, so it stays null if the
     * field is not found or cannot be read; later uses check for null.
     */
    private TBSWebView webView;
    private BrowserFrame browserFrame;
    private ImageView naviRightImg;
    private TextView naviRightText;

    private RelativeLayout top;
    /**
     * Its alpha runs from 0 to 1 as the web page scrolls, set in onScrollChanged.
     */
    private RelativeLayout floatingTop;
    /**
     * Overlay with an animated loading image, shown from view creation until the page's first
     * onLoaded callback.
     */
    private FrameLayout llLoadingLayout;
    private ImageView loadingImg;

    private TextView tvMyHomePage;

    //"社区"界面UI,数据定义
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter gets this same list at construction, so the list is changed in place and then
     * the adapter is notified, never reassigned.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private CommunityAdapter adapter;
    /**
     * Compared with the stored city code each time the fragment becomes visible.
     */
    private String curCity = "";
    /**
     * One-based page index for the post list; the value 1 means a refresh that replaces the list
     * instead of appending to it.
     */
    private int page = 1;

    private TextView myBtn;
    private FrameLayout kefuBtn;
    private TextView kefuRed;


    private IntentFilter intentFilter;
    private MessReceiver messReceiver;
    /**
     * Created with the fragment and used by the bridge methods to post view changes, as those
     * methods may be called off the UI thread.
     */
    private Handler handler = new Handler();

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates and wires everything; later calls return the cached tree.
        if (rootView == null) {
            initView();
        } else {
            // A view can have only one parent, so the old container is emptied before the cached
            // rootView is handed back for re-attachment.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Falls back to "0" when no city code has been stored.
            String city_code = SPUtils.getString(activity, "home_city_code", "0");
            if (!curCity.equals(city_code)) {
            }
            // Loads the membership page lazily and only once per frame: the user must be logged in
            // and the frame must have no URL yet. browserFrame is null until the view has been
            // built.
            if (CommonUtils.isLogin(getContext()) && browserFrame != null) {
                if (TextUtils.isEmpty(browserFrame.getUrl())){
                    browserFrame.loadUrl("https://www.family-outings.example/weekend/view/membership/index.php?origin=91&" + AppUtils.getCommonParams(activity));
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public RelativeLayout getFloatingTop() {
        return floatingTop;
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Registration goes through the activity field, which onAttach sets, so this must run
        // after attach; onCreateView always does.
        initBroadcast();    //初始化广播接收者
        rootView = LayoutInflater.from(activity).inflate(R.layout.community_fragment, null);
        top = (RelativeLayout) rootView.findViewById(R.id.top);
        // The fixed top bar starts hidden and the floating one fully transparent until the page
        // scrolls.
        top.setVisibility(View.GONE);
        floatingTop = (RelativeLayout) rootView.findViewById(R.id.top_float);
        floatingTop.setAlpha(0f);
        tvMyHomePage = (TextView) rootView.findViewById(R.id.text_my_home_page);
        naviRightImg = (ImageView) rootView.findViewById(R.id.naviRightImg);
        naviRightText = (TextView) rootView.findViewById(R.id.naviRightText);
        llLoadingLayout = rootView.findViewById(R.id.ll_loading_layout);
        loadingImg = rootView.findViewById(R.id.loading);
        llLoadingLayout.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);
        tvMyHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.family-outings.example/weekend/view/guide/user.php?" + AppUtils.getCommonParams(activity));
                // Opens through CommonUtils.checkLogin with the URL in a bundle, not through a
                // direct startActivity like the other buttons.
                CommonUtils.checkLogin(activity, MyBoxActivity.class, bundle, 3, 0);
            }
        });
        //"社区"界面初始化操作
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new CustomRefreshHeader(activity));
        refreshLayout.setRefreshFooter(new CustomRefreshFooter(activity));
        // The fragment itself handles both refresh (onRefresh) and load-more (onLoadMore).
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new CommunityAdapter(activity, this, dataList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.post_list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // A zero change duration drops the cross-fade that RecyclerView would otherwise play when
        // changeItem redraws a liked post.
        recyclerView.getItemAnimator().setChangeDuration(0);
        myBtn = rootView.findViewById(R.id.my_btn);
        kefuBtn = rootView.findViewById(R.id.kefu_btn);
        kefuRed = rootView.findViewById(R.id.kefu_red);
        // The first fetch starts here with page still 1, so its result fills an empty list.
        getData();
        myBtn.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted tap for this listener only. Taps within 1000 ms are
            // dropped: a tap at 5000 is accepted, one at 5600 ignored, one at 6100 accepted.
            private long cur;

            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - cur < 1000) return;
                cur = System.currentTimeMillis();
                String user_id = SPUtils.getString(activity, "user_id", "0");
                Intent intent = new Intent(activity, UserTimeLineActivity.class);
                // The user id is stored as a string and parsed here; with nothing stored the
                // default "0" gives 0.
                intent.putExtra("user_id", Integer.parseInt(user_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.family-outings.example/ios/weekend/view/service_v3.php?" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        //网页界面初始化操作
        layout = (com.scwang.smartrefresh.layout.SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        CustomRefreshHeader header = new CustomRefreshHeader(activity);
        layout.setRefreshHeader(header);
        header.setHeaderBackgroundColor(Color.TRANSPARENT);
        browserFrame = (BrowserFrame) rootView.findViewById(R.id.web_view);
        // The inner TBSWebView is not exposed by BrowserFrame, so it is read from TBSFrame's
        // mWebView field to attach the state listener and to run script later.
        Field superField = ReflectHelper.getSuperField(browserFrame.getClass(), TBSFrame.class, "mWebView");
        if (superField != null) {
            try {
                webView = (TBSWebView) superField.get(browserFrame);
                LogUtils.d("CommunityFragmentt", webView.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        browserFrame.enableProgressBar(false);
        // Links the frame to the refresh layout so that pulling down on the page goes through
        // layout and its transparent header.
        browserFrame.setup(layout);
        browserFrame.setOnScrollChangedListener(this);
        if (webView != null) {
            webView.setViewStateChangeListener(this);
        }

        CommunityJavaScriptInterface communityJavaScriptInterface = new CommunityJavaScriptInterface(activity, browserFrame);
        // Page script reaches the bridge methods under the global name "posts".
        browserFrame.addJavaScriptInterface(communityJavaScriptInterface, "posts");
        browserFrame.setWebViewClient(new TBSWebViewClient(activity, true));
        LogUtils.d("地址", "https://www.family-outings.example/weekend/view/membership/index.php?origin=91&" + AppUtils.getCommonParams(activity));
        // Apart from logging, only onLoaded acts: it hides the loading overlay once the page has
        // finished loading.
        browserFrame.setWebPageLoadingCallback(new TBSFrame.OnWebPageLoadingCallback() {
            @Override
            public void onDoOnce() {
                LogUtils.d("CommunityFragment", "onDoOnce-->");
            }

            @Override
            public void onPreload() {
                LogUtils.d("CommunityFragment", "onPreload-->");
            }

            @Override
            public void onLoading(int progress) {
                LogUtils.d("CommunityFragment", "progress-->" + progress);
            }

            @Override
            public void onLoaded() {
                LogUtils.d("CommunityFragment", "onLoaded-->");
                llLoadingLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * When true, the next onResume reloads the membership page and resets it, so each time it is
     * set causes one reload.
     */
    public static boolean had_login = false;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads even if a URL is already present, unlike setUserVisibleHint, and records "1"
        // under "communityFragment" before clearing the flag.
        if (had_login){
            browserFrame.loadUrl("https://www.family-outings.example/weekend/view/membership/index.php?origin=91&" + AppUtils.getCommonParams(activity));
            SPUtils.putString(activity, "communityFragment", "1");
            LogUtils.d("browserFrame", "https://www.family-outings.example/weekend/view/membership/index.php?origin=91&" + AppUtils.getCommonParams(activity));
            had_login = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches the page named by the page field; the callback runs later and reads page again, so
     * onRefresh and onLoadMore must set it before calling here.
     */
    private void getData() {
        String getJsonUrl = "http://www.family-outings.example/ios/weekend/community.php?page=" + page + "&" + AppUtils.getCommonParams(activity);
        LogUtils.e("cwttt", "社区=" + getJsonUrl);
        GetRequest stringRequest = OkGo.get(getJsonUrl).tag(this);
        stringRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String o, Call call, Response response) {
                // Null when the body does not parse as a JSON object, which is handled like a
                // failed request.
                JSONObject jsonObject = Utils.strToObject(o);
                if (jsonObject == null) {
                    onLoadFailed();
                    return;
                }
                int ret = jsonObject.optInt("ret");
                // Only ret 1 counts as success; any other value, or a missing one that optInt
                // reads as 0, goes to onLoadFailed.
                if (ret == 1) {
                    LogUtils.d("小市集的数据", jsonObject.optJSONArray("data").toString());
                    initData(page, jsonObject.optJSONArray("data"));
                } else {
                    onLoadFailed();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                onLoadFailed();
            }
        });
    }

    /**
     * Ends whichever spinner is running. After a failed load-more it takes back the increment from
     * onLoadMore, so the next attempt asks for the same page again: page 3 fails, becomes 2, and
     * the next load-more asks for 3.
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
     * The parameter shadows the field. Page 1 clears the list before adding; other pages append.
     * optJSONObject yields null for an entry that is not an object, and that null is added as it
     * is.
     */
    private void initData(int page, JSONArray jsonArray) {
        if (page == 1) {
            dataList.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dataObj = jsonArray.optJSONObject(i);
            dataList.add(dataObj);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached at attach and used for inflation, preferences, broadcast registration and
        // starting activities.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position indexes dataList directly, as both share one list.
        JSONObject jsonObject = dataList.get(position);
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", jsonObject.optString("url"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Toggles the like locally before the request: is_up 0 with up_num 4 becomes is_up 1 with
     * up_num 5, and the reverse subtracts one. The onSuccess body is empty, so the server's reply
     * never changes the local state.
     */
    @Override
    public void onLikeClick(int position) {
        JSONObject jsonObject = dataList.get(position);
        try {
            int upNum = jsonObject.optInt("up_num");
            if (jsonObject.optInt("is_up") == 1) {
                jsonObject.put("is_up", 0);
                jsonObject.put("up_num", upNum - 1);
            } else {
                jsonObject.put("is_up", 1);
                jsonObject.put("up_num", upNum + 1);
            }
            int id = jsonObject.optInt("id");

            PostRequest stringPostRequest = OkGo.post("http://www.family-outings.example/ios/weekend/reply/love.php").tag(this)
                    .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                    .params("type", 1)
                    .params("id", id);
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same mutated object is put back at its index, which keeps the order, and changeItem
        // then redraws that one row.
        dataList.remove(position);
        dataList.add(position, jsonObject);
        adapter.changeItem(position, jsonObject);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before the fetch; onLoadFailed decrements it again if the request fails.
        page++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        LogUtils.d("CommunityFragment", "onRefresh");
        // Resetting to 1 makes initData clear the list instead of appending.
        page = 1;
        getData();
    }

    public void updateList() {
        // Starts the refresh animation after 200 ms, which then calls onRefresh through the
        // listener set in initView.
        refreshLayout.autoRefresh(200);
    }

    /**
     * Listens for the "com.ci123.babyweekend.intent.mess" action; MessReceiver turns its count
     * into the badge on the service button.
     */
    private void initBroadcast() {
        LogUtils.e("cwt2", "创建广播1");
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ci123.babyweekend.intent.mess");
        messReceiver = new MessReceiver();
        activity.registerReceiver(messReceiver, intentFilter);
    }

    /**
     * 记录网页是否处于顶部
     */
    @Override
    public void onViewStateChange(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        LogUtils.d("CommunityFragment", "滑动");
        // The fade runs over half the screen width. With a width of 1080 the threshold is 540, so
        // t = 270 gives alpha 0.5 and any t above 540 gives 1.
        int threshold = DeviceUtils.getScreenWidth(activity) / 2;
        if (t > threshold) {
            floatingTop.setAlpha(1f);
        } else {
            floatingTop.setAlpha(t / (float) threshold);
        }

    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {
        // 交给HomeActivity做默认的返回处理
        Activity activity = this.activity;
        // Null before the fragment is attached, in which case the back press is ignored.
        if (activity == null) {
            return;
        }
        ((HomeActivity) activity).normalOnBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if initBroadcast ran, matching the registration made while building the
        // view.
        if (messReceiver != null) {
            activity.unregisterReceiver(messReceiver);
        }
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

    /**
     * Extends the shared bridge with page-facing methods. Every view change inside it goes through
     * handler.post or runOnUiThread and is never made directly on the calling thread.
     */
    class CommunityJavaScriptInterface extends BabyWeekendJavaScriptInterface {

        //小市集打开结果。1：已安装并打开。-1：未安装。0：解码失败
        String ret = "0";

        public CommunityJavaScriptInterface(Activity activity, BrowserFrame browserFrame) {
            super(CommunityFragment.this.activity, browserFrame);
        }

        @JavascriptInterface
        public void addNaviRightClick(final String dataParamStr) {
            try {
                // The argument is URL-encoded JSON, decoded once and then parsed; bad encoding or
                // JSON is only printed.
                final JSONObject dataParam = new JSONObject(URLDecoder.decode(dataParamStr, "UTF-8"));
                LogUtils.d("addNaviRightClick", "dataParam-->" + dataParam);
                // Chosen in order: a non-empty image and click make an image button; otherwise a
                // non-empty title and click make a text button; otherwise both are hidden.
                if ((dataParam.optString("image") != null) && (!dataParam.optString("image").equals("")) &&
                        (dataParam.optString("click") != null) && (!dataParam.optString("click").equals(""))) {
                    LogUtils.d("addNaviRightClick-->1");
                    // Visibility and image loading are posted to the handler, while the click
                    // listener below is set directly from the bridge call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            naviRightImg.setVisibility(View.VISIBLE);
                            naviRightText.setVisibility(View.GONE);
                            // Glide is skipped once the activity is destroyed, since loading into
                            // a finished activity would fail.
                            if (!MyUtils.isDestroy(activity)) {
                                Glide.with(activity).load(dataParam.optString("image")).placeholder(R.drawable.head_default).into(naviRightImg);
                            }
                        }
                    });
                    naviRightImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtils.d("addNaviRightClick-->click");
                            // Calls the page function named by click with no arguments: a click of
                            // "share" runs javascript:share().
                            browserFrame.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                } else if ((dataParam.optString("title") != null) && (!dataParam.optString("title").equals("")) &&
                        (dataParam.optString("click") != null) && (!dataParam.optString("click").equals(""))) {
                    LogUtils.d("addNaviRightClick-->2");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            naviRightImg.setVisibility(View.GONE);
                            naviRightText.setVisibility(View.VISIBLE);
                            naviRightText.setText(dataParam.optString("title"));
                        }
                    });
                    naviRightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            browserFrame.loadUrl("javascript:" + dataParam.optString("click") + "()");
                        }
                    });
                } else {
                    LogUtils.d("addNaviRightClick-->3");
                    // 由JS线程调用，需切回主线程更新UI
                    handler.post(new Runnable() {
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

        @Override
        @JavascriptInterface
        public void openWXMini(final String dataStr) {//提供h5主动唤起微信小程序方法
            try {
                // Decoded once and parsed; id becomes the mini program's userName and page becomes
                // its path.
                String decode = URLDecoder.decode(dataStr, "UTF-8");
                LogUtils.d("openWXMini", decode);
                JSONObject jsonObject = new JSONObject(decode);
                String userName = jsonObject.optString("id");
                String path = jsonObject.optString("page");

                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName; // 小程序原始id
                req.path = path;
                int minitype = jsonObject.optInt("minitype");
                // Only 0, 1 and 2 pass through; any other value, including a missing key that
                // optInt reads as 0, ends up as 0.
                switch (minitype) {
                    case 0:
                        req.miniprogramType = 0;
                        break;
                    case 1:
                        req.miniprogramType = 1;
                        break;
                    case 2:
                        req.miniprogramType = 2;
                        break;
                    default:
                        req.miniprogramType = 0;
                }
                api.sendReq(req);
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        @JavascriptInterface
        public void openLittleMarket(final String dataStr) {//已安装小市集APP时用其打开链接，结果通过setLittleMarket回传给网页
            // The whole operation runs on the UI thread, because it starts an activity and calls
            // into the web view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String decode = "";
                    try {
                        // Decoded twice, so the page must encode the link twice: "%253A" becomes
                        // "%3A" and then ":".
                        decode = URLDecoder.decode(URLDecoder.decode(dataStr.toString(), "UTF-8"), "UTF-8");
                        LogUtils.d("openLittleMarket", decode);
                        // Only when that package is installed is ret set to "1" and an ACTION_VIEW
                        // intent sent to it alone; otherwise ret is "-1" and nothing opens.
                        if (MyUtils.checkApkExist(activity, "com.ci123.littlemarket")) {
                            ret = "1";
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(decode));
                            intent.setPackage("com.ci123.littlemarket");
                            CommunityFragment.this.startActivity(intent);
                        } else {
                            ret = "-1";
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.e("openLittleMarket", "UnsupportedEncodingException e -> " + e.getMessage());
                        ret = "0";
                        e.printStackTrace();
                    }
                    // The result is always reported back to the page, including "0" after a
                    // decoding failure.
                    webView.loadUrl("javascript:setLittleMarket('" + ret + "')");
                }
            });
        }
    }

    /**
     * Shows the unread count from the "message_num" extra on the service button; a missing extra
     * counts as 0.
     */
    class MessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("cwt2", "接收广播1");
            int num = intent.getIntExtra("message_num", 0);
            if (num > 0) {
                // Counts above 9 show as "9+" and smaller positive counts as themselves: 12 shows
                // "9+", 3 shows "3". Zero or below hides the badge.
                if (num > 9) {
                    kefuRed.setText("9+");
                } else {
                    kefuRed.setText(num + "");
                }
                kefuRed.setVisibility(View.VISIBLE);
            } else {
                kefuRed.setVisibility(View.GONE);
            }
        }
    }
}
