/*
 * Runs a search screen where one XListView switches between three modes: a recommendation header
 * with hot words and per-type history, a suggestion header, and search results. Typing non-empty
 * text requests suggestions through getGuess. Submitting from the keyboard, the button, a
 * suggestion, a history tag or a hot tag goes through searchFor, which saves the keyword to
 * history and rebuilds url so it ends in "&page=". onRefresh then requests page 1 and fills either
 * the mall/store container plus SearchListAdapterV2, or a no-result or around header plus
 * SearchResultRecommendAdapter276. The has* flags guard each header's add and remove calls, and
 * history is kept in preferences under a key chosen by the intent's type.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.adam.MyHotSearchAdapter;
import com.ci123.babyweekend.adapter.SearchListAdapterV2;
import com.ci123.babyweekend.adapter.SearchResultRecommendAdapter276;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.model.Tag;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class SearchListActivity extends SwipeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    public static final String SEARCH = "Search";
    /**
     * Tag type constants; only TYPE_TAG_NORM is passed, when getHotWords builds plain keyword
     * tags.
     */
    private static final int TYPE_TAG_NORM = 0;
    private static final int TYPE_TAG_VIP = 1;
    /**
     * Raw result groups from the last successful page, each with a "type" and a "data" array.
     * Groups of type "2" and "3" are removed once they are drawn into mallContainer, so
     * processActData only sees the groups that remain.
     */
    private List<JSONObject> data_list = new ArrayList<>();
    /**
     * Items taken from groups of type "10". SearchListAdapterV2 is built on this very list, so
     * clearing or filling it changes that adapter's rows after notifyDataSetChanged.
     */
    private List<JSONObject> actData = new ArrayList<>();
    private LinearLayout back_btn;
    private LinearLayout clear_icon;
    private SearchListAdapterV2 adapter;
    private XListView listView;
    private Point point = new Point();
    private Activity activity;
    /**
     * Base URL for onRefresh, which appends the page number. initView replaces it with the
     * intent's "url" extra, and searchFor rebuilds it on every search.
     */
    private String url = "http://api.family-outing.example/ios/weekend/list_v5.php?city_id=";
    /**
     * Page number last requested; onRefresh resets it to 1.
     */
    private int currentPage = 1;
    private TextView noDataTip;
    /**
     * Main-thread handler used to delay the refresh request by one second.
     */
    private Handler handler = new Handler();
    private LinearLayout top;
    private FrameLayout ll_loading_layout;
    private ImageView loading;
    private LinearLayout mallContainer;
    private LinearLayout noResultHeaderView;
    private LinearLayout aroundHeaderView;
    private LinearLayout searchRecommendHeaderView;
    private LinearLayout guessHeaderView;
    /**
     * hasMallContainer, hasNoResultHeader, hasSearchRecommendHeader, hasGuessHeader and
     * hasAroundHeader guard the attaching and removing of those header views. hasSearchResults and
     * hasNoSearchResult record the outcome of the last response. isAround marks a nearby search
     * started from a hot tag of type 1. hasPlaceHolder says whether a default keyword exists for
     * empty submits.
     */
    private boolean hasMallContainer, hasNoResultHeader, hasSearchRecommendHeader, hasGuessHeader, hasSearchResults, isAround, hasNoSearchResult, hasAroundHeader, hasPlaceHolder;

    private List<SearchResultAct> resultActs = new ArrayList<>();
    private List<JSONObject> noResultList = new ArrayList<>();
    private SearchResultRecommendAdapter276 noResultAdapter;
    /**
     * Search history for the current type, newest first, with no empty or repeated entries.
     * refreshHistory rebuilds it from preferences, and history tag taps index into it by position.
     */
    private List<String> data = new ArrayList<>();
    /**
     * Tags behind the hot TagLayout. A tapped position indexes this list, so it must keep the same
     * order as the tags added in processHot.
     */
    private List<Tag> hotList = new ArrayList<>();
    private TextView tvHot;
    private TagLayout hot;
    private TagLayout history;
    private TextView searchButton;
    private EditText search_box;
    private RelativeLayout.LayoutParams searchBoxParams;
    /**
     * One preferences key per search type. The intent's type indexes this array, so it must lie
     * between 0 and 4, or every history read and write throws ArrayIndexOutOfBoundsException.
     */
    private String[] historyStrings = new String[]{"search_hisroy_sp", "tenant_search_hisroy_sp", "amusement_park_search_history_sp", "hand_work_search_history_sp", "performance_search_history_sp"};
    private LinearLayout headClear;
    private ImageView iconClear;
    /**
     * type and cateId come from intent extras and default to 0; cityId is the stored home city
     * code parsed as an int.
     */
    private int type, cateId, cityId;
    private String keyWord = "";
    /**
     * Set by searchFor when the box was empty at submit time; it decides where the cursor lands
     * afterwards.
     */
    private boolean originKeyWordEmpty;
    private String defaultKey;
    /**
     * True after a keyboard search. The next tap on the box then collapses it and clears focus
     * instead of leaving it in edit mode.
     */
    private boolean imeSearch;
    /**
     * Copy of actData taken in processActData; the Cancel button hands it back to the adapter when
     * returning to the results.
     */
    private List<JSONObject> cache = new ArrayList<>();
    /**
     * firstLock lets addStores record cachedLen and cachedFSC on its first call only, once per
     * activity instance.
     */
    private boolean firstLock;
    private int cachedLen;
    private int cachedFSC;
    private RecyclerView searchRecyclerView;
    private MyHotSearchAdapter myHotSearchAdapter;
    /**
     * Rows behind the hot-search RecyclerView; getHotWords fills it only when type is 0.
     */
    List<JSONObject> searchData = new ArrayList<>();
    private RelativeLayout.LayoutParams params;
    private LinearLayout hot_search_ll;
    /**
     * Navigation bar height reported by ImmersiveHelper; onWindowFocusChanged uses it as the
     * list's bottom margin.
     */
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_list);
        initView();
    }

    //刘海屏适配，并记录navigationbar的高度
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The notch callback pushes the top bar down below the cutout. The optimize callback only
        // records the navigation bar height for later use, with white passed as the bar color.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                //safe notch zone height
                if (notchProperty.isNotchEnable()) {
                    int notchHeight = notchProperty.getNotchHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Adds the notch height plus 20 px to the existing top margin; for example, an
                    // 80 px notch on a 0 margin gives 100 px.
                    params.topMargin += notchHeight + 20;
                    top.setLayoutParams(params);
                    LogUtils.d("SearchListActivity", "11");
                }
            }
        }, Color.parseColor("#FFFFFF"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int cutoutHeight, boolean isNavigationBarShown, int navigationBarHeight) {
                navBarHeight=navigationBarHeight;
                LogUtils.d("SearchListActivity", "22");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The list is lifted above the navigation bar only when the bar is shown and the device
        // has a notch. params is the list's own layout params object captured in initView, and
        // setLayoutParams applies the new margin.
        if(MyApplication.isNavBarShow&&ImmersiveHelper.hasNotch(activity)){
            params.bottomMargin=navBarHeight;
            listView.setLayoutParams(params);
        }

    }
    /**
     * Binds views and listeners, reads the intent extras and inflates the five header views that
     * are later attached to and removed from listView. It then shows stored history and requests
     * hot words. The box starts in the expanded editing layout and gets focus and the keyboard 500
     * ms later.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        activity = this;
        noDataTip = (TextView) findViewById(R.id.no_data_tip);
        top = (LinearLayout) findViewById(R.id.top);
        listView = (XListView) findViewById(R.id.lv_act_list);
        // Any drag or fling of the list collapses the search box, clears its focus and hides the
        // keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if(i==SCROLL_STATE_TOUCH_SCROLL || i==SCROLL_STATE_FLING){
                    Log.e("Search", "scroll change.");
                    restoreSearchBox();
                    search_box.clearFocus();
                    KeyBoardUtils.closeKeyBoard(activity,search_box);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Kept so onWindowFocusChanged can change the bottom margin on this same params object.
        params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        back_btn = (LinearLayout) findViewById(R.id.back);
        search_box = (EditText) findViewById(R.id.et_search);
        clear_icon = (LinearLayout) findViewById(R.id.clear_icon);
        // Shared params object. restoreSearchBox and the focus listener switch its margins between
        // the collapsed layout (19 dp left, 25 dp right) and the expanded one (17 dp left, 0
        // right).
        searchBoxParams = (RelativeLayout.LayoutParams) search_box.getLayoutParams();
        searchButton = (TextView) findViewById(R.id.tv_search_btn);
        searchButton.setOnClickListener(this);
        clear_icon.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        clear_icon.setVisibility(View.GONE);
        type = getIntent().getIntExtra("type", 0);
        cateId = getIntent().getIntExtra("cate_id", 0);
        Log.e("Search", "cateId = " + cateId);
        // Falls back to "40000" when no city is stored; a stored value that is not numeric makes
        // parseInt throw NumberFormatException.
        cityId = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "40000"));
        final String title = getIntent().getStringExtra("title");
        ll_loading_layout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        loading = (ImageView) findViewById(R.id.loading);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loading);
        defaultKey = SPUtils.getString(activity, "default_keyword", "");
        // With no default keyword, an empty submit searches an empty keyword; see searchFor.
        if (TextUtils.isEmpty(defaultKey)){
            hasPlaceHolder = false;
        } else {
            hasPlaceHolder = true;
        }
        // The collapsed layout is applied and the hint set first. The title extra is written
        // before the TextWatcher below is added, so it does not trigger suggestions.
        restoreSearchBox();
        search_box.setHint(defaultKey);
        search_box.setText(title);
        search_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts right after a keyboard search: the tap then collapses the box and
                // resets the flag, so a later tap edits normally.
                if (imeSearch) {
                    restoreSearchBox();
                    KeyBoardUtils.closeKeyBoard(activity,search_box);
                    Log.e("SearchBox", "onClick");
                    search_box.clearFocus();
                    imeSearch = false;
                }
            }
        });
        // Gaining focus switches the box to edit mode. A nearby search also reloads the hot words,
        // and existing text reloads its suggestions. Losing focus only hides the keyboard.
        search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Log.e("Search", "has focus");
                    searchButton.setVisibility(View.VISIBLE);
                    clear_icon.setVisibility(View.VISIBLE);
                    back_btn.setVisibility(View.GONE);
                    searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
                    searchBoxParams.rightMargin = 0;
                    search_box.setLayoutParams(searchBoxParams);
                    // While editing, the adapter is handed the live result items; Cancel later
                    // hands it the cache copy instead.
                    adapter.setCache(actData);
                    KeyBoardUtils.openKeyBoard(activity, search_box);
                    // Nearby mode reloads the hot words, which also clears the results beneath the
                    // header.
                    if (isAround) {
                        loadHot();
                    }
                    if (!TextUtils.isEmpty(search_box.getText().toString())){
                        loadGuess();
                    }
                } else {
                    Log.e("Search", "has no focus");
                    KeyBoardUtils.closeKeyBoard(activity, search_box);
                }
            }
        });
        // Starts in the same expanded editing layout that the focus listener and revertSearchBox
        // apply.
        searchButton.setVisibility(View.VISIBLE);
        clear_icon.setVisibility(View.VISIBLE);
        back_btn.setVisibility(View.GONE);
        searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
        searchBoxParams.rightMargin = 0;
        search_box.setLayoutParams(searchBoxParams);
        // Focus and keyboard are requested 500 ms after creation rather than inline.
        search_box.postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                search_box.requestFocus();
                KeyBoardUtils.openKeyBoard(activity, search_box);
            }
        }, 500);

        // The button reads 取消 (Cancel) or 搜索 (Search). onClick branches on this exact text, so any
        // change to these strings must also be made there.
        searchButton.setText("取消");

        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text replaces the current content with the suggestion header and
                // requests suggestions. Each change of text sends a new request.
                if (!TextUtils.isEmpty(editable.toString())) {
                    searchButton.setText("取消");
                    clearListView();
                    clearRecommendHeader();
                    // Guarded so the suggestion header is attached once, however many keystrokes
                    // follow.
                    if (!hasGuessHeader) {
                        listView.addHeaderView(guessHeaderView);
                        Log.e("Search", "add guess header");
                        hasGuessHeader = true;
                    }
                    getGuess();
                } else {
                    // Empty text: the button reads Cancel if the recommendation header is already
                    // attached, otherwise Search. Results and suggestions are then cleared, and
                    // the header with hot words and history is shown on a #FAFAFA background.
                    if (hasSearchRecommendHeader) {
                        searchButton.setText("取消");
                    } else {
                        searchButton.setText("搜索");
                    }
                    clearListView();
                    clearRecommendHeader();
                    clearGuessHeader();
                    if (!hasSearchRecommendHeader) {
                        listView.addHeaderView(searchRecommendHeaderView);
                        listView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                        hasSearchRecommendHeader = true;
                        Log.e("Search", "add search recommend header");
                    }
                    // Hot words are fetched again and history is reread from preferences each time
                    // the box returns to empty.
                    getHotWords();
                    refreshHistory();
                    processHistory();
                }
            }
        });
        // The keyboard's search action submits the box text, collapses the box and sets imeSearch.
        // Returning false leaves the default IME handling in place.
        search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e("Search", "ime");
                    searchFor(search_box.getText().toString());
                    restoreSearchBox();
                    imeSearch = true;
                }
                return false;
            }
        });
        StringHelper.latLngProtection(activity);
        // Stored longitude and latitude, defaulting to "0", become point.x and point.y; a stored
        // value that is not a number makes Double.valueOf throw.
        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
        listView.setLastUpdateTime(System.currentTimeMillis() + "");
        // The adapter wraps actData itself, so later changes to that list show after
        // notifyDataSetChanged.
        adapter = new SearchListAdapterV2(activity, actData);

        noResultAdapter = new SearchResultRecommendAdapter276(noResultList, this);

        // Each header view is inflated once here and reused; modes attach and remove these same
        // instances.
        mallContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_result_mall_container, null, false);
        noResultHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.no_search_result_head, null);
        aroundHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.around_search_result_head, null);
        searchRecommendHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recommend_search_header, null);
        guessHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.guess_container, null);

        tvHot = (TextView) searchRecommendHeaderView.findViewById(R.id.text_hot);
        hot = (TagLayout) searchRecommendHeaderView.findViewById(R.id.tl_hot);
        history = (TagLayout) searchRecommendHeaderView.findViewById(R.id.tl_history);
        headClear = (LinearLayout) searchRecommendHeaderView.findViewById(R.id.head_clear);
        iconClear = (ImageView) searchRecommendHeaderView.findViewById(R.id.icon_clear);
        searchRecyclerView = searchRecommendHeaderView.findViewById(R.id.search_recyclerView);
        hot_search_ll = searchRecommendHeaderView.findViewById(R.id.hot_search_ll);
        // The history clear icon sits inside the recommendation header and is handled by this
        // activity's onClick.
        iconClear.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // Load-more stays off. Pull-to-refresh is turned on only by searchFor and turned off again
        // by stopLoad.
        listView.setPullLoadEnable(false);
        back_btn.setOnClickListener(this);
        // The caller's url extra replaces the field and may be null; searchFor overwrites it on
        // each search.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
        }
        // Draws the stored history and requests hot words; loadHot also attaches the
        // recommendation header.
        refreshHistory();
        processHistory();
        loadHot();
        myHotSearchAdapter = new MyHotSearchAdapter(activity, searchData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchRecyclerView.setAdapter(myHotSearchAdapter);
        myHotSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Ends any refresh or load-more animation and turns pull-to-refresh off, so the user cannot
     * pull again until the next searchFor re-enables it.
     */
    private void stopLoad() {
        listView.setPullRefreshEnable(false);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setLastUpdateTime(System.currentTimeMillis() + "");
    }

    /**
     * Sends the search request for page 1 of the url built by searchFor, after showing the loading
     * overlay and waiting 1000 ms. When ret is "1" and data is non-empty, has_result 1 fills the
     * results mode: mall and store views in mallContainer, plus rows in SearchListAdapterV2. Any
     * other has_result fills the no-result or around header with SearchResultRecommendAdapter276.
     * An empty data array only shows noDataTip.
     */
    @Override
    public void onRefresh() {
        ll_loading_layout.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                // url already ends in "&page=", so appending 1 gives "...&page=1".
                String url2 = SearchListActivity.this.url + 1;
                Log.i("搜索接口", "url==" + url2);
                HttpUtils.getInstance(activity).doAsyncGet(url2, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        stopLoad();
                        ll_loading_layout.setVisibility(View.GONE);
                        // Toast text means "network connection failed".
                        ToastUtils.showToast(activity, "网络连接失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ll_loading_layout.setVisibility(View.GONE);
                        stopLoad();
                        // Only a null body shows the retry toast. A status other than 200, or a
                        // ret other than "1", just ends the loading state.
                        if (response != null) {
                            if (statusCode == 200) {
                                if ("1".equals(response.optString("ret"))) {
                                    ll_loading_layout.setVisibility(View.GONE);
                                    LogUtils.d("fyxfyx", "response-->" + response);
                                    // has_result must be present and numeric: optString returns ""
                                    // for a missing field, and parseInt then throws.
                                    int hasResult = Integer.parseInt(response.optString("has_result"));
                                    JSONArray data_array = response.optJSONArray("data");
                                    if (data_array != null && data_array.length() > 0) {
                                        if (hasResult == 1) {
                                            listView.setAdapter(adapter);
                                            // Guarded so mallContainer is attached at most once.
                                            if (!hasMallContainer) {
                                                listView.addHeaderView(mallContainer);
                                                hasMallContainer = true;
                                                Log.e("Search", "add mall container");
                                            }
                                            hasSearchResults = true;
                                            // Both lists are emptied first, so page 1 replaces
                                            // earlier results rather than extending them.
                                            data_list.clear();
                                            actData.clear();
                                            for (int i = 0; i < data_array.length(); i++) {
                                                Log.e("Search", data_array.optJSONObject(i).toString());
                                                data_list.add(data_array.optJSONObject(i));
                                            }
                                            noDataTip.setVisibility(View.GONE);
                                            listView.setPullLoadEnable(false);
                                            // The malls and stores of this response are drawn into
                                            // a freshly emptied container.
                                            mallContainer.removeAllViews();
                                            List<JSONObject> delList = new ArrayList<>();

                                            for (JSONObject object : data_list) {
                                                if (object != null) {
                                                    String type = object.optString("type");
                                                    // Group types: "2" (malls) and "3" (stores) become
                                                    // views in mallContainer and are dropped from
                                                    // data_list; "10" supplies rows to actData and
                                                    // stays. For example, groups of types 2, 3 and 10
                                                    // leave data_list holding only the type 10 group,
                                                    // and actData holding its items.
                                                    if (type.equals("2")) {
                                                        addMalls(object.optJSONArray("data"));
                                                        delList.add(object);
                                                    } else if (type.equals("3")) {
                                                        delList.add(object);
                                                        addStores(object.optJSONArray("data"), object.optInt("show_count"), false);
                                                    } else if (type.equals("10")) {
                                                        LogUtils.d("SearchListActivity-->10", object.toString());
                                                        for (int i = 0; i < object.optJSONArray("data").length(); i++) {
                                                            actData.add(object.optJSONArray("data").optJSONObject(i));
                                                        }
                                                    }
                                                }
                                            }
                                            // Removal waits until after the loop, because removing
                                            // from data_list while iterating it would throw
                                            // ConcurrentModificationException.
                                            for (JSONObject object : delList) {
                                                data_list.remove(object);
                                            }
                                            processActData();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // No-result mode: the result headers are removed, then
                                            // isAround decides whether the no-result header or the
                                            // around header is attached. The two flags are set to
                                            // match.
                                            hasSearchResults = false;
                                            clearMallContainer();
                                            clearAroundHeader();
                                            clearNoResultHeader();
                                            if (!isAround) {
                                                hasNoSearchResult = true;
                                                hasAroundHeader = false;
                                                if (!hasNoResultHeader) {
                                                    listView.addHeaderView(noResultHeaderView);
                                                    hasNoResultHeader = true;
                                                    Log.e("Search", "add no result header");
                                                }
                                            } else {
                                                hasNoSearchResult = false;
                                                hasNoResultHeader = false;
                                                if (!hasAroundHeader) {
                                                    listView.addHeaderView(aroundHeaderView);
                                                    Log.e("Search", "add around header");
                                                    hasAroundHeader = true;
                                                }
                                            }
                                            // Swapping the adapter replaces the result rows. Every
                                            // group's data items are flattened into noResultList;
                                            // for example, groups of 3 and 2 items give 5 rows.
                                            listView.setAdapter(noResultAdapter);
                                            for (int i = 0; i < data_array.length(); i++) {
                                                JSONObject object = data_array.optJSONObject(i);
                                                if (object != null) {
                                                    JSONArray array = object.optJSONArray("data");
                                                    if (array != null) {
                                                        for (int j = 0; j < array.length(); j++) {
                                                            noResultList.add(array.optJSONObject(j));
                                                        }
                                                    }
                                                }
                                            }
                                            noResultAdapter.notifyDataSetChanged();
                                        }
                                        stopLoad();
                                    } else {
                                        // A missing or empty data array shows the no-data tip and
                                        // leaves the list as it was.
                                        noDataTip.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            stopLoad();
                            ToastUtils.showToast(activity, "加载数据失败，请重试！");
                        }
                    }
                });
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the canonical class name, and onPause ends the same page name.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Wraps every item of the remaining groups of type 0 or 1 in a SearchResultAct tagged with its
     * group type, and skips other types. It then copies actData into cache for the Cancel button.
     * Each group's type must be numeric, or parseInt throws.
     */
    private void processActData() {
        resultActs.clear();
        for (int i = 0; i < data_list.size(); i++) {
            JSONObject object = data_list.get(i);
            LogUtils.d("processActData", object.toString());
            if (object != null) {
                int type = Integer.parseInt(object.optString("type"));
                if (type == 0 || type == 1) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject temp = jsonArray.optJSONObject(j);
                            SearchResultAct resultAct = new SearchResultAct(String.valueOf(type), temp);
                            resultActs.add(resultAct);
                        }
                    }
                }
            }
        }
        cache.clear();
        cache.addAll(actData);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onLoadMore() {
        currentPage++;
        String url2 = url + currentPage;
    }

    /**
     * Handles taps on the back button, the clear icon, the history clear icon and the
     * Search/Cancel button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Log.e("Search", "back");
                onBackPressed();
                break;
            case R.id.clear_icon:
                // Emptying the box fires the TextWatcher's empty branch, which brings back hot
                // words and history.
                search_box.setText("");
                break;
            case R.id.icon_clear:
                Log.e("Search", "clear history");
                // Stores an empty string for this type only and redraws, so the history list
                // becomes empty while other types keep theirs.
                SPUtils.putString(activity, historyStrings[type], "");
                refreshHistory();
                processHistory();
                break;
            case R.id.tv_search_btn: {
                String temp = search_box.getText().toString();
                String btnText = searchButton.getText().toString().trim();
                // Search submits the current text even when it is empty; searchFor then turns it
                // into the default keyword or an empty search.
                if (btnText.equals("搜索")) {
                    KeyBoardUtils.closeKeyBoard(activity, search_box);
                    searchFor(temp);
                    restoreSearchBox();
                    imeSearch = false;
                } else if (btnText.equals("取消")) {
                    // Cancel on an empty box hides the keyboard and leaves the screen 200 ms
                    // later.
                    if (TextUtils.isEmpty(temp)) {
                        KeyBoardUtils.closeKeyBoard(activity, search_box);
                        onDelayBackPressed(200);
                        Log.e("Search", "取消");
                    } else {
                        // Cancel with text and existing results goes back to them: the suggestion,
                        // recommendation, no-result and around headers are removed. If the mall
                        // container had been removed, it is reattached together with the result
                        // adapter and the cached items. Without results, Cancel collapses the box
                        // and leaves the screen.
                        if (hasSearchResults) {
                            clearGuessHeader();
                            clearRecommendHeader();
                            clearNoResultHeader();
                            clearAroundHeader();
                            if (!hasMallContainer) {
                                listView.addHeaderView(mallContainer);
                                hasMallContainer = true;
                                listView.setAdapter(adapter);
                                adapter.setCache(cache);
                                search_box.clearFocus();
                                restoreSearchBox();
                            }
                        } else {
                            search_box.clearFocus();
                            restoreSearchBox();
                            KeyBoardUtils.closeKeyBoard(activity, search_box);
                            imeSearch = false;
                            onDelayBackPressed(200);
                        }
                    }
                }
                        break;
            }
        }

    }

    /**
     * Turns the submitted text into a keyword, puts it at the head of the history, rebuilds url
     * and leaves the box collapsed without focus. The request itself is sent by onRefresh, the
     * XListView listener registered in initView.
     */
    private void searchFor(String temp) {
        // Empty input: the box shows the default keyword. The search uses that keyword only when
        // one exists and this is not a nearby search; otherwise it uses the empty string. The
        // setText here also fires the TextWatcher.
        if (TextUtils.isEmpty(temp)) {
            originKeyWordEmpty = true;
            search_box.setText(defaultKey);
            if (hasPlaceHolder) {
                if (isAround) {
                    temp = "";
                } else {
                    temp = defaultKey;
                }
            } else {
                temp = "";
            }
        } else {
            originKeyWordEmpty = false;
        }
        String keyWord = temp;
        // Keywords are cut to their first 10 characters, for example "abcdefghijkl" becomes
        // "abcdefghij". The cut form goes into both the url and the history.
        if (keyWord.length() > 10) {
            keyWord = keyWord.substring(0, 10);
        }
        LogUtils.d("SearchListActivity", "keyWord2-->" + keyWord);
        Log.e("SearchList", keyWord);
        url = "http://api.family-outing.example/ios/weekend/search_v40.php?limit=10&keyword=" + keyWord;
        if (cateId != 0) {
            url = url + "&cate=" + cateId;
        }
        // The shared query parameters come from preferences: missing coordinates fall back to "0",
        // and a missing user or city to the empty string.
        url += "&version=" + AppUtils.getIntVersionName(activity) +
                "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "") +
                "&city_id=" + SPUtils.getString(activity, "home_city_code", "") +
                "&lat=" + SPUtils.getString(activity, "cur_lat", "0") +
                "&lon=" + SPUtils.getString(activity, "cur_lng", "0");
        // Ends with "&page=" so onRefresh can append the page number.
        url = url + "&page=";
        // Re-enables pull-to-refresh, which stopLoad turns off after every response.
        listView.setPullRefreshEnable(true);
        listView.setHeaderHeight();
        // The new history string puts this keyword first, followed by the current entries;
        // refreshHistory then drops the later duplicate. For example, history [a, b] and keyword b
        // give "b,a,b", which is stored back as "b,a".
        StringBuilder sb = new StringBuilder(keyWord);
        int len = data.size();
        for (int i = 0; i < len; i++) {
            sb.append(",");
            sb.append(data.get(i));
        }

        // These run after the setText above, so any suggestion or recommendation header the
        // TextWatcher attached is removed again.
        clearRecommendHeader();
        clearGuessHeader();
        SPUtils.putString(activity, historyStrings[type], sb.toString());
        refreshHistory();
        processHistory();
        restoreSearchBox();
        // After an empty submit replaced by the placeholder, the cursor goes to the start;
        // otherwise it goes to the end of the searched text. setSelection(temp.length()) relies on
        // the box holding temp: every caller either passes the box text or writes the text into
        // the box first.
        if (originKeyWordEmpty) {
            if (hasPlaceHolder) {
                search_box.setSelection(0);
            }
        } else {
            search_box.setSelection(temp.length());
        }
        if (TextUtils.isEmpty(temp)) {
        }
        search_box.clearFocus();
        KeyBoardUtils.closeKeyBoard(activity, search_box);
    }

    /**
     * Collapsed layout: 19 dp left and 25 dp right margins, Search/Cancel button and clear icon
     * hidden, back button shown. It is applied after each submit and on any list scroll.
     */
    private void restoreSearchBox() {
        searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 19);
        searchBoxParams.rightMargin = DensityUtils.dp2px(activity, 25);
        search_box.setLayoutParams(searchBoxParams);
        searchButton.setVisibility(View.GONE);
        clear_icon.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Expanded editing layout, the same settings that the focus listener and initView apply
     * inline.
     */
    private void revertSearchBox() {
        searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
        searchBoxParams.rightMargin = 0;
        search_box.setLayoutParams(searchBoxParams);
        searchButton.setVisibility(View.VISIBLE);
        clear_icon.setVisibility(View.VISIBLE);
        back_btn.setVisibility(View.GONE);
    }

    /**
     * Removes whatever result content is showing, chosen by hasSearchResults, isAround and
     * hasNoSearchResult. It resets only hasMallContainer among the header flags.
     */
    private void clearListView() {
        if (hasSearchResults) {
            Log.e("Search", "清除搜索结果");
            listView.removeHeaderView(mallContainer);
            hasMallContainer = false;
            resultActs.clear();
            actData.clear();
            adapter.notifyDataSetChanged();
        }
        if (isAround) {
            Log.e("Search", "清除猜你喜欢");
            listView.removeHeaderView(aroundHeaderView);
            noResultList.clear();
            noResultAdapter.notifyDataSetChanged();
        }
        if (hasNoSearchResult) {
            Log.e("Search", "清除没有搜索结果");
            listView.removeHeaderView(noResultHeaderView);
            noResultList.clear();
            noResultAdapter.notifyDataSetChanged();
        }
    }

    private void clearMallContainer() {
        if (hasMallContainer) {
            listView.removeHeaderView(mallContainer);
            hasMallContainer = false;
        }
    }

    /**
     * Also restores the toolbar background color, which #FAFAFA replaced while the recommendation
     * header was shown.
     */
    private void clearRecommendHeader() {
        if (hasSearchRecommendHeader) {
            listView.setBackgroundColor(ConstantsUtils.APP_TOOL_BAR_COLOR);
            listView.removeHeaderView(searchRecommendHeaderView);
            hasSearchRecommendHeader = false;
        }
    }

    private void clearGuessHeader() {
        if (hasGuessHeader) {
            listView.removeHeaderView(guessHeaderView);
            hasGuessHeader = false;
        }
    }

    private void clearAroundHeader() {
        if (hasAroundHeader) {
            listView.removeHeaderView(aroundHeaderView);
            hasAroundHeader = false;
        }
    }

    private void clearNoResultHeader() {
        if (hasNoResultHeader) {
            listView.removeHeaderView(noResultHeaderView);
            hasNoResultHeader = false;
        }
    }

    /**
     * Attaches the recommendation header if needed, clears any results beneath it and requests the
     * hot words.
     */
    private void loadHot() {
        if (!hasSearchRecommendHeader) {
            listView.addHeaderView(searchRecommendHeaderView);
            hasSearchRecommendHeader = true;
        }
        clearListView();
        getHotWords();
    }

    /**
     * Attaches the suggestion header if needed, clears any results beneath it and requests
     * suggestions for the box text.
     */
    private void loadGuess() {
        if (!hasGuessHeader) {
            listView.addHeaderView(guessHeaderView);
            hasGuessHeader = true;
        }
        clearListView();
        getGuess();
    }

    /**
     * Requests suggestions for the box's current text and rebuilds the suggestion header with one
     * row per returned string. The text is read when the request starts, so highlighting uses that
     * text even if the box has changed before the response arrives.
     */
    private void getGuess() {
        final String temp = search_box.getText().toString();
        OkGo.get("http://api.family-outing.example/ios/weekend/search_guess.php?keyword=" + temp+"&"+ AppUtils.getCommonParams(activity))
                .tag(this)
                .execute(new StringCallback() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject jsonObject = Utils.strToObject(s);
                        // Only ret 1 responses rebuild the rows, and the header is emptied first
                        // so rows never pile up across responses. In that case the response must
                        // carry a "lists" array.
                        if (jsonObject != null && jsonObject.optInt("ret") == 1) {
                            JSONArray array = jsonObject.optJSONArray("lists");
                            guessHeaderView.removeAllViews();
                            for (int i = 0; i < array.length(); i++) {
                                final String keyStr = array.optString(i);
                                LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.search_keyword_item, null);
                                TextView key_word = (TextView) layout.findViewById(R.id.key_word);
                                View key_line = layout.findViewById(R.id.key_line);
                                key_word.setText(keyStr);
                                // The last row hides its divider line.
                                if (i == array.length() - 1) {
                                    key_line.setVisibility(View.GONE);
                                }
                                // Tapping a suggestion writes it into the box and searches it.
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        search_box.setText(keyStr);
                                        searchFor(keyStr);
                                        imeSearch = false;
                                    }
                                });
                                Log.e("Search", "keyStr: " + keyStr);
                                Log.e("Search", "searchText: " + temp);
                                // The first occurrence of the typed text is grayed with #b1b1b1:
                                // typed "park" in "water park" gives pos 6 and end 10. If the
                                // typed text does not appear, the suggestion stays plain; end is
                                // also clamped to the suggestion's length.
                                int pos = keyStr.indexOf(temp);
                                Log.e("Search", "pos " + pos);
                                if (pos >= 0) {
                                    int end = pos + temp.length() > keyStr.length() ? keyStr.length() : pos + temp.length();
                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(keyStr);
                                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#b1b1b1")), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    key_word.setText(spannableStringBuilder);
                                }
                                guessHeaderView.addView(layout);
                            }
                        }
                    }
                });
    }


    /**
     * Adds one row per mall object to mallContainer, each with up to three activity cards from
     * act_data. Null or empty input adds nothing.
     */
    private void addMalls(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                View view = LayoutInflater.from(this).inflate(R.layout.cell_search_result_mall, mallContainer, false);
                final String id = jsonObject.optString("id");
                TextView mall_name = (TextView) view.findViewById(R.id.text_mall_name);
                ImageView imgMall = (ImageView) view.findViewById(R.id.img_mall);
                TextView mall_info = (TextView) view.findViewById(R.id.text_mall_info);
                LinearLayout storeBox = (LinearLayout) view.findViewById(R.id.store_box);
                TextView store_dis = (TextView) view.findViewById(R.id.store_dis);
                mall_name.setText(jsonObject.optString("name"));
                Glide.with(getApplicationContext())
                        .load(jsonObject.optString("pic"))
                        .apply(new RequestOptions().placeholder(R.drawable.ic_launcher))
                        .into(imgMall);
                mall_info.setText(jsonObject.optString("info"));
                store_dis.setText(jsonObject.optString("juli"));
                JSONArray mArray = jsonObject.optJSONArray("act_data");
                if (mArray != null && mArray.length() > 0) {
                    storeBox.setVisibility(View.VISIBLE);

                    int maxCount;
                    // At most three cards; for example, 5 entries show the first 3.
                    if (mArray.length() > 3) {
                        maxCount = 3;
                    } else {
                        maxCount = mArray.length();
                    }
                    for (int j = 0; j < maxCount; j++) {
                        View v = LayoutInflater.from(this).inflate(R.layout.cell_search_result_mall_item, null, false);
                        LinearLayout item_box = (LinearLayout) v.findViewById(R.id.item_box);
                        RelativeLayout img_box = (RelativeLayout) v.findViewById(R.id.img_box);
                        ImageView img = (ImageView) v.findViewById(R.id.img);
                        TextView reservation_num = (TextView) v.findViewById(R.id.reservation_num);
                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView label = (TextView) v.findViewById(R.id.label);
                        TextView price = (TextView) v.findViewById(R.id.price);
                        LinearLayout coupon_box = (LinearLayout) v.findViewById(R.id.coupon_box);
                        TextView coupon = (TextView) v.findViewById(R.id.coupon);

                        JSONObject obj = mArray.optJSONObject(j);
                        // Image loading is skipped once the activity is being destroyed.
                        if (!MyUtils.isDestroy(activity)) {
                            Glide.with(getApplicationContext())
                                    .load(obj.optString("pic"))
                                    .apply(new RequestOptions().placeholder(R.drawable.head_default))
                                    .into(img);
                        }
                        reservation_num.setText(obj.optString("use_num"));
                        title.setText(obj.optString("name"));
                        // A real_price of "0" shows 免费 (free) and hides the label view next to the
                        // price.
                        if (obj.optString("real_price").equals("0")) {
                            label.setVisibility(View.GONE);
                            price.setText("免费");
                        } else {
                            label.setVisibility(View.VISIBLE);
                            price.setText(obj.optString("real_price"));
                        }

                        // The coupon box shows only for a non-empty use_coupon.
                        if (obj.optString("use_coupon") == null || obj.optString("use_coupon").equals("")) {
                            coupon_box.setVisibility(View.GONE);
                        } else {
                            coupon_box.setVisibility(View.VISIBLE);
                            coupon.setText(obj.optString("use_coupon"));
                        }

                        storeBox.addView(v);
                        int screenWidth = MyUtils.getWidth(activity);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item_box.getLayoutParams();
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) img_box.getLayoutParams();
                        // The three cards share the width left after subtracting 40 dp and 12 dp,
                        // where the 12 dp matches the two 6 dp left margins below. At density 3 on
                        // a 1080 px screen: (1080 - 120 - 36) / 3 = 308 px, used for the card
                        // width and both sides of the square image.
                        int itemWidth = (screenWidth - DensityUtils.dp2px(activity, 40) - DensityUtils.dp2px(activity, 12)) / 3;
                        layoutParams1.height = itemWidth;
                        layoutParams1.width = itemWidth;
                        layoutParams.width = itemWidth;
                        if (j == 0) {
                            layoutParams.setMargins(0, 0, 0, 0);
                        } else {
                            layoutParams.setMargins(DensityUtils.dp2px(activity, 6), 0, 0, 0);
                        }
                        item_box.setLayoutParams(layoutParams);
                    }

                    // Opens mall details with this mall's id and slides the new screen in from the
                    // right.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MallDetailActivity.class);
                            intent.putExtra("mall_id", id);
                            startActivity(intent);
                            SearchListActivity.this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                } else {
                    storeBox.setVisibility(View.GONE);
                }
                mallContainer.addView(view);
            }
        }
    }

    /**
     * Adds one store card per object to mallContainer. Each card shows a vip badge, tags, ranking
     * medal, bonus icon, chain mark, a work or diary preview and a prize line, taken from the
     * object's fields. count only feeds cachedFSC; null or empty input adds nothing.
     */
    private void addStores(JSONArray jsonArray, int count, boolean fromMall) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        final int length = jsonArray.length();

        // Only the very first call records the values: a first list of 6 stores with show_count 3
        // sets cachedLen 6 and cachedFSC 3, and later calls leave them unchanged.
        if (!firstLock) {
            cachedLen = length;
            cachedFSC = count;
            firstLock = true;
        }
        Log.e("TAG", "storeArrLen = " + length);
        for (int i = 0; i < length; i++) {
            //新商家item模型
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                LogUtils.d("storeObject", jsonObject.toString());
                View view = LayoutInflater.from(this).inflate(R.layout.cell_search_result_store_313, mallContainer, false);
                final LinearLayout ll_store = (LinearLayout) view.findViewById(R.id.ll_store);
                final LinearLayout leader_board = (LinearLayout) view.findViewById(R.id.leader_board);
                final ImageView leader_board_img = (ImageView) view.findViewById(R.id.leader_board_img);
                final TextView leader_board_name = view.findViewById(R.id.leader_board_name);
                LinearLayout label_box = (LinearLayout) view.findViewById(R.id.label_box);
                final JSONArray tagArr = jsonObject.optJSONArray("tag");
                int vip = jsonObject.optInt("vip");
                // vip 1 puts the default small label first, ahead of the tags.
                if (vip == 1) {
                    //vip标签
                    View vv = LayoutInflater.from(this).inflate(R.layout.store_label_item_small, null, false);
                    label_box.addView(vv);
                }
                LogUtils.d("SearchListActivity", "vip-->" + vip);
                LogUtils.d("SearchListActivity", "tag-->" + tagArr);
                if (tagArr != null && tagArr.length() > 0) {
                    //其他标签
                    int labelLength;
                    // At most four tags; for example, 6 tags show the first 4.
                    if (tagArr.length() > 4) {
                        labelLength = 4;
                    } else {
                        labelLength = tagArr.length();
                    }
                    for (int j = 0; j < labelLength; j++) {
                        View vvv = LayoutInflater.from(this).inflate(R.layout.store_label_item_small, null, false);
                        LinearLayout item_box = (LinearLayout) vvv.findViewById(R.id.item_box);
                        TextView label = (TextView) vvv.findViewById(R.id.label);
                        item_box.setBackgroundResource(R.drawable.bg_search_label_normal);
                        label.setText(tagArr.optString(j));
                        label.setTextColor(Color.parseColor("#5986B3"));
                        label_box.addView(vvv);
                        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) item_box.getLayoutParams();
                        // The first tag sits flush only when vip is 0; every other chip gets a 4
                        // dp left margin.
                        if (j == 0 && vip == 0) {
                            lllp.setMargins(0, 0, 0, 0);
                        } else {
                            lllp.setMargins(DensityUtils.dp2px(activity, 4), 0, 0, 0);
                        }
                    }
                }

                ImageView icon_bt = (ImageView) view.findViewById(R.id.icon_bt);
                // The bonus icon shows when is_bonus is 1; bonus_pic is loaded over a placeholder
                // only when it is non-empty.
                if (jsonObject.optInt("is_bonus") == 1) {
                    icon_bt.setVisibility(View.VISIBLE);
                    if (!MyUtils.isDestroy(activity) && jsonObject.optString("bonus_pic") != null &&
                            !jsonObject.optString("bonus_pic").equals("")) {
                        Glide.with(getApplicationContext())
                                .load(jsonObject.optString("bonus_pic"))
                                .apply(new RequestOptions().placeholder(R.drawable.bt_100))
                                .into(icon_bt);
                    }
                } else {
                    icon_bt.setVisibility(View.GONE);
                }

                TextView chain = (TextView) view.findViewById(R.id.chain);
                if (jsonObject.optInt("is_chain") == 1) {
                    chain.setVisibility(View.VISIBLE);
                } else {
                    chain.setVisibility(View.GONE);
                }
                final String store_id = jsonObject.optString("id");
                final String cate = jsonObject.optString("cate");
                // This local url holds the store's own link and is read by the click handler
                // below.
                final String url = jsonObject.optString("url");
                JSONObject leader_board_obj = jsonObject.optJSONObject("medal");
                LogUtils.d("搜索结果排行榜", String.valueOf(leader_board_obj));
                // The medal shows only when it is present, non-empty and is_show is 1. Its
                // icon_bg, font_color and font_bg must be valid color strings, since
                // Color.parseColor throws IllegalArgumentException otherwise. Both backgrounds
                // must be GradientDrawable for the casts to hold.
                if (leader_board_obj != null && leader_board_obj.length() > 0) {
                    if (leader_board_obj.optInt("is_show") == 1) {
                        leader_board.setVisibility(View.VISIBLE);
                        if (!MyUtils.isDestroy(activity)) {
                            Glide.with(activity)
                                    .load(leader_board_obj.optString("icon"))
                                    .placeholder(R.drawable.icon_ranking)
                                    .into(leader_board_img);
                        }
                        GradientDrawable leaderBackground = (GradientDrawable) leader_board_img.getBackground();
                        leaderBackground.setColor(Color.parseColor(leader_board_obj.optString("icon_bg")));
                        leader_board_name.setText(leader_board_obj.optString("title"));//title
                        leader_board_name.setTextColor(Color.parseColor(leader_board_obj.optString("font_color")));
                        GradientDrawable tvBackground = (GradientDrawable) leader_board_name.getBackground();
                        tvBackground.setColor(Color.parseColor(leader_board_obj.optString("font_bg")));
                    } else {
                        leader_board.setVisibility(View.GONE);
                    }
                } else {
                    leader_board.setVisibility(View.GONE);
                }
                // Routes the tap by cate. "2" with a non-empty url opens MyBoxActivity with that
                // url. "7" or "16" opens tenant details with the id as a string. Anything else
                // opens store details with the id parsed to int, so a non-numeric id throws there.
                // The last two log a storeMark event: "2" for tenants, "1" for stores.
                ll_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        if (cate.equals("2") && !url.equals("")) {
                            Intent intent = new Intent(activity,
                                    MyBoxActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.right_slide_in,
                                    R.anim.right_slide_none);
                        } else if (cate.equals("7") || cate.equals("16")) {
                            Intent intent = new Intent(activity,
                                    TenantDetailActivity.class);
                            LogUtils.d("wherewhere2", "SearchListActivity");
                            intent.putExtra("store_id", store_id);
                            intent.putExtra("origin", 2);
                            intent.putExtra("appointment_source", "搜索结果");
                            MobclickAgent.onEvent(activity, "storeMark", "2");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.right_slide_in,
                                    R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity,
                                    StoreDetailActivity.class);
                            LogUtils.d("wherewhere2", "StoreDetailActivity");
                            intent.putExtra("store_id", Integer
                                    .parseInt(store_id));
                            intent.putExtra("origin", 2);
                            MobclickAgent.onEvent(activity, "storeMark", "1");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.right_slide_in,
                                    R.anim.right_slide_none);
                        }
                    }

                });
                TextView text_store_name = (TextView) view.findViewById(R.id.text_store_name);
                text_store_name.setText(jsonObject.optString("name"));
                RCImageView img_store = (RCImageView) view.findViewById(R.id.img_store);
                img_store.setBorderRadius(DensityUtils.dp2px(activity, 5));

                ImageInjector.with(MyApplication.context).tag(this).load(jsonObject.optString("pic"))
                        .placeholder(R.drawable.head_default).into(img_store);
                //约课人数
                TextView text_appointment_num = (TextView) view.findViewById(R.id.text_appointment_num);

                // An empty sub_num leaves the layout's default text.
                String sub_num = jsonObject.optString("sub_num");
                if (!sub_num.equals("")) {
                    text_appointment_num.setText(sub_num);
                }
                TextView text_distance = (TextView) view.findViewById(R.id.text_distance);
                if (jsonObject.optString("juli").equals("")) {
                    text_distance.setVisibility(View.GONE);
                } else {
                    text_distance.setVisibility(View.VISIBLE);
                    text_distance.setText(jsonObject.optString("juli"));
                }
                //作品
                JSONObject works = null;
                // Only the first works entry is previewed.
                JSONArray workArr = jsonObject.optJSONArray("works");
                if (workArr != null && workArr.length() > 0) {
                    works = workArr.optJSONObject(0);
                }
                TextView text_title = (TextView) view.findViewById(R.id.text_title);
                TextView text_age = (TextView) view.findViewById(R.id.text_age);
                TextView text_diary_brief_info = (TextView) view.findViewById(R.id.text_diary_brief_info);
                ImageView label_bg = (ImageView) view.findViewById(R.id.label_bg);
                ImageView teacher_icon = (ImageView) view.findViewById(R.id.teacher_icon);
                ImageView img_play = (ImageView) view.findViewById(R.id.img_play);
                TextView label_info = (TextView) view.findViewById(R.id.label_info);
                RelativeLayout rl_content_area = (RelativeLayout) view.findViewById(R.id.rl_content_area);
                final RCImageView img_diary = (RCImageView) view.findViewById(R.id.img_diary);
                FrameLayout.LayoutParams labelBgLP = (FrameLayout.LayoutParams) label_bg.getLayoutParams();
                // With a work: the 作品 (works) label in blue, plus the author, year and intro with
                // CRLF line breaks removed, and a teacher icon when author_type is 2. Without one,
                // the first diary entry is previewed under the 探店 (store visit) label, and the
                // whole preview area hides when there is no diary.
                if (works != null && works.length() > 0) {
                    //有作品
                    label_bg.setImageResource(R.drawable.icon_tenant_work);
                    label_info.setText("作品");
                    label_info.setTextColor(Color.parseColor("#0C98F0"));
                    labelBgLP.width = DensityUtils.dp2px(SearchListActivity.this.activity, 48);
                    rl_content_area.setBackground(activity.getResources().getDrawable(R.drawable.bg_item_tenant_work));

                    text_title.setText(works.optString("author"));
                    text_title.setTextColor(Color.parseColor("#222222"));
                    text_age.setText(works.optString("year"));
                    text_age.setTextColor(Color.parseColor("#222222"));
                    text_diary_brief_info.setText(works.optString("intro").replaceAll("\r\n", ""));
                    text_diary_brief_info.setTextColor(Color.parseColor("#999999"));
                    if (works.optInt("author_type") == 2) {
                        teacher_icon.setVisibility(View.VISIBLE);
                    } else {
                        teacher_icon.setVisibility(View.GONE);
                    }
                    final String url1 = works.optString("pic");
                    int pic_type = works.optInt("pic_type");
                    LogUtils.d("TenantHomeAdapterV2", "pic-->" + url1);
                    //img_diary
                    final FrameLayout.LayoutParams diaryPiclp = (FrameLayout.LayoutParams) img_diary.getLayoutParams();
                    // The bitmap is loaded first so the image view can be sized to its aspect
                    // ratio before the image is set.
                    Glide.with(activity).asBitmap().load(url1).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            int maxWidth = DensityUtils.dp2px(SearchListActivity.this.activity, 56);
                            int maxHeight = DensityUtils.dp2px(SearchListActivity.this.activity, 56);
                            int bmpWidth = bitmap.getWidth();
                            int bmpHeight = bitmap.getHeight();
                            // Integer division: only images at least twice as wide as tall take
                            // the first branch. At density 3 (56 dp = 168 px), 300x100 gives
                            // height 168 and width 504, while 150x100 divides to 1 and gives width
                            // 168 and height 112.
                            if (bmpWidth / bmpHeight > 1) {
                                diaryPiclp.height = maxHeight;
                                diaryPiclp.width = diaryPiclp.height * bmpWidth / bmpHeight;
                                diaryPiclp.gravity = Gravity.CENTER;
                            } else {
                                diaryPiclp.width = maxWidth;
                                diaryPiclp.height = diaryPiclp.width * bmpHeight / bmpWidth;
                                diaryPiclp.gravity = Gravity.CENTER;
                            }
                            img_diary.setLayoutParams(diaryPiclp);
                            img_diary.setImageBitmap(bitmap);
                        }
                    });
                    // pic_type 1 hides the play icon; any other value shows it.
                    if (pic_type == 1) {
                        img_play.setVisibility(View.GONE);
                    } else {
                        img_play.setVisibility(View.VISIBLE);
                    }
                } else {
                    //没有作品
                    RelativeLayout rl_related_diary_area = (RelativeLayout) view.findViewById(R.id.rl_related_diary_area);
                    JSONArray diarys = jsonObject.optJSONArray("diary");
                    if (diarys == null || diarys.length() == 0) {
                        rl_related_diary_area.setVisibility(View.GONE);
                    } else {
                        JSONObject diary = jsonObject.optJSONArray("diary").optJSONObject(0);
                        rl_related_diary_area.setVisibility(View.VISIBLE);
                        rl_related_diary_area.setVisibility(View.VISIBLE);
                        label_bg.setImageResource(R.drawable.icon_tenant_store);
                        label_info.setText("探店");
                        label_info.setTextColor(Color.parseColor("#C17C23"));
                        labelBgLP.width = DensityUtils.dp2px(SearchListActivity.this.activity, 48);
                        img_diary.setBorderRadius(DensityUtils.dp2px(SearchListActivity.this.activity, 5));
                        ImageInjector.with(MyApplication.context).tag(this).load(diary.optString("pic"))
                                .placeholder(R.drawable.head_default).into(img_diary);
                        text_title.setText(diary.optString("title"));
                        text_title.setTextColor(Color.parseColor("#C17C23"));
                        text_age.setText(diary.optString("info"));
                        text_age.setTextColor(Color.parseColor("#C17C23"));
                        text_diary_brief_info.setText(diary.optString("content"));
                        text_diary_brief_info.setTextColor(Color.parseColor("#8A8A8A"));
                        if (diary.optInt("pic_type") == 1) {
                            img_play.setVisibility(View.GONE);
                        } else {
                            img_play.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // prize 1 shows the gift line with prize_title.
                LinearLayout giftLL = (LinearLayout) view.findViewById(R.id.giftLL);
                if (jsonObject.optInt("prize") == 1) {
                    giftLL.setVisibility(View.VISIBLE);
                    TextView giftInfo = (TextView) view.findViewById(R.id.gift_info);
                    giftInfo.setText(jsonObject.optString("prize_title"));
                } else {
                    giftLL.setVisibility(View.GONE);
                }
                mallContainer.addView(view);
            }
        }
    }

    /**
     * Copies the entries from begin through end, both included; for example, begin 0 and end 2
     * copy three entries. A null array gives null, and begin not below end throws
     * IllegalArgumentException.
     */
    private JSONArray getSubArray(JSONArray array, int begin, int end) {
        if (array == null) {
            return null;
        }
        if (begin >= end) {
            throw new IllegalArgumentException("Start position should be smaller than end position.");
        }
        JSONArray subArray = new JSONArray();
        for (int i = begin; i <= end; i++) {
            subArray.put(array.optJSONObject(i));
        }
        return subArray;
    }

    /**
     * Closes the screen with the slide-out animation; the back button and onDelayBackPressed both
     * come here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


    /**
     * 刷新（重查）当前类型的搜索历史数据，最多保留前20条
     */
    private void refreshHistory() {
        // Rebuilds data from the stored string, then writes the cleaned list back under the same
        // key.
        data.clear();
        String temp[] = SPUtils.getString(activity, historyStrings[type], "").split(",");
        int len = temp.length;
        if(len>0){
        // Scans at most the first 20 stored entries and skips empty strings and repeats, so fewer
        // than 20 may remain. For example, "b,a,,b" gives [b, a], stored back as "b,a". An empty
        // stored string splits into one empty entry and yields an empty list.
        for (int i = 0; i < len && i != 20; i++) {
            if (!TextUtils.isEmpty(temp[i]) && !data.contains(temp[i])){
                LogUtils.d("refreshHistory", temp[i]);
                data.add(temp[i]);
            }
        }}

        len = data.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(data.get(i));
            sb.append(",");
        }
        // Drops the trailing comma; an empty list stores the empty string.
        SPUtils.putString(activity, historyStrings[type], sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
    }

    /**
     * Builds the hot-word request for the current type and redraws the hot section from the
     * response. Types 1 to 3 use the store keyword endpoint filtered by cateId and show the tag
     * cloud; other types use the general endpoint and show the RecyclerView list. Both failure
     * callbacks only call super.
     */
    private void getHotWords() {
        final StringBuilder url_builder = new StringBuilder("http://api.family-outing.example/ios/weekend/");
        if (type == 1 || type == 2 || type == 3) {
            url_builder.append("store_search_keyword_v20.php?mobile=105&cate=");
            url_builder.append(cateId);
            url_builder.append("&version=");
        } else {
            url_builder.append("hot_keyword_v39.php?mobile=105&version=");
        }
        // Common query tail: version, city, coordinates (default "0") and the stored user id.
        url_builder.append(AppUtils.getIntVersionName(activity))
                .append("&city_id=").append(cityId)
                .append("&user_id=")
                .append("&lon=").append(SPUtils.getString(activity, "cur_lng", "0"))
                .append("&lat=").append(SPUtils.getString(activity, "cur_lat", "0"))
                .append("&user_id=").append(SPUtils.getString(activity, "user_id", ""));
        Log.e("hot", url_builder.toString());
        HttpUtils.getInstance(activity).doAsyncGet(url_builder.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body or a ret other than 1 hides the list section; an empty data array
                // hides the tag cloud and its title.
                if (response != null && response.optInt("ret") == 1) {
                    hot_search_ll.setVisibility(View.VISIBLE);
                    Log.e("hot", response.toString());
                    JSONArray array = response.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        if (type == 1 || type == 2 || type == 3) {
                            hot.setVisibility(View.VISIBLE);
                            tvHot.setVisibility(View.VISIBLE);
                            hot_search_ll.setVisibility(View.GONE);
                        } else {
                            hot.setVisibility(View.GONE);
                            tvHot.setVisibility(View.GONE);
                            hot_search_ll.setVisibility(View.VISIBLE);
                        }
                        int len = array.length();
                        hotList.clear();
                        searchData.clear();
                        // Type 0 entries are objects. Each feeds both a RecyclerView row and a
                        // Tag, with a store icon for entry type 1, a mall icon for type 2 and -1
                        // for no icon otherwise. The entry type must be numeric, or parseInt
                        // throws.
                        if (type == 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                if (jsonObject!=null){
                                    searchData.add(jsonObject);
                                    int jsonType = Integer.parseInt(jsonObject.optString("type"));
                                    int iconId = -1;
                                    if (jsonType == 1) {
                                        iconId = R.drawable.icon_store;
                                    } else if (jsonType == 2) {
                                        iconId = R.drawable.icon_mall;
                                    }
                                    hotList.add(new Tag(iconId, jsonObject.optString("id"), jsonObject.optString("name"),
                                            Integer.parseInt(jsonObject.optString("type")), jsonObject.optString("url")));
                                }
                            }
                            myHotSearchAdapter.notifyDataSetChanged();
                        } else {
                            // Other types get plain strings, each built into a tag with
                            // TYPE_TAG_NORM and a null url.
                            for (int i = 0; i < len; i++) {
                                hotList.add(new Tag("0", array.optString(i), TYPE_TAG_NORM, null));
                            }
                        }
                        processHot();
                    } else {
                        tvHot.setVisibility(View.GONE);
                        hot.setVisibility(View.GONE);
                    }
                } else {
                    hot_search_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Redraws the tag cloud from hotList in order, so a tapped position maps back to the same Tag.
     * A tag with a url opens MyBoxActivity first. Then type 1 starts a nearby search with an empty
     * keyword, type 2 opens mall details and type 0 searches the tag's name.
     */
    private void processHot() {
        hot.cleanTags();
        int len = hotList.size();
        for (int i = 0; i < len; i++) {
            Tag temp = hotList.get(i);
            // An icon of -1 marks a tag without an icon.
            if (temp.getIcon() != -1) {
                hot.addTagWithIcon(temp.getName(),
                        temp.getIcon());
            } else {
                hot.addTag(temp.getName());
            }
        }
        hot.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int i, String s, int i1) {
                Tag tag = hotList.get(i);
                LogUtils.d("点击热词语", "tag-->" + tag);
                int type = tag.getType();
                String url = tag.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                // isAround is set before searchFor, so the empty submit searches no keyword even
                // when a default keyword exists, and later mode switches pick the around header.
                if (type == 1) {
                    isAround = true;
                    clearRecommendHeader();
                    searchFor("");
                    imeSearch = false;
                } else {
                    isAround = false;
                    // 商城跳转到商城详情，普通关键字直接搜索
                    if (type == 2) {
                        Intent intent = new Intent(activity, MallDetailActivity.class);
                        intent.putExtra("mall_id", tag.getIdentifier());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else if (type == 0) {
                        search_box.setText(tag.getName());
                        searchFor(tag.getName());
                        imeSearch = false;
                    }
                }
            }
        });
    }

    /**
     * Shows the clear controls only when history exists and redraws the history tags. A tap writes
     * the entry at the tapped position in data into the box and searches it.
     */
    private void processHistory() {
        if (data.size() > 0) {
            headClear.setVisibility(View.VISIBLE);
            iconClear.setVisibility(View.VISIBLE);
        } else {
            headClear.setVisibility(View.GONE);
            iconClear.setVisibility(View.GONE);
        }
        history.cleanTags();
        history.addTags(data);
        history.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int i, String s, int i1) {
                String tag = data.get(i);
                search_box.setText(tag);
                searchFor(tag);
                imeSearch = false;
            }
        });
    }

    /**
     * Puts the trimmed box text, or the keyWord field when the box is empty, at the head of the
     * history. If both are empty, it shows the 请输入关键字 (please enter a keyword) toast and stores
     * nothing. Only the stored list and data are refreshed; processHistory is what redraws the
     * tags.
     */
    private void turnToSearch() {
        String temp = search_box.getText().toString().trim();
        search_box.setSelection(temp.length());
        if (TextUtils.isEmpty(temp)) {
            if (keyWord.length() <= 0) {
                ToastUtils.showToast(activity, "请输入关键字~");
                return;
            } else {
                temp = keyWord;
            }
        }
        int len = data.size();
        StringBuilder sb = new StringBuilder();
        sb.append(temp);
        for (int i = 0; i < len; i++) {
            sb.append(",");
            sb.append(data.get(i));
        }
        SPUtils.putString(activity, historyStrings[type], sb.toString());
        refreshHistory();
    }

    /**
     * Posts onBackPressed after the given delay on a new Handler bound to the calling thread's
     * looper, which is the main thread for the click handlers that use it.
     */
    private void onDelayBackPressed(long mills) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, mills);
    }
}
