/*
 * Lets the user write a community post or a rated review, attach photos and at most one video,
 * optionally link a store, and upload it all in one request. initViews binds the views and reads
 * the intent extras. Its last step subscribes an RxJava pipeline whose network call supplies the
 * tag chips and store info. onClick sends every tap through rating selection, tag insertion and
 * the button switch. Picked media arrive through onActivityResult into imgList and videoList,
 * which are merged into the dataList that PostImgAdapter shows; large videos are compressed on a
 * worker thread that reports back through the Handler. A successful upload draws the share view
 * into a saved image, stores the share fields in preferences, then finishes through goBack with a
 * result code.
 */
package com.ci123.babyweekend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.pictureselector.GlideEngine;
import com.ci123.babyweekend.adapter.PostImgAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.async.RxObserverImpl;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.interfaces.TextWatcherImpl;
import com.ci123.babyweekend.keyboard.KeyboardWatcher;
import com.ci123.babyweekend.localmedia.LocalMediaUtils;
import com.ci123.babyweekend.localmedia.LocalMediaWrapper;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyEditText;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpPost;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.video.VideoPlayer;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.yovenny.videocompress.MediaController;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for several things. It is handed to PostImgAdapter as the
 * item-click target, every clickable view routes to onClick, EasyPermission reports to
 * onPermissionGranted and onPermissionDenied, and the score MyStarView reports to onStarItemClick.
 */
