/*
 * Runs the screen where a user writes a post or a review, attaches one video or several images,
 * optionally links a store, and submits it all in one multipart request. Picked media flow from
 * the picture selector through onActivityResult into imgList, imgStrList and videoList. These are
 * merged into dataList, which the grid adapter shows with the video first. A video over 2 MB is
 * first compressed on a worker thread, which reports back through the main-thread handler. A
 * successful submit renders and saves a share card, stores its data in preferences, then finishes
 * with result code 1.
 */
package com.ci123.babyweekend;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adapter.PostImgAdapter;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.localmedia.LocalMediaUtils;
import com.ci123.babyweekend.localmedia.LocalMediaWrapper;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpPost;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the grid item-click, view-click, permission and star-rating callbacks, so this one
 * activity handles every user action on the screen.
 */
public class EditPost extends NBaseActivity implements OnRecyclerItemClick, View.OnClickListener,
        EasyPermission.PermissionCallback, MyStarView.OnStarItemClickListener {

    private static final String TAG = "EditPost";
    private Activity activity;
    private PostImgAdapter adapter;
    private LinearLayout llCommentHeader;
    private RelativeLayout rlOrder;
    private RecyclerView recyclerView;
    private ImageView imgAdd;
    private EditText content;
    private LinearLayout storeBtn;
    private TextView storeChange;

    private int imgW;
    /**
     * Media shown in the grid, always rebuilt as the video entries followed by the image entries;
     * the adapter is built on this same list.
     */
    private List<String> upList = new ArrayList<>();
    private List<LocalMedia> dataList = new ArrayList<>();
    /**
     * Images from the last gallery pick; each pick replaces the previous one.
     */
    private List<LocalMedia> imgList = new ArrayList<>();
    /**
     * Paths of the picked images only, in pick order, handed to the image preview; indices into it
     * exclude any video.
     */
    private ArrayList<String> imgStrList = new ArrayList<>();
    /**
     * Holds at most one entry, because every code path clears it before adding; the wrapper's step
     * tracks compression.
     */
    private List<LocalMediaWrapper> videoList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Overwritten in initViews from the intent; 4 is a community post, 3 a review without order
     * details, anything else a review tied to an order.
     */
    private int commentType = 4;
    /**
     * Sent as the score; starts at 5 and is replaced by each star tap.
     */
    private int commentScore = 5;
    private String orderId = "0";
    private String actId = "0";
    /**
     * Set when a submit starts; reset only on failure or server rejection, so a successful post
     * cannot be sent twice.
     */
    private boolean isSending = false;
    private RelativeLayout top;
    private ImageView back, close;
    private TextView pub;
    private int storeId = 0;
    private String umeng_tag;

    private ImageView storeImg;
    private LinearLayout storeBox;
    private TextView storeName, storeArea;

    private FrameLayout shareView;
    private ImageView userHead, shareImg, qrCode;
    private TextView userName, shareTitle;

    /**
     * Created on the thread that builds the activity, so messages sent from the compression thread
     * are handled on the main thread, where touching the adapter and views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Compression failed: the grid is rebuilt from images only, since compressVideo
                // has already cleared videoList.
                case 0:
                    dataList.clear();
                    if (imgList.size() > 0) {
                        for (int i = 0; i < imgList.size(); i ++) {
                            LocalMedia media = imgList.get(i);
                            dataList.add(media);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initAddImgPosition();
                    // Removes any partial output left by the failed conversion.
                    deleteFile(outPath);
                    Log.e("cwt", "压缩失败");
                    break;
                // Video ready or still compressing: rebuild with the video first, then images,
                // matching the order onActivityResult uses.
                case 1:
                    dataList.clear();
                    if (videoList.size() > 0) {
                        for (int i = 0; i < videoList.size(); i ++) {
                            LocalMedia media = videoList.get(i).unwrap();
                            dataList.add(media);
                        }
                    }
                    if (imgList.size() > 0) {
                        for (int i = 0; i < imgList.size(); i ++) {
                            LocalMedia media = imgList.get(i);
                            dataList.add(media);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initAddImgPosition();
                    Log.e("cwt", "压缩成功");
                    break;
            }
        }
    };

    private LineView divider;
    private MyStarView bar;
    private TextView tvTitle;
    private RCImageView icon;
    /**
     * Target of compression, or the original file path when the video is small enough to skip
     * compression.
     */
    private String outPath = null;
    /**
     * 1 while compressing, 2 when the video is ready, 0 after a failed compression.
     */
    private int videoStep = 0;
    /**
     * Returned through setResult in goBack; becomes 1 only after the server accepts the post.
     */
    private int resCode = 0;
    private ScrollView scrollView;
    /**
     * need_store comes from the intent and makes a linked store mandatory on submit; choseStore
     * records whether one is currently linked.
     */
    private boolean need_store, choseStore;
    private FrameLayout bottomBox;
    private LinearLayout.LayoutParams bottomParams;
    private int navBarHeight;

    /**
     * Pushes the top bar below a display notch and records the navigation bar height for
     * onWindowFocusChanged.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Adds the notch height plus 20 px of extra spacing to whatever top margin the
                    // layout already had.
                    params1.topMargin += notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params1);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean navBarShow, int navBarHeight) {
                EditPost.this.navBarHeight = navBarHeight;
            }
        });
    }

    /**
     * Lifts the bottom box above a visible navigation bar on notched devices, using the height
     * saved in onAttachedToWindow; it stays 0 if that callback has not run yet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    /**
     * Reads the launch extras, binds the views, and picks which header parts are visible from the
     * comment type. It then sets the store box either from the saved order or from the extras.
     */
    @Override
    protected void initViews() {
        activity = this;
        storeId = getIntent().getIntExtra("store_id", 0);
        // Replaces the field's default of 4; when the extra is missing the screen falls back to
        // the full order-review layout (type 1).
        commentType = getIntent().getIntExtra("comment_type", 1);
        String from = getIntent().getStringExtra("from");
        top = (RelativeLayout) findViewById(R.id.top);
        bottomBox = (FrameLayout) findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        back = (ImageView) findViewById(R.id.back);
        close = (ImageView) findViewById(R.id.store_box_close);
        pub = (TextView) findViewById(R.id.pub_btn);
        content = (EditText) findViewById(R.id.content);
        progressDialog = new ProgressDialog(activity);
        adapter = new PostImgAdapter(activity, this, dataList);
        recyclerView = (RecyclerView) findViewById(R.id.img_list);
        // Four columns; initAddImgPosition assumes the same count when placing the add button.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);

        // Enables drag-to-reorder on the grid; see MyItemTouchCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        imgAdd = (ImageView) findViewById(R.id.img_add);
        // Cell width: the screen width minus 52 dp of padding, split across 4 columns. For
        // example, 1080 px at density 3 gives (1080 - 156) / 4 = 231 px.
        imgW = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 52)) / 4;

        storeImg = (ImageView) findViewById(R.id.store_img);
        storeBtn = (LinearLayout) findViewById(R.id.store_btn);
        storeBox = (LinearLayout) findViewById(R.id.store_box);
        storeChange = (TextView) findViewById(R.id.store_change);
        storeName = (TextView) findViewById(R.id.store_name);
        storeArea = (TextView) findViewById(R.id.store_area);
        llCommentHeader = (LinearLayout) findViewById(R.id.ll_comment_header);
        rlOrder = (RelativeLayout) findViewById(R.id.rl_order);
        divider = (LineView) findViewById(R.id.divider);
        bar = (MyStarView) findViewById(R.id.score);
        bar.setOnStarItemClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_item_name);
        icon = (RCImageView) findViewById(R.id.img_item);

        String itemImg = getIntent().getStringExtra("act_pic");
        String itemTitle = getIntent().getStringExtra("act_title");
        orderId = getIntent().getStringExtra("order_id");
        actId = getIntent().getStringExtra("act_id");
        // Missing ids become "0" so the request parameters and the saved-order key never contain
        // null.
        if (TextUtils.isEmpty(actId)) actId = "0";
        if (TextUtils.isEmpty(orderId)) orderId = "0";

        need_store = getIntent().getBooleanExtra("need_store", false);
        Log.e(TAG, "store_id: " + storeId);

        Glide.with(icon).load(itemImg).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(icon);
        tvTitle.setText(itemTitle);

        // Type 4 hides the whole rating header; type 3 shows the stars but not the order row; any
        // other type shows everything. The analytics page name follows the same split.
        if (commentType == 4) {
            llCommentHeader.setVisibility(View.GONE);
            rlOrder.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            umeng_tag = "发布社区帖子";
        } else if (commentType == 3) {
            llCommentHeader.setVisibility(View.VISIBLE);
            rlOrder.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            umeng_tag = "发表评价";
        } else {
            llCommentHeader.setVisibility(View.VISIBLE);
            rlOrder.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            umeng_tag = "发表评价";
        }

        // When the store is fixed by the order, the change label is hidden and the store button
        // gets no click listener, so the user cannot pick another store.
        if (getIntent().getBooleanExtra("order_store", false)) {
            storeChange.setVisibility(View.INVISIBLE);
        } else {
            storeBtn.setOnClickListener(this);
            storeChange.setVisibility(View.VISIBLE);
        }

        imgAdd.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        pub.setOnClickListener(this);
        // Places the add button at the first empty cell; with no media yet that is the top-left
        // cell.
        initAddImgPosition();

        // Coming from an order cell, the store is read from the order saved in preferences;
        // otherwise it comes from the intent extras.
        if (!TextUtils.isEmpty(from) && from.equals("order_cell")) {
            Log.e(TAG, "from order list.");
            showStoreBox();
        } else {
            initStoreBox();
        }
    }

    /**
     * Shows the store box only when a positive store id was passed in; choseStore stays false
     * here, so need_store still demands an explicit pick.
     */
    private void initStoreBox() {
        if (storeId > 0) {
            storeBox.setVisibility(View.VISIBLE);
            String storeTitle = getIntent().getStringExtra("store_name");
            String storeMall = getIntent().getStringExtra("store_area");
            String storePic = getIntent().getStringExtra("store_pic");
            storeName.setText(storeTitle);
            storeArea.setText(storeMall);

            Glide.with(activity).load(storePic).into(storeImg);
        }
    }

    /**
     * Fills the hidden share card with the user's avatar and name, the post text and the first
     * media item, then renders it to a JPEG. Afterwards it records the share data and leaves the
     * screen. Called only after the server accepts the post.
     */
    private void initShareView(final int ball_num, final String qrcode_url) {
        shareView = (FrameLayout) findViewById(R.id.share_view);
        userHead = (ImageView) findViewById(R.id.user_head);
        shareImg = (ImageView) findViewById(R.id.share_img);
        qrCode = (ImageView) findViewById(R.id.qr_code);
        userName = (TextView) findViewById(R.id.user_name);
        shareTitle = (TextView) findViewById(R.id.share_title);

        // Uses the first item currently in the grid, which may be the video when one is attached;
        // an empty list gives an empty path.
        String url = adapter.getDataList().size() > 0 ? adapter.getDataList().get(0).getPath() : "";

        // Falls back to a default avatar address when no head image is stored; the avatar loads
        // asynchronously and is rounded before display.
        String user_head = SPUtils.getString(activity, "head_img", "http://www.app-host.example/files/head/300/20170719/38/15004576311769.jpg");
        ImageLoader.getInstance().loadImage(user_head, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                if (image != null) {
                    userHead.setImageBitmap(ImageUtils.toRoundCorner(image));
                }
            }
        });

        String share_content = content.getText().toString().trim();
        shareTitle.setText(share_content);

        String nickname = SPUtils.getString(activity, "nickname", "用户");
        userName.setText(nickname);

        int width_1 = DeviceUtils.getScreenWidth(activity);
        // Image height is 536/720 of the screen width. For example, 1080 px wide gives 1080 * 536
        // / 720 = 804 px.
        int img_height = width_1 * 536 / 720;
        shareImg.getLayoutParams().height = img_height;

        // The avatar sits 500/720 of the screen width down, e.g. 750 px on a 1080 px screen, so it
        // overlaps the lower edge of the image.
        int marginTop = width_1 * 500 / 720;
        int marginLeft = DensityUtils.dp2px(activity, 14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity, 43), DensityUtils.dp2px(activity, 43));
        params.setMargins(marginLeft, marginTop, 0, 0);
        userHead.setLayoutParams(params);

        // Loads the local file synchronously on the main thread, so the bitmap is in place before
        // the delayed capture below.
        Bitmap imgBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(url));
        shareImg.setImageBitmap(imgBitmap);

        final String finalUrl = url;
        final String finalShare_content = share_content;
        // Defers the QR code and capture by 50 ms so the size and margin changes made above can be
        // applied before the card is drawn.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Bitmap qrBitmap = QRCodeUtil.createQRImage(qrcode_url, DensityUtils.dp2px(activity, 50));
                qrCode.setImageBitmap(qrBitmap);

                // Renders the card from the view's drawing cache; the cache is destroyed again
                // once the file is written.
                shareView.setDrawingCacheEnabled(true);
                shareView.buildDrawingCache();
                Bitmap imgBitmap = shareView.getDrawingCache();
                // Returns an empty string if the JPEG could not be written; that value is stored
                // as share_img all the same.
                String share_img = saveImageToGallery(activity, imgBitmap);

                // These four keys are written only here, after a successful post.
                SPUtils.putString(activity, "share_img", share_img);
                SPUtils.putString(activity, "share_title", finalShare_content);
                SPUtils.putString(activity, "share_logo", finalUrl);
                SPUtils.putString(activity, "share_url", qrcode_url);
                shareView.destroyDrawingCache();

                progressDialog.dismiss();
                Toast.makeText(activity, "发布成功！", Toast.LENGTH_SHORT).show();

                // When the response carries a positive reward count, the animation gets 2500 ms
                // before the screen closes; otherwise it closes at once.
                if (ball_num > 0) {
                    Utils.showBallAnima(activity, ball_num);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            goBack();
                        }
                    }, 2500);
                } else
                    goBack();
            }
        }, 50);
    }

    /**
     * Moves the add button to the grid cell right after the last media item, using the same
     * 4-column layout. For example, 5 items give column 5 % 4 = 1 and row floor(5 / 4) = 1, so
     * both margins are one cell step (imgW + 8 dp) plus 4 dp.
     */
    private void initAddImgPosition() {
        int imgSize = dataList.size();
        int wMargin = imgW + DensityUtils.dp2px(activity, 8);
        int topMargin = DensityUtils.dp2px(activity, 4);

        int lineNum = imgSize % 4;
        int rowNum = (int) Math.floor((float)imgSize / 4);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgW, imgW);
        params.setMargins(lineNum * wMargin + topMargin, rowNum * wMargin + topMargin, topMargin, topMargin);
        imgAdd.setLayoutParams(params);
    }

    /**
     * Opens the full-screen preview for an image or the player for a video, chosen by the clicked
     * item's MIME type.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Types other than image/jpeg and video/mp4 fall through both branches and do nothing.
        LocalMedia media = dataList.get(position);
        if (media.getMimeType().equals("image/jpeg")) {
            // Converts a grid position into an index into imgStrList, which holds no video. For
            // example, in [video, img, img], tapping position 2 finds the video at 0 < 2 and opens
            // image index 1.
            for (int i = 0; i < dataList.size(); i ++) {
                LocalMedia m = dataList.get(i);
                if (m.getMimeType().equals("video/mp4")) {
                    if (i < position)
                        position --;
                    break;
                }
            }
            Intent intent = new Intent(activity, ImageShowActivity.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("pathList", imgStrList);
            intent.putExtra("type", 770);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (media.getMimeType().equals("video/mp4")) {
            // Width and height stay 0 if the player cannot read the file; the player activity
            // still starts.
            int width = 0, height = 0;
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(media.getPath());
                mp.prepare();
                width = mp.getVideoWidth();
                height = mp.getVideoHeight();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(activity, VideoViewActivity.class);
            intent.putExtra("url", media.getPath());
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_edit_post;
    }

    /**
     * Reports page start and end under umeng_tag, which initViews has already set by the time the
     * activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(umeng_tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umeng_tag);
        MobclickAgent.onPause(this);
    }

    /**
     * Routes clicks from the views registered in initViews; the store button is registered only
     * when the store is not fixed by the order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back :
                goBack();
                break;
            case R.id.img_add :
                openAddPhoto();
                break;
            case R.id.pub_btn :
                uploadData();
                break;
            // Request code 1 is matched in onActivityResult together with result code 1 to read
            // the chosen store.
            case R.id.store_btn :
                Intent intent = new Intent(activity, StoreSearchList.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            // Unlinks the store; with need_store set, the next submit is refused until another
            // store is picked.
            case R.id.store_box_close :
                storeId = 0;
                choseStore = false;
                storeBox.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks, in order, for an active send, at least one media item, at least 5 characters of text
     * and a required store link. It then posts the form fields together with the adapter's media
     * list. The checks run before isSending is set, so a refused attempt does not block the next
     * one.
     */
    private void uploadData() {
        if (isSending) {
            Toast.makeText(activity, "正在提交中！请稍等...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dataList.size() <= 0) {
            Toast.makeText(activity, "至少选择1张图片或1个视频", Toast.LENGTH_SHORT).show();
            return;
        }
        String con = content.getText().toString().trim();
        // Counts characters after trimming, so five spaces do not pass.
        if (con.length() < 5) {
            Toast.makeText(activity, "内容不能少于5个字！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (need_store && !choseStore) {
            Toast.makeText(activity, "请关联门店！", Toast.LENGTH_SHORT).show();
            return;
        }
        isSending = true;
        progressDialog.setMessage("正在提交中...");
        progressDialog.show();

        // Missing preference values are sent as "0".
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String cityId = SPUtils.getString(activity, "home_city_code", "0");
        String crc_qq = SPUtils.getString(activity, "crc_qq", "0");
        String version = AppUtils.getIntVersionName(activity) + "";
        String url = "https://www.app-host.example/ios/weekend/user_comment_v33.php?mobile=105&version=" + version;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("city_id", cityId);
        params.put("crc_qq", crc_qq);
        params.put("act_id", actId);
        params.put("store_id", "" + storeId);
        params.put("order_id", orderId);
        params.put("type", "" + commentType);
        params.put("content", con);
        params.put("score", "" + commentScore);
        // Callbacks from this handler arrive on the thread that started the request, so the toasts
        // and dialog calls here touch the UI directly.
        HttpPost.getInstance(activity).doAsyncPost(url, params, adapter.getDataList(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // Any server message is shown whether or not the post was accepted.
                    int ret = response.optInt("ret");
                    try {
                        String msg = response.optString("msg");
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only ret 1 counts as accepted; isSending stays true and the progress dialog
                    // stays up until initShareView finishes and dismisses it.
                    if (ret == 1) {
                        resCode = 1;
                        String qrcode_url = response.optString("qrcode");
                        int ball_num = response.optInt("fishball");
                        // The QR code content and reward count from the response go straight into
                        // the share card.
                        initShareView(ball_num, qrcode_url);
                    } else {
                        // rejected by the server: allow another attempt
                        isSending = false;
                        progressDialog.dismiss();
                    }
                } else {
                    // A null JSON body is treated as a failed submit.
                    isSending = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();
                }
                // Each branch resets its own state before passing the call on to the base handler.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isSending = false;
                progressDialog.dismiss();
                Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                isSending = false;
                progressDialog.dismiss();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Restores the store linked to the order from preferences under a key built from both ids. For
     * example, actId "12" and orderId "34" read "Order_12_34". A positive id links the store and
     * hides the close button so it cannot be unlinked. A missing, invalid or non-positive record
     * hides the box.
     */
    private void showStoreBox() {
        String key = "Order_" + actId + "_" + orderId;
        String order_json = SPUtils.getString(activity, key, "");
        Log.e(TAG, "JSON: " + (order_json.equals("") ? "null" : order_json));
        if (!TextUtils.isEmpty(order_json)) {
            try {
                JSONObject json = new JSONObject(order_json);
                int id = json.optInt("id");
                Log.e(TAG, "transStoreId: " + id);
                if (id > 0) {
                    storeId = id;
                    storeBox.setVisibility(View.VISIBLE);
                    // Hiding close keeps storeId fixed for the rest of this screen.
                    close.setVisibility(View.GONE);
                    choseStore = true;

                    String title = json.optString("title");
                    String mall = json.optString("mall");
                    String pic = json.optString("small_pic");
                    storeName.setText(title);
                    storeArea.setText(mall);

                    Glide.with(getApplicationContext())
                            .load(pic)
                            .apply(new RequestOptions().placeholder(R.drawable.mendian))
                            .into(storeImg);

                    // Posted so the scroll runs after the now-visible store box has been laid out;
                    // scrolling at once would stop short of it.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    storeBox.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    storeId = 0;
                    choseStore = false;
                }
            } catch (JSONException e) {
                choseStore = false;
                storeBox.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                e.printStackTrace();
                Log.e(TAG, "JSONException!");
            }
        } else {
            choseStore = false;
            storeBox.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles two sources: the store search, which answers request 1 with result 1, and the
     * picture selector, which answers with RESULT_OK. Since RESULT_OK is not 1, at most one of the
     * two blocks acts on a given result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled store search gives a different result code, which leaves the current store
        // untouched.
        if (requestCode == 1 && resultCode == 1) {
            choseStore = true;
            storeId = data.getIntExtra("id", 0);
            storeBox.setVisibility(View.VISIBLE);
            storeName.setText(data.getStringExtra("name"));
            storeArea.setText(data.getStringExtra("area"));

            Glide.with(getApplicationContext())
                    .load(data.getStringExtra("pic"))
                    .into(storeImg);

            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        if (resultCode == RESULT_OK) {
            // Read before the switch, so it runs for any RESULT_OK result, including codes this
            // switch ignores.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            switch (requestCode) {
                // Image pick, the code used by the image gallery in onPermissionGranted. The new
                // selection replaces all earlier images, and an attached video is put back at the
                // front.
                case 65296:
                    if (selectList.size() > 0) {
                        dataList.clear();
                        imgList.clear();
                        imgStrList.clear();

                        if (videoList.size() > 0) {
                            dataList.addAll(LocalMediaUtils.unwrap(videoList));
                        }

                        // The resolved absolute path is only logged; the grid, preview and upload
                        // use media.getPath().
                        for (int i = 0; i < selectList.size(); i ++) {
                            LocalMedia media = selectList.get(i);
                            String absolutePath = getRealPathFromURI(activity, Uri.parse(media.getPath()));
                            Log.e("TAG_UPLOAD", absolutePath);
                            imgList.add(media);
                            imgStrList.add(media.getPath());
                            dataList.add(media);
                        }
                        adapter.notifyDataSetChanged();
                        initAddImgPosition();
                    }
                    break;
                // Video pick: only the first selected video is kept, and it replaces any earlier
                // one.
                case 65297:
                    if (selectList.size() > 0) {
                        LocalMedia localMedia = selectList.get(0);
                        videoList.clear();

                        String path = localMedia.getPath();
                        File file = new File(path);
                        LocalMediaWrapper m = new LocalMediaWrapper(localMedia);
                        // Files over 2 MB (1024 * 1024 * 2 = 2,097,152 bytes) are compressed into
                        // a fixed cache file, which each new compression overwrites. Smaller ones
                        // are used as they are with step 2.
                        if (file.length() > (1024 * 1024 * 2)) {
                            videoStep = 1;
                            m.setStep(1);
                            outPath = getRoot() + "/cache.mp4";
                            compressVideo(path, outPath);
                        } else {
                            videoStep = 2;
                            m.setStep(2);
                            outPath = path;
                        }
                        videoList.add(m);
                        // Shows the video at once; when compressing, compressVideo sends another
                        // message with the final result.
                        handler.sendEmptyMessage(1);
                    }
                    // Called even when nothing was selected, which leaves the button where it
                    // already was.
                    initAddImgPosition();
                    break;
            }
        }
    }

    /**
     * Offers video (position 0) or photo (position 1). Each choice asks for storage permission
     * with its own request code, which onPermissionGranted maps to the matching gallery.
     */
    private void openAddPhoto() {
        String[] add_type = {"视频", "照片"};
        MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
        dialog.setMyItems(add_type);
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

    /**
     * Request code 1 opens the multi-select image gallery; code 2 opens the video gallery, of
     * which onActivityResult keeps only the first pick.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> value) {
        switch (requestCode) {
            case 1:
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())          // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageSpanCount(4)                              // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)          // 多选 or 单选
                        .previewImage(true)                             // 是否可预览图片
                        .previewEggs(true)                              // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .sizeMultiplier(0.85f)                          // glide 加载图片大小 0~1之间
                        .enablePreviewAudio(false)                      // 是否可播放音频
                        .isCamera(false)                                // 是否显示拍照按钮
                        .imageFormat(".jpeg")                           // 拍照保存图片格式后缀
                        .enableCrop(false)                              // 是否裁剪
                        .isGif(true)                                    // 是否显示gif图片
                        .forResult(65296);
                break;
            case 2:
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(4)                                      // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)                  // 多选 or 单选
                        .previewVideo(true)                                     // 是否可预览视频
                        .previewEggs(true)                                      // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .sizeMultiplier(0.85f)                                  // glide 加载图片大小 0~1之间
                        .enablePreviewAudio(true)                               // 是否可播放音频
                        .isCamera(false)                                        // 是否显示拍照按钮
                        .forResult(65297);
                break;
        }
    }

    /**
     * A refused permission simply leaves the dialog choice without effect.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> value) {
    }

    /**
     * Receives the tapped star value; it is sent as score for every comment type, including posts
     * whose stars are hidden.
     */
    @Override
    public void onStarItemClick(int star) {
        commentScore = star;
    }

    // 压缩视频
    private void compressVideo(final String inPath, final String outPath) {
        // Clears any earlier output first, so a failed run cannot leave an older file looking like
        // a result.
        if (isFileExist(outPath)) deleteFile(outPath);
        // Runs the conversion off the main thread; results go back through the handler, while
        // videoStep and videoList are written from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    Log.e("cwt", "inPath=" + inPath);
                    Log.e("cwt", "outPath=" + outPath);
                    // Any exception counts as a failed conversion, with the same handling as a
                    // false return.
                    result = MediaController.getInstance().convertVideo(inPath, outPath);
                } catch (Exception e) {
                    result = false;
                }
                // On success the single wrapper is marked step 2 and put back as the only entry
                // before the grid is rebuilt.
                if (result) {
                    videoStep = 2;
                    if (videoList.size() > 0) {
                        LocalMediaWrapper m = videoList.get(0);
                        m.setStep(2);
                        videoList.clear();
                        videoList.add(m);
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    // On failure the video is dropped entirely; handler message 0 rebuilds the
                    // grid from images and deletes the output file.
                    videoStep = 0;
                    videoList.clear();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Returns the app's external files subfolder when it exists as a directory, otherwise a fixed
     * path under the same app folder.
     */
    private String getRoot() {
        File sdCache = activity.getExternalFilesDir("video_compress");
        if (sdCache != null && sdCache.exists() && sdCache.isDirectory()) {  //  优先保存到SD卡中
            return sdCache.getPath();
        } else {
            return "/mnt/sdcard/Android/data/com.ci123.babyweekend/files/video_compress";
        }
    }

    /**
     * 根据Uri获取实际路径
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        // Asks the content resolver for the file-path column of the URI; a URI the resolver cannot
        // query returns its own path part.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (null == cursor) {
            return contentUri.getPath();
        } else {
            // Reads only the first row.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    /* 删除已存在的文件 */
    @Override
    public boolean deleteFile(String path) {
        // Deletes a file, or a directory with everything under it, by recursing into
        // subdirectories before removing the directory itself. A missing path counts as success
        // and returns true.
        File file = new File(path);
        if (!file.exists()) return true;
        if (file.isFile()) { // 为文件时调用删除文件方法
            return file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }
        } else {
            return false;
        }
        // The directory is removed only after its contents, since a non-empty directory cannot be
        // deleted.
        return file.delete();
    }

    /* 判断文件是否存在已存在 */
    public boolean isFileExist(String path) {
        // True only for an existing regular file, so a directory at outPath is not deleted by
        // compressVideo.
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    // 保存图片
    public String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/babyweekend/share";
        // Creates the share folder under external storage on first use.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Millisecond timestamps keep successive share images from overwriting one another.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the result of this call decides whether a
            // path or an empty string is returned.
            boolean b = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // Asks the media scanner to index the new file so it shows in the gallery; this
            // happens even when compression failed.
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (b)
                return file.getPath();
            else
                return "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every exit route goes through here, so the caller always receives resCode: 0 unless the post
     * was accepted.
     */
    private void goBack() {
        setResult(resCode);
        activity.finish();
        overridePendingTransition(R.anim.translate_none, R.anim.bottom_out);
    }

    /**
     * Handles drag reordering of the media grid by moving entries within the adapter's list.
     */
    public class MyItemTouchCallback extends ItemTouchHelper.Callback {

        private PostImgAdapter adapter;

        public MyItemTouchCallback(PostImgAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * 设置滑动类型标记
         * @param recyclerView
         * @param viewHolder
         * @return int
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A grid allows dragging in all four directions and no swiping; a vertical list would
            // also allow swiping toward the end edge. This activity uses a grid, so swipe removal
            // never fires here.
            final int dragFlags;
            final int swipeFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = 0;
            } else {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                swipeFlags = ItemTouchHelper.END;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 两个Item交换位置
         * @param recyclerView
         * @param source 拖动ViewHolder
         * @param target 目标位置的ViewHolder
         * @return
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // 得到当拖拽的viewHolder的Position
            int fromPosition = source.getAdapterPosition();
            // 拿到当前拖拽到的item的Position
            int toPosition = target.getAdapterPosition();
            // Moves the dragged entry one step at a time so the items in between keep their order.
            // For example, dragging 0 to 2 swaps (0,1) and then (1,2), turning [A,B,C] into
            // [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getDataList(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getDataList(), i, i - 1);
                }
            }
            // Only the adapter's list changes; imgStrList keeps the old order, so preview indices
            // follow the pick order.
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * 当Item被滑动删除时回调
         * @param viewHolder
         * @param i
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // Removes the swiped item from the adapter's list only when it was swiped toward the
            // end edge.
            int position = viewHolder.getAdapterPosition();
            if (i == ItemTouchHelper.END) {
                adapter.getDataList().remove(position);
                adapter.notifyItemRemoved(position);
            }
        }

        /**
         * 拖拽时放大并半透明显示
         * @param viewHolder
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Highlights the item picked up for a drag at 80% opacity, scaled to 110% around its
            // centre.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.8f);
                // setFillAfter keeps the enlarged size for the whole drag, until clearView scales
                // it back.
                ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(100);
                sa.setFillAfter(true);
                viewHolder.itemView.startAnimation(sa);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag ends and returns the item to full opacity and its normal size.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
            ScaleAnimation sa = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(100);
            sa.setFillAfter(true);
            viewHolder.itemView.startAnimation(sa);
        }
    }

    /**
     * Pairs a content URI with the file path resolved from it, plus a type and a step. The step
     * can be changed after construction.
     */
    public class ImgModel {

        private String path;
        private String url;
        private int type;
        private int step;

        public ImgModel(Context context, Uri uri, int type, int step) {
            this.url = uri.toString();
            this.type = type;
            this.step = step;
            // Resolves the path through getRealPathFromURI at construction, so a resolver query
            // runs for each instance.
            this.path = getRealPathFromURI(context, uri);
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * Goes through goBack so the result code and closing animation match the other exit routes.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
