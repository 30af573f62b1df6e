/*
 * Shows the user's letter-type messages as a paged list loaded from a remote JSON endpoint, and
 * opens another screen when a message is tapped. initView builds the base request URL once from
 * stored preferences. onRefresh and onLoadMore add page and limit to that URL, and their handlers
 * fill the shared letterData list that the adapter draws. Unread ids from a refresh, and the id of
 * any tapped message, go to clearActivtyAndLetter as a comma-separated string. Window callbacks
 * record the navigation bar height and adjust margins for notched screens.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.adapter.MessageLetterAdapter;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends SwipeBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private RelativeLayout top;
	private ImageView btn_back;
	private XListView lv_letter;
	private Activity activity;
	private FrameLayout llLoadingLayout;// 占满全屏的加载progress
	private ImageView loadingImg;
	private RelativeLayout.LayoutParams bottomParams;
	/**
	 * Set by the ImmersiveHelper callback in onAttachedToWindow and read later in
	 * onWindowFocusChanged as the list's bottom margin.
	 */
	private int navBarHeight;
	private Handler handler = new Handler();

	//信件部分 begin
	private MessageLetterAdapter letterAdapter;// 信件适配器
	/**
	 * initView appends the query string once, and each page request then appends its own page and
	 * limit parameters.
	 */
	private String letterUrl = "http://www.outings-app.example/ios/weekend/message_get_v2.php";// 信件
	/**
	 * Starts at 0. A refresh sets it to 1 and each load-more adds 1 before its request, so the
	 * first load-more after a refresh asks for page 2.
	 */
	private int letterCurPage = 0;// 当前页码
	private List<JSONObject> letterData = new ArrayList<JSONObject>();
	/**
	 * Rebuilt from scratch on every successful refresh, so ids from earlier pages never pile up.
	 */
	private String clearMsgIds = "";// 要清除的消息
	/**
	 * Makes the full-screen loading layer appear only on the first refresh run and not on later
	 * pull-to-refresh gestures.
	 */
	private boolean isRefresh = true;
	//信件部分 end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On a notch, the top bar is pushed down by the notch height plus 20 px. For example, a
		// notch of 80 gives a topMargin of 100.
		ImmersiveHelper.optimize(MessageCenterActivity.this, new OnNotchCallBack() {
					@Override
					public void onNotchReady(NotchProperty notchProperty) {
						if (notchProperty.isNotchEnable()) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
							params.topMargin = notchProperty.getNotchHeight() + 20;
							top.setLayoutParams(params);
						}
					}
				}, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
					@Override
					public void onOptimized(int statusBarHeight, boolean hasNotch, int navigationBarHeight) {
						navBarHeight = navigationBarHeight;
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//解决刚好遮住底部按钮
		if (ImmersiveHelper.hasNotch(MessageCenterActivity.this) && NavigationBarHelper.isNavBarShow(MessageCenterActivity.this)) {
			bottomParams.bottomMargin = navBarHeight;
			lv_letter.setLayoutParams(bottomParams);
		}
	}

	private void initView() {
		activity = this;
		top = (RelativeLayout) findViewById(R.id.top);
		btn_back = (ImageView) findViewById(R.id.back);
		lv_letter = (XListView) findViewById(R.id.lv_letter);
		// This is the list's own LayoutParams object, so onWindowFocusChanged changes it in place
		// and then sets it back on the list.
		bottomParams = (RelativeLayout.LayoutParams) lv_letter.getLayoutParams();
		String userId = SPUtils.getString(activity, "qq_id", "");
		// The uid comes from the "qq_id" preference and may be an empty string when that
		// preference is unset.
		letterUrl += "?uid=" + userId + "&mtypes=letter" + "&is_new=1" + "&mobile=105"
				+ "&version=" + AppUtils.getIntVersionName(activity) + "&" + AppUtils.getCommonParams(activity);
		Log.e("MSFG", letterUrl);

		lv_letter.setLastUpdateTime("" + System.currentTimeMillis());
		// Load-more stays off until a refresh or load-more returns a non-empty page.
		lv_letter.setPullLoadEnable(false);
		lv_letter.setXListViewListener(this);
		letterAdapter = new MessageLetterAdapter(activity, letterData);
		lv_letter.setAdapter(letterAdapter);
		lv_letter.setOnItemClickListener(this);

		btn_back.setOnClickListener(this);
		lv_letter.setHeaderHeight();
		llLoadingLayout = (FrameLayout) findViewById(R.id.ll_loading_layout);
		loadingImg = (ImageView) findViewById(R.id.loading);

		Glide.with(this).asGif()
				.load(R.drawable.app_list_refresh_290)
				.into(loadingImg);
	}

	/**
	 * Shared by success and failure paths of both requests; it hides the loader and ends whichever
	 * pull gesture is running.
	 */
	private void stopLoad() {
		llLoadingLayout.setVisibility(View.GONE);
		lv_letter.stopLoadMore();
		lv_letter.stopRefresh();
		lv_letter.setLastUpdateTime("" + System.currentTimeMillis());
	}

	// 信件，跳转到详情
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long id) {
		// The adapter's row id, not the position, is used as the index into letterData.
		JSONObject item = letterData.get((int) id);
		try {
			// Marks the item read only in the local JSON, so the notifyDataSetChanged call at the
			// end redraws it as read.
			item.put("states", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// direct greater than 0 routes to a screen and clears the message, 0 only clears it, and
		// any negative value just redraws the list.
		int direct = item.optInt("direct");
		if (direct > 0) {
			String msgId = item.optString("msg_id");
			Class<?> target = null;
			Bundle bundle = new Bundle();
			String value = item.optString("value");

			LogUtils.d("MessageCenterActivity", "direct-->" + direct);
			LogUtils.d("MessageCenterActivity", "item-->" + item);

			switch (direct) {
				case 1:
					target = DetailActivity.class;
					bundle.putString("act_id", value);
					bundle.putInt("origin", 11);
					bundle.putString("order_from", "消息中心");
					break;
				case 2:
					target = OrderDetailActivity.class;
					bundle.putString("pay_id", value);
					break;
				case 3:
					target = MyBoxActivity.class;
					// The separator depends on whether value already has a query. "a.php" becomes
					// "a.php?user_id=…", while "a.php?x=1" becomes "a.php?x=1&user_id=…". Missing
					// prefs default to "0" and "40000".
					if (value.contains("?")) {
						value += "&user_id=";
					} else {
						value += "?user_id=";
					}
					value = value + SPUtils.getString(activity, "user_id", "0") + "&city_id=" + SPUtils.getString(activity, "home_city_code", "40000") + "&version=" + AppUtils.getIntVersionName(activity) + "&mobile=105";
					bundle.putString("url", value);
					break;
				case 4:
					target = MyBoxActivity.class;
					String url = "https://www.outings-app.example/weekend/view/babyWallet.php?"
							+ AppUtils.getCommonParams(activity);
					bundle.putString("url", url);
					break;
				case 5:
					target = CouponActivity.class;
					break;
				case 6:
					target = UserInfoActivity.class;
					bundle.putString("from", "MessageCenterActivity");
					break;
				case 7:
					String parent = "http://www.outings-app.example/weekend/view/ask/view.php?ask_id="
							+ value + "&" + AppUtils.getCommonParams(activity);
					target = MyBoxActivity.class;
					bundle.putString("url", parent);
					break;
			}
			// Runs for every direct value above 0, including values outside 1–7, which leave
			// target null and open nothing.
			clearActivtyAndLetter(msgId);

			// Only a recognised direct value sets target, so the intent and slide-in animation are
			// skipped otherwise.
			if (target != null) {
				Intent intent = new Intent(activity, target);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
			}
		} else if (direct == 0) {
			clearActivtyAndLetter(item.optString("msg_id"));
		}

		letterAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除通知栏和信件消息
	 *
	 * @param msgId msg_id格式：msg_id1,msg_id2
	 */
	public void clearActivtyAndLetter(String msgId) {

		// Sends a GET with the given ids and a response handler that overrides nothing, so the
		// result is not used. The request goes out even when msgId is empty.
		LogUtils.d("clearActivtyAndLetter", "msgId-->" + msgId);

		String url = "https://www.outings-app.example/ios/weekend/adr_msg_up_more.php?msg_id=" + msgId + "&"
				+ AppUtils.getCommonParams(activity);

		LogUtils.d("clearActivtyAndLetter", "url-->" + url);

		HttpUtils httpUtils = HttpUtils.getInstance(activity);
		httpUtils.doAsyncGet(url, new JsonHttpResponseHandler());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {

		CommonUtils.pushBackHome(activity);

		// Result code 1 is set before finish so the calling activity receives it.
		setResult(1);
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}

	@Override
	public void onRefresh() {
		// The refresh work runs 10 ms later on the main-thread handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isRefresh) {
					llLoadingLayout.setVisibility(View.VISIBLE);
					isRefresh = false;
				}
				letterCurPage = 1;// 加载第一页
				String href = letterUrl + "&page=1" + "&limit=10";
				LogUtils.i("xys", "message消息url：" + href);
				HttpUtils httpUtils = HttpUtils.getInstance(activity);
				httpUtils.doAsyncGet(href, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtils.showToast(activity, "连接网络失败");
						stopLoad();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						stopLoad();

						// The list is touched only when the status is 200, ret is 1 and
						// "mess_data" is present. Any other reply leaves the current list
						// unchanged, apart from stopping the loaders.
						if (statusCode == 200 && response != null) {
							LogUtils.i("xys", "message消息返回：" + response.toString());
							int ret = response.optInt("ret");
							if (ret == 1) {
								JSONObject msg = response.optJSONObject("msg");
								JSONArray data = msg.optJSONArray("mess_data");
								if (data != null) {
									// A successful refresh replaces the whole list with page 1,
									// unlike onLoadMore, which appends.
									letterData.clear();
									clearMsgIds = "";
									int len = data.length();
									for (int i = 0; i < len; i++) {
										JSONObject item = data.optJSONObject(i);
										letterData.add(item);
										String states = item.optString("states");
										String msgId = item.optString("msg_id");
										// Unread items have states "0". Ids 5, 6, 7 with states
										// "0", "1", "0" give clearMsgIds "5,7".
										if ("0".equals(states)) {
											if (clearMsgIds.length() > 0) {
												clearMsgIds += ("," + msgId);
											} else {
												clearMsgIds = msgId;
											}
										}
									}
									// A non-empty first page turns load-more on, and an empty one
									// keeps it off.
									if (len > 0) {
										lv_letter.setPullLoadEnable(true);
									} else {
										lv_letter.setPullLoadEnable(false);
									}
									// Every unread id from page 1 is reported in a single request
									// right after the list loads.
									clearActivtyAndLetter(clearMsgIds);
									letterAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		}, 10);
	}

	@Override
	public void onLoadMore() {
		letterCurPage += 1;
		String href = letterUrl + "&page=" + letterCurPage + "&limit=10";
		LogUtils.i("xys", "message更多消息url：" + href);
		HttpUtils httpUtils = HttpUtils.getInstance(activity);
		httpUtils.doAsyncGet(href, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.showToast(activity, "连接网络失败");
				stopLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				stopLoad();

				if (statusCode == 200 && response != null) {
					LogUtils.i("xys", "message更多消息返回：" + response.toString());
					int ret = response.optInt("ret");
					if (ret == 1) {
						JSONObject msg = response.optJSONObject("msg");
						JSONArray data = msg.optJSONArray("mess_data");
						if (data != null) {
							int len = data.length();
							for (int i = 0; i < len; i++) {
								JSONObject item = data.optJSONObject(i);
								letterData.add(item);
							}
							// An empty page turns load-more off, which ends paging until the next
							// refresh turns it back on.
							if (len > 0) {
								lv_letter.setPullLoadEnable(true);
							} else {
								lv_letter.setPullLoadEnable(false);
							}
							letterAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
