/*
 * Shows a small centered loading spinner as a dialog fragment with a transparent window sized to
 * its content. initViews sets the indicator to the ball-beat style and starts it.
 * dismissAllowingStateLoss stops the animation before the dialog is removed.
 */
package com.ci123.babyweekend.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallBeatIndicator;

public class LoadingDialogFragment extends AbsDialogFragment {
    private static final String TAG = "LoadingDialogFrag";

    @ViewBinding(R.id.loading)
    private AVLoadingIndicatorView avLoadingIndicatorView;

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_loading, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Taps outside the spinner do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        // 开启进度条动画
        avLoadingIndicatorView.show();
        avLoadingIndicatorView.setIndicator(BallBeatIndicator.class.getSimpleName());
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Dims the content behind the dialog by 0.4 on the 0 (none) to 1 (black) scale.
        lp.dimAmount = 0.4f;
        window.setAttributes(lp);
    }

    /**
     * Only this dismiss path hides the indicator; the null check covers a dismiss that happens
     * before the view was bound.
     */
    @Override
    public void dismissAllowingStateLoss() {
        // 停止进度条动画
        if (avLoadingIndicatorView != null) {
            avLoadingIndicatorView.hide();
        }
        super.dismissAllowingStateLoss();
    }
}
