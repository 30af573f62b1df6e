/*
 * Shows one forum post with its replies, and lets the user reply with text, emoticons or a photo.
 * initView wires the views and listeners and calls getPostMsg, which fetches the post on a worker
 * thread. The result comes back as `handler` messages that build the header (setPostMsg), attach
 * the adapter and pick the bottom bar. getReplyMsg loads further reply pages from replyListUrl and
 * the page counter cur; the tab listener resets these and the scroll listener and footer advance
 * them. A submitted reply is first drawn locally (setLocalReply) and then posted by toUploadFile;
 * the static reply-target fields and pub_content are public so other classes can aim a reply at a
 * specific floor.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.adapter.PostDetailAdapter;
import com.ci123.babyweekend.face.FaceConversionUtil;
import com.ci123.babyweekend.face.FaceRelativeLayout;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.PostPopView;
import com.ci123.babyweekend.overrideview.SwipeBackLayout;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends SwipeBaseActivity implements OnClickListener, OnTouchListener{
	private LayoutInflater inflater=null;
	private ListView listview;
	private LinearLayout postdetail_head;
	private LinearLayout postdetail_foot;
	/**
	 * Backing list of the adapter. Worker threads build replacement lists but only mutate this one
	 * through handler.post, so the adapter sees changes on the main thread.
	 */
	private ArrayList<JSONObject> reply_msg=new ArrayList<JSONObject>();
	private PostDetailAdapter adapter;
	private LinearLayout reply_input;
	private FrameLayout reply_box2;
	private TextView new_reply;
	private LinearLayout reply_box;
	/**
	 * Public and static, so it is shared by every open instance; initView clears it and setPostMsg
	 * fills it.
	 */
	public static List<String> items = new ArrayList<String>();// 帖子中的图片地址
	/**
	 * Private copy of this post's image URLs, used to refill the static list when a nested post
	 * detail opened from this one returns (request code 3).
	 */
	private List<String> itemsCopy = new ArrayList<String>();
	private TextView more;
	private FrameLayout head_nav;
	private TextView head_nav1,head_nav2,head_nav3;
	private TextView nav_bg;
	private RelativeLayout face_main_box;
	private FaceRelativeLayout faceLayout;
	private RelativeLayout ll_facechoose;
	private LinearLayout post_content;
	private LinearLayout my_reply_list;
	private ImageView pub_face;
	private Button control_btn;
	private TextView reply_num;
	public static EditText pub_content;
	private ImageView reload_img;
	private ImageView pub_img;
	private AnimationDrawable mAnimationDrawable;
	private ImageView loading;
	public static TextView black_bg;
	private PostPopView postPopView;
	private Activity activity;
	
	/**
	 * 1 when the last response said another page exists; written by the worker threads from the
	 * "has_more" field.
	 */
	private int has_more=0;
	/**
	 * 1-based page number appended as "&page=" by getReplyMsg; reset to 1 whenever the tab
	 * changes.
	 */
	private int cur=1;
	/**
	 * Sort order sent in the post request; setHeadNavPosition switches it to 0.
	 */
	private int order=1;
	private int curReplyNum=0;
	
	/**
	 * Active tab, 1 to 3, matching nav1 to nav3; also passed to adapter.setOrder.
	 */
	private int curTab=1;
	
	private String up_post_id;
	
	/**
	 * Id of the reply being quoted; "0" means the reply goes to the post itself. It is reset to
	 * "0" after each submit and on cancel.
	 */
	public static String up_reply_id="0";
	/**
	 * Floor number of the quoted reply, sent as to_reply_step; "0" when not quoting.
	 */
	public static String up_lou_num="0";
	/**
	 * Index into reply_msg of the quoted reply, or -1. setLocalReply uses it to decide whether to
	 * patch that row or add a new local view.
	 */
	public static int up_list_id=-1;
	private String up_content;
	private String img_path;
	/**
	 * Endpoint for the reply multipart POST; toUploadFile appends the mobile and version query.
	 */
	private static String requestURL="https://www.host-one.example/ios/api/qinzi_reply_add.php";

	/**
	 * Count of new replies taken from the launching intent. When above 0, getPostMsg uses the
	 * message endpoint and sets newMsg.
	 */
	private int newReplyNum=0;
	/**
	 * 1 when the post is shown as collected; any non-empty "iscollect" extra sets it, and pop
	 * button 1 toggles it.
	 */
	private int is_collect=0;
	
	private Uri img_uri;
	
	private static final int WHAT_GET_USER_INFO_SUCCESS = 1;
	private static final int WHAT_NET_ERROR = 2;// 网络异常
	
	private static final int GET_POST_MSG_SUCCESS=31;
	private static final int GET_POST_MSG_FAILED=32;
	private static final int GET_ADD_REPLY_MSG_SUCCESS=33;
	private static final int GET_ADD_REPLY_MSG_FAILED=34;
	private static final int GET_REPLY_MSG_SUCCESS=35;
	private static final int GET_REPLY_MSG_FAILED=36;
	private static final int GET_POST_IS_DELETE=37;
	
	private String msg_id;
	private String yunqi_id="0";
	private String qq_uid="0";
	/**
	 * Base reply-list URL whose query string is already open, so getReplyMsg only appends "&id="
	 * and "&page=". The tabs and initView overwrite it.
	 */
	private String replyListUrl="http://www.host-one.example/ios/api/adr_reply_list.php?limit=20&order=1";
	private String crc_qq="";
	/**
	 * "1" when the saved "from_jpush" preference says so; it switches the post and reply-list
	 * requests to their push variants.
	 */
	private String fromJpush="0";
	
	private String postUid;
	private String postHead;
	private String postTitle;
	
	private boolean isSubmiting=false;
	/**
	 * Set by a tab tap so the first page of the new tab scrolls to its first reply.
	 */
	private boolean tabClick=false;
	//标识有无新帖信息，有的话为true
	private boolean newMsg=false;
	/**
	 * Only read by showMore; while it is 0, the "no more" footer is hidden.
	 */
	private int reply_page=0;

	/**
	 * Which bottom bar the post uses: 1 for reply_box, 2 for reply_box2, 0 before the post has
	 * loaded. onResume replays it.
	 */
	private int post_state=0;
	

	/**
	 * Usable width for inline images: device width minus 30dp. For example, 1080px at density 3
	 * gives 1080 − 90 = 990.
	 */
	private int screenWidth=0;
	
	
	
	/**
	 * Tab index the indicator currently rests on, used as the start of the next slide in
	 * headNavAnimation.
	 */
	private float navStartX=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		initView();
	}

	/**
	 * Builds the screen in a fixed order: inflate the list header and footer, reset the static
	 * reply markers so values left by another instance are not reused, choose the endpoints,
	 * restore the saved draft, wire the listeners, and finally call getPostMsg. The adapter is
	 * created here, but setPostMsg attaches it to the list only once the post has loaded.
	 */
	private void initView(){
		inflater=LayoutInflater.from(this);
		postdetail_head=(LinearLayout)inflater.inflate(R.layout.postdetail_head, null);
		postdetail_foot=(LinearLayout)inflater.inflate(R.layout.postdetail_foot, null);
		screenWidth=DeviceUtils.getDeviceSize(PostDetailActivity.this).x-DensityUtils.dp2px(this, 30);
		activity = PostDetailActivity.this;
		/* 重置回复相关的静态标记 */
		up_list_id =-1;
		up_reply_id = "0";
		items.clear();
		// The version query is built once here; the tab handlers rebuild the same URL with a
		// different order.
		replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list.php?limit=20&order=1&mobile=105&version=" + AppUtils.getIntVersionName(this);
		fromJpush = SPUtils.getString(this, "from_jpush", "0");
		if(fromJpush.equals("1")){
			replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list_push.php?limit=20&order=1&mobile=105&version=" + AppUtils.getIntVersionName(this);
		}
		adapter = new PostDetailAdapter(this,reply_msg);
		yunqi_id = SPUtils.getString(this,"user_id","0");
		qq_uid=SPUtils.getString(this ,"qq_id","");
		crc_qq=SPUtils.getString(this ,"crc_qq","");
		head_nav1 = (TextView)this.findViewById(R.id.nav1);
		head_nav2 = (TextView)this.findViewById(R.id.nav2);
		head_nav3 = (TextView)this.findViewById(R.id.nav3);
		ImageView back_btn = (ImageView) this.findViewById(R.id.back_btn);
		control_btn = (Button)this.findViewById(R.id.control_btn);
		listview = (ListView) this.findViewById(R.id.listview);
		loading = (ImageView)this.findViewById(R.id.loading);
		head_nav = (FrameLayout)this.findViewById(R.id.frame_head_nav);
		black_bg = (TextView)this.findViewById(R.id.black_bg);
		reload_img = (ImageView)this.findViewById(R.id.reload);
		new_reply = (TextView)this.findViewById(R.id.new_reply);
		TextView cancle_btn =(TextView)this.findViewById(R.id.cancle_btn);
		TextView pub_reply = (TextView)this.findViewById(R.id.pub_reply);
		pub_content = (EditText)this.findViewById(R.id.pub_content);
		faceLayout = (FaceRelativeLayout) this.findViewById(R.id.FaceRelativeLayout);
		ll_facechoose = (RelativeLayout)this.findViewById(R.id.ll_facechoose);
		reply_box= (LinearLayout)this.findViewById(R.id.reply_box);
		reply_input=(LinearLayout)this.findViewById(R.id.reply_input);
		LinearLayout reply_tip= (LinearLayout)this.findViewById(R.id.reply_tip);
		reply_box2= (FrameLayout)this.findViewById(R.id.reply_box2);
		pub_img= (ImageView)this.findViewById(R.id.pub_img);
		pub_face= (ImageView)this.findViewById(R.id.pub_face);
		nav_bg = (TextView)this.findViewById(R.id.nav_in_bg);
		LinearLayout share_btn =(LinearLayout)this.findViewById(R.id.share_btn);
		my_reply_list = (LinearLayout)postdetail_head.findViewById(R.id.my_reply_list);
		post_content = (LinearLayout)postdetail_head.findViewById(R.id.post_content);
		more = (TextView)postdetail_foot.findViewById(R.id.more);
		face_main_box=(RelativeLayout)postdetail_head.findViewById(R.id.face_main_box);

		
		head_nav.setVisibility(View.INVISIBLE);
		mAnimationDrawable = (AnimationDrawable) loading.getBackground();
		// The frame animation is started through post so that it runs once the view is attached to
		// its window.
		loading.post(new Runnable() {
			  @Override
			  public void run() {
				  mAnimationDrawable.start();
			  }
			});

		pub_content.addTextChangedListener(textWatcher);
		// Restores the draft saved by textWatcher. Drafts containing "[" carry emoticon codes,
		// which FaceConversionUtil turns into image spans.
		String reply_content=SPUtils.getString(this,"user_reply_content","");
		if (!"".equals(reply_content)) {
			if (reply_content.contains("[")) {
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, reply_content, 2);
				pub_content.setText(spannableString);
			} else {
				pub_content.setText(reply_content);
			}
		}
		// The cursor is placed using the raw draft length; an empty draft puts it at 0.
		pub_content.setSelection(reply_content.length());
		faceLayout.setEditText(pub_content);
		
		showQuickReply();

		head_nav1.setOnClickListener(listener);
		head_nav2.setOnClickListener(listener);
		head_nav3.setOnClickListener(listener);
		listview.setLongClickable(true);

		up_post_id=getIntent().getStringExtra("post_id");
		msg_id=getIntent().getStringExtra("msg_id");
		// getInt yields 0 when the bundle has no "new_reply_num" key.
		newReplyNum=getIntent().getExtras().getInt("new_reply_num");
		String iscollect=getIntent().getStringExtra("iscollect");
		LogUtils.i("cwt", "帖子id=="+up_post_id);
		// A message id means the post was opened from a notice, so that notice is cleared on the
		// server.
		if(msg_id!=null&&msg_id.length()>0){
			clearMsgRemind(msg_id,qq_uid);
		}
		if(iscollect!=null&&iscollect.length()>0){
			is_collect=1;
		}

		
		control_btn.setVisibility(View.INVISIBLE);
		postPopView = new PostPopView(this, popViewOnClick);
		// ifAdmin returns false, so the admin button (btn4) is hidden; the collect and share
		// buttons are hidden unconditionally.
		if (this.ifAdmin()) {
			postPopView.btn4.setVisibility(View.VISIBLE);
		} else {
			postPopView.btn4.setVisibility(View.GONE);
		}
		postPopView.btn1.setVisibility(View.GONE);
		postPopView.btn2.setVisibility(View.GONE);
		
		
		control_btn.setOnClickListener(this);
		// Gives press feedback on the "new reply" button: it turns gray on touch down and back on
		// release. Only the release opens the keyboard, and it also resets the quote target so the
		// reply goes to the original poster. Returning true keeps later events of the gesture
		// coming.
		new_reply.setOnTouchListener(new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				new_reply.setBackgroundColor(Color.LTGRAY);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				new_reply.setBackgroundColor(Color.parseColor("#FF6F84"));
				if(!checkLogin2()){
					return false;
				}
				pub_content.setHint("回复楼主：");
				pub_content.requestFocus();
				KeyBoardUtils.openKeyBoard(PostDetailActivity.this, pub_content);
				up_list_id=-1;
				up_reply_id="0";
			}
			return true;
		}
		
	    });
		back_btn.setOnClickListener(this);
		pub_img.setOnClickListener(this);
		reply_box2.setOnClickListener(this);
		pub_content.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		reply_tip.setOnClickListener(this);
		reload_img.setOnClickListener(this);
		pub_face.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		pub_reply.setOnTouchListener(this);
		// Loads the next page when scrolling stops with the last item (the footer) visible, the
		// server reports more pages, and no new-message view is active.
		listview.setOnScrollListener(new OnScrollListener(){
			//滑动到底部的时候自动加载
			@Override
			public void onScrollStateChanged(AbsListView view, int arg1) {
			if (arg1 == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1&&has_more==1&&!newMsg) {
				more.setText("正在穿越中...");
				more.setClickable(false);
				if(!newMsg){cur+=1;}
				getReplyMsg();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		getPostMsg();
	}

	/**
	 * Only pub_reply is registered. The login and busy checks run on every touch event, but
	 * submission happens only on ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(v.getId()==R.id.pub_reply){
			if(!checkLogin2()){
				return false;
			}
			if(isSubmiting){
				return false;
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(yunqi_id.length()<1)
				{
					Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					return true;
				}
				
					// This copy of the text is used only for the length check; toUploadFile reads
					// pub_content again.
					String content=pub_content.getText().toString();
				
					try {
						// Each segment after a full-width colon is appended again to the text. For
						// example, "a：bc" splits into "a" and "bc" and becomes "a：bcbc", which
						// lengthens a quoted prefix reply before the check below.
						String[] index_temp = content.split("：");
						if(index_temp.length>0){
							for(int i=1; i < index_temp.length; i++){
								content = content + index_temp[i];
							}
						}
					} catch (Exception e) {
					}
					LogUtils.i("cwt", "内容1="+content);
					LogUtils.i("cwt", "长度1="+content.length());
					// trim
					content=content.trim();
					LogUtils.i("cwt", "内容2="+content);
					LogUtils.i("cwt", "长度2="+content.length());
					// After trimming, a reply needs at least 2 characters unless a photo is
					// attached.
					if (content.length() <= 1&&img_path==null) {
						Toast.makeText(this,"回复内容不能少于2个字",Toast.LENGTH_SHORT).show();
						return true;
					}
				
				// The input UI closes before the request is sent. Message 1 is handled only after
				// this method returns, so setLocalReply and toUploadFile still see the current
				// quote target and text. setLocalReply must run before toUploadFile, which resets
				// up_list_id, and the text is cleared only after both have read it.
				setBlackBg(black_bg, false);
				SwipeBackLayout.canSwipe=true;
				pub_face.setImageResource(R.drawable.postdetail_face_out);
				ll_facechoose.setVisibility(View.GONE);
				reply_input.setVisibility(View.GONE);
				reply_box.setVisibility(View.VISIBLE);
				KeyBoardUtils.closeKeyBoard(PostDetailActivity.this, pub_content);
				handler.sendEmptyMessage(1);
				setLocalReply();
				toUploadFile();
				pub_content.setText("");
				pub_content.clearFocus();
			}
		}
		return true;
	}

	public boolean checkLogin2() {
		return CommonUtils.checkLogin2(this);
	}
	
	/**
	 * Dispatches taps on the toolbar, input bar and reply controls by view id. Several branches
	 * require login first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:{
          goToBack();
		}
			break;
		case R.id.control_btn:{
			postPopView.showAsDropDown(control_btn, 0, 0);
		}
			break;
		// Tapping the text box hides the emoticon panel and lets swipe-back work again.
		case R.id.pub_content:{
			if(!checkLogin2()){
				return;
			}
			pub_face.setImageResource(R.drawable.postdetail_face_out);
			ll_facechoose.setVisibility(View.GONE);
			SwipeBackLayout.canSwipe = true;
		}
			break;
		// Toggles between the emoticon panel and the soft keyboard. Swipe-back is disabled while
		// the panel is open so horizontal drags inside it do not close the screen.
		case R.id.pub_face:
			if(ll_facechoose.getVisibility()==View.VISIBLE){
				SwipeBackLayout.canSwipe=true;
				pub_face.setImageResource(R.drawable.postdetail_face_out);
				ll_facechoose.setVisibility(View.GONE);
				KeyBoardUtils.openKeyBoard(this, pub_content);
			}else{
				SwipeBackLayout.canSwipe=false;
				pub_face.setImageResource(R.drawable.postdetail_face_in);
				KeyBoardUtils.closeKeyBoard(this, pub_content);
				ll_facechoose.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.reply_box2:
			if(!checkLogin2()){
				return;
			}
			break;
		case R.id.reload:{
			this.getPostMsg();
			mAnimationDrawable.start();
			loading.setVisibility(View.VISIBLE);
			reload_img.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}
			break;
		case R.id.pub_img:{
			// A photo can be attached only when not quoting a reply, i.e. up_reply_id is empty or
			// "0".
			if(up_reply_id.equals("")||up_reply_id.equals("0")){
				openAddPhoto();
			}else{
				Toast.makeText(this,"引用回复不能添加照片哦！", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		// Cancels composing: clears the quote target and restores the collapsed reply bar.
		case R.id.cancle_btn:{
			pub_content.setHint("");
			up_reply_id="0";
			up_lou_num="0";
			up_list_id=-1;
			SwipeBackLayout.canSwipe = true;
			setBlackBg(black_bg, false);
			pub_face.setImageResource(R.drawable.postdetail_face_out);
			ll_facechoose.setVisibility(View.GONE);
			reply_input.setVisibility(View.GONE);
			reply_box.setVisibility(View.VISIBLE);
			KeyBoardUtils.closeKeyBoard(PostDetailActivity.this, pub_content);
		}
			break;
		// Opens the reply input over a dimmed background and focuses the text box with the
		// keyboard.
		case R.id.reply_tip:
			if(!checkLogin2()){
				return;
			}
			reply_box.setVisibility(View.GONE);
			setBlackBg(black_bg, true);
			reply_input.setVisibility(View.VISIBLE);
			pub_content.setFocusable(true);
			pub_content.setFocusableInTouchMode(true);
			pub_content.requestFocus();
			KeyBoardUtils.openKeyBoard(this, pub_content);
			break;
		// Share uses the post's first image, or an empty string when the post has none.
		case R.id.share_btn:{
			Intent intent = new Intent(this,PostShareActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("url", "http://share.host-three.example/yunqi/ios2/share_view.php?id="+up_post_id+"&uid="+qq_uid+"&mobile=105&version=" + AppUtils.getIntVersionName(this));
			bundle.putString("title", postTitle);
			bundle.putString("msg", "上亲子周末！周末出行，省钱又省心！Let’s Go！");
			bundle.putString("head",postHead);
			bundle.putString("pid", up_post_id);
			if(items.size() > 0){
				bundle.putString("image", items.get(0));
			}else{
				bundle.putString("image", "");
			}
			intent.putExtras(bundle);
			
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);  
		
			break;
		}
		}
	}
	
	/**
	 * Static so other classes can dim or undim black_bg. The fade lasts 500 ms; when hiding, the
	 * view becomes GONE only once the fade ends, so the fade-out stays visible.
	 */
	public static void setBlackBg(final View v,boolean isShow){
		AlphaAnimation anim;
		if(isShow){
			v.setVisibility(View.VISIBLE);
			anim = new AlphaAnimation(0.0f, 1.0f);
		}else{
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setAnimationListener(new AlphaAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}
			});
		}
		anim.setDuration(500);
		v.setAnimation(anim);
		anim.start();
	}
	
	/**
	 * Draws the user's reply before the server answers. When quoting a listed reply, it writes
	 * "nickname3", "content3" and "pic3" into that reply's JSON and refreshes the adapter.
	 * Otherwise it inflates a local row from the saved profile preferences and inserts it at index
	 * 0 of my_reply_list, so the newest local reply is on top.
	 */
	private void setLocalReply(){
		if(up_list_id>=0){
			// up_list_id must still index reply_msg here, because it was captured when the quote
			// started.
			JSONObject item= reply_msg.get(up_list_id);
			try {
				item.put("nickname3", "回复 " + item.getString("nickname") + "：");
				item.put("content3", pub_content.getText());
				item.put("pic3", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}else
		{
			 LinearLayout postdetail_local_reply_item=(LinearLayout) inflater.inflate(R.layout.postdetail_local_reply_item, null);
			 ImageView head = (ImageView)postdetail_local_reply_item.findViewById(R.id.head);
			 TextView nickname= (TextView)postdetail_local_reply_item.findViewById(R.id.nickname);
			 TextView detail= (TextView)postdetail_local_reply_item.findViewById(R.id.detail);
			 TextView reply_text = (TextView)postdetail_local_reply_item.findViewById(R.id.text1);
			 ImageView reply_img = (ImageView)postdetail_local_reply_item.findViewById(R.id.image1);
			 TextView time= (TextView)postdetail_local_reply_item.findViewById(R.id.time);
			 TextView reply_btn = (TextView)postdetail_local_reply_item.findViewById(R.id.btn_reply);
			 TextView reply_city = (TextView)postdetail_local_reply_item.findViewById(R.id.reply_city);
			 reply_btn.setVisibility(View.GONE);
			 DisplayImageOptions m_options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
			 ImageLoader.getInstance().displayImage(SPUtils.getString(this, "head_img",""),head,m_options);
			 nickname.setText(SPUtils.getString(this, "nickname",""));
			 detail.setText(SPUtils.getString(this, "age_str","已出生"));
			 reply_city.setText(SPUtils.getString(this, "home_city_name", "全国"));
			 String str_content=pub_content.getText().toString();
			 if("".equals(str_content)){
				 reply_text.setVisibility(View.GONE);
			 }else{
				 if (str_content.contains("[")) {
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, str_content, 1);
						reply_text.setText(spannableString);
					} else {
						reply_text.setText(str_content);
					}
				 reply_text.setVisibility(View.VISIBLE);
			 }			
			 time.setText("刚刚");
			 
			 if(img_path!=null&&img_path.length()>0){
			     // Options for a smaller preview: inSampleSize 2 halves each side and RGB_565 uses
			     // 2 bytes per pixel. For example, a 4000×3000 photo decodes to 2000×1500, about 6
			     // MB instead of 48 MB at full size in ARGB_8888.
			     BitmapFactory.Options options = new BitmapFactory.Options();  
			     options.inTempStorage = new byte[1024 * 100];
			     options.inPreferredConfig = Bitmap.Config.RGB_565;
			     options.inPurgeable = true;
			     options.inSampleSize = 2; 
			     options.inInputShareable = true;

				 Bitmap bitMap = BitmapFactory.decodeFile(img_path, options);
		            // A rotated copy from ImageUtils replaces the decoded bitmap when
		            // readPictureDegree reports a non-zero angle.
		            int degree = ImageUtils.readPictureDegree(img_path);
		            if (degree != 0) {
		            	 // 按照片方向旋转
		                Bitmap newBitMap = ImageUtils.rotaingImageView(degree, bitMap);
		                if (bitMap != null) {
		                	if(!bitMap.isRecycled())
		                		{
		                			bitMap.isRecycled();
		                		}	

		                	bitMap = null;
		                }
		                bitMap = newBitMap;
		            }
		            
		            reply_img.setImageBitmap(bitMap);
		            reply_img.setVisibility(View.VISIBLE);
			 }
			 my_reply_list.addView(postdetail_local_reply_item, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(post_state==1){
			reply_box.setVisibility(View.VISIBLE);
			reply_box2.setVisibility(View.GONE);
			showAnim(1);
		}else if(post_state==2){
			reply_box.setVisibility(View.GONE);
			reply_box2.setVisibility(View.VISIBLE);
			showAnim(2);
		}
	}

	@Override
    public void onBackPressed() { 
		goToBack();
    } 
	
	/**
	 * Re-enables swipe-back before leaving, because the emoticon panel may have disabled it.
	 */
	private void goToBack() {
		SwipeBackLayout.canSwipe=true;
		CommonUtils.pushBackHome(this);
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
		}	
	
	/**
	 * Picks the bottom bar from data.is_lock: "1" sends message 21 (reply_box), "2" sends 22
	 * (reply_box2), and any other value leaves the bar set by setBottom. A missing field keeps the
	 * default "1".
	 */
	public void showBottom(JSONObject result) {
		String is_lock="1";
		try {
			is_lock=result.getJSONObject("data").getString("is_lock");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(is_lock.equals("1"))
		{
			handler.sendEmptyMessage(21);
		}
		else if(is_lock.equals("2"))
		{
		  handler.sendEmptyMessage(22);
		}
	}

	/**
	 * Main-thread handler for the user-info refresh and reply-upload results.
	 */
	@SuppressLint("HandlerLeak")
    public Handler handler2=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_USER_INFO_SUCCESS:
				JSONObject jsonData = (JSONObject) msg.obj;
				// Only ret "1" updates the profile. Both the fields and the preferences are
				// replaced, so later requests use the refreshed ids and crc_qq.
				if ("1".equals(jsonData.optString("ret"))) {
					JSONObject jsonObject = jsonData.optJSONObject("data");
					String nickname = jsonObject.optString("nickname");
					String head_img = jsonObject.optString("avatar");
					String birthStr = jsonObject.optString("birthday");
					String mobile = jsonObject.optString("mobile");
					String crc_qq = jsonObject.optString("crc_qq");
					String yunqi_id = jsonObject.optString("id");
					String qq_uid=jsonObject.optString("qq_id");
					String mobile_state = jsonData.optString("mobile_state");
					
					SPUtils.putString(PostDetailActivity.this, "mobile_state", mobile_state);
					SPUtils.putString(PostDetailActivity.this, "nickname", nickname);
					SPUtils.putString(PostDetailActivity.this, "head_img", head_img);
					SPUtils.putString(PostDetailActivity.this, "birthday", birthStr);
					SPUtils.putString(PostDetailActivity.this, "mobile", mobile);
					SPUtils.putString(PostDetailActivity.this, "mix_id", jsonObject.optString("mix_id"));
					PostDetailActivity.this.yunqi_id=yunqi_id;
					PostDetailActivity.this.qq_uid=qq_uid;
					PostDetailActivity.this.crc_qq = crc_qq;
					SPUtils.putString(PostDetailActivity.this, "user_id", yunqi_id);
					SPUtils.putString(PostDetailActivity.this, "qq_id", qq_uid);
					SPUtils.putString(PostDetailActivity.this, "crc_qq", crc_qq);
				}
				break;
			case WHAT_NET_ERROR:
				ToastUtils.showToast(PostDetailActivity.this, "网络异常~");
				break;
			// msg.obj holds the server's msg_id when the server rejected the reply, or 0 after a
			// network failure; a positive value is appended to the toast.
			case 111:
				int upNum = (Integer) msg.obj;
				if (upNum > 0) {
					ToastUtils.showToast(PostDetailActivity.this, "回复失败,请稍后重试" + upNum, true);
				} else {
					ToastUtils.showToast(PostDetailActivity.this, "回复失败，请稍后重试~", true);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Main-thread dispatcher for the post and reply loaders. Case 1 and case 0 end a reply
	 * submission; 21 and 22 choose the bottom bar; the GET_* codes finish network loads.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:{
					pubReplyShow(1);
					break;
					}
				case 21:{
					post_state=1;
					reply_box.setVisibility(View.VISIBLE);
					reply_box2.setVisibility(View.GONE);
					showAnim(1);
					break;
				}
				case 22:{
					post_state=2;
						reply_box.setVisibility(View.GONE);
						reply_box2.setVisibility(View.VISIBLE);
						showAnim(2);
						break;
				}
				case 0:{
						pubReplyShow(0);
						break;
					}
				// By now reply_msg already holds the first page, because the Runnable that swaps
				// it was posted to this same queue before this message. setPostMsg attaches the
				// header, footer and adapter; setBottom runs before showBottom, so is_lock has the
				// last word.
				case GET_POST_MSG_SUCCESS:{
					LogUtils.i("cw_test", "通过1");
					loading.setVisibility(View.GONE);
					head_nav.setVisibility(View.VISIBLE);
					control_btn.setVisibility(View.VISIBLE);
					mAnimationDrawable.stop();
					setPostMsg((JSONObject)msg.obj);
					adapter.setNewReplyNum(newReplyNum);
					adapter.notifyDataSetChanged();
					// Message 1001 jumps to the first reply 500 ms later, once the list has laid
					// out; position 0 is the header.
					if(newReplyNum>0)
					  handler.sendEmptyMessageDelayed(1001, 500);
					showMore();
					setBottom((JSONObject)msg.obj);
					showBottom((JSONObject)msg.obj);
				}break;
				case GET_POST_MSG_FAILED:{
					LogUtils.i("cw_test", "通过2");
					loading.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					reload_img.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}break;
				case GET_POST_IS_DELETE:{
					showDelete();
				}break;
				case GET_REPLY_MSG_SUCCESS:{
					LogUtils.i("cw_test", "通过5");
					// The new-reply highlight is kept only on the first tab and only while new
					// replies were announced.
					if(newReplyNum==0||curTab!=1)
					adapter.setNewReplyNum(0);
					adapter.notifyDataSetChanged();
					   // Scrolls to the first reply when page 1 arrives after a tab tap or when
					   // the post was opened from a notice.
					   if(cur==1&&(tabClick||(msg_id!=null&&msg_id.length()>0))&&!newMsg){
						   listview.setSelection(1);
					   }
					showMore();
					// Clearing newMsg lets later "more" requests advance cur and lets page 1
					// replace the list again.
					newMsg=false;			
				}break;
				case GET_ADD_REPLY_MSG_SUCCESS:{
					LogUtils.i("cw_test", "通过3");
					adapter.notifyDataSetChanged();
					showMore();
				}break;	
				case GET_ADD_REPLY_MSG_FAILED:{
					LogUtils.i("cw_test", "通过4");
					Toast.makeText(PostDetailActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					adapter.notifyDataSetChanged();
					showMore();
				}break;
				case 1001:{
					// 跳到第一条回复
					listview.setSelection(1);
				}break;
				default:
					break;
			}
		}
	};

	private void showDelete(){
		Toast.makeText(PostDetailActivity.this, "此帖已删除", Toast.LENGTH_LONG).show();
		loading.setVisibility(View.GONE);
		mAnimationDrawable.stop();
	}
	
	/**
	 * Shows the six quick-reply faces at most 10 times per window. The window restarts when more
	 * than 86,400,000 ms (24 h) have passed since day_reply_time. quickReply rewrites that time on
	 * every use, so after uses at 9:00 and 20:00 the count resets only after 20:00 the next day.
	 * The "day_reply" preference set to 1 hides the faces entirely.
	 */
	private void showQuickReply(){
		if (SPUtils.getInt(this, "day_reply", 0)==1) {
			face_main_box.setVisibility(View.GONE);
		} else {
			String time_str = SPUtils.getString(this, "day_reply_time", "");
			time_str = "".equals(time_str)?"0":time_str;
			Long last_time = Long.parseLong(time_str);
			String now_time_str = String.valueOf(System.currentTimeMillis());
			Long now_time = Long.parseLong(now_time_str);
			// 超过一天则重置快速回复次数
			if (now_time - last_time > 86400000) {
				SPUtils.putString(this, "day_reply_time", now_time_str);
				SPUtils.putInt(this, "day_reply_num", 0);
			}
			// 每天10个快速回复
			if (SPUtils.getInt(this, "day_reply_num", 0) < 10) {
				face_main_box.setVisibility(View.VISIBLE);
				
				ImageView face1 = (ImageView)postdetail_head.findViewById(R.id.face1);
				ImageView face2 = (ImageView)postdetail_head.findViewById(R.id.face2);
				ImageView face3 = (ImageView)postdetail_head.findViewById(R.id.face3);
				ImageView face4 = (ImageView)postdetail_head.findViewById(R.id.face4);
				ImageView face5 = (ImageView)postdetail_head.findViewById(R.id.face5);
				ImageView face6 = (ImageView)postdetail_head.findViewById(R.id.face6);
				
				face1.setOnClickListener(listener);
				face2.setOnClickListener(listener);
				face3.setOnClickListener(listener);
				face4.setOnClickListener(listener);
				face5.setOnClickListener(listener);
				face6.setOnClickListener(listener);
			} else {
				face_main_box.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Shared by the six quick-reply faces and the three tabs. Each face is marked as replied,
	 * shows its picture and sends ids "19" to "24". Each tab recolors the labels, slides the
	 * indicator and points replyListUrl at order 1, order 0, or the poster's own replies; the
	 * third tab has no push variant.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View tempView;
			ImageView faceImageView;
			LinearLayout faceImageBox;
			TextView challengeTitle;
			tempView = postdetail_head.findViewById(R.id.face_image_title);
			challengeTitle = (TextView) tempView;
			tempView = postdetail_head.findViewById(R.id.face_image_box);
			faceImageBox = (LinearLayout) tempView;
			tempView = postdetail_head.findViewById(R.id.face_show_image);
			faceImageView = (ImageView) tempView;

			switch (v.getId()) {
			case R.id.face1:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a1);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("19");
				break;
			case R.id.face2:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a2);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("20");
				break;
			case R.id.face3:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a3);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("21");
				break;
			case R.id.face4:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a4);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("22");
				break;
			case R.id.face5:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a5);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("23");
				break;
			case R.id.face6:
				if (!checkLogin2()) {
					return;
				}
				challengeTitle.setText("已回复");
				faceImageBox.setVisibility(View.GONE);
				faceImageView.setBackgroundResource(R.drawable.face_a6);
				faceImageView.setVisibility(View.VISIBLE);
				quickReply("24");
				break;
			case R.id.nav1:
			{
				more.setText("正在加载中...");
				more.setVisibility(View.VISIBLE);
				head_nav1.setTextColor(Color.WHITE);
				head_nav2.setTextColor(getResources().getColor(R.color.app_top_bg));
				head_nav3.setTextColor(getResources().getColor(R.color.app_top_bg));
				headNavAnimation(0);
				replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list.php?limit=20&order=1&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				if(fromJpush.equals("1")){
					replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list_push.php?limit=20&order=1&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				}
				curTab=1;
				tabClick=true;
				adapter.setOrder(curTab);
			}	
			break;
			case R.id.nav2:
			{
				more.setText("正在加载中...");
				more.setVisibility(View.VISIBLE);
				head_nav1.setTextColor(getResources().getColor(R.color.app_top_bg));
				head_nav2.setTextColor(Color.WHITE);
				head_nav3.setTextColor(getResources().getColor(R.color.app_top_bg));
				headNavAnimation(1);
				replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list.php?limit=20&order=0&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				if(fromJpush.equals("1")){
					replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list_push.php?limit=20&order=0&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				}
				curTab=2;
				tabClick=true;
				adapter.setOrder(curTab);
			}	
			break;
			case R.id.nav3:
			{
				more.setText("正在加载中...");
				more.setVisibility(View.VISIBLE);
				head_nav1.setTextColor(getResources().getColor(R.color.app_top_bg));
				head_nav2.setTextColor(getResources().getColor(R.color.app_top_bg));
				head_nav3.setTextColor(Color.WHITE);
				headNavAnimation(2);
				/* 只看楼主的回复 */
				replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list_v4.php?limit=20&order=1&user_id="+postUid+"&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				curTab=3;
				tabClick=true;
				adapter.setOrder(curTab);
			}	
			break;
			}
			// Switching tabs starts again from page 1, drops both the loaded replies and the local
			// reply views, and fetches again.
			if(v.getId()==R.id.nav1||v.getId()==R.id.nav2||v.getId()==R.id.nav3){
				cur = 1;
				reply_msg.clear();
				adapter.notifyDataSetChanged();
				my_reply_list.removeAllViews();
				getReplyMsg();
			}
		}

	};

	/**
	 * Sends the face reply on a worker thread and ignores the response. The daily counter and time
	 * are bumped after the request returns, whatever its outcome.
	 */
	private void quickReply(final String faceNum) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://bbs.host-two.example/qq/sub/reply_quick_add.php?post_id=" + up_post_id + "&user_id=" + qq_uid + "&type=2&id=" + faceNum+ "&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
				// 设置回复时间和次数
				int day_reply_num = SPUtils.getInt(PostDetailActivity.this, "day_reply_num", 0);
				day_reply_num++;
				SPUtils.putString(PostDetailActivity.this, "day_reply_time", String.valueOf(System.currentTimeMillis()));
				SPUtils.putInt(PostDetailActivity.this, "day_reply_num", day_reply_num);
			}
		}).start();
		
	}
	
	/**
	 * Sets the footer. While more pages exist or a new-message view is active, it reads "view
	 * more" and loads the next page; setting the listener makes it clickable again after a load.
	 * Otherwise it is disabled, and hidden while reply_page is 0.
	 */
	private void showMore() {
		if (has_more == 1||newMsg) {
			more.setText("查看更多");
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					more.setText("正在穿越中...");
					more.setClickable(false);
					if(!newMsg){cur+=1;}
					getReplyMsg();			
				}
			});

		} else {
			more.setText("没有更多回帖");
			more.setClickable(false);
			if(reply_page==0){
				more.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Sends the same request for collect and uncollect; no state flag is included and the response
	 * is ignored.
	 */
	private void goCollect(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://bbs.host-two.example/yunqi/android_v4/sub/user_collect_post.php?id="+up_post_id+"&qq_id="+qq_uid + "&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
				
			}
		}).start();
	}
	
	/**
	 * Fire-and-forget follow request from the viewer (qq_uid) to this_user_id.
	 */
	private void goFriend(final String this_user_id){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://www.host-one.example/ios/api/adr_relate_add.php?type=1&this_user_id="+qq_uid+"&user_id="+this_user_id + "&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
				
			}
		}).start();
	}
	
	/**
	 * Marks the notice msg_id as read for qq_id; the response is ignored.
	 */
	private void clearMsgRemind(final String msg_id,final String qq_id){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "https://www.host-one.example/ios/weekend/adr_msg_up_more.php?site=2&msg_id=" + msg_id + "&qq_id=" + qq_id + "&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this)+"&"+AppUtils.getCommonParams(PostDetailActivity.this.activity);
				HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
				
			}
		}).start();
	}
	/**
	 * Asks for confirmation before deleting. On OK, the request runs on a worker thread and the
	 * button is relabelled at once without waiting for the reply. A finishing activity cannot show
	 * a dialog, so that case only shows a toast.
	 */
	private void goDelete(final View v,final String puid){
		if(!this.isFinishing()){
    	try{
    		MyDialog dlg=new MyDialog(this,R.style.MyDialog);
    		dlg.setMyText("确定要删除此帖吗？");
    		dlg.setMyDialogClickListener(new MyDialog.MyDialogClickListener(){
    			@Override
    			public void onClick(View view,TextView result){
    				if (view.getId() == R.id.dialog_ok) {
    					new Thread(new Runnable() {
    						
    						@Override
    						public void run() {
    							String url = "https://bbs.host-two.example/yunqi/api/qq_post_del.php?id=" + up_post_id + "&user_id="+qq_uid+"&puid="+puid+"&crc_qq=" + crc_qq+ "&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
    							HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
    						}
    					}).start();
    					((TextView)v).setText("已删除");
    					v.setClickable(false);
    				}
    			}
    		});
		    dlg.show();
    	}catch(Exception e){
    		Toast.makeText(this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
    	}
		}else{
			Toast.makeText(this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does what tapping the second tab does, and also sets order to 0. setPostMsg calls it when
	 * the viewer wrote the post and no new replies were announced.
	 */
	private void setHeadNavPosition(){
		more.setText("正在加载中...");
		more.setVisibility(View.VISIBLE);
		head_nav1.setTextColor(getResources().getColor(R.color.app_top_bg));
		head_nav3.setTextColor(getResources().getColor(R.color.app_top_bg));
		head_nav2.setTextColor(Color.WHITE);
		headNavAnimation(1);
		curTab=2;
		adapter.setOrder(curTab);
		replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list.php?limit=20&order=0&mobile=105&version=" + AppUtils.getIntVersionName(this);
		if(fromJpush.equals("1")){
			replyListUrl = "http://www.host-one.example/ios/api/adr_reply_list_push.php?limit=20&order=0&mobile=105&version=" + AppUtils.getIntVersionName(this);
		}
		order=0;
		cur = 1;
		reply_msg.clear();
		adapter.notifyDataSetChanged();
		my_reply_list.removeAllViews();
		getReplyMsg();
		
	}

	/**
	 * The translation is RELATIVE_TO_SELF, so an index moves the indicator by that many of its own
	 * widths; going from tab 0 to tab 2 slides it two widths. FillAfter keeps it where the
	 * animation ends, and navStartX records that spot for the next move.
	 */
	private void headNavAnimation(int index){
		float start = navStartX;
		float end = Float.parseFloat(""+index);
		this.navStartX = end;
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				start, Animation.RELATIVE_TO_SELF, end, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(150);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		nav_bg.startAnimation(animation);
	}
	
	//图片部分
		public void openAddPhoto(){
			if(!checkLogin2()){
				return;
			}
			// With a photo attached, a third item "remove" is offered. The dialog positions map 0
			// to takePhoto, 1 to pickPhoto and 2 to cancelPhoto.
			String[] items={"拍照获取","从相册选取","移除照片"};
			if(img_path==null){
				String[] items2={"拍照获取","从相册选取"};
				items=items2;
			}
			if(!this.isFinishing()){
				try{
					MyDialog dlg2=new MyDialog(this,R.style.MyDialog);
					dlg2.setMyItems(items);
					dlg2.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
							switch (position) {
							case 0:takePhoto();
										break;
							case 1:pickPhoto();
										break;
							case 2:cancelPhoto();
							           break;
							}
						}
					});
					dlg2.show();
				}catch(Exception e){
					Toast.makeText(this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
				}
				}else{
					Toast.makeText(this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
				}
		}
		/**
		 * The camera writes to a timestamp-named file under external storage; img_uri is stored
		 * before launch because onActivityResult case 1 reads it back. Request code 1.
		 */
		public void takePhoto(){
			String appType="mamabbs";
			if(SDCardUtils.isSdcardExisting()){
				String capId;
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				capId=String.valueOf(System.currentTimeMillis());
				File mDataDir=new File(Environment.getExternalStorageDirectory()+"/"+appType+"/camera");
				if(!mDataDir.exists()){
					mDataDir.mkdirs();
				}
				img_uri=Uri.fromFile(new File(mDataDir,capId+".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, img_uri);
				startActivityForResult(intent, 1);
			}else {
				Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Gallery picker; request code 2. The chosen URI arrives in the result intent.
		 */
		public void pickPhoto(){
			Intent intent = new Intent();
			intent.setType("image/*");  
		    intent.setAction(Intent.ACTION_PICK);  
		    startActivityForResult(intent, 2); 
		}
		
		/**
		 * Drops the attachment and restores the camera icon on the photo button.
		 */
		private void cancelPhoto(){
			img_uri=null;
			img_path=null;
			pub_img.setImageResource(R.drawable.postdetail_face_camera);
		}
		
		
		/**
		 * Reloads the profile on a worker thread and hands the JSON, or a network error, to
		 * handler2.
		 */
		private void getUserInfo(){
			new Thread(new Runnable() {

				/**
				 * 获取最新的用户信息
				 * */
				@Override
				public void run() {

					String url="http://www.host-one.example/ios/weekend/user_info.php?user_id="+SPUtils.getString(PostDetailActivity.this,"user_id", "0")+"&mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
					LogUtils.i("cwt", "---url="+url);
					JSONObject jsonObject = HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(url);
					LogUtils.i("cwt", "jsonObject ret="+(jsonObject != null ? jsonObject.optString("ret") : null));
					if (jsonObject != null) {
						Message msg = Message.obtain();
						msg.what = WHAT_GET_USER_INFO_SUCCESS;
						msg.obj=jsonObject;
						handler2.sendMessage(msg);
					} else {
						handler2.sendEmptyMessage(WHAT_NET_ERROR);
					}
					
					
				}
			}).start();
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1001&&resultCode==1){
			LogUtils.i("cwt", "code=1");
			getUserInfo();
			return;
		}
		try {
	    //判断是从哪个Activity 返回回来的
		if(requestCode==3){
			items.clear();
			for (int i = 0; i < itemsCopy.size(); i++) {
				items.add(itemsCopy.get(i));
			}
			return; 
		}
	    if (resultCode == RESULT_OK) { 
	    	switch (requestCode) {
            //从相册选择图片返回
            case 2:
                data.getData(); 
                doPhoto(requestCode,data);
                getPath();
                break;
            //拍照返回
            case 1:
            	 doPhoto(requestCode,data);
            	 getPath();
            	break;
	    	}
	   }
	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Thumbnail for the photo button. inSampleSize 5 acts as 4 on decoders that round it down to a
	 * power of two, giving 1/16 of the pixels.
	 */
	private void showImageToView(String img_path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[1024 * 100];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inSampleSize = 5;
		options.inInputShareable = true;

		Bitmap bitMap = BitmapFactory.decodeFile(img_path, options);
		int degree = ImageUtils.readPictureDegree(img_path);
		if (degree != 0) {
			// 按照片方向旋转
			Bitmap newBitMap = ImageUtils.rotaingImageView(degree, bitMap);
			if (bitMap != null) {
				if (!bitMap.isRecycled()) {
					bitMap.isRecycled();
				}	
			}
			bitMap = newBitMap;
		}
		pub_img.setImageBitmap(bitMap);
	}
	
	/**
	 * Only gallery picks carry their URI in the result; for camera shots img_uri still holds the
	 * file set by takePhoto.
	 */
	private void doPhoto(int requestCode, Intent data) {

		if (requestCode == 2) { // 从相册取图片
			img_uri = data.getData();
			if (img_uri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	
	/**
	 * Resolves img_uri to a file path. Non-file URIs are looked up through the media DATA column;
	 * file URIs keep the rebuilt string minus its first eight characters.
	 */
	private void getPath() {
		String img_name = img_uri.getScheme() + "://" + img_uri.getAuthority()
				+ img_uri.getPath();
		img_path = null;
		if (img_name.indexOf("file://") == -1) {
			String[] pro = { MediaStore.Images.Media.DATA }; 
			Cursor cursor = managedQuery(img_uri, pro, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			img_path = cursor.getString(column_index);
			// The cursor comes from managedQuery, which ties it to the activity; it is closed here
			// only below API 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		} else {
			img_path = img_name.toString().substring(8);
		}

		// Only .png, .jpg and .gif endings, in all-lowercase or all-uppercase, get a preview;
		// anything else shows an error toast.
		if (null != img_path
				&& (img_path.endsWith(".png") || img_path.endsWith(".PNG")
						|| img_path.endsWith(".jpg")
						|| img_path.endsWith(".JPG")
						|| img_path.endsWith(".gif") || img_path
						.endsWith(".GIF"))) {

			showImageToView(img_path);
		}else
		{
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Always false, so the admin menu entry stays hidden and only the author sees the delete
	 * button.
	 */
	private boolean ifAdmin(){
			return false;
	
	}
	
	/**
	 * Chooses the screen state from ret: 0 (also the value when "ret" is missing) shows the reload
	 * button, 1 shows reply_box and 2 shows reply_box2. post_state is recorded so onResume can
	 * replay it.
	 */
	private void setBottom(JSONObject result){
		int ret=0;
		try {
			 ret=result.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(ret==0)
		{
			reload_img.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		else if(ret==1)
		{
			listview.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			post_state=1;
			reply_box.setVisibility(View.VISIBLE);
			reply_box2.setVisibility(View.GONE);
			showAnim(1);
		}
		else if(ret==2)
		{
			listview.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			post_state=2;
				reply_box.setVisibility(View.GONE);
				reply_box2.setVisibility(View.VISIBLE);
				showAnim(2);
		}
	}
	
	
	/**
	 * 0 shows a failure toast; any other value shows success and resets the photo button. Either
	 * way the quote target and hint are cleared.
	 */
	private void pubReplyShow(int r){
		if(r==0){
			Toast.makeText(PostDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
		}else
		{
			Toast.makeText(PostDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
			pub_img.setImageResource(R.drawable.postdetail_face_camera);
		}
		up_reply_id="0";
		up_list_id=-1;
		pub_content.setHint("");
	}
	
    /**
     * Saves the draft only when its trimmed length is above 10 or is 0. Typing "hello" therefore
     * keeps the previously saved draft, while clearing the box stores an empty one.
     */
    private TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content=pub_content.getText().toString().trim();
			if (content.length()>10||content.length()<=0) {
				SPUtils.putString(PostDetailActivity.this, "user_reply_content",content);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Handles the post menu; login is required first. Button 1 toggles collect locally and
	 * notifies the server, button 2 opens sharing, button 3 reports once (the label check stops
	 * repeats), and button 4 opens the admin page. The menu is dismissed after any tap.
	 */
	private View.OnClickListener popViewOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!checkLogin2()){
				postPopView.dismiss();
				return;
			}
			switch (v.getId()) {
			case R.id.pop_btn1:{
				if (is_collect==1) {
					postPopView.btn1.setText("收藏");
					Toast.makeText(PostDetailActivity.this, "已取消收藏", Toast.LENGTH_LONG).show();
					is_collect = 0;
				} else {
					postPopView.btn1.setText("已收藏");
					Toast.makeText(PostDetailActivity.this, "已收藏", Toast.LENGTH_LONG).show();
					is_collect = 1;
				}
				goCollect();
			}
				break;
			case R.id.pop_btn2:{
				Intent intent = new Intent(PostDetailActivity.this,PostShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", up_post_id);
				bundle.putString("title", postTitle);
				bundle.putString("head", postHead);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
			}
				break;
			case R.id.pop_btn3:{
				if(postPopView.btn3.getText().toString().equals("举报")){
				postPopView.btn3.setText("已举报");
				Toast.makeText(PostDetailActivity.this, "已举报", Toast.LENGTH_LONG).show();
				String url = "http://bbs.host-two.example/yunqi/api/complain.php";
				Map<String, String> params = new HashMap<String, String>();
				List<String> filesPath = new ArrayList<String>();
				params.put("user_id", qq_uid);
				params.put("to_user_id", postUid);
				params.put("post_id", up_post_id);
				params.put("title", postTitle);
				JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler();
				HttpUtils httpUtils = HttpUtils.getInstance(PostDetailActivity.this);
				httpUtils.doAsyncPost(url + "?mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this), params, filesPath, responseHandler);
				}
			}
				break;
			case R.id.pop_btn4:{
				Intent intent = new Intent(PostDetailActivity.this,MyBoxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://bbs.host-two.example/yunqi/ios2/admin_view.php?post_id="+up_post_id+"&admin_id="+yunqi_id+"&post_uid="+postUid+"&title="+postTitle);
				intent.putExtras(bundle);
				startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
			}
				break;
			}
			postPopView.dismiss();
		}
	};
		
		/**
		 * Slides the chosen bar up from the height of the myinner layout to its place over 500 ms;
		 * if that layout has not been measured, the height is 0 and it does not move.
		 */
		private void showAnim(int type){
		LinearLayout mainPage = (LinearLayout)findViewById(R.id.myinner);
			int h = mainPage.getMeasuredHeight();
			Animation anim = new TranslateAnimation(0.0f, 0.0f, h, 0.0f);
			anim.setDuration(500);
			if(type==1){
				reply_box.startAnimation(anim);
			}else{
				reply_box2.startAnimation(anim);
			}
		}

		
    /**
     * Fetches the post and its first reply page on a worker thread. The default endpoint is used
     * unless new replies were announced (message endpoint, newMsg set); a push launch overrides
     * both.
     */
    private void getPostMsg(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String posturl = "http://www.host-one.example/ios/api/adr_view.php?mobile=105&id="+up_post_id+"&limit=20&order="+order+"&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				if(newReplyNum>0){
					newMsg=true;
					posturl = "http://www.host-one.example/ios/api/adr_view_msg.php?mobile=105&id="+up_post_id+"&limit=20&order="+order+"&msg_id="+msg_id+"&visit_id="+qq_uid+"&msg_num="+newReplyNum+"&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				}
				if(fromJpush.equals("1")){
					LogUtils.i("cw_test", "push_view");
					posturl = "http://www.host-one.example/ios/api/adr_view_push.php?mobile=105&id="+up_post_id+"&limit=20&order="+order+"&version=" + AppUtils.getIntVersionName(PostDetailActivity.this);
				}
				LogUtils.i("cw_test", "获取url=="+posturl);
				JSONObject result = HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(posturl);
				// ret stays 1 when parsing fails, including when the request returned null, so
				// only an explicit 0 means deleted. A null result then leads to
				// GET_POST_MSG_FAILED.
				int ret=1;
				try {
					ret=Integer.parseInt(result.getString("ret"));
				} catch (Exception e1) {
					
				}
				if(ret==0){
					handler.sendEmptyMessage(GET_POST_IS_DELETE);
				}else{
					if(result!=null){
						final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						try {
							for (int i = 0; i < result.getJSONArray("reply").length(); i++) {
								list.add(result.getJSONArray("reply").getJSONObject(i));
							}
						  has_more = result.getInt("has_more");
						} catch (Exception e) {
						}
						// The list is built off the main thread but swapped in on it; this
						// Runnable is queued before the success message, so it runs first.
						handler.post(new Runnable() {
							@Override
							public void run() {
								reply_msg.clear();
								reply_msg.addAll(list);
							}
						});
					Message msg = Message.obtain();
					msg.what=GET_POST_MSG_SUCCESS;
					msg.obj=result;
					handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(GET_POST_MSG_FAILED);
					}
				}
			}
		}).start();
    }
    /**
     * Loads one page of replies using replyListUrl and cur. Page 1 replaces the list unless newMsg
     * is set; later pages append. For example, a tab tap loads page 1 and clears, then scrolling
     * loads page 2 and appends.
     */
    private void getReplyMsg(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result=HttpUtils.getInstance(PostDetailActivity.this).doSyncGet(replyListUrl+"&id="+up_post_id+"&page="+cur);
				LogUtils.i("cw_test", "getReplyMsg回帖="+replyListUrl+"&id="+up_post_id+"&page="+cur);
				if(result!=null){
					final boolean clearList = cur==1&&!newMsg;
					final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					try {
						for (int i = 0; i < result.getJSONArray("data").length(); i++) {
							list.add(result.getJSONArray("data").getJSONObject(i));
						}
					    
					    has_more = result.getInt("has_more");
					    curReplyNum = result.getInt("re_num");
					    adapter.setTotalNum(curReplyNum);
					} catch (Exception e) {
						
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(clearList){reply_msg.clear();}
							reply_msg.addAll(list);
						}
					});
					handler.sendEmptyMessage(GET_REPLY_MSG_SUCCESS);
				}else{
					handler.sendEmptyMessage(GET_REPLY_MSG_FAILED);
				}
			}
		}).start();
	}
		
	@SuppressWarnings("deprecation")
	private void setPostMsg(JSONObject result){
		DisplayImageOptions options = ImageUtils.getImageLoaderOptions(R.drawable.post_image_default);
		DisplayImageOptions m_options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
		ImageView head = (ImageView)postdetail_head.findViewById(R.id.poster_head);
		TextView nicknname= (TextView)postdetail_head.findViewById(R.id.poster_nickname);
		ImageView level= (ImageView)postdetail_head.findViewById(R.id.poster_level);
		TextView detail= (TextView)postdetail_head.findViewById(R.id.poster_detail);
		TextView city=(TextView)postdetail_head.findViewById(R.id.poster_city);
		TextView time= (TextView)postdetail_head.findViewById(R.id.post_time);
		TextView title =(TextView)postdetail_head.findViewById(R.id.post_title);
		reply_num= (TextView)postdetail_head.findViewById(R.id.reply_num);
		TextView friend= (TextView)postdetail_head.findViewById(R.id.friend);
		TextView delete= (TextView)postdetail_head.findViewById(R.id.delete);
		TextView reply= (TextView)postdetail_head.findViewById(R.id.reply);
		TextView fromqz= (TextView)postdetail_head.findViewById(R.id.post_from);
		TextView daren = (TextView)postdetail_head.findViewById(R.id.daren);
		reply.setVisibility(View.GONE);
		friend.setVisibility(View.GONE);
		try {
			postUid = result.getJSONObject("data").getString("user_id");
			postTitle = result.getJSONObject("data").getString("title");
			postHead = result.getJSONObject("data").getString("avatar");
			title.setText(result.getJSONObject("data").getString("title"));
			JSONArray daren_array = result.getJSONObject("data").optJSONArray("daren");
			// With no badge array, the level badge is shown, clamped to 1–20: level 0 uses lv1 and
			// 35 uses lv20. Otherwise the first badge's content is shown in its place.
			if (daren_array == null || daren_array.length() == 0) {
				int level_index = Integer.parseInt(result.getJSONObject("data").getString("level"));
				if (level_index < 1) {
					level_index = 1;
				} else if (level_index > 20) {
					level_index = 20;
				}
				level.setVisibility(View.VISIBLE);
				daren.setVisibility(View.GONE);
				// The level drawable is looked up by name, e.g. level 7 becomes
				// "myinfo_level_lv7".
				int rid=getResources().getIdentifier("myinfo_level_lv"+level_index, "drawable", "com.ci123.babyweekend");
				Resources r = getResources();  
				Bitmap bitMap = BitmapFactory.decodeResource(r, rid);  
				level.setImageBitmap(bitMap);
			} else {
				level.setVisibility(View.GONE);
				daren.setVisibility(View.VISIBLE);
				daren.setText(daren_array.optJSONObject(0).getString("content"));
			}
			String url = result.getJSONObject("data").getString("avatar");
			ImageLoader.getInstance().displayImage(url,head,m_options);
			String key = result.getJSONObject("data").getString("user_id");
			String name= result.getJSONObject("data").getString("nickname");
			String detail_str = result.getJSONObject("data").getString("age_str");
			String city_str =result.getJSONObject("data").getString("city");
			head.setTag(key);
			nicknname.setText(name);
			detail.setText(detail_str);
			city.setText(city_str);
			if(city_str.equals("")){city.setVisibility(View.GONE);}
			nicknname.setTag(key);
			detail.setTag(key);
			time.setText(result.getJSONObject("data").getString("show_date"));
			reply_num.setText(result.getJSONObject("data").getString("re_num"));
			// The reply count from the post seeds the adapter total; getReplyMsg later replaces it
			// with each page's "re_num".
			curReplyNum = Integer.parseInt(result.getJSONObject("data").getString("re_num"));
			adapter.setTotalNum(curReplyNum);
			if(!result.getJSONObject("data").getString("qz_name").equals("")){
				fromqz.setText("来自"+result.getJSONObject("data").getString("qz_name"));
				fromqz.setVisibility(View.VISIBLE);
			}
			if(is_collect==1){
				postPopView.btn1.setText("已收藏");
			}
			friend.setTag(result.getJSONObject("data").getString("user_id"));
			friend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String user_id =(String) ((TextView)v).getTag();
					((TextView)v).setText("已关注");
					goFriend(user_id);
				}
			});
			// The poster id is read from the header avatar's tag, two parents up from the delete
			// button.
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View third = (View)v.getParent();
					View second = (View)third.getParent();
					View posterHead = second.findViewById(R.id.poster_head);
					String puid =(String) posterHead.getTag();
					goDelete(v,puid);
				}
			});
			// Delete is offered only to the author (matching o_user_id) or an admin.
			if(ifAdmin()||yunqi_id.equals(result.getJSONObject("data").getString("o_user_id"))){delete.setVisibility(View.VISIBLE);}
			if(yunqi_id.equals(result.getJSONObject("data").getString("o_user_id"))&&newReplyNum==0){setHeadNavPosition();}
		
		JSONArray post_content = result.getJSONObject("data").getJSONArray("content");
		// Old body views are removed first, so a reload does not duplicate the content.
		this.post_content.removeAllViews();
		for (int i = 0; i < post_content.length(); i++) {
           final JSONObject obj_tmp=post_content.getJSONObject(i);
			if(obj_tmp.getInt("type")==1)
			{
				TextView t= new TextView(PostDetailActivity.this);
				t.setTextColor(Color.parseColor("#6D6153"));
				float scaleDensity=getResources().getDisplayMetrics().scaledDensity;
				t.setIncludeFontPadding(false);
				// Dividing by scaledDensity cancels the sp scaling, so the text is always 18dp. At
				// density 3 and a 1.1 font scale (scaledDensity 3.3), 54px becomes about 16.36sp,
				// which renders back to 54px.
				t.setTextSize(DensityUtils.dp2px(this, 18)/scaleDensity);
				t.setLineSpacing(1, 1.2f);
				if(obj_tmp.getInt("a")==1){
					t.setText(Html.fromHtml(obj_tmp.getString("content")));
					t.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = t.getText();
	                if (text instanceof Spannable) {
	                     int end = text.length();
	                 Spannable sp = (Spannable) t.getText();
	                 URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	                 // clearSpans drops every span from the HTML, then each URLSpan range gets a
	                 // MyURLSpan, so link taps go through this activity.
	                 SpannableStringBuilder style = new SpannableStringBuilder(
	                                    text);
	                 style.clearSpans();
	                 for (URLSpan urlSpan : urls) {
	                     MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
	                     style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
	                               sp.getSpanEnd(urlSpan),
	                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	               }
	              t.setText(style);
	               }
					this.post_content.addView(t);
				}else
				{
					// Blocks whose text trims to empty are skipped; text with "[" goes through the
					// emoticon converter.
					Spanned spanned =Html.fromHtml(obj_tmp.getString("content"));
					String txt=spanned.toString().trim();
					if(txt.length()>0){
						if (txt.contains("[")) {
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, txt, 1);
							t.setText(spannableString);
						} else {
							t.setText(Html.fromHtml(obj_tmp.getString("content")));
						}
						this.post_content.addView(t);
					}
				}
			}
			else if(obj_tmp.getInt("type")==2)
			{
				ImageView iv = new ImageView(PostDetailActivity.this);
				
				// A width or height of 0 keeps default layout params. A 24×24 image is drawn at
				// 30dp square, like an emoticon.
				if (!((obj_tmp.getInt("width")==0)||(obj_tmp.getInt("height")==0)))
				{	
					if ((obj_tmp.getInt("width")==24)&&(obj_tmp.getInt("height")==24)) {
						LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 30),DensityUtils.dp2px(this, 30));
						iv.setLayoutParams(p);
					} else {
					int img_width = obj_tmp.getInt("width");
					int img_height = obj_tmp.getInt("height");
					// Keeps the aspect ratio at full usable width, multiplying before dividing in
					// integers: with screenWidth 990, a 600×400 image gets a height of 990·400/600
					// = 660.
					int height = screenWidth * img_height / img_width;
					LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(screenWidth,height);
					p.setMargins(0, DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10));
					iv.setLayoutParams(p);
					iv.setScaleType(ScaleType.FIT_XY);
				    }
				  }
				ImageLoader.getInstance().displayImage(obj_tmp.getString("big"), iv, options);
				// Each body image URL goes into both the shared static list and the private copy,
				// in body order, so share can use the first one.
				items.add(obj_tmp.getString("big"));
				itemsCopy.add(obj_tmp.getString("big"));
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							openImage(obj_tmp.getString("big"),1);
						} catch (JSONException e) {
						}
					}
					
				});
				this.post_content.addView(iv);
			}else if(obj_tmp.getInt("type")==3){
				final ImageView image_1 = new ImageView(PostDetailActivity.this);
				ImageLoader.getInstance().loadImage(obj_tmp.getString("img"), new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Banner width is two thirds of the usable width, e.g. 990/3·2 = 660; a
						// 300×150 bitmap then gets a height of 150·660/300 = 330.
						int img_width = screenWidth/3*2;
						int img_height = loadedImage.getHeight();
						int height = img_height * img_width / loadedImage.getWidth();
						LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(img_width,height);
						p.setMargins(0, DensityUtils.dp2px(PostDetailActivity.this, 10), 0, DensityUtils.dp2px(PostDetailActivity.this, 10));
						p.gravity=Gravity.CENTER;
						image_1.setLayoutParams(p);
						image_1.setScaleType(ScaleType.FIT_XY);
						image_1.setImageBitmap(loadedImage);
					}
				});
				// The href's action marker picks the target: another post detail (request code 3),
				// an in-app page, or the external browser. Any other href leaves the image without
				// a click action.
				final String href=obj_tmp.getString("href");
				if (href.indexOf("goto_postdetail")!=-1) {
					image_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle=new Bundle();
							String post_id = "";
							// The post id is taken from the "id=" parameter of the query; a link
							// ending "?action=goto_postdetail&id=123" yields "123".
							String[] postStrings = href.substring(href.indexOf("?")+1, href.length()).split("&");
							for (int i = 0; i < postStrings.length; i++) {
								if (postStrings[i].trim().startsWith("id=")) {
									post_id = postStrings[i].trim().substring(3,postStrings[i].length());
								}
							}
							Intent intent1 = new Intent(PostDetailActivity.this,PostDetailActivity.class);
							bundle.putString("post_id", post_id);
							intent1.putExtras(bundle);
							startActivityForResult(intent1, 3);
							overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
						}
					});
				}else if(href.indexOf("goto_myinner")!=-1){
					image_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle=new Bundle();
							Intent intent1 = new Intent(PostDetailActivity.this,MyBoxActivity.class);
							// Drops the action marker and the separator before it:
							// "…?a=1&action=goto_myinner" becomes "…?a=1".
							bundle.putString("url", href.substring(0, href.indexOf("action=goto_myinner")-1));
							intent1.putExtras(bundle);
							startActivity(intent1);
							overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
						}
					});
				}else if(href.indexOf("goto_box")!=-1){
					image_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle=new Bundle();
							Intent intent1 = new Intent(PostDetailActivity.this,MyBoxActivity.class);
							bundle.putString("url", href.substring(0, href.indexOf("action=goto_box")-1));
							intent1.putExtras(bundle);
							startActivity(intent1);
							overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
						}
					});
				}else if(href.indexOf("goto_innerweb")!=-1){
					image_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle=new Bundle();
							Intent intent1 = new Intent(PostDetailActivity.this,MyBoxActivity.class);
							bundle.putString("url", href.substring(0, href.indexOf("action=goto_innerweb")-1));
							intent1.putExtras(bundle);
							startActivity(intent1);
							overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
						}
					});
				}else if(href.indexOf("goto_out")!=-1){
					image_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(href);
							Intent it  = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(it);
							overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
						}
					});
				}
				this.post_content.addView(image_1);
			}else if(obj_tmp.getInt("type")==4){
				LogUtils.i("demo1", "显示视频结果是");
				FrameLayout frameLayout = new FrameLayout(PostDetailActivity.this);
				// The video block is a fixed 200dp high and stacks the thumbnail, a translucent
				// dark layer and a centered play icon; no click handler is attached.
				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(screenWidth,DensityUtils.dp2px(PostDetailActivity.this, 200));
				p.setMargins(0, DensityUtils.dp2px(PostDetailActivity.this, 10), 0, DensityUtils.dp2px(PostDetailActivity.this, 10));
				frameLayout.setLayoutParams(p);
				ImageView img = new ImageView(PostDetailActivity.this);
				FrameLayout.LayoutParams p2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
				img.setLayoutParams(p2);
				img.setScaleType(ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(obj_tmp.getString("spic"), img, options);
				View view = new View(PostDetailActivity.this);
				FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(p3);
				view.setBackgroundColor(Color.parseColor("#60000000"));
				ImageView play = new ImageView(PostDetailActivity.this);
				FrameLayout.LayoutParams p4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				p4.gravity = Gravity.CENTER;
				play.setLayoutParams(p4);
				play.setScaleType(ScaleType.FIT_XY);
				play.setImageResource(R.drawable.postdetail_play);
				frameLayout.addView(img);
				frameLayout.addView(view);
				frameLayout.addView(play);
				this.post_content.addView(frameLayout);
			}
		}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Called once per successful post load, after the body is built.
		listview.addHeaderView(postdetail_head);
		listview.addFooterView(postdetail_foot);
		listview.setAdapter(adapter);
	}

	/**
	 * Opens the full-screen image viewer with the URL and a type code; login is required first.
	 */
	public void openImage(String url,int type){
		if(!checkLogin2()){
			return;
		}
		Intent viewImageIntent = new Intent(this,ImageShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("type", type);
		viewImageIntent.putExtras(bundle);
		startActivity(viewImageIntent);
		overridePendingTransition(R.anim.zoom_in_pre,
						R.anim.zoom_out_pre);
	}
	/**
	 * Sends the reply as a multipart POST. Text and quote target are captured into params first,
	 * then the shared target fields are reset so the next reply starts clean. crc_qq is left out
	 * of the logged copy. An attached photo goes in filesPath.
	 */
	private void toUploadFile(){
		up_content=pub_content.getText().toString();
        Map<String, String> params=new HashMap<String, String>();
        params.put("user_id", qq_uid);
        params.put("post_id", up_post_id);
        params.put("to_reply_id", new String(up_reply_id));
        params.put("to_reply_step", up_lou_num);
        params.put("site", "2");
        params.put("content",  new String(up_content));
		params.put("crc_qq", crc_qq);
		params.put("mobile", "105");
		up_reply_id="0";	
		up_lou_num="0";
		up_content="";
		up_list_id=-1;
        Map<String, String> logParams=new HashMap<String, String>(params);
        logParams.remove("crc_qq");
        LogUtils.i("cw_test", logParams.toString());
        List<String> filesPath=new ArrayList<String>();
        if(img_path!=null&&img_path.length()>0){
        	filesPath.add(img_path);
        }
        // Both callbacks clear the attachment. Success with ret 1 records "last_action"; a
        // rejection or failure sends message 111 to handler2 with the server msg_id or 0.
        JsonHttpResponseHandler responseHandler=new JsonHttpResponseHandler() {
        	@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				img_uri=null;
				img_path=null;
				if (statusCode == 200) {
					int ret = response.optInt("ret");
					int msg_id = response.optInt("msg_id");
					if (ret == 1) {
						Date date = new Date(System.currentTimeMillis());
						SPUtils.putString(PostDetailActivity.this, "last_action", String.valueOf(date.getTime()));
					} else {
						Message message = Message.obtain();
						message.what = 111;
						message.obj = msg_id;
						handler2.sendMessage(message);
					}
				}
			}
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			Throwable e, JSONObject errorResponse) {
        		super.onFailure(statusCode, headers, e, errorResponse);
				Message message = Message.obtain();
				message.what = 111;
				message.obj = 0;
				handler2.sendMessage(message);
				img_uri=null;
				img_path=null;
        	}
        };
        HttpUtils.getInstance(PostDetailActivity.this).doAsyncPost(requestURL + "?mobile=105&version=" + AppUtils.getIntVersionName(PostDetailActivity.this), params, filesPath,responseHandler);
	}
	// 帖子正文中链接的点击处理
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
            mUrl = url;
        }
		 @Override
	        public void onClick(View widget) {
			 if(mUrl.contains("action=goto_postdetail")){
				 String[] postStrings = mUrl.split("=");
				 Intent intent = new Intent(PostDetailActivity.this,PostDetailActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("post_id", postStrings[1]);
				 intent.putExtras(bundle);
				 startActivityForResult(intent, 3);
				 overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
			 }else if(mUrl.contains("action=goto_out")){
				 	Intent intent = new Intent(); 
			        	  intent.setAction(Intent.ACTION_VIEW);    
			        	  Uri content_url = Uri.parse(mUrl);
			        	  intent.setData(content_url);
			        	  startActivity(intent);
			 }else{
				 Intent intent = new Intent(PostDetailActivity.this,MyBoxActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("url", mUrl);
				 bundle.putString("title", "");
				 intent.putExtras(bundle);
				 startActivity(intent);
				 overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
			 }
	        }
	}
	
	
}
