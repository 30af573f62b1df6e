/*
 * Shows the signed-in user's collected posts in a pull-to-refresh list, first from a cached JSON
 * file and then from the server. Refresh and load-more each run a synchronous GET on a new thread,
 * then post a message carrying the "data" array to the handler. The handler mutates jsonList,
 * notifies the adapter and resets the list's header and footer. jsonList is shared by the adapter,
 * both loaders and the handler, and load-more pages by the "id" of its last entry.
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

public class MyCollectListActivity extends SwipeBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Backing rows for the adapter; loadCache and the handler clear or append to it, and
	 * updateView only appends.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	private MyPostListAdapter adapter;
	private XListView listView;
	/**
	 * Comma-wrapped ids of posts already opened, read from a file; the adapter uses it to mark
	 * read rows.
	 */
	private String has_ids = "";
	private String myCollectListLastUpdateTime = "";
	/**
	 * Preferences key that keeps the last update time across launches, as a millisecond string.
	 */
	private String myCollectListLastUpdateTimeKey = "myCollectListLastUpdateTime";
	private String cacheFileName = "mycollectlist.txt";
	/**
	 * initView appends the user id, birthday, mobile and version parameters to this once, and
	 * onLoadMore adds "&lastid=" for each request without storing it.
	 */
	private String url = "http://www.parenting-app.example/ios/api/adr_collect_list.php?site=2&user_id=";
	private String babyBirthday = "";
	private String qq_id = "";
	private TextView noDataTip;

	/**
	 * Message codes posted from the loader threads; handleMessage runs each on the main thread, so
	 * list and view changes happen there.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_STOP = 3;
	private static final int WHAT_DID_ATTACH_REFRESH = 4;
	private static final int WHAT_DID_NO_MORE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollectlist);
		initView();
	}

	private void initView() {
		noDataTip=(TextView) findViewById(R.id.no_data_tip);
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		ImageView pub_btn = (ImageView) findViewById(R.id.pub_btn);
		listView = (XListView) findViewById(R.id.my_collectlist);
		has_ids = FileUtils.readSelectIds(this, "yunqi_seleted_id.txt");
		adapter = new MyPostListAdapter(this, jsonList, has_ids);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		// 开始的时候应该也是没有的
		listView.setFooterDisplay(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		back_btn.setOnClickListener(this);
		pub_btn.setOnClickListener(this);

		// With no stored value, the header shows the current time.
		myCollectListLastUpdateTime = SPUtils.getString(this,
				myCollectListLastUpdateTimeKey,
				String.valueOf(System.currentTimeMillis()));
		listView.setLastUpdateTime(myCollectListLastUpdateTime);

		qq_id = SPUtils.getString(this, "qq_id", "");
		// An unset birthday falls back to a fixed placeholder date rather than an empty parameter.
		babyBirthday = SPUtils.getString(this, "birthday", "0000-00-00");
		url += qq_id + "&btime=" + babyBirthday + "&mobile=105&version="
				+ AppUtils.getIntVersionName(this);
		LogUtils.i("gf", "刚进来的收藏url==" + url);
		// Runs after setAdapter, because loadCache notifies the adapter.
		loadCache();
	}

	private void loadCache() {
		JSONObject jobj = FileUtils.readJsonObjectData(this, cacheFileName);
		// Clearing first makes the cached rows replace, not extend, what is already listed.
		jsonList.clear();
		if (jobj != null) {
			JSONArray jarr = jobj.optJSONArray("data");
			updateView(jarr);
			adapter.notifyDataSetChanged();
		}
		// Sent whether or not a cache file existed, so after 600 ms the footer is hidden and the
		// header height is set in either case.
		handler.sendEmptyMessageDelayed(WHAT_DID_ATTACH_REFRESH, 600);
	}

	private void updateView(JSONArray jarr) {
		// A null or empty array adds nothing; callers clear the list themselves when they want a
		// replacement.
		if (null != jarr && jarr.length() > 0) {
			for (int i = 0, len = jarr.length(); i < len; i++) {
				jsonList.add(jarr.optJSONObject(i));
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
			startActivity(new Intent(this, PostPublishActivity.class));
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		TextView tvPostIds = (TextView) v.findViewById(R.id.item_post_id);
		TextView tvTitle = (TextView) v.findViewById(R.id.item_title);
		if (tvPostIds != null && tvTitle != null) {
			String post_id = tvPostIds.getText().toString();

			// Re-reads the file so the new id is appended to what is stored now, e.g. ",7," plus
			// post 9 gives ",7,,9,"; repeated taps append the same id again.
			has_ids = FileUtils.readSelectIds(MyCollectListActivity.this,
					"yunqi_seleted_id.txt");
			has_ids += "," + post_id + ",";
			FileUtils.saveSelectIds(MyCollectListActivity.this,
					"yunqi_seleted_id.txt", has_ids);
			adapter.setSelectItem(position, has_ids);

			// Greys the tapped title at once instead of waiting for the adapter to redraw the row.
			tvTitle.setTextColor(getResources().getColor(
					R.color.postdetail_wordgray));
			Intent intent = new Intent(MyCollectListActivity.this,
					PostDetailActivity.class);
			intent.putExtra("post_id", tvPostIds.getText().toString());
			intent.putExtra("iscollect", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_none);
		}
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					LogUtils.i("gf", "收藏刷新 url=" + url);
					JSONObject jobj = HttpUtils.getInstance(
							MyCollectListActivity.this).doSyncGet(url);
					if (null != jobj) {
						// Only a non-null response overwrites the cache, so the next loadCache
						// shows the latest successful refresh.
						FileUtils.saveJSONObjectData(MyCollectListActivity.this,
								cacheFileName, jobj);
						JSONArray jarr = jobj.optJSONArray("data");
						Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
						msg.obj = jarr;
						msg.sendToTarget();
					} else {
						// A null response only stops the indicators and keeps the rows already
						// listed.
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
				// With an empty list there is no id to page from, so the thread returns without
				// messaging the handler.
				int last = adapter.getCount();
				if (last < 1) {
					return;
				}
				// The server is asked for items after the id of the last row now shown.
				String lastid = jsonList.get(last - 1).optString("id");
				LogUtils.i("gf", "收藏加载更多nurl=" + url + "&lastid=" + lastid);
				JSONObject jobj = HttpUtils.getInstance(
						MyCollectListActivity.this).doSyncGet(
						url + "&lastid=" + lastid);
				if (null != jobj) {
					JSONArray jarr = jobj.optJSONArray("data");
					// a response without "data" counts as no more items
					int jarrLength = jarr == null ? 0 : jarr.length();
					if (jarrLength == 0) {
						handler.sendEmptyMessage(WHAT_DID_NO_MORE);
						return;
					}
					Message msg = handler.obtainMessage(WHAT_DID_MORE);
					msg.obj = jarr;
					msg.sendToTarget();
				} else {
					// A failed request is treated the same as an empty page: the load-more footer
					// is hidden.
					handler.sendEmptyMessage(WHAT_DID_NO_MORE);
				}
			}
		}).start();
	}

	/**
	 * Both indicators are stopped whichever one is running, and the current time is stored and
	 * shown as the new last update.
	 */
	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		myCollectListLastUpdateTime = String.valueOf(System.currentTimeMillis());
		SPUtils.putString(MyCollectListActivity.this,
				myCollectListLastUpdateTimeKey, myCollectListLastUpdateTime);
		listView.setLastUpdateTime(myCollectListLastUpdateTime);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case WHAT_DID_REFRESH:
				jsonList.clear();
				JSONArray jarr = (JSONArray) msg.obj;
				// A null "data" array counts as length 0: the list is emptied, load-more is
				// disabled and the no-data tip is shown.
				int len = jarr == null ? 0 : jarr.length();
				updateView(jarr);
				if (len > 0) {
					// refresh
					listView.setPullLoadEnableInVisiable(true);
					noDataTip.setVisibility(View.GONE);
				} else {
					// nodata
					listView.setPullLoadEnable(false);
					noDataTip.setVisibility(View.VISIBLE);
				}
				
				adapter.notifyDataSetChanged();
				listView.setFooterDisplay(true);
				stopLoad();
				break;

			case WHAT_DID_MORE:
				jarr = (JSONArray) msg.obj;
				// onLoadMore sends this code only with a non-null, non-empty array, so the cast
				// and length call get a real array.
				len = jarr.length();
				updateView(jarr);
				if (len <= 0) {
					// 不再加载更多了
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

			// Startup step scheduled by loadCache: hides the footer and sets the header height.
			case WHAT_DID_ATTACH_REFRESH:
				listView.setFooterDisplay(false);
				listView.setHeaderHeight();
				break;

			case WHAT_DID_NO_MORE:
				// Hides the load-more footer after an empty page or a failed request.
				listView.setPullLoadEnableInVisiable(false);
				stopLoad();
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
		// Detaches the adapter before the base class tears the activity down.
		listView.setAdapter(null);
		super.onDestroy();
	}
}
