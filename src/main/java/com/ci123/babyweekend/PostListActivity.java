/*
 * Shows the city community post list. On create it fills the list from a per-city cached JSON
 * file, then 600 ms later adjusts the list header and footer. A pull-to-refresh fetches the first
 * page, saves it as the new cache and hands the array to the handler. Loading more asks for the
 * next page using the last row's dated value. Network calls run on plain threads, and every view
 * change goes through the one handler by message code. Tapping a post records its id so the
 * adapter can grey it out.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.PostListAdapter;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private TextView myPostBtn;// 我的发帖
	private TextView myReplyBtn;// 我的回帖
	private TextView myMessageBtn;// 我的私信
	private XListView listView;// 帖子列表
	private View headerView;
	private PostListAdapter adapter;// 帖子列表适配器
	/**
	 * Backing list shared with the adapter by reference; it is cleared and refilled in place, so
	 * each change must be followed by adapter.notifyDataSetChanged for the view to update.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	/**
	 * Read post ids, each appended wrapped in commas, e.g. tapping 12 then 34 yields ",12,,34,",
	 * so every id sits between two commas.
	 */
	private String has_ids = "";
	/**
	 * Base list request; initView appends the city code, client tag and app version once, and
	 * onLoadMore adds a dated parameter per request without changing this field.
	 */
	private String url = "http://www.family-weekend.example/ios/api/city_bbs_list_test2.php?order=lastdated&qid=";
	/**
	 * Set in initView to "json" + cityCode + ".txt"; read by loadCache and overwritten after every
	 * successful refresh.
	 */
	private String cacheFileName = "";

	/**
	 * Codes dispatched by handler; they must stay distinct from each other and from
	 * WHAT_DID_LOAD_WEATHER and REMOVE_WEATHER.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_STOP = 3;
	private static final int WHAT_DID_ATTACH_REFRESH = 4;
	private static final int WHAT_DID_NO_MORE = 5;

	private static final int WHAT_GET_USER_INFO_SUCCESS = 6;
	private static final int WHAT_NET_ERROR = 7;
	
	// 同城社区刷新时间
	private String postListLastUpdateTime = "";
	/**
	 * Preferences key under which stopLoad stores the last refresh time in milliseconds as a
	 * string.
	 */
	private String postListLastUpdateTimeKey = "postListLastUpdateTime";
	// 城市区域id和名称
	private String cityCode;
	private String cityName;
	
	// 城市天气编码
	private String cityWeatherCode;
	// 天气
	private LinearLayout weather_item;
	private TextView weather_cont;
	private TextView weather1;
	private TextView weather2;
	
	protected static final int WHAT_DID_LOAD_WEATHER = 31;
	private static final int REMOVE_WEATHER = 32;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Arrives 600 ms after loadCache: hides the footer and resets the header height.
			case WHAT_DID_ATTACH_REFRESH:
				listView.setFooterDisplay(false);
				listView.setHeaderHeight();
				break;
			// Appends the next page; an empty array turns off pull-to-load, and stopLoad ends both
			// spinners and records the time.
			case WHAT_DID_MORE:
				JSONArray arr2 = (JSONArray) msg.obj;
				int len2 = arr2.length();
				updateView(arr2);
				if (len2 <= 0) {
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnableInVisiable(true);
				listView.setFooterDisplay(true);
				stopLoad();
				break;
			case WHAT_DID_REFRESH:
				// Cleared first so a refresh replaces cached or earlier rows rather than appending
				// to them; a null array counts as length 0.
				jsonList.clear();
				JSONArray arr = (JSONArray) msg.obj;
				int len1 = arr == null ? 0 : arr.length();
				updateView(arr);
				if (len1 <= 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnableInVisiable(true);
				}
				adapter.notifyDataSetChanged();
				listView.setFooterDisplay(true);
				stopLoad();
				break;
			case WHAT_DID_LOAD_WEATHER:
				JSONObject weatherjson = (JSONObject) msg.obj;
				JSONObject json = weatherjson.optJSONObject("weatherinfo");
				setWeather(json);
				break;
			case WHAT_DID_NO_MORE:
				listView.setPullLoadEnableInVisiable(false);
				stopLoad();
				break;
			case WHAT_DID_STOP:
				stopLoad();
				break;
			case REMOVE_WEATHER:
				weather_item.setVisibility(View.GONE);
				break;
			case WHAT_GET_USER_INFO_SUCCESS:
				JSONObject userInfoJson = (JSONObject) msg.obj;
				// Only ret equal to "1" counts as success; fields missing from data are stored as
				// empty strings because optString returns "" for absent keys.
				if ("1".equals(userInfoJson.optString("ret"))) {
					JSONObject data = userInfoJson.optJSONObject("data");
					String nickname = data.optString("nickname");
					String avatar = data.optString("avatar");
					String birthday = data.optString("birthday");
					String mobile = data.optString("mobile");
					String crc_qq = data.optString("crc_qq");
					// 保存绑定状态，用户昵称，头像，宝宝生日，手机号等信息
					SPUtils.putString(PostListActivity.this, "mobile_state", userInfoJson.optString("mobile_state"));
					SPUtils.putString(PostListActivity.this, "nickname", nickname);
					SPUtils.putString(PostListActivity.this, "head_img", avatar);
					SPUtils.putString(PostListActivity.this, "birthday", birthday);
					SPUtils.putString(PostListActivity.this, "mobile", mobile);
					SPUtils.putString(PostListActivity.this, "crc_qq", crc_qq);
					SPUtils.putString(PostListActivity.this, "mix_id", data.optString("mix_id"));
				}
				break;
			case WHAT_NET_ERROR:
				// Posted when the user info request returns null.
				ToastUtils.showToast(PostListActivity.this, "网络异常~");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_list);
		initView();
	}
	
	/**
	 * Order matters: the adapter must exist before loadCache calls notifyDataSetChanged, and url
	 * and cacheFileName must be built from cityCode before loadCache or any refresh uses them.
	 */
	private void initView() {
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		ImageView pubBtn = (ImageView) findViewById(R.id.pub_btn);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		myPostBtn = (TextView) findViewById(R.id.my_post_btn);
		myReplyBtn = (TextView) findViewById(R.id.my_reply_btn);
		myMessageBtn = (TextView) findViewById(R.id.my_message_btn);
		listView = (XListView) findViewById(R.id.post_list);
		// Read before setHeadView because the adapter is constructed with these ids.
		has_ids = FileUtils.readSelectIds(this, "yunqi_seleted_id.txt");
		backBtn.setOnClickListener(this);
		pubBtn.setOnClickListener(this);
		myPostBtn.setOnClickListener(this);
		myReplyBtn.setOnClickListener(this);
		myMessageBtn.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setFooterDisplay(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		cityWeatherCode = SPUtils.getString(PostListActivity.this, "home_city_weather_code", "101010100");
		LogUtils.i("cwt", "天气="+cityWeatherCode);
		setHeadView();
		cityCode = SPUtils.getString(this, "home_city_quan_code", "30416");
		cityName = SPUtils.getString(this, "home_city_name", "全国");
		// 同城社区刷新接口（带上区域id）
		url = url + cityCode + "&mobile=105&version=" + AppUtils.getIntVersionName(this);
		cacheFileName = "json" + cityCode + ".txt";

		// 刷新列表时间（上次刷新的时间）
		postListLastUpdateTime = SPUtils.getString(this, postListLastUpdateTimeKey, System.currentTimeMillis()+"");
		listView.setLastUpdateTime(postListLastUpdateTime);
		
		//top中部
		top_title.setText("同城社区");
			
		loadCache();
	}
	
	/**
	 * 创建ListView的适配器
	 * */
	private void setHeadView(){
		// The adapter holds jsonList itself, so later in-place changes to that list reach it.
		adapter = new PostListAdapter(this, jsonList, has_ids); // adapter
		listView.setAdapter(adapter); // 设置adapter
	}
	
	/**
	 * 获取天气
	 */
	private void loadWeather(String cityCode){
		getWeather(cityCode);
	}
	
	private void getWeather(final String weather_code) {
		// Posts the parsed object under WHAT_DID_LOAD_WEATHER, or REMOVE_WEATHER when the request
		// returns null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.weather.com.cn/data/cityinfo/"+ weather_code + ".html?mobile=105&version="
						+ AppUtils.getIntVersionName(PostListActivity.this);
				LogUtils.i("gf", "天气url=" + url);
				JSONObject object = HttpUtils.getInstance(PostListActivity.this).doSyncGet(url);
				if (object != null) {
					Message msg = Message.obtain();
					msg.obj = object;
					msg.what = WHAT_DID_LOAD_WEATHER;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(REMOVE_WEATHER);
				}
			}
		}).start();
	}
	
	private void setWeather(JSONObject json){
		if(json != null){
			try {
				weather_cont.setText(json.getString("weather"));
				weather1.setText(json.getString("temp1"));
				weather2.setText(json.getString("temp2"));
				// Strips every non-digit from the icon names, e.g. "a7.b" becomes 7, which selects
				// the drawable weather_7; a name with no digits makes parseInt throw, and the
				// catch hides the weather row.
				Pattern p = Pattern.compile("[^0-9]");
				Matcher m1 = p.matcher(json.getString("img1"));
				Matcher m2 = p.matcher(json.getString("img2"));
				int weather_i1 = Integer.parseInt(m1.replaceAll("").trim());
				int weather_i2 = Integer.parseInt(m2.replaceAll("").trim());
				// Values above 32 are capped, so the drawable name built is at most weather_32.
				if (weather_i1 > 32)
					weather_i1 = 32;
				if (weather_i2 > 32)
					weather_i2 = 32;
				Drawable drawable1 = getResources().getDrawable(getResources().getIdentifier("weather_" + weather_i1, "drawable", "com.ci123.babyweekend"));
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
				weather1.setCompoundDrawables(drawable1, null, null, null);
				Drawable drawable2 = getResources().getDrawable(getResources().getIdentifier("weather_" +weather_i2, "drawable", "com.ci123.babyweekend"));
				drawable2.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
				weather2.setCompoundDrawables(drawable2, null, null, null);
			} catch (Exception e) {
				// Any missing key, parse failure or missing drawable ends here and hides the
				// weather row.
				handler.sendEmptyMessage(REMOVE_WEATHER);
				e.printStackTrace();
			}
		}else{
			handler.sendEmptyMessage(REMOVE_WEATHER);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.my_post_btn:// 我的发帖
			// The post and reply buttons log the same userPost analytics event.
			MobclickAgent.onEvent(PostListActivity.this, "userPost", "click");
			CommonUtils.checkLogin(this, MyPostListActivity.class, null, 0, 0);
			break;
		case R.id.my_reply_btn:// 我的回帖
			MobclickAgent.onEvent(PostListActivity.this, "userPost", "click");
			CommonUtils.checkLogin(this, MyReplyListActivity.class, null, 0, 0);
			break;
		case R.id.my_message_btn:// 我的私信
			MobclickAgent.onEvent(PostListActivity.this, "userMessage", "click");
			// open_type 0 is passed to the message center through checkLogin.
			Bundle bundle = new Bundle();
			bundle.putInt("open_type", 0);
			CommonUtils.checkLogin(this, MessageCenterActivity.class, bundle, 2, 0);
			break;
		case R.id.pub_btn:// 发帖
			CommonUtils.checkLogin(this, PostPublishActivity.class, null, 1, 0);
			break;
		}
	}
	
	// 读取缓存数据
	public void loadCache() {
		JSONObject arrCache = FileUtils.readJsonObjectData(this, cacheFileName);
		jsonList.clear();
		if (arrCache != null) {
			updateView(arrCache.optJSONArray("data"));
			adapter.notifyDataSetChanged();
		}
		handler.sendEmptyMessageDelayed(WHAT_DID_ATTACH_REFRESH, 600);
	}

	// 更新数据
	private void updateView(JSONArray arr) {
		// Only appends and never clears, so callers decide whether to clear first; elements that
		// are not objects are added as null by optJSONObject.
		if (arr != null && arr.length() > 0) {
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				jsonList.add(arr.optJSONObject(i));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView item_post_id = (TextView) view.findViewById(R.id.item_post_id);
		TextView title = (TextView) view.findViewById(R.id.title);
		// Rows lacking either view are ignored.
		if(null == item_post_id || null == title){
			return;
		}
		String temp_ids = item_post_id.getText().toString();
		// 记录已读帖子id
		has_ids = FileUtils.readSelectIds(this, "yunqi_seleted_id.txt");
		has_ids += ("," + temp_ids + ",");
		FileUtils.saveSelectIds(this, "yunqi_seleted_id.txt",has_ids);
		// Gives the adapter the updated ids so the row stays grey after it is redrawn.
		adapter.setSelectItem(position, has_ids);
		title.setTextColor(getResources().getColor(R.color.postdetail_wordgray));
		Intent activityintent = new Intent(PostListActivity.this,PostDetailActivity.class);
		activityintent.putExtra("post_id", item_post_id.getText().toString());
		startActivity(activityintent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 1 from request 1001 triggers a reload of the user's profile.
		if(requestCode == 1001){
			if (resultCode == 1) {
				getUserInfo();
			}
		}else if(requestCode == 2){
			if(resultCode == 1){
				// Result 1 from request 2 zeroes both stored message counters.
				SPUtils.putInt(PostListActivity.this, "user_center_post_msg_num", 0);// 清空帖子消息数
				SPUtils.putInt(PostListActivity.this, "user_center_letter_msg_num", 0);// 清空私信（系统消息）数
			}
		}
	}
	
	private void getUserInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Falls back to user_id "0" when none is stored.
				String userInfoUrl = "http://www.family-weekend.example/ios/weekend/user_info.php?"
						+ "user_id="+SPUtils.getString(PostListActivity.this, "user_id", "0")
						+ "&mobile=105"+"&version="+AppUtils.getIntVersionName(PostListActivity.this);
				LogUtils.i("cwt", "url="+userInfoUrl);
				JSONObject obj = HttpUtils.getInstance(PostListActivity.this).doSyncGet(userInfoUrl);
				if (obj != null) {
					Message msg = Message.obtain();
					msg.what = WHAT_GET_USER_INFO_SUCCESS;
					msg.obj = obj;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(WHAT_NET_ERROR);
				}
			}
		}).start();
	}
	
	@Override
	public void onRefresh() {
		// Waits one second, then fetches the first page; the cache file is written before the
		// handler sees the data, and top_num is handed to the adapter from this thread. A null
		// response only stops the spinners, and an exception is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					LogUtils.i("gf", "刷新 url=" + url);
					JSONObject obj = HttpUtils.getInstance(PostListActivity.this).doSyncGet(url);
					if (obj != null) {
						FileUtils.saveJSONObjectData(PostListActivity.this,cacheFileName, obj);
						JSONArray jarr = obj.optJSONArray("data");
						int top_num = obj.optInt("top_num");
						adapter.setTopNum(top_num);
						Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
						msg.obj = jarr;
						msg.sendToTarget();
					} else {
						handler.sendEmptyMessage(WHAT_DID_STOP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				int count = adapter.getCount();
				if (count < 1)
					return;
				JSONObject json = jsonList.get(count - 1);
				String dated = json.optString("dated");
				LogUtils.i("gf", "加载更多的nurl=" + url + "&dated=" + dated);
				JSONObject obj = HttpUtils.getInstance(PostListActivity.this).doSyncGet(url+ "&dated=" + dated);
				if (obj != null) {
					JSONArray jarr = obj.optJSONArray("data");
					if (jarr == null || jarr.length() == 0) {
						handler.sendEmptyMessage(WHAT_DID_NO_MORE);
						return;
					}
					Message msg = handler.obtainMessage(WHAT_DID_MORE);
					msg.obj = jarr;
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(WHAT_DID_NO_MORE);
				}
			}
		}).start();
	}

	/**
	 * Called for refresh, load-more, stop and no-more outcomes; stores the current millis both in
	 * preferences and on the list header so the next launch shows it.
	 */
	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// 刷新列表时间（本次刷新的时间）
		postListLastUpdateTime = System.currentTimeMillis()+"";
		SPUtils.putString(PostListActivity.this, postListLastUpdateTimeKey, postListLastUpdateTime);
		listView.setLastUpdateTime(postListLastUpdateTime);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animation after the base class finishes the activity.
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}
	
	@Override
	public void onDestroy() {
		// Detaches the adapter before the base teardown.
		listView.setAdapter(null);
		super.onDestroy();
	}
	
}
