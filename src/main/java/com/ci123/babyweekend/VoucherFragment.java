/*
 * Dialog shown after a voucher is claimed, with a headline built from the voucher count in its
 * arguments and two share entries. newInstance stores the Bundle as arguments, and onAttach reads
 * the count before the view exists. onViewCreated binds the views and formats the headline, and
 * onActivityCreated then makes the dialog window transparent and sizes it. adjustChild moves two
 * vertical guidelines to give the notice text more room when it is too wide for its default slot.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

/**
 * @brief: 拆开红包DialogFragment(领取优惠券详情)
 */
public class VoucherFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tag named after this class, also used as the log tag in adjustChild.
     */
    public static final String TAG_VOUCHER_FRAGMENT = VoucherFragment.class.getName();

    public static final String KEY_URL = "KEY_URL";
    /**
     * Read with getInt, so callers must put an int under this key; an absent key yields 0.
     */
    public static final String KEY_VOUCHER_NUM = "KEY_VOUCHER_NUM";

    private Context context;
    private TextView voucher;
    private Guideline verticalLeft;
    private Guideline verticalRight;
    private TextView notice;
    private LinearLayout wechatShare;
    private LinearLayout wechatCircleShare;

    /**
     * Format string with a single %d, filled with voucherCount in initView.
     */
    private static String sVoucherHead = "成功领取%d元抵用券";

    // 优惠券数量
    private int voucherCount;

    public static VoucherFragment newInstance(Bundle bundle) {
        VoucherFragment fragment = new VoucherFragment();
        // The arguments are the only input; onAttach reads them, so they must be set before the
        // fragment is attached.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Bundle bundle = getArguments();
        if (null != bundle) {
            // This runs before onCreateView, so the count is ready when initView formats the
            // headline.
            voucherCount = bundle.getInt(KEY_VOUCHER_NUM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voucher, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragmentWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                shareToWeChat();
                break;
            case R.id.ll_wechat_circle:
                shareToWeChatCircle();
                break;
        }
    }

    /**
     * 初始化View,设置数据
     */
    private void initView(View view) {
        voucher = view.findViewById(R.id.text_voucher_head);
        verticalLeft = view.findViewById(R.id.guideline_vertical_left);
        verticalRight = view.findViewById(R.id.guideline_vertical_right);
        notice = view.findViewById(R.id.text_voucher_notice);
        wechatShare = view.findViewById(R.id.ll_wechat);
        wechatCircleShare = view.findViewById(R.id.ll_wechat_circle);

        voucher.setText(String.format(sVoucherHead, voucherCount));
        wechatShare.setOnClickListener(this);
        wechatCircleShare.setOnClickListener(this);
        adjustChild();
    }

    /**
     * 初始化DialogFragment的window属性,设置宽高等
     */
    private void initFragmentWindow() {
        /* 设置DialogFragment背景透明效果 */
        Window window = getDialog().getWindow();
        // A fully transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        DisplayMetrics dm = new DisplayMetrics();
        // 取得屏幕尺寸
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER_VERTICAL;
        // 宽度为屏幕宽度减去60dp
        p.width = DeviceUtils.getScreenWidth(context)
                - DensityUtils.dp2px(context, 60);
        // Width is the screen width less 60 dp: on a 1080 px screen at density 3 that is 1080 -
        // 180 = 900 px. Height follows the content.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }


    /**
     * 调整子控件的布局
     */
    private void adjustChild() {
        // 屏幕宽度
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int dp60 = DensityUtils.dp2px(context, 60);
        // The threshold for the notice is half the screen width minus 60 dp, while the guideline
        // math below uses the full width minus 60 dp.
        int voucherWidth = (int) (screenWidth * 0.5f) - dp60;

        Paint paint = notice.getPaint();
        CharSequence text = notice.getText();
        if (null != paint && null != text) {
            float textWidth = paint.measureText(text.toString());
            // Worked case: screen 1080 px and 60 dp = 180 px give a threshold of 540 - 180 = 360.
            // A 500 px text exceeds it, so remainWidth = 900 and half = (900 - 500) / 2 / 900 ≈
            // 0.22, placing the guidelines at 0.22 and 0.78. Text at or under the threshold leaves
            // the layout's guidelines untouched.
            if (textWidth > voucherWidth) {
                // 视图宽度减去渐变线占比dp60
                float remainWidth = screenWidth - dp60;
                // 文字两侧剩余宽度各占的比例
                float half = (remainWidth - textWidth) / 2 / remainWidth;
                // Text wider than remainWidth makes half negative, so the guidelines keep their
                // positions, though the computed ratios are still logged.
                if (half >= 0.0f && half <= 1.0f) {
                    verticalLeft.setGuidelinePercent(half);
                    verticalRight.setGuidelinePercent(1 - half);
                }
                LogUtils.e(TAG_VOUCHER_FRAGMENT, "The left vertical guideline ratio after adjustment is: "
                        + half + " and the right one is: " + (1 - half));
            }
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat() {

    }

    /**
     * 分享到朋友圈
     */
    private void shareToWeChatCircle() {

    }
}
