/*
 * Builds an order-snapshot screen: a list header shows the activity picture and title passed in
 * the intent, plus a store block and its other activities, above a list of recommended items. Each
 * refresh calls loadData, which empties the shared list, requests the snapshot endpoint for the
 * order, refills the list and records the store id and category on the activity. It then sends a
 * coded Message to SnapshotHandler. The handler sets the header sections for that code, fills the
 * header from the message bundle, refreshes the adapter and stops the list indicators. Window
 * callbacks move the top bar below a notch and lift the list above the navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySnapshotActivitybf extends SwipeBaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

	public static final String KEY_ORDER_FROM = "活动快照的活动推荐";

	private static final String TAG = ActivitySnapshotActivitybf.class.getSimpleName();

	/**
	 * Bundle key written by loadData and read by SnapshotHandler.loadHeaderData; both sides must
	 * use the same constant.
	 */
	private static final String KEY_STORE_NAME = "key_store_name";

	private static final String KEY_ACT = "key_act";

	/**
	 * Set by initHeader, which initViews runs before it builds SnapshotHandler, so the handler
	 * gets a non-null holder.
	 */
	private Header holder;
	private XListView xListView;
	/**
	 * The adapter gets this same list instance, so it is cleared and appended in place; assigning
	 * a new list would cut it off from the adapter.
	 */
	private List<JSONObject> recommendData = new ArrayList<>();

	private RecommendLikeAdapter adapter;
	private String orderId;
	private String topActId;
	private String orderDetailPic;
	private String orderDetailName;

	/**
	 * Filled only from a response's store object; until then storeId is null and the store row
	 * click does nothing.
	 */
	private String storeId;
	private int storeCate;

	private SnapshotHandler handler;

	private RelativeLayout top;

	/*隐藏虚拟按键后，拓展listview背景到底部*/
	private FrameLayout listParent;
	/**
	 * Same LayoutParams object as the list parent's, so onWindowFocusChanged edits it and sets it
	 * back; navBarHeight comes from the ImmersiveHelper callback.
	 */
	private LinearLayout.LayoutParams bottomParams;
	private int navBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_snapshot);
		initViews();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		/*初始化沉浸式*/
		ImmersiveHelper.optimize(this, notchProperty -> {
			//有刘海时下移顶部布局
			if (notchProperty.isNotchEnable()){
				// Top bar's parent must use LinearLayout params or this cast throws; a notch
				// height of 80 gives a top margin of 100.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
				lp.topMargin = notchProperty.getNotchHeight() + 20;
				top.setLayoutParams(lp);
			}
		}, -1, (navigationBarHelper, show, navBarH) -> navBarHeight = navBarH);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the same margin is assigned again each time the condition
		// holds.
		if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)){
			bottomParams.bottomMargin = navBarHeight;
			listParent.setLayoutParams(bottomParams);
		}
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		findViewById(R.id.back).setOnClickListener(this);
		final Intent intent = getIntent();
		topActId = intent.getStringExtra("key_act_id");
		orderId = intent.getStringExtra("key_order_id");
		orderDetailPic = intent.getStringExtra("pic");
		orderDetailName = intent.getStringExtra("name");

		xListView = (XListView) findViewById(R.id.listView);
		findViewById(R.id.gradient_background);
		// The list's parent must be a FrameLayout laid out in a LinearLayout, or these casts
		// throw.
		listParent = (FrameLayout) xListView.getParent();
		bottomParams = (LinearLayout.LayoutParams) listParent.getLayoutParams();
		// initHeader assigns holder here, before SnapshotHandler is constructed below with that
		// holder.
		xListView.addHeaderView(initHeader());

		adapter = new RecommendLikeAdapter(this, recommendData, 13);
		handler = new SnapshotHandler(this, xListView, adapter, holder);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);

		xListView.setPullRefreshEnable(true);
		// Load-more stays off, so pull-to-refresh is what starts loadData in this setup.
		xListView.setPullLoadEnable(false);
		xListView.setHeaderHeight();
	}

	private View initHeader() {
		View header = LayoutInflater.from(this).inflate(R.layout.header_activity_snapshot_activity, xListView, false);
		holder = new Header();
		holder.header = header;
		holder.llTopOverAct = (LinearLayout) header.findViewById(R.id.ll_top_over_act);
		holder.llTopOverAct.setOnClickListener(this);
		holder.rcOverAct = (RCImageView) header.findViewById(R.id.rc_over_act);
		holder.tvOverActTitle = (TextView) header.findViewById(R.id.text_over_act_title);
		holder.tvOtherActs = (TextView) header.findViewById(R.id.text_other_acts);
		holder.llStoreActs = (LinearLayout) header.findViewById(R.id.ll_store_acts);
		holder.llStoreActs.setOnClickListener(this);
		holder.tvStoreName = (TextView) header.findViewById(R.id.text_store_name);
		holder.tvAll = (TextView) header.findViewById(R.id.text_all);
		holder.llActList = (LinearLayout) header.findViewById(R.id.ll_act_list);
		holder.tvGuessWhatYouLike = (TextView) header.findViewById(R.id.text_guess_what_you_like);
		holder.tvGuessWhatYouLike.setText("为你推荐");
		holder.tvGuessWhatYouLike.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		holder.newGuessDivider = header.findViewById(R.id.divider);
		holder.newGuessWhatYouMightLike = header.findViewById(R.id.cl_recommend_head);
		holder.title_hint = (TextView) header.findViewById(R.id.title_hint);
		return header;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.ll_top_over_act:
				goToDetailActivity(topActId, 1, "活动快照结束的活动");
				break;
			case R.id.ll_store_acts:
				// storeId is empty until a response arrives. Category 7 opens TenantDetailActivity
				// with the id as a string; any other category parses it to int, which throws
				// NumberFormatException on a non-numeric id.
				if (!TextUtils.isEmpty(storeId)) {
					Intent intent = new Intent();
					if (storeCate == 7) {
						intent.setClass(this, TenantDetailActivity.class);
						LogUtils.d("wherewhere","ActivitySnapshotActivity");
						intent.putExtra("store_id", storeId);
						intent.putExtra("storeOrigin", 13);
					} else {
						intent.setClass(this, StoreDetailActivity.class);
						intent.putExtra("store_id", Integer.parseInt(storeId));
					}
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
				break;
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	private void loadData() {
		//清除旧数据
		recommendData.clear();
		// The list is emptied and the adapter told at once, so rows stay cleared until the handler
		// notifies again after the response.
		adapter.notifyDataSetChanged();
		//发起请求拿相关推荐数据
		String url = "https://www.family-outings.example/ios/weekend/act_snapshot_v47.php?order_id=" + orderId + "&" + AppUtils.getCommonParamsXx(this);
		LogUtils.e(TAG, "request url: " + url);
		OkGo.get(url).execute(new StringCallback() {
			private Message message;

			@Override
			public void onSuccess(String s, Call call, Response response) {
				JSONObject json = Utils.strToObject(s);
				if (json != null) {
					LogUtils.d("ActivitySnapshotActivity", json.toString());
					//判断服务器请求是否正确
					int ret = json.optInt("ret");
					//返回数据正确，为1
					if (ret == 1) {
						JSONObject store = json.optJSONObject("store");
						if (store != null) {
							storeId = store.optString("id");
							storeCate = store.optInt("cate");
						}

						JSONArray data = json.optJSONArray("data");
						// A missing or empty data array sends code 0 with no bundle, even if a
						// store object was present.
						if (data != null && data.length() > 0) {
							for (int i = 0, length = data.length(); i < length; i++) {
								JSONObject object = data.optJSONObject(i);
								recommendData.add(object);
							}
							message = handler.obtainMessage(1);
							Bundle bundle = new Bundle();
							// A missing store becomes an empty name, which loadHeaderData treats
							// as no store and hides the store row.
							bundle.putString(KEY_STORE_NAME, (store == null ? "" : store.optString("name")));
							bundle.putString("pic", orderDetailPic);
							bundle.putString("name", orderDetailName);
							JSONArray act = json.optJSONArray("act");
							// The act array travels as its JSON text; an empty string stands for
							// none and fails to parse later, which hides the activity list.
							bundle.putString(KEY_ACT, (act == null || act.length() <= 0) ? "" : act.toString());
							message.setData(bundle);
						} else {
							//没有数据
							message = handler.obtainMessage(0);

						}
					} else {
						//返回数据错误
						message = handler.obtainMessage(-1);
					}
				} else {
					//返回数据不能解析为JSON数据
					message = handler.obtainMessage(-2);
				}
				// Every branch above assigns message, so exactly one code is sent per response.
				message.sendToTarget();
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				// Transport failures reuse -2, the same code as a body that is not JSON.
				message = handler.obtainMessage(-2);
				message.sendToTarget();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items come from the list's own adapter; a null item is ignored rather than opening a
		// screen.
		JSONObject tenantObj = (JSONObject) parent.getAdapter().getItem(position);
		if (tenantObj == null) {
			return;
		}
		// Every recommended item opens TenantDetailActivity with origin 8 and the snapshot
		// appointment source.
		goToTenantDetailActivity(tenantObj.optString("id"));
	}

	private void goToDetailActivity(String actId, int origin, String order_from) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("act_id", actId);
		intent.putExtra("origin", origin);
		intent.putExtra("order_from",order_from);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	private void goToTenantDetailActivity(String store_id) {
		Intent intentStore = new Intent(this, TenantDetailActivity.class);
		LogUtils.d("wherewhere","ActivitySnapshotActivity");
		intentStore.putExtra("store_id", store_id);
		intentStore.putExtra("origin", 8);
		intentStore.putExtra("appointment_source", "source_snapshot");
		startActivity(intentStore);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	/**
	 * Static, so it holds no implicit activity reference; the activity is held weakly, while the
	 * list, adapter and header views are held directly.
	 */
	private static class SnapshotHandler extends Handler {

		private WeakReference<Activity> activityWeakReference;

		private XListView xListView;

		private RecommendLikeAdapter adapter;

		private Header holder;

		@SuppressWarnings("unused")
		private LayoutInflater inflater;

		private String longitude, latitude;

		SnapshotHandler(Activity activity, XListView xListView, RecommendLikeAdapter adapter, Header holder) {
			this.activityWeakReference = new WeakReference<>(activity);
			this.xListView = xListView;
			this.adapter = adapter;
			this.holder = holder;
			inflater = LayoutInflater.from(activity);
			StringHelper.latLngProtection(activity);
			longitude = SPUtils.getString(activity, "cur_lng", "0");
			// Both coordinates default to "0" when no value is stored.
			latitude = SPUtils.getString(activity, "cur_lat", "0");
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -3:
					LogUtils.e(TAG, "无法将返回值解析为JSON");
					holder.tvGuessWhatYouLike.setVisibility(View.GONE);
					holder.newGuessDivider.setVisibility(View.GONE);
					holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
					break;
				case -2:
					//网络错误
					Activity activity = activityWeakReference.get();
					if (activity != null)
						Toast.makeText(activity, "网络错误~", Toast.LENGTH_SHORT).show();

					holder.tvGuessWhatYouLike.setVisibility(View.GONE);
					holder.newGuessDivider.setVisibility(View.GONE);
					holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
					break;
				case -1:
					LogUtils.e(TAG, "ret = 0");
					holder.tvGuessWhatYouLike.setVisibility(View.GONE);
					holder.newGuessDivider.setVisibility(View.GONE);
					holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
					break;
				case 0:
					LogUtils.e(TAG, "返回的数据长度为0");
					holder.tvGuessWhatYouLike.setVisibility(View.GONE);
					holder.newGuessDivider.setVisibility(View.GONE);
					holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
					break;
				case 1:
					holder.tvGuessWhatYouLike.setVisibility(View.VISIBLE);
					// For code 1 the net result is the title hidden, while the divider and
					// recommend header are shown.
					holder.tvGuessWhatYouLike.setVisibility(View.GONE);
					holder.newGuessDivider.setVisibility(View.VISIBLE);
					holder.newGuessWhatYouMightLike.setVisibility(View.VISIBLE);
					break;
			}
			// For codes without data, getData yields an empty bundle, so the store row and
			// activity list end up hidden.
			loadHeaderData(msg.getData());
			adapter.notifyDataSetChanged();
			stopLoad();
		}

		/**
		 * Stops both indicators because loadData serves both refresh and load-more.
		 */
		private void stopLoad() {
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}

		private void loadHeaderData(Bundle bundle) {
			if (bundle == null) {
				holder.header.setVisibility(View.GONE);
				LogUtils.e(TAG, "无bundle数据");
				return;
			}
			LogUtils.d("loadHeaderData", bundle.toString());
			//即将结束的活动start
			String pic = bundle.getString("pic");
			// Loads through the application context with a placeholder drawable, so the request is
			// not bound to this activity.
			Glide.with(MyApplication.context).load(pic).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(holder.rcOverAct);
			holder.tvOverActTitle.setText(bundle.getString("name"));
			//即将结束的活动end

			String storeName = bundle.getString(KEY_STORE_NAME);
			if (TextUtils.isEmpty(storeName)) {
				holder.llStoreActs.setVisibility(View.GONE);
			} else {
				holder.llStoreActs.setVisibility(View.VISIBLE);
				holder.tvStoreName.setText(storeName);
			}

			//门店其他活动 start
			JSONArray actJson = null;
			try {
				// A missing or empty act string throws here and is caught, leaving actJson null.
				actJson = new JSONArray(bundle.getString(KEY_ACT));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e(TAG, "Exception e -> " + e.getMessage());
			}
			//没有其他活动时隐藏活动列表
			if (actJson == null || actJson.length() <= 0) {
				// With no other activities, the label stays visible only when a store name exists;
				// the list itself is hidden.
				holder.tvOtherActs.setVisibility(TextUtils.isEmpty(storeName) ? View.GONE : View.VISIBLE);
				holder.llActList.setVisibility(View.GONE);
			} else {
				holder.tvOtherActs.setVisibility(View.VISIBLE);
				holder.llActList.setVisibility(View.VISIBLE);
				actJson.length();
				// Clears earlier rows; nothing is added to the list after this.
				holder.llActList.removeAllViews();
			}
			//门店其他活动 end
		}
	}

	/**
	 * Holds the header's views once they are found, so the activity and SnapshotHandler work on
	 * the same view instances.
	 */
	private class Header {
		View header;     //XListView header
		LinearLayout llTopOverAct;       //header视图的顶层父布局
		RCImageView rcOverAct;            //即将结束的活动图片
		TextView tvOverActTitle;        //即将结束的活动标题
		TextView tvOtherActs;          //门店其他活动
		LinearLayout llStoreActs;       //门店活动（包括门店名称以及该门店总共分享的活动）
		TextView tvStoreName;        //门店名称
		TextView tvAll;
		LinearLayout llActList;         //门店其他活动列表布局
		TextView tvGuessWhatYouLike;
		TextView title_hint;
		View newGuessDivider;
		View newGuessWhatYouMightLike;
	}
}
