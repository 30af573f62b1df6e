/*
 * Shows the signed-in user's profile from values cached through SPUtils, and sends each edit to
 * the server. Every edit (nickname, birthday, sex or avatar) goes through modifyMessgae, which
 * posts one multipart request. On success the request rewrites the cached fields from the server's
 * reply, and on every outcome it redraws the screen through updateView. The avatar path is a
 * choice dialog, then a permission request through EasyPermission, then either the gallery picker
 * or the camera followed by the system crop, and finally getImageToView, which uploads the file.
 * Phone, password, address and binding screens are opened as child activities, and some of their
 * results come back through onActivityResult. Logout clears the cached account keys, broadcasts a
 * LogoutEvent and closes the page, returning resCode and resultIntent to the caller.
 */
package com.ci123.babyweekend;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ci123.babyweekend.adam.pictureselector.GlideEngine;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.home.event.LogoutEvent;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 编辑用户信息页面
 */
public class UserInfoActivity extends SwipeBaseActivity implements View.OnClickListener , EasyPermission.PermissionCallback {
    /**
     * Set in getImageToView when a new avatar file is about to be uploaded; copied into
     * resultIntent as "refresh_head" only after a successful save.
     */
    private boolean changedHead;
    private Activity activity;
    /**
     * Stays 0 unless the user confirms logout, which sets it to 10; onBackPressed always hands it
     * to setResult.
     */
    private int resCode = 0;    // result传递的返回码
    /**
     * Path relative to the external storage root, used as the camera's output file. The part up to
     * the last slash is also the folder created before capture.
     */
    private static final String IMAGE_FILE_NAME = "/babyweekend/head/head.jpg";
    private ImageView backBtn ;
    private LinearLayout birthBtn, sexBtn, phoneBtn, passwordBtn, headBtn, nameBtn;
    private TextView nameTxt, birthTxt, sexTxt, phoneTxt, logoutBtn, phoneTitle, passwordLine;
    private ImageView headImg;
    private ProgressDialog progress;
    private DisplayImageOptions uOption;
    private WebView remove_cookie;
    /**
     * Profile update endpoint; modifyMessgae appends the platform and version query parameters to
     * it on every request.
     */
    private String url = "http://www.weekend-host.example/ios/weekend/user_change_v18.php";
    /* 请求识别码 */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2000;
    /**
     * Request codes route EasyPermission grants in onPermissionGranted: 2000 opens the camera,
     * 2001 opens the gallery picker.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE1 = 2001;
    /**
     * Request codes for child screens, matched in onActivityResult; they do not overlap the image
     * codes 0xff10, 1, 2 and 3.
     */
    private static final int REQUEST_CODE_MODIFY_PHONE = 101;
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 102;
    private static final int REQUEST_CODE_BIND_PHONE = 103;
    private LinearLayout expressAddress;
    private LinearLayout withWhom;
    private RelativeLayout top;
    private LinearLayout binding;
    private TextView tvUserId;
    private LinearLayout consumerLevel;
    private LineView consumerLevelDivider;
    private ImageView imgUserLevel;
    private TextView tvUserLevel;
    /**
     * Output URI of the camera capture. startCapture sets it and the requestCode 2 branch of
     * onActivityResult reads it back to start cropping.
     */
    Uri contentUri;
    /**
     * Reused for every request and cleared at the start of modifyMessgae, so fields from an
     * earlier edit are never re-sent.
     */
    private Map<String, String> userInfoMap = new HashMap<>();
    /**
     * The avatar file that will be shown and uploaded. It is either the crop output or the file
     * returned by the picker.
     */
    private Uri tmpUri;
    /**
     * Returned to the caller on back; carries "refresh_head" so the caller can tell whether the
     * avatar was changed and saved.
     */
    private Intent resultIntent = new Intent();
    /**
     * Written by the immersive-helper callback in onAttachedToWindow and read in
     * onWindowFocusChanged. It stays 0 until that callback has run.
     */
    private int navBarHeight;
    /**
     * Held so onWindowFocusChanged can change the bottom margin in place. The cast requires
     * bottomBox's parent to be a LinearLayout.
     */
    private LinearLayout.LayoutParams bottomParams;
    private ScrollView bottomBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        activity = this;
        top = findViewById(R.id.top);
        uOption = ImageUtils.getOptions(R.drawable.head_default);
        headBtn = (LinearLayout) findViewById(R.id.head_btn);
        backBtn = (ImageView) findViewById(R.id.back);
        nameBtn = (LinearLayout) findViewById(R.id.name_btn);
        birthBtn = (LinearLayout) findViewById(R.id.birthday_btn);
        sexBtn = (LinearLayout) findViewById(R.id.sex_btn);
        phoneBtn = (LinearLayout) findViewById(R.id.phone_btn);
        passwordBtn = (LinearLayout) findViewById(R.id.password_btn);
        nameTxt = (TextView) findViewById(R.id.user_name);
        birthTxt = (TextView) findViewById(R.id.user_birthday);
        sexTxt = (TextView) findViewById(R.id.user_sex);
        phoneTxt = (TextView) findViewById(R.id.user_phone);
        headImg = (ImageView) findViewById(R.id.user_head);
        logoutBtn = (TextView) findViewById(R.id.logout_btn);
        phoneTitle = findViewById(R.id.phone_title);
        passwordLine = findViewById(R.id.password_line);
        remove_cookie = (WebView) findViewById(R.id.remove_cookie);
        findViewById(R.id.account).setOnClickListener(v ->
        {
            startActivity(new Intent(activity,AccountActivity.class));
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });
        consumerLevel = findViewById(R.id.consumer_level);
        consumerLevelDivider = findViewById(R.id.consumer_level_divider);
        imgUserLevel = findViewById(R.id.img_user_level);
        tvUserLevel = findViewById(R.id.text_consume_level);

