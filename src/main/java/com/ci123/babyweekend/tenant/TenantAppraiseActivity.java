/*
 * Lets the user rate a store with stars, write a comment of at least five characters and attach up
 * to three photos, then posts everything to the server. The photo selection lives in SPUtils under
 * the key "comment_publish_selected_images", and loadData copies it into picList and redraws the
 * thumbnails. The camera path, the NewImagePicker path and the thumbnail remove/replace dialog all
 * write to that stored list first, then call loadData. The stored list is removed in onDestroy,
 * and the result code set in onBackPressed tells the caller whether the comment was accepted.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.newimagepicker.NewImagePicker;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyRatingBar;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评价商户界面
 *
 */
public class TenantAppraiseActivity extends SwipeBaseActivity implements View.OnClickListener,MyRatingBar.MyRatingBarChangeListener {

	/**
	 * Folder under external storage where camera shots are written; takePhoto creates it if it
	 * does not exist.
	 */
	private static final String FOLDER_NAME = "/babyweekend/camera";
	public static final int MAX_NUM = 3;
	private Activity activity;
    private ImageView back;

	private String orderId = "0";	
	private String storeID = "0";	
    private int commentScore = 0; //默认为0
    private int resCode = 0;
    /**
     * Set before the request is posted and cleared in each response callback, so a second tap on
     * submit only shows a toast and does not send a duplicate comment.
     */
    private boolean isSending = false;
    /**
     * In-memory copy of the stored selection, holding local file paths; it is uploaded with the
     * comment and holds at most MAX_NUM entries after loadData.
     */
    private List<String> picList = new ArrayList<String>();
    /**
     * Side length in pixels of each square thumbnail and of the camera button, set in initView.
     */
    private int picW = 0;
    private int minTextNum = 5; //最少多少个字
	/**
	 * Index of the thumbnail being replaced by a new camera shot; -1 means a new shot is appended
	 * instead.
	 */
	private int chageImagePos=-1;

	
	private Button btCommentSubmit;
	private TextView tvCommentTitle;
	private MyRatingBar msvStar;
	private ImageView ivActPic;//活动图片
	private TextView tvActTitle;//活动标题
	private EditText etCommentContent;//评论内容
	private LinearLayout llPhotos;//选择的图片
	private LinearLayout llCommentPics; //评价界面选择图片
	private ImageView ivCamera;//摄像
	private LinearLayout llLeftTextLength;
	private TextView tvLeftTextLength;
	private ProgressDialog progressDialog;
    private DisplayImageOptions options;

