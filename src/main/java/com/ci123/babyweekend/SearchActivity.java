/*
 * Runs a search screen that picks its placeholder text and category from the intent extras "type"
 * and "cate_id" and from stored preferences, then shows three sources of keywords: saved history
 * as tags, hot keywords fetched from the server, and live suggestions fetched while the user
 * types. A horizontal strip of recommended malls is also loaded from the server. History is kept
 * as one comma-joined string in shared preferences, under the key that the type picks from
 * historyStrings, and refreshHistory rebuilds the in-memory list from that string. Every way of
 * starting a search ends in turnToSearch, which puts the keyword at the front of the history and
 * then opens a result screen chosen by cateId and type.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ci123.babyweekend.adapter.HotGridViewAdapter;
import com.ci123.babyweekend.adapter.RecommendAdapter;
import com.ci123.babyweekend.adapter.SearchHistoryAdapter;
import com.ci123.babyweekend.amusementpark.AmusementParkActivity;
import com.ci123.babyweekend.model.Tag;
import com.ci123.babyweekend.tenant.TenantStoreActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the search button, the clear-history icon and the history footer, and item
 * clicks on the history list; the type field set in initView then drives the history slot, the
 * hint, the hot-keyword request and the result screen.
 */
public class SearchActivity extends SwipeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout top;
    private TagLayout hot;
    private TagLayout history;
    private LinearLayout headClear;
    private ImageView iconClear;
    private FrameLayout bottomBox;
    /**
     * The same params object the bottom box uses, kept so onWindowFocusChanged can change its
     * bottom margin in place.
     */
    private LinearLayout.LayoutParams bottomBoxParams;
    private TextView btSearch;
    private EditText etSearch;
    private ListView listView;
    private View headerView;
    private View footerView;
    private TextView tvHistory;
    private TextView tvLine;
    private CustomRecyclerView recyclerRecommend;

    private LayoutInflater inflater;
    private GridView hotGridView;
    private LinearLayout keyList;
    private HotGridViewAdapter hotAdapter;
    /**
     * Deduplicated history keywords, newest first; both the list adapter and the history tag
     * layout read it, and refreshHistory clears and refills this same instance rather than
     * replacing it.
     */
    private List<String> data = new ArrayList<String>();
    /**
     * Hot keyword tags in the order they were added to the hot TagLayout, so a tag click position
     * indexes straight into this list.
     */
    private List<Tag> hotList = new ArrayList<Tag>();
    private SearchHistoryAdapter adapter;

    private RecommendAdapter recommendAdapter;

    /**
     * Filled from the third argument of the optimize callback and used as the bottom margin of the
     * bottom box.
     */
    private int navBarHeight;

    /**
     * Per-city literal arrays; for type 0 initView picks one by cityId.
     */
    private String[] hots = {"[欧拉,金源,游泳,密云,和睦家美,怀柔]",
            "[杨浦区,八佰伴,罗兰,猫人,保暖,五角场]",
            "[番禺,喜羊,悠游堂,爬行,长隆,黄埔]",
            "[弘阳,童子军,卖草莓的蝙蝠侠,奇乐儿,江宁,迈皋桥]",
            "[]"};

    /**
     * Expected to be 0 to 4, because it indexes historyStrings, which has five keys; a larger
     * extra would throw ArrayIndexOutOfBoundsException on the first history read.
     */
    private int type = 0;
    private int cityId;
    private Activity activity;
    /**
     * Set to true only when a type 1 hot tag is tapped; onBackPressed then returns result code
     * 123.
     */
    private boolean goBackWithResult;
    /**
     * For types 1 to 4, initView overrides the intent value with 7, 3, 2 or 1. In turnToSearch
     * cateId is checked before type, so type 3 (cateId 2) goes to StoreListActivity.
     */
    private int cateId = 0;
    /**
     * Preference keys for the saved history, one per type index, so each search type keeps its own
     * history.
     */
    private String[] historyStrings = {"search_hisroy_sp", "tenant_search_hisroy_sp", "amusement_park_search_history_sp", "hand_work_search_history_sp", "performance_search_history_sp"};
    /**
     * Default keyword from preferences; it becomes the hint and is the fallback search term when
     * the field is empty.
     */
    private String keyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Runs after setContentView because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        // 适配刘海屏，增加状态栏高度的paddingTop
        super.onAttachedToWindow();
        // When the screen has a notch, the top bar's height and top padding both grow by the notch
        // height plus 10dp. For example, a 90px notch with 10dp at density 3 (30px) adds 120px to
        // the height and gives a 120px top padding.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                if (property.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.height += property.getNotchHeight() + DensityUtils.dp2px(activity, 10.0F);
                    top.setPadding(0, property.getNotchHeight() + DensityUtils.dp2px(activity, 10.0F), 0, 0);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int dm, boolean hasNav, int navMode) {
                // Holds the callback's third value for later use in onWindowFocusChanged.
                navBarHeight = navMode;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Moves the bottom box up only when both a navigation bar and a notch are present; it
        // relies on onAttachedToWindow having already stored navBarHeight.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomBoxParams.bottomMargin = navBarHeight;
        }
    }

    /**
     * Binds the views, reads the intent extras, picks the hint and category, and wires the search
     * listeners; it finishes by loading history, hot keywords and recommendations, in that order.
     */
    private void initView() {
        activity = this;
        inflater = LayoutInflater.from(activity);
        top = (RelativeLayout) findViewById(R.id.top);
        bottomBox = (FrameLayout) findViewById(R.id.bottom_box);
        bottomBoxParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        btSearch = (TextView) findViewById(R.id.tv_search_btn);
        etSearch = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv_search_list);
        // Header and footer are inflated without a parent; the header holds the history title, the
        // divider and the recommendation strip.
        headerView = inflater.inflate(R.layout.head_search_history_list, null);
        footerView = inflater.inflate(R.layout.foot_search_history_list, null);

        hotGridView = (GridView) findViewById(R.id.gv_hot);
        tvHistory = (TextView) headerView.findViewById(R.id.tv_search_history);
        tvLine = (TextView) headerView.findViewById(R.id.tv_search_line);

        // The recommendation strip lives inside the header view, so it is looked up there and not
        // in the activity layout.
        recyclerRecommend = (CustomRecyclerView) headerView.findViewById(R.id.recycler_recommend);
        hot = (TagLayout) findViewById(R.id.tl_hot);
        headClear = (LinearLayout) findViewById(R.id.head_clear);
        headClear.setVisibility(View.GONE);
        iconClear = (ImageView) findViewById(R.id.icon_clear);
        iconClear.setOnClickListener(this);
        history = (TagLayout) findViewById(R.id.tl_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerRecommend.setLayoutManager(linearLayoutManager);
        recyclerRecommend.setItemViewCacheSize(20);
        // layout here is a field from SwipeBaseActivity, not a local variable.
        recyclerRecommend.setupWithSwipeLayout(layout, recyclerRecommend);
        keyList = (LinearLayout) findViewById(R.id.key_list);

        adapter = new SearchHistoryAdapter(activity, data);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Both extras default to 0 when absent, so a plain launch behaves as the activity search.
        type = getIntent().getIntExtra("type", 0);
        cateId = getIntent().getIntExtra("cate_id", 0);
        // Each grid column is a third of the screen width; a 1080px-wide screen gives 360px
        // columns.
        hotGridView.setColumnWidth(DeviceUtils.getScreenWidth(activity) / 3);
        // The city is stored as a string and parsed here, so a stored value that is not numeric
        // throws NumberFormatException; when nothing is stored the default "40000" is used.
        cityId = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "40000"));


        btSearch.setOnClickListener(this);
        footerView.setOnClickListener(this);

        String hint = "搜索活动";
        // For type 0, cityId selects one of the hots arrays; a city not in the switch leaves
        // listJson empty, and any parse failure is caught and printed.
        if (type == 0) {
            String listJson = "";
            switch (cityId) {
                case 200:
                    listJson = hots[3];
                    break;
                case 1100:
                    listJson = hots[1];
                    break;
                case 1400:
                    listJson = hots[4];
                    break;
                case 2801:
                    listJson = hots[2];
                    break;
                case 40000:
                    listJson = hots[0];
                    break;
                default:
                    break;
            }
            try {
                JSONArray jsonArray = new JSONArray(listJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An optional "hint_text" extra turns the hint into a search prefix followed by that
            // text.
            String key = getIntent().getStringExtra("hint_text");
            if (!TextUtils.isEmpty(key)) {
                hint = "搜索" + key;
            }
        } else if (type == 1) {
            hint = "搜索早教机构";
            cateId = 7;
        } else if (type == 2) {
            hint = "搜索游乐场";
            cateId = 3;
        } else if (type == 3) {
            hint = "搜索手工";
            cateId = 2;
        } else if (type == 4) {
            hint = "搜索儿童剧";
            cateId = 1;
        }
        // A stored default keyword overrides whatever hint was chosen above and becomes the
        // fallback term for turnToSearch.
        String key = SPUtils.getString(activity, "default_keyword", "");
        if (key.length() > 0) {
            hint = key;
            keyWord = key;
        }
        etSearch.setHint(hint);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts a search; returning false lets the editor's
                // default action handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    turnToSearch();
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button reads as cancel while the field is empty and as search otherwise;
                // onClick checks the same emptiness to decide between going back and searching.
                if (TextUtils.isEmpty(s)) {
                    btSearch.setText("取消");
                } else {
                    btSearch.setText("搜索");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("cwt", s.toString());
                // Each text change with non-empty trimmed text sends one suggestion request;
                // whitespace-only input hides the list instead.
                final String key = s.toString().trim();
                if (key.length() > 0) {
                    // The raw keyword and the shared common parameters are added to the suggestion
                    // endpoint's query string.
                    String url = "http://www.family-outing.example/ios/weekend/search_guess.php?" + "keyword=" + key + "&" + AppUtils.getCommonParams(activity);
                    OkGo.get(url).tag(this)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String body, Call call, Response response) {
                                    JSONObject jsonObject = Utils.strToObject(body);
                                    if (jsonObject != null) {
                                        if (jsonObject.optInt("ret") == 1) {
                                            JSONArray keys = jsonObject.optJSONArray("lists");
                                            // Old rows are removed before the new ones are added,
                                            // so the list shows only the response being handled.
                                            keyList.removeAllViews();
                                            for (int i = 0; i < keys.length(); ++i) {
                                                final String keyStr = keys.optString(i);
                                                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.search_keyword_item, null);
                                                TextView keyWordTV = (TextView) layout.findViewById(R.id.key_word);
                                                View keyLine = layout.findViewById(R.id.key_line);
                                                keyWordTV.setText(keyStr);
                                                // The row divider is hidden on the last suggestion.
                                                if (i == keys.length() - 1) {
                                                    keyLine.setVisibility(View.GONE);
                                                }
                                                layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Setting the text fires this watcher again before
                                                        // turnToSearch reads the field.
                                                        etSearch.setText(keyStr);
                                                        turnToSearch();
                                                    }
                                                });
                                                // The first occurrence of the typed text is shown in
                                                // gray. For key "游" in "游泳馆", start is 0 and the
                                                // span covers 0 to 1; if there is no match, the
                                                // plain text stays.
                                                int start = keyStr.indexOf(key);
                                                if (start >= 0) {
                                                    SpannableStringBuilder style = new SpannableStringBuilder(keyStr);
                                                    //设置文字颜色
                                                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#b1b1b1")), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    keyWordTV.setText(style);
                                                }
                                                keyList.addView(layout);
                                            }
                                            keyList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                } else {
                    // Empty input hides the suggestion list without clearing its rows.
                    keyList.setVisibility(View.GONE);
                }
            }

        });

        // History is read from preferences first; the two loads are asynchronous and fill their
        // views when their responses arrive.
        refreshHistory();
        loadHot();
        loadRecommendRecycler();
    }

    /**
     * Splits the stored string on commas and drops empty and repeated entries, keeping the first
     * occurrence, then writes the cleaned string back. For example, "a,b,,a" gives data [a, b] and
     * stores "a,b"; an empty stored string splits to one empty entry, so data ends up empty and ""
     * is stored.
     */
    private void refreshHistory() {
        data.clear();
        String[] history = SPUtils.getString(activity, historyStrings[type], "").split(",");
        int len = history.length;
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                if (!TextUtils.isEmpty(history[i]) && !data.contains(history[i])) {
                    data.add(history[i]);
                }
            }
        }

        int size = data.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            builder.append(data.get(i));
            builder.append(",");
        }

        // Drops the trailing comma added by the loop; with no entries the builder is empty and an
        // empty string is stored.
        SPUtils.putString(activity, historyStrings[type], builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");

        if (size <= 0) {
            footerView.setVisibility(View.GONE);
            tvHistory.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            tvHistory.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);

            footerView.setVisibility(View.GONE);
            tvHistory.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }

        // The tags are rebuilt only after data has its final contents.
        processHistory();
    }

    /**
     * Reads the trimmed text and moves the cursor to the trimmed length. If the text is empty, the
     * stored default keyword is used; if there is none, a toast is shown and the method returns
     * without touching history.
     */
    private void turnToSearch() {
        String key = etSearch.getText().toString().trim();
        etSearch.setSelection(key.length());
        if (TextUtils.isEmpty(key)) {
            if (keyWord.length() > 0) {
                key = keyWord;
            } else {
                ToastUtils.showToast(activity, "请输入关键字~");
                return;
            }
        }
        // Puts the new keyword in front of the existing history; refreshHistory then keeps only
        // its first occurrence, so repeating a search moves it to the front. For example, data [b,
        // a] and keyword a store "a,b,a", which is cleaned to [a, b].
        int size = data.size();
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        for (int i = 0; i < size; ++i) {
            builder.append(",");
            builder.append(data.get(i));
        }

        SPUtils.putString(activity, historyStrings[type], builder.toString());
        refreshHistory();

        // The branch order matters: cateId 2, 3 or 10 is tested first, so types 2 and 3, whose
        // cateId values are 3 and 2, are sent to StoreListActivity together with the keyword and
        // category.
        if (cateId == 2 || cateId == 3 || cateId == 10) {
            Intent intent = new Intent(activity, StoreListActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("search_content", key);
            intent.putExtra("cate_id", cateId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (type == 2 || type == 3) {     //游乐场或者手工
            Log.e("cwt", "cate1=" + cateId);
            Intent intent = new Intent(activity, AmusementParkActivity.class);
            intent.putExtra("search_content", key);
            intent.putExtra("type", 1);
            intent.putExtra("cate_id", cateId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (type == 1) {
            Intent intent = new Intent(activity, TenantStoreActivity.class);
            intent.putExtra("from", "SearchActivity");
            intent.putExtra("search_content", key);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else {
            // All remaining cases log an analytics event and pass a full search URL plus the
            // keyword as the title to SearchListActivity.
            MobclickAgent.onEvent(activity, "homeSearch", "2");
            Intent intent = new Intent(activity, SearchListActivity.class);
            Bundle bundle = new Bundle();
            StringBuilder url = new StringBuilder();
            url.append("http://www.family-outing.example/ios/weekend/search_v38.php?");
            url.append("limit=10");
            url.append("&keyword=");
            url.append(key);
            url.append("&version=");
            url.append(AppUtils.getIntVersionName(activity));
            // Version, user, city and location come from preferences, and location defaults to "0"
            // when unset.
            url.append("&mobile=105");

            url.append("&user_id=");
            url.append(SPUtils.getString(activity, "user_id", ""));

            url.append("&city_id=");
            url.append(SPUtils.getString(activity, "home_city_code", ""));

            url.append("&lat=");
            url.append(SPUtils.getString(activity, "cur_lat", "0"));

            url.append("&lon=");
            url.append(SPUtils.getString(activity, "cur_lng", "0"));

            // The URL ends with an empty page parameter.
            url.append("&page=");
            LogUtils.i("xys", "搜索url:" + url.toString());
            bundle.putString("url", url.toString());
            bundle.putString("title", key);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    /**
     * Types 1 to 3 ask the store-keyword endpoint with their cateId; every other type uses the
     * hot-keyword endpoint. Both get the version, city, location and user parameters.
     */
    private void loadHot() {
        StringBuilder builder = new StringBuilder("http://www.family-outing.example/ios/weekend/");
        if (type != 1 && type != 2 && type != 3) {
            builder.append("hot_keyword_v38.php?");
            builder.append("mobile=105&version=");
        } else {
            builder.append("store_search_keyword_v20.php?");
            builder.append("mobile=105&cate=");
            builder.append(cateId);
            builder.append("&version=");
        }

        builder.append(AppUtils.getIntVersionName(activity));
        builder.append("&city_id=");
        builder.append(cityId);
        builder.append("&user_id=");
        builder.append("&lon=");
        builder.append(SPUtils.getString(activity, "cur_lng", "0"));
        builder.append("&lat=");
        builder.append(SPUtils.getString(activity, "cur_lat", "0"));
        builder.append("&user_id=");
        builder.append(SPUtils.getString(activity, "user_id", ""));
        Log.e("hot", builder.toString());
        HttpUtils.getInstance(activity).doAsyncGet(builder.toString(), new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                // Only a response with ret 1 and a non-empty data array replaces hotList;
                // otherwise the tags already shown stay as they are.
                if (jsonObject != null && jsonObject.optInt("ret") == 1) {
                    Log.e("hot", jsonObject.toString());
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        hotList.clear();
                        // For type 0, each item is an object with type, id, name and url. Items of
                        // type 1 get a store icon, type 2 a mall icon, and the rest use -1, which
                        // processHot treats as no icon.
                        if (type == 0) {
                            for (int i = 0; i < length; ++i) {

                                JSONObject json = array.optJSONObject(i);
                                if (json != null) {
                                    // This local type hides the field of the same name; the item's
                                    // "type" must be a numeric string, because parseInt throws on
                                    // anything else.
                                    int type = Integer.parseInt(json.optString("type"));//0:文本，1:店铺，2:商城

                                    int icon = -1;
                                    if (type == 1) {
                                        icon = R.drawable.icon_store;
                                    } else if (type == 2) {
                                        icon = R.drawable.icon_mall;
                                    }
                                    hotList.add(new Tag(icon, json.optString("id"), json.optString("name"), Integer.parseInt(json.optString("type")), json.optString("url")));
                                }
                            }
                        } else {
                            for (int i = 0; i < length; ++i) {
                                // For the other types, items are plain strings: id "0", type 0 and
                                // no url, so tapping one searches its name.
                                hotList.add(new Tag("0", array.optString(i), 0, null));
                            }
                        }

                        // Tags are redrawn only after hotList has been filled.
                        processHot();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search button goes back when the field is empty and searches otherwise. The clear
        // icon and the footer both empty the stored history for the current type and then reload
        // it.
        switch (v.getId()) {
            case R.id.tv_search_btn:
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    onBackPressed();
                } else {
                    turnToSearch();
                }
                break;
            case R.id.icon_clear:
            case R.id.ll_foot:
                SPUtils.putString(activity, historyStrings[type], "");
                refreshHistory();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into data and is bounds-checked first, so ids that do
        // not map to a history entry are ignored.
        int index = (int) id;
        if (index >= 0 && index < data.size()) {
            etSearch.setText(data.get(index));
            turnToSearch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is read again on every resume, so changes to the stored string while this screen
        // was hidden are shown.
        refreshHistory();
    }

    @Override
    public void finish() {
        // The keyboard is closed before finishing.
        KeyBoardUtils.closeKeyBoard(activity, etSearch);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (goBackWithResult) {
            // Result code 123 is set only after a type 1 hot tag was tapped.
            setResult(123);
        }
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * 加载推荐活动
     */
    private void loadRecommendRecycler() {
        // Loads the mall recommendations for the horizontal strip using only the common
        // parameters.
        String commonParams = AppUtils.getCommonParams(activity);
        String url = "http://www.family-outing.example/ios/weekend/theme_v37.php?" + commonParams;
        Log.e("cwt", "ss=" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Nothing happens when the view is gone or the body was not parsed as JSON.
                if (recyclerRecommend == null || response == null) {
                    return;
                }
                int ret = response.optInt("ret");
                int cate1 = response.optInt("is_show");
                JSONArray list = response.optJSONArray("mall");
                // The strip is filled only when ret and is_show are both 1 and the mall array is
                // non-empty; otherwise it is hidden.
                if (ret == 1 && cate1 == 1 && list != null && list.length() > 0) {
                    int len = list.length();
                    List<RecommendModel> storeInfos = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = list.optJSONObject(i);
                        if (json != null) {
                            JSONArray array = json.optJSONArray("store_info");
                            // A mall with no store_info entries is skipped entirely.
                            if (array != null && array.length() > 0) {
                                List<RecommendModel.StoreInfo> infoList = new ArrayList<>();
                                for (int j = 0; j < array.length(); j++) {
                                    // At most two store entries are kept per mall (j = 0 and 1); a
                                    // mall with five stores keeps the first two.
                                    if (j > 1) {
                                        break;
                                    }
                                    JSONObject infoJson = array.optJSONObject(j);
                                    if (infoJson != null) {
                                        infoList.add(new RecommendModel.StoreInfo(infoJson.optString("id"), infoJson.optString("name"), infoJson.optInt("type"), infoJson.optString("money")));
                                    }
                                }
                                RecommendModel model = new RecommendModel(json.optString("id"), json.optString("name"), json.optString("pic"), infoList, json.optString("info"));
                                Log.e("MALL", model.toString());
                                storeInfos.add(model);
                            }
                        }
                    }
                    // The first load creates the adapter and later loads only replace its list.
                    // The click handler reads the adapter's current list, so positions still match
                    // after a replace.
                    if (recommendAdapter == null) {
                        Log.e("TAG_SEARCH", "获取推荐数据");
                        recommendAdapter = new RecommendAdapter(storeInfos, recyclerRecommend, new RecommendAdapter.OnCellClickImpl() {
                            @Override
                            public void onClick(RecommendAdapter.ViewHolder holder, int position) {
                                super.onClick(holder, position);
                                // 处理详情
                                Intent intent = new Intent(activity, MallDetailActivity.class);
                                intent.putExtra("mall_id", recommendAdapter.getDataList().get(position).getId());
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }, SearchActivity.class.getCanonicalName());
                        recyclerRecommend.setAdapter(recommendAdapter);
                    } else {
                        //刷新数据
                        recommendAdapter.replaceDataList(storeInfos);
                    }
                } else {
                    recyclerRecommend.setVisibility(View.GONE);
                }
                // The superclass handler runs after the list has been processed.
                super.onSuccess(statusCode, headers, response);

            }
        });
    }

    /**
     * Tags are rebuilt in hotList order so that a click position maps back to the same Tag; tags
     * with an icon other than -1 are added with that icon.
     */
    private void processHot() {
        hot.cleanTags();
        for (int i = 0; i < hotList.size(); ++i) {
            Tag tag = hotList.get(i);
            if (tag.getIcon() != -1) {
                hot.addTagWithIcon(tag.getName(), tag.getIcon());
            } else {
                hot.addTag(tag.getName());
            }
        }
        hot.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text, int nTagLength) {
                Tag tag = hotList.get(position);
                int type = tag.getType();
                String url = tag.getUrl();
                // A tag with a url opens it in MyBoxActivity, but the method does not return, so
                // the type handling below also runs for that tag.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                // A type 1 tag opens the nearby list with an empty keyword, titled with the stored
                // default keyword, and marks that going back should return result 123.
                if (type == 1) {
                    goBackWithResult = true;
                    Intent intent = new Intent(activity, SearchListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.family-outing.example/ios/weekend/search_v38.php?limit=10&keyword=&version=" + AppUtils.getIntVersionName(activity) +
                            "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "") + "&city_id=" + SPUtils.getString(activity, "home_city_code", "") +
                            "&lat=" + SPUtils.getString(activity, "cur_lat", "0") + "&lon=" + SPUtils.getString(activity, "cur_lng", "0") + "&page=");
                    bundle.putString("title", SPUtils.getString(activity, "default_keyword", ""));
                    bundle.putBoolean("around", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    goBackWithResult = false;
                    // A type 2 tag opens the mall detail for its identifier, and a type 0 tag
                    // fills the field and searches its name.
                    if (type == 2) {
                        Intent intent = new Intent(activity, MallDetailActivity.class);
                        intent.putExtra("mall_id", tag.getIdentifier());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else if (type == 0) {
                        etSearch.setText(tag.getName());
                        turnToSearch();
                    }
                }
            }
        });
    }

    /**
     * Shows the clear header and icon when history is non-empty, then rebuilds the tags from data;
     * a tag's click position indexes data, so data must not change between these two steps.
     */
    private void processHistory() {
        if (data.size() > 0) {
            headClear.setVisibility(View.VISIBLE);
            iconClear.setVisibility(View.VISIBLE);
        }
        history.cleanTags();
        history.addTags(data);
        history.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text, int nTagLength) {
                String name = data.get(position);
                etSearch.setText(name);
                turnToSearch();
            }
        });
    }
}
