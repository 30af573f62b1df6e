/*
 * Shows a paged list of activity entries fetched as JSON, for one of four list kinds chosen by the
 * "type" intent extra. initView builds a base query URL that ends in "&page=" and first fills the
 * list from a cached file for that type. onRefresh and onLoadMore then append a page number and
 * fetch: refresh replaces data_list and rewrites the cache, while load-more appends to it. Both
 * run optimizeDataList to drop repeated act_id entries before notifying the shared adapter. Window
 * callbacks adjust margins for notch and navigation bars, and item taps open either a detail
 * screen or a web box.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.ActListAdapter;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActListActivity extends SwipeBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private XListView lv_act_list;
	private ImageView back_btn;
	private TextView tv_title;
	private TextView noDataTip;
	private ActListAdapter adapter;
	/**
	 * Backing list shared with ActListAdapter; it is changed in place and never reassigned, so the
	 * adapter always sees the same list object.
	 */
	private List<JSONObject> data_list = new ArrayList<JSONObject>();
	private Activity activity;
	private Point point = new Point();
	/**
	 * initView appends query parameters ending in "&page=", so each request only adds a page
	 * number.
	 */
	private String url = "http://www.family-weekend.example/ios/weekend/list_v10.php?city_id=";
	/**
	 * Page last requested; refresh resets it to 1 and load-more increments it before requesting.
	 */
	private int currentPage = 1;
	/**
	 * Cache file names indexed by type - 1, so type is expected to be 1 to 4.
	 */
	private final String[] fileName = {"act_list_ground", "act_list_spot", "act_list_cityact", "act_list_collect"};
	private int type;
	private Handler handler = new Handler();
	private LinearLayout.LayoutParams bottomParams;
	private RelativeLayout top;
	/**
	 * Reported by the immersive callback and applied later in onWindowFocusChanged as the list's
	 * bottom margin.
	 */
	private int navBarHeight;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		//进行沉浸
		ImmersiveHelper.optimize(this, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				if(notchProperty.isNotchEnable()){
					// Pushes the top bar 20 pixels below the notch; for example, a notch height of
					// 80 gives a topMargin of 100.
					LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) top.getLayoutParams();
					layoutParams.topMargin = notchProperty.getNotchHeight()+20;
					top.setLayoutParams(layoutParams);
				}
			}
		}, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
			@Override
			public void onOptimized(int i, boolean navBarCanMove, int navBarHeight) {
				ActListActivity.this.navBarHeight=navBarHeight;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(NavigationBarHelper.isNavBarShow(this)){ //如果有导航栏则需要重新进行设置不然显示就会出现错误
			if (ImmersiveHelper.hasNotch(this)){//判断是否刘海屏
				// bottomParams is the LayoutParams object read in initView, so setting it again
				// applies the new margin and keeps the list above the navigation bar.
				bottomParams.bottomMargin=navBarHeight;
				lv_act_list.setLayoutParams(bottomParams);
			}
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		initView();
	}
	
	private void initView(){
		activity = this;
		top = (RelativeLayout) findViewById(R.id.top);
		noDataTip = (TextView) findViewById(R.id.no_data_tip);
		lv_act_list = (XListView) findViewById(R.id.lv_act_list);
		bottomParams = (LinearLayout.LayoutParams) lv_act_list.getLayoutParams();
		back_btn = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		String title = getIntent().getStringExtra("title");
		// Falls back to type 1 when the caller passes none.
		type = getIntent().getIntExtra("type", 1);
		tv_title.setText(title);
		StringHelper.latLngProtection(activity);
		// Coordinates are stored as strings and parsed here; x holds longitude and y latitude,
		// both 0 when unset, and the point is handed to the adapter.
		point.x=Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
		point.y=Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
		lv_act_list.setLastUpdateTime("" + System.currentTimeMillis());
		adapter = new ActListAdapter(activity, data_list, point);
		lv_act_list.setXListViewListener(this);
		lv_act_list.setOnItemClickListener(this);
		lv_act_list.setAdapter(adapter);
		// Load more stays off until some data is present.
		lv_act_list.setPullLoadEnable(false);
		back_btn.setOnClickListener(this);

		if(type == 4){
			// The collection list uses its own endpoint but the same query parameters.
			url = "http://www.family-weekend.example/ios/weekend/collection.php?city_id=";
		}

        String model = "";
        try {
        	// The device model is URL-encoded so spaces or symbols do not break the query string;
        	// if encoding fails, model stays empty.
        	model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String phone_device_id = SPUtils.getString(activity, "phone_device_id", "");
        // page must remain the last parameter, because requests append the number directly to this
        // string.
        url += SPUtils.getString(activity, "home_city_code", "") +
        		"&user_id=" + SPUtils.getString(activity, "user_id", "") +
        		"&mobile_udid=" + phone_device_id +
        		"&mobile_type=" + model +
        		"&limit=" + 10 +
        		"&type=" + type +
        		"&mobile=105" +
        		"&version=" + AppUtils.getIntVersionName(activity) +
        		"&lat=" + SPUtils.getString(activity, "cur_lat", "0") +
        		"&lon=" + SPUtils.getString(activity, "cur_lng", "0") +
        		"&page=";

		// The last successful refresh for this type is shown immediately; without a cache the list
		// stays empty until a refresh succeeds.
		JSONObject jsonObject = FileUtils.readJsonObjectData(activity, fileName[type - 1]);
		if(null != jsonObject){
			JSONArray jsa = jsonObject.optJSONArray("lists");
			int len = jsa.length();
			data_list.clear();
			for(int i = 0; i < len; i++){
				data_list.add(jsa.optJSONObject(i));
			}
			optimizeDataList();
			if(data_list.size() > 0){
				lv_act_list.setPullLoadEnable(true);
			}else{
				lv_act_list.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
		}
		lv_act_list.setHeaderHeight();
	}

	/**
	 * Ends whichever indicator is running, refresh or load-more, and records the update time.
	 */
	private void stopLoad(){
		lv_act_list.stopRefresh();
		lv_act_list.stopLoadMore();
		lv_act_list.setLastUpdateTime("" + System.currentTimeMillis());
	}

	@Override
	public void onRefresh() {//下拉刷新
		// The request starts one second after the pull, posted to this activity's handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				String realUrl = url + "1";
		        Log.i("cwt", "url==" + realUrl);
				HttpUtils.getInstance(activity).doAsyncGet(realUrl, new JsonHttpResponseHandler(){
		        	@Override
		    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    			super.onFailure(statusCode, headers, throwable, errorResponse);
		    			stopLoad();
		    			ToastUtils.showToast(activity, "网络连接失败");
		    		}
		        	@Override
		        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        		super.onSuccess(statusCode, headers, response);
		    			// Only ret equal to 1 together with a lists array counts as success;
		    			// anything else, including a missing array, falls through to the failure
		    			// toast.
		    			if(statusCode == 200 && response != null && 1 == response.optInt("ret")){
		    				JSONArray jsa = response.optJSONArray("lists");
		    				if(jsa != null){
		    					data_list.clear();
		    					for(int i = 0; i < jsa.length(); i++){
		    						data_list.add(jsa.optJSONObject(i));
		    					}
		    					optimizeDataList();
		    					if(data_list.size() > 0){
		    						noDataTip.setVisibility(View.GONE);
		    						lv_act_list.setPullLoadEnable(true);
		    					}else{
		    						noDataTip.setVisibility(View.VISIBLE);
		    						lv_act_list.setPullLoadEnable(false);
		    					}
								// The whole response is cached so the next opening of this screen
								// can show it before any refresh.
								FileUtils.saveJSONObjectData(activity, fileName[type - 1], response);
		    					adapter.notifyDataSetChanged();
		    					stopLoad();
								if(type==4){
									// For the collection list, the deduplicated count is saved so
									// other screens can read it.
									SPUtils.putString(activity,"user_center_collect_num",""+data_list.size());
								}
		    					return;
		    				}
		    			}
	    				stopLoad();
		    			ToastUtils.showToast(activity, "加载数据失败，请重试！");
		        	}
		        });
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {//上拉加载
		currentPage += 1;
		String realUrl = url + currentPage;
		HttpUtils.getInstance(activity).doAsyncGet(realUrl, new JsonHttpResponseHandler(){
        	@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    			stopLoad();
    			ToastUtils.showToast(activity, "网络连接失败");
    		}
        	@Override
        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        		super.onSuccess(statusCode, headers, response);
    			if(statusCode == 200 && response != null && 1 == response.optInt("ret")){
    				JSONArray jsa = response.optJSONArray("lists");
    				if(jsa != null){
						// An empty page means there is nothing further, so load more is switched
						// off.
						if(jsa.length() > 0){
							for(int i = 0; i < jsa.length(); i++){
								data_list.add(jsa.optJSONObject(i));
							}
							// Deduplication runs over the whole list, so an item on page 2 whose
							// act_id already appeared on page 1 is dropped.
							optimizeDataList();
							adapter.notifyDataSetChanged();
						}else{
							lv_act_list.setPullLoadEnable(false);
						}
						stopLoad();
						return;
    				}
    			}
				stopLoad();
    			ToastUtils.showToast(activity, "加载数据失败，请重试！");
        	}
        });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes data_list by the row id rather than by position.
		JSONObject json = data_list.get((int)id);
		String url = json.optString("url");
		// Entries without a url open DetailActivity with request code 1, so the result returns to
		// onActivityResult; entries with a url open in MyBoxActivity.
		if(TextUtils.isEmpty(url)){
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("act_id", json.optString("act_id"));
			intent.putExtra("act_type", json.optString("type"));
			intent.putExtra("origin", 100);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
		}else{
			Intent intent = new Intent(activity, MyBoxActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the first entry for each act_id and preserves order: it copies the list into tmp, then
	 * rebuilds data_list in place. For example, ids A, B, A, C become A, B, C. An entry with no
	 * act_id yields an empty string, so only the first such entry survives. List.contains makes
	 * the check quadratic in the list size.
	 */
	private void optimizeDataList(){
		List<String> actId = new ArrayList<String>();
		List<JSONObject> tmp = new ArrayList<JSONObject>();
		for(int i = 0; i < data_list.size(); i++){
			tmp.add(data_list.get(i));
		}
		data_list.clear();
		for(int i = 0; i < tmp.size(); i++){
			JSONObject json = tmp.get(i);
			String act_id = json.optString("act_id");
			if(!actId.contains(act_id)){
				actId.add(act_id);
				data_list.add(json);
			}
		}
		tmp.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the collection list reacts, and only when the detail screen returns collect_change
		// equal to 1.
		if(requestCode == 1 && type == 4){
			if(data != null){
				int changed = data.getIntExtra("collect_change", 0);
				if(changed == 1){
					lv_act_list.setHeaderHeight();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The transition is overridden after finish so the screen slides out to the right.
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}
}