	//成功拍照后的图片地址
	private Uri mPhotoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_appraise);

	    options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);//加载图片的config
		initView();

	}
	
	private void initView(){
		activity = this;
	    progressDialog = new ProgressDialog(activity);
		// Scales a 134 px cell from a 720 px-wide design to the real screen, e.g. a 1080 px screen
		// gives 1080*134/720 = 201 px.
		picW = (DeviceUtils.getScreenWidth(activity)*134)/720;
		
		tvCommentTitle = (TextView) findViewById(R.id.tv_comment_title);
		back = (ImageView) findViewById(R.id.back);		
		ivActPic = (ImageView) findViewById(R.id.iv_act_pic);
		tvActTitle = (TextView) findViewById(R.id.tv_act_title);
		msvStar = (MyRatingBar) findViewById(R.id.msv_star);
		msvStar.setOnMyRatingBarChangedListener(this);
		etCommentContent = (EditText) findViewById(R.id.et_comment_content);
		btCommentSubmit = (Button) findViewById(R.id.bt_comment_submit);
		llPhotos = (LinearLayout) findViewById(R.id.ll_photo);
		llCommentPics = (LinearLayout) findViewById(R.id.ll_comment_pics);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		llLeftTextLength = (LinearLayout) findViewById(R.id.ll_tenant_text_length);
		tvLeftTextLength = (TextView) findViewById(R.id.tv_tenant_text_length);
		
		//初始化
		storeID = getIntent().getStringExtra("store_id");
		// Store picture URL and title come from the starting Intent and are only displayed.
		String stroePic = getIntent().getStringExtra("store_pic");
		String storeTitle = getIntent().getStringExtra("store_title");

        ImageLoader.getInstance().displayImage(stroePic, ivActPic, options);
		tvActTitle.setText(storeTitle);
		
		back.setOnClickListener(this);
		btCommentSubmit.setOnClickListener(this);
		ivCamera.setOnClickListener(this);

		// The camera button uses the same square size as the thumbnails so they line up in one
		// row.
		ivCamera.getLayoutParams().width = picW;
		ivCamera.getLayoutParams().height = picW;
		ivCamera.requestLayout();

		//评论界面
		tvCommentTitle.setText("评价");
		etCommentContent.setHint("写点心得吧~价格合适吗，服务周到吗，宝宝喜欢吗？想说啥说啥~");
		llCommentPics.setVisibility(View.VISIBLE);
		tvLeftTextLength.setText(""+minTextNum);
		
		etCommentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw length, including spaces, so the hint can hide while
				// sendUserComment still rejects text whose trimmed length is under 5; e.g. "ab"
				// shows 3 left.
				int leftTextNum = minTextNum - s.length();
				if (leftTextNum > 0) {
					tvLeftTextLength.setText(""+leftTextNum);
					llLeftTextLength.setVisibility(View.VISIBLE);
				}else {
					llLeftTextLength.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		//商户评价的提交
		case R.id.bt_comment_submit:
			sendUserComment();
			break;
		case R.id.iv_camera:
			openAddPhoto();
			break;
		}
	}

	/**
	 * Checks in order: a request in flight, a missing rating, then content shorter than minTextNum
	 * after trimming; only after all three pass is the request sent.
	 */
	private void sendUserComment(){
		if (isSending) {
			Toast.makeText(activity, "正在提交中！请稍等...", Toast.LENGTH_SHORT).show();			
			return;
		}
		String content = etCommentContent.getText().toString().trim();
		if (commentScore==0) {
			//请选择评分			
			Toast.makeText(activity, "您还没有评分！", Toast.LENGTH_SHORT).show();			
			return;
		}
		if (content.length()<minTextNum) {
			Toast.makeText(activity, "内容不能少于5个字！", Toast.LENGTH_SHORT).show();			
    		return;				
		}					
		// Set before the async call so taps made while the request is running are refused.
		isSending = true;
		progressDialog.setMessage("正在提交中...");
        progressDialog.show();
		// User id and crc_qq come from preferences and fall back to "0" when absent.
		String userID = SPUtils.getString(activity, "user_id", "0");
		String crcqq = SPUtils.getString(activity, "crc_qq", "0");
		String url =  "https://www.app-host.example/ios/weekend/user_comment_v25.php?mobile=105&version="+AppUtils.getIntVersionName(activity);		
		Map<String, String> content_params = new HashMap<String,String>();
		content_params.put("user_id", userID);
		content_params.put("crc_qq", crcqq);
		content_params.put("store_id", storeID);
		content_params.put("content", content);
		content_params.put("score", commentScore+"");
		//3为商户评论
		content_params.put("type", "3");
		//新增评论
		HttpUtils.getInstance(activity).doAsyncPost(url, content_params, picList, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Resets the in-flight flag and closes the dialog before anything else, so a later
				// submit is possible whatever the server replied.
				isSending = false;
				progressDialog.dismiss();
				if (response != null) {
					int retCode = response.optInt("ret");
					String msg = response.optString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					// Only ret == 1 counts as success; resCode becomes 1 so onBackPressed returns
					// it to the caller. Any other ret keeps the screen open with the server's
					// message shown.
					if (retCode==1) {
						//回到上一个页面
						resCode=1;
						onBackPressed();
					}
				}else {
					Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();						
				}				
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure with a non-JSON body shows the raw response text as the toast.
				isSending = false;
				progressDialog.dismiss();
				Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();					
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failure with a JSON body shows a fixed message instead of the body.
				isSending = false;
				progressDialog.dismiss();
				Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
		
	}
	
	@Override
	public void onChanged(MyRatingBar mRatingBar, int rateStar) {
		// Stores the star count from MyRatingBar; while it is still 0, sendUserComment refuses to
		// submit.
		commentScore = rateStar;
	}

    
	/**
	 * 打开添加照片
	 */
	private void openAddPhoto() {
		// With fewer than three photos, the user chooses between camera and album.
		if (picList.size()<3) {
            final String[] items = new String[] {"拍照获取", "从相册选取"};
            MyDialog mydialog = new MyDialog(activity,R.style.MyDialog);
            mydialog.setMyItems(items);
            mydialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (position == 0) {
                        takePhoto();
                    } else if (position == 1) {
                        pickPhoto();
                    }
                }
            });
            mydialog.show();
		}else{
			// With three photos already chosen, only the album picker opens, so the selection can
			// be changed there.
			pickPhoto();
		}
	}
	
	/**
	 * 拍照
	 */
	private void takePhoto() {
        if (SDCardUtils.isSdcardExisting()){
            //拍照
            String imageName = String.valueOf(System.currentTimeMillis());
            // The shot is written to a file named by the current time in milliseconds, so each
            // capture gets its own name.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File fielDir = new File(Environment.getExternalStorageDirectory()
                    + FOLDER_NAME);
            if (!fielDir.exists()) {
                fielDir.mkdirs();
            }
            File file = new File(fielDir.getAbsoluteFile(), imageName + ".jpg");
            Uri uri = Uri.fromFile(file);
            // Kept in a field because the camera result Intent is not read; onActivityResult takes
            // the path from here.
            mPhotoUri = uri;
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 is handled by the camera branch of onActivityResult.
            startActivityForResult(intent, 1);
        }else {
            ToastUtils.showToast(this, "内存卡不存在", true);
        }
		
	}

	
	/**
	 * 从相册中选择图片
	 */
	private void pickPhoto() {
        //相册选择图片
        Intent intent = new Intent(this, NewImagePicker.class);
        // The picker gets the same preference key, so its selection ends up in the list that
        // loadData reads.
        intent.putExtra("MAX", MAX_NUM);
        intent.putExtra("key", "comment_publish_selected_images");
        intent.putExtra("from", "comment_publish");
        // Request code 2 is handled in onActivityResult; the list is only reloaded when the picker
        // returns result code 11.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Camera return: replace the photo at chageImagePos when it is valid, otherwise append
    	// while under MAX_NUM; either change is saved to preferences before the reload.
    	if (requestCode == 1) { //拍照
			// With no pending photo URI there is nothing to add, so any pending replacement index
			// is cleared as well.
			if (null == mPhotoUri) {
				chageImagePos = -1;
				return;
			}
			// The bounds check guards against the list having shrunk since the thumbnail was
			// tapped; the index is reset even when the shot was cancelled.
			if (chageImagePos>=0) {//替换一张图片
				if (resultCode == RESULT_OK) {
					if(picList.size()>chageImagePos&&chageImagePos>=0){
						LogUtils.i("xys","返回的item:"+chageImagePos);
						picList.remove(chageImagePos);
						picList.add(chageImagePos,mPhotoUri.getPath());
						SPUtils.saveSelectedImags(activity, "comment_publish_selected_images", picList);
					}
				} 
				chageImagePos = -1;
			}else
			if (picList.size()<MAX_NUM) {
				 // A cancelled capture adds nothing, but the scan broadcast and reload below still
				 // run.
				 if (resultCode == RESULT_OK) {
					 picList.add(mPhotoUri.getPath());
					 SPUtils.saveSelectedImags(activity, "comment_publish_selected_images", picList);
				 }
			}
	        //通知系统相册更新
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        // Asks the media scanner to index the new file so it can appear in the gallery.
	        Uri uri = mPhotoUri;
	        intent.setData(uri);
	        sendBroadcast(intent);
	        loadData();

		   }else if(requestCode == 2){ //返回的相册的照片
			// Result code 11 from NewImagePicker means the stored selection may have changed;
			// other codes leave the current thumbnails in place. Request code 3 below also just
			// reloads.
			if (resultCode == 11) {
				loadData();
			}
		}else if(requestCode == 3){
			loadData();
		}
	}
	
	/**
	 * 加载拍摄或相册选择的数据
	 */
	private void loadData(){
		 // Preferences are read back and copied into picList, so the list and the row of
		 // thumbnails always match what was stored.
		 List<String> temp_pics = SPUtils.getSeletedImages(activity, "comment_publish_selected_images");
		 picList.clear();
		 picList.addAll(temp_pics);
		 llPhotos.removeAllViews();
		 if(picList.size()>0){
			 // The loop stops at MAX_NUM even if the stored list is longer.
			 for (int i = 0; i < picList.size()&&i<MAX_NUM; i++) {
				 ImageView iv = new ImageView(activity);
				 iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picW,picW);
				 params.setMargins(0,0,DensityUtils.dp2px(activity,6),0);
				 iv.setLayoutParams(params);
				 // The tag holds the list index, which imageClick reads to remove or replace the
				 // right photo.
				 iv.setTag(i);
                 // Paths are stored without a scheme, so a file prefix is added for the image
                 // loader.
                 ImageLoader.getInstance().displayImage("File:/" + picList.get(i), iv);
				 llPhotos.addView(iv);
				 iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imageClick((ImageView)v);						
					}
				});				
			 }
		 }

	}
	
	private void imageClick(final ImageView iv){
        final String[] items = new String[] {"移除照片","拍照获取","从相册选取"};
        MyDialog mydialog = new MyDialog(activity,R.style.MyDialog);
        mydialog.setMyItems(items);
        mydialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                if (position == 0) {
                    // Option 0 removes the photo at the tag index, saves the shorter list, and
                    // rebuilds the row so the tags match the new positions.
                    int viewID = Integer.parseInt(iv.getTag().toString());
                    if(viewID>=0&&viewID<picList.size()){
                        picList.remove(viewID);
                        SPUtils.saveSelectedImags(activity, "comment_publish_selected_images", picList);
                        loadData();
                    }
                }else if(position==1){
                	
                	// Option 1 records which photo to replace before starting the camera;
                	// onActivityResult then swaps that entry instead of appending.
                	chageImagePos = Integer.parseInt(iv.getTag().toString());
                	LogUtils.i("xys","点击的item:"+chageImagePos);
                	takePhoto();
                } else if (position == 2) {
                    pickPhoto();
                }
            }
        });
        mydialog.show();

	}
	
    @Override
	public void onBackPressed(){
		// The comment is finished or abandoned here, so the selection is dropped; resCode is 1
		// only after a successful submit, 0 otherwise.
		picList.clear();
		setResult(resCode);
	    finish();
	    overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

	@Override
	protected void onDestroy() {
		// Clears the stored selection so the next comment screen does not start with these photos.
		SPUtils.removeSelectedImags(activity, "comment_publish_selected_images");
		super.onDestroy();
	}


	
}
