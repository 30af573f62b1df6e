/*
 * Lets SmartRefreshLayout drive a footer built in code. The layout moves it with the content,
 * reports state changes that swap the hint and spinner, calls onStartAnimator when loading starts
 * and calls onFinish when it ends. Drag progress is ignored, so only states change the look. The
 * spinner and the hint are the only shared state, and every path sets both, so the order in which
 * onStartAnimator and onStateChanged arrive does not change the result.
 */
package com.ci123.babyweekend.smartrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Pull-up footer for SmartRefreshLayout: a hint text ("上拉加载更多" / "松开加载更多" /
 * "正在加载..." / "加载完成") with a spinner shown while loading. Built in code, 60dp high.
 */
public class CustomRefreshFooter extends LinearLayout implements RefreshFooter {

    /**
     * Sizes are in dp; dp() turns them into px with rounding.
     */
    private static final int FOOTER_HEIGHT_DP = 60;
    private static final int SPINNER_SIZE_DP = 18;
    /**
     * How long "加载完成" stays shown before the footer closes.
     */
    private static final int FINISH_DURATION = 300;

    private final ProgressBar progressBar;
    private final TextView hintText;

    public CustomRefreshFooter(Context context) {
        this(context, null);
    }

    public CustomRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A minimum rather than a fixed height, so the row can grow if its text needs more room.
        setMinimumHeight(dp(FOOTER_HEIGHT_DP));

        progressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(dp(SPINNER_SIZE_DP), dp(SPINNER_SIZE_DP));
        progressParams.rightMargin = dp(8);
        progressBar.setVisibility(GONE);
        addView(progressBar, progressParams);

        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintText.setTextColor(Color.parseColor("#999999"));
        hintText.setText("上拉加载更多");
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate has the layout move this view along with the content rather than stretch it.
        return SpinnerStyle.Translate;
    }

    /**
     * colors[0] becomes the background, colors[1] (if given) the hint text colour.
     */
    @Override
    public void setPrimaryColors(int... colors) {
        // A null or empty colour list is ignored, leaving the current background and text colour.
        if (colors == null || colors.length == 0) {
            return;
        }
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            hintText.setTextColor(colors[1]);
        }
    }

    /**
     * Empty: the footer needs neither the kernel nor the drag heights.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Shows the loading look directly, so it appears even if no Loading state change has been
        // handled yet.
        showLoading();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(GONE);
        // The spinner is hidden before the closing delay, and a failed load shows "加载失败" instead
        // of "加载完成".
        hintText.setText(success ? "加载完成" : "加载失败");
        return FINISH_DURATION;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullUpToLoad:
                progressBar.setVisibility(GONE);
                hintText.setText("上拉加载更多");
                break;
            case ReleaseToLoad:
                progressBar.setVisibility(GONE);
                hintText.setText("松开加载更多");
                break;
            // Both states show the same loading look; showLoading gives the same result however
            // often it runs.
            case LoadReleased:
            case Loading:
                showLoading();
                break;
            // Other states leave the view as it is, so the text set by onFinish stays up while the
            // footer closes.
            default:
                break;
        }
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
        hintText.setText("正在加载...");
    }

    private int dp(int value) {
        // Rounds to the nearest px: 18dp at density 2.75 is 49.5, plus 0.5, giving 50.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
