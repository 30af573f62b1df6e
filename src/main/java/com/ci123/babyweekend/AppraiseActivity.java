/*
 * Collects either a consultation question or a scored review for an activity order, with optional
 * photos, videos and a store, and posts it as one multipart request. initView builds the screen
 * from intent extras and sets up a four-column media grid. The grid's add tile opens a video/photo
 * chooser. The chooser asks for storage permission, the permission callback opens the gallery, and
 * onActivityResult appends the picks to mediaList. Videos over the size limit are compressed on a
 * worker thread and handed back to the main-thread handler, which swaps in the compressed path.
 * sendUserComment checks the input, uploads the adapter's media paths and records success in
 * resCode, which is returned when the screen closes.
 */
package com.ci123.babyweekend;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adapter.MediaAdapter;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.localmedia.Media;
import com.ci123.babyweekend.newimagepicker.NewImagePicker;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements its own click, star and permission callbacks, so the view and star listeners
 * registered in initView come back to this instance.
 */
public class AppraiseActivity extends BaseActivity implements View.OnClickListener, MyStarView.OnStarItemClickListener, EasyPermission.PermissionCallback {
    /**
     * Activity request codes: REQUEST_CODE_SUCCESS marks the return from the success screen and
     * REQUEST_CODE_location the return from store search. Gallery picks use 65296 and 65297
     * instead, set in onPermissionGranted and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO = 23;
    private static final int REQUEST_CODE_VIDEO = 24;
    private static final int REQUEST_CODE_SUCCESS = 25;
    private static final int REQUEST_CODE_location = 1;
    private static final String FOLDER_NAME = "/babyweekend/camera";
    private Uri mPhotoUri;
    private ImageView back;
    private Activity activity;
    private TextView itemName, itemSub, price;
    private RecyclerView imgList;
    private MediaAdapter adapter;
    private List<Media> mediaList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private View videoBg;
    private ImageView videoPlay, videoShow;
    private LinearLayout videoProgress;
    private FrameLayout videoBox;
    /**
     * Edge length in px of one grid cell, computed in initView. It sizes the add button and gives
     * the grid height for one or two rows.
     */
    private int cellHeight;
    private DisplayImageOptions options;
    private Button btCommentSubmit;
    private EditText etCommentContent;
    private TextView infoBtn;
    private LinearLayout llCommentPics, btnStore, storeBox, photoBox;
    private HorizontalScrollView photoScroll;
    private RelativeLayout rlCommentStar;
    private ImageView storeImg, storeBoxClose;

    private TextView storeName, storeArea;
    private MyStarView msvStar;
    private RCImageView imgItem;
    private ImageView add;
    private ImageView photoBtn, videoBtn;
    private ScrollView scrollView;
    private int storeId;

    /**
     * These defaults are overwritten by intent extras in initView, and getStringExtra yields null
     * when an extra is absent.
     */
    private String orderId = "0";
    private String actId = "0";
    /**
     * Stays 0 until a star is tapped, and sendUserComment refuses a review (type 2) while it is 0.
     */
    private int commentScore = 0;
    /**
     * 1 means a consultation question, with the star row hidden and a question hint. Any other
     * value shows the star row and the review hint.
     */
    private int commentType = 1;
    /**
     * Passed to setResult when the screen closes. It is set to 1 only after the server answers
     * with ret == 1.
     */
    private int resCode = 0;
    /**
     * Set before the upload starts and cleared in both response callbacks, so a second submit in
     * between only shows a toast.
     */
    private boolean isSending = false;
    /**
     * Only ever saved empty on close, which clears the stored image selection under the picker
     * key.
     */
    private List<String> picList = new ArrayList<>();

