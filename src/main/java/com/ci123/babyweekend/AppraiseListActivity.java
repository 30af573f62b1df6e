/*
 * Shows a paged list of reviews for an activity or store, fetched as JSON from a remote endpoint,
 * with header tabs that filter by all, image or video reviews. onCreate reads the ids and
 * commentType from the intent extras. The shared fields type, current and page feed the query
 * string built in onRefresh and onLoadMore, which replace or append to arrayList and then notify
 * the adapter. onRefresh always resets page to 1, while onLoadMore advances it and steps it back
 * when a page fails. The write button opens EditPostV2, and a result of 1 from it is passed on to
 * this screen's caller.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.AppraiseListAdapter;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseListActivity extends SwipeBaseActivity implements XListView.IXListViewListener,View.OnClickListener {
	private XListView xListView;
	/**
	 * Backing list handed to the adapter in onCreate. onRefresh clears and refills it and
	 * onLoadMore appends to it, so it must stay the same instance the adapter was built with.
	 */
	private List<JSONObject> arrayList;
	private AppraiseListAdapter adapter;
	/**
	 * One-based page number sent with limit=10, so page 3 asks for rows 21 to 30.
	 */
	private int page;
	private String actId,orderId,actPic,actTitle,actPrice,actTicket;
	private Activity activity;
	private ImageView back;
	private TextView tvTitle,tvQuestion;
	/**
	 * The list view's own layout params, captured in onCreate so onWindowFocusChanged can change
	 * the bottom margin in place.
	 */
	private LinearLayout.LayoutParams bottomParams;
	private String storeId;
	private int commentType;

	private TextView allBtn,videoBtn,imgBtn;
	private Boolean act_isVideo;
	private LinearLayout bottomBox;
	private View divider;
	private String storeName,storeArea,storePic;

	/**
	 * Toggled between 0 and 1 by the cur_type click and sent as the current query parameter.
	 */
	private int current=0;
	/**
	 * Filter sent as the type parameter: 0 for all, 1 for video and 2 for images, matching the tab
	 * clicks in onClick.
	 */
	private int type=0;//全部点评
	private String url = "http://www.weekend-app.example/ios/weekend/comment_list_v44.php?";
	private RelativeLayout top;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ImmersiveHelper.optimize(this, new OnNotchCallBack() {
					@Override
					public void onNotchReady(NotchProperty property) {
						// On a notched screen the top bar is pushed down by the notch height plus
						// 20, so a 80 px notch gives a 100 px top margin.
						if (property.isNotchEnable())
						{
							LinearLayout.LayoutParams params= (LinearLayout.LayoutParams)top.getLayoutParams();
							params.topMargin = property.getNotchHeight()+ 20;
							top.setLayoutParams(params);
						}
					}
				}, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback()
				{
					@Override
					public void onOptimized(int statusBarHeight,
											boolean hasNavBar,
											int navBarHeight)
					{
						// Kept for onWindowFocusChanged, which runs later and applies it as the
						// list's bottom margin.
						AppraiseListActivity.this.navBarHeight = navBarHeight;
					}
				});
	}

	private int navBarHeight;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// The bottom margin is only set when a navigation bar is showing and the device has a
		// notch; otherwise the list keeps its layout margin.
		if (NavigationBarHelper.isNavBarShow(this))
		{
			if (ImmersiveHelper.hasNotch(this))
			{
				// Both are null when onCreate found no extras, so this guard stops the margin
				// change from running before setup.
				if (xListView != null && bottomParams != null)
				{
					bottomParams.bottomMargin = navBarHeight;
					xListView.setLayoutParams(bottomParams);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise_list);
		// The view lookups and page=1 happen only inside this block, so the code below relies on
		// extras being present.
		if(this.getIntent()!=null&&getIntent().getExtras()!=null){
			actId = this.getIntent().getExtras().getString("act_id");
			act_isVideo = this.getIntent().getExtras().getBoolean("is_video",false);
			storeId = this.getIntent().getExtras().getString("store_id");
			// Defaults to 2 when the extra is missing. 1 hides the write button, and 2 and 3 label
			// it the same way but lead to different post screens in onClick.
			commentType = this.getIntent().getExtras().getInt("comment_type",2);
			orderId = this.getIntent().getExtras().getString("order_id");

			actPic = this.getIntent().getExtras().getString("act_pic");;
			actTitle= this.getIntent().getExtras().getString("act_title");
			actPrice= this.getIntent().getExtras().getString("act_price");
			actTicket= this.getIntent().getExtras().getString("act_ticket");

			storeName=this.getIntent().getStringExtra("store_name");
			storeArea=this.getIntent().getStringExtra("store_area");
			storePic=this.getIntent().getStringExtra("store_pic");



			xListView = (XListView)findViewById(R.id.xlv_listview);
			bottomParams = (LinearLayout.LayoutParams) xListView.getLayoutParams();
			back = (ImageView) findViewById(R.id.back);
			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvQuestion = (TextView)findViewById(R.id.tv_question);
			page = 1;
		}

		activity = this;

		top=(RelativeLayout)findViewById(R.id.top);
		Drawable qesDraw = activity.getResources().getDrawable(R.drawable.store_write);
		qesDraw.setBounds(0,0,qesDraw.getIntrinsicWidth(),qesDraw.getIntrinsicHeight());

		// The text is still set even though the button is hidden, so making it visible again shows
		// the question label.
		if(commentType==1){
			tvQuestion.setVisibility(View.GONE);
			tvQuestion.setText("我要提问");
		}else if(commentType==2){
			tvQuestion.setText("写评价");
		}else if(commentType==3){
			tvQuestion.setText("写评价");
		}
		tvQuestion.setOnClickListener(this);
		initHeader();
		arrayList = new ArrayList<JSONObject>();
		// Must run after initHeader, because it styles the tab views that initHeader looks up.
		tabSelect();

		adapter = new AppraiseListAdapter(activity, arrayList,storeId);
		xListView.setAdapter(adapter);
		xListView.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
		xListView.setXListViewListener(this);
		xListView.setHeaderHeight();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initHeader(){
		View header =LayoutInflater.from(activity).inflate(R.layout.appraise_list_header, null);
		allBtn = (TextView)header.findViewById(R.id.all_btn);
		imgBtn = (TextView)header.findViewById(R.id.img_btn);
		videoBtn = (TextView)header.findViewById(R.id.video_btn);
		bottomBox = (LinearLayout) header.findViewById(R.id.bottom_box);
		divider = header.findViewById(R.id.divider);

		allBtn.setOnClickListener(this);
		imgBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		// The header becomes list position 0, so the tab buttons scroll with the reviews.
		xListView.addHeaderView(header);
	}

	/**
	 * Called at the start of every response path so the pull-to-refresh and load-more indicators
	 * never stay spinning after a reply.
	 */
	private void stopLoad(){
		xListView.stopLoadMore();
		xListView.stopRefresh();
		xListView.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page, whatever page load-more had reached.
		page = 1;
		final String appVersion = AppUtils.getIntVersionName(activity);
		String findUserId=SPUtils.getString(activity, "user_id", "0");

		// With current=0, type=1 and page=1 the query reads
		// current=0&type=1&mobile=105&act_id=…&store_id=…&page=1&limit=10&comment_type=…&version=…&user_id=…,
		// and user_id falls back to "0" when none is stored.
		final String finalUrl = url+"current="+current+"&type="+type+"&mobile=105"+ "&act_id=" + actId + "&store_id=" +
				storeId+ "&page=" + page +"&limit=10"+"&comment_type="+commentType+"&version="+appVersion+"&user_id="+findUserId;

		LogUtils.i("cwt","评论列表url="+finalUrl);

		// The request is sent one second after the refresh starts. The Handler is created on the
		// thread calling onRefresh, so the Runnable runs on that thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HttpUtils.getInstance(activity).doAsyncGet(finalUrl, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										   JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtils.showToast(activity, "连接网络失败");
						stopLoad();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						stopLoad();
						if(null != response){
							// Only a ret of "1" counts as success. Any other value leaves the list
							// and tab counts unchanged and shows a no-data toast.
							if("1".equals(response.optString("ret"))){
								allBtn.setText("全部 "+response.optInt("all_num"));
								//全部点评 视频  图片
								int video = response.optInt("video_num");
								if(video>0){
									videoBtn.setText("视频 "+video);
									videoBtn.setVisibility(View.VISIBLE);
								}else{
									videoBtn.setVisibility(View.GONE);
								}
								int img = response.optInt("pic_num");
								if(img>0){
									imgBtn.setText("图片 "+ response.optInt("pic_num"));
									imgBtn.setVisibility(View.VISIBLE);
								}else{
									imgBtn.setVisibility(View.GONE);
								}


								// When there are neither video nor image reviews, the whole filter
								// row and its divider are hidden, leaving only the all count
								// visible.
								if(video==0&&img==0){
									bottomBox.setVisibility(View.GONE);
									divider.setVisibility(View.GONE);
								}else{
									bottomBox.setVisibility(View.VISIBLE);
									divider.setVisibility(View.VISIBLE);
								}

								final JSONArray array = response.optJSONArray("data");
								if(null != array){
									// The list is cleared only when a data array arrived, so a
									// reply with no data array keeps the old rows on screen.
									arrayList.clear();
									for (int i = 0; i < array.length(); i++) {
										arrayList.add(array.optJSONObject(i));
									}
									// An empty first page turns off pull-to-load, since there is
									// nothing to page past.
									if(array.length()==0){
										ToastUtils.showToast(activity, "暂无更多");
										xListView.setPullLoadEnable(false);
									}else{
										xListView.setPullLoadEnable(true);
									}
								}else{
									ToastUtils.showToast(activity, "暂无更多");
									xListView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							}else{
								ToastUtils.showToast(activity, "暂无数据");
							}
						}else{
							ToastUtils.showToast(activity, "连接网络失败");
						}
					}
				});
			};
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. Every failure path below steps it back, so the
		// next pull asks for the same page again.
		this.page++;
		final String appVersion = AppUtils.getIntVersionName(activity);
		String findUserId=SPUtils.getString(activity, "user_id", "0");
		final String finalUrl = url+"current="+current+"&type="+type+"&mobile=105"+ "&act_id=" + actId + "&store_id=" +
				storeId+ "&page=" + page +"&limit=10"+"&comment_type="+commentType+"&version="+appVersion+"&user_id="+findUserId;
		Log.i("cwt", "finalurl="+finalUrl);
		HttpUtils.getInstance(activity).doAsyncGet(finalUrl, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								   JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Rolling back keeps page pointing at the last page that actually loaded.
				page--;
				ToastUtils.showToast(activity, "连接网络失败");
				stopLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				stopLoad();
				if(null != response){
					if("1".equals(response.optString("ret"))){
						JSONArray array = response.optJSONArray("data");
						if(null != array){
							final int length = array.length();
							for (int i = 0; i < length; i++) {
								arrayList.add(array.optJSONObject(i));
							}
							// An empty page turns off further loading but leaves page advanced; a
							// later refresh resets it to 1.
							if(array.length()==0){
								ToastUtils.showToast(activity, "暂无更多");
								xListView.setPullLoadEnable(false);
							}else{
								xListView.setPullLoadEnable(true);
							}
						}else{
							ToastUtils.showToast(activity, "暂无更多");
							xListView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}else{
						page--;
						ToastUtils.showToast(activity, "暂无数据");
					}
				}else{
					page--;
					ToastUtils.showToast(activity, "连接网络失败");
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getCanonicalName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Result code 5 is reported to the caller whenever the user leaves through back or the
		// back button.
		setResult(5);
		finish();
		AppraiseListActivity.this.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.all_btn:
				// Tapping the tab that is already selected does nothing, so no redundant reset
				// happens.
				if(type == 0)
					return;
				allBtn.setBackgroundResource(R.drawable.appraise_btn_on);
				videoBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				allBtn.setTextColor(Color.parseColor("#ffffff"));
				videoBtn.setTextColor(Color.parseColor("#2c2d2e"));
				imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
				// type and page are updated before setHeaderHeight, so any request built
				// afterwards by onRefresh or onLoadMore uses the new filter from page 1.
				type = 0;
				page = 1;
				xListView.setHeaderHeight();
				break;
			case R.id.img_btn:
				if(type == 2)
					return;
				allBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				videoBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				imgBtn.setBackgroundResource(R.drawable.appraise_btn_on);
				allBtn.setTextColor(Color.parseColor("#2c2d2e"));
				videoBtn.setTextColor(Color.parseColor("#2c2d2e"));
				imgBtn.setTextColor(Color.parseColor("#ffffff"));
				type = 2;
				page = 1;
				xListView.setHeaderHeight();
				break;
			case R.id.video_btn:
				if(type == 1)
					return;
				allBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				videoBtn.setBackgroundResource(R.drawable.appraise_btn_on);
				imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
				allBtn.setTextColor(Color.parseColor("#2c2d2e"));
				videoBtn.setTextColor(Color.parseColor("#ffffff"));
				imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
				type = 1;
				page = 1;
				xListView.setHeaderHeight();
				break;
			case R.id.cur_type:
				// Flips current between 0 and 1 and restarts paging, so the next request carries
				// the other current value.
				if(current==1){
					current=0;
					getResources().getDrawable(R.drawable.ask_cur_off);
				}else{
					current=1;
					getResources().getDrawable(R.drawable.ask_cur_on);
				}
				page=1;
				xListView.setHeaderHeight();
				break;
			case R.id.tv_question:
				// commentType 3 opens a store post without product data and expects no result.
				if(commentType==3){
					//跳转到发布帖子页 不含商品
					Intent intent = new Intent(activity, EditPostV2.class);
					// storeId must be a decimal integer string here; otherwise parseInt throws
					// NumberFormatException and the tap fails.
					intent.putExtra("store_id",Integer.parseInt(storeId));
					intent.putExtra("from", AppraiseListActivity.class.getSimpleName());
					intent.putExtra("comment_type", commentType);
					intent.putExtra("store_name", storeName);
					intent.putExtra("store_area", storeArea);
					intent.putExtra("store_pic", storePic);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}else{
					//有商品 跳转到发布回答页 含商品
					Intent intent = new Intent(activity, EditPostV2.class);
					Bundle bundle = new Bundle();
					bundle.putInt("comment_type", commentType);
					bundle.putString("from", AppraiseListActivity.class.getSimpleName());
					bundle.putString("act_id", actId);
					bundle.putString("order_id", orderId);
					bundle.putString("act_pic", actPic);
					bundle.putString("act_title", actTitle);
					bundle.putString("act_price", actPrice);
					bundle.putString("act_ticket", actTicket);
					intent.putExtras(bundle);
					// Request code 1 is what onActivityResult checks to forward the post result.
					activity.startActivityForResult(intent,1);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
				break;
		}
	}
	/**
	 * 点评列表有视频的默认显示视频，没有就默认显示全部
	 * */
	private void tabSelect(){
		// act_isVideo comes from the is_video extra. Since type starts at 0, the non-video branch
		// returns at once on first use, and only the video branch changes state, setting type to
		// 1.
		if(act_isVideo){
			if(type == 1)
				return;
			allBtn.setBackgroundResource(R.drawable.appraise_btn_off);
			videoBtn.setBackgroundResource(R.drawable.appraise_btn_on);
			imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
			allBtn.setTextColor(Color.parseColor("#2c2d2e"));
			videoBtn.setTextColor(Color.parseColor("#ffffff"));
			imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
			type = 1;
			page = 1;
			xListView.setHeaderHeight();
		}else{
			if(type == 0)
				return;
			allBtn.setBackgroundResource(R.drawable.appraise_btn_on);
			videoBtn.setBackgroundResource(R.drawable.appraise_btn_off);
			imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
			allBtn.setTextColor(Color.parseColor("#ffffff"));
			videoBtn.setTextColor(Color.parseColor("#2c2d2e"));
			imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
			type = 0;
			page = 1;
			xListView.setHeaderHeight();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 from the post screen launched with request code 1 is passed up with
		// setResult(1), and the list scrolls back to the top.
		if(requestCode==1){
			if(resultCode==1){
				setResult(1);
				xListView.setSelection(0);
				xListView.setHeaderHeight();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
