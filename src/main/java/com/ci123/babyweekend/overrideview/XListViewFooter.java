/*
 * Builds a list footer whose content row holds a hidden small spinner and a hint text, and
 * switches them between four looks through setState. The owner reports the pull distance through
 * setBottomMargin on the content row and reads it back with getBottomMargin. hide collapses the
 * row to height 0 and makes it invisible. show restores the last height given to setContentHeight,
 * which defaults to wrap content. mShowing ties these together: a height set while hidden is only
 * stored, and the next show applies it.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * <br/>功能简述:XListView 的底部"加载更多"
 * 内容区（提示文字 + 进度圈）放在本布局中，通过内容区的 bottomMargin 表示上拉的距离。
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Values for setState; any other value is shown like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;

    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    /**
     * 显示时内容区的高度，默认为包裹内容
     */
    private int mContentHeight = LayoutParams.WRAP_CONTENT;
    /**
     * True between show and the next hide; decides whether setContentHeight applies a new height
     * at once.
     */
    private boolean mShowing = true;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // dp truncates, so 10dp at density 1.5 gives 15 px, and 20dp at density 2.625 gives 52 px,
        // not 53.
        int padding = dp(context, 10);

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(HORIZONTAL);
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setPadding(padding, padding, padding, padding);

        // The spinner starts GONE, so the hint alone is centred until setState shows the loading
        // look.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams pbLp = new LayoutParams(dp(context, 20), dp(context, 20));
        pbLp.rightMargin = dp(context, 6);
        mContentView.addView(mProgressBar, pbLp);

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHintView.setTextColor(0xFF939393);
        mHintView.setText("上拉加载更多");
        mContentView.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The content row starts at mContentHeight, which is still WRAP_CONTENT here because
        // setContentHeight cannot have run before the constructor.
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setState(int state) {
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText("松开即可加载");
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText("正在加载数据");
                break;
            case STATE_NO_MORE:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText("没有更多了");
                break;
            case STATE_NORMAL:
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText("上拉加载更多");
                break;
        }
    }

    public void setBottomMargin(int height) {
        // Negative distances are clamped, so setBottomMargin(-15) leaves a margin of 0. The layout
        // parameters are set again so that the new margin is laid out.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置显示时内容区的高度（px）
     */
    public void setContentHeight(int height) {
        // The height is stored even while hidden, so that show can restore it later.
        mContentHeight = height;
        if (mShowing) {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.height = height;
            mContentView.setLayoutParams(lp);
        }
    }

    /**
     * 隐藏：内容区高度设为0
     */
    public void hide() {
        mShowing = false;
        // Height 0 takes the row out of the layout, and INVISIBLE also keeps it from drawing.
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        mShowing = true;
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = mContentHeight;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.VISIBLE);
    }

}