    /**
     * Form fields of the last submit. It is kept as a field so that closing the store box can
     * blank store_id in it.
     */
    private Map<String, String> map;
    private int screenW = 0;
    public static final int MAX_NUM = 3;
    private int picW = 0;
    private String outPath = null;
    private int videoStep = 0;
    private Media tmp;
    /**
     * Maps each compression output path to the Media item that should take it, because the handler
     * only receives the path in its message.
     */
    private Map<String, Media> compressing = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);

        options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        initView();
    }

    /**
     * Order matters here: activity must be set before the dialog and size helpers use it, and the
     * add tile must be in mediaList before the adapter is attached.
     */
    private void initView() {
        activity = this;
        progressDialog = new ProgressDialog(activity);
        screenW = DeviceUtils.getScreenWidth(activity);
        picW = DensityUtils.dp2px(activity, 60);

        back = (ImageView) findViewById(R.id.back);
        btnStore = (LinearLayout) findViewById(R.id.store_btn);
        storeImg = (ImageView) findViewById(R.id.store_img);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        storeName = (TextView) findViewById(R.id.store_name);
        storeBox = (LinearLayout) findViewById(R.id.store_box);

        storeBoxClose = (ImageView) findViewById(R.id.store_box_close);
        storeBoxClose.setOnClickListener(this);
        storeArea = (TextView) findViewById(R.id.store_area);

        btnStore.setOnClickListener(this);

        imgItem = (RCImageView) findViewById(R.id.img_item);
        add = (ImageView) findViewById(R.id.img_add);
        add.setOnClickListener(this);
        imgList = (RecyclerView) findViewById(R.id.img_list);//图片布局

        //GridLayoutManager,代表列数
        imgList.setLayoutManager(new GridLayoutManager(activity, 4));
        FrameLayout.LayoutParams layoutParams;

        //每格边长：屏宽减去边距后四等分
        cellHeight = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 40)) / 4;
        // For example, a 1080 px screen at density 3 gives (1080 - 120) / 4 = 240 px, and the add
        // button becomes a 240 px square.
        layoutParams = (FrameLayout.LayoutParams) add.getLayoutParams();
        layoutParams.width = layoutParams.height = cellHeight;

        // Taps are dispatched on the item's type. Images open the full-screen viewer with every
        // media URL and the tapped index, videos open the player with their stored size, and the
        // add tile opens the chooser.
        adapter = new MediaAdapter(imgList, mediaList, 4, new MediaAdapter.OnMediaClickImpl() {
            @Override
            public void onClick(MediaAdapter adapter, int position) {
                super.onClick(adapter, position);
                Media media = adapter.getMediaList().get(position);
                if (media.getType() == Media.TYPE_IMAGE) {
                    Intent intent = new Intent(activity, ImageShowActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("pathList", (ArrayList<String>) adapter.getMediaUrls());
                    intent.putExtra("type", 0x302);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else if (media.getType() == Media.TYPE_VIDEO) {
                    Intent intent = new Intent(activity, VideoViewActivity.class);
                    intent.putExtra("url", media.getPath());
                    intent.putExtra("width", media.getVideoWidth());
                    intent.putExtra("height", media.getVideoHeight());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else if (media.getType() == Media.TYPE_OTHER) {
                    openAddPhoto();
                }
            }
        }, null);

        // Resizes the grid to one row plus 10 dp for up to four items, and to two rows plus 20 dp
        // otherwise. With cellHeight 240 and density 3 that is 270 or 540 px.
        adapter.setOnDataSetChangedListener(new MediaAdapter.OnDataSetChangedListener() {
            @Override
            public void onChanged(List<Media> mediaList, int size) {
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) imgList.getLayoutParams();
                if (size <= 4) {
                    layoutParams1.height = cellHeight + DensityUtils.dp2px(activity, 10);
                } else {
                    layoutParams1.height = cellHeight * 2 + DensityUtils.dp2px(activity, 20);
                }
            }
        });
        // The list starts with only the add tile, whose path is the drawable id as text.
        // addPosition records where that tile sits so that later results can replace it.
        mediaList.add(new Media("" + R.drawable.post_img_add, Media.TYPE_OTHER));
        adapter.setAddPosition(0);
        imgList.setAdapter(adapter);

        //得到传过来的值
        String act_pic = getIntent().getStringExtra("act_pic");
        String act_title = getIntent().getStringExtra("act_title");
        String act_ticket = getIntent().getStringExtra("act_ticket");
        String act_price = getIntent().getStringExtra("act_price");
        // The placeholder shows until Glide has loaded the activity picture.
        Glide.with(imgItem).load(act_pic).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(imgItem);

        itemName = (TextView) findViewById(R.id.text_item_name);
        itemSub = (TextView) findViewById(R.id.text_item_sub);
        price = (TextView) findViewById(R.id.text_price);
        itemName.setText(act_title);
        itemSub.setText(act_ticket);
        act_price = "¥ " + act_price;
        price.setText(act_price);

        msvStar = (MyStarView) findViewById(R.id.score);
        msvStar.setOnStarItemClickListener(this);

        etCommentContent = (EditText) findViewById(R.id.et_comment_content);
        infoBtn = (TextView) findViewById(R.id.info_btn);
        btCommentSubmit = (Button) findViewById(R.id.bt_comment_submit);

        rlCommentStar = (RelativeLayout) findViewById(R.id.rl_comment_tar);
        llCommentPics = (LinearLayout) findViewById(R.id.ll_comment_pics);

        videoBox = (FrameLayout) findViewById(R.id.video_box);
        videoPlay = (ImageView) findViewById(R.id.video_play);
        videoShow = (ImageView) findViewById(R.id.video_show);
        videoProgress = (LinearLayout) findViewById(R.id.video_progress);
        videoBg = findViewById(R.id.video_bg);

        // Read after the views are bound. comment_type falls back to 1 when the extra is missing.
        orderId = getIntent().getStringExtra("order_id");
        actId = getIntent().getStringExtra("act_id");
        commentType = getIntent().getIntExtra("comment_type", 1);

        back.setOnClickListener(this);

        infoBtn.setOnClickListener(this);

        if (commentType == 1) {
            etCommentContent.setHint("欢迎咨询，请填写您的问题~");
            rlCommentStar.setVisibility(View.GONE);
        } else {
            etCommentContent.setHint("写点心得吧~价格合适吗，服务周到吗，宝宝喜欢吗？想说啥说啥~");
            rlCommentStar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Routes clicks from the views that registered this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.bt_comment_submit:
                sendUserComment();
                break;
            case R.id.store_btn:
                // Store search reports back with result code 1 and the store's id, name, area and
                // pic, which onActivityResult shows in the store box.
                Intent intent1 = new Intent(activity, StoreSearchList.class);
                activity.startActivityForResult(intent1, REQUEST_CODE_location);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.store_box_close:
                // Hiding the store also resets storeId to 0, so the next submit sends "0". The
                // form map from an earlier submit, if there is one, gets an empty store_id.
                storeBox.setVisibility(View.GONE);
                storeId = 0;
                if (null != map)
                    map.put("store_id", "");
                break;
            case R.id.info_btn:
                // Hands the comment rules page, with the shared request parameters appended, to
                // MyBoxActivity as its url extra.
                String url = "https://www.app-server.example/weekend/view/comment_rule.php?" + AppUtils.getCommonParams(activity);
                Intent intent2 = new Intent(activity, MyBoxActivity.class);
                intent2.putExtra("url", url);
                activity.startActivity(intent2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.img_add:
                openAddPhoto();
                break;
            case R.id.video_box:
                // The tagged local video is opened with MediaPlayer only to read its size. If that
                // throws IOException, width and height stay 0.
                String path = ((LocalMedia) v.getTag()).getPath();
                int width = 0, height = 0;
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    width = mediaPlayer.getVideoWidth();
                    height = mediaPlayer.getVideoHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent intent3 = new Intent(activity, VideoViewActivity.class);
                intent3.putExtra("url", outPath);
                intent3.putExtra("width", width);
                intent3.putExtra("height", height);
                activity.startActivity(intent3);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.video_btn:
                // Permission request code 2 leads to the video gallery in onPermissionGranted.
                EasyPermission.with(activity)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .addRequestCode(2)
                        .rationale("需要获取访问您的相册权限，用于选择视频")
                        .request();
                break;
            default:
                break;
        }
    }

    /**
     * 用户提交评论
     **/
    private void sendUserComment() {
        // Checks run in order: a pending upload, then a missing score on a review, then content
        // shorter than 5 characters after trimming. Each check stops with a toast before anything
        // is sent.
        if (isSending) {
            Toast.makeText(activity, "正在提交中！请稍等...", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = etCommentContent.getText().toString().trim();
        if (commentType == 2 && commentScore == 0) {
            Toast.makeText(activity, "您还没有评分！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (content.length() < 5) {
            Toast.makeText(activity, "内容不能少于5个字！", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here the flag stays set until one of the response callbacks clears it.
        isSending = true;
        progressDialog.setMessage("正在提交中...");
        progressDialog.show();

        // Account and city values come from shared preferences and default to "0" when not stored.
        String userId = SPUtils.getString(activity, "user_id", "0");
        String cityCode = SPUtils.getString(activity, "home_city_code", "0");
        String crcQq = SPUtils.getString(activity, "crc_qq", "0");

        String publishUrl = "https://www.app-server.example/ios/" + "weekend/user_comment_v33.php?mobile=" + 105 + "&version=" + AppUtils.getIntVersionName(activity);
        // A new map is built on each submit, so a store picked after an earlier attempt is taken
        // from storeId again.
        map = new HashMap<>();
        map.put("user_id", userId);
        map.put("city_id", cityCode);
        map.put("crc_qq", crcQq);

        map.put("act_id", actId);
        map.put("store_id", "" + storeId);
        map.put("order_id", orderId);
        map.put("type", "" + commentType);
        map.put("content", content);
        map.put("score", "" + commentScore);

        // Sends the form together with the adapter's media path list as the files to upload.
        HttpUtils.getInstance(activity).doAsyncPost(
                publishUrl, map, adapter.getMediaPathList(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                        isSending = false;
                        progressDialog.dismiss();
                        if (null != responseBody) {
                            // optInt and optString fall back to 0 and an empty string, so a reply
                            // without ret shows its msg but counts as a failure.
                            int ret = responseBody.optInt("ret");
                            String msg = responseBody.optString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            if (ret == 1) {
                                // Only this path sets resCode, so a later close reports success to
                                // the caller.
                                resCode = 1;
                                //判断是否有鱼丸奖励
                                if (responseBody.optInt("fishball") > 0) {
                                    //展示鱼丸动画
                                    Utils.showBallAnima(activity, responseBody.optInt("fishball"));
                                    // The success screen opens 2500 ms later so the reward
                                    // animation can play. Its result then closes this screen
                                    // through onActivityResult.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(activity, AppraiseSuccessActivity.class);
                                            intent.putExtra("order_id", orderId);
                                            activity.startActivityForResult(intent, REQUEST_CODE_SUCCESS);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        }
                                    }, 2500);
                                } else {
                                    // Without a reward, the screen closes at once and passes
                                    // resCode 1 back to the caller.
                                    onBackPressed();
                                }
                            }
                        } else {
                            Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();
                        }
                        super.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        // Failure clears the in-flight flag and dismisses the dialog the same way
                        // as success, then shows the raw response text.
                        isSending = false;
                        progressDialog.dismiss();
                        Toast.makeText(activity, responseBody, Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    /**
     * The star view reports the tapped value, which is stored as the score to send.
     */
    @Override
    public void onStarItemClick(int star) {
        commentScore = star;
    }

    /**
     * 调用系统相机
     **/
    private void takePhoto() {
        if (SDCardUtils.isSdcardExisting()) {
            String photoName = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory() + FOLDER_NAME);
            if (!file.exists()) {
                file.mkdirs();
            }
            //指定输出文件
            mPhotoUri = Uri.fromFile(new File(file.getAbsolutePath(), photoName + ".jpg"));
            intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showToast(this, "内存卡不存在", true);
        }
    }


    /**
     * 调用新的图库，多选
     **/
    private void pickPhoto() {
        Intent intent = new Intent(this, NewImagePicker.class);
        intent.putExtra("MAX", MAX_NUM);
        intent.putExtra("key", "comment_publish_selected_images");
        intent.putExtra("from", "comment_publish");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return from the success screen closes this one, whatever its result code.
        if (requestCode == REQUEST_CODE_SUCCESS) {
            onBackPressed();
            return;
        }
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
        }
        else if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
        } else if (requestCode == REQUEST_CODE_location && resultCode == 1) {
            // Store search answers with result code 1 rather than RESULT_OK (-1), so this branch
            // and the gallery block below never both run.
            storeId = intent.getIntExtra("id", 0);
            storeBox.setVisibility(View.VISIBLE);

            storeName.setText(intent.getStringExtra("name"));
            storeArea.setText(intent.getStringExtra("area"));

            Glide.with(getApplicationContext()).load(intent.getStringExtra("pic")).into(storeImg);


            // The scroll is posted so it runs after the now visible store box is laid out,
            // bringing the box into view at the bottom.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }
        if (resultCode == Activity.RESULT_OK) {
            // Both gallery request codes come back with RESULT_OK, and the picked items are read
            // from the returned intent.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            switch (requestCode) {
                // Photo picks: the add tile is removed, the picks are appended and a new add tile
                // goes last. For example, [img, add] with two picks becomes [img, img, img, add]
                // with addPosition 3.
                case 65296:
                    // 图片选择结果回调
                    mediaList.remove(adapter.getAddPosition());
                    for (LocalMedia media : selectList) {
                        mediaList.add(new Media(media.getPath(), Media.TYPE_IMAGE));
                    }
                    mediaList.add(new Media("" + R.drawable.post_img_add, Media.TYPE_OTHER));
                    adapter.setAddPosition(mediaList.size() - 1);
                    adapter.notifyDataSetChanged();
                    break;
                case 65297: {
                    // Video picks set the two-row grid height before the list changes.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgList.getLayoutParams();
                    layoutParams.height = cellHeight * 2 + DensityUtils.dp2px(activity, 20);
                    mediaList.remove(adapter.getAddPosition());
                    int i = 0;
                    for (LocalMedia media : selectList) {
                        i++;
                        Media media1 = new Media(media.getPath(), Media.TYPE_VIDEO);
                        mediaList.add(media1);
                        // The picked path is resolved to a file path through the media store so
                        // that its size can be read.
                        String inPath = getRealPathFromURI(activity, Uri.parse(media.getPath()));
                        File file = new File(inPath);
                        // 2097152 bytes is 2 × 1024 × 1024, i.e. 2 MiB. Larger files are
                        // compressed to cache_<time>_<i>.mp4, where i is the 1-based index within
                        // this selection, so every output gets a new name.
                        if (file.length() > 2097152) {//视频大于2M，进行压缩
                            String outPath = getRoot() + "/cache_" + System.currentTimeMillis() + "_" + i + ".mp4";
                            // setUsing(true) marks the item as in compression. compressing maps the
                            // output path to the item the handler updates when compression succeeds.
                            media1.setUsing(true);
                            tmp = media1;
                            compressing.put(outPath, media1);
                            compressVideo(inPath, outPath);
                        } else {
                            // Videos at or under the limit are used as picked.
                            media1.setUsing(false);
                        }
                    }
                    // The add tile always goes back at the end, so addPosition equals the last
                    // index after each pick.
                    mediaList.add(new Media("" + R.drawable.post_img_add, Media.TYPE_OTHER));
                    adapter.setAddPosition(mediaList.size() - 1);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 压缩视频
     * @param inPath 输入路径
     * @param outPath 输出路径
     */
    private void compressVideo(final String inPath, final String outPath) {
        // Any file already at outPath is removed first so the conversion writes fresh output.
        boolean exist = isFileExist(outPath);
        if (exist)
            deleteFile(outPath);
        // Conversion runs on a new thread, and any exception counts as a failure. In both cases a
        // message carrying outPath goes to handler, with what 1 for success and 0 for failure, so
        // the list changes happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConverted = false;
                try {
                    Log.e("cwt", "inPath=" + inPath);
                    Log.e("cwt", "outPath=" + outPath);
                    isConverted = MediaController.getInstance().convertVideo(inPath, outPath);
                } catch (Exception e) {
                }
                if (isConverted) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = outPath;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = outPath;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Uses the app's external files folder video_compress when it exists as a directory, and
     * otherwise the fixed path set first.
     */
    private String getRoot() {
        String root = "/mnt/sdcard/Android/data/com.ci123.babyweekend/files/video_compress";
        File file = activity.getExternalFilesDir("video_compress");
        if (null != file && file.exists() && file.isDirectory()) {
            root = file.getPath();
        }
        return root;
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * touch the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On failure the mapping is dropped and any partial output is deleted. The item
                // keeps the path that was picked.
                case 0:
                    videoStep = 0;
                    compressing.remove((String) msg.obj);
                    deleteFile((String) msg.obj);
                    Log.e("cwt", "压缩失败");
                    break;
                case 1:
                    // On success the mapped item takes the compressed file path, is marked as no
                    // longer in compression, and the grid is redrawn.
                    Media done = compressing.remove((String) msg.obj);
                    done.setUsing(false);
                    done.setPath((String) msg.obj);
                    adapter.notifyDataSetChanged();
                    Log.e("cwt", "压缩成功");
                    break;
            }
        }
    };

    /**
     * Every exit from this screen goes through here. It clears the saved selection, returns
     * resCode and plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        picList.clear();
        SPUtils.saveSelectedImags(this, "comment_publish_selected_images", picList);
        setResult(resCode);
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * EasyPermission calls this once storage access is granted. Code 1 opens a multi-select image
     * gallery (GIFs allowed, no camera, no crop) returning with 65296, and code 2 opens the video
     * gallery returning with 65297.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 1:
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewEggs(true)
                        .sizeMultiplier(0.85f)
                        .enablePreviewAudio(false)
                        .isCamera(false)
                        .imageFormat(".jpeg")
                        .enableCrop(false)
                        .isGif(true)
                        .forResult(65296);
                break;
            case 2:
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(4)
                        .selectionMode(2)
                        .previewVideo(true)
                        .previewEggs(true)
                        .sizeMultiplier(0.85f)
                        .enablePreviewAudio(true)
                        .isCamera(false)
                        .forResult(65297);
                break;
            default:
                break;
        }
    }

    /**
     * A denial leaves the screen and the media list unchanged.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
    }

    /**
     * Forwards the system's permission result so that EasyPermission can call onPermissionGranted
     * or onPermissionDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Reads the DATA column of the first row the resolver returns. When the query gives no cursor,
     * the URI's own path is used instead.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Takes an absolute path, whereas Context.deleteFile takes a name in the app's private folder.
     * It returns true when nothing exists there, deletes a plain file directly, and empties a
     * folder recursively before removing it.
     */
    @Override
    public boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return true;
        } else {
            if (file.isFile()) {
                //是文件
                return file.delete();
            } else if (file.isDirectory()) {
                //是文件夹
                File[] files = file.listFiles();
                for (File value : files) {
                    if (value.isFile()) {
                        //是文件,删除
                        value.delete();
                    } else if (value.isDirectory()) {
                        //是文件夹,递归
                        deleteFile(value.getAbsolutePath());
                    }
                }
                // The folder's own delete result is returned. Failures on the entries inside it
                // are not reported.
                return file.delete();
            }
        }
        return false;
    }

    /**
     * True only for an existing regular file, not for a folder.
     */
    public boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * Item 0 asks for video with permission code 2 and item 1 asks for photos with code 1. A grant
     * then continues in onPermissionGranted.
     */
    private void openAddPhoto() {
        final String[] items = {"视频", "照片"};
        MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
        dialog.setMyItems(items);
        dialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    EasyPermission.with(activity)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .addRequestCode(2)
                            .rationale("需要获取访问您的相册权限，用于选择视频")
                            .request();
                } else if (position == 1) {
                    EasyPermission.with(activity)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .addRequestCode(1)
                            .rationale("需要获取访问您的相册权限，用于选择照片")
                            .request();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.recycle();
    }
}
