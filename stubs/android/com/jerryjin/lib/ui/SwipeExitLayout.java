/* Stand-in for JerryJin's SwipeExitLayout (com.jerryjin.lib.ui, not served by any registry): a container
   that takes over an activity's content (attachTo) and lets a downward swipe close the activity. A swipe
   that starts calls onStart(); one let go before a quarter of the height springs back and calls
   onRestore(); one let go past it finishes the activity. */
package com.jerryjin.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeExitLayout extends FrameLayout {

    public interface OnExitListener {
        void onStart();

        void onRestore();
    }

    /** Listener with empty callbacks, to override as needed. */
    public static class OnExitListenerImpl implements OnExitListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onRestore() {
        }
    }

    private Activity activity;
    private OnExitListener onExitListener;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public SwipeExitLayout(Context context) {
        this(context, null);
    }

    public SwipeExitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeExitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the activity's decor content into this layout and puts this layout in its place. */
    public void attachTo(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content != null) {
            decor.removeView(content);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                float dx = ev.getRawX() - downX;
                if (dy > touchSlop && dy > Math.abs(dx)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                if (!dragging && dy > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    moveContent(Math.max(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(ev.getRawY() - downY);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag() {
        if (dragging) {
            return;
        }
        dragging = true;
        if (onExitListener != null) {
            onExitListener.onStart();
        }
    }

    private void moveContent(float dy) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return;
        }
        float scale = 1f - Math.min(0.5f, dy / Math.max(1, getHeight()));
        content.setTranslationY(dy);
        content.setScaleX(scale);
        content.setScaleY(scale);
    }

    private void endDrag(float dy) {
        dragging = false;
        if (dy > getHeight() / 4f && activity != null) {
            activity.finish();
            return;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (onExitListener != null) {
            onExitListener.onRestore();
        }
    }
}
