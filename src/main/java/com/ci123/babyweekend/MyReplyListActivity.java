/*
 * Shows the signed-in user's replies in a pull-to-refresh list, using the last network result
 * cached in a file until fresh data arrives. initView builds the request URL from saved
 * preferences and calls loadCache, which fills the list from the file and posts a delayed
 * header-setup message. onRefresh and onLoadMore each fetch on a new worker thread and hand the
 * parsed array to the main-thread handler, which updates jsonList, notifies the adapter and ends
 * the loading state through stopLoad. A server-supplied table_id is kept in preferences and sent
 * back with every later request.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.MyPostListAdapter;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReplyListActivity extends SwipeBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView listView;
	private MyPostListAdapter adapter;
	/**
	 * The adapter is given this same list, so it changes only on the main thread, through
	 * loadCache and the handler; onLoadMore reads its last entry from a worker thread.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	/**
	 * Comma-joined ids of posts already opened, which the adapter uses to colour titles that have
	 * been read.
	 */
	private String has_ids = "";

	/**
	 * Message codes that worker threads send to the handler, so list and view changes happen on
	 * the main thread.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_STOP = 3;
	private static final int WHAT_DID_ATTACH_REFRESH = 4;
	private static final int WHAT_DID_NO_MORE = 5;

	private String myReplyListLastUpdateTime = "";
	private String myReplyListLastUpdateTimeKey = "myReplyListLastUpdateTime";

	private TextView noDataTip;

	// 我的回帖列表网络缓存文件名
	private String cacheFileName = "myreplylist.txt";

	/**
	 * initView appends the query parameters to this once, so refresh and load-more add only
	 * table_id and dated.
	 */
	private String url = "http://www.app.example/ios/api/user_reply.php?site=2&user_id=";

	private String babyBirthday = "";
	private String qq_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreplylist);
		initView();
	}

	private void initView() {
		noDataTip = (TextView) findViewById(R.id.no_data_tip);
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		// 跳转发帖步骤
		ImageView pubBtn = (ImageView) findViewById(R.id.pub_btn);

		listView = (XListView) findViewById(R.id.my_replylist);

		// 获取已经缓存查看过的ids，用于改变列表item文字颜色
		has_ids = FileUtils.readSelectIds(this, "yunqi_seleted_id.txt");

		adapter = new MyPostListAdapter(this, jsonList, has_ids);
		listView.setAdapter(adapter);

		// Load-more is enabled but its footer stays hidden until a refresh result arrives.
		listView.setPullLoadEnable(true);
		listView.setFooterDisplay(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		pubBtn.setOnClickListener(this);

		// With no stored value, the current time is shown as the last update.
		myReplyListLastUpdateTime = SPUtils.getString(MyReplyListActivity.this,
				myReplyListLastUpdateTimeKey, String.valueOf(System
						.currentTimeMillis()));
		listView.setLastUpdateTime(myReplyListLastUpdateTime);

		qq_id = SPUtils.getString(this, "qq_id", "");
		babyBirthday = SPUtils.getString(this, "birthday", "0000-00-00");

		// 拼接api路径
		url = url + qq_id + "&btime=" + babyBirthday + "&mobile="
				+ "105" + "&version="
				+ AppUtils.getIntVersionName(this);
		LogUtils.i("gf", "刚进来的回帖url==" + url);
		loadCache();
	}

	private void loadCache() {

		// Holds the last refresh response saved by onRefresh, so earlier data shows at once.
		JSONObject obj = FileUtils.readJsonObjectData(this, cacheFileName);

		jsonList.clear();

		if (obj != null) {
			updateView(obj.optJSONArray("data"));
			adapter.notifyDataSetChanged();
		}

		// Sent even when there is no cache. After 600 ms the handler hides the footer and sets the
		// header height.
		handler.sendEmptyMessageDelayed(WHAT_DID_ATTACH_REFRESH, 600);
	}

	private void updateView(JSONArray dataArr) {
		// Appends and never clears, so a refresh clears jsonList before calling this. A null or
		// empty array adds nothing.
		if (dataArr != null && dataArr.length() > 0) {
			int length = dataArr.length();
			for (int i = 0; i < length; i++) {
				jsonList.add(dataArr.optJSONObject(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.pub_btn:
			// 跳转到选择步骤界面
			startActivity(new Intent(this, PostPublishActivity.class));
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		TextView postId = (TextView) v.findViewById(R.id.item_post_id);
		TextView title = (TextView) v.findViewById(R.id.item_title);

		// Rows without these views, such as list header or footer rows, are ignored.
		if (postId == null || title == null) {
			return;
		} else {

			String idStr = postId.getText().toString();
			// 读取已存的id集合
			has_ids = FileUtils.readSelectIds(this, "yunqi_seleted_id.txt");
			// 更新
			has_ids = has_ids + "," + idStr + ",";

			// 保存起来
			FileUtils.saveSelectIds(this, "yunqi_seleted_id.txt", has_ids);

			// 改变item字体颜色，标示已点过
			adapter.setSelectItem(position, has_ids);

			// The adapter stores the new id string, and the visible row is recoloured directly as
			// well.
			title.setTextColor(getResources().getColor(
					R.color.postdetail_wordgray));

			Intent it = new Intent(this, PostDetailActivity.class);
			it.putExtra("post_id", postId.getText().toString());
			startActivity(it);

			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
		}
	}

	@Override
	public void onRefresh() {

		// doSyncGet blocks, so it runs off the main thread after a one-second pause.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000L);

					// 获取table_id
					String table_id = SPUtils.getString(MyReplyListActivity.this,
							"user_reply_tid", "0");

					LogUtils.i("gf", "回帖刷新 url=" + url + "&table_id="
							+ table_id);
					JSONObject resultJson = HttpUtils.getInstance(MyReplyListActivity.this)
							.doSyncGet(url + "&table_id=" + table_id);

					if (resultJson != null) {

						// 取tableId 保存
						String tableId = resultJson.optString("table_id");
						SPUtils.putString(MyReplyListActivity.this, "user_reply_tid", tableId);

						// 保存json到本地
						FileUtils.saveJSONObjectData(MyReplyListActivity.this, cacheFileName,
								resultJson);

						JSONArray array = resultJson.optJSONArray("data");
						Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
						msg.obj = array;
						msg.sendToTarget();
					} else {
						// On failure the current list is kept and only the loading state is ended.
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
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Nothing to page after when the list is empty, so no request is made.
				int count = adapter.getCount();

				if (count < 1) {
					return;
				}

				JSONObject lastObj = jsonList.get(count - 1);

				String table_id = SPUtils.getString(MyReplyListActivity.this, "user_reply_tid",
						"0");
				// The "dated" field of the last loaded item is the paging cursor for the next
				// page.
				String dated = lastObj.optString("dated");
				LogUtils.i("gf", "回帖加载更多nurl=" + url + "&table_id="
						+ table_id + "&dated=" + dated);
				JSONObject resultJson = HttpUtils.getInstance(MyReplyListActivity.this).doSyncGet(url + "&table_id=" + table_id + "&dated=" + dated);

				if (resultJson != null) {
					// 取tableId 保存
					String tableId = resultJson.optString("table_id");
					SPUtils.putString(MyReplyListActivity.this, "user_reply_tid", tableId);

					JSONArray array = resultJson.optJSONArray("data");
					// Both an empty page and a failed request mean there is no more data, which
					// hides the load-more footer.
					if (array == null || array.length() == 0) {
						handler.sendEmptyMessage(WHAT_DID_NO_MORE);
					} else {
						Message msg = handler.obtainMessage(WHAT_DID_MORE);
						msg.obj = array;
						msg.sendToTarget();
					}

				} else {
					handler.sendEmptyMessage(WHAT_DID_NO_MORE);
				}
			}
		}).start();
	}

	/**
	 * Ends both indicators and saves the current time to preferences as the new last-update time.
	 */
	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

		myReplyListLastUpdateTime = String.valueOf(System.currentTimeMillis());

		SPUtils.putString(this, myReplyListLastUpdateTimeKey,
				myReplyListLastUpdateTime);
		listView.setLastUpdateTime(myReplyListLastUpdateTime);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				// A refresh replaces the whole list instead of appending to it.
				jsonList.clear();
				JSONArray array = (JSONArray) msg.obj;
				int length = array == null ? 0 : array.length();
				updateView(array);

				// With no replies, load-more is turned off and the empty-data tip is shown.
				if (length <= 0) {
					listView.setPullLoadEnable(false);// 关闭加载更多
					noDataTip.setVisibility(View.VISIBLE);
				} else {
					listView.setPullLoadEnableInVisiable(true);
					noDataTip.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

				listView.setFooterDisplay(true);// 显示加载更多
				stopLoad();
				break;

			case WHAT_DID_MORE:
				// onLoadMore only sends this message with a non-null, non-empty array.
				JSONArray array2 = (JSONArray) msg.obj;
				int length2 = array2.length();
				updateView(array2);

				if (length2 <= 0) {
					listView.setPullLoadEnable(false);// 关闭加载更多
				}
				adapter.notifyDataSetChanged();

				listView.setPullLoadEnableInVisiable(true);
				listView.setFooterDisplay(true);// 显示加载更多
				stopLoad();
				break;

			case WHAT_DID_STOP:
				stopLoad();
				break;

			case WHAT_DID_NO_MORE:
				listView.setPullLoadEnableInVisiable(false);
				stopLoad();
				break;

			case WHAT_DID_ATTACH_REFRESH:
				// 设置刷新状态
				listView.setFooterDisplay(false);
				listView.setHeaderHeight();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_slide_none,
				R.anim.right_slide_out);
	}

	@Override
	public void onDestroy() {
		// Detaches the adapter from the list before the activity is destroyed.
		listView.setAdapter(null);
		super.onDestroy();
	}
}
