/*
 * Inflates the list header layout into this view and drives its frame animation and hint text from
 * SmartRefreshLayout's callbacks. onStateChanged picks one of three looks, onStartAnimator starts
 * the animation and onFinish stops it; drag progress is ignored. Any of the view lookups may give
 * null, so every helper checks for null before use, and a header without an AnimationDrawable
 * still shows its hints.
 */
package com.ci123.babyweekend.smartrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Pull-down header for SmartRefreshLayout with the same look as the list header
 * (overrideview.XListViewHeader, layout xlistview_header): the frame animation and the hint text
 * "下拉可以刷新" / "松开即可刷新" / "正在刷新数据" follow the layout's state, and the animation runs
 * only while refreshing.
 */
public class CustomRefreshHeader extends LinearLayout implements RefreshHeader {

    /**
     * How long the finished state stays shown before the header closes.
     */
    private static final int FINISH_DURATION = 300;

    private LinearLayout headerLayout;
    private ImageView animView;
    private TextView hintText;
    /**
     * Set only when the anim view's background is an AnimationDrawable. Otherwise it stays null,
     * and the frame and animation helpers do nothing.
     */
    private AnimationDrawable animDrawable;

    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Bottom gravity keeps the inflated content at the lower edge when the header is given
        // more height than it needs.
        setGravity(Gravity.BOTTOM);
        // attachToRoot true adds the inflated views as children of this LinearLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, true);
        headerLayout = (LinearLayout) findViewById(R.id.xlistview_header_layout);
        animView = (ImageView) findViewById(R.id.xlistview_header_anim);
        // The hint text lives in the view with id xlistview_header_time.
        hintText = (TextView) findViewById(R.id.xlistview_header_time);
        Drawable background = animView == null ? null : animView.getBackground();
        if (background instanceof AnimationDrawable) {
            animDrawable = (AnimationDrawable) background;
        }
        // Starts in the idle look before any callback arrives.
        showIdle();
    }

    public void setHeaderBackgroundColor(int color) {
        setBackgroundColor(color);
        if (headerLayout != null) {
            // Paints the inner layout too, so the colour covers the header whether or not that
            // layout has its own background.
            headerLayout.setBackgroundColor(color);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    /**
     * colors[0] becomes the background, colors[1] (if given) the hint text colour.
     */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        setHeaderBackgroundColor(colors[0]);
        // The hint colour is skipped when the layout has no hint view.
        if (colors.length > 1 && hintText != null) {
            hintText.setTextColor(colors[1]);
        }
    }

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
        // Calls the same helper as the Refreshing state; the isRunning check there skips posting a
        // start when the animation already runs.
        showRefreshing();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the animation on its current frame and leaves the hint as it is; the idle look
        // returns when the layout reports None.
        stopAnim();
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
            case PullDownToRefresh:
                showIdle();
                break;
            case ReleaseToRefresh:
                // The animation is stopped before a frame is selected, so the chosen frame stays
                // shown.
                stopAnim();
                selectFrame(0);
                setHint("松开即可刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                showRefreshing();
                break;
            default:
                break;
        }
    }

    private void showIdle() {
        stopAnim();
        // selectFrame ignores an index beyond the drawable's frame count, so with fewer than three
        // frames the current frame stays.
        selectFrame(2);
        setHint("下拉可以刷新");
    }

    private void showRefreshing() {
        setHint("正在刷新数据");
        // The running check avoids posting another start while the animation already plays, as
        // happens when RefreshReleased is followed by Refreshing.
        if (animDrawable != null && !animDrawable.isRunning()) {
            // Posted, as in the list header, so the drawable starts once the view is attached.
            animView.post(new Runnable() {
                @Override
                public void run() {
                    animDrawable.start();
                }
            });
        }
    }

    private void stopAnim() {
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

    private void selectFrame(int index) {
        // Index 2 on a two-frame drawable fails the bound check and changes nothing.
        if (animDrawable != null && index < animDrawable.getNumberOfFrames()) {
            animDrawable.selectDrawable(index);
        }
    }

    private void setHint(String text) {
        if (hintText != null) {
            hintText.setText(text);
        }
    }
}
