/*
 * Extends RecyclerView to report finger movement to a single BaseRecyclerTouchListener.
 * dispatchTouchEvent records the position on down and turns each move into a delta, followed by
 * end and bottom checks from RecyclerViewHelper. It signals up or cancel, then passes every event
 * on to the stock RecyclerView handling.
 */
package com.ci123.babyweekend.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {

    private BaseRecyclerTouchListener listener;
    /**
     * Last touch position in view pixels; each move overwrites it, so it holds the previous move
     * point, not the original down point.
     */
    private int downX, downY;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int eventX = (int) ev.getX();
                int eventY = (int) ev.getY();
                // Deltas are measured from the previous move event: down at y=100, then moves to
                // 130 and 140, give dy=30 and then dy=10.
                int dx = eventX-downX;
                int dy = eventY-downY;
                downX = eventX;
                downY = eventY;
                if(null!=listener){
                    listener.onScrolled(dx,dy);
                    listener.onSlideToEnd(RecyclerViewHelper.Companion.isSlidedToEnd(this));
                    listener.onSlideToBottom(RecyclerViewHelper.Companion.isSlidedToBottom(this));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if(null!=listener){
                    listener.onCancelTouch();
                }
                break;
            }
            default:break;
        }
        // Always delegates, so the listener only observes events and never consumes or blocks
        // scrolling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滚动事件
     * @param listener
     */
    public void setRecyclerTouchListener(BaseRecyclerTouchListener listener) {
        this.listener = listener;
    }
}
