/*
 * Shows a full-screen sign popup in one of three layouts: cover, ball count or coupon count. The
 * layout is chosen by the int under KEY_TYPE in the fragment arguments. onAttach reads the type
 * and its count, onCreateView inflates the matching layout, and onViewCreated binds views for that
 * type. onActivityCreated then makes the dialog window transparent and full size. The cover layout
 * adds close and share actions, plus a long-press menu on the advertisement text that decodes a QR
 * code from the share view's drawable and then opens WebActivity.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class SignFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * These are the values expected under KEY_TYPE. An unknown value still inflates the cover
     * layout, but initView binds nothing for it.
     */
    public static final int TYPE_SIGN_COVER = 0;
    public static final int TYPE_SIGN_BALL = 1;
    public static final int TYPE_SIGN_COUPON = 2;

    public static final String KEY_TYPE = "SignFragment";
    public static final String KEY_BALL_NUM = "KEY_BALL_NUM";
    public static final String KEY_COUPON_NUM = "KEY_COUPON_NUM";

    /**
     * Defaults to 0, the cover type, when no arguments are set.
     */
    private int type;

    /**
     * Only the count that matches the type is read; the other one stays 0.
     */
    private int ballCount;
    private int couponCount;

    private ImageView close;
    private ImageView signPic;
    private TextView adv;
    private TextView share;

    private LinearLayout head;
    private TextView ballOrCoupon;
    private LinearLayout couponContainer;

    /**
     * The bundle should carry KEY_TYPE and, for ball or coupon, the matching count key. It is read
     * in onAttach, so it must be set before the fragment is attached.
     */
    public static SignFragment newInstance(Bundle args) {
        SignFragment signFragment = new SignFragment();
        signFragment.setArguments(args);
        return signFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
            if (type == TYPE_SIGN_BALL) {
                ballCount = bundle.getInt(KEY_BALL_NUM);
            }else if (type == TYPE_SIGN_COUPON) {
                couponCount = bundle.getInt(KEY_COUPON_NUM);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view
        // itself.
        View view = null;

        switch (type) {
            case TYPE_SIGN_COVER:
                view = inflater.inflate(R.layout.fragment_sign, container, false);
                break;
            case TYPE_SIGN_BALL:
                view = inflater.inflate(R.layout.fragment_sign_ball, container, false);
                break;
            case TYPE_SIGN_COUPON:
                view = inflater.inflate(R.layout.fragment_sign_coupon, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_sign, container, false);
                break;

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passes the type field, so binding always matches the layout chosen in onCreateView.
        initView(type, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, so its window can be restyled here.
        initFragmentWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // img_close belongs to the cover layout and bg_close to the ball and coupon layouts;
            // both dismiss the dialog.
            case R.id.img_close:
                dismiss();
                break;
            case R.id.bg_close:
                dismiss();
                break;
            case R.id.sign_share:

                // 友盟统计
                MobclickAgent.onEvent(getContext(), "itemShare", "all");

                Intent i = new Intent(getContext(), PostShareActivity.class);
                Bundle bc = new Bundle();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // Returning true consumes the long press, so no ordinary click follows. Only the cover
            // layout registers this listener.
            case R.id.advertisement:
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.read_qr, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.read_qr:
                                // The QR decode runs first, then WebActivity opens with a fixed
                                // KEY_URL extra and the slide-in animation.
                                processQR();
                                Intent i = new Intent(getContext(), WebActivity.class);
                                i.putExtra("KEY_URL", "https://www.baidu.com");
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                return true;
                            default:
                                // Any other menu item is left unhandled.
                                return false;
                        }
                    }
                });

                popup.show();

                return true;
        }

        return false;
    }

    private void processQR() {
        // getCompoundDrawables gives left, top, right and bottom in that order. The loop keeps the
        // last non-null one, so if only top and right are set, right is used.
        Drawable[] drawables = share.getCompoundDrawables();

        Drawable drawable = null;
        for (Drawable d : drawables) {
            if (d != null) {
                drawable = d;
            }
        }

        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, filled row by row with stride width; a 200x200 bitmap needs
            // 40000 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // The RGB pixels are turned into luminance and then thresholded by HybridBinarizer
            // into the black-and-white matrix the reader decodes.
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            // 解析二维码
            QRCodeReader qrCodeReader = new QRCodeReader();
            Result result = null;
            // Not-found, checksum and format errors are only logged, leaving result null.
            try {
                result = qrCodeReader.decode(binaryBitmap);
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }

            if (result != null) {
                result.getText();
            }


        }
    }

    /**
     * Binds only the views that each layout contains. share is set only for the cover type, which
     * is also the only type that can reach processQR.
     */
    private void initView(int type, View v) {
        switch (type) {
            case TYPE_SIGN_BALL:
                {
                    head = (LinearLayout) v.findViewById(R.id.text_head_info);
                    ballOrCoupon = (TextView) v.findViewById(R.id.text_ball_num);
                    // For example, ballCount 5 shows "+5".
                    String info = "+" + String.valueOf(ballCount);
                    ballOrCoupon.setText(info);
                    close = (ImageView) v.findViewById(R.id.bg_close);
                    close.setOnClickListener(this);
                }
                break;
            case TYPE_SIGN_COUPON:
                {
                    head = (LinearLayout) v.findViewById(R.id.text_head_info);
                    ballOrCoupon = (TextView) v.findViewById(R.id.text_coupon_num);
                    String info = "+" + couponCount;
                    ballOrCoupon.setText(info);
                    couponContainer = (LinearLayout) v.findViewById(R.id.coupon_container);

                    close = (ImageView) v.findViewById(R.id.bg_close);
                    close.setOnClickListener(this);

                    // TODO: 动态添加优惠券item
                    addCoupons(0, null);
                }
                break;
            case TYPE_SIGN_COVER:
                {
                    close = (ImageView) v.findViewById(R.id.img_close);
                    close.setOnClickListener(this);
                    signPic = (ImageView) v.findViewById(R.id.img_sign);
                    signPic.setOnClickListener(this);
                    share = (TextView) v.findViewById(R.id.sign_share);
                    share.setOnClickListener(this);
                    adv = (TextView) v.findViewById(R.id.advertisement);
                    adv.setOnLongClickListener(this);
                }
                break;

        }
    }

    /**
     * Gives the dialog window a transparent background and match-parent size, vertically centred.
     */
    private void initFragmentWindow() {

        Window w = getDialog().getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = w.getAttributes();
        params.gravity = Gravity.CENTER_VERTICAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        w.setAttributes(params);
    }

    /**
     * Clears the container, then inflates one cell_sign_coupon row whose value text is
     * couponCount; with couponCount 3 the cell shows "3".
     */
    private void addCoupons(int couponNum, int[] couponValues) {

        couponContainer.removeAllViews();
        View couponView = LayoutInflater.from(getContext()).inflate(R.layout.cell_sign_coupon, couponContainer, false);
        TextView value = couponView.findViewById(R.id.text_coupon_value);
        value.setText(couponCount + "");
        couponContainer.addView(couponView);
    }

    /**
     * Source-retained marker that may be placed on fields and parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @interface TYPE{}
}