public class EditPostV2 extends NBaseActivity
                      implements OnRecyclerItemClick, View.OnClickListener, EasyPermission.PermissionCallback,
                                MyStarView.OnStarItemClickListener {

    private FrameLayout shareView;
    private RCImageView icon;
    private ImageView back, shareImg, qrCode, userHead, close;
    private ScrollView scrollView;
    private TextView pub, tvTitle, userName, shareTitle, storeChange, storeName, storeArea;
    private TextView tvTag1, tvTag2, tvTag3, tvTag4, tvTag5;
    private MyEditText content;
    private ImageView imgAdd, storeImg;
    private RecyclerView recyclerView;
    private LinearLayout storeBtn, storeBox, llCommentHeader, llRate1, llRate2, llRate3, llRate4, llRate5,
            llTag1, llTag2, llTag3, llTag4, llTag5, llRank;
    private RelativeLayout top;
    /**
     * inflater is the spacer view below the editor that the keyboard watcher resizes, not a
     * LayoutInflater.
     */
    private View divider, inflater;
    private RelativeLayout rlOrder;
    private MyStarView bar, rate1, rate2, rate3, rate4, rate5;
    private ImageView imgRate1, imgRate2, imgRate3, imgRate4, imgRate5;
    private FrameLayout bottomBox;
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Navigation bar height recorded by the optimize callback in onAttachedToWindow. It stays 0
     * until that callback runs, and onWindowFocusChanged uses it as the bottom margin of
     * bottomBox.
     */
    private int navBarHeight;
    private PostImgAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * 0 means no store. It is set from the intent, from the cached order JSON, from the store
     * picker result or from the comment_info response. It picks the comment_info URL and is sent
     * as store_id on upload.
     */
    private int storeId = 0;//选择的关联商店的id

    private List<String> upList = new ArrayList<String>();
    /**
     * The grid's data and the upload payload. Rebuilds put the video first and the photos after
     * it. The list was passed to PostImgAdapter at construction, so it is cleared and refilled in
     * place and then the adapter is notified.
     */
    private List<LocalMedia> dataList = new ArrayList<LocalMedia>();
    /**
     * Photos from the latest photo pick; each new pick replaces the whole set.
     */
    private List<LocalMedia> imgList = new ArrayList<LocalMedia>();
    /**
     * Real file paths of imgList in the same order, passed to ImageShowActivity for preview;
     * onItemClick converts a grid position into an index in this list.
     */
    private ArrayList<String> imgStrList = new ArrayList<String>();
    /**
     * Holds zero or one wrapped video, because each video pick clears it before adding and a
     * failed compression clears it. The wrapper's step follows videoStep.
     */
    private List<LocalMediaWrapper> videoList = new ArrayList<LocalMediaWrapper>();

    private Activity activity;
    private int imgW;
    /**
     * initViews overwrites this from the comment_type extra, which defaults to 1 there. Value 4
     * hides the review header, order row and item; value 3 hides the order row and item; any other
     * value shows them all. It is sent as type on upload.
     */
    private int commentType = 4;//默认为社区主题帖子
    /**
     * Score sent on upload. It is index + 1 of the clicked rating row, or the position the score
     * star bar reports. It starts at 5 to match the preselected fifth entry in states.
     */
    private int commentScore = 5;
    private String orderId = "0", actId = "0";
    private boolean need_store;
    private boolean fromStore;
    private boolean choseStore;
    /**
     * One-hot selection over the five rating rows; index 4 starts selected so the initial look
     * matches commentScore 5.
     */
    private boolean[] states = new boolean[]{false, false, false, false, true};
    private List<ImageView> imgRates = new ArrayList<>();
    private List<MyStarView> rates = new ArrayList<>();
    /**
     * Ranges of every tag occurrence in the editor text, rebuilt by mapping on each text change. A
     * copy-on-write list lets the delete listener keep iterating its snapshot while each deletion
     * it makes re-runs mapping, which clears and refills this list.
     */
    private CopyOnWriteArrayList<TagPos> tagPosList = new CopyOnWriteArrayList<>();

    /**
     * Index-aligned with textViews and tags. Slot i is the chip row whose label is textViews[i]
     * and whose inserted text is tags[i].
     */
    private LinearLayout[] linearLayouts = new LinearLayout[5];
    private TextView tvContentStatus;
    private TextView[] textViews = new TextView[5];
    /**
     * Tag strings as inserted into the text, each a server label wrapped by PATTERN_TAG. Slots are
     * null until loadTags runs and empty for unused slots; TextUtils.isEmpty treats both as no
     * tag.
     */
    private String[] tags = new String[5];
    private static final String PATTERN_STATUS = "再写%d字，可评优质评价";
    private static final String PATTERN_TAG = "【%s】";
    /**
     * Page name reported to MobclickAgent in onResume and onPause; initViews picks it from the
     * comment type.
     */
    private String umeng_tag;

    /**
     * Media kind the user last went to pick, set in onPermissionGranted. openAddPhoto skips the
     * choice dialog while that kind already has items. The video value must match the literal
     * compared in openAddPhoto, not the dialog label.
     */
    String currentChose = "";

    /**
     * Cold source: nothing is requested until initViews subscribes, and then loadTagsAndBottom
     * runs. It emits only when the reply has ret 1 and never calls onComplete.
     */
    private Observable<JSONObject> jsonObjectObservable = Observable.create(
        (ObservableOnSubscribe<JSONObject>) emitter -> loadTagsAndBottom(emitter));

    /**
     * Runs on the main thread because of observeOn in initViews, so it can touch views. It fills
     * the tag chips first, then the store box from store_info.
     */
    private RxObserverImpl<JSONObject> jsonObjectObserver = new RxObserverImpl<JSONObject>(){
        @Override
        public void onNext(JSONObject jsonObject) {
            JSONArray tags = jsonObject.optJSONArray("tags");
            loadTags(tags.toString());
            JSONObject storeInfo = jsonObject.optJSONObject("store_info");
            loadStore(storeInfo);
        }
    };

    /**
     * Blocks a second submit. It is set before the request, cleared on every failure branch, and
     * left set after success because the screen then finishes.
     */
    private boolean isSending = false;

    /**
     * Created on the main thread, so messages from the compressVideo worker are handled there and
     * can rebuild dataList and refresh the grid. The video pick also sends message 1 at once, so
     * the chosen video appears before compression ends.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Compression failed and videoList was already cleared, so only photos are shown
                // again; the partial output at outPath is deleted.
                case 0:
                    dataList.clear();
                    if (imgList.size() > 0) {//添加图片数据
                        for (int i = 0; i < imgList.size(); i++) {
                            LocalMedia localMedia = imgList.get(i);
                            dataList.add(localMedia);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initAddImgPosition();
                    deleteFile(outPath);
                    Log.e("cwt", "压缩失败");
                    break;
                // Video ready or still compressing: the video goes in first, then the photos.
                // onItemClick relies on this order when it maps grid positions to imgStrList.
                case 1:
                    dataList.clear();
                    if (videoList.size() > 0) {//添加视频数据
                        for (int i = 0; i < videoList.size(); i++) {
                            LocalMedia localMedia = videoList.get(i).unwrap();
                            dataList.add(localMedia);
                        }
                    }
                    if (imgList.size() > 0) {//添加图片数据
                        for (int i = 0; i < imgList.size(); i++) {
                            LocalMedia localMedia = imgList.get(i);
                            dataList.add(localMedia);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initAddImgPosition();
                    Log.e("cwt", "压缩成功");
                    break;
            }
        }
    };
    /**
     * Compressed output file for a large video, or the original path for a small one. Message 0
     * deletes it after a failed compression.
     */
    private String outPath = null;
    /**
     * Set to 1 on the main thread before compression starts, then to 2 or 0 by the worker thread.
     */
    private int videoStep = 0; // 0：原视频  1：待压缩  2：压缩完成
    /**
     * goBack passes this to setResult; 0 is the same value as RESULT_CANCELED.
     */
    private int resCode = 0; //0则表示没有成功发布，否则，发布成功

    @Override
    protected int getContentId() {
        return R.layout.activity_edit_post_v2;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    ((android.widget.LinearLayout.LayoutParams) top.getLayoutParams()).topMargin +=
                            (notchProperty.getNotchHeight() +
                                    20);
                    top.setLayoutParams(top.getLayoutParams());
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusHeight, boolean statusLight, int navigationHeight) {
                navBarHeight = navigationHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        activity = this;
        storeId = getIntent().getIntExtra("store_id", 0);
        commentType = getIntent().getIntExtra("comment_type", 1);
        String from = getIntent().getStringExtra("from");
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        scrollView = findViewById(R.id.scroll_view);
        back = findViewById(R.id.back);
        close = findViewById(R.id.store_box_close);

        pub = findViewById(R.id.pub_btn);
        content = findViewById(R.id.content);
        content.setHint(hint);
        // Stops the surrounding ScrollView from taking the gesture while the finger is on the
        // multi-line editor, so the editor can scroll its own text. Control goes back to the
        // parent on ACTION_UP. Returning false keeps normal EditText touch handling.
        content.setOnTouchListener(
                (view, event) -> {
                    ViewParent parent = view.getParent();
                    if (view.getId() == R.id.content) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });

        // Records the cursor after each selection change; the delete-key listener uses it to tell
        // whether the cursor is in or just after a tag.
        content.setOnSelectionChangedListener(
                new MyEditText.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(int selStart, int selEnd) {
                        cursorIndex = selStart;
                        Log.e("EditPostV2", "cur: " + cursorIndex);
                    }
                });
        // Deletes a tag as one unit. If the cursor is inside a tag or right after its closing
        // bracket, the whole range from start through end is removed. Example: a tag at 0..3 with
        // cursor 4 gives delete(0, 4), which removes all four characters. Line spacing is 1.3
        // while there is text and 1 when empty, and empty text also resets tagClickTimes.
        content.setDelKeyEventListener(
                new MyEditText.DelKeyEventListener() {
                    @Override
                    public void onDelClick() {
                        Log.e("EditPostV2", "del");
                        Log.e("EditPostV2", content.getText().toString());
                        if (content.getText().length() > 0){
                            content.setLineSpacing(0f, 1.3f);
                        }else {
                            tagClickTimes = 0;
                            content.setLineSpacing(0f, 1f);
                        }
                        numOfTextToWrite();
                        // tagPosList holds the ranges from the last mapping run. Each delete below
                        // changes the text and re-runs mapping, but the loop keeps its original
                        // snapshot.
                        for (TagPos tagPos : tagPosList) {
                            Log.e("EditPostV2", tagPos.toString());
                            if (tagPos.meetDeletionRequirement(cursorIndex)) {
                                content.getText().delete(tagPos.start, tagPos.end + 1);
                                if (content.getText().length() == 0) tagClickTimes = 0;
                            }
                        }
                    }
                });
        // Keeps tag ranges current on every edit and resets tagClickTimes once the text is empty,
        // so the next inserted tag gets no leading newline.
        content.addTextChangedListener(
                new TextWatcherImpl() {

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {
                        super.beforeTextChanged(s, start, count, after);
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        super.onTextChanged(s, start, before, count);
                        mapping();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (s.length() == 0) {
                            tagClickTimes = 0;
                        }
                        numOfTextToWrite();
                    }
                });
        progressDialog = new ProgressDialog(activity);
        adapter = new PostImgAdapter(activity, this, dataList);
        recyclerView = findViewById(R.id.img_list);
        // Four columns; imgW below sizes the add button to one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);
        // Enables drag reordering of the thumbnails through MyItemTouchCallback, which swaps
        // entries in the adapter's list.
        ItemTouchHelper helper = new ItemTouchHelper(new MyItemTouchCallback(adapter));
        helper.attachToRecyclerView(recyclerView);

        imgAdd = findViewById(R.id.img_add);
        int screenW = DeviceUtils.getScreenWidth(activity);
        int padding = DensityUtils.dp2px(activity, (float) (16 + 16 + 16 + 4));
        // Cell width is the screen width minus 52 dp of padding, divided by four. Example: 1080 px
        // at density 3 gives (1080 - 156) / 4 = 231 px.
        imgW = (screenW - padding) / 4;

        storeImg = findViewById(R.id.store_img);
        storeBtn = findViewById(R.id.store_btn);
        storeBox = findViewById(R.id.store_box);
        storeChange = findViewById(R.id.store_change);
        storeName = findViewById(R.id.store_name);
        storeArea = findViewById(R.id.store_area);
        llCommentHeader = findViewById(R.id.ll_comment_header);
        rlOrder = findViewById(R.id.rl_order);
        divider = findViewById(R.id.divider);
        llRank = findViewById(R.id.ll_rank);
        llRate1 = findViewById(R.id.ll_rate_1);
        llRate2 = findViewById(R.id.ll_rate_2);
        llRate3 = findViewById(R.id.ll_rate_3);
        llRate4 = findViewById(R.id.ll_rate_4);
        llRate5 = findViewById(R.id.ll_rate_5);
        imgRate1 = findViewById(R.id.img_rate_1);
        imgRate2 = findViewById(R.id.img_rate_2);
        imgRate3 = findViewById(R.id.img_rate_3);
        imgRate4 = findViewById(R.id.img_rate_4);
        imgRate5 = findViewById(R.id.img_rate_5);
        imgRates.add(imgRate1);
        imgRates.add(imgRate2);
        imgRates.add(imgRate3);
        imgRates.add(imgRate4);
        imgRates.add(imgRate5);
        rate1 = findViewById(R.id.rate_1);
        rate2 = findViewById(R.id.rate_2);
        rate3 = findViewById(R.id.rate_3);
        rate4 = findViewById(R.id.rate_4);
        rate5 = findViewById(R.id.rate_5);
        rates.add(rate1);
        rates.add(rate2);
        rates.add(rate3);
        rates.add(rate4);
        rates.add(rate5);
        llRate1.setOnClickListener(this);
        llRate2.setOnClickListener(this);
        llRate3.setOnClickListener(this);
        llRate4.setOnClickListener(this);
        llRate5.setOnClickListener(this);
        llTag1 = findViewById(R.id.ll_location);
        llTag2 = findViewById(R.id.ll_price);
        llTag3 = findViewById(R.id.ll_service);
        llTag4 = findViewById(R.id.ll_hygiene);
        llTag5 = findViewById(R.id.ll_other);
        tvTag1 = findViewById(R.id.text_tag1);
        tvTag2 = findViewById(R.id.text_tag2);
        tvTag3 = findViewById(R.id.text_tag3);
        tvTag4 = findViewById(R.id.text_tag4);
        tvTag5 = findViewById(R.id.text_tag5);
        initTagTextViews();
        llTag1.setOnClickListener(this);
        llTag2.setOnClickListener(this);
        llTag3.setOnClickListener(this);
        llTag4.setOnClickListener(this);
        llTag5.setOnClickListener(this);
        tvContentStatus = findViewById(R.id.text_edit_status);
        inflater = findViewById(R.id.inflater);
        KeyboardWatcher watcher = new KeyboardWatcher(this);
        // On open, the spacer under the editor grows to the keyboard height so the content can
        // scroll above the keyboard, and the page scrolls by the computed distance. On close, the
        // spacer goes back to 60 dp and the page scrolls to the top.
        watcher.setKeyboardWatcherCallback(
                new KeyboardWatcher.Callback() {
                    private LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) inflater.getLayoutParams();
                    @Override
                    public void onKeyboardOpened(int keyboardHeight) {
                        int[] location = new int[2];
                        params.height = keyboardHeight;
                        inflater.setLayoutParams(params);
                        WindowManager manager = activity.getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        Point point = new Point();
                        display.getRealSize(point);

                        int targetPosition = point.y;
                        // location[1] stays 0 here. The distance therefore works out to the
                        // absolute value of status-text height plus MyApplication.OFFSET plus
                        // keyboard height, minus the real screen height from getRealSize.
                        int offset =
                                Math.abs(
                                        location[1]
                                                + tvContentStatus.getHeight()
                                                + MyApplication.OFFSET
                                                - targetPosition
                                                + keyboardHeight);

                        scrollView.post(() -> scrollView.smoothScrollBy(0, offset));
                    }

                    @Override
                    public void onKeyboardClosed() {
                        params.height = DensityUtils.dp2px(activity, 60);
                        inflater.setLayoutParams(params);
                        scrollView.post(() -> scrollView.smoothScrollTo(0, 0));
                    }
                })
                .observe();

        bar = findViewById(R.id.score);
        bar.setOnStarItemClickListener(this);

        tvTitle = findViewById(R.id.text_item_name);

        icon = findViewById(R.id.img_item);

        String image = getIntent().getStringExtra("act_pic");
        String title = getIntent().getStringExtra("act_title");
        orderId = getIntent().getStringExtra("order_id");
        actId = getIntent().getStringExtra("act_id");
        if (TextUtils.isEmpty(actId)) actId = "0";
        if (TextUtils.isEmpty(orderId)) orderId = "0";
        need_store = getIntent().getBooleanExtra("need_store", false);
        Log.e("EditPostV2", "store_id: " + storeId);

        Glide.with(icon)
                .load(image)
                .apply(
                        new RequestOptions()
                        .placeholder(R.drawable.head_default))
                .into(icon);
        tvTitle.setText(title);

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
            icon.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            umeng_tag = "发表评价";
        }

        storeBtn.setOnClickListener(this);
        LogUtils.d("是否选择", "" + getIntent().getBooleanExtra("order_store", false));
        if (getIntent().getBooleanExtra("order_store", false)) {
            storeChange.setVisibility(View.INVISIBLE);
        } else {
            storeChange.setVisibility(View.VISIBLE);
        }
        imgAdd.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        pub.setOnClickListener(this);

        initAddImgPosition();

        // Opened from a store or tenant detail page, the store is fixed. The change label is
        // hidden, the picker button disabled and the close button removed. These lines decide the
        // final visibility of storeChange, after the order_store setting above.
        fromStore =
                !TextUtils.isEmpty(from) && (from.equals(StoreDetailActivity.class.getSimpleName())
                        || from.equals(TenantDetailActivity.class.getSimpleName()));
        LogUtils.d("是否选择", "fromStore-->" + fromStore);
        storeChange.setVisibility(fromStore ? View.INVISIBLE : View.VISIBLE);
        storeBtn.setEnabled(!fromStore);
        close.setVisibility(fromStore ? View.GONE : View.VISIBLE);

        // The origin decides the store source. order_cell reads the store cached for this act and
        // order; web and all other origins use the store extras when store_id is positive. The web
        // path also hides the close button.
        if (!TextUtils.isEmpty(from) && from.equals("order_cell")) {
            Log.e("EditPostV2", "from order list.");
            showStoreBox();
        } else if (!TextUtils.isEmpty(from) && from.equals("web")) {
            initStoreBoxFromWeb();
        } else {
            initStoreBox();
        }
        // Without the order row, the rating block gets 16 dp of top padding to keep its spacing
        // from the header.
        if (rlOrder.getVisibility() == View.GONE) {
            llRank.setPadding(0, DensityUtils.dp2px(this, 16f), 0, 0);
        } else {
            llRank.setPadding(0, 0, 0, 0);
        }

        // The network call is subscribed on the io scheduler and results are delivered on the main
        // thread.
        jsonObjectObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObjectObserver);
    }

    /**
     * Counts spaces and newlines, plus the characters still missing to reach 100; empty text gives
     * 100. Example: "ab c" has length 4 and one space, so 1 + 96 = 97. Text longer than 100
     * characters can give a negative number.
     */
    private int numOfTextToWrite() {
        int n = 0;
        String someone = content.getText().toString();
        if (!TextUtils.isEmpty(someone)) {
            char[] chars = someone.toCharArray();
            for (char c : chars) if (c == ' ' || c == '\n') n++;
            n += (100 - someone.length());
            return n;
        }
        return 100;
    }

    /**
     * Shows the store from the intent extras when store_id is positive. The close button keeps the
     * visibility set from fromStore, and choseStore is not changed here.
     */
    private void initStoreBox() {
        if (storeId > 0) {
            storeBox.setVisibility(View.VISIBLE);
            storeName.setText(getIntent().getStringExtra("store_name"));
            storeArea.setText(getIntent().getStringExtra("store_area"));
            Glide.with(activity.getApplicationContext())
                    .load(getIntent().getStringExtra("store_pic"))
                    .into(storeImg);
        }
    }

    /**
     * Same as initStoreBox for pages opened from the web, except the close button is hidden so the
     * store cannot be removed.
     */
    private void initStoreBoxFromWeb() {
        if (storeId > 0) {
            storeBox.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
            storeName.setText(getIntent().getStringExtra("store_name"));
            storeArea.setText(getIntent().getStringExtra("store_area"));
            Glide.with(activity.getApplicationContext())
                    .load(getIntent().getStringExtra("store_pic"))
                    .into(storeImg);
        }
    }

    /**
     * Fills the share view with the first thumbnail, the user avatar, the nickname, the post text
     * and a QR code for qrUrl. It then draws the view into an image, records the share fields and
     * leaves the screen. Called after a successful upload, it also dismisses the progress dialog.
     */
    private void initShareView(int ballNum, String qrUrl) {
        shareView = findViewById(R.id.share_view);
        userHead = findViewById(R.id.user_head);
        shareImg = findViewById(R.id.share_img);
        qrCode = findViewById(R.id.qr_code);
        userName = findViewById(R.id.user_name);
        shareTitle = findViewById(R.id.share_title);

        String imgUrl = "";
        if (adapter.getDataList().size() > 0) {
            imgUrl = adapter.getDataList().get(0).getPath();
        }
        // Avatar URL from preferences, with a default URL as fallback; the image loads
        // asynchronously and is rounded when it arrives.
        String head =
                SPUtils.getString(activity,
                        "head_img",
                        "http://www.weekend-app.example/files/head/300/20170719/38/15004576311769.jpg");
        ImageLoader.getInstance().loadImage(head, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                if (image != null) {
                    userHead.setImageBitmap(ImageUtils.toRoundCorner(image));
                }
            }
        });

        String text = content.getText().toString().trim();
        shareTitle.setText(text);
        String nickName = SPUtils.getString(activity, "nickname", "用户");
        userName.setText(nickName);

        int screenW = DeviceUtils.getScreenWidth(activity);
        // Sizes are scaled from a 720-wide design. Example: screen width 1080 gives image height
        // 1080 * 536 / 720 = 804 and avatar top 1080 * 500 / 720 = 750.
        int img_h = screenW * 536 / 720;
        shareImg.getLayoutParams().height = img_h;

        int head_top = screenW * 500 / 720;
        int left_dp = 14;
        int head_w = DensityUtils.dp2px(activity, 43);
        int head_h = DensityUtils.dp2px(activity, 43);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(head_w, head_h);
        layoutParams.setMargins(DensityUtils.dp2px(activity, left_dp), head_top, 0, 0);
        userHead.setLayoutParams(layoutParams);
        // Loads the first thumbnail synchronously from its local path so the bitmap is already set
        // before the snapshot is taken.
        Bitmap loadedImage = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(imgUrl));
        shareImg.setImageBitmap(loadedImage);
        final String logoUrl = imgUrl;
        // The 50 ms delay lets the new layout params and images apply before the view is drawn
        // into its cache.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Bitmap QR =
                                        QRCodeUtil.createQRImage(
                                                qrUrl, DensityUtils.dp2px(activity, 50));
                                qrCode.setImageBitmap(QR);

                                // Draws the view through the drawing cache and saves it to
                                // external storage. The path, title, logo path and QR URL are
                                // stored under share_* keys, and the cache is destroyed afterwards
                                // to free the bitmap.
                                shareView.setDrawingCacheEnabled(true);
                                shareView.buildDrawingCache();
                                Bitmap drawingCache = shareView.getDrawingCache();
                                String shareImg = saveImageToGallery(activity, drawingCache);

                                SPUtils.putString(activity, "share_img", shareImg);
                                SPUtils.putString(activity,
                                                  "share_title",
                                                  text);
                                SPUtils.putString(activity,
                                                  "share_logo",
                                                  logoUrl);
                                SPUtils.putString(activity,
                                                  "share_url",
                                                  qrUrl);
                                shareView.destroyDrawingCache();
                                progressDialog.dismiss();

                                Toast.makeText(activity, "发布成功！", Toast.LENGTH_SHORT).show();

                                // With a positive reward count the ball animation plays and the
                                // screen closes 2.5 s later; otherwise it closes at once. Both
                                // paths return resCode 1.
                                if (ballNum > 0) {
                                    Utils.showBallAnima(activity, ballNum);
                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            goBack();
                                                        }
                                                    },
                                                    2500);
                                } else {
                                    goBack();
                                }
                            }
                        },
                        50);
    }

    /**
     * Puts the add button in the grid slot after the last item: column is size % 4, row is size /
     * 4, each step is one cell plus 8 dp, and the offset is 4 dp. Example: 5 items with imgW 231
     * px at density 3 give step 255, so left = top = 255 + 12 = 267 px.
     */
    private void initAddImgPosition() {
        int size = dataList.size();
        int index = size % 4;
        int step = imgW + DensityUtils.dp2px(activity, 8);
        int offset = DensityUtils.dp2px(activity, 4);
        int row = (int) Math.floor(size * 1.0f / 4);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(imgW, imgW);
        layoutParams.setMargins(
                index * step + offset, row * step + offset, offset, offset);
        imgAdd.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(View view, int position) {
        LocalMedia model = dataList.get(position);
        LogUtils.d("onItemClick", "model.getMimeType()-->" + model.getMimeType());
        LogUtils.d("onItemClick", "PictureMimeType.ofImage()-->" + PictureMimeType.ofImage());
        if (model.getMimeType().equals("image/jpeg")) {
            Intent intent = new Intent(activity, ImageShowActivity.class);
            // 视频排在图片前面，换算成图片列表中的位置
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getMimeType().equals("video/mp4")) {
                    if (i < position) position--;
                    break;
                }
            }
            // Example: dataList [video, photo, photo] with a tap on position 2 finds the video at
            // 0, so the preview opens imgStrList index 1, the second photo.
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("pathList", imgStrList);
            intent.putExtra("type", 770);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (model.getMimeType().equals("video/mp4")) {
            // If preparing the player throws, the size stays 0 by 0 and VideoPlayer still opens.
            int videoWidth = 0;
            int videoHeight = 0;
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(model.getPath());
                mp.prepare();
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(activity, VideoPlayer.class);
            intent.putExtra("key_video_source", model.getPath());
            intent.putExtra("key_video_width", videoWidth);
            intent.putExtra("key_video_height", videoHeight);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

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
     * Every click first passes through the rating and tag handlers. Each compares the view id with
     * its own rows and ignores other views, so the switch below only handles the plain buttons.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        resolveRatings(viewId);
        processInsertion(viewId);

        switch (viewId) {
            case R.id.back:
                goBack();
                break;
            case R.id.img_add: // 添加照片
                openAddPhoto();
                break;
            case R.id.pub_btn: // 上传数据
                uploadData();
                break;
            case R.id.store_box_close: // 关闭
                // Removing the store clears both the id and the flag that uploadData checks when
                // need_store is set.
                storeId = 0;
                choseStore = false;
                storeBox.setVisibility(View.GONE);
                break;
            case R.id.store_btn:
                Intent intent = new Intent(activity, StoreSearchList.class);
                intent.putExtra("key_act_id", actId);
                // Request code 1; onActivityResult treats result code 1 from this picker as a
                // chosen store.
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    /**
     * Checks in order: not already sending, at least one media item, at least 5 characters with
     * something other than tags, and a store when need_store is set. It then posts the form fields
     * with the media and handles the JSON reply.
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
        String eee = content.getText().toString().trim();
        String kkk = eee;
        // Removes every known tag from the trimmed text to see whether anything else was written.
        // Example: "【价格】【服务】" has length 8 but strips to empty, so it is rejected.
        for (int i = 0; i < tags.length; i++) {
            String s = tags[i];
            if (!TextUtils.isEmpty(s)) {
                kkk = kkk.replace(s, "");
            }
        }
        // The length check uses the untrimmed text, so spaces count toward the 5 characters.
        if (content.getText().toString().length() < 5 || kkk.trim().equals("")) {
            Toast.makeText(activity, "内容不能少于5个字！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (need_store && !choseStore) {
            Toast.makeText(activity, "请关联门店！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until a reply arrives; on success initShareView dismisses it.
        isSending = true;
        progressDialog.setMessage("正在提交中...");
        progressDialog.show();

        String userId = SPUtils.getString(activity,
                                          "user_id",
                                          "0");
        String cityId = SPUtils.getString(activity,
                                          "home_city_code",
                                          "0");
        String crc_qq = SPUtils.getString(activity,
                                          "crc_qq",
                                          "0");
        String url = "https://www.weekend-app.example/ios/weekend/user_comment_v33.php?mobile=105&version=" +
                AppUtils.getIntVersionName(activity);
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("city_id", cityId);
        params.put("crc_qq", crc_qq);
        params.put("act_id", actId);
        params.put("store_id", "" + storeId);
        params.put("order_id", orderId);
        params.put("type", "" + commentType);
        params.put("content", eee); // 带tag的内容
        params.put("score", "" + commentScore);
        LogUtils.d("urlurl", url);
        LogUtils.d("urlurl", params.toString());

        // Rewrites each item's path to its real path before upload. This local list shadows the
        // field, and the adapter's entries are changed in place.
        List<LocalMedia> dataList = adapter.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setPath(dataList.get(i).getRealPath());
        }
        HttpPost.getInstance(this)
                .doAsyncPost(
                        url,
                        params,
                        dataList,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(
                                    int statusCode, Header[] headers, JSONObject object) {
                                // A reply with ret 1 counts as published: resCode becomes 1 and
                                // the share view is built from fishball and qrcode. Any other ret,
                                // or no JSON at all, re-enables sending and hides the dialog.
                                if (object != null) {
                                    int ret = object.optInt("ret");
                                    LogUtils.d("评价返回", object.toString());
                                    try {
                                        String msg = object.optString("msg");
                                        Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (ret == 1) { // 返回成功
                                        resCode = 1;// 成功发布
                                        int ballNum = object.optInt("fishball");
                                        String qrUrl = object.optString("qrcode");
                                        initShareView(ballNum, qrUrl);
                                    } else {
                                        isSending = false;
                                        String msg = object.optString("msg");
                                        Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else {
                                    isSending = false;
                                    progressDialog.dismiss();
                                    Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();
                                }
                                super.onSuccess(statusCode, headers, object);
                            }

                            // Text failure: the raw response body is shown as the toast.
                            @Override
                            public void onFailure(
                                    int statusCode,
                                    Header[] headers,
                                    String responseString,
                                    Throwable throwable) {
                                isSending = false;
                                progressDialog.dismiss();
                                Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onFailure(
                                    int statusCode,
                                    Header[] headers,
                                    Throwable throwable,
                                    JSONObject errorResponse) {
                                // JSON failure: unlocks sending and hides the dialog with no
                                // message.
                                isSending = false;
                                progressDialog.dismiss();
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }
                        });
    }

    /**
     * For an order opened from the order list, restores the store from a JSON string cached in
     * preferences.
     */
    private void showStoreBox() {
        // Example: act 12 and order 345 give the key Order_12_345. A positive id locks the store
        // in: close is hidden, choseStore is true, and the page scrolls to show it. A missing key,
        // bad JSON or id 0 hides the box and leaves no store chosen.
        String key = "Order_" + actId + "_" + orderId;
        String s = SPUtils.getString(activity, key, "");
        Log.e("EditPostV2", "JSON: " + (s.equals("") ? "null" : s));
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject obj = new JSONObject(s);
                int transStoreId = obj.optInt("id");
                Log.e("EditPostV2", "transStoreId: " + transStoreId);
                if (transStoreId > 0) {
                    storeId = transStoreId;
                    storeBox.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    choseStore = true;
                    storeName.setText(obj.optString("title"));
                    storeArea.setText(obj.optString("mall"));
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.mendian);
                    Glide.with(getApplicationContext())
                            .load(obj.optString("small_pic"))
                            .apply(options)
                            .into(storeImg);

                    scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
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
                Log.e("EditPostV2", "JSONException!");
            }
        } else {
            choseStore = false;
            storeBox.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                choseStore = true;
                storeId = data.getIntExtra("id", 0);
                storeBox.setVisibility(View.VISIBLE);
                storeName.setText(data.getStringExtra("name"));
                storeArea.setText(data.getStringExtra("area"));
                Glide.with(getApplicationContext())
                        .load(data.getStringExtra("pic"))
                        .into(storeImg);

                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        }

        if (resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            switch (requestCode) {
                // A photo pick replaces all earlier photos. The lists are cleared, the current
                // video goes back in first, and then each new photo is added to imgList,
                // imgStrList and dataList. An empty result leaves everything as it was.
                case 65296: // 选择照片
                    if (list.size() > 0) {
                        dataList.clear();
                        imgList.clear();
                        imgStrList.clear();
                        if (videoList.size() > 0) {
                            dataList.addAll(LocalMediaUtils.unwrap(videoList));
                        }
                        for (int i = 0; i < list.size(); i++) {
                            LocalMedia localMedia = list.get(i);
                            imgList.add(localMedia);
                            imgStrList.add(localMedia.getRealPath());
                            dataList.add(localMedia);
                        }
                        adapter.notifyDataSetChanged();
                        initAddImgPosition();
                    }
                    LogUtils.d("照片信息dataList-->" + dataList.size() +
                            "imgList-->" + imgList.size()+"imgStrList-->" + imgStrList.size());
                    break;
                case 65297: // 选择视频
                    if (list.size() > 0) {
                        LocalMedia localMedia = list.get(0);
                        videoList.clear();

                        String inPath = localMedia.getRealPath();
                        File file = new File(inPath);
                        LocalMediaWrapper lmw = new LocalMediaWrapper(localMedia);
                        // Files over 2 MiB (2,097,152 bytes) are compressed into cache.mp4 under
                        // getRoot and get step 1. Smaller files are used as they are, with step 2
                        // and outPath pointing at the original.
                        if (file.length() > 2 * 1024 * 1024){
                            videoStep = 1;
                            lmw.setStep(1);
                            outPath = getRoot()  + "/cache.mp4";
                            compressVideo(inPath,outPath); //压缩
                        }else {
                            videoStep = 2;
                            lmw.setStep(2);
                            outPath = inPath;
                        }
                        videoList.add(lmw);
                        // Shows the video at once; for a large file the worker sends another
                        // message when compression ends.
                        handler.sendEmptyMessage(1);
                    }
                    initAddImgPosition();
                    LogUtils.d("照片信息videoList-->" +videoList.size());
                    break;
            }
        }
    }

    /**
     * Goes straight to the picker for the kind last chosen when that kind already has items;
     * otherwise it asks whether to pick video or photo. Each path first requests storage
     * permission, and the request code (2 for video, 1 for photo) comes back in
     * onPermissionGranted.
     */
    private void openAddPhoto() {
        if (currentChose.equals("视屏") && videoList.size() > 0) {
            EasyPermission.with(activity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .addRequestCode(2)
                    .rationale("需要获取访问您的相册权限，用于选择视频")
                    .request();
        } else if(currentChose.equals("照片") && imgList.size() > 0){
            EasyPermission.with(activity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .addRequestCode(1)
                    .rationale("需要获取访问您的相册权限，用于选择照片")
                    .request();
        }else {
            String[] contents = new String[]{"视频","照片"};
            MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
            myDialog.setMyItems(contents);
            myDialog.setMyDialogItemClickListener(
                    new MyDialog.MyDialogItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                EasyPermission.with(activity)
                                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .addRequestCode(2)
                                        .rationale("需要获取访问您的相册权限，用于选择视频")
                                        .request();
                            }else if (position == 1){
                                EasyPermission.with(activity)
                                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .addRequestCode(1)
                                        .rationale("需要获取访问您的相册权限，用于选择照片")
                                        .request();
                            }
                        }
                    });
            myDialog.show();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode){
            case 1:
                currentChose = "照片";
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewEggs(true)
                        .sizeMultiplier(0.85f)
                        .enablePreviewAudio(false)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCamera(false)
                        .imageFormat(".jpeg")
                        .enableCrop(false)
                        .isGif(true)
                        .forResult(65296);
                break;
            case 2:
                currentChose = "视屏";
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(4)
                        .selectionMode(2)
                        .previewVideo(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .previewEggs(true)
                        .sizeMultiplier(0.85f)
                        .enablePreviewAudio(true)
                        .isCamera(false)
                        .forResult(65297);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onStarItemClick(int position) {
        commentScore = position;
    }

    /**
     * 在后台线程压缩视频，完成后通知 handler 刷新列表
     */
    private void compressVideo(final String inPath, final String outPath) {
        // A leftover output file is removed first so the converter writes a fresh file.
        if (isFileExist(outPath)) {
            deleteFile(outPath);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean res = false;
                try {
                    Log.e("cwt", "inPath=" + inPath);
                    Log.e("cwt", "outPath=" + outPath);
                    res = MediaController.getInstance().convertVideo(inPath, outPath);
                } catch (Exception e) {
                    res = false;
                }
                // On success the single video's wrapper is re-added with step 2 and message 1 is
                // sent. A false result or any exception resets videoStep, drops the video and
                // sends message 0.
                if (res) {
                    videoStep = 2;
                    if (videoList.size() > 0) {//添加视频数据
                        LocalMediaWrapper localMedia = videoList.get(0);
                        localMedia.setStep(2);
                        videoList.clear();
                        videoList.add(localMedia);
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    videoStep = 0;
                    videoList.clear();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    /**
     * 获取当前app的视频缓存文件夹
     */
    private String getRoot() {
        // Uses the app's external files subfolder video_compress when it exists as a directory,
        // otherwise a fixed path on the sdcard mount.
        File externalFilesDir = activity.getExternalFilesDir("video_compress");
        return (externalFilesDir != null && externalFilesDir.exists() && externalFilesDir.isDirectory())
                ? externalFilesDir.getPath()
                : "/mnt/sdcard/Android/data/com.ci123.babyweekend/files/video_compress";
    }

    /**
     * 获取视频的存储路径
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        // Queries the _data column and reads only the first row; with no cursor it falls back to
        // the Uri's own path.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
        String res;
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex("_data");
            res = cursor.getString(index);
            cursor.close();
        }
        return res;
    }

    /**
     * 根据路径删除文件
     */
    @Override
    public boolean deleteFile(String path) {
        // Overrides Context's deleteFile so it takes a full path instead of a private file name. A
        // missing path counts as deleted and returns true; a directory is emptied recursively
        // before it is removed.
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }

        // 判断是否为文件，如果为文件则删除
        if (file.isFile()) {
            return file.delete();
        }

        // 为目录时判断是否为空，不为空则删除目录下面的内容
        if (file.isDirectory()) {
            File[] filelist = file.listFiles();
            for (File file1 : filelist) {
                if (file1.isFile()) {
                    file1.delete();
                } else if (file1.isDirectory()) {
                    deleteFile(file1.getAbsolutePath());
                }
            }
            return file.delete();
        }
        return false;
    }

    /**
     * 依据路径判断文件是否存在
     *
     * @return true:文件存在  false:文件不存在
     */
    public boolean isFileExist(String path) {
        // A directory at the path reports false.
        File file = new File(path);
        return file.exists() && file.isFile();
    }
    /**
     * 分享保存图片
     */
    public String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String parent = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Writes to babyweekend/share under the external storage root. The file is named by the
        // current millisecond and saved as JPEG at quality 100, then a media scan broadcast makes
        // the gallery show it. Returns the path when compression succeeds, and an empty string on
        // failure or IOException.
        File appDir = new File(parent + "/babyweekend/share");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream ou = new FileOutputStream(file);
            boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, ou);
            ou.flush();
            ou.close();
            Uri uri = Uri.fromFile(file);
            // 最后通知图库更新
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (success) {
                return file.getPath();
            } else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared exit for the back arrow, the system back button and the end of publishing. It returns
     * resCode as the result, which is 1 only after a successful upload, and slides the screen out
     * downward.
     */
    private void goBack() {
        setResult(resCode); //0则表示没有成功发布，否则，发布成功
        activity.finish();
        overridePendingTransition(R.anim.translate_none,
                                  R.anim.bottom_out);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Maps a rating row click to index 0–4, closes the keyboard, selects only that row and sets
     * commentScore to index + 1. A selected row's star view shows its own count and other rows
     * show 0. Icons switch between icon_bq1–5 and icon_bq6–10. Example: row 3 gives score 3 and
     * icons bq1, bq2, bq8, bq4, bq5.
     */
    private void resolveRatings(int viewId) {
        int index = -1;
        if (viewId == llRate1.getId()) {
            index = 0;
        } else if (viewId == llRate2.getId()) {
            index = 1;
        } else if (viewId == llRate3.getId()) {
            index = 2;
        } else if (viewId == llRate4.getId()) {
            index = 3;
        } else if (viewId == llRate5.getId()) {
            index = 4;
        }

        if (index != -1) {
            content.clearFocus();
            KeyBoardUtils.closeKeyBoard(this, content);

            states[index] = true;
            commentScore = index + 1;
            for (int i = 0; i < 5; i++) {
                if (i != index) {
                    states[i] = false;
                }
            }

            for (int i = 0; i < 5; i++) {
                ImageView img = imgRates.get(i);
                MyStarView rate = rates.get(i);
                int current = i + 1;
                if (states[i]) {
                    rate.setOnPosition(current);
                    current += 5;
                } else {
                    rate.setOnPosition(0);
                }

                // Looked up by name at runtime, so drawables icon_bq1 through icon_bq10 must all
                // exist.
                int uniqueResourceId =
                        getResources().getIdentifier("icon_bq" + current, "drawable", getPackageName());
                img.setImageResource(uniqueResourceId);
            }
        }
    }

    /**
     * Appends the clicked chip's tag at the end of the text, on a new line after the first tag,
     * colours it and puts the cursor after it. Example: text "好" with tagClickTimes 1 gets a
     * newline (length 2), so a 4-character tag spans 2..6 and the cursor moves to 6.
     */
    private void processInsertion(int viewId) {
        String tag = "";
        if (viewId == llTag1.getId()) {
            // Falls back to wrapping the chip's label when loadTags has not filled this slot.
            tag = TextUtils.isEmpty(tags[0]) ? String.format(PATTERN_TAG, tvTag1.getText().toString()) : tags[0];
        } else if (viewId == llTag2.getId()) {
            tag = TextUtils.isEmpty(tags[1]) ? String.format(PATTERN_TAG, tvTag2.getText().toString()) : tags[1];
        } else if (viewId == llTag3.getId()) {
            tag = TextUtils.isEmpty(tags[2]) ? String.format(PATTERN_TAG, tvTag3.getText().toString()) : tags[2];
        } else if (viewId == llTag4.getId()) {
            tag = TextUtils.isEmpty(tags[3]) ? String.format(PATTERN_TAG, tvTag4.getText().toString()) : tags[3];
        } else if (viewId == llTag5.getId()) {
            tag = TextUtils.isEmpty(tags[4]) ? String.format(PATTERN_TAG, tvTag5.getText().toString()) : tags[4];
        }

        if (!TextUtils.isEmpty(tag)) {
            Log.e("EditPostV2", "click times: " + tagClickTimes);
            if (tagClickTimes > 0) {
                content.getText().append("\n");
            }
            int startOffset = content.getText().length();
            content.getText().append(tag);
            if (content.getText().length() > 0){
                content.setLineSpacing(0f, 1.3f);
            }
            // The whole text is wrapped in a new SpannableString and set back. This keeps earlier
            // colour spans and fires the text watcher, so mapping picks up the new tag.
            SpannableString spannableString = new SpannableString(content.getText());
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#686ca4")),
                    startOffset,
                    startOffset + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            content.requestFocus();
            content.setSelection(startOffset + tag.length());
            KeyBoardUtils.openKeyBoard(this, content);

            ++tagClickTimes;
        }
    }

    private int cursorIndex; // delete操作之前的光标索引
    private int tagClickTimes; // 标签点击次数，大于0时插入标签前先换行；内容清空时置为0

    /**
     * Rebuilds tagPosList from scratch. For each non-empty tag it records every occurrence in the
     * text, with an inclusive end. Example: "【价格】好【价格】" gives TagPos(0,3) and TagPos(5,8).
     */
    private void mapping() {
        tagPosList.clear();
        String text = content.getText().toString();
        for (int i = 0; i < 5; i++) {
            String tag = tags[i];
            if (!TextUtils.isEmpty(tag)){
                int fromIndex = 0;
                int indexOf = text.indexOf(tag);
                if (indexOf != -1) {
                    tagPosList.add(new TagPos(indexOf, indexOf + tag.length() - 1));
                    while (indexOf != -1){
                        fromIndex = indexOf + 1;
                        indexOf = text.indexOf(tag, fromIndex);
                        if (indexOf != -1){
                            tagPosList.add(new TagPos(indexOf, indexOf + tag.length() - 1));
                        }
                    }
                }
            }
        }

        for (TagPos tp : tagPosList) {
            Log.e("EditPostV2", tp.toString());
        }
    }

    /**
     * Lines up the five chip rows and labels by index so loadTags can address them by position.
     */
    private void initTagTextViews() {
        linearLayouts[0] = llTag1;
        linearLayouts[1] = llTag2;
        linearLayouts[2] = llTag3;
        linearLayouts[3] = llTag4;
        linearLayouts[4] = llTag5;

        textViews[0] = tvTag1;
        textViews[1] = tvTag2;
        textViews[2] = tvTag3;
        textViews[3] = tvTag4;
        textViews[4] = tvTag5;
    }

    /**
     * Parses the server's tag labels. With n labels, rows n..4 are hidden, rows 0..n-1 get the
     * label text and the bracketed form in tags, and the remaining tags are blanked. Example: 3
     * labels hide rows 4 and 5 and leave tags[3] and tags[4] empty. An empty array changes
     * nothing.
     */
    private void loadTags(String values) {
        try {
            JSONArray array = new JSONArray(values);
            if (array.length() > 0){
                int length = array.length();
                for (int i = length; i < linearLayouts.length; i++) {
                    linearLayouts[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < length; i++) {
                    String option = array.optString(i);
                    textViews[i].setText(option);
                    tags[i] = String.format(PATTERN_TAG, option);
                    Log.e("EditPostV2", tags[i]);
                }
                for (int i = length; i < 5; i++) {
                    tags[i] = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The hint popup is tried after parsing, even when the JSON could not be read.
        initPopup();
    }

    /**
     * Applies the store from comment_info. storeId is taken even when the name or picture is
     * missing, but the box text and picture change only when both exist. The area text uses the
     * server's area if present; otherwise it shows a distance from the saved cur_lng and cur_lat
     * (default 0) to the store's coordinates.
     */
    private void loadStore(JSONObject store){
        if (store != null) {
            storeId = store.optInt("id");
            LogUtils.d("urlurl", "" + storeId);
            String lon = store.optString("lon");
            String lat = store.optString("lat");
            String area = store.optString("area");
            String pic = store.optString("pic");
            String name = store.optString("name");
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pic)) return;
            storeName.setText(name);
            Glide.with(getApplicationContext())
                    .load(pic)
                    .into(storeImg);
            if (!TextUtils.isEmpty(area)) {
                storeArea.setText(area);
            } else if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
                String real_lng = SPUtils.getString(this, "cur_lng", "0");
                String real_lat = SPUtils.getString(this, "cur_lat", "0");
                double user_lng = Double.parseDouble(real_lng);
                double user_lat = Double.parseDouble(real_lat);
                storeArea.setText(MyUtils.computeDistance(user_lng, user_lat, lon, lat));
            }
        }
    }

    /**
     * Bracket characters that PATTERN_TAG adds around a label.
     */
    private static final int EXTRA_LEN = 2;
    /**
     * Weights each tag by its length including both brackets: 6 characters weigh 7, 5 weigh 6, any
     * other non-empty length weighs 5, and an empty slot weighs 0. Returns null for a null or
     * empty array. Example: a two-character label becomes a 4-character tag and weighs 5.
     */
    private float[] computeWeight(String[] tags){
        if (tags == null || tags.length == 0) return null;
        float[] weights = new float[tags.length];
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            if (!TextUtils.isEmpty(tag)){
                int len = tag.length();
            }
        }
        for (int j = 0; j < weights.length; j++) {
            String tag = tags[j];
            float weight = 0;
            if (!TextUtils.isEmpty(tag)){
                int len = tag.length();
                if (len == 4 + EXTRA_LEN) {
                     weight = 7f;
                 } else if (len == 3 + EXTRA_LEN) {
                     weight = 6f;
                 }else {
                     weight = 5f;
                 }
            }
            weights[j] = weight;
        }

        return weights;
    }

    /**
     * Hint bubble shown under the first tag chip; tapping outside dismisses it.
     */
    private PopupWindow prompt;

    /**
     * Shows the hint at most once, using a counter in preferences. The popup appears only while
     * the counter is 0, and the counter is then incremented. It is 125 dp wide, has a transparent
     * background and sits 15 dp right of and 4 dp above the first chip's drop-down spot.
     */
    private void initPopup() {
        int times = SPUtils.getInt(this, ConstantsUtils.KEY_EDIT_POST_V2_CLICK_ME, 0);
        Log.e("EditPostV2", "show times: " + times);
        if (times >= 1) return;
        prompt = new PopupWindow(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.popup_edit_post_v2, null, false);
        prompt.setContentView(inflate);
        prompt.setOutsideTouchable(true);
        prompt.setBackgroundDrawable(new ColorDrawable(0));
        prompt.setWidth(DensityUtils.dp2px(this, 125f));
        int xOff = DensityUtils.dp2px(this, 15f);
        int yOff = -DensityUtils.dp2px(this, 4f);
        prompt.showAsDropDown(llTag1, xOff, yOff);
        SPUtils.putInt(this, ConstantsUtils.KEY_EDIT_POST_V2_CLICK_ME, times + 1);
    }

    /**
     * Holds a picked Uri as text, its resolved file path, a type and a processing step. The path
     * is resolved at construction through getRealPathFromURI, which queries the content resolver.
     */
    public class ImgModel {
        private String url;
        private String path;
        private int type;
        private int step;

        public ImgModel(Context context, Uri uri, int type,int step) {
            this.url = uri.toString();
            this.type = type;
            this.step = step;
            this.path = getRealPathFromURI(context,uri);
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
     * Drag and drop for the thumbnail grid: it reorders the adapter's list and animates the held
     * cell.
     */
    public class MyItemTouchCallback extends ItemTouchHelper.Callback {

        private PostImgAdapter adapter;

        public MyItemTouchCallback(PostImgAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Grid layouts drag in all four directions with swipe turned off. Other layouts drag
         * vertically and delete an item on a swipe toward END.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //不同布局可以设置不同的 flag
            int dragFlags;
            int swipeFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = 0;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.END;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 拖拽时调用
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves an item by swapping one step at a time, so the items in between shift by one.
            // Example: moving from 0 to 3 swaps (0,1), (1,2), (2,3), leaving the dragged item at
            // 3.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(adapter.getDataList(), i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(adapter.getDataList(), i, i - 1);
                }
            }
            recyclerView.getAdapter().notifyItemMoved(from, to);
            return true;
        }

        /**
         * 侧滑时调用
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Swipe flags are 0 for the grid, so this runs only with other layouts; it removes the
            // swiped item from the adapter's list.
            int pos = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.END) {
                adapter.getDataList().remove(pos);
                adapter.notifyItemRemoved(pos);
            }
        }

        //拖动页时效果
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // While dragging, the cell is 80% opaque and scaled to 110% around its centre.
            // fillAfter keeps the scale until clearView reverses it.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                //创建拖动页时，使用透明度以及缩放，来增强效果
                viewHolder.itemView.setAlpha(0.8f);
                ScaleAnimation anim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(100);
                anim.setFillAfter(true);
                viewHolder.itemView.startAnimation(anim);
            }
        }

        //取消拖动与滑动时效果，透明度还原
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            //恢复效果
            viewHolder.itemView.setAlpha(1f);
            ScaleAnimation anim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(100);
            anim.setFillAfter(true);
            viewHolder.itemView.startAnimation(anim);
        }
    }

    /**
     * Inclusive character range of one tag occurrence in the editor text, built by mapping.
     */
    class TagPos{
        int start; // 掺入的标签内容的起点
        int end; // 掺入的标签内容的终点

        TagPos(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * True when the cursor is just past the tag, or inside it after its first character.
         * Example: start 0, end 3 matches cursor 1 to 4 but not 0 or 5.
         */
        boolean meetDeletionRequirement(int cursorIndex) {
            return cursorIndex == end + 1 || (cursorIndex > start && cursorIndex <= end);
        }

        @NonNull
        @Override
        public String toString() {
            return "TagPos{" + "start=" + start + ", end=" + end + '}';
        }
    }

    /**
     * Two-line hint set on the editor in initViews.
     */
    private static final String hint = "说说您的心得体会吧~\n" + "添加标签分类说明，更容易被评为优质评价哦~";

    /**
     * Fetches tags and store info from comment_info with the order id, adding store_id only when a
     * store is already known. The parsed object is emitted only when ret is 1; other replies and
     * network failures emit nothing, so the chips keep their layout text and tags stay unset.
     */
    private void loadTagsAndBottom(Emitter<JSONObject> emitter) {
        String url;
        if (storeId == 0) {
            url =
                    "https://www.weekend-app.example/ios/weekend/"
                    + "comment_info.php?"
                    + "order_id="
                    + orderId
                    + "&"
                    + AppUtils.getCommonParams(this);
        } else {
            url =
                    "https://www.weekend-app.example/ios/weekend/"
                    + "comment_info.php?"
                    + "store_id="
                    + storeId
                    + "&"
                    + "order_id="
                    + orderId
                    + "&"
                    + AppUtils.getCommonParams(this);
        }
        Log.e("EditPostV2", "tags url: " + url);
        OkGo.get(url)
                .execute(
                        new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.d("EditPostV2", s);
                                JSONObject jsonObject = Utils.strToObject(s);
                                if (jsonObject != null) {
                                    int ret = jsonObject.optInt("ret");
                                    if (ret == 1) {
                                        emitter.onNext(jsonObject);
                                    }
                                }
                            }
                        });
    }
}
