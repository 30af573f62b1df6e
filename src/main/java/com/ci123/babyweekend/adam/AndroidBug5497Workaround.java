/*
 * Resizes an activity's content view as the soft keyboard shows and hides, by comparing the
 * window's visible height with the root view's height on every global layout pass. The static
 * entry point builds an instance whose constructor takes child 0 of the activity's content frame
 * and registers a layout listener on it. The listener keeps the instance alive, so nothing else
 * has to hold it. The activity must already have set its content view, or that first child is
 * missing.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change and sets an explicit height
     * on the child.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById
                (android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                //这个方法就是调整键盘弹出隐藏时候的界面变化
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        //和之前界面的布局高度相比较
        if (usableHeightNow != usableHeightPrevious) {
            // The root view's height stays the full window height whether or not the keyboard is
            // up, so it is the reference for the comparison.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // For example, with a 2000 px root: a visible height of 1200 gives a difference of
            // 800, which is more than 500, so the child gets 1200 px. A visible height of 1900
            // gives 100, so the child goes back to 2000.
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            /**
             *
             *计算布局高度差值，如果差值大于布局高度的四分之一，则说明键盘弹出，
             *如果小于布局高度的四分之一，则说明键盘收起，
             *如果键盘弹出，则腾出方法传入的布局高度的差值
             *如果键盘收起，则恢直原来的布局界面
             *
             */
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                //键盘弹出时候布局高度的减少值
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //键盘收起时候恢复为原来的布局，虽然不能达到动画效果，但是比无要好的多
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // The new height in the shared layout params only takes effect after a layout request.
            mChildOfContent.requestLayout();
            // Storing the measured height means later layout passes with the same visible height
            // skip the resize, so the child's own relayout does not trigger this loop again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the height of the window area that is not covered by system windows such as the
        // keyboard.
        return (r.bottom - r.top);
    }
}
