/*
 * Runs a search screen: a text box drives keyword suggestions, hot keywords and a saved search
 * history, and a pull-to-refresh list shows results for the chosen keyword. The list's header
 * views (recommendations, suggestions, mall and store rows, no-result and nearby banners) are
 * added and removed by helper methods that each keep a boolean flag, so a header is attached at
 * most once. searchFor builds the request URL into the url field and saves history, and onRefresh
 * later appends a page number to url and fetches and sorts the response into malls, stores and
 * activities. History is a comma-joined string in preferences under a key chosen by the intent's
 * type, normalised by refreshHistory and drawn by processHistory.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back button, the clear icon, the history clear icon
 * and the search/cancel button, and as the XListView refresh listener.
 */
public class SearchListActivityBF extends SwipeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Keyword read from preferences; shown as the box hint and used as the search keyword when the
	 * box is empty and hasPlaceHolder is set.
	 */
	private String defaultKey;
	private XListView listView;
	private LinearLayout back_btn;
	private EditText search_box;
	private SearchListAdapterV2 adapter;
	private int cityId;
	/**
	 * The list's own layout params, kept so onWindowFocusChanged can change the bottom margin in
	 * place.
	 */
	private RelativeLayout.LayoutParams params;
	private TextView tvHot;
	private List<JSONObject> data_list = new ArrayList<JSONObject>();
	private Point point = new Point();
	/**
	 * Overwritten in initView by the intent's "url" extra and again by each searchFor, which
	 * leaves it ending in "&page=" so onRefresh can append the page number.
	 */
	private String url = "http://api.weekend-outings.example/ios/weekend/list_v5.php?city_id=";
	private int currentPage = 1;
	private Handler handler = new Handler();
	/**
	 * Intent "type", default 0; it indexes historyStrings, so it must be 0 to 4, and it also picks
	 * the hot-keyword endpoint in getHotWords.
	 */
	private int type;
	private static final int TYPE_TAG_NORM = 0;
	private static final int TYPE_TAG_VIP = 1;
	private Activity activity;
	private TextView noDataTip;
	private LinearLayout top;
	private RelativeLayout.LayoutParams searchBoxParams;
	private TextView searchButton;
	/**
	 * Activity entries built by processActData from result groups of type 0 or 1.
	 */
	private List<SearchResultAct> resultActs = new ArrayList<>();

	/**
	 * Adapter swapped in by onRefresh when the server reports no direct result; it is backed by
	 * noResultList.
	 */
	private SearchResultRecommendAdapter276 noResultAdapter;
	/**
	 * This flag and the has*Header flags below record whether a given header is attached, so add
	 * and remove calls are made only once each.
	 */
	private boolean hasMallContainer;
	/**
	 * Set by a hot tag of type 1; selects the nearby header over the no-result header and makes an
	 * empty search send an empty keyword.
	 */
	private boolean isAround;
	private boolean hasSearchResults;
	private boolean hasGuessHeader;
	private boolean hasAroundHeader;
	private boolean hasNoSearchResult;
	private boolean hasSearchRecommendHeader;
	private LinearLayout clear_icon;
	private boolean hasNoResultHeader;
	private LinearLayout mallContainer;
	private List<JSONObject> noResultList = new ArrayList<>();
	private List<String> data = new ArrayList<>();
	private List<Tag> hotList = new ArrayList<>();
	private TagLayout hot, history;
	/**
	 * Set after a keyboard search so the next tap on the box only collapses its layout and clears
	 * focus, once.
	 */
	private boolean imeSearch;
	private LinearLayout hot_search_ll;
	private LinearLayout noResultHeaderView;
	private LinearLayout searchRecommendHeaderView;
	private LinearLayout guessHeaderView;
	private LinearLayout aroundHeaderView;
	private LinearLayout headClear;
	private ImageView iconClear;
	private boolean hasPlaceHolder; // 是否展示placeHolder，当defaultKey为空的时候，不展示。其他情况均展示
	private FrameLayout ll_loading_layout;

	/**
	 * Navigation bar height reported by ImmersiveHelper, applied later as the list's bottom
	 * margin.
	 */
	private int navBarHeight;
	private ImageView loading;
	/**
	 * Store count shown before the footer and total store count, captured by the first addStores
	 * call only (firstLock), used to place the last divider after expanding.
	 */
	private int cachedFSC;
	private int cachedLen;
	/**
	 * Divider and footer of the row where the store list was cut; addStores restores the divider
	 * and hides the footer after expanding.
	 */
	private LineView lastDivider;
	private LinearLayout lastFooter;
	private boolean firstLock;
	/**
	 * Hot-keyword objects shown by the RecyclerView adapter; filled by getHotWords only when type
	 * is 0.
	 */
	List<JSONObject> searchData = new ArrayList<>();
	private MyHotSearchAdapter myHotSearchAdapter;
	private RecyclerView searchRecyclerView;
	public static final String SEARCH = "Search";
	/**
	 * Preference keys for search history, one per type value; index 0 is used when the intent
	 * gives no type.
	 */
	private String[] historyStrings = {"search_hisroy_sp",
		"tenant_search_hisroy_sp",
		"amusement_park_search_history_sp",
		"hand_work_search_history_sp",
		"performance_search_history_sp"
	};

	private String keyWord = "";

	/**
	 * True when the last search started from an empty box; decides where searchFor leaves the
	 * cursor.
	 */
	private boolean originKeyWordEmpty;
	/**
	 * Category id from the intent; 0 means no cate parameter is sent with the search.
	 */
	private int cateId;
	/**
	 * Copy of resultActs, refreshed at the end of every processActData call.
	 */
	private List<SearchResultAct> cache = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		initView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Applies a white status bar and fits the layout to a display notch; the top bar is pushed
		// down by the notch height plus 20 px, e.g. a 10 px margin and 80 px notch become 110 px.
		ImmersiveHelper.optimize(this,
			new OnNotchCallBack() {
				@Override
				public void onNotchReady(NotchProperty notchProperty) {
					if (notchProperty.isNotchEnable()) {
						int notchHeight = notchProperty.getNotchHeight();
						// get TopBar layout param
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
						// seat space with notch
						lp.topMargin = lp.topMargin + notchHeight + 20;
						// set TopBar layout param
						top.setLayoutParams(lp);
					}
				}
			}, Color.parseColor("#FFFFFF"),
			new OnOptimizeCallback() {
				@Override
				public void onOptimized(int statusBarHeight, boolean isExtendScreen, int navBarHeight) {
					// Stored for onWindowFocusChanged, which uses it as the list's bottom margin.
					SearchListActivityBF.this.navBarHeight = navBarHeight;
				}
			});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Nothing changes when the application reports no navigation bar.
		if (!MyApplication.isNavBarShow) {
			return;
		}

		// Only notch devices get the bottom margin, so the last rows are not drawn under the
		// navigation bar.
		if (ImmersiveHelper.hasNotch(activity)) {
			params.bottomMargin = navBarHeight;
			listView.setLayoutParams(params);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		this.activity = this;
		noDataTip = (TextView) findViewById(R.id.no_data_tip);
		top = (LinearLayout) findViewById(R.id.top);
		listView = (XListView) findViewById(R.id.lv_act_list);
		// A touch scroll or fling collapses the search box, drops focus and hides the keyboard, so
		// the results are not covered while browsing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
					// 用户触摸滚动 或者 滑翔过程
					Log.e(SEARCH, "scroll change.");
					restoreSearchBox();
					search_box.clearFocus();
					KeyBoardUtils.closeKeyBoard(activity, search_box);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Captured here so onWindowFocusChanged can change the margin later without looking it up
		// again.
		params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		back_btn = (LinearLayout) findViewById(R.id.back);
		search_box = (EditText) findViewById(R.id.et_search);

		clear_icon = (LinearLayout) findViewById(R.id.clear_icon);

		searchBoxParams = (RelativeLayout.LayoutParams) search_box.getLayoutParams();
		searchButton = (TextView) findViewById(R.id.tv_search_btn);
		searchButton.setOnClickListener(this);
		clear_icon.setOnClickListener(this);

		searchButton.setVisibility(View.GONE);
		clear_icon.setVisibility(View.GONE);

		// Both extras default to 0; type then selects the history key and the hot endpoint, cateId
		// the cate parameter.
		type = getIntent().getIntExtra("type", 0);
		cateId = getIntent().getIntExtra("cate_id", 0);
		Log.e(SEARCH, "cateId = " + cateId);
		// City code from preferences with default "40000"; it is parsed as an int and sent with
		// hot-keyword requests.
		cityId = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "40000"));

		String title = getIntent().getStringExtra("title");
		ll_loading_layout = (FrameLayout) findViewById(R.id.ll_loading_layout);
		loading = (ImageView) findViewById(R.id.loading);
		// Animated loading image shown inside ll_loading_layout while onRefresh waits for the
		// server.
		Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loading);

		defaultKey = SPUtils.getString(activity, "default_keyword", "");

		// The placeholder keyword is offered only when a non-empty default keyword is stored.
		if (TextUtils.isEmpty(defaultKey)) {
			hasPlaceHolder = false;
		} else {
			hasPlaceHolder = true;
		}

		// Starts collapsed, then shows the default keyword as hint and the intent title as text.
		restoreSearchBox();
		search_box.setHint(defaultKey);
		search_box.setText(title);

		search_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the first tap after a keyboard search does anything: it collapses the
				// layout, hides the keyboard and resets imeSearch.
				if (imeSearch) {
					restoreSearchBox();
					KeyBoardUtils.closeKeyBoard(activity, search_box);
					Log.e("SearchBox", "onClick");
					search_box.clearFocus();
					imeSearch = false;
				}
			}
		});

		search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches to the editing layout: cancel/search button and clear
				// icon shown, back hidden, 17 dp left margin, no right margin.
				if (hasFocus) {
					Log.e(SEARCH, "has focus");

					searchButton.setVisibility(View.VISIBLE);
					clear_icon.setVisibility(View.VISIBLE);
					back_btn.setVisibility(View.GONE);

					searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
					searchBoxParams.rightMargin = 0;
					search_box.setLayoutParams(searchBoxParams);

					KeyBoardUtils.openKeyBoard(activity, search_box);

					// After a nearby search the recommendation header is put back and hot keywords
					// reloaded.
					if (isAround) {
						loadHot();
					}

					// With text already in the box, suggestions are fetched for it at once.
					if (!TextUtils.isEmpty(search_box.getText().toString())) {
						// 如果搜索框有内容
						loadGuess();
					}

				} else {
					Log.e(SEARCH, "has no focus");
					KeyBoardUtils.closeKeyBoard(activity, search_box);
				}
			}
		});

		// The screen opens in the same editing layout the focus listener sets.
		searchButton.setVisibility(View.VISIBLE);
		clear_icon.setVisibility(View.VISIBLE);

		back_btn.setVisibility(View.GONE);

		searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
		searchBoxParams.rightMargin = 0;
		search_box.setLayoutParams(searchBoxParams);

		// Focus is requested 500 ms after creation; this fires the focus listener above, which
		// opens the keyboard and may load suggestions.
		search_box.postDelayed(new Runnable() {
			@Override
			public void run() {
				search_box.requestFocus();
				KeyBoardUtils.openKeyBoard(activity, search_box);
			}
		}, 500);

		// The button label doubles as state: onClick reads "取消" (cancel) or "搜索" (search) to
		// decide what to do.
		searchButton.setText("取消");

		search_box.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text removes results and recommendations, attaches the suggestion
				// header once and fetches suggestions for the current text.
				if (!TextUtils.isEmpty(s.toString())) {
					searchButton.setText("取消");
					clearListView();
					clearRecommendHeader();

					if (!hasGuessHeader) {
						listView.addHeaderView(guessHeaderView);
						Log.e(SEARCH, "add guess header");
						hasGuessHeader = true;
					}

					getGuess();
				} else {

					// The label becomes "取消" only when the recommendation header was already
					// attached before this change; otherwise it reads "搜索".
					if (hasSearchRecommendHeader) {
						searchButton.setText("取消");
					} else {
						searchButton.setText("搜索");
					}

					// Clearing the text removes results and suggestions and brings back the
					// recommendation panel with hot keywords and history.
					clearListView();
					clearRecommendHeader();
					clearGuessHeader();

					// The panel uses a light #FAFAFA list background, which clearRecommendHeader
					// resets to the toolbar color.
					if (!hasSearchRecommendHeader) {
						listView.addHeaderView(searchRecommendHeaderView);

						listView.setBackgroundColor(Color.parseColor("#FAFAFA"));
						hasSearchRecommendHeader = true;
						Log.e(SEARCH, "add search recommend header");
					}

					getHotWords();
					refreshHistory();
					processHistory();
				}
			}
		});

		search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs the search and collapses the box; imeSearch
				// lets the next tap on the box reset the layout.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.e(SEARCH, "ime");
					searchFor(search_box.getText().toString());

					restoreSearchBox();

					imeSearch = true;
				}
				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});

		StringHelper.latLngProtection(activity);

		// Longitude and latitude from preferences, defaulting to "0"; the values must parse as
		// doubles.
		point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
		point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

		// 设置更新时间
		listView.setLastUpdateTime(System.currentTimeMillis() + "");
		// Result adapter over data_list; onRefresh switches the list between it and
		// noResultAdapter.
		adapter = new SearchListAdapterV2(activity, data_list);

		noResultAdapter = new SearchResultRecommendAdapter276(noResultList, this);
		// Each header is inflated once and reused; mallContainer receives both mall rows and store
		// rows.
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
		searchRecyclerView = (RecyclerView) searchRecommendHeaderView.findViewById(R.id.search_recyclerView);
		hot_search_ll = (LinearLayout) searchRecommendHeaderView.findViewById(R.id.hot_search_ll);

		// The clear-history icon sits inside the recommendation header and is handled in onClick.
		iconClear.setOnClickListener(this);

		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		// Only pull-to-refresh is used; it is enabled by searchFor and disabled again by stopLoad.
		listView.setPullLoadEnable(false);

		back_btn.setOnClickListener(this);
		// Replaces the field's initial value with the caller's URL until the first search
		// overwrites it.
		url = getIntent().getStringExtra("url");

		// History and hot keywords are shown as soon as the screen opens; loadHot also attaches
		// the recommendation header.
		refreshHistory();
		processHistory();

		loadHot();

		// The RecyclerView lists searchData, which getHotWords fills for the global search type.
		myHotSearchAdapter = new MyHotSearchAdapter(activity, searchData);
		LinearLayoutManager layout = new LinearLayoutManager(activity);
		layout.setOrientation(LinearLayoutManager.VERTICAL);
		searchRecyclerView.setLayoutManager(layout);
		searchRecyclerView.setAdapter(myHotSearchAdapter);
		myHotSearchAdapter.notifyDataSetChanged();
	}

	private void stopLoad() {
		// Turning pull refresh off after each response means a new refresh needs a new searchFor.
		listView.setPullRefreshEnable(false);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setLastUpdateTime("" + System.currentTimeMillis());
	}

	@Override
	public void onRefresh() {
		// Shows the loading overlay, then waits 1000 ms on the handler before requesting page 1.
		ll_loading_layout.setVisibility(View.VISIBLE);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				currentPage = 1;
				// url ends in "&page=" after searchFor, so this gives "...&page=1".
				String url1 = url + currentPage;
				Log.i("搜索接口", "url==" + url1);

				HttpUtils.getInstance(activity).doAsyncGet(url1, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						stopLoad();
						ll_loading_layout.setVisibility(View.GONE);
						ToastUtils.showToast(activity, "网络连接失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// Only HTTP 200 with ret "1" is processed; any other body just hides
							// the overlay and stops loading below.
							if (statusCode == 200 && "1".equals(response.optString("ret"))) {
								ll_loading_layout.setVisibility(View.GONE);
								int hasResult = Integer.parseInt(response.optString("has_result"));
								JSONArray array = response.optJSONArray("data");
								// A missing or empty data array leaves the list as it was.
								if (array != null && array.length() > 0) {
									// has_result 1 means direct matches: results adapter, mall
									// container attached once, data_list replaced by the groups in
									// order.
									if (hasResult == 1) {
										listView.setAdapter(adapter);
										if (!hasMallContainer) {
											listView.addHeaderView(mallContainer);
											hasMallContainer = true;
											Log.e(SEARCH, "add mall container");
										}

										hasSearchResults = true;

										data_list.clear();

										for (int i = 0; i < array.length(); i++) {
											Log.e(SEARCH, array.optJSONObject(i).toString());
											data_list.add(array.optJSONObject(i));
										}

										if (data_list.size() > 0) {
											noDataTip.setVisibility(View.GONE);
											listView.setPullLoadEnable(false);
										} else {
											noDataTip.setVisibility(View.GONE);

											listView.setPullLoadEnable(false);
										}

										// The container is emptied before mall and store rows are
										// rebuilt from this response.
										mallContainer.removeAllViews();

										// Mall groups (type "2") and store groups (type "3") are
										// drawn into mallContainer and collected for removal after
										// the loop, because removing from data_list while
										// iterating it would throw
										// ConcurrentModificationException.
										List<JSONObject> pendingDelete = new ArrayList<JSONObject>();
										for (JSONObject obj : data_list) {
											if (obj != null) {
												String type = obj.optString("type");
												if (type.equals("2")) {
													JSONArray mallArr = obj.optJSONArray("data");
													addMalls(mallArr);
													pendingDelete.add(obj);
												} else if (type.equals("3")) {
													pendingDelete.add(obj);
													// show_count is how many stores are shown before the
													// "all results" footer.
													addStores(obj.optJSONArray("data"), obj.optInt("show_count"), false);
												}
											}
										}

										// 安全删除
										for (JSONObject jsonObject : pendingDelete) {
											data_list.remove(jsonObject);
										}

										// The groups left (activity types 0 and 1) become
										// resultActs before the adapter is notified.
										processActData();
										adapter.notifyDataSetChanged();

									} else {
										// No direct matches: mall container and both banners are
										// removed, then the nearby banner is used when isAround is
										// set and the no-result banner otherwise.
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
												Log.e(SEARCH, "add no result header");
											}
										} else {
											hasNoSearchResult = false;
											hasNoResultHeader = false;
											if (!hasAroundHeader) {
												listView.addHeaderView(aroundHeaderView);
												Log.e(SEARCH, "add around header");
												hasAroundHeader = true;
											}
										}

										// Every item of every group's data array is appended to
										// noResultList; the list is emptied only by clearListView.
										listView.setAdapter(noResultAdapter);

										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.optJSONObject(i);
											if (object != null) {
												JSONArray data = object.optJSONArray("data");
												if (data != null) {
													for (int j = 0; j < data.length(); j++) {
														noResultList.add(data.optJSONObject(j));
													}
												}
											}
										}

										noResultAdapter.notifyDataSetChanged();
									}

								}
							}
							// Reached on every non-null response, processed or not.
							ll_loading_layout.setVisibility(View.GONE);
							stopLoad();
						} else {
							// A null body gets a retry toast.
							ll_loading_layout.setVisibility(View.GONE);
							stopLoad();
							ToastUtils.showToast(activity, "加载数据失败，请重试！");
						}
					}
				});
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking keyed by the class name; onPause ends the page that onResume starts.
		MobclickAgent.onPageStart(getClass().getCanonicalName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	// 活动精简数据接口
	private void processActData() {
		resultActs.clear();

		for (int i = 0; i < data_list.size(); i++) {
			JSONObject object = data_list.get(i);
			LogUtils.d("processActData", object.toString());
			if (object != null) {
				int type = Integer.parseInt(object.optString("type"));
				if (type == 0 || type == 1) {
					// 活动

					JSONArray data = object.optJSONArray("data");
					if (data != null) {
						for (int j = 0; j < data.length(); j++) {
							JSONObject actObject = data.optJSONObject(j);
							SearchResultAct entity = new SearchResultAct(String.valueOf(type), actObject);
							resultActs.add(entity);
						}
					}
				}
			}
		}

		cache.clear();
		cache.addAll(resultActs);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		String url1 = url + currentPage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back:
				Log.e(SEARCH, "back");

				onBackPressed();

				break;
			// Emptying the box fires the text watcher's empty branch, which shows history and hot
			// keywords again.
			case R.id.clear_icon:

				search_box.setText("");

				break;
			// Clears only the history of the current type, then redraws the empty history area.
			case R.id.icon_clear:
				Log.e(SEARCH, "clear history");
				SPUtils.putString(activity, historyStrings[type], "");
				refreshHistory();
				processHistory();
				break;

			case R.id.tv_search_btn:
				String text = search_box.getText().toString();

				String status = searchButton.getText().toString().trim();
				// "搜索" searches the box text (an empty box falls back to the default keyword in
				// searchFor) and collapses the box.
				if (status.equals("搜索")) {
					// 搜索

					KeyBoardUtils.closeKeyBoard(activity, search_box);

					searchFor(text);

					restoreSearchBox();

					imeSearch = false;

				} else if (status.equals("取消")) {

					// Cancelling with an empty box closes the keyboard and leaves the screen after
					// 200 ms.
					if (TextUtils.isEmpty(text)) {
						// 如果搜索框里没有内容就取消，则直接退出Activity
						KeyBoardUtils.closeKeyBoard(activity, search_box);
						onDelayBackPressed(200);
						Log.e(SEARCH, "取消");
					} else {
						// 如果搜索框里有东西，就取消(仅清除猜你喜欢)
						if (hasSearchResults) {
							clearGuessHeader();
							clearRecommendHeader();
							clearNoResultHeader();
							clearAroundHeader();

							if (!hasMallContainer) {
								listView.addHeaderView(mallContainer);
								hasMallContainer = true;
								listView.setAdapter(adapter);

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

	/**
	 * Picks the keyword, builds the search URL into url, saves the box text to history and
	 * collapses the box; the request itself is made by onRefresh.
	 */
	private void searchFor(String text) {
		String keyWords;
		// An empty box is filled with the default keyword; that keyword is sent only when
		// hasPlaceHolder is set and isAround is not, e.g. default "park" with isAround false sends
		// "park", while a nearby search sends "".
		if (TextUtils.isEmpty(text)) {
			originKeyWordEmpty = true;
			search_box.setText(defaultKey);
			if (hasPlaceHolder && !isAround) {
				keyWords = defaultKey;
			} else {
				keyWords = "";
			}

		} else {
			keyWords = text;
			originKeyWordEmpty = false;
		}

		// The one-argument encode uses the platform default charset, which is UTF-8 on Android.
		String utf8 = URLEncoder.encode(keyWords);

		Log.e("SearchList", utf8);

		String userId = SPUtils.getString(activity, "user_id", "");
		String cityStr = SPUtils.getString(activity, "home_city_code", "");
		String lat = SPUtils.getString(activity, "cur_lat", "0");
		String lon = SPUtils.getString(activity, "cur_lng", "0");

		StringBuilder builder = new StringBuilder();

		builder.append("http://api.weekend-outings.example/ios/weekend/search_v39.php?limit=10&keyword=");
		builder.append(utf8);
		// cate is sent only for a non-zero category.
		if (cateId != 0) builder.append("&cate=" + cateId);
		builder.append("&version=");
		builder.append(AppUtils.getIntVersionName(activity));
		builder.append("&mobile=105&user_id=");
		builder.append(userId);
		builder.append("&city_id=");
		builder.append(cityStr);
		builder.append("&lat=");
		builder.append(lat);
		builder.append("&lon=");
		builder.append(lon);
		// Left ending in "&page=" so onRefresh can append the page number.
		builder.append("&page=");

		url = builder.toString();
		listView.setPullRefreshEnable(true);
		listView.setHeaderHeight();

		// The box text is put in front of the stored history and refreshHistory removes
		// duplicates, e.g. box "a" with history [b, a] gives "a,b,a" and then "a,b"; an empty box
		// gives a leading empty entry that refreshHistory drops.
		String input = search_box.getText().toString();

		StringBuilder his = new StringBuilder(input);

		for (int i = 0, size = data.size(); i < size; i++) {
			his.append(",");
			his.append(data.get(i));
		}

		clearRecommendHeader();
		clearGuessHeader();

		SPUtils.putString(activity, historyStrings[type], his.toString());
		refreshHistory();
		processHistory();
		restoreSearchBox();

		// With the placeholder in use the cursor goes to the start; a typed keyword puts it after
		// the last character.
		if (originKeyWordEmpty) {
			if (hasPlaceHolder) {
				search_box.setSelection(0);
			}
		} else {
			search_box.setSelection(keyWords.length());
		}

		search_box.clearFocus();
		KeyBoardUtils.closeKeyBoard(activity, search_box);
	}

	/**
	 * Collapsed layout: 19 dp left and 25 dp right margins, search button and clear icon hidden,
	 * back button shown.
	 */
	private void restoreSearchBox() {
		searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 19);
		searchBoxParams.rightMargin = DensityUtils.dp2px(activity, 25);
		search_box.setLayoutParams(searchBoxParams);

		searchButton.setVisibility(View.GONE);
		clear_icon.setVisibility(View.GONE);
		back_btn.setVisibility(View.VISIBLE);
	}

	private void revertSearchBox() {
		searchBoxParams.leftMargin = DensityUtils.dp2px(activity, 17);
		searchBoxParams.rightMargin = 0;
		search_box.setLayoutParams(searchBoxParams);

		searchButton.setVisibility(View.VISIBLE);
		clear_icon.setVisibility(View.VISIBLE);
		back_btn.setVisibility(View.GONE);
	}

	/**
	 * Removes whatever result content is shown: the mall container when results exist, and the
	 * nearby or no-result banner along with the no-result list.
	 */
	private void clearListView() {
		if (hasSearchResults) {
			Log.e(SEARCH, "清除搜索结果");
			listView.removeHeaderView(mallContainer);

			hasMallContainer = false;
			resultActs.clear();
			adapter.notifyDataSetChanged();
		}

		if (isAround) {
			Log.e(SEARCH, "清除猜你喜欢");
			listView.removeHeaderView(aroundHeaderView);

			noResultList.clear();
			noResultAdapter.notifyDataSetChanged();
		}

		if (hasNoSearchResult) {
			Log.e(SEARCH, "清除没有搜索结果");
			listView.removeHeaderView(noResultHeaderView);

			noResultList.clear();
			noResultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each clear helper removes its header only when its flag is set and then resets the flag, so
	 * repeated calls are harmless.
	 */
	private void clearMallContainer() {
		if (hasMallContainer) {
			listView.removeHeaderView(mallContainer);
			hasMallContainer = false;
		}
	}

	private void clearRecommendHeader() {
		if (hasSearchRecommendHeader) {
			// Restores the list background changed to #FAFAFA when the recommendation header was
			// added.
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
	 * Attaches the recommendation header once, removes results, then reloads hot keywords into it.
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
	 * Attaches the suggestion header once, removes results, then fetches suggestions for the box
	 * text.
	 */
	private void loadGuess() {
		// 如果还没有Guess的HeaderView,则添加一个

		if (!hasGuessHeader) {
			listView.addHeaderView(guessHeaderView);
			hasGuessHeader = true;
		}

		clearListView();

		getGuess();
	}

	private void getGuess() {
		// Snapshot of the box text, so highlighting compares against the text the request was made
		// for even if typing continues.
		final String searchKey = search_box.getText().toString();

		// The request is tagged with the activity, so OkGo can cancel it by that tag.
		OkGo.get("http://api.weekend-outings.example/ios/weekend/search_guess.php?keyword=" + URLEncoder.encode(searchKey) + "&" + AppUtils.getCommonParams(activity)).tag(this)
			.execute(new StringCallback() {
				@Override
				public void onSuccess(String s, Call call, Response response) {
					final JSONObject object = Utils.strToObject(s);
					if (object != null && object.optInt("ret") == 1) {
						JSONArray lists = object.optJSONArray("lists");
						// Suggestions are rebuilt from scratch on each response; the last row
						// hides its divider line.
						guessHeaderView.removeAllViews();
						for (int i = 0; i < lists.length(); i++) {
							final String keyStr = lists.optString(i);

							LinearLayout group = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.search_keyword_item, null);

							TextView key = (TextView) group.findViewById(R.id.key_word);
							View line = group.findViewById(R.id.key_line);

							key.setText(keyStr);

							if (i == lists.length() - 1) {
								line.setVisibility(View.GONE);
							}

							// Tapping a suggestion puts it in the box and searches it right away.
							group.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									search_box.setText(keyStr);

									searchFor(keyStr);

									imeSearch = false;
								}
							});

							// 高亮匹配部分

							Log.e(SEARCH, "keyStr: " + keyStr);
							Log.e(SEARCH, "searchText: " + searchKey);

							// The first occurrence of the typed text is drawn in #b1b1b1, e.g.
							// suggestion "kids park" with typed "park" gives pos 5 and colors
							// characters 5 to 9.
							int pos = keyStr.indexOf(searchKey);
							Log.e(SEARCH, "pos " + pos);
							if (pos >= 0) {
								int end = pos + searchKey.length();

								if (end > keyStr.length()) {
									end = keyStr.length();
								}

								SpannableStringBuilder builder = new SpannableStringBuilder(keyStr);

								ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#b1b1b1"));
								builder.setSpan(span, pos, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

								key.setText(builder);

							}

							guessHeaderView.addView(group);
						}
					}
				}
			});
	}

	private void addMalls(JSONArray arr) {
		// A null or empty array adds nothing.
		if (arr == null || arr.length() == 0) return;

		for (int i = 0; i < arr.length(); i++) {
			JSONObject object = arr.optJSONObject(i);
			if (object != null) {
				// Inflated against mallContainer for its layout params but not attached, then
				// added explicitly below.
				View container = LayoutInflater.from(this).inflate(R.layout.cell_search_result_mall, mallContainer, false);

				final String mallId = object.optString("id");

				TextView mallName = (TextView) container.findViewById(R.id.text_mall_name);

				RCImageView mallImgView = (RCImageView) container.findViewById(R.id.img_mall);

				TextView mallInfo = (TextView) container.findViewById(R.id.text_mall_info);

				mallName.setText(object.optString("name"));

				Glide.with(getApplicationContext())
					.load(object.optString("pic"))
					.apply(new RequestOptions().placeholder(R.drawable.ic_launcher))
					.into(mallImgView);

				mallInfo.setText(object.optString("info"));

				// Tapping a mall opens its detail page with the mall id.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, MallDetailActivity.class);
						intent.putExtra("mall_id", mallId);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});

				mallContainer.addView(container);

				// A 1 px #dadada line with 15 dp side margins goes between malls, not after the
				// last, e.g. 3 malls add 5 children.
				if (i != arr.length() - 1) {
					View line = new LineView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					params.height = 1;
					params.leftMargin = params.rightMargin = DensityUtils.dp2px(this, 15);

					line.setBackgroundColor(Color.parseColor("#dadada"));

					line.setLayoutParams(params);

					mallContainer.addView(line);
				}
			}
		}
	}

	/**
	 * Appends store rows to mallContainer; start is how many rows to show before an "all results"
	 * footer, and addAll marks an expansion that continues the list already shown.
	 */
	private void addStores(final JSONArray tmp, final int start, boolean addAll) {
		if (tmp == null || tmp.length() == 0) return;

		final int end = tmp.length();

		// Only the first call records the total and visible counts; firstLock is not reset
		// anywhere shown, so later calls reuse the first values.
		if (!firstLock) {
			cachedLen = end;
			cachedFSC = start;
			firstLock = true;
		}

		Log.e("TAG", "storeArrLen = " + end);

		for (int i = 0; i < end; i++) {
			JSONObject storeObject = tmp.optJSONObject(i);
			if (storeObject != null) {
				LogUtils.d("storeObject", storeObject.toString());
				View container = LayoutInflater.from(this).inflate(R.layout.cell_search_result_store, mallContainer, false);

				final LinearLayout lv_ll = (LinearLayout) container.findViewById(R.id.ll_store);

				final LinearLayout lv_ranking = (LinearLayout) container.findViewById(R.id.leader_board);
				final ImageView lv_ranking_img = (ImageView) container.findViewById(R.id.leader_board_img);
				final TextView lv_ranking_text = (TextView) container.findViewById(R.id.leader_board_name);

				final String storeId = storeObject.optString("id");
				final String cate = storeObject.optString("cate");// cate 为 2 且有 url 时跳转到 url

				final String url = storeObject.optString("url");

				final JSONObject leader = storeObject.optJSONObject("medal");
				LogUtils.d("搜索结果排行榜", String.valueOf(leader));

				// The ranking badge is shown only for a non-empty medal with is_show 1; its icon
				// and text backgrounds are tinted with the colors the server sends.
				if (leader != null && leader.length() > 0) {
					if (leader.optInt("is_show") == 1) {
						// 展示排行榜
						lv_ranking.setVisibility(View.VISIBLE);

						Glide.with(this)
							.load(leader.optString("icon"))
							.placeholder(R.drawable.icon_ranking)
							.into(lv_ranking_img);

						GradientDrawable gd_leader_img = (GradientDrawable) lv_ranking_img.getBackground();
						gd_leader_img.setColor(Color.parseColor(leader.optString("icon_bg")));

						lv_ranking_text.setText(leader.optString("title"));
						lv_ranking_text.setTextColor(Color.parseColor(leader.optString("font_color")));

						GradientDrawable gd_leader_text = (GradientDrawable) lv_ranking_text.getBackground();
						gd_leader_text.setColor(Color.parseColor(leader.optString("font_bg")));
					} else {
						// 无排行榜
						lv_ranking.setVisibility(View.GONE);
					}
				} else {
					// 无排行榜
					lv_ranking.setVisibility(View.GONE);
				}

				lv_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// cate "2" with a URL opens that URL, cate "7" or "16" opens the tenant
						// page with a string id, and anything else opens the store page with the
						// id parsed as an int.
						if (cate.equals("2") && !url.equals("")) {
							Intent intent = new Intent(activity, MyBoxActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else if (cate.equals("7") || cate.equals("16")) {
							Intent intent = new Intent(activity, TenantDetailActivity.class);
							LogUtils.d("wherewhere2", "SearchListActivity");
							intent.putExtra("store_id", storeId);
							intent.putExtra("origin", 2);
							intent.putExtra("appointment_source", "搜索结果");
							MobclickAgent.onEvent(activity, "storeMark", "2");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							Intent intent = new Intent(activity, StoreDetailActivity.class);
							LogUtils.d("wherewhere2", "StoreDetailActivity");
							intent.putExtra("store_id", Integer.parseInt(storeId));
							intent.putExtra("origin", 2);
							MobclickAgent.onEvent(activity, "storeMark", "1");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
					}
				});

				LinearLayout topStore = (LinearLayout) container.findViewById(R.id.topStore);
				LinearLayout wideDiver = (LinearLayout) container.findViewById(R.id.wideDiver);
				// The top label and wide divider belong to the first row of a fresh list; in an
				// expansion the first appended row hides them because it continues the existing
				// list.
				if (i == 0) {
					topStore.setVisibility(View.VISIBLE);
					wideDiver.setVisibility(View.VISIBLE);
				} else {
					topStore.setVisibility(View.GONE);
					wideDiver.setVisibility(View.GONE);
				}

				if (addAll && i == 0) {
					topStore.setVisibility(View.GONE);
					wideDiver.setVisibility(View.GONE);
				}

				TextView storeName = (TextView) container.findViewById(R.id.text_store_name);
				storeName.setText(storeObject.optString("name"));

				RCImageView storeImg = (RCImageView) container.findViewById(R.id.img_store);
				storeImg.setBorderRadius(DensityUtils.dp2px(activity, 5));
				ImageInjector.with(MyApplication.context).tag(this)
					.load(storeObject.optString("pic"))
					.placeholder(R.drawable.head_default)
					.into(storeImg);

				TextView appointmentNum = (TextView) container.findViewById(R.id.text_appointment_num);

				// Reservation count is set only when the server sends a non-empty value.
				String subNum = storeObject.optString("sub_num");
				if (!subNum.equals("")) {
					appointmentNum.setText(subNum);
				}

				TextView distance = (TextView) container.findViewById(R.id.text_distance);

				if (storeObject.optString("juli").equals("")) {
					distance.setVisibility(View.GONE);
				} else {
					distance.setVisibility(View.VISIBLE);
					distance.setText(storeObject.optString("juli"));
				}

				int vip = storeObject.optInt("vip");

				LinearLayout box = (LinearLayout) container.findViewById(R.id.tag_box);

				// The VIP tag is added first and type tags after it; an empty tag array hides the
				// whole box, VIP tag included.
				if (vip == 1) {
					box.setVisibility(View.VISIBLE);

					TextView tag = createTag(TYPE_TAG_VIP);

					box.addView(tag);
				} else {
					box.setVisibility(View.GONE);
				}

				// 类型标签栏
				try {
					// getJSONArray throws when "tag" is missing or not an array; the catch leaves
					// the box as the VIP check set it.
					JSONArray tags = storeObject.getJSONArray("tag");

					if (tags.length() == 0) {

						box.setVisibility(View.GONE);

					} else {
						box.setVisibility(View.VISIBLE);
						if (tags != null && tags.length() > 0) {

							for (int j = 0, size1 = tags.length(); j < size1; j++) {

								String tagStr = tags.optString(j);

								TextView textView = createTag(TYPE_TAG_NORM);

								textView.setText(tagStr);

								box.addView(textView);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 教师作品信息（opt类型为json）
				JSONObject works = storeObject.optJSONObject("works");

				TextView title = (TextView) container.findViewById(R.id.text_title);

				TextView age = (TextView) container.findViewById(R.id.text_age);

				TextView briefInfo = (TextView) container.findViewById(R.id.text_diary_brief_info);

				ImageView label_bg = (ImageView) container.findViewById(R.id.label_bg);
				final ImageView teacherType = (ImageView) container.findViewById(R.id.teacher_icon);//老师标签
				final ImageView img_play = (ImageView) container.findViewById(R.id.img_play);

				TextView label_info = (TextView) container.findViewById(R.id.label_info);

				RelativeLayout content_area = (RelativeLayout) container.findViewById(R.id.rl_content_area);

				final RCImageView img_diary = (RCImageView) container.findViewById(R.id.img_diary);

				FrameLayout.LayoutParams lp_labelBg = (FrameLayout.LayoutParams) label_bg.getLayoutParams();

				// A non-empty works object fills the content area as a work; otherwise the store's
				// diary entry is used.
				if (works != null && works.length() > 0) {
					// 展示作品信息

					label_bg.setImageResource(R.drawable.icon_tenant_work);

					label_info.setText("作品");
					label_info.setTextColor(Color.parseColor("#5D92FF"));
					lp_labelBg.width = DensityUtils.dp2px(activity, 48);

					// 设置背景
					content_area.setBackground(activity.getResources()
						.getDrawable(R.drawable.bg_item_tenant_work));

					title.setText(works.optString("author"));
					title.setTextColor(Color.parseColor("#222222"));
					age.setText(works.optString("year"));
					age.setTextColor(Color.parseColor("#222222"));
					briefInfo.setText(works.optString("intro").replaceAll("\r\n", ""));
					briefInfo.setTextColor(Color.parseColor("#999999"));
					// Only author_type 2 shows the teacher icon.
					if (works.optInt("author_type") == 2) {
						// author_type 为 2 时显示老师标签
						teacherType.setVisibility(View.VISIBLE);
					} else {
						// 隐藏老师标签
						teacherType.setVisibility(View.GONE);
					}
					String pic = works.optString("pic");
					final int picType = works.optInt("pic_type");

					LogUtils.d("TenantHomeAdapterV2", "pic-->" + pic);

					// Both bounds are 56 dp; the image view is resized once the bitmap loads.
					final int imgSize = DensityUtils.dp2px(activity, 56);
					final int imgMax = DensityUtils.dp2px(activity, 56);

					final FrameLayout.LayoutParams lp_diaryPic = (FrameLayout.LayoutParams) img_diary.getLayoutParams();

					Glide.with(activity)
						.asBitmap()
						.load(pic)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
								int imageMaxSize = imgMax;
								int imageSize = imgSize;

								int imageWidth = resource.getWidth();
								int imageHeight = resource.getHeight();

								if (imageWidth / imageHeight > 1) {
									// w > h
									lp_diaryPic.height = imageMaxSize;
									lp_diaryPic.width = lp_diaryPic.height * imageWidth / imageHeight;

									lp_diaryPic.gravity = Gravity.CENTER;
								} else {
									// This branch fixes the width at 56 dp and scales the height,
									// e.g. 168 px width and a 100x200 image give 336 px height.
									lp_diaryPic.width = imageSize;
									lp_diaryPic.height = lp_diaryPic.width * imageHeight / imageWidth;

									lp_diaryPic.gravity = Gravity.CENTER;
								}

								img_diary.setLayoutParams(lp_diaryPic);
								img_diary.setImageBitmap(resource);
							}
						});

					// pic_type 1 is a still image; any other value shows the play icon.
					if (picType == 1) {
						// 图片
						img_play.setVisibility(View.GONE);
					} else {
						// 视频
						img_play.setVisibility(View.VISIBLE);
					}
				} else {

					// 探店信息
					RelativeLayout rl_related_diary_area = (RelativeLayout) container.findViewById(R.id.rl_related_diary_area);

					try {
						// A diary of "false" or "[]" hides the area; otherwise getJSONObject
						// throws on a non-object value and the catch leaves the area as it was.
						if (storeObject.optString("diary").equals("false") || storeObject.optString("diary").equals("[]")) {
							rl_related_diary_area.setVisibility(View.GONE);
						} else {
							JSONObject diary = storeObject.getJSONObject("diary");
							rl_related_diary_area.setVisibility(View.VISIBLE);

							rl_related_diary_area.setVisibility(View.VISIBLE);

							label_bg.setImageResource(R.drawable.icon_tenant_store);

							label_info.setText("探店");
							label_info.setTextColor(Color.parseColor("#C17C23"));
							lp_labelBg.width = DensityUtils.dp2px(activity, 48);

							img_diary.setBorderRadius(DensityUtils.dp2px(activity, 5));
							ImageInjector.with(MyApplication.context).tag(this)
								.load(diary.optString("pic"))
								.placeholder(R.drawable.head_default)
								.into(img_diary);

							title.setText(diary.optString("title"));
							title.setTextColor(Color.parseColor("#C17C23"));

							age.setText(diary.optString("info"));
							age.setTextColor(Color.parseColor("#C17C23"));

							briefInfo.setText(diary.optString("content"));
							briefInfo.setTextColor(Color.parseColor("#8A8A8A"));

							int pic_type = diary.optInt("pic_type");
							if (pic_type == 1) {
								// 图片
								img_play.setVisibility(View.GONE);
							} else {
								// 视频
								img_play.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// 最近核销信息
				TextView recent = (TextView) container.findViewById(R.id.text_recent_voucher_info);
				// The recent redemption line is shown only when the server sends text.
				String recent_str = storeObject.optString("recent");
				if (recent_str.equals("")) {
					recent.setVisibility(View.GONE);
				} else {
					recent.setVisibility(View.VISIBLE);
					recent.setText(recent_str);
				}

				// 票务信息
				LinearLayout ticketInfo = (LinearLayout) container.findViewById(R.id.ticket);

				try {
					// "false" hides the ticket box; price and name are skipped when they read
					// "null", which is what optString returns for a JSON null.
					if (storeObject.optString("ticket").equals("false")) {
						ticketInfo.setVisibility(View.GONE);
					} else {
						JSONObject ticket = storeObject.getJSONObject("ticket");

						ticketInfo.setVisibility(View.VISIBLE);
						TextView price = (TextView) container.findViewById(R.id.price);
						TextView ticketName = (TextView) container.findViewById(R.id.name);

						if (!ticket.optString("price").equals("null")) {
							price.setText(ticket.optString("price"));
						}

						if (!ticket.optString("name").equals("null")) {
							ticketName.setText(ticket.optString("name"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 有奖信息
				LinearLayout gift = (LinearLayout) container.findViewById(R.id.giftLL);

				// The prize line is shown only when prize is 1.
				if (storeObject.optInt("prize") == 1) {
					gift.setVisibility(View.VISIBLE);
					((TextView) container.findViewById(R.id.gift_info)).setText(storeObject.optString("prize_title"));
				} else {
					gift.setVisibility(View.GONE);
				}

				final LineView lv = (LineView) container.findViewById(R.id.divider);

				final LinearLayout footerContainer = (LinearLayout) container.findViewById(R.id.ll_footer);

				((TextView) container.findViewById(R.id.text_footer_all_num)).setText(String.format(Locale.getDefault(), "全部%d条搜索结果", end));

				mallContainer.addView(container);

				// When row start-1 is reached and more stores remain, that row hides its divider,
				// shows the footer and ends the loop, e.g. start 3 and end 10 add rows 0 to 2;
				// with start 0 no footer is ever shown.
				if (i == start - 1 && end > start) {
					// show footer
					lv.setVisibility(View.GONE);

					lastDivider = lv;
					lastFooter = footerContainer;

					footerContainer.setVisibility(View.VISIBLE);
					footerContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Tapping the footer appends the remaining stores with addAll set.
								addStores(getSubArray(tmp, start, end), end, true);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				}

				footerContainer.setVisibility(View.GONE);

				// A fresh list hides the divider on its last row; an expansion hides it on row
				// cachedLen-1-cachedFSC, e.g. 10 stores with 3 shown first hides it on appended
				// row 6, the overall last store.
				if (!addAll) {
					if (i == end - 1) {
						lv.setVisibility(View.GONE);
					} else {
						lv.setVisibility(View.VISIBLE);
					}
				} else {
					if (i == (cachedLen - 1 - cachedFSC)) {
						lv.setVisibility(View.GONE);
					} else {
						lv.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// After an expansion, the divider hidden above the footer comes back and the footer is
		// hidden.
		if (addAll) {
			if (lastDivider != null)
				lastDivider.setVisibility(View.VISIBLE);
		}

		if (addAll) {
			if (lastFooter != null)
				lastFooter.setVisibility(View.GONE);
		}

		Log.e("=showC", "childCount " + mallContainer.getChildCount());
	}

	/**
	 * Builds a small single-line tag: 10 sp text, ellipsized at the end, 5 dp right margin, 3 dp
	 * horizontal and 2 dp vertical padding.
	 */
	private TextView createTag(int res) {
		TextView tv = new TextView(activity);
		tv.setMaxLines(1);

		tv.setEllipsize(TextUtils.TruncateAt.END);

		// 外间距5dp
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = DensityUtils.dp2px(activity, 5);
		tv.setLayoutParams(params);

		tv.setTextSize(10);

		int top = DensityUtils.dp2px(activity, 2);
		int right = DensityUtils.dp2px(activity, 3);

		tv.setPadding(right, top, right, top);

		// The VIP tag carries its own text and price color; a normal tag gets only its style, and
		// the caller sets the text.
		if (res == TYPE_TAG_VIP) {
			// VIP 标签
			tv.setText(R.string.text_tenant_home_tag_vip);

			tv.setTextColor(activity.getResources().getColor(R.color.colorPrice));
			tv.setBackgroundResource(R.drawable.bg_tenant_tag_vip);
		} else if (res == TYPE_TAG_NORM) {
			// 类型标签

			tv.setTextColor(activity.getResources().getColor(R.color.app_secondary));
			tv.setBackgroundResource(R.drawable.bg_tenant_tag_norm);
		}
		return tv;
	}

	private JSONArray getSubArray(JSONArray tmp, int start, int end) {
		if (tmp == null) return null;

		// start must be below end; the footer click catches this exception.
		if (start >= end) throw new IllegalArgumentException
			("Start position should be smaller than end position.");

		JSONArray arr = new JSONArray();

		for (int i = start; i <= end; i++) {
			JSONObject object = tmp.optJSONObject(i);
			arr.put(object);
		}

		return arr;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}


	private int getFirstIndex(int type) {

		int index = -1;

		for (int i = 0; i < resultActs.size(); i++) {

			int type1 = Integer.parseInt(resultActs.get(i).getActType());

			if (type == type1) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Rebuilds data from the stored comma-joined history, keeping the first occurrence of each
	 * non-empty entry among the first 20 split entries, then writes the cleaned list back, e.g.
	 * "a,,b,a" becomes [a, b] and is saved as "a,b".
	 */
	private void refreshHistory() {
		data.clear();

		String key = SPUtils.getString(activity, historyStrings[type], "");

		String[] str = key.split(",");
		int len = str.length;
		if (len > 0) {
			for (int i = 0; i < len && i != 20; i++) {
				if (!TextUtils.isEmpty(str[i])) {
					if (!data.contains(str[i])) {
						LogUtils.d("refreshHistory", str[i]);
						data.add(str[i]);
					}
				}
			}
		}

		int size = data.size();

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < size; i++) {
			builder.append(data.get(i));
			builder.append(",");
		}

		// An empty history is stored as "" rather than a lone comma.
		SPUtils.putString(activity, historyStrings[type], (builder.length() > 0) ? builder.substring(0, builder.length() - 1) : "");
	}

	private void getHotWords() {
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.weekend-outings.example/ios/weekend/");

		// Types 1 to 3 use the store keyword endpoint with the category; every other type uses the
		// global hot keyword endpoint.
		if (type == 1 || type == 2 || type == 3) {
			builder.append("store_search_keyword_v20.php?mobile=105&cate=");
			builder.append(cateId);
			builder.append("&version=");
		} else {
			// 全局搜索
			builder.append("hot_keyword_v39.php?mobile=105&version=");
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

				// A missing body or ret other than 1 hides the hot-search section.
				if (response == null || response.optInt("ret") != 1) {
					hot_search_ll.setVisibility(View.GONE);
					return;
				}

				hot_search_ll.setVisibility(View.VISIBLE);
				Log.e("hot", response.toString());

				JSONArray datas = response.optJSONArray("data");
				// An empty list hides the hot tag title and layout.
				if (datas == null || datas.length() <= 0) {
					tvHot.setVisibility(View.GONE);
					hot.setVisibility(View.GONE);

				} else {

					// Types 1 to 3 show hot keywords as tags; other types use the list section
					// instead.
					if ((type == 1 || type == 2 || type == 3)) {
						hot.setVisibility(View.VISIBLE);
						tvHot.setVisibility(View.VISIBLE);
						hot_search_ll.setVisibility(View.GONE);
					} else {
						hot.setVisibility(View.GONE);
						tvHot.setVisibility(View.GONE);
						hot_search_ll.setVisibility(View.VISIBLE);
					}

					int len = datas.length();
					hotList.clear();
					searchData.clear();
					// Type 0 gets objects: each one feeds the list adapter and becomes a tag with
					// a store icon for type 1, a mall icon for type 2 and no icon (-1) otherwise;
					// other types treat each entry as plain keyword text with type 0.
					if (type == 0) {
						for (int i = 0; i < len; i++) {

							JSONObject itemObject = datas.optJSONObject(i);
							if (itemObject != null) {
								searchData.add(itemObject);
								int iconRes = -1;

								int resId = Integer.parseInt(itemObject.optString("type"));
								if (resId == 1) {
									iconRes = R.drawable.icon_store;
								} else if (resId == 2) {
									iconRes = R.drawable.icon_mall;
								}

								hotList.add(new Tag(iconRes, itemObject.optString("id"), itemObject.optString("name"), Integer.parseInt(itemObject.optString("type")), itemObject.optString("url")));
							}


						}
						myHotSearchAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < len; i++) {
							hotList.add(new Tag("0", datas.optString(i), 0, null));
						}
					}

					processHot();
				}
			}
		});
	}

	/**
	 * Redraws the hot tags from hotList, with an icon only when the tag has one.
	 */
	private void processHot() {
		hot.cleanTags();
		for (int i = 0; i < hotList.size(); i++) {
			Tag tag = hotList.get(i);
			if (tag.getIcon() != -1) {
				hot.addTagWithIcon(tag.getName(), tag.getIcon());
			} else {
				hot.addTag(tag.getName());
			}
		}

		hot.setTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(int position, String text, int type) {
				final Tag tag = hotList.get(position);
				LogUtils.d("点击热词语", "tag-->" + tag);

				// 0 无  1 附近  2 商场
				int i = tag.getType();

				String hotUrl = tag.getUrl();

				// A tag with a URL opens it first; the type check below still runs after that.
				if (!TextUtils.isEmpty(hotUrl)) {
					// 跳转到外链
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", hotUrl);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}

				// Type 1 is a nearby search: isAround makes searchFor send an empty keyword and
				// show the nearby banner when nothing matches.
				if (i == 1) {
					isAround = true;
					clearRecommendHeader();
					searchFor("");

					imeSearch = false;

				} else {
					isAround = false;
					// Type 2 opens the mall by its identifier; type 0 searches the tag's name.
					if (i == 2) {
						Intent intent = new Intent(activity, MallDetailActivity.class);
						intent.putExtra("mall_id", tag.getIdentifier());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					} else if (i == 0) {
						search_box.setText(tag.getName());

						searchFor(tag.getName());

						imeSearch = false;
					}
				}
			}
		});
	}

	private void processHistory() {
		// The clear-history header and icon are shown only when history has entries.
		if (data.size() > 0) {
			headClear.setVisibility(View.VISIBLE);
			iconClear.setVisibility(View.VISIBLE);
		} else {
			headClear.setVisibility(View.GONE);
			iconClear.setVisibility(View.GONE);
		}

		history.cleanTags();

		history.addTags(data);

		// The click position indexes data, which addTags drew in the same order.
		history.setTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(int position, String text, int type) {
				String historyKey = data.get(position);

				search_box.setText(historyKey);

				searchFor(historyKey);

				imeSearch = false;
			}
		});
	}

	private void turnToSearch() {

		CharSequence seq = search_box.getText();
		String str = seq.toString().trim();

		search_box.setSelection(str.length());

		if (TextUtils.isEmpty(str)) {

			if (keyWord.length() > 0) {
				str = keyWord;
			} else {
				ToastUtils.showToast(activity, "请输入关键字~");
				return;
			}
		}

		int size = data.size();
		StringBuilder his = new StringBuilder();
		his.append(str);

		for (int i = 0; i < size; i++) {
			his.append(",");
			his.append(data.get(i));
		}

		SPUtils.putString(activity, historyStrings[type], his.toString());

		refreshHistory();
	}

	/**
	 * Runs onBackPressed after the given delay; onClick passes 200 ms.
	 */
	private void onDelayBackPressed(long delayMills) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SearchListActivityBF.this.onBackPressed();
			}
		}, delayMills);
	}
}
