/*
 * Lets the user pick the shop where a code is consumed, then consumes it there. The shop list
 * comes from the "shopInfoStr" extra when that text parses as a JSON array. Otherwise it comes
 * from a GET request built from pay_id and the stored user id and location. Either way the objects
 * go into dataList, and notifyListView rebuilds one row per entry. Each row's button carries its
 * list index, so selectClickListener can confirm the shop by name and hand codeId and the shop id
 * to doHttp. A successful consume opens ConsumeResultActivity, flags OrderDetailActivity to reload
 * and finishes this screen.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店选择界面
 */
public class SelectShopSortActivity extends SwipeBaseActivity implements View.OnClickListener{

	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can use it as their
	 * Context.
	 */
	private Activity activity;
	private RelativeLayout top;
	private FrameLayout bottomBox;
	private LinearLayout.LayoutParams bottomParams;
	/**
	 * Written by the ImmersiveHelper callback in onAttachedToWindow and read in
	 * onWindowFocusChanged; it stays 0 until that callback has run.
	 */
	private int navBarHeight;
	private LinearLayout llContent;
	private ImageView loading;
	private ImageView reload;
	private AnimationDrawable loadingDrawable;
	/**
	 * Parsed shop objects in display order. Row button tags are indexes into this list, so it must
	 * only be replaced together with a call to notifyListView.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	private String payId = "";
	private String codeId = "";
	private String shopInfoStr = "";
	private View.OnClickListener selectClickListener;
	/**
	 * Created anew for each consume request and dismissed by every response callback of that
	 * request.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsort);
		initView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On notched screens the top bar is pushed down by the notch height plus 20 px. The second
		// lambda only records the navigation bar height for later use.
		ImmersiveHelper.optimize(this, property -> {
			if (property.isNotchEnable()) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)top.getLayoutParams();
				params.topMargin = property.getNotchHeight() + 20;
				top.setLayoutParams(params);
			}
		}, ConstantsUtils.APP_TOOL_BAR_COLOR, (statusBarHeight, isNavBarShow, navBarHeight) -> SelectShopSortActivity.this.navBarHeight = navBarHeight);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Lifts bottomBox above a visible navigation bar on notched screens. It reuses
		// bottomParams, which initView captured, so it relies on onCreate having run first.
		if (ImmersiveHelper.hasNotch(this)) {
			if (NavigationBarHelper.isNavBarShow(this)) {
				bottomParams.bottomMargin = navBarHeight;
				bottomBox.setLayoutParams(bottomParams);
			}
		}
	}

	private void initView() {
		activity = this;
		top = findViewById(R.id.top);
		bottomBox = findViewById(R.id.bottom_box);
		bottomParams = (LinearLayout.LayoutParams)bottomBox.getLayoutParams();
		llContent = findViewById(R.id.ll_content);
		findViewById(R.id.back).setOnClickListener(this);
		loading = findViewById(R.id.loading);
		reload = findViewById(R.id.reload);
		// The loading view's background must be an AnimationDrawable, or this cast throws.
		loadingDrawable = (AnimationDrawable)loading.getBackground();
		// getStringExtra returns null for a missing extra, which replaces the "" defaults of these
		// fields.
		payId = getIntent().getStringExtra("pay_id");
		codeId = getIntent().getStringExtra("code_id");
		shopInfoStr = getIntent().getStringExtra("shopInfoStr");
		selectClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the Integer row index set in notifyListView; it goes through
				// String.valueOf before parsing. The size check ignores taps whose index no longer
				// exists in dataList.
				final int position = Integer.parseInt(String.valueOf(v.getTag()));
				if (position >= dataList.size()) {
					return;
				}
				MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
				dialog.setMyText("您确定当前在“" + dataList.get(position).optString("shop_name") + "”进行检票消费吗？");
				dialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
					
					@Override
					public void onClick(View v, TextView btn) {
						switch (v.getId()) {
							case R.id.dialog_ok:
								// 调接口
								doHttp(codeId, dataList.get(position).optString("shop_id"));
								break;

							default:
								break;
						}
					}
				});
				dialog.show();
			}
		};
		reload.setOnClickListener(this);
		LogUtils.i("xys", "-----" + shopInfoStr);
		// A null or empty shop string goes straight to the network. Malformed JSON takes the same
		// path through the catch below.
		if (TextUtils.isEmpty(shopInfoStr)) {
			llContent.setVisibility(View.GONE);
			reload.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			// Posting the start defers it until the loading view has been attached and laid out.
			loading.post(new Runnable() {
				
				@Override
				public void run() {
					loadingDrawable.start();
				}
			});
			loadData();
		}else {
			try {
				llContent.setVisibility(View.VISIBLE);
				reload.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				JSONArray ja = new JSONArray(shopInfoStr);
				int len = ja.length();
				// Clearing first makes each parse replace the list instead of appending to it.
				dataList.clear();
				for (int i = 0; i < len; i++) {
					dataList.add(ja.optJSONObject(i));
				}
				notifyListView();
			} catch (JSONException e) {
				e.printStackTrace();
				llContent.setVisibility(View.GONE);
				reload.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				loading.post(new Runnable() {
					
					@Override
					public void run() {
						loadingDrawable.start();
					}
				});
				loadData();
			}
			
		}
	}

	/**
	 * 加载网络数据
	 */
	private void loadData(){
		// The query combines user_id, pay_id and the stored cur_lat and cur_lng; a missing
		// preference yields an empty parameter value.
		String url = "http://www.weekend-host.example/ios/weekend/get_shop.php" + "?user_id="
				+ SPUtils.getString(activity, "user_id", "") + "&pay_id="
				+ payId + "&lat=" + SPUtils.getString(activity, "cur_lat", "") + "&lon=" + SPUtils.getString(activity, "cur_lng", "");
		LogUtils.i("xys", "获取分店url=" + url);
		HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// Only ret == 1 counts as success and fills the list from "data". Any other
					// ret, or a null body, shows the reload button instead.
					if (response.optInt("ret") == 1) {
						loadingDrawable.stop();
						loading.setVisibility(View.GONE);
						reload.setVisibility(View.GONE);
						llContent.setVisibility(View.VISIBLE);
						JSONArray ja = response.optJSONArray("data");
						int len = ja.length();
						dataList.clear();
						for (int i = 0; i < len; i++) {
							dataList.add(ja.optJSONObject(i));
						}
						notifyListView();
					}else {
						loading.setVisibility(View.GONE);
						reload.setVisibility(View.VISIBLE);
					}
				}else {
					loading.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads, one for a JSON error body and one for a text body, end
				// in the same reload state.
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 刷新lisstview
	 */
	private void notifyListView(){
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Removing old rows first keeps a reload from duplicating them. Each row's button tag is
		// its index: for example, the third shop gets tag 2 and maps back to dataList.get(2).
		llContent.removeAllViews();
		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			 JSONObject jo = dataList.get(i);
			 View view = inflater.inflate(R.layout.shop_sort_item, null);
			 TextView tv_shop_name = (TextView)view.findViewById(R.id.tv_shop_name);
			 Button bt_select = (Button)view.findViewById(R.id.bt_select);
			 tv_shop_name.setText(jo.optString("shop_name"));
			 bt_select.setTag(i);
			 bt_select.setOnClickListener(selectClickListener);
			 llContent.addView(view);
		}
	}

