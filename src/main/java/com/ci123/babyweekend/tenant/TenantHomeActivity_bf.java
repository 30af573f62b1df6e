/*
 * Runs a store home screen: a header with a banner carousel, category tiles, theme blocks and the
 * user's avatar, above a paged list of stores. onRefresh resets the page to 1 and starts two
 * independent requests. getHeaderData passes a successful response to updateHeaderView, which
 * fills each header part. getListData merges each page into dataList, skipping ids already
 * present, and onLoadMore asks for the next page. Clicks on the header, list and banner open other
 * activities through intents, and one timestamp debounces the shared onClick.
 */
package com.ci123.babyweekend.tenant;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.adapter.TenantHeaderAdapter;
import com.ci123.babyweekend.adapter.TenantHomeAdapterV2;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.banner.BannerViewHolderCreator;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.sxu.shadowdrawable.ShadowDrawable;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own buttons, list row taps, XListView pull-to-refresh and load-more callbacks,
 * and list scroll events. The header view is added to the list as a header row, so list positions
 * and dataList indexes are offset from each other.
 */
public class TenantHomeActivity_bf extends SwipeBaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, XListView.IXListViewListener,
	XListView.OnXScrollListener
{
	/**
	 * Shown in the avatar view when no head image is stored, and as the placeholder while a stored
	 * one loads.
	 */
	private static final int DEFAULT_AVATAR = R.drawable.home_avatar_default;
	public static final String TAG_TENANT_HOME = "早教机构首页";
	private static final int HEAD_COLOR = Color.parseColor("#4ccce9");
	/**
	 * Both pixel sizes are computed when the class is initialised, from MyApplication.context, so
	 * that context must already be set before this class is first used.
	 */
	private static final int D_MARGIN_OF_LL_SEARCH = DensityUtils.dp2px(MyApplication.context, 40);
	private static final int SCROLLABLE_SEARCH_BOX_LEFT_MARGIN = DensityUtils.dp2px(MyApplication.context, 16);
	private Activity activity;
	private LayoutInflater layoutInflater = null;
	private LinearLayout.LayoutParams params;
	private TenantHomeAdapterV2 adapter;
	private XListView listView;
	/**
	 * First visible adapter position from the last onScroll call; getScrollY uses it as the key of
	 * the current row.
	 */
	private int mCurrentVisibleItem;
	/**
	 * Rows shown by the list adapter, in server order across pages; getListData keeps each store
	 * id at most once.
	 */
	private List<JSONObject> dataList = new ArrayList<>();
	private List<JSONObject> bannerList = new ArrayList<>();
	private List<String> bannerListUrl = new ArrayList<>();
	/**
	 * Page number sent to the list request; onRefresh sets it to 1, onLoadMore adds one, and
	 * onListFailed takes one back.
	 */
	private int page = 1;
	private String goFinishUrl;
	/**
	 * Time of the last accepted onClick; any click within 1000 ms of it is ignored, whichever view
	 * it came from.
	 */
	private long clickAt;
	private List<Bitmap> bannerBitmaps = new ArrayList<>();
	private int screenWidth;
	/**
	 * When subscribed, it loads every URL in bannerListUrl as a bitmap through Glide and collects
	 * a cropped copy of each into bannerBitmaps, passing that shared list to onNext from the Glide
	 * callback.
	 */
	private Observable<List<Bitmap>> bannerBitmapObservable = Observable.create(new ObservableOnSubscribe<List<Bitmap>>()
	{
		// Set to 0 and incremented once for each request as the loop starts it; each callback
		// compares it with the URL count.
		private int count;

		@Override
		public void subscribe(final ObservableEmitter<List<Bitmap>> emitter) throws Exception
		{
			// Nothing is loaded or emitted when there are no URLs.
			if (bannerListUrl != null && bannerListUrl.size() > 0)
			{
				count = 0;
				// The same bannerBitmaps list is reused, so crops from an earlier subscription are
				// dropped before new ones are added.
				bannerBitmaps.clear();
				for (int i = 0; i < bannerListUrl.size(); i++)
				{
					count++;
					String url = bannerListUrl.get(i);
					Glide.with(MyApplication.context)
						.asBitmap()
						.load(url)
						.into(new SimpleTarget<Bitmap>()
						{
							@Override
							public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
							{
								// Drops the top quarter of the image: for a 400 px tall bitmap
								// this starts at y = 400 / 4 = 100 and keeps 400 / 4 * 3 = 300
								// rows, at full width.
								bannerBitmaps.add(Bitmap.createBitmap(resource,
									0,
									resource.getHeight() / 4,
									resource.getWidth(),
									resource.getHeight() / 4 * 3));
								if (count == bannerListUrl.size())
								{
									emitter.onNext(bannerBitmaps);
								}
							}
						});
				}
			}
		}
	});
	private boolean unVerified;
	private View headerView;
	private TenantHeaderAdapter tenantHeaderAdapter;
	@ViewBinding(R.id.img_user_head) private RCImageView imgUserHead;
	private String studentInfoUrl;
	private String storeName;
	@ViewBinding(R.id.cl_content) private ConstraintLayout clContent;
	private TextView birthday;
	private TextView tipText;
	private TextView tipRight;
	@ViewBinding(R.id.ll_search) private LinearLayout llSearch;
	private LinearLayout.LayoutParams llSearchParams;
	private CustomRecyclerView recyclerTheme;
	private List<JSONObject> headerThemeData = new ArrayList<>();

	private ConstraintLayout clCateMain;
	private RelativeLayout top;
	private View placeholder;
	private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
	private int bannerHeight;
	private LinearLayout.LayoutParams cateContentParams;
	private LinearLayout llHeadBord;

	/**
	 * Six image and label pairs for the category tiles, filled in initHeaderView: two large tiles
	 * first, then four small ones.
	 */
	private HeaderBlockWrapper[] subCateS = new HeaderBlockWrapper[6];

	/**
	 * Three theme blocks; loadHeader skips any slot that is still null, and no code in this class
	 * fills these slots.
	 */
	private HeaderBlockWrapper[] headerTheme = new HeaderBlockWrapper[3];

	/**
	 * Pairs an image (item1) with a label (item2) and the view group that gets the click listener
	 * and the visibility changes.
	 */
	private class HeaderBlockWrapper{
		View item1;
		View item2;
		ViewGroup container;
		HeaderBlockWrapper(View item1, View item2){
			this.item1 = item1;
			this.item2 = item2;
			// The container is item2's parent when both views share a parent, or when item1 sits
			// one level deeper than item2. In any other layout it stays null and must be set by
			// the caller, as initHeaderView does for the first two tiles.
			if (item1.getParent() == item2.getParent()) {
				container = (ViewGroup) item2.getParent();
			}
			else if (item1.getParent().getParent() == item2.getParent()) {
				container = (ViewGroup) item2.getParent();
			}
		}
	}

	/**
	 * Width of the search box as first laid out; measured by the post call in onCreate, because
	 * getWidth returns 0 before layout.
	 */
	private int minSearchLen;
	private int maxSearchLen;
	/**
	 * True while the search box is at its narrow width; doAnim flips it so each widening or
	 * narrowing runs once per threshold crossing.
	 */
	private boolean fold = true;
	/**
	 * Height and top of list rows, keyed by adapter position, recorded as they become the first
	 * visible row; getScrollY adds them up.
	 */
	private SparseArray<ViewPositionRecord> sparseArray = new SparseArray<>(1);

	@ViewBinding(R.id.img_back) private ImageView imgBack;

	@ViewBinding(R.id.new_top) private LinearLayout newTop;

	@ViewBinding(R.id.second_top) private LinearLayout secondTop;

	private ImageView backBtn;

	@ViewBinding(R.id.ll_listen) private LinearLayout ll_listen;

	/**
	 * Binds views, wires click and list listeners, and builds the header before the adapter is
	 * set.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_home);

		StringHelper.latLngProtection(this);

		// Fills the @ViewBinding fields, so it must run after setContentView and before any of
		// those fields is used.
		ViewBindingHelper.inject(this);

		activity = this;
		screenWidth = DeviceUtils.getScreenWidth(this);

		top = findViewById(R.id.top);
		top.setVisibility(View.GONE);

		backBtn = findViewById(R.id.back);
		listView = (XListView) findViewById(R.id.list_view);
		birthday = (TextView) findViewById(R.id.birthday);
		// Kept so onWindowFocusChanged can change the list's bottom margin later without fetching
		// the params again.
		params = (LinearLayout.LayoutParams) listView.getLayoutParams();

		findViewById(R.id.btn_search).setOnClickListener(this);
		// Deferred until after the first layout pass, when llSearch has a real width.
		llSearch.post(() -> minSearchLen = llSearch.getWidth());
		llSearchParams = (LinearLayout.LayoutParams) llSearch.getLayoutParams();
		llSearch.setOnClickListener(this);
		ll_listen.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		clContent.setOnClickListener(this);

		initHeaderView();

		// Header views must be added before setAdapter, so the header is built first.
		listView.addHeaderView(headerView);

		listView.setOnScrollListener(this);

		Point location = new Point();
		location.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
		location.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

		adapter = new TenantHomeAdapterV2(activity, dataList);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// Load-more stays off until a list page comes back with rows.
		listView.setPullLoadEnable(false);

		backBtn.setOnClickListener(this);
		listView.setHeaderHeight();
	}

	/**
	 * Bottom margin given to the list in onWindowFocusChanged when a navigation bar is shown on a
	 * notched device; nothing in this class assigns it, so it keeps the int default.
	 */
	private int navBarHeight;

	/**
	 * Extends the top bars by the status bar height, so they can sit under a transparent status
	 * bar, then asks ImmersiveHelper to adapt the window to any notch.
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		LogUtils.d("onAttachedToWindow","aa");
		((LinearLayout.LayoutParams)this.newTop.getLayoutParams()).height += StatusBarHelper.getStatusBarHeight(this);
		((LinearLayout.LayoutParams)this.secondTop.getLayoutParams()).topMargin += StatusBarHelper.getStatusBarHeight(this);

		// On a notched screen the top bar is pushed down by the notch height plus 20 px.
		ImmersiveHelper.optimize(this, (NotchProperty notchProperty) -> {
			LogUtils.d("onAttachedToWindow","bb");
			if (notchProperty.isNotchEnable()) {

				((LinearLayout.LayoutParams) top.getLayoutParams()).topMargin += notchProperty.getNotchHeight() + 20;
			}
		}, true, new OnOptimizeCallback()
		{
			@Override
			public void onOptimized(final int notchHeight, final boolean isNotchEnable, final int lightMode)
			{
				LogUtils.d("onAttachedToWindow","cc");
				// On API 21 and up the status bar becomes fully transparent and the layout is
				// drawn behind it. On API 19 and 20 the translucent-status flag is used instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// 透明状态栏
					Window window = getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(0);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					// 透明状态栏
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				}
			}
		});
		StatusBarHelper.toggleStatusBarTextColor(this, true);
	}

	/**
	 * Each time the window gains or loses focus, the list's bottom margin is set, but only when a
	 * navigation bar is shown and the screen has a notch.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this))
		{
			// 设置向底部偏移量
			params.bottomMargin = navBarHeight;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 初始化头部固定控件
	 */
	private void initHeaderView()
	{
		// The header is inflated with a null parent, so its root layout params are left for the
		// list to supply when it adds it as a header.
		layoutInflater = LayoutInflater.from(this);
		headerView = layoutInflater.inflate(R.layout.activity_tenant_home_header, null);

		TextView textA11 = (TextView)headerView.findViewById(R.id.text_a11_new);
		TextView textA12 = (TextView)headerView.findViewById(R.id.text_a12_new);

		ImageView imgA11 = (ImageView)headerView.findViewById(R.id.img_a11_new);
		ImageView imgA12 = (ImageView)headerView.findViewById(R.id.img_a12_new);

		TextView textA21 = (TextView)headerView.findViewById(R.id.text_a21_new);
		TextView textA22 = (TextView)headerView.findViewById(R.id.text_a22_new);
		TextView textA23 = (TextView)headerView.findViewById(R.id.text_a23_new);
		TextView textA24 = (TextView)headerView.findViewById(R.id.text_a24_new);

		ImageView imgA21 = (ImageView)headerView.findViewById(R.id.img_a21_new);
		ImageView imgA22 = (ImageView)headerView.findViewById(R.id.img_a22_new);
		ImageView imgA23 = (ImageView)headerView.findViewById(R.id.img_a23_new);
		ImageView imgA24 = (ImageView)headerView.findViewById(R.id.img_a24_new);

		subCateS[0] = new HeaderBlockWrapper(imgA11, textA11);
		subCateS[1] = new HeaderBlockWrapper(imgA12,textA12);

		subCateS[2] = new HeaderBlockWrapper(imgA21,textA21);
		subCateS[3] = new HeaderBlockWrapper(imgA22,textA22);
		subCateS[4] = new HeaderBlockWrapper(imgA23,textA23);
		subCateS[5] = new HeaderBlockWrapper(imgA24,textA24);

		// The two large tiles take their click target from dedicated frame layouts rather than
		// from the HeaderBlockWrapper constructor's parent lookup.
		subCateS[0].container = (ViewGroup)headerView.findViewById(R.id.fl_yz);
		subCateS[1].container = (ViewGroup)headerView.findViewById(R.id.fl_english);

		recyclerTheme = (CustomRecyclerView)headerView.findViewById(R.id.recycler_theme);
		// The horizontal theme list and the banner are tied to or excluded from the swipe layout
		// `layout` so their own horizontal swipes can work inside it.
		recyclerTheme.setupWithSwipeLayout(layout, recyclerTheme);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerTheme.setLayoutManager(linearLayoutManager);
		recyclerTheme.setVisibility(View.GONE);

		bannerViewPager = (BannerViewPager)headerView.findViewById(R.id.tenant_banner_view_pager);
		layout.addExcludedView(bannerViewPager);

		placeholder = headerView.findViewById(R.id.placeholder);
		int dp16 = DensityUtils.dp2px(this, 16);
		// Banner height keeps a 1080:410 ratio over the screen width less 16 dp. Example: a 1080
		// px screen at density 3 gives width 1080 - 48 = 1032, and height 1032 * 410 / 1080 = 391
		// after integer division.
		int width = DeviceUtils.getScreenWidth(this) - dp16;
		FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams)bannerViewPager.getLayoutParams();
		bannerHeight = bannerParams.height = width * 410 / 1080;
		bannerViewPager.setLayoutParams(bannerParams);

		clCateMain = headerView.findViewById(R.id.cl_cate_first);
		cateContentParams = (LinearLayout.LayoutParams)clCateMain.getLayoutParams();

		llHeadBord = (LinearLayout)headerView.findViewById(R.id.head_bord);

		// The border box gets a white rounded background and a semi-transparent grey shadow;
		// leftBorderWidth and rightBorderWidth are not passed on.
		int color = Color.parseColor("#33A8A8A8");
		int dp4 = DensityUtils.dp2px(this, 4);
		final int leftBorderWidth = dp4;
		final int rightBorderWidth = dp4;
		ShadowDrawable.setShadowDrawable(llHeadBord,
			Color.WHITE,
			DensityUtils.dp2px(this, 10),
			color,
			DensityUtils.dp2px(this, 4),
			0,
			0);

	}

	/**
	 * Refreshes the avatar and birthday from stored preferences, then fills the banner, tiles and
	 * themes and the trial entry from the header response.
	 */
	private void updateHeaderView(JSONObject header)
	{
		LogUtils.d("updateHeaderView",header.toString());
		loadStudentInfo();

		loadNewBanner(header);

		loadHeader(header);
		initTry(header);
	}

	/**
	 * Shows the trial entry only when the response has a non-empty try_url. Its click then opens
	 * that URL in MyBoxActivity, replacing the listener set in onCreate.
	 */
	private void initTry(JSONObject header){

		LogUtils.d("initTry",header.optString("try_url"));
		final String tryUrl = header.optString("try_url");
		String str = tryUrl;
		if(str!=null && !str.equals("")){
			ll_listen.setVisibility(View.VISIBLE);
			ll_listen.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", tryUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
			});
		}else{
			ll_listen.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取头部数据
	 */
	private void getHeaderData()
	{
		// Query values come from shared preferences, with "0" for unknown user and location and
		// "40000" as the fallback city code.
		String user_id = SPUtils.getString(activity, "user_id", "0");
		String city_id = SPUtils.getString(activity, "home_city_code", "40000");
		String version = AppUtils.getIntVersionName(activity);
		String lat = SPUtils.getString(activity, "cur_lat", "0");
		String lng = SPUtils.getString(activity, "cur_lng", "0");
		final int baby_year = SPUtils.getInt(activity, "baby_year", 0);

		String url = "https://www.app-server.example/ios/weekend/store_v47.php?"
			+
			"user_id=" + user_id + "&city_id=" + city_id
			+ "&version=" + version + "&lat=" + lat + "&lon=" + lng + "&mobile=105";

		LogUtils.e("cwt", "url==" + url);

		// Only a response with ret == 1 updates the header; other replies and failures are not
		// handled, so the header keeps its previous content.
		HttpUtils.getInstance(activity).doAsyncGet(url,
			new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					if (null != response && response.optInt("ret") == 1)
					{
						LogUtils.d("getHeaderData",response.toString());
						updateHeaderView(response);
					}
				}

			});

	}

	/**
	 * 获取列表数据
	 */
	private void getListData()
	{
		// Requests the current page, five rows per page, for category 7, using the same stored
		// user, city and location values as the header request.
		String user_id = SPUtils.getString(activity, "user_id", "0");
		String city_id = SPUtils.getString(activity, "home_city_code", "40000");
		String version = AppUtils.getIntVersionName(activity);
		String lat = SPUtils.getString(activity, "cur_lat", "0");
		String lng = SPUtils.getString(activity, "cur_lng", "0");
		int baby_year = SPUtils.getInt(activity, "baby_year", 0);
		String url = "https://www.app-server.example/ios/weekend/store_list_v47.php?"
			+
			"user_id=" + user_id + "&city_id=" + city_id
			+ "&version=" + version + "&mobile=105&page="+page+"&limit=5&cate=7&lat=" + lat + "&lon=" + lng;

		LogUtils.e("cwt", "TenantHome: " + url);

		HttpUtils.getInstance(activity).doAsyncGet(url,
			new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					// Responses without ret == 1 are handled like failed requests.
					if (null != response && response.optInt("ret") == 1)
					{
						// Page 1 replaces the list, so a refresh starts from an empty dataList;
						// later pages are appended.
						JSONArray dataResult = response.optJSONArray("data");
						if (page == 1)
						{
							dataList.clear();
						}

						for (int i = 0; i < dataResult.length(); i++)
						{
							// Rows whose id is already in dataList are skipped, so a store that
							// moves between pages while the user scrolls is shown once.
							if (contains(dataList, dataResult.optJSONObject(i).optString("id")))
							{
								LogUtils.e(TenantHomeActivity_bf.class.getSimpleName(), "included");
								continue;
							}
							else
							{
								LogUtils.e(TenantHomeActivity_bf.class.getSimpleName(), "not included");
								dataList.add(dataResult.optJSONObject(i));
							}
						}

						adapter.notifyDataSetChanged();

						// An empty page turns load-more off, which marks the end of the data until
						// the next refresh turns it back on.
						if (dataResult.length() > 0)
						{
							listView.setPullLoadEnable(true);
						}
						else
						{
							listView.setPullLoadEnable(false);
						}

						// Ends both the refresh and the load-more indicators, because this handler
						// serves both kinds of request.
						stopLoad();

						LogUtils.d("getListData",dataList.toString());
					}
					else
					{
						onListFailed();
					}
				}

				@Override
				public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					onListFailed();
				}

				@Override
				public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					onListFailed();
				}

			});

	}

	/**
	 * Undoes the page step made by onLoadMore so the next load-more asks for the same page again.
	 * Example: loading page 3 fails, page goes back to 2, and the next pull asks for 3 again. Page
	 * 1 is never taken below 1.
	 */
	private void onListFailed()
	{
		if (page > 1)
		{
			page--;
		}
		stopLoad();
	}

	@Override
	public void onRefresh()
	{
		// The page is reset before both requests start; the header and list replies arrive
		// independently and in either order.
		page = 1;

		getHeaderData();
		getListData();
	}

	@Override
	public void onLoadMore()
	{
		page++;

		getListData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 页面统计
		MobclickAgent.onPageStart(this.getClass().getCanonicalName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// 页面统计
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
		MobclickAgent.onPause(this);

	}

	/**
	 * Routes clicks from the header, search bar, back buttons and some child views by view id; ids
	 * without a case do nothing.
	 */
	@Override
	public void onClick(final View v)
	{
		if (System.currentTimeMillis() - clickAt < 1000)
		{
			return;
		}

		clickAt = System.currentTimeMillis();
		// The tag read for label_item must be an Integer and for tuan1 and tuan2 a String, or the
		// casts below throw ClassCastException.
		switch (v.getId())
		{
			case R.id.img_back:
			case R.id.back: // 返回
				onBackPressed();
				break;
			case R.id.btn_search: // 搜索
			case R.id.ll_search:
				Intent intent = new Intent(activity, SearchListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("cate_id", 7);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;
			case R.id.cl_content:
				if (CommonUtils.isLogin(activity))
				{
					goToUserInfo();
				}
				else
				{
					CommonUtils.goToLogin(activity);
				}
				break;
			case R.id.ll_edu:
				Intent intent2 = new Intent(activity, TenantStoreActivity.class);
				intent2.putExtra("cate_id", 5);
				intent2.putExtra("title", "教育");
				activity.startActivity(intent2);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;
			case R.id.ll_sports:
				Intent sportsIntent = new Intent(activity, TenantStoreActivity.class);
				sportsIntent.putExtra("cate_id", 3);
				sportsIntent.putExtra("title", "运动");
				startActivity(sportsIntent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;
			case R.id.ll_art:
				Intent artIntent = new Intent(activity, TenantStoreActivity.class);
				artIntent.putExtra("cate_id", 1);
				artIntent.putExtra("title", "艺术");
				activity.startActivity(artIntent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;
			// Reached only while initTry has not replaced this view's listener, that is before a
			// header with a non-empty try_url has been shown.
			case R.id.ll_listen:
				LogUtils.d("早教详情首页","试听记录");
				break;
			case R.id.label_item:
				TextView labelTV = (TextView)v;
				Intent intent3 = new Intent(activity, TenantStoreActivity.class);
				intent3.putExtra("mall_id", (int)v.getTag());
				intent3.putExtra("title", labelTV.getText().toString());

				activity.startActivity(intent3);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;

			case R.id.tuan1:
			case R.id.tuan2:
				String actId = (String)v.getTag();
				Intent intent1 = new Intent(activity, DetailActivity.class);
				intent1.putExtra("act_id", actId);
				intent1.putExtra("origin", 12);
				intent1.putExtra("order_from", TAG_TENANT_HOME);

				activity.startActivity(intent1);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

				break;
		}
	}

	/**
	 * Opens goFinishUrl in the web container with the usual slide-in transition.
	 */
	private void goToFinish()
	{
		Intent intent = new Intent(activity, MyBoxActivity.class);
		intent.putExtra("url", goFinishUrl);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	/**
	 * Request code 1 ties the result to the baby-info branch in onActivityResult.
	 */
	private void goToUserInfo()
	{
		Intent intent;
		intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("show_logout", 0);
		intent.putExtra("from", "baby_birth");
		startActivityForResult(intent, 1);
	}

	/**
	 * An empty or null URL is passed on as an empty string. Request code 2048 makes
	 * onActivityResult reload the header when this page returns RESULT_OK.
	 */
	private void goToWeb()
	{
		if (TextUtils.isEmpty(studentInfoUrl))
		{
			studentInfoUrl = "";
		}
		Intent intent = new Intent(this, MyBoxActivity.class);
		intent.putExtra("url", studentInfoUrl);
		intent.putExtra("from", String.valueOf(2048));
		startActivityForResult(intent, 2048);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	/**
	 * Position 1 is treated as the inflated header and ignored, and position p is read as dataList
	 * index p - 2, so position 2 opens the first store. The guard compares the row id with the
	 * dataList size before indexing.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		if (id >= 0 && id < dataList.size())
		{
			if (position == 1)
			{
				return;
			}
			Intent intent = new Intent();
			intent.setClass(activity, TenantDetailActivity.class);
			LogUtils.d("wherewhere","TenantHomeActivity");
			LogUtils.e("MALL_INFO", "pos " + position + " " + dataList.get(position - 2).optString("id"));
			LogUtils.e("LEVEL", dataList.get(position - 2).optInt("level")+"");
			intent.putExtra("store_id", dataList.get(position - 2).optString("id"));
			// The "recent" extra comes from the adapter's own item at this position, which must be
			// a JSONObject.
			intent.putExtra("recent", ((JSONObject)parent.getAdapter().getItem(position)).optString("recent"));
			intent.putExtra("origin", 12);
			intent.putExtra("appointment_source", TAG_TENANT_HOME);

			MobclickAgent.onEvent(activity, "storeMark", "2");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}
	}

	private void stopLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		LogUtils.d("onActivityResult","requestCode-->"+requestCode+"resultcode"+resultCode);
		switch (requestCode)
		{
			case 1:// 宝宝信息
				// Result code 0 is RESULT_CANCELED, so the birthday text is reloaded from
				// preferences when the profile screen returns without RESULT_OK.
				if (resultCode == 0)
				{
					birthday.setText(SPUtils.getString(activity, "baby_str", ""));
				}

				listView.setHeaderHeight();
				break;

			case 2:
				listView.setHeaderHeight();
				break;
		}

		// Checked outside the switch because 2048 has no case there; only a RESULT_OK return
		// triggers a header reload.
		if (requestCode == 2048)
		{
			if (resultCode == RESULT_OK)
			{
				getHeaderData();
			}
		}

	}

	/**
	 * Finishes immediately with a slide-out animation, without deferring to the base class's back
	 * handling.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}

	/**
	 * Pushes the border box down by h plus 25 dp. Example at density 3: a 391 px banner gives 391
	 * + 75 = 466, and no banner gives 75.
	 */
	private void setCateContentParams(int h)
	{
		FrameLayout.LayoutParams headBordLp = (FrameLayout.LayoutParams)llHeadBord.getLayoutParams();
		headBordLp.topMargin = h + DensityUtils.dp2px(this, 25);
	}

	/**
	 * With a non-empty banner array it shows the pager and rebuilds bannerList from the array in
	 * order. Otherwise it hides the pager and moves the border box up to a 25 dp top margin.
	 */
	private void loadNewBanner(final JSONObject data)
	{
		JSONArray bannerArray = data.optJSONArray("banner");

		if (bannerArray != null && bannerArray.length() != 0)
		{
			setCateContentParams(bannerHeight);

			bannerViewPager.setVisibility(View.VISIBLE);

			bannerList.clear();
			int count = bannerArray.length();
			for (int i = 0; i < count; i++)
			{
				JSONObject bannerItem = bannerArray.optJSONObject(i);
				bannerList.add(bannerItem);
			}

			// Auto-plays every 3000 ms with a 1000 ms slide. A new click listener, with its own
			// debounce time, is attached on every header refresh.
			bannerViewPager.setAutoPlay(true)
				.setInterval(3000)
				.setScrollDuration(1000)
				.setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
				.setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
				.setHolderCreator(new BannerViewHolderCreator(activity))
				.setOnPageClickListener(new BannerViewPager.OnPageClickListener()
				{
					private long curBannerClick;

					@Override
					public void onPageClick(final int position)
					{
						if (System.currentTimeMillis() - curBannerClick < 1000)
						{
							return;
						}
						curBannerClick = System.currentTimeMillis();
						if (null == bannerList || bannerList.size() == 0)
						{
							return;
						}

						// The page position indexes bannerList directly, so the pager's pages must
						// stay in bannerList order.
						JSONObject bannerItem = bannerList.get(position);
						if (bannerItem.optInt("type") == 1)
						{
							Intent intent = new Intent(activity, DetailActivity.class);
							intent.putExtra("act_id", bannerItem.optString("act_id"));
							intent.putExtra("origin", 14);
							intent.putExtra("order_from", TAG_TENANT_HOME + "轮播图");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
						else if (bannerItem.optInt("type") == 2)
						{
							String url = bannerItem.optString("url");
							// Common app parameters are joined with "&" when the URL already has a
							// query and with "?" otherwise; for example "page?a=1" becomes
							// "page?a=1&" plus the parameters.
							if (url.contains("?"))
							{
								url += "&" + AppUtils.getCommonParams(activity);
							}
							else
							{
								url += "?" + AppUtils.getCommonParams(activity);
							}

							Intent intent = new Intent(activity, MyBoxActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("from", "banner");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
						else if (bannerItem.optInt("type") == 5)
						{
							String storeId = bannerItem.optString("store_id");
							Intent intent = new Intent(activity, StoreDetailActivity.class);
							// Type 5 needs a numeric store_id: Integer.parseInt throws
							// NumberFormatException for an empty or non-numeric value. Type 4
							// passes the id on as a string, and any other type does nothing.
							intent.putExtra("store_id", Integer.parseInt(storeId));
							intent.putExtra("origin", 14);

							MobclickAgent.onEvent(activity, "storeMark", "1");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
						else if (bannerItem.optInt("type") == 4)
						{
							String storeId = bannerItem.optString("store_id");
							Intent intent = new Intent(activity, TenantDetailActivity.class);
							LogUtils.d("wherewhere","TenantHomeActivity");
							intent.putExtra("store_id", storeId);
							intent.putExtra("origin", 14);

							MobclickAgent.onEvent(activity, "storeMark", "2");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
					}
				})
				.create(bannerList);
		}
		else
		{
			setCateContentParams(0);
			bannerViewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search by the "id" string; O(n) per call, so merging a page of k rows into n rows
	 * costs O(n·k).
	 */
	private boolean contains(List<JSONObject> dataList, String id)
	{
		if (null == dataList || dataList.size() == 0)
		{
			return false;
		}

		for (JSONObject object : dataList)
		{
			if (object.optString("id").equals(id))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void onXScrolling(final View view)
	{

	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{

	}

	/**
	 * Fills up to six category tiles from "subcate" and up to three theme blocks from "theme",
	 * hiding slots the response does not fill.
	 */
	private void loadHeader(JSONObject data) {
		if (data == null) {
			return;
		}

		final JSONArray subCates = data.optJSONArray("subcate");
		if (subCates != null && subCates.length() > 0) {
			LogUtils.d("loadHeader",subCates.toString());
			int count = subCates.length();
			int size = subCateS.length;
			// Extra entries beyond the six tiles are dropped.
			for (int index = 0; index < count && index < size; index++) {
				final JSONObject subCate = subCates.optJSONObject(index);

				final String title = subCate.optString("title");
				String icon = subCate.optString("icon");

				View container = subCateS[index].container;
				TextView textView = (TextView)subCateS[index].item2;
				ImageView imgView = (ImageView)subCateS[index].item1;
				ViewGroup.LayoutParams params = textView.getLayoutParams();
				// The two large tiles get a 585:94 height ratio over the screen width less 65 dp.
				// Example: 1080 px at density 3 gives 1080 - 195 = 885, then 885 * 94 / 585.0 =
				// 142.2, cast to 142.
				if (index == 0 || index == 1){
					int imgWidth = MyUtils.getWidth(activity) - DensityUtil.dp2px(65);
					double imgHeight = imgWidth * 94 / 585.0F;

					ViewGroup.LayoutParams containerParam = subCateS[index].container.getLayoutParams();
					containerParam.height = (int) imgHeight;
				}

				// An icon URL only makes the image view visible; the image itself is not loaded
				// here.
				if (!TextUtils.isEmpty(icon)) {
					imgView.setVisibility(View.VISIBLE);
				}

				textView.setText(title);
				// Each tile has its own one-second debounce; the click opens the store list for
				// that entry's cate2 with its title.
				container.setOnClickListener(new View.OnClickListener()
				{
					private long clickAt;
					@Override
					public void onClick(final View v)
					{
						if (System.currentTimeMillis() - clickAt < 1000) {
							return;
						}
						clickAt = System.currentTimeMillis();
						goToTenantStore(subCate.optInt("cate2"), title);
					}
				});
			}
			// Unused tiles are hidden, but only when subcate has at least one entry; a missing or
			// empty subcate leaves all tiles as they were.
			if (count < size) {
				for (int index = count; index < size; index++) {
					   subCateS[index].container.setVisibility(View.GONE);
				}
			}
		}

		JSONArray themeArray = data.optJSONArray("theme");
		// Cleared on every header load, whether or not a theme array is present.
		headerThemeData.clear();
		if (themeArray != null && themeArray.length() > 0) {
			int count = themeArray.length();
			int size = headerTheme.length;
			for (int i = 0; i < count; i++) {
				JSONObject object = themeArray.optJSONObject(i);
				LogUtils.d("object",object.toString());
				if (i >= size) {
					break;
				}
				HeaderBlockWrapper wrapper = headerTheme[i];
				if (wrapper == null) {
					continue;
				}
				wrapper.container.setVisibility(View.VISIBLE);

				// Each block opens its url in the web container when one is given. Otherwise it
				// opens the store list filtered by cate2, cate3 and theme id.
				wrapper.container.setOnClickListener(new View.OnClickListener()
				{
					private long clickAt;
					@Override
					public void onClick(final View v)
					{
						if (System.currentTimeMillis() - clickAt < 1000) {
							return;
						}
						clickAt = System.currentTimeMillis();
						Intent intent = new Intent();

						String url = object.optString("url");
						if (!TextUtils.isEmpty(url)) {
							intent.setClass(activity, MyBoxActivity.class);
							intent.putExtra("url", url);
						} else {
							intent.setClass(activity, TenantStoreActivity.class);
							intent.putExtra("cate2", object.optInt("cate2"));
							intent.putExtra("cate3", object.optInt("cate3"));
							intent.putExtra("title", object.optString("name"));
							intent.putExtra("theme_id", object.optString("id"));
						}

						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});

				ImageInjector.with(getApplicationContext())
						.tag("专题icon@" + getClass().getCanonicalName())
						.load(object.optString("pic"))
						.into((ImageView)wrapper.item1);

				final String name = object.optString("name");
				if (!TextUtils.isEmpty(name)) {
					((TextView)wrapper.item2).setText(object.optString("name"));

					ViewGroup.LayoutParams vLp = wrapper.item2.getLayoutParams();
					if (vLp instanceof RelativeLayout.LayoutParams) {
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) wrapper.item2.getLayoutParams();
						// Names longer than two characters get a 1 dp left margin and shorter ones
						// 5 dp. Only RelativeLayout and ConstraintLayout params are adjusted.
						if (name.length() > 2) {
							rlp.leftMargin = DensityUtils.dp2px(this, 1);
						} else {
							rlp.leftMargin = DensityUtils.dp2px(this, 5);
						}
					}
					else if (vLp instanceof ConstraintLayout.LayoutParams) {
						ConstraintLayout.LayoutParams rlp = (ConstraintLayout.LayoutParams) wrapper.item2.getLayoutParams();
						if (name.length() > 2) {
							rlp.leftMargin = DensityUtils.dp2px(this, 1);
						} else {
							rlp.leftMargin = DensityUtils.dp2px(this, 5);
						}
					}

					wrapper.item2.setLayoutParams(vLp);
				}
			}

			// Blocks beyond the returned count are hidden, for example slot 2 when two themes come
			// back.
			if (count < size) {
				for (int i = count; i < size; i++) {
					if (this.headerTheme[i] != null) {
						this.headerTheme[i].container.setVisibility(View.GONE);
					}
				}
			}
		}
		else {
			// With no themes, every existing block is hidden.
			for (HeaderBlockWrapper wrapper : headerTheme) {
				if (wrapper != null) {
					wrapper.container.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Opens the store list filtered by cate2 with the given title as its heading.
	 */
	private void goToTenantStore (int cate2, String title) {
		LogUtils.d("goToTenantStore", "" + cate2);
		LogUtils.d("goToTenantStore", "" + title);
		Intent intent = new Intent(this, TenantStoreActivity.class);
		intent.putExtra("cate2", cate2);
		intent.putExtra("title", title);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	/**
	 * Records the first visible row's height and top for getScrollY. The scroll value and the
	 * placeholder's screen position are computed here, but neither is used.
	 */
	@Override
	public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
	{
		this.mCurrentVisibleItem = firstVisibleItem;
		View childAt = absListView.getChildAt(0);
		if (childAt != null){
			ViewPositionRecord record = sparseArray.get(mCurrentVisibleItem);
			if (record == null) {
				record = new ViewPositionRecord();
			}
			record.height = childAt.getHeight();
			record.top = childAt.getTop();
			// SparseArray.append replaces an existing entry for the same key, so each position
			// keeps its latest measurement.
			sparseArray.append(mCurrentVisibleItem, record);

			int scrollY = getScrollY();
			int[] location = new int[2];
			placeholder.getLocationOnScreen(location);
		}
	}

	/**
	 * Widens the search box from minSearchLen to maxSearchLen over 500 ms when scrollY falls below
	 * 44 dp plus MyApplication.OFFSET plus 20 px, and narrows it back above that.
	 */
	private void doAnim(int scrollY) {
		if (scrollY < DensityUtils.dp2px(this, 44) + MyApplication.OFFSET + 20) {
			if (fold) {
				final ValueAnimator va = ValueAnimator.ofInt(minSearchLen, maxSearchLen);
				va.setDuration(500).addUpdateListener(animation -> {
					llSearchParams.width = (int)animation.getAnimatedValue();
					llSearch.setLayoutParams(llSearchParams);
				});
				va.start();

				fold = false;
			}
		}
		else {
			if (!fold) {
				final ValueAnimator va = ValueAnimator.ofInt(maxSearchLen, minSearchLen);
				va.setDuration(500).addUpdateListener(animation -> {
					llSearchParams.width = (int)animation.getAnimatedValue();
					llSearch.setLayoutParams(llSearchParams);
				});
				va.start();

				fold = true;
			}
		}
	}

	/**
	 * Estimates the list's scroll offset as the heights of the recorded rows above the first
	 * visible one, minus that row's top. Example: rows 0 and 1 at 600 and 200 px and row 2 with
	 * top -50 give 800 + 50 = 850. Rows never recorded count as 0.
	 */
	private int getScrollY() {
		int height = 0;
		for (int i = 0; i < mCurrentVisibleItem; i++) {
			ViewPositionRecord record = sparseArray.get(i);
			if (record != null){
				height += record.height;
			}
		}
		ViewPositionRecord record = sparseArray.get(mCurrentVisibleItem);
		if (record == null) {
			record = new ViewPositionRecord();
		}
		return height - record.top;
	}

	/**
	 * Height and top of a list row as last measured when it was the first visible child.
	 */
	private class ViewPositionRecord{
		int top;
		int height;
	}

	private void adjustTop() {
		int width = clContent.getWidth();
		int left = width - DensityUtils.dp2px(this, 44) - DensityUtils.dp2px(this, 8);
	}

	/**
	 * Loads the avatar from the stored head_img value, or the default drawable when none is
	 * stored. Shows the birthday line only when baby_str is non-empty.
	 */
	private void loadStudentInfo()
	{
		String studentImg = SPUtils.getString(activity, "head_img", "");

		LogUtils.d("updateView",studentImg);
		if (TextUtils.isEmpty(studentImg))
		{
			imgUserHead.setImageResource(DEFAULT_AVATAR);
		}
		else
		{
			ImageInjector.with(MyApplication.context).placeholder(DEFAULT_AVATAR).load(studentImg).into(imgUserHead);
		}

		if(SPUtils.getString(activity,"baby_str","").equals("")){
			birthday.setVisibility(View.GONE);
		}else{
			birthday.setVisibility(View.VISIBLE);
			birthday.setText(SPUtils.getString(activity,"baby_str",""));
		}


		storeName = storeName;
		clContent.post(this::adjustTop);
	}

}
