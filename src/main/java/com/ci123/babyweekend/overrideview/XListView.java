/*
 * ListView with a stretchable header for pull-to-refresh and a stretchable footer for load-more.
 * onTouchEvent turns each vertical finger move into header height at the top, or footer bottom
 * margin at the bottom, damped by OFFSET_RADIO. On release it starts a refresh or a load if pulled
 * far enough, then animates the stretch away with a shared Scroller that computeScroll applies to
 * whichever view mScrollBack names. Callers receive onRefresh and onLoadMore, and must call
 * stopRefresh or stopLoadMore to leave those states.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.ci123.babyweekend.R;

/**
 * <br/>功能简述:下拉刷新、上拉加载更多的ListView
 * 头部为 XListViewHeader，底部为 XListViewFooter；刷新和加载通过 IXListViewListener 通知，
 * 数据加载完后调用 stopRefresh()/stopLoadMore() 收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no position has been recorded; onTouchEvent then takes the current raw Y as the
     * starting point.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * 使用者设置的滚动监听
     */
    private OnScrollListener mScrollListener;

    private IXListViewListener mListViewListener;
    private ScrollDirectionListener mDirectionListener;
    private ScrollUpdateListener mScrollUpdateListener;

    // 头部
    private XListViewHeader mHeaderView;
    private View mHeaderViewContent;
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;

    /**
     * Item count including header and footer views, from the last onScroll. It is compared with
     * getLastVisiblePosition to tell whether the bottom of the list is showing.
     */
    private int mTotalItemCount;
    private String mLastUpdateTime;

    /**
     * Which view the running Scroller animation drives: SCROLLBACK_HEADER or SCROLLBACK_FOOTER.
     */
    private int mScrollBack;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    private final static int SCROLL_DURATION = 400;
    /**
     * 上拉超过该距离（px）松手即加载更多
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * 手指移动距离与头/尾拉伸距离之比
     */
    private final static float OFFSET_RADIO = 1.8f;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list takes its own scroll listener slot here. The overridden setOnScrollListener
        // only stores the caller's listener, which onScroll and onScrollStateChanged forward to.
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_layout);
        addHeaderView(mHeaderView);

        mFooterView = new XListViewFooter(context);
        // The footer is created here but only added to the list in setAdapter.
        mFooterView.hide();
    }

    /**
     * 头部内容的完整高度：松手时头部超过它就刷新，刷新中头部停在这个高度
     */
    private int getHeaderContentHeight() {
        if (mHeaderViewContent == null) {
            return 0;
        }
        int height = mHeaderViewContent.getHeight();
        // Before layout the height is 0, so the content is measured at the list's width, or with
        // no width limit if the list has no width yet.
        if (height <= 0) {
            mHeaderViewContent.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = mHeaderViewContent.getMeasuredHeight();
        }
        if (height <= 0) {
            // If measuring still gives nothing, 60 dp is used so that a pull always has a finite
            // threshold.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
        }
        mHeaderViewHeight = height;
        return mHeaderViewHeight;
    }

    /**
     * 头部当前露出的高度：取头部容器设置的高度（未布局时 getVisiableHeight 仍为0）
     */
    private int getHeaderVisibleHeight() {
        View container = mHeaderView.getChildAt(0);
        if (container != null && container.getLayoutParams() != null
                && container.getLayoutParams().height >= 0) {
            return container.getLayoutParams().height;
        }
        return mHeaderView.getVisiableHeight();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部在第一次设置adapter时加入，保证它在使用者添加的footer之后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (mHeaderViewContent != null) {
            // INVISIBLE rather than GONE keeps the content laid out, so getHeaderContentHeight
            // still finds its height.
            mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 开启或关闭上拉加载更多；关闭时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // A load still pending from before is dropped, so the footer accepts a new pull or
            // click.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            setFooterClickToLoad();
        }
    }

    /**
     * 开启或关闭上拉加载更多，不改变底部的显示；关闭时底部提示"没有更多了"
     */
    public void setPullLoadEnableInVisiable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            setFooterClickToLoad();
        } else {
            mFooterView.setState(XListViewFooter.STATE_NO_MORE);
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * 显示或隐藏底部
     */
    public void setFooterDisplay(boolean display) {
        if (display) {
            mFooterView.show();
            if (!mEnablePullLoad) {
                mFooterView.setState(XListViewFooter.STATE_NO_MORE);
            }
        } else {
            mFooterView.hide();
        }
    }

    /**
     * 底部内容区的高度（px）
     */
    public void setFooterHeight(int height) {
        mFooterView.setContentHeight(height);
    }

    /**
     * 去掉"加载更多"底部（使用者自己的footer保留）
     */
    public void removeLoadMoreFooter() {
        mEnablePullLoad = false;
        mPullLoading = false;
        // mIsFooterReady stays true, so a later setAdapter does not add the footer back.
        mIsFooterReady = true;
        removeFooterView(mFooterView);
    }

    /**
     * 头部提示文字颜色
     */
    public void setHeadTextColor(int color) {
        mHeaderView.setTextColor(color);
    }

    /**
     * 记录最近一次刷新的时间
     */
    public void setLastUpdateTime(String time) {
        mLastUpdateTime = time;
    }

    /**
     * 展开头部并开始刷新（相当于用户下拉后松手），会回调 onRefresh
     */
    public void setHeaderHeight() {
        // An ongoing refresh is left alone, so onRefresh is not called twice.
        if (mPullRefreshing) {
            return;
        }
        if (mEnablePullRefresh) {
            int height = getHeaderContentHeight();
            mHeaderView.setVisiableHeight(height);
            // Jumping to position 0 makes the expanded header visible.
            setSelection(0);
            notifyScrollUpdate(height);
        }
        // The refresh starts even when pull-to-refresh is off; the header is then simply not
        // expanded.
        startRefresh();
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            // The flag is cleared first so that resetHeaderHeight collapses the header fully
            // instead of keeping it at the content height.
            resetHeaderHeight();
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(mEnablePullLoad ? XListViewFooter.STATE_NORMAL : XListViewFooter.STATE_NO_MORE);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setDirectionListener(ScrollDirectionListener l) {
        mDirectionListener = l;
    }

    public void setScrollUpdateListener(ScrollUpdateListener l) {
        mScrollUpdateListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void setFooterClickToLoad() {
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click during a load, or while loading is off, is ignored.
                if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    private void notifyScrollUpdate(int headerHeight) {
        if (mScrollUpdateListener != null) {
            mScrollUpdateListener.onScrollUpdate(headerHeight);
        }
    }

    private void updateHeaderHeight(float delta) {
        // delta is already damped. Because the sum is set directly, a negative delta shrinks the
        // header as the finger moves back up.
        int height = (int) delta + getHeaderVisibleHeight();
        mHeaderView.setVisiableHeight(height);
        if (mEnablePullRefresh && !mPullRefreshing) {
            // 拉过头部高度即可松手刷新
            if (height > getHeaderContentHeight()) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the first row pinned while the header grows, instead of letting the list scroll
        // under it.
        setSelection(0);
        // Listeners never see a negative height.
        notifyScrollUpdate(Math.max(height, 0));
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        int headerHeight = getHeaderContentHeight();
        // 刷新中且头部未完全露出时不收起
        if (mPullRefreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        // While refreshing and over-pulled, the header settles at the content height; otherwise it
        // collapses to 0. With content 180 and height 300 during a refresh, it animates from 300
        // to 180 over 400 ms.
        if (mPullRefreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // A margin of 40 plus a delta of 20 gives 60, which is over 50, so the footer is ready
            // and a release loads more.
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // A margin of 0 needs no animation, which also leaves mScrollBack untouched.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        // getAction keeps the pointer index bits, so a second finger going down or up lands in the
        // default branch like a release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mDirectionListener != null) {
                    mDirectionListener.onScrollChange(deltaY);
                }
                // At the top, the header takes the move if it already shows or the finger moves
                // down. A 36 px downward move grows the header by 20 px (36 / 1.8).
                if (getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在最顶部，头部已露出或继续下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 在最底部，继续上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Resetting means the next gesture starts from its own first event instead of this
                // gesture's last position.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > getHeaderContentHeight()) {
                        startRefresh();
                    }
                    // This runs even right after startRefresh, which leaves the header at its
                    // content height while refreshing.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && !mPullLoading
                            && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still gets every event, so it scrolls normally; setSelection(0) in
        // updateHeaderHeight keeps it at the top while the header grows.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
                // During a header animation, scroll-update listeners get each frame's height.
                notifyScrollUpdate(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            // Posts the next frame until the Scroller is done.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the bottom-of-list checks in onTouchEvent.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 滚动时（包括头部、底部回弹）额外回调 onXScrolling
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * 下拉刷新、上拉加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 手指每次移动的纵向距离（向下为正）
     */
    public interface ScrollDirectionListener {
        void onScrollChange(float deltaY);
    }

    /**
     * 头部露出的高度变化
     */
    public interface ScrollUpdateListener {
        void onScrollUpdate(float headerHeight);
    }
}
