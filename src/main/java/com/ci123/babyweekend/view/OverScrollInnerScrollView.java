/*
 * Provides a vertical ScrollView that takes over touch handling once it has laid out a child.
 * Drags scroll the content with clamping. At either end, drags instead shift a chosen view by a
 * third of the finger's movement. On release, a shifted view is snapped back with a 200 ms
 * animation; otherwise the release velocity drives a fling through ViewFlinger. onLayout must run
 * first: it sets rootView, the content size and the top and bottom views, so the ids must be set
 * before layout. topNormal and bottomNormal hold a shifted view's resting bounds and are empty
 * when nothing is pulled; their state decides which branch each move takes.
 */
package com.ci123.babyweekend.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OverScrollInnerScrollView extends ScrollView {

    private static final String TAG = "OverScrollInnerScrollView";

    /**
     * Finger Y from the previous MOVE. isCount tells whether this gesture has already stored it,
     * because DOWN does not update y, so the first MOVE would otherwise use the previous gesture's
     * position.
     */
    private float y = 0;
    /**
     * Resting bounds of topOverView while it is pulled; empty means not pulled. bottomNormal plays
     * the same role for bottomOverView.
     */
    private Rect topNormal = new Rect();
    private Rect bottomNormal = new Rect();
    private boolean isCount = false;
    private View inner;
    private View rootView;
    private int topOverViewId = 0; //上层view的ID
    private int bottomOverViewId = 0;  //下层view的ID
    /**
     * Content size cached at layout time; constrainScrollBy clamps against it.
     */
    private int mWidth = 0;  //子view的宽
    private int mHeight = 0; //子view的高

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int INVALID_POINTER = -1;
    private VelocityTracker mVelocityTracker;
    /**
     * y轴最小的滑动范围
     */
    private int mTouchSlop;
    /**
     * y轴最小的fling速度
     */
    private int mMinFlingVelocity;
    /**
     * y轴最大的fling速度
     */
    private int mMaxFlingVelocity;
    /**
     * 触摸y轴的索引，之用第一个手指
     */
    private int mScrollPointerId = INVALID_POINTER;
    /**
     * 当前滑动状态
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private View topOverView;
    private View bottomOverView;

    private OnPullListener topPullListener;
    private final ViewFlinger mViewFlinger = new ViewFlinger();

    private OnScrollListener scrollListener;

    public OverScrollInnerScrollView(Context context) {
        super(context);
        init();
    }

    public OverScrollInnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollInnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverScrollInnerScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * 隐藏边缘阴影
     */
    private void init() {
        try {
            //获取setOverScrollMode方法
            Method method = this.getClass().getMethod("setOverScrollMode", int.class);
            try {
                //获取OVER_SCROLL_NEVER字段
                Field field = getClass().getField("OVER_SCROLL_NEVER");
                try {
                    //反射调用方法，invoke的参数分别表示调用此方法的对象实例和方法的实际参数。
                    //这里逻辑相当于调用setOverScrollMode(OVER_SCROLL_NEVER)，这个field的值等于View.OVER_SCROLL_NEVER
                    method.invoke(this, field.getInt(View.class));
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Density-scaled limits: the slop decides when a drag starts, and the velocities bound
        // flings in the UP handler.
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            //实际ScrollView里面都只有一个viewGroup
            inner = getChildAt(0);
            rootView = inner; //这个里面内容完全展开
            // When a lookup returns null, the content child itself is the view that gets shifted.
            topOverView = findViewById(topOverViewId);
            bottomOverView = findViewById(bottomOverViewId);
            if (topOverView == null) {
                topOverView = inner;
            }
            if (bottomOverView == null) {
                bottomOverView = inner;
            }
            mWidth = inner.getWidth();
            mHeight = inner.getHeight();
        }
    }

    /**
     * 上层ID
     * @param topOverViewId
     */
    public void setTopOverViewId(int topOverViewId) {
        this.topOverViewId = topOverViewId;
    }

    /**
     * 下层ID
     *
     * @param bottomOverViewId
     */
    public void setBottomOverViewId(int bottomOverViewId) {
        this.bottomOverViewId = bottomOverViewId;
    }

    /**
     * 处理上下回弹和fling滑动
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a layout has found a child, touches fall back to the normal ScrollView behaviour.
        if (rootView != null) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            boolean eventAddedToVelocityTracker = false;
            // A copy is handed to the velocity tracker and recycled below, leaving the original
            // event untouched.
            MotionEvent vtev = MotionEvent.obtain(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // If a fling was settling, switching to idle stops it through setScrollState.
                    setScrollState(SCROLL_STATE_IDLE);
                    mScrollPointerId = event.getPointerId(0); //PointerId就是手指状态的ID
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //速度用track来判断 获取速度后最终根据这个速度fling到不同位置
                    eventAddedToVelocityTracker = true;
                    mVelocityTracker.addMovement(vtev);
                    if (isNeedAnimation()) { //判断上下边界有没有收回
                        animation(); //将回弹的view恢复到原来的位置
                    } else {
                        //1000为度量速度的单位，速度小于mMinFlingVelocity时为0，否则限制在±mMaxFlingVelocity以内
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        // Negated because a finger moving up gives a negative velocity but must
                        // scroll toward a larger scrollY; for example, -3000 px/s becomes 3000.
                        float xVelocity = -mVelocityTracker.getYVelocity(mScrollPointerId);
                        // With a minimum of 50 and a maximum of 8000, a value of 30 becomes 0 and
                        // -9000 becomes -8000.
                        xVelocity = Math.abs(xVelocity) < mMinFlingVelocity ? 0 : Math.max(-mMaxFlingVelocity, Math.min(xVelocity, mMaxFlingVelocity));
                        if (xVelocity != 0) { //获取到速度了就开始让他滑动
                            mViewFlinger.fling((int) xVelocity);
                        } else {
                            setScrollState(SCROLL_STATE_IDLE);
                        }
                    }
                    // Clearing isCount makes the next gesture's first MOVE produce no movement.
                    resetTouch();
                    break;
                case MotionEvent.ACTION_MOVE: //移动
                    float startY = y;
                    float moveY = event.getY();
                    // Positive when the finger moves up, which is the direction that increases
                    // scrollY.
                    int offset = (int) (startY - moveY);
                    if (mScrollState != SCROLL_STATE_DRAGGING) {
                        if (Math.abs(offset) > mTouchSlop) {
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    }
                    //除去第一次下滑，因为应该滑动大于最小范围
                    if (!isCount) {
                        offset = 0;
                    }
                    isCount = true;
                    y = moveY;
                    //滑动边上时让view滑动（第一次滑动到上面滑不动后会layout滑动view，只要滑动过一次上面两个Rect就不会空）
                    if (!(!topNormal.isEmpty() ? overTopView(offset) : !bottomNormal.isEmpty() ? overBottomView(offset) :
                            getScrollY() == 0 ? moveY - startY > 0 ? overTopView(offset) : rootView.getHeight() <= getHeight() &&
                                    overBottomView(offset) : rootView.getHeight() - getHeight() <= getScrollY() && overBottomView(offset)) &&
                            mScrollState == SCROLL_STATE_DRAGGING) {
                        constrainScrollBy(0, offset);
                    }
                    break;
            }

            if (!eventAddedToVelocityTracker) {
                mVelocityTracker.addMovement(vtev);
            }
            vtev.recycle();

            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 上边陷入后，开始滑动
     *
     * @param offset 回弹的偏移值  每一丢丢的移动量
     * @return
     */
    private boolean overTopView(int offset) {
        if (topNormal.isEmpty()) { //记录下回弹前的坐标，第一次进入没有值，所以需要要set下
            topNormal.set(topOverView.getLeft(), topOverView.getTop(), topOverView.getRight(), topOverView.getBottom());
        }
        // While the view is at or below its rest position it moves by offset/3; a finger moving
        // down 30 px gives offset -30 and moves the view down 10. Integer division means moves of
        // 2 px or less shift nothing.
        if (topOverView.getTop() >= topNormal.top) {
            topOverView.layout(topOverView.getLeft(), topOverView.getTop() - offset / 3, topOverView.getRight(), topOverView.getBottom() - offset / 3);//滑动像距是手指滑动量的1/3
            if (topPullListener != null) {
                topPullListener.onPull(Math.abs(topOverView.getTop() - topNormal.top));
            }
            return true;
        } else { //结束滑动，记录值为空
            // The view has moved above its rest position, so it is put back, the listener gets 0
            // and the rect is cleared.
            topOverView.layout(topNormal.left, topNormal.top, topNormal.right, topNormal.bottom);
            if (topPullListener != null) {
                topPullListener.onPull(0);
            }
            topNormal.setEmpty();
            return false;
        }
    }

    /**
     * 下层view回弹
     *
     * @param offset
     * @return
     */
    private boolean overBottomView(int offset) {
        if (bottomNormal.isEmpty()) { //记录下回弹前的坐标，第一次进入没有
            bottomNormal.set(bottomOverView.getLeft(), bottomOverView.getTop(), bottomOverView.getRight(), bottomOverView.getBottom());
        }
        // Mirrors overTopView for upward pulls, using the bottom edge and notifying no listener.
        if (bottomOverView.getBottom() <= bottomNormal.bottom) {
            bottomOverView.layout(bottomOverView.getLeft(), bottomOverView.getTop() - offset / 3, bottomOverView.getRight(), bottomOverView.getBottom() - offset / 3);
            return true;
        } else { //记录值为空
            bottomOverView.layout(bottomNormal.left, bottomNormal.top, bottomNormal.right, bottomNormal.bottom);
            bottomNormal.setEmpty();
            return false;
        }
    }

    /**
     * 动画效果 视图收缩	重置上下边界
     */
    private void animation() { //收缩效果
        View view = null;
        Rect rect = null;
        // Only the top pull reports progress, counting the pulled distance down to 0 over the same
        // 200 ms as the translation.
        if (!topNormal.isEmpty()) { //top情况
            view = topOverView;
            rect = topNormal;
            ValueAnimator animator = ValueAnimator.ofInt(Math.abs(topOverView.getTop() - topNormal.top), 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (topPullListener != null) {
                        int mm = (Integer) animation.getAnimatedValue();
                        topPullListener.onPull(mm);
                    }
                }
            });
            animator.start();
        } else if (!bottomNormal.isEmpty()) { //bottom情况
            view = bottomOverView;
            rect = bottomNormal;
        }
        if (view != null) {
            // The view is laid out at rest at once, and the translation starts it at its pulled
            // offset; a view pulled 40 px down is drawn 40 px lower and slides to 0.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, view.getTop() - rect.top, 0);
            translateAnimation.setDuration(200);
            view.setAnimation(null);
            view.startAnimation(translateAnimation);
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
            // Clearing the rect makes isNeedAnimation false and resets the branch choice for the
            // next gesture.
            rect.setEmpty();
        }

    }

    /**
     * 是否需要收缩
     *
     * @return
     */
    private boolean isNeedAnimation() {
        return !(topNormal.isEmpty() && bottomNormal.isEmpty()); //意思就是上下边界任意一边发生回撤，都需要动画调整回来
    }

    public void setTopPullListener(OnPullListener listener) {
        this.topPullListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    private void resetTouch() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        isCount = false;
    }

    /**
     * 当前状态不一样的话设置新的状态
     *
     * @param state
     */
    private void setScrollState(int state) {
        // Repeated states are ignored. Any change away from settling stops a running fling.
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (state != SCROLL_STATE_SETTLING) { //以外的状态停止当前viewFling动画
            mViewFlinger.stop();
        }

    }

    private void constrainScrollBy(int dx, int dy) {

        Rect rect = new Rect();
        // The on-screen visible rect serves as the viewport size for clamping.
        getGlobalVisibleRect(rect);
        int scrollHeight = rect.height();
        int scrollWidth = rect.width();
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        if (mWidth - scrollX - dx < scrollWidth) { //右侧滑到超出宽。限制dx的大小
            dx = mWidth - scrollX - scrollWidth;
        }
        if (-scrollX - dx > 0) {//左侧超出，限制到0点
            dx = -scrollX;
        }
        // With content height 2000, a visible height of 800, scrollY 1150 and dy 100, the check
        // gives 750 < 800, so dy becomes 50 and scrollY stops at 1200.
        if (mHeight - scrollY - dy < scrollHeight) { //底部滑到最下方超出高度
            dy = mHeight - scrollY - scrollHeight;
        }
        // With scrollY 20 and dy -50, dy becomes -20 so scrollY stops at 0.
        if (scrollY + dy < 0) { //顶部黑边
            dy = -scrollY;
        }

        scrollBy(dx, dy);
        // Fires on every call, even when clamping reduced the move to zero.
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    public interface OnPullListener {
        /**
         * 回弹监听
         *
         * @param offset
         */
        void onPull(int offset);
    }

    public interface OnScrollListener {
        void onScroll();
    }


    /**
     * Drives a fling one animation frame at a time through the view's own clamped scrolling.
     */
    private class ViewFlinger implements Runnable {
        private int mLastFlingY = 0;
        private OverScroller mScroller;
        private boolean mEatRunOnAnimationRequest = false;
        private boolean mReSchedulePostAnimationCallback = false;
        /**
         * A quintic ease-out; for example, t = 0.5 gives 1 - 0.03125 = 0.96875.
         */
        private Interpolator sQuinticInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        public ViewFlinger() {
            mScroller = new OverScroller(getContext(), sQuinticInterpolator);
        }

        @Override
        public void run() { //每次fling后，会一直重复执行，直到滚动结束
            disableRunOnAnimationRequests();
            OverScroller scroller = mScroller;
            // The scroller starts at 0, so currY is the distance travelled so far; only the change
            // since the last frame is scrolled. Frames keep being posted until the scroller
            // finishes, even when clamping holds the content at an edge.
            if (scroller.computeScrollOffset()) {
                final int y = scroller.getCurrY();
                final int dy = y - mLastFlingY;
                mLastFlingY = y;
                constrainScrollBy(0, dy);
                postOnAnimation();
            }
            enableRunOnAnimationRequests();
        }

        public void fling(int velocityY) {
            mLastFlingY = 0;
            setScrollState(SCROLL_STATE_SETTLING);
            // The bounds are unlimited, so velocity and friction alone decide the distance;
            // constrainScrollBy supplies the real limits.
            mScroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postOnAnimation();
        }

        public void stop() {
            // Drops any queued frame and ends the scroller, so a later computeScrollOffset reports
            // no more movement.
            removeCallbacks(this);
            mScroller.abortAnimation();
        }

        /**
         * While run executes, postOnAnimation calls are only recorded;
         * enableRunOnAnimationRequests then posts at most one frame.
         */
        private void disableRunOnAnimationRequests() { //屏蔽重复执行
            mReSchedulePostAnimationCallback = false;
            mEatRunOnAnimationRequest = true;
        }

        private void enableRunOnAnimationRequests() {
            mEatRunOnAnimationRequest = false;
            if (mReSchedulePostAnimationCallback) {
                postOnAnimation();
            }
        }

        void postOnAnimation() {
            if (mEatRunOnAnimationRequest) {
                mReSchedulePostAnimationCallback = true;
            } else {
                // Removing before posting keeps at most one frame pending.
                removeCallbacks(this);
                ViewCompat.postOnAnimation(OverScrollInnerScrollView.this, this);
            }
        }
    }

}
