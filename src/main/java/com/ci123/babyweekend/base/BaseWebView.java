/*
 * Activity base for web pages that need photos or a QR scanner. openAddPhoto shows a two-item
 * dialog that leads to pickPhoto (gallery, request code 2) or takePhoto (camera, request code 1).
 * takePhoto records the output file's Uri at the end of uri_list. checkCameraPermission asks
 * EasyPermission for camera, storage and phone-state permissions under one request code. The
 * system result is forwarded through onRequestPermissionsResult and returns as
 * onPermissionGranted, which opens QrScanActivity for request code 1004, or as onPermissionDenied,
 * which shows a toast.
 */
package com.ci123.babyweekend.base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.QrScanActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseWebView extends BaseActivity  implements  EasyPermission.PermissionCallback{

    public String upload_url = "";
    public String qq_id = "";
    public int time_to_reload = 0;
    public List<Uri> uri_list = new ArrayList<>();
    public List<String> path_list = new ArrayList<>();

    public int minCount = 0;
    public int maxCount = 0;

    //引用第三方权限申请模块常量
    private final int REQUEST_CODE_PERMISSION_GROUP = 3000;

    public void openAddPhoto() {

        String[] items = new String[] {"从相册选取", "拍照获取"};
        // A finishing activity gets only the retry toast instead of the dialog, and any exception
        // while building or showing the dialog ends in the same toast.
        if (!this.isFinishing()) {
            try {
                MyDialog photo_dialog = new MyDialog(this, R.style.MyDialog);
                photo_dialog.setMyItems(items);
                photo_dialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the items array: 0 is the album entry and 1 is the
                        // camera entry.
                        if (position == 0) {
                            pickPhoto();
                        } else if (position == 1) {
                            takePhoto();
                        }
                    }
                });
                photo_dialog.show();
            } catch (Exception e) {
                Toast.makeText(BaseWebView.this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(BaseWebView.this, "程序异常，请后退重试", Toast.LENGTH_LONG).show();
        }
    }

    public void takePhoto() {
        if (SDCardUtils.isSdcardExisting()) {

            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The current time in milliseconds names the file, so each shot goes to a new .jpg
            // under mamabbs/camera in external storage.
            String time = String.valueOf(System.currentTimeMillis());
            File dir = new File(Environment.getExternalStorageDirectory() + "/mamabbs/camera");


            if (!dir.exists()) {
                dir.mkdirs();
            }
            File imgPath = new File(dir, time + ".jpg");
            // The Uri is appended before launch and the camera is given the last element, so the
            // last entry of uri_list is the file of the most recent capture request.
            uri_list.add(Uri.fromFile(imgPath));
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri_list.get(uri_list.size() - 1));
            startActivityForResult(getImageByCamera, 1);
        } else {
            Toast.makeText(BaseWebView.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }


    public void pickPhoto() {
        Intent intent = new Intent();

        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 2);
    }

    /*
        * 扫码权限一键配置
        */
    public void checkCameraPermission() {
        EasyPermission.with(this)
                .rationale("需要申请您的相机权限，用于使用二维码扫描器")
                .addRequestCode(REQUEST_CODE_PERMISSION_GROUP)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                )
                .request();
    }

    /**
     * 请求权限成功的回调方法
     *
     * @param requestCode  请求码
     * @param perms        权限列表
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_GROUP:
                Intent intent = new Intent(BaseWebView.this, QrScanActivity.class);
                // The scanner's result comes back to onActivityResult under request code 1004.
                startActivityForResult(intent, 1004);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;

            default:
                break;
        }
    }

    /**
     * 请求权限失败的回调方法
     *
     * @param requestCode  请求码
     * @param perms        权限列表
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_GROUP:
                Toast.makeText(this, "授权失败，无法打开二维码扫描器！", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermission turn the raw result into the onPermissionGranted or
        // onPermissionDenied callbacks.
        EasyPermission.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