	/**
	 * 使用卷
	 * @param codeId
	 * @param shopId
	 */
	private void doHttp(String codeId, String shopId){
		progressDialog = new ProgressDialog(activity);
    	progressDialog.setMessage("请稍侯……");
    	progressDialog.show();
    	Map<String, String> params = new HashMap<String, String>();
		params.put("code_id", codeId);
		params.put("shop_id", shopId);
		// The user id comes from shared preferences and falls back to an empty string when it is
		// absent.
		params.put("user_id", SPUtils.getString(activity, "user_id", ""));
    	LogUtils.i("xys", "使用卷url=" + "http://www.weekend-host.example/ios/weekend/use_code.php");
    	HttpUtils.getInstance(activity).doAsyncPost("http://www.weekend-host.example/ios/weekend/use_code.php", params, new ArrayList<>(), new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Every callback dismisses the progress dialog before reporting, so the dialog
				// never stays up after a response.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(activity, "连接网络失败，请重试！");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(activity, "连接网络失败，请重试！");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (response != null) {
					if (response.optInt("ret") == 1) {
						Intent intent = new Intent(activity, ConsumeResultActivity.class);
						Bundle bc = new Bundle();
						// Uses the field codeId, which the parameter shadows inside doHttp. The
						// only caller passes that field, so the two values match.
						bc.putString("code_id", SelectShopSortActivity.this.codeId);
						intent.putExtras(bc);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						activity.finish();
						// This static flag is set on OrderDetailActivity so that it refreshes
						// after the code is consumed.
						OrderDetailActivity.shouldReload = true;
					}else {
						// When ret is not 1, the server's "msg" text is shown as the error.
						ToastUtils.showToast(activity, response.optString("msg"));
					}
				}else {
					ToastUtils.showToast(activity, "连接网络失败，请重试！");
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking start here and are ended in the matching calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getCanonicalName());
    	MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:// 返回
				onBackPressed();
				break;
			case R.id.reload:
				// Retry shows only the loading view and issues the GET again; its result decides
				// which view shows next.
				loading.setVisibility(View.VISIBLE);
				reload.setVisibility(View.GONE);
				llContent.setVisibility(View.GONE);
				loadData();
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both the system back key and the back view come here, so leaving always uses the
		// slide-out animation.
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}
}
