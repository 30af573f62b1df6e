/*
 * Lets the user write a post for their current city circle, with a title, body text, optional
 * emoji and up to MAX_NUM pictures, then hands the upload to UploadPostService. The title and body
 * drafts are written to SPUtils on every text change and restored in initView. The chosen picture
 * paths are kept in preferences under one key, and loadData copies them back into path_list after
 * each return from the camera, the picker or the preview. Publishing checks the text lengths,
 * starts the service and, one second later, moves to PostSuccessActivity through handler message
 * 50 without waiting for the upload.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.PostPublishAdapter;
import com.ci123.babyweekend.face.FaceConversionUtil;
import com.ci123.babyweekend.face.FaceRelativeLayout;
import com.ci123.babyweekend.model.SerializableMap;
import com.ci123.babyweekend.newimagepicker.NewImagePicker;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.SwipeBackLayout;
import com.ci123.babyweekend.serivce.UploadPostService;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.NetUtils;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostPublishActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Image cap, passed to the grid adapter and the picker, and checked before a camera photo is
     * added.
     */
    public static final int MAX_NUM = 6;
    /**
     * Folder under external storage where camera photos are written. takePhoto creates it if it is
     * missing.
     */
    private static final String FOLDER_NAME = "/babyweekend/camera";
    private String qq_uid;
    private EditText title, content;
    private ImageView faceBtn;
    private LinearLayout ll_pick_face;
    private RelativeLayout ll_facechoose;
    private TextView line_above_face;
    private FaceRelativeLayout faceLayout;
    private PostPublishAdapter adapter;
    /**
     * Paths of the chosen images, shown by the grid adapter. loadData refills it in place with
     * clear and addAll before notifying the adapter, so the same list object is kept throughout.
     */
    private List<String> path_list = new ArrayList<>();
    private MyGridView picGridView;
    private NetUtils networkUtils;
    private String requestURL = "http://api.example/ios/api/city_post_one.php";
    /**
     * Live draft values, refreshed by the text watcher on each keystroke and persisted under
     * "pub_title" and "pub_content".
     */
    private String pub_title = "", pub_content = "";
    /**
     * up_title and up_content are the trimmed texts captured when publish is tapped and forwarded
     * to the success screen. pre_title holds the last title actually dispatched and starts as
     * null, so the first publish always passes the repeat check.
     */
    private String up_title, up_content, pre_title;
    /**
     * Version name with its first dot removed, sent as cur_version. For example "2.3.1" gives
     * first = 1, then "2" + "3.1" = "23.1". It stays empty if the name has no dot or reading it
     * throws.
     */
    private String add_str = "";
    private String crc_qq = "";
    private String cityCode, cityName;
    private ProgressDialog progressDialog;
    /**
     * Preferences key shared with NewImagePicker, PreviewActivity and SPUtils to store the
     * selected image list. It is assigned in initView.
     */
    private String post_publish_selected_images = "";
    /**
     * One watcher serves both fields. It reads both fields whichever one changed, so both drafts
     * are saved together.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pub_title = title.getText().toString();
            pub_content = content.getText().toString();
            SPUtils.putString(PostPublishActivity.this, "pub_title", pub_title);
            SPUtils.putString(PostPublishActivity.this, "pub_content", pub_content);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Target file of the current camera capture. It stays null until takePhoto runs, and result 1
     * is ignored while it is null.
     */
    private Uri mPhotoUri;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50:
                    progressDialog.dismiss();
                    // The upload runs in the service after this screen closes, so the user is only
                    // told to check back later when pictures were attached.
                    if (path_list.size() > 0) {
                        ToastUtils.showToast(PostPublishActivity.this, "正在上传中，请稍后查看~");
                    }
                    Intent intent = new Intent(PostPublishActivity.this, PostSuccessActivity.class);
                    intent.putExtra("pub_title", up_title);
                    intent.putExtra("pub_content", up_content);
                    // The cast works because path_list is an ArrayList, which is Serializable.
                    intent.putExtra("path_list", (Serializable) path_list);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                case 101:
                    progressDialog.dismiss();
                    ToastUtils.showToast(PostPublishActivity.this, "网络异常，请检查网络后重试");
                    break;
                case 102:
                    ToastUtils.showToast(PostPublishActivity.this, "当前非wifi状态，上传图片稍有延迟~");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Counts loadData calls so the non-wifi warning is shown only on the second call. That is the
     * first reload after returning from the camera, the picker or the preview, not the initial
     * load.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_publish);
        initView();
    }

    private void initView() {
        try {
            String versionName = AppUtils.getVersionName(this);

            // Only the first dot is dropped; later dots remain in the result.
            int first = versionName.indexOf(".");
            if (first != -1) {
                String version = versionName.substring(0, first)
                        + versionName.substring(first + 1);
                add_str = version;
            }
        } catch (Exception e) {
            // On failure add_str keeps its empty default and the post is still sent.
            e.printStackTrace();
        }
        networkUtils = new NetUtils();
        post_publish_selected_images = "post_publish_selected_images";

        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView pub_btn = (TextView) findViewById(R.id.pub_btn);
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.pub_content);
        picGridView = (MyGridView) findViewById(R.id.pic_grid_new);

        faceBtn = (ImageView) findViewById(R.id.pick_face);
        ll_pick_face = (LinearLayout) findViewById(R.id.ll_pick_face);
        line_above_face = (TextView) findViewById(R.id.line_above_face);
        ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);


        progressDialog = new ProgressDialog(this);

        back_btn.setOnClickListener(this);
        pub_btn.setOnClickListener(this);
        content.setOnClickListener(this);

        faceBtn.setClickable(false);
        ll_pick_face.setOnClickListener(this);

        // Fallback circle code and name when no home city has been stored.
        cityCode = SPUtils.getString(this, "home_city_quan_code", "30416");
        cityName = SPUtils.getString(this, "home_city_name", "全国");
        faceLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        faceLayout.setEditText(content);

        qq_uid = SPUtils.getString(this, "qq_id", "");
        crc_qq = SPUtils.getString(this, "crc_qq", "");


        // Restores the drafts saved by the text watcher during an earlier visit.
        pub_title = SPUtils.getString(this, "pub_title", "");
        pub_content = SPUtils.getString(this, "pub_content", "");

        title_tv.setText(cityName + "圈");
        title.setText(pub_title);
        title.setSelection(pub_title.length());
        if (!"".equals(pub_content)) {
            // Text containing "[" is passed through FaceConversionUtil so stored emoji codes show
            // as images. Other text is set as is.
            if (pub_content.contains("[")) {
                SpannableString span = FaceConversionUtil.getInstace().getExpressionString(PostPublishActivity.this, pub_content, 2);
                content.setText(span);
            } else {
                content.setText(pub_content);
            }
        }

        picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PostPublishAdapter(this, path_list, MAX_NUM, picGridView);
        picGridView.setAdapter(adapter);
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //添加照片
                if (position == path_list.size()) {
                    openAddPhoto();
                } else {
                    Intent intent = new Intent(PostPublishActivity.this, PreviewActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("key", post_publish_selected_images);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_none);
                }
            }
        });

        // The watchers are attached only after the drafts are restored, so restoring them does not
        // trigger another save.
        content.addTextChangedListener(textWatcher);
        title.addTextChangedListener(textWatcher);
        // Focusing the title closes the emoji panel and allows swipe-back again, because emoji
        // cannot be added to the title.
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SwipeBackLayout.canSwipe = true;
                    faceBtn.setImageResource(R.drawable.postdetail_face_out);
                    ll_facechoose.setVisibility(View.GONE);
                    line_above_face.setVisibility(View.GONE);
                }
            }
        });
        // Focus and keyboard are requested 500 ms after creation instead of inside onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                title.setFocusable(true);
                title.requestFocus();
                KeyBoardUtils.openKeyBoard(PostPublishActivity.this, title);
            }

        }, 500);

        // First call: fills the grid from the stored selection and raises count to 1 without a
        // network check.
        loadData();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            // The emoji panel only toggles while the body has focus. Opening it hides the keyboard
            // and sets the static SwipeBackLayout.canSwipe to false. Closing it reopens the
            // keyboard and allows swipe again.
            case R.id.ll_pick_face:
                if (content.isFocused()) {
                    if (ll_facechoose.getVisibility() == View.VISIBLE) {
                        SwipeBackLayout.canSwipe = true;
                        KeyBoardUtils.openKeyBoard(PostPublishActivity.this, content);
                        faceBtn.setImageResource(R.drawable.postdetail_face_out);
                        ll_facechoose.setVisibility(View.GONE);
                        line_above_face.setVisibility(View.GONE);
                    } else {
                        SwipeBackLayout.canSwipe = false;
                        KeyBoardUtils.closeKeyBoard(PostPublishActivity.this, content);
                        faceBtn.setImageResource(R.drawable.postdetail_face_in);
                        ll_facechoose.setVisibility(View.VISIBLE);
                        line_above_face.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(PostPublishActivity.this, "标题不能添加表情");
                }
                break;
            case R.id.pub_btn:
                // user_id only decides whether publishing may go ahead. The request itself sends
                // qq_uid as its user_id parameter.
                String user_id = SPUtils.getString(PostPublishActivity.this, "user_id", "");

                if (TextUtils.isEmpty(user_id)) {
                    ToastUtils.showToast(this, "数据异常，请重新启动《妈妈社区》");
                    return;
                }

                up_title = title.getText().toString().trim();
                up_content = content.getText().toString().trim();
                String pic_num = String.valueOf(path_list.size());

                // Lengths count characters of the trimmed text: the title must be 5 to 24, the
                // body at least 10. For example "  abcd " trims to "abcd", length 4, which is
                // rejected and moves focus back to the title.
                if (up_title.length() < 5) {
                    ToastUtils.showToast(PostPublishActivity.this, "标题至少五个字");
                    title.setFocusable(true);
                    title.requestFocus();
                    return;
                } else if (up_title.length() > 24) {
                    ToastUtils.showToast(PostPublishActivity.this, "标题不能超过24个字");
                    title.setFocusable(true);
                    title.requestFocus();
                    return;
                }
                if (up_content.length() < 10) {
                    ToastUtils.showToast(PostPublishActivity.this, "内容至少十个字");
                    content.setFocusable(true);
                    content.requestFocus();
                    return;
                } else {
                    // skip a repeated submit of the same title
                    if (!up_title.equals(pre_title)) {
                        if (NetUtils.NetWorkState.NONE == networkUtils.getConnectState(this)) {
                            handler.sendEmptyMessage(101);
                        } else {
                            pre_title = up_title;
                            progressDialog.setMessage("正在发布...");
                            progressDialog.show();
                            // The success screen is reached through this timed message, one second
                            // later, whatever the service's result.
                            handler.sendEmptyMessageDelayed(50, 1000);

                            Intent intent = new Intent(PostPublishActivity.this, UploadPostService.class);
                            // Form fields for the upload. pic_num is the image count taken before
                            // any reload, and the paths travel separately as path_list.
                            Map<String, String> params = new HashMap<>();
                            params.put("is_new", "1");
                            params.put("qid", cityCode);
                            params.put("title", up_title);
                            params.put("content", up_content);
                            params.put("user_id", qq_uid);
                            params.put("crc_qq", crc_qq);
                            params.put("pic_num", pic_num);
                            params.put("cur_version", add_str);

                            SerializableMap params_map = new SerializableMap();
                            params_map.setMap(params);

                            // Client platform and integer version are appended as query parameters
                            // to the base URL.
                            intent.putExtra("requestURL", requestURL + "?mobile=105&version=" + AppUtils.getIntVersionName(PostPublishActivity.this));
                            intent.putExtra("path_list", (Serializable) path_list);
                            intent.putExtra("params", params_map);
                            intent.putExtra("from", "postpublish");
                            startService(intent);
                        }
                    }
                }
                break;
            case R.id.pub_content:
                // Tapping the body closes the emoji panel so the keyboard can be used.
                SwipeBackLayout.canSwipe = true;
                faceBtn.setImageResource(R.drawable.postdetail_face_out);
                ll_facechoose.setVisibility(View.GONE);
                line_above_face.setVisibility(View.GONE);
                break;
        }
    }

    private void openAddPhoto() {
        String[] array = {"拍照获取", "从相册选取"};
        // The dialog is not shown on a finishing activity. Any failure while building it is
        // reported by a toast instead of crashing.
        if (isFinishing()) {
            ToastUtils.showToast(this, "程序异常，请后退重试");
            return;
        }
        try {
            MyDialog myDialog = new MyDialog(PostPublishActivity.this, R.style.MyDialog);
            myDialog.setMyItems(array);
            myDialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item 0 opens the camera, item 1 the gallery picker, in the order of array.
                    if (position == 0) {
                        takePhoto();
                    } else if (position == 1) {
                        pickPhoto();
                    }
                }
            });
            myDialog.show();
        } catch (Exception e) {
            ToastUtils.showToast(this, "程序异常，请后退重试");
        }
    }

    private void takePhoto() {
        if (SDCardUtils.isSdcardExisting()) {
            // The file name is the current time in milliseconds plus ".jpg", so each capture gets
            // a new file.
            String savePath = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File mkfile = new File(Environment.getExternalStorageDirectory()
                    + PostPublishActivity.FOLDER_NAME);
            if (!mkfile.exists()) {
                mkfile.mkdirs();
            }
            mPhotoUri = Uri.fromFile(new File(mkfile.getAbsolutePath(),
                    savePath + ".jpg"));
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            // The camera writes straight to mPhotoUri. Request code 1 brings control back to
            // onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showToast(PostPublishActivity.this, "内存卡不存在", true);
        }

    }

    private void pickPhoto() {
        // The picker gets the cap and the shared key. This screen rereads the stored selection
        // only when the picker ends with result code 11.
        Intent intent = new Intent(this, NewImagePicker.class);
        intent.putExtra("MAX", MAX_NUM);
        intent.putExtra("key", post_publish_selected_images);
        intent.putExtra("from", "postpublish");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.right_slide_in,
                R.anim.right_slide_none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (mPhotoUri == null) {
                return;
            }
            // The photo is saved to preferences before loadData runs, because loadData rebuilds
            // path_list from preferences and would otherwise drop the new path. When the list is
            // already full or the capture was cancelled, nothing is added.
            if (path_list.size() < MAX_NUM) {
                if (resultCode == RESULT_OK) {
                    path_list.add(mPhotoUri.getPath());
                    SPUtils.saveSelectedImags(this, post_publish_selected_images, path_list);
                }
            }
            // The media scan is broadcast for the URI on every camera return, including a
            // cancelled one.
            Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            it.setData(mPhotoUri);
            sendBroadcast(it);
            loadData();
        } else if (requestCode == 2 && resultCode == 11) {
            loadData();
        } else if (requestCode == 3) {
            loadData();
        }
    }

    private void loadData() {
        if (count == 1) {
            // A missing or mobile network both count as non-wifi here.
            if (NetUtils.NetWorkState.WIFI != networkUtils.getConnectState(this)) {
                handler.sendEmptyMessage(102);
            }
        }
        count++;
        // Preferences are the source of truth for the selection. The in-memory list is replaced
        // wholesale, and an empty result empties the grid.
        List<String> tmp = SPUtils.getSeletedImages(this, post_publish_selected_images);
        LogUtils.i("PostPublishActivity", "个数=" + tmp.size());
        path_list.clear();
        path_list.addAll(tmp);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Closes the publish dialog when the screen stops, including after it finishes on the way
        // to the success screen.
        progressDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Resets the static swipe flag, which may have been turned off while the emoji panel was
        // open. It also saves the current image list so the selection comes back on the next
        // visit, as the text drafts do.
        SwipeBackLayout.canSwipe = true;
        SPUtils.saveSelectedImags(this, post_publish_selected_images, path_list);
        progressDialog.dismiss();
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
