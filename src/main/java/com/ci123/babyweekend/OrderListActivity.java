/*
 * Shows a paged list of orders fetched as JSON and lets the user delete rows. initView binds the
 * list, adapter and delete listener to the shared list_data, which the adapter renders. onRefresh
 * replaces list_data with page 1 after a one-second delay, and onLoadMore appends the next page
 * tracked by curPage. The delete listener posts a removal and then drops the matching row by
 * pay_id. Every path that changes rows ends by notifying the adapter, and both fetch paths call
 * stopLoad so the list's pull indicators reset whatever the outcome.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.OrderListAdapter;
import com.ci123.babyweekend.overrideview.SwipeListView;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends SwipeBaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * Held so the anonymous callbacks below can pass this activity as a Context.
	 */
	private Activity activity;
	/**
	 * Built on the thread that creates the activity, so the Runnable posted in onRefresh runs on
	 * that same thread.
	 */
	private Handler handler = new Handler();

	private TextView tv_title;

	private ImageView back;
	private SwipeListView listView;
	private OrderListAdapter adapter;

	private ProgressDialog dialog;

	/**
	 * Backing list shared by reference with the adapter, so every change must be followed by
	 * adapter.notifyDataSetChanged for the rows to update.
	 */
	private List<JSONObject> list_data = new ArrayList<JSONObject>();

	/**
	 * Base request address ending in the user_id parameter, so callers append the id directly and
	 * then further parameters with '&'.
	 */
	private String url = "http://www.family-outing.example/ios/weekend/apply_list_v47.php?user_id=";

	/**
	 * Order category read from the "type" extra, or 0 when it is absent; it is sent with each page
	 * request and passed to the adapter.
	 */
	private int type;
	/**
	 * Last page loaded; onLoadMore increments it before requesting and rolls it back on every
	 * failure path, so a retry asks for the same page.
	 */
	private int curPage = 1;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initView();
		Log.e("ORDER","1");
	}

	private TextView noDataTip;

	private void initView() {

		activity = this;
		noDataTip = (TextView) findViewById(R.id.no_data_tip);
		back = (ImageView) findViewById(R.id.back);
		listView = (SwipeListView) findViewById(R.id.lv_travel);
		tv_title = (TextView) findViewById(R.id.tv_title);
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);

		listView.setLastUpdateTime(System.currentTimeMillis() + "");
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Paging stays off until a refresh returns at least one order.
		listView.setPullLoadEnable(false);

		// The adapter gets this same list_data instance, which is why the callbacks change the
		// list in place rather than replacing it.
		adapter = new OrderListAdapter(activity, list_data, type);
		adapter.setOrderListDeleteListener(getAdapterListener());
		listView.setAdapter(adapter);

		listView.setHeaderHeight();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Ends both the pull-to-refresh and load-more states and stamps the current time, so the
	 * indicators stop whichever gesture started the request.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setLastUpdateTime(System.currentTimeMillis() + "");
	}

	@Override
	public void onRefresh() {
		// The request is sent 1000 ms after the pull; the runnable reads user_id from preferences
		// each time, so the current stored id is used.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String user_id = SPUtils.getString(activity, "user_id", "");
				// user_id_s is an MD5 digest of a fixed prefix followed by user_id, and it is sent
				// alongside the id.
				String user_id_s = SPUtils.getMD5("SALT_PLACEHOLDER" + user_id);
				// Always asks for page 1 with 10 rows; for example, user 42 and type 2 give
				// "...user_id=42&user_id_s=<hash>&type=2&page=1&limit=10&mobile=105&version=<n>".
				String urlPath = url + user_id + "&user_id_s=" + user_id_s
						+ "&type=" + type + "&page=1&limit=10&mobile=105"
						+ "&version=" + AppUtils.getIntVersionName(activity);
				LogUtils.i("xys", "订单连接：" + urlPath);
				HttpUtils.getInstance(activity).doAsyncGet(urlPath,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								ToastUtils.showToast(activity, "连接网络失败");
								stopLoad();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// stopLoad runs before any parsing, so the indicators stop even
								// when the response is null or ret is not "1".
								stopLoad();
								if (response != null) {
									LogUtils.i("xys", "订单返回值：" + response.toString());
									String ret = response.optString("ret");
									// Only a ret of "1" counts as success; optString also turns a
									// numeric 1 into "1".
									if ("1".equals(ret)) {
										JSONArray array = response
												.optJSONArray("data");
										// The list is cleared only on success, so a failed refresh
										// leaves the orders already shown in place.
										list_data.clear();
										// the list now holds the first page again
										curPage = 1;
										if (array != null) {
											int length = array.length();
											for (int i = 0; i < length; i++) {
												list_data.add(array
														.optJSONObject(i));
											}
											// An empty page shows the no-data tip and turns paging
											// off, while any rows hide the tip and turn paging on,
											// even when fewer than 10 came back.
											if (length == 0) {
												noDataTip
														.setVisibility(View.VISIBLE);
												listView.setPullLoadEnable(false);
											} else {
												noDataTip
														.setVisibility(View.GONE);
												listView.setPullLoadEnable(true);
											}
										} else {
											// A missing data array shows a toast and disables
											// paging, but leaves the no-data tip as it was.
											ToastUtils.showToast(activity,
													"暂无订单");
											listView.setPullLoadEnable(false);
										}
										adapter.notifyDataSetChanged();
									} else {
										ToastUtils.showToast(activity, "暂无数据");
									}
								} else {
									ToastUtils.showToast(activity, "连接网络失败");
								}
							}
						});
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so the URL asks for the next page; for example, curPage 1
		// becomes 2 and the URL carries page=2.
		curPage++;
		String user_id = SPUtils.getString(activity, "user_id", "");
		String urlPath = url + user_id + "&type=" + type + "&page=" + curPage
				+ "&limit=10" + "&mobile=105" + "&version="
				+ AppUtils.getIntVersionName(activity);

		HttpUtils.getInstance(activity).doAsyncGet(urlPath,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Rolls back the increment so the next pull asks for the same page again.
						curPage--;
						ToastUtils.showToast(activity, "连接网络失败");
						stopLoad();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						stopLoad();
						if (response != null) {
							LogUtils.i("xys", "订单geng返回值：" + response.toString());
							String ret = response.optString("ret");
							if ("1".equals(ret)) {
								JSONArray array = response.optJSONArray("data");
								if (array != null) {
									int length = array.length();
									for (int i = 0; i < length; i++) {
										// Rows are appended after the existing ones, so the
										// adapter shows page 1 through curPage in order.
										list_data.add(array.optJSONObject(i));
									}
									// An empty page is taken to mean there are no more orders, so
									// paging is switched off; a non-empty page keeps it on.
									if (length == 0) {
										ToastUtils.showToast(activity, "暂无更多");
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								} else {
									ToastUtils.showToast(activity, "暂无更多");
									listView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Rolled back here and for a null response too, so curPage stays
								// advanced only when the server accepted the page.
								curPage--;
								ToastUtils.showToast(activity, "暂无数据");
							}
						} else {
							curPage--;
							ToastUtils.showToast(activity, "连接网络失败");
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只需要刷新的，1：刷新列表
		if (requestCode == 2) {

			if (resultCode == 1) {
				listView.setHeaderHeight();
			}
		} else if (requestCode == 3) {

			if (resultCode == 1) {
				listView.setHeaderHeight();
			}
		}else if (requestCode == 4) {

			if (resultCode == 1) {
				listView.setHeaderHeight();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private OrderListAdapter.OrderListDeleteListener getAdapterListener() {
		return new OrderListAdapter.OrderListDeleteListener() {

			@Override
			public void onDelClick(View v, int position) {
				// Closes the swiped row first, passing the clicked view's parent to hiddenRight.
				listView.hiddenRight((View) v.getParent());
				// Skips a position that no longer exists in list_data, for example after a refresh
				// shrank the list.
				if (position < list_data.size()) {
					JSONObject jsonObject = list_data.get(position);
					int order_state = jsonObject.optInt("order_state");
					// Rows with order_state 5 are refused with a toast and no request is sent.
					if (order_state == 5) {
						ToastUtils.showToast(activity, "待出行订单不可以删除哦~");
					} else {
						// A new dialog is stored in the field on each delete, so the callbacks
						// dismiss the most recent one.
						dialog = new ProgressDialog(activity);
						dialog.setMessage("处理中，请稍后……");
						dialog.show();
						// pay_id is captured as final because the row is later found by this id,
						// not by position, since list_data may change while the request is in
						// flight.
						final String pay_id = jsonObject.optString("pay_id");
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id",
								SPUtils.getString(activity, "user_id", ""));
						params.put("pay_id", pay_id);

						String path = "http://www.family-outing.example/ios/weekend/order_del.php";
						// Posts user_id and pay_id, with an empty list as the third argument.
						HttpUtils.getInstance(activity).doAsyncPost(path,
								params, new ArrayList<>(),
								new JsonHttpResponseHandler() {
									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										// Both failure overloads share this handling; the toast
										// sits inside the isShowing check, so it appears only if
										// the dialog was still up.
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											ToastUtils
													.showToast(activity, "连接网络失败");
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										super.onFailure(statusCode, headers,
												throwable, errorResponse);
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											ToastUtils
													.showToast(activity, "连接网络失败");
										}
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										// Dismissed before the response is inspected, so the
										// dialog closes on every success callback.
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										if (response != null) {
											// Here ret is read with optInt, so both a numeric 1
											// and the string "1" match.
											if (response.optInt("ret") == 1) {
												// 清除这个
												for (int i = 0, length = list_data
														.size(); i < length; i++) {
													JSONObject jsob = list_data
															.get(i);
													if (jsob.optString("pay_id")
															.equals(pay_id)) {
														list_data.remove(i);
														adapter.notifyDataSetChanged();
														break;
													}
												}
											}
											// The server's msg is shown whether or not ret was 1.
											ToastUtils.showToast(activity,
													response.optString("msg"));
										} else {
											ToastUtils.showToast(activity,
													"连接网络失败");
										}
									}
								});
					}
				}
			}

		};
	}

	@Override
	public void onBackPressed() {
		// Every way back, including the title-bar button, goes through here, so the caller always
		// receives result 1 before the slide-out animation.
		CommonUtils.pushBackHome(activity);
		setResult(1);
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}

}
