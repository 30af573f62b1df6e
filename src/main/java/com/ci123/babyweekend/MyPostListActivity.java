/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, with a header row that tracks a
 * background post upload. initView starts UploadPostService and registers a receiver; each
 * broadcast stores type, pub_title and post_id and updates the header. Refresh and load-more fetch
 * JSON on worker threads and post the results to the main-thread handler, which edits jsonList,
 * notifies the adapter and calls stopLoad. The request url is built once in initView from stored
 * preferences, and load-more adds the last item's "dated" value as a cursor.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.MyPostListAdapter;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.serivce.UploadPostService;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostListActivity extends SwipeBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes sent by the worker threads in onRefresh and onLoadMore, so that every list and
	 * view change happens in handleMessage on the main thread.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_STOP = 3;
	private static final int WHAT_DID_ATTACH_REFRESH = 4;
	private static final int WHAT_DID_NO_MORE = 5;

	private XListView listView;
	private MyPostListAdapter adapter;
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	/**
	 * Read-post ids as kept in the file, each wrapped in commas by onItemClick, for example
	 * ",12,,34,".
	 */
	private String has_ids = "";
	/**
	 * Millisecond timestamp string shown as the last update time; stopLoad rewrites it and saves
	 * it to preferences.
	 */
	private String myPostListLastUpdateTime = "";
	private String myPostListLastUpdateTimeKey = "myPostListLastUpdateTime";
	private String cacheFileName = "";
	private TextView noDataTip;
	/**
	 * Base query only; initView appends the user and device parameters once, so later preference
	 * changes are not picked up while this activity lives.
	 */
	private String url = "http://api.example/ios/api/user_post.php?site=2&user_id=";
	// 当前小孩生日
	private String babyBirthday = "";
	// 网址连接之后的参数部分
	private String qq_id = "";

	// 列表头部的上传部分
	private View uploadView;
	private ImageView uploadHead;
	private TextView uploadName;
	private TextView uploadTitle;
	private TextView uploadInfo;
	private LinearLayout uploadItem;
	private UploadPostReceiver uploadPostReceiver;
	/**
	 * Last upload status from the service: "1" uploading, "2" failed, "3" published, "4" nothing
	 * pending, matching the branches in checkUpload and the receiver.
	 */
	private String type;
	private String pub_title;
	/**
	 * Set only by a "3" broadcast and used when the header row is tapped.
	 */
	private String post_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypostlist);
		initView();
	}

	private void initView() {

		// Starts the service and registers the receiver before the header views are looked up;
		// onReceive runs on the main thread, so it cannot touch those views until initView
		// returns.
		register();

		noDataTip = (TextView) findViewById(R.id.no_data_tip);
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		ImageView pubBtn = (ImageView) findViewById(R.id.pub_btn);
		listView = (XListView) findViewById(R.id.my_postlist);
		uploadView = LayoutInflater.from(MyPostListActivity.this).inflate(
				R.layout.mypostlist_header, null);
		uploadItem = (LinearLayout) uploadView.findViewById(R.id.upload_item);
		uploadHead = (ImageView) uploadView.findViewById(R.id.upload_head);
		uploadName = (TextView) uploadView.findViewById(R.id.upload_name);
		uploadTitle = (TextView) uploadView.findViewById(R.id.upload_title);
		uploadInfo = (TextView) uploadView.findViewById(R.id.upload_info);

		// Added with isSelectable false, so the header is not a clickable list item; its
		// upload_item child gets its own click listener below.
		listView.addHeaderView(uploadView, null, false);

		// The same comma-wrapped id string that onItemClick extends; the adapter receives it.
		has_ids = FileUtils.readSelectIds(MyPostListActivity.this,
				"yunqi_seleted_id.txt");
		adapter = new MyPostListAdapter(MyPostListActivity.this, jsonList,
				has_ids);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setFooterDisplay(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		pubBtn.setOnClickListener(this);
		uploadItem.setOnClickListener(this);

		qq_id = SPUtils.getString(MyPostListActivity.this, "qq_id", "");
		String head = SPUtils.getString(MyPostListActivity.this, "head_img", "");
		String nickName = SPUtils.getString(MyPostListActivity.this, "nickname", "");
		DisplayImageOptions options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
		ImageLoader.getInstance().displayImage(head, uploadHead, options);
		uploadName.setText(nickName);
		// Stays hidden until an "uploading" or "failed" broadcast makes it visible.
		uploadItem.setVisibility(View.GONE);
		

		// Falls back to the current time when no update has been stored yet.
		myPostListLastUpdateTime = SPUtils.getString(
				MyPostListActivity.this,myPostListLastUpdateTimeKey,
				String.valueOf(System.currentTimeMillis()));
		listView.setLastUpdateTime(myPostListLastUpdateTime);
		babyBirthday = SPUtils.getString(MyPostListActivity.this, "birthday",
				"0000-00-00");
		// For example, qq_id "abc" with no stored birthday gives
		// "...user_id=abc&btime=0000-00-00&mobile=105&version=" followed by the app version.
		url = url
				+ qq_id
				+ "&btime="
				+ babyBirthday
				+ "&mobile="
				+ 105
				+ "&version="
				+ AppUtils.getIntVersionName(MyPostListActivity.this);

		// After 600 ms the handler hides the footer and calls setHeaderHeight on the list.
		handler.sendEmptyMessageDelayed(WHAT_DID_ATTACH_REFRESH, 600);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.pub_btn:
			startActivity(new Intent(MyPostListActivity.this,
					PostPublishActivity.class));
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
			break;
		// The action depends on the last broadcast type. "3" opens the published post, "2" reopens
		// the publish screen, and "1" shows an uploading toast. A null or "4" type does nothing.
		case R.id.upload_item:
			if ("3".equals(type)) {
				Intent intent1 = new Intent(MyPostListActivity.this,
						PostDetailActivity.class);
				intent1.putExtra(("post_id"), post_id);
				 startActivity(intent1);
				 overridePendingTransition(R.anim.right_slide_in,
				 R.anim.right_slide_none);
				
			}else if ("2".equals(type)) {
				Intent intent1 = new Intent(MyPostListActivity.this,
				PostPublishActivity.class);
				 startActivity(intent1);
				 overridePendingTransition(R.anim.right_slide_in,
				 R.anim.right_slide_none);
				
			}else if ("1".equals(type)) {
				ToastUtils.showToast(MyPostListActivity.this, "数据正在上传中");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView ItemPostIdTextView = (TextView) view
				.findViewById(R.id.item_post_id);
		TextView titleTextView = (TextView) view.findViewById(R.id.item_title);
		// Rows without both views are ignored.
		if (ItemPostIdTextView != null && titleTextView != null) {
			String post_id = ItemPostIdTextView.getText().toString();
			// Re-reads the file instead of using the field, then appends the id wrapped in commas.
			// Starting from ",12,", a tap on 34 gives ",12,,34,". Tapping the same post again
			// appends it again.
			has_ids = FileUtils.readSelectIds(MyPostListActivity.this,
					"yunqi_seleted_id.txt");
			has_ids = has_ids + "," + post_id + ",";
			FileUtils.saveSelectIds(MyPostListActivity.this,
					"yunqi_seleted_id.txt", has_ids);
			adapter.setSelectItem(position, has_ids);
			// 将标题设为已读的颜色
			titleTextView.setTextColor(getResources().getColor(
					R.color.postdetail_wordgray));
			Intent intent = new Intent(MyPostListActivity.this,
					PostDetailActivity.class);
			intent.putExtra(("post_id"), ItemPostIdTextView.getText()
					.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
			
		}
	}

	@Override
	public void onRefresh() {
		// Sleeps 1 s, then makes a blocking GET. A response is cached whole and its data array is
		// sent as WHAT_DID_REFRESH, while null sends WHAT_DID_STOP. An exception is only printed
		// and sends no message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					LogUtils.i("gf", "刷新 url=" + url);
					JSONObject refleshJsonObject = HttpUtils.getInstance(
							MyPostListActivity.this).doSyncGet(url);
					if (refleshJsonObject != null) {
						FileUtils
								.saveJSONObjectData(MyPostListActivity.this,
										cacheFileName, refleshJsonObject);
						JSONArray refleshDatas = refleshJsonObject
								.optJSONArray("data");
						Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
						msg.obj = refleshDatas;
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
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 先判断当前adapter中是否已经存在项目
				int itemCount = adapter.getCount();
				if (itemCount < 1) {
					return;
				}
				// The last loaded item's "dated" value is used as the paging cursor and appended
				// as "&dated=" to the fixed url.
				String lastItemDate = jsonList.get(itemCount - 1).optString(
						"dated");
				LogUtils.i("gf", "加载更多nurl=" + url + "&dated=" + lastItemDate);
				JSONObject moreJsonObject = HttpUtils.getInstance(
						MyPostListActivity.this).doSyncGet(
						url + "&dated=" + lastItemDate);
				// A null response, a missing array or an empty array all send WHAT_DID_NO_MORE,
				// which hides load-more and stops the spinners.
				if (moreJsonObject != null) {
					JSONArray moreDatas = moreJsonObject.optJSONArray("data");
					if (moreDatas == null || moreDatas.length() == 0) {
						handler.sendEmptyMessage(WHAT_DID_NO_MORE);
						return;
					}
					Message msg = handler.obtainMessage(WHAT_DID_MORE);
					msg.obj = moreDatas;
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(WHAT_DID_NO_MORE);
				}
			}
		}).start();
	}

	/**
	 * 停止刷新和加载状况
	 */
	private void stopLoad() {
		// Ends both list states, then stamps the current time into preferences and the list
		// header, so it is called after every finished request.
		listView.stopRefresh();
		listView.stopLoadMore();
		myPostListLastUpdateTime = String.valueOf(System.currentTimeMillis());
		SPUtils
				.putString(MyPostListActivity.this, myPostListLastUpdateTimeKey,
						myPostListLastUpdateTime);
		listView.setLastUpdateTime(myPostListLastUpdateTime);
	}

	private void checkUpload() {
		// Called on each refresh to reapply the header from the last broadcast. The "2" branch
		// only sets the text and leaves visibility as the receiver set it.
		if ("2".equals(type)) {// 发布失败
			uploadTitle.setText(pub_title);
			uploadInfo.setText(Html.fromHtml("<font color=#d9231f>"
					+ "发布失败！" + "</font>"));
		} else if ("1".equals(type)) {// 正在上传
			uploadInfo.setText("数据上传中...");
			uploadTitle.setText(pub_title);
			uploadItem.setVisibility(View.VISIBLE);
		} else if ("4".equals(type)) {// 在没发布以前，是空的
			uploadItem.setVisibility(View.GONE);
		} else if ("3".equals(type)) {
			uploadItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views and
	 * jsonList.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				checkUpload();
				// A refresh replaces the whole list. A null or empty array gives len 0, which
				// shows the no-data tip and turns pull-load off.
				jsonList.clear();// 刷新的时候，先清空缓存
				JSONArray refreshResult = (JSONArray) msg.obj;
				int len = refreshResult == null ? 0 : refreshResult.length();
				for (int i = 0; i < len; i++) {
					jsonList.add(refreshResult.optJSONObject(i));
				}
				if (len > 0) {
					listView.setPullLoadEnableInVisiable(true);
					noDataTip.setVisibility(View.GONE);
				} else {
					listView.setPullLoadEnable(false);
					noDataTip.setVisibility(View.VISIBLE);

				}
				adapter.notifyDataSetChanged();
				listView.setFooterDisplay(true);
				stopLoad();
				break;
			case WHAT_DID_MORE:
				JSONArray moreResult = (JSONArray) msg.obj;
				// New rows are appended after the existing ones, so the next load-more reads its
				// cursor from the last of them.
				int count = moreResult.length();
				for (int i = 0; i < count; i++) {
					jsonList.add((JSONObject) moreResult.opt(i));
				}
				if (count <= 0) {
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnableInVisiable(true);
				listView.setFooterDisplay(true);
				stopLoad();
				break;
			case WHAT_DID_STOP:
				stopLoad();
				break;
			case WHAT_DID_ATTACH_REFRESH:
				// This is the delayed message from initView; it only adjusts the footer and header
				// and loads no data.
				listView.setFooterDisplay(false);
				listView.setHeaderHeight();
				break;
			case WHAT_DID_NO_MORE:
				// Hides load-more when the server returns nothing further.
				listView.setPullLoadEnableInVisiable(false);
				stopLoad();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The service is told it was started from this screen, and the receiver listens for the action
	 * string below until onDestroy unregisters it.
	 */
	private void register() {
		Intent intent = new Intent(MyPostListActivity.this,
				UploadPostService.class);
		intent.putExtra("from", "mypostlist");
		startService(intent);
		uploadPostReceiver = new UploadPostReceiver();
		IntentFilter filter = new IntentFilter(
				"com.ci123.babyweekend.UploadPostReceiver");
		registerReceiver(uploadPostReceiver, filter);
	}

	public class UploadPostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getExtras() == null) {
				return;
			}
			// Both fields are overwritten on every broadcast with extras, even when the type
			// matches no branch; checkUpload reads them later.
			type = intent.getStringExtra("type");
			pub_title = intent.getStringExtra("pub_title");
			// On success the service is stopped. Visibility is not changed here; checkUpload hides
			// the row on the next refresh.
			if ("3".equals(type)) {// 发布成功
				post_id = intent.getStringExtra("post_id");
				uploadInfo.setText(Html.fromHtml("<font color=#38be20>"
						+ "发布成功！" + "</font>"));
				Intent serviceIntent = new Intent(MyPostListActivity.this,
						UploadPostService.class);
				stopService(serviceIntent);
			} else if ("2".equals(type)) {// 发布失败
				uploadInfo.setText(Html.fromHtml("<font color=#d9231f>"
						+ "发布失败！" + "</font>"));
				uploadTitle.setText(pub_title);
				uploadItem.setVisibility(View.VISIBLE);
			} else if ("1".equals(type)) {// 正在上传
				uploadTitle.setText(pub_title);
				uploadInfo.setText("数据上传中...");
				uploadItem.setVisibility(View.VISIBLE);
			} else if ("4".equals(type)) {// 在没发布以前，是空的
				uploadItem.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Plays the slide-out animation for every back exit, including the back button in onClick.
		super.onBackPressed();
		overridePendingTransition(R.anim.right_slide_none,
				R.anim.right_slide_out);
	}
	
	@Override
	public void onDestroy() {
		// Detaches the adapter and unregisters the receiver before the activity is torn down, so
		// no later broadcast reaches its views.
		listView.setAdapter(null);
		if (uploadPostReceiver != null) {
			unregisterReceiver(uploadPostReceiver);
		}
		super.onDestroy();
	}
}