        expressAddress = findViewById(R.id.express_address);
        expressAddress = findViewById(R.id.express_address);
        expressAddress.setOnClickListener(this);
        withWhom = findViewById(R.id.with_whom);
        withWhom.setOnClickListener(this);

        binding = findViewById(R.id.binding);
        binding.setOnClickListener(this);
        tvUserId = findViewById(R.id.text_user_id);
        // The id is read once, and the copy listener below captures this value, so it is the id at
        // creation time that gets copied.
        String userId = SPUtils.getString(activity,"user_id", "0");
        tvUserId.setText(userId);
        findViewById(R.id.text_copy).setOnClickListener(v ->
        {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null)
            {
                cmb.setPrimaryClip(ClipData.newPlainText("text", userId));
                MainHandlerGlobal.retrieve().toast("用户id复制成功");
            }
        });
        bottomBox = (ScrollView) findViewById(R.id.bottom_box);
        bottomParams = ( ((LinearLayout.LayoutParams)bottomBox.getLayoutParams()));
        progress = new ProgressDialog(activity);
        headBtn.setOnClickListener(this);
        nameBtn.setOnClickListener(this);
        birthBtn.setOnClickListener(this);
        sexBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        passwordBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        // Defaults to 1 when the extra is absent, so the logout button is hidden only when a
        // caller passes 0 explicitly; updateView may also hide it for new users.
        int show_logout = getIntent().getIntExtra("show_logout",1);
        if(show_logout==0){
            logoutBtn.setVisibility(View.GONE);
        }
        // Fills the views from the cache before any network call, so the page shows the last known
        // profile right away.
        updateView();
        loadUserLevel();
        String from = getIntent().getStringExtra("from");
        // Callers coming from these three screens want the birthday set, so the date picker opens
        // as soon as the page is created.
        if("baby_birth".equals(from) || "TenantHomeActivity".equals(from) || "MessageCenterActivity".equals(from)){
            showDatePickers();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 使用封装好的方法进行整个应用的全面屏适配
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    // 因为只针对竖屏的全面屏适配，所以在此处不用进行横竖屏的区分处理
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Pushes the title bar below the notch with 20 extra pixels. For example, a
                    // notch height of 80 gives a top margin of 100.
                    layoutParams2.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(layoutParams2);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean isNavAtBottom, int navHeight) {
                // 底部导航栏的处理适配
                navBarHeight = navHeight;
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Lifts the scroll area above the navigation bar only on notched devices that show one;
        // the margin uses the height saved by the earlier callback.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this))
        {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }
    /**
     * 刷新用户信息的控件
     **/
    private void updateView() {
        // A cached "new_user" flag of "1" hides logout no matter what the launching intent asked
        // for.
        if ("1".equals(SPUtils.getString(activity,"new_user", "0"))) {
            logoutBtn.setVisibility(View.GONE);
        }
        nameTxt.setText(SPUtils.getString(activity,"nickname", "游客"));
        birthTxt.setText(SPUtils.getString(activity,"birthday", "0000-00-00"));
        // The sex code "1" shows as male and anything else as female; a missing value defaults to
        // "1".
        sexTxt.setText("1".equals(SPUtils.getString(activity,"baby_sex", "1")) ? "男" : "女");
        phoneTxt.setText(SPUtils.getString(activity,"mobile", ""));
        String headImgUrl = SPUtils.getString(activity,"head_img", "");
        LogUtils.d("updateView",headImgUrl);
        // Placeholder covers both an empty cached URL and a failed load.
        ImageInjector.with(MyApplication.context).load(headImgUrl).placeholder(R.drawable.head_default).into(headImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.express_address://收货地址
                Intent toAddressIntent = new Intent(activity, UserAddressListActivity.class);
                toAddressIntent.putExtra("from","app_set");
                startActivity(toAddressIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.with_whom:
                Intent withWhomIntent = new Intent(activity, TravelListActivity.class);
                withWhomIntent.putExtra("from","app_set");
                startActivity(withWhomIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.head_btn:
                MobclickAgent.onEvent(activity, "profileHead", "click");
                showImageDialog();
                break;
            case R.id.name_btn:
                MobclickAgent.onEvent(activity, "profileNickname", "click");
                showEditDialog();
                break;
            case R.id.birthday_btn:
                MobclickAgent.onEvent(activity, "profileBirthday", "click");
                showDatePickers();
                break;
            case R.id.sex_btn:
                MobclickAgent.onEvent(activity, "profileSex", "click");
                showItemDialog();
                break;
            case R.id.phone_btn:
                MobclickAgent.onEvent(activity, "profileMobile", "click");
                // "0" or an empty state means no phone is bound yet, so the user goes to the
                // register screen in bind mode (type 1); otherwise to the modify screen.
                String mobileState = SPUtils.getString(activity,"mobile_state", "0");
                if("0".equals(mobileState) || "".equals(mobileState)){
                    Intent bindPhoneIntent = (new Intent(activity, RegisterActivity.class));
                    bindPhoneIntent.putExtra("type",1);
                    bindPhoneIntent.putExtra("need_phone",0);
                    bindPhoneIntent.putExtra("title","绑定手机");
                    startActivityForResult(bindPhoneIntent , REQUEST_CODE_BIND_PHONE);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }else{
                    startActivityForResult((new Intent(activity, ModifyPhoneActivity.class)) , REQUEST_CODE_MODIFY_PHONE);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            case R.id.password_btn:
                MobclickAgent.onEvent(activity, "profilePassword", "click");
                startActivityForResult((new Intent(activity, ModifyPasswordActivity.class)) , REQUEST_CODE_MODIFY_PASSWORD);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.logout_btn:
                signOut();
                break;
            case R.id.binding:
                startActivity(new Intent(activity,AccountBindActivity.class));
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    /**
     * 显示性别对话框
     */
    private void showItemDialog() {
        // The array index is the sex code sent to the server: 0 for female and 1 for male, which
        // matches the "1" means male mapping in updateView.
        final String items[] = new String[]{
               "女","男"
        };

        MyDialog sexDialog = new MyDialog(activity, R.style.MyDialog);
        sexDialog.setMyTitle("选择性别");
        sexDialog.setMyItems(items);
        sexDialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the value already shown sends nothing. Otherwise the text changes at
                // once and modifyMessgae sends the index as a string, for example "1".
                if (!sexTxt.getText().equals(items[position])) {
                    sexTxt.setText(items[position]);
                    modifyMessgae("" ,"","",""+position);
                }
            }
        });
        sexDialog.show();
    }

    /**
     * 显示头像对话框
     */
    private void showImageDialog() {
        // Makes sure the head folder exists before either choice, because both the crop output and
        // the camera output are written inside it.
        File file = new File(Environment.getExternalStorageDirectory() + "/babyweekend/head");
        if (!file.exists()) {
            file.mkdirs();
        }

        final String items[] = new String[]{
                "从相册选取", "拍照获取"
        };

        MyDialog headDialog = new MyDialog(activity, R.style.MyDialog);
        headDialog.setMyItems(items);
        headDialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:

                        // Only asks for permission here; the picker itself is opened in
                        // onPermissionGranted under code 2001.
                        EasyPermission.with(activity)
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .addRequestCode(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE1)
                                .rationale("需要获取访问您的相册权限，用于选择照片")
                                .request();

                        break;
                    case 1:// 判断存储卡是否可以用，可用进行存储
                        if (SDCardUtils.isSdcardExisting()) {

                            // The substring keeps everything through the last slash, giving
                            // "/babyweekend/head/", so this creates the folder and not a file
                            // named head.jpg.
                            File mPhotoFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME.substring(0, IMAGE_FILE_NAME.lastIndexOf("/") + 1));
                            if (!mPhotoFile.exists()) {
                                mPhotoFile.mkdirs();
                            }
                            //申请权限 在EasyPermission回调中处理
                            EasyPermission.with(activity)
                                    .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .addRequestCode(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                                    .rationale("需要获取访问相机权限，用于拍摄照片")
                                    .request();
                        } else {
                            ToastUtils.showToast(activity,"您没有安装SD卡哦~");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        headDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to EasyPermission, so it can call this activity's
        // onPermissionGranted or onPermissionDenied.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            {
                startCapture();
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE1:
            {
                // Single-choice image picker with built-in cropping; its result comes back under
                // request code 0xff10.
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                        .sizeMultiplier(0.85f)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .enablePreviewAudio(false)// 是否播放音频 true or false
                        .isCamera(false)
                        .imageFormat(".jpeg")
                        .enableCrop(true)
                        .isGif(true)
                        .forResult(0xff10);
                break;
            }
        }
    }

    /**
     * Denial of either request is ignored, so the avatar dialog simply closes without feedback.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

    }

    /**
     * 调用相机拍照取头像
     **/
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this, "com.ci123.babyweekend.fileprovider",
                    new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
        }else{
            contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // The grant flags let the camera app write to the content URI; the result comes back as
        // request code 2.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 2);
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri) {
        if (SDCardUtils.isSdcardExisting()) {
            // Cropping always writes to output_tmp.jpg, so getImageToView reads a fixed path after
            // request code 3.
            tmpUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath()
                    + "/babyweekend/head/output_tmp.jpg");
            LogUtils.i("xys", "相册路径：" + tmpUri.getPath());
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
            // With return-data false the crop app writes the picture to EXTRA_OUTPUT rather than
            // putting a bitmap into the result intent, which keeps large images out of the intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat",  Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(activity, "存储卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将选取或裁剪后的图片显示为头像并上传
     */
    private void getImageToView() {
        // tmpUri is null only if no crop or picker result has ever been set. In that case the head
        // flag is cleared and nothing is uploaded.
        if (tmpUri != null) {

            changedHead = true;
            // GIF avatars are drawn with GifDrawable so they animate; other formats go through
            // ImageLoader.
            if(ImageInjector.isGif(tmpUri.toString())){
                try {
                    GifDrawable gifDrawable = new GifDrawable(new File(tmpUri.toString()));
                    LogUtils.d("getImageToView",tmpUri.toString());
                    headImg.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    LogUtils.e("UserInfoActivity",e.getMessage());
                    e.printStackTrace();
                }
            }else{
                ImageLoader.getInstance().displayImage(tmpUri.toString(), headImg);
            }
            // Uploads the local file path; the other arguments are empty, so the request changes
            // only the avatar.
            modifyMessgae(tmpUri.getPath(), "", "", "");
            SPUtils.putBoolean(activity,"user_head",true);
        } else {
            changedHead = false;
            SPUtils.putBoolean(activity,"user_head",false);
            LogUtils.i("xys", "图片数据为空");
        }
    }

    /**
     * 在用户进行修改操作后向服务器发送修改请求
     */
    private void modifyMessgae(String fileImage, String name, String birthday, String sex) {
        // The dialog stays up until one of the three callbacks below dismisses it.
        progress.setMessage("正在修改……");
        progress.show();

        userInfoMap.clear();
        userInfoMap.put("user_id", SPUtils.getString(activity,"user_id", ""));
        // Only non-empty arguments become form fields. Each caller fills exactly one, so a request
        // carries user_id plus the single changed field, or the file in pathList.
        if (!TextUtils.isEmpty(name))
            userInfoMap.put("nickname", name);
        if (!TextUtils.isEmpty(birthday))
            userInfoMap.put("birthday", birthday);
        if (!TextUtils.isEmpty(sex))
            userInfoMap.put("sex", sex);
        List<String> pathList = new ArrayList<>();
        if (!TextUtils.isEmpty(fileImage)){

            pathList.add(fileImage);
        }
        LogUtils.d("UserInfoActivity","url-->" + url);
        LogUtils.d("UserInfoActivity","userInfoMap-->" + userInfoMap);
        LogUtils.d("UserInfoActivity","pathList-->" + pathList);
        // The version query parameter comes from AppUtils, and the file paths in pathList are sent
        // together with the form fields.
        HttpUtils.getInstance(activity).doAsyncPost(url + "?mobile=105&version=" + AppUtils.getIntVersionName(activity),userInfoMap,pathList,new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                LogUtils.i("xys", "失败返回：" + throwable.toString());
                ToastUtils.showToast(activity,"连接网络失败");
                // Failure redraws from the cache, which undoes the text that the dialogs changed
                // before sending, so the screen goes back to the last saved profile.
                updateView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                LogUtils.i("xys", "失败返回：" + throwable.toString());
                ToastUtils.showToast(activity,"连接网络失败");
                updateView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // A reply without JSON, or with a status other than 200, is treated like a network
                // failure and marks the avatar as not refreshed.
                if (statusCode != 200 || response == null) {
                    resultIntent.putExtra("refresh_head", false);
                    ToastUtils.showToast(activity,"连接网络失败");
                    updateView();
                } else {
                    LogUtils.i("xys", "修改信息返回：" + response);

                    // Only ret "1" writes the server's returned profile into the cache. Any other
                    // ret still shows the server message, and the redraw below reverts the screen.
                    if ("1".equals(response.optString("ret"))) {

                        SPUtils.putInt(activity,"age_cahnged",1);
                        SPUtils.putString(activity,"nickname", response.optJSONObject("data").optString("nickname"));
                        SPUtils.putString(activity,"birthday", response.optJSONObject("data").optString("birthday"));
                        SPUtils.putString(activity,"baby_sex", response.optJSONObject("data").optString("sex"));
                        SPUtils.putString(activity,"head_img", response.optJSONObject("data").optString("avatar"));
                        // Recorded only after a successful save, so the caller refreshes its
                        // avatar only when the server accepted the change.
                        resultIntent.putExtra("refresh_head", changedHead);
                        SPUtils.putString(activity,"mobile", response.optJSONObject("data").optString("mobile"));
                        // birth_info is optional in the reply; when it is absent, the cached
                        // baby_str and baby_year keep their old values.
                        if (response.optJSONObject("data").optJSONObject("birth_info") != null) {
                            SPUtils.putString(activity,"baby_str", response.optJSONObject("data").optJSONObject("birth_info").optString("str"));
                            SPUtils.putInt(activity,"baby_year", response.optJSONObject("data").optJSONObject("birth_info").optInt("year"));
                        }

                    }
                    ToastUtils.showToast(activity,response.optString("msg"));
                    updateView();
                    // A positive "fishball" count in the reply, for example 5, plays the reward
                    // animation with that number.
                    if (response.optInt("fishball") > 0) {
                        Utils.showBallAnima(activity,response.optInt("fishball"));
                    }
                }
            }
        });
    }

    /**
     * 显示基本信息中昵称的编辑框
     */
    private void showEditDialog() {
        MyDialog nameDialog = new MyDialog(activity, R.style.MyDialog);
        nameDialog.setMyTitle("输入昵称");
        // The dialog starts with the current nickname, trimmed.
        nameDialog.setMyEditer(nameTxt.getText().toString().trim());
        nameDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {

            @Override
            public void onClick(View v, TextView textView) {
                if (v.getId() == R.id.dialog_ok) {
                    String name = textView.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(activity, "昵称不可为空，请重新输入", Toast.LENGTH_SHORT).show();
                    } else if (!getTxt(name)) {
                        Toast.makeText(activity, "昵称不能超过7个汉字或14个字母数字", Toast.LENGTH_SHORT).show();
                    } else {
                        // An unchanged name sends nothing; a new one is shown at once and reverted
                        // by updateView if the save fails.
                        if (!name.equals(nameTxt.getText().toString())) {
                            nameTxt.setText(name);
                            modifyMessgae("", name , "" , "");
                        }
                    }
                }
            }
        });
        nameDialog.show();
    }

    /**
     * 获得并判断用户输入的昵称字符有多少个
     */
    private boolean getTxt(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            String tmp = String.valueOf(str.charAt(i));
            if (Pattern.compile("[\u4E00-\u9FA5]").matcher(tmp).matches()) {
                length = length + 2;
            } else {
                length = length + 1;
            }
            if (length > 14) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示出生日期的日期选择器
     */
    private void showDatePickers() {
        final MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
        myDialog.setMyTitle("选择生日");

        // The picker starts from the cached birthday; "0000-00-00" is passed when none is stored.
        myDialog.setMyTimePicker(activity, SPUtils.getString(activity,"birthday", "0000-00-00"));
        myDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
            @Override
            public void onClick(View v, TextView textView) {
                if (v.getId() == R.id.dialog_ok) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
                    String today = formatter.format(curDate);
                    String time = myDialog.getTimeString();
                    // The picker's yyyy-MM-dd string is compared with the shown text, so picking
                    // the same date sends nothing.
                    if (!birthTxt.getText().equals(time)) {
                        int timestamp = today.compareTo(time);
                        birthTxt.setText(time);
                        modifyMessgae("" ,"",time ,"");
                    }
                }
            }
        });
        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the platform's cancelled result code, so a cancelled camera, crop, picker or child
        // screen is ignored for every request code.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case 0xff10://PictureSelector 选择头像回调
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                if(mediaList.size()>0){
                    // Uses the cropped file when the picker cropped the image, and the original
                    // file otherwise.
                    tmpUri = Uri.parse(mediaList.get(0).isCut() ? mediaList.get(0).getCutPath() : mediaList.get(0).getRealPath());
                    getImageToView();
                }
                break;
            case 1:// 从图库选取图片
                // The chosen image is not uploaded directly; it goes to the system crop first and
                // arrives back as request code 3.
                startPhotoZoom(data.getData());
                break;
            case 2:// 拍照获取图片
                if (SDCardUtils.isSdcardExisting()) {
                    // contentUri holds the file the camera wrote to, so it is cropped next, and
                    // the crop result arrives as request code 3.
                    if (contentUri != null)
                    startPhotoZoom(contentUri);
                } else {
                    Toast.makeText(activity, "未找到存储卡,无法存储照片!", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:// 处理图片并显示到界面
                getImageToView();
                break;
            case REQUEST_CODE_MODIFY_PHONE : // 修改手机号页的返回
                // The child screens report success with result code 1; the new phone is read from
                // the cache, which is where this page expects it.
                if (resultCode == 1) {
                    ToastUtils.showToast(activity, "修改手机号成功") ;
                    phoneTxt.setText(SPUtils.getString(activity,"mobile", ""));
                }
                break ;
            case REQUEST_CODE_MODIFY_PASSWORD : // 修改密码页的返回
                if (resultCode == 1){
                    ToastUtils.showToast(activity, "密码修改成功") ;
                }
                break ;
            case REQUEST_CODE_BIND_PHONE :
                if(resultCode == 1){
                    updateView();
                }
                break ;
            default:
                break;
        }
    }

    /**
     * 退出登录对话框
     */
    private void signOut() {
        MyDialog outDialog = new MyDialog(activity, R.style.MyDialog);
        outDialog.setMyText("确定要退出账号吗？");
        outDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
            @Override
            public void onClick(View v, TextView textView) {
                if (v.getId() == R.id.dialog_ok) {
                    // Code 10 is what onBackPressed returns to the caller, telling it the user
                    // logged out.
                    resCode = 10;
                    String qq_id = SPUtils.getString(activity,"qq_id", "");
                    String crc_qq = SPUtils.getString(activity,"crc_qq", "");
                    // The cookie-reset URL is built from qq_id, crc_qq and user_id before those
                    // keys are removed below; reversing this order would send empty values.
                    remove_cookie.loadUrl("https://www.weekend-host.example/ios/weekend/setcookie.php?qq_id="
                            + qq_id + "&crc_qq=" + crc_qq + "&state=" + 0
                            + "&mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + SPUtils.getString(activity,"user_id", ""));
                    //退出登录后将所有用户信息直接清空
                    SPUtils.remove(activity,"mobile_state");
                    SPUtils.remove(activity,"user_id");
                    SPUtils.remove(activity,"qq_id");
                    SPUtils.remove(activity,"crc_qq");
                    SPUtils.remove(activity,"nickname");
                    SPUtils.remove(activity,"birthday");
                    SPUtils.remove(activity,"head_img");
                    SPUtils.remove(activity,"baby_str");
                    SPUtils.remove(activity,"mobile");
                    SPUtils.remove(activity,"user_center_post_num");
                    SPUtils.remove(activity,"user_center_reply_num");
                    SPUtils.remove(activity,"user_center_collect_num");
                    SPUtils.remove(activity,"user_center_no_pay");
                    SPUtils.remove(activity,"user_center_pay");
                    SPUtils.remove(activity,"user_center_grade");
                    SPUtils.remove(activity,"user_center_total");
                    SPUtils.remove(activity,"user_center_post_msg_num");
                    SPUtils.remove(activity,"user_center_letter_msg_num");
                    // Clears the stored travel_list file as well, so the next account does not see
                    // this user's companions.
                    FileUtils.cleanFile("travel_list",activity);
                    Log.i("xys", "退出登录了-");

                    // Other screens subscribed to LogoutEvent learn about the logout before this
                    // page closes.
                    EventBus.getDefault().post(new LogoutEvent(true));
                    onBackPressed();
                }
            }
        });
        outDialog.show();
    }

    @Override
    protected void onResume() {
        // Read again on every resume, because the bind and modify-phone screens can change the
        // binding while this page is hidden.
        String mobileState = SPUtils.getString(activity,"mobile_state", "0");
        Log.i("cwt", "mobilestate=" + mobileState);
        if(!"0".equals(mobileState) && !"".equals(mobileState)){
            phoneTitle.setText("手机号");
            phoneTxt.setText(SPUtils.getString(activity,"mobile", ""));
            passwordBtn.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
        }else{
            phoneTitle.setText("绑定手机");
            passwordBtn.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
        }
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Every exit, including the back arrow and logout, goes through here, so the caller always
        // gets resCode and resultIntent.
        setResult(resCode,resultIntent);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }

    /**
     * 显示用户的会员级别
     */
    private void loadUserLevel() {
        // The level comes from the cache and defaults to 0, so a user without a stored level is
        // shown as the base tier.
        int lv = SPUtils.getInt(this, "user_level", 0);
        Log.e(UserInfoActivity.class.getSimpleName(), "lv" + lv);
        // Levels above 10 hide the row. Within 0 to 10, only 0 through 3 have a badge: for
        // example, level 5 matches no case, leaves drawRes at -1 and is hidden as well.
        if (lv > 10) {
            consumerLevelDivider.setVisibility(View.GONE);
            consumerLevel.setVisibility(View.GONE);
            return;
        }
        String levelText = "";
        int drawRes = -1;
        switch (lv) {
            case 0: // 普通会员
                levelText = "普通会员";
                drawRes = R.drawable.levelicon0;
                break;
            case 1: // 铜牌会员
                levelText = "铜牌会员";
                drawRes = R.drawable.levelicon1;
                break;
            case 2: // 银牌会员
                levelText = "银牌会员";
                drawRes = R.drawable.levelicon2;
                break;
            case 3: // 金牌会员
                levelText = "金牌会员";
                drawRes = R.drawable.levelicon3;
                break;
        }
        // drawRes keeps its -1 sentinel for any level without a badge, including negative ones,
        // and that hides the row and its divider.
        if(drawRes != -1){
            consumerLevel.setVisibility(View.VISIBLE);
            consumerLevelDivider.setVisibility(View.VISIBLE);
            imgUserLevel.setImageResource(drawRes);
            tvUserLevel.setText(levelText);
        }else{
            consumerLevelDivider.setVisibility(View.GONE);
            consumerLevel.setVisibility(View.GONE);
        }
    }
}
