/*
 * Shows a bottom action sheet for an image, with options to save it, open a link found in a QR
 * code, or cancel. initData downloads the image with OkHttp, and this fragment is its own
 * Callback, so onResponse runs off the main thread. onResponse decodes the bytes to a bitmap and
 * runs the ZXing QR reader on its pixels. A decoded http link is kept in jumpUrl and the identify
 * row is shown, while a failed decode hides it; makeQrJumpVisible moves that change onto the main
 * thread. onClick then saves through ImageDownloader or opens jumpUrl with ACTION_VIEW.
 */
package com.ci123.babyweekend.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.ImageDownloader;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * -> 图片操作对话框：保存图片、识别图中二维码
 */
public class ImageActionDialogFragment extends AbsDialogFragment implements View.OnClickListener, Callback {

    private static final String TAG = "ImageAction";

    private TextView tvIdentify; // 識別QR code
    private TextView tvSave; // 保存
    private TextView tvCancel;
    /**
     * Shown and hidden together with tvIdentify.
     */
    private View divider; // Used for QR check only.

    private String imgUrl;
    /**
     * Set only from decoded QR text that starts with http. Otherwise it stays null, and the
     * identify click just dismisses.
     */
    private String jumpUrl; // QR code jump url

    public static ImageActionDialogFragment newInstance(Bundle args) {
        ImageActionDialogFragment f = new ImageActionDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_image_action, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        tvSave = (contentView.findViewById(R.id.text_save));
        tvSave.setOnClickListener(this);

        divider = contentView.findViewById(R.id.divider);

        tvIdentify = (contentView.findViewById(R.id.text_identify));
        tvIdentify.setOnClickListener(this);

        tvCancel = (contentView.findViewById(R.id.text_cancel));
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initArgs(Bundle args) {
        super.initArgs(args);
        imgUrl = args.getString("key_image_url");
        // An empty url shows a toast and closes the dialog.
        if (TextUtils.isEmpty(imgUrl)) {
            Toast.makeText(mContext, "Null img url", Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // No image to load when the url is missing
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // Creates a new client per dialog. enqueue makes the call asynchronous and delivers the
        // result to this fragment's onResponse or onFailure.
        OkHttpClient client = new OkHttpClient();
        Request req = new Request.Builder().url(imgUrl).build();
        client.newCall(req).enqueue(this);
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        if (null != window) {
            // Immersive sticky mode with hidden navigation keeps the navigation bar hidden while
            // the sheet is open.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DisplayMetrics dm = new DisplayMetrics();

            // Without an activity the layout attributes are left unchanged, but the transparent
            // background above still applies.
            if (null == getActivity()) {
                return;
            }
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reads the whole body into memory before decoding.
        byte[] imgData = response.body().bytes();
        Bitmap whichQr = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        // The response could not be decoded as an image
        if (whichQr == null) {
            makeQrJumpVisible(false);
            return;
        }

        int w = whichQr.getWidth();
        int h = whichQr.getHeight();
        // Holds one ARGB int per pixel, row by row, so a 400 by 300 image needs 120,000 entries.
        // RGBLuminanceSource converts these to luminance for the binarizer.
        int[] qrData = new int[w * h];
        whichQr.getPixels(qrData, 0, w, 0, 0, w, h);
        QRCodeReader qr = new QRCodeReader();
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, qrData);
        BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        try {
            Result result = qr.decode(bitmap);
            if (null != result) {
                String qrStr = result.getText();
                // Text that is empty or doesn't start with http leaves the identify row as it was.
                if (!TextUtils.isEmpty(qrStr) && qrStr.startsWith("http")) {
                    Log.e(TAG, "res -> " + qrStr);
                    jumpUrl = qrStr;
                    makeQrJumpVisible(true);
                }
            }
        } catch (NotFoundException e) {
            Log.e(TAG, "NotFoundException -> " + e.getMessage());
            makeQrJumpVisible(false);
            e.printStackTrace();
        } catch (ChecksumException e) {
            Log.e(TAG, "ChecksumException -> " + e.getMessage());
            makeQrJumpVisible(false);
            e.printStackTrace();
        } catch (FormatException e) {
            Log.e(TAG, "FormatException -> " + e.getMessage());
            makeQrJumpVisible(false);
            e.printStackTrace();
        } finally {
            qr.reset();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    /**
     * View changes must happen on the main thread, so a call from the OkHttp worker thread is
     * posted to the main handler.
     */
    private void makeQrJumpVisible(boolean available) {
        if (MainHandlerGlobal.isInUiThread()) {
            Log.i(TAG, "We are now in UI thread, execute directly.");
            makeQrJumpVisibilityInternal(available);
        } else {
            Log.i(TAG, "We are now in worker thread, execute by using MainHandlerGlobal instance.");
            MainHandlerGlobal.retrieve().post(() -> {
                makeQrJumpVisibilityInternal(available);
            });
        }
    }

    private void makeQrJumpVisibilityInternal(boolean available) {
        int visibility = available ? View.VISIBLE : View.GONE;
        // Skips the update when both views already have the requested visibility.
        if (visibility == divider.getVisibility() && visibility == tvIdentify.getVisibility()) {
            Log.e(TAG, "Visibility has not been changed, skip processing.");
            return;
        }
        divider.setVisibility(visibility);
        tvIdentify.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Save dismisses only once ImageDownloader reports finish or failure, and it shows a toast
        // in either case.
        if (v.getId() == tvSave.getId()) {
            new ImageDownloader(mContext).setImages(imgUrl)
                    .setDownloadListener(new ImageDownloader.DownloadListenerImpl() {
                        @Override
                        public void onFinished() {
                            Toast.makeText(mContext, "图片已保存至相册", Toast.LENGTH_SHORT).show();
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onFailed(String error, String msg) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            dismissAllowingStateLoss();
                        }
                    }).begin();

        } else if (v.getId() == tvIdentify.getId()) {
            // Without a decoded link, the dialog just closes.
            if (TextUtils.isEmpty(jumpUrl)) {
                Log.e(TAG, "Null jump url.");
                dismissAllowingStateLoss();
                return;
            }
            // 打开连接
            MobclickAgent.onEvent(mContext, "readQr");
            // After the readQr analytics event is recorded, the link opens in whichever app
            // handles ACTION_VIEW for it, and the dialog closes afterwards.
            Uri uri = Uri.parse(jumpUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(i);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
            dismissAllowingStateLoss();
        } else if (v.getId() == tvCancel.getId()) {
            dismissAllowingStateLoss();
        }
    }
}
