/* Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout, not served by any registry).
   A working, plainer pull-to-refresh ViewGroup: it lays out one content child (the first child that
   is not a header or footer) and, while pulled or refreshing, shows the header above it (the footer
   below it when loading more). Pulling down where the content cannot scroll up, or autoRefresh(),
   starts a refresh and calls the OnRefreshListener; pulling up where the content cannot scroll down
   calls the OnLoadMoreListener (only once one is set, as in the library). finishRefresh() /
   finishLoadMore() close the header/footer after the time its onFinish asks for. Disabled
   (setEnabled(false)) it does not react to pulls. No animations. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** The header/footer may be pulled this many times its height. */
    private static final float MAX_DRAG_RATE = 2.5f;
    /** A refresh nobody listens to closes by itself after this long, as in the library. */
    private static final int UNHANDLED_REFRESH_MS = 3000;

    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private View content;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshState state = RefreshState.None;
    /** Current offset of the content: > 0 pulled down (header shown), < 0 pulled up (footer shown). */
    private int spinner;

    private final int defaultHeaderHeight;
    private final int defaultFooterHeight;
    private int headerHeight;
    private int footerHeight;
    private boolean headerInitialized;
    private boolean footerInitialized;

    private final int touchSlop;
    private float downY;
    private float dragStartY;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;

    private final RefreshKernel kernel = new Kernel();

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = Resources.getSystem().getDisplayMetrics().density;
        defaultHeaderHeight = (int) (100 * density + 0.5f);
        defaultFooterHeight = (int) (60 * density + 0.5f);
        headerHeight = defaultHeaderHeight;
        footerHeight = defaultFooterHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && refreshHeader == null) {
                refreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && refreshFooter == null) {
                refreshFooter = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
        updateEdgeVisibility();
    }

    // ---- RefreshLayout ----

    @Override
    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        headerInitialized = false;
        headerHeight = defaultHeaderHeight;
        addEdgeView(header.getView());
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter footer) {
        if (refreshFooter != null) {
            removeView(refreshFooter.getView());
        }
        refreshFooter = footer;
        footerInitialized = false;
        footerHeight = defaultFooterHeight;
        addEdgeView(footer.getView());
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.refreshListener = listener;
        this.loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh after the delay, as if the user had pulled; false when one is under way. */
    @Override
    public boolean autoRefresh(int delayed) {
        if (state != RefreshState.None) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) {
                    startRefresh();
                }
            }
        }, Math.max(0, delayed));
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                int stay = refreshHeader != null ? refreshHeader.onFinish(SmartRefreshLayout.this, true) : 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == RefreshState.RefreshFinish) {
                            moveSpinner(0, false);
                            setState(RefreshState.None);
                        }
                    }
                }, Math.max(0, stay));
            }
        });
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading) {
                    return;
                }
                setState(RefreshState.LoadFinish);
                int stay = refreshFooter != null ? refreshFooter.onFinish(SmartRefreshLayout.this, true) : 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == RefreshState.LoadFinish) {
                            moveSpinner(0, false);
                            setState(RefreshState.None);
                        }
                    }
                }, Math.max(0, stay));
            }
        }, Math.max(0, delayed));
        return this;
    }

    // ---- refresh / load more ----

    private void startRefresh() {
        moveSpinner(headerHeight, false);
        setState(RefreshState.Refreshing);
        if (refreshHeader != null) {
            refreshHeader.onStartAnimator(this, headerHeight, maxDrag(headerHeight));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            }, UNHANDLED_REFRESH_MS);
        }
    }

    private void startLoadMore() {
        moveSpinner(-footerHeight, false);
        setState(RefreshState.Loading);
        if (refreshFooter != null) {
            refreshFooter.onStartAnimator(this, footerHeight, maxDrag(footerHeight));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, old, newState);
        }
        if (refreshFooter != null) {
            refreshFooter.onStateChanged(this, old, newState);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        if (spinner == offset) {
            return;
        }
        spinner = offset;
        if (offset >= 0 && refreshHeader != null) {
            refreshHeader.onMoving(isDragging, offset / (float) headerHeight, offset, headerHeight, maxDrag(headerHeight));
        }
        if (offset <= 0 && refreshFooter != null) {
            refreshFooter.onMoving(isDragging, -offset / (float) footerHeight, -offset, footerHeight, maxDrag(footerHeight));
        }
        updateEdgeVisibility();
        requestLayout();
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    private void updateEdgeVisibility() {
        if (refreshHeader != null) {
            refreshHeader.getView().setVisibility(spinner > 0 ? VISIBLE : INVISIBLE);
        }
        if (refreshFooter != null) {
            refreshFooter.getView().setVisibility(spinner < 0 ? VISIBLE : INVISIBLE);
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev.getY());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && (state != RefreshState.None || !checkDragStart(ev.getY()))) {
                    return true;
                }
                onDrag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    onRelease();
                }
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }

    private boolean checkDragStart(float y) {
        float dy = y - downY;
        if (dy > touchSlop && !canScroll(content, -1)) {
            dragDirection = 1;
            dragStartY = downY + touchSlop;
            return true;
        }
        if (dy < -touchSlop && loadMoreListener != null && !canScroll(content, 1)) {
            dragDirection = -1;
            dragStartY = downY - touchSlop;
            return true;
        }
        return false;
    }

    private void onDrag(float y) {
        int offset = (int) ((y - dragStartY) * DRAG_RATE);
        if (dragDirection > 0) {
            offset = Math.max(0, Math.min(offset, maxDrag(headerHeight)));
            moveSpinner(offset, true);
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh
                    : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
        } else {
            offset = Math.min(0, Math.max(offset, -maxDrag(footerHeight)));
            moveSpinner(offset, true);
            setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad
                    : offset < 0 ? RefreshState.PullUpToLoad : RefreshState.None);
        }
    }

    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            if (refreshHeader != null) {
                refreshHeader.onReleased(this, headerHeight, maxDrag(headerHeight));
            }
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            if (refreshFooter != null) {
                refreshFooter.onReleased(this, footerHeight, maxDrag(footerHeight));
            }
            startLoadMore();
        } else {
            moveSpinner(0, false);
            setState(RefreshState.None);
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- measure / layout ----

    private void addEdgeView(View view) {
        LayoutParams lp = view.getLayoutParams();
        MarginLayoutParams params = lp == null ? new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : generateLayoutParams(lp);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, params);
        updateEdgeVisibility();
    }

    private View findContent() {
        if (content != null && content.getParent() == this) {
            return content;
        }
        content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((refreshHeader == null || child != refreshHeader.getView())
                    && (refreshFooter == null || child != refreshFooter.getView())) {
                content = child;
                break;
            }
        }
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View contentView = findContent();
        int contentWidth = 0;
        int contentHeight = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            contentWidth = contentView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = contentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int edgeWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        if (refreshHeader != null) {
            headerHeight = measureEdge(refreshHeader.getView(), edgeWidthSpec, defaultHeaderHeight);
            if (!headerInitialized) {
                headerInitialized = true;
                refreshHeader.onInitialized(kernel, headerHeight, maxDrag(headerHeight));
            }
        }
        if (refreshFooter != null) {
            footerHeight = measureEdge(refreshFooter.getView(), edgeWidthSpec, defaultFooterHeight);
            if (!footerInitialized) {
                footerInitialized = true;
                refreshFooter.onInitialized(kernel, footerHeight, maxDrag(footerHeight));
            }
        }
    }

    private static int measureEdge(View view, int widthSpec, int fallback) {
        LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int measured = view.getMeasuredHeight();
        return measured > 0 ? measured : fallback;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View contentView = findContent();
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + spinner;
            contentView.layout(cl, ct, cl + contentView.getMeasuredWidth(), ct + contentView.getMeasuredHeight());
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            header.layout(left, top + spinner - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top + spinner);
        }
        if (refreshFooter != null) {
            View footer = refreshFooter.getView();
            footer.layout(left, bottom + spinner, left + footer.getMeasuredWidth(), bottom + spinner + footer.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private static class Kernel implements RefreshKernel {
    }
}
