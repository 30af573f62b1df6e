/*
 * Keeps the wheel's position as currentItem plus scrollingOffset, a pixel shift from that item's
 * rest place. Every motion goes through doScroll, which turns whole items of shift into item
 * changes. A drag feeds doScroll directly from ACTION_MOVE. A fling and the settling move both run
 * the Scroller, and computeScroll passes its per-frame deltas to doScroll, tracking lastScrollY.
 * When a drag ends without a fling, or a Scroller run finishes, justify starts a short run to the
 * nearest rest place. setAdapter and setCurrentItem stop any run and reset the offset before
 * changing items.
 */
package com.ci123.babyweekend.timepickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the items of a {@link WheelAdapter} in a column of VISIBLE_ITEMS rows with
 * the current item in the middle row between two lines. Dragging moves the column; a fling keeps
 * it turning; when it stops it settles on the nearest item. A cyclic wheel runs on past its last
 * item to the first, a non-cyclic one stops at both ends. Each change of the current item, by
 * scrolling or by setCurrentItem, is reported to the changing listeners with the old and new
 * index.
 * <p>
 * TEXT_SIZE (px) is shared by all wheels and read at every draw, so the pickers set it from the
 * screen height after building their wheels.
 */
public class WheelView extends View {

    /**
     * Text size of the items, in px.
     */
    public static int TEXT_SIZE = 24;

    /**
     * With TEXT_SIZE 24 each row is 48 px, so the wheel asks for 240 px of height plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_COLOR = Color.parseColor("#999999");
    private static final int CURRENT_ITEM_COLOR = Color.parseColor("#333333");
    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");
    /**
     * Settling time in ms for the Scroller run that justify starts.
     */
    private static final int SETTLE_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean isCyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /**
     * How far (px) the column is moved from the current item's rest position; positive when moved
     * down (towards the previous items).
     */
    private int scrollingOffset;
    private float lastTouchY;
    /**
     * True while a drag, fling or settle is in progress; cleared when justify finds the wheel at
     * rest or stopScrolling runs.
     */
    private boolean isScrollingPerformed;
    /**
     * Set while a finger is down, so computeScroll's fallback does not settle the wheel during a
     * touch.
     */
    private boolean isTouching;

    private final TextPaint itemPaint;
    private final Paint linePaint;
    private final Scroller scroller;
    /**
     * Scroller position already applied; computeScroll passes only the difference since the last
     * frame to doScroll.
     */
    private int lastScrollY;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        // The line is one px per dp, but never thinner than 1 px.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context, new DecelerateInterpolator());
        // onDown returns true so the detector keeps tracking the gesture and can report a fling on
        // release.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the vertical velocity is used.
                startFling((int) velocityY);
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the new items at once. The current index is kept, but moved into range when the new
     * adapter has fewer items (e.g. day 31 becomes day 30 when the month changes).
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stopScrolling();
        scrollingOffset = 0;
        int count = itemsCount();
        // E.g. index 30 with a new 30-item adapter becomes 29. The clamp sets currentItem
        // directly, so changing listeners are not called for it.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        } else if (count == 0) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at index. A cyclic wheel wraps an index outside the items; a non-cyclic
     * one ignores it.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        }
        stopScrolling();
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    private void changeCurrentItem(int index) {
        // Setting the same item notifies no listener.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener may add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Row height follows the shared TEXT_SIZE, so changing it resizes the wheel at the next
        // measure.
        return TEXT_SIZE * 2;
    }

    // ---- measure / draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        // Width is twice the text size, plus the width of one "0" for each character of the
        // longest label.
        int wantedWidth = getPaddingLeft() + getPaddingRight() + TEXT_SIZE * 2;
        if (adapter != null) {
            int maxLength = adapter.getMaximumLength();
            if (maxLength > 0) {
                wantedWidth += (int) (itemPaint.measureText("0") * maxLength);
            }
        }
        int wantedHeight = getPaddingTop() + getPaddingBottom() + itemHeight() * VISIBLE_ITEMS;
        // resolveSize keeps the wanted size unless the parent's spec caps or fixes it.
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int itemHeight = itemHeight();
        itemPaint.setTextSize(TEXT_SIZE);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        if (count > 0) {
            Paint.FontMetrics fm = itemPaint.getFontMetrics();
            // Shifts the baseline so that the text's vertical centre sits on y.
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            // half is 3, so seven rows are drawn: the five visible ones plus one above and one
            // below, which slide in during a scroll.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                // E.g. with 48 px rows and scrollingOffset 10, the row after the current item is
                // drawn 58 px below the centre.
                float y = centerY + i * itemHeight + scrollingOffset;
                // Whichever row is within half a row of the centre gets the current colour. During
                // a drag this can be a neighbour: with offset 30, the previous row sits 18 px
                // above the centre and is highlighted.
                boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
                itemPaint.setColor(isCenter ? CURRENT_ITEM_COLOR : ITEM_COLOR);
                canvas.drawText(text, centerX, y + baselineShift, itemPaint);
            }
        }

        // The two lines bound the middle row, one row tall around the view's centre.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not reach views behind it.
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        // On ACTION_UP the detector returns true only when it saw a fling. startFling has then
        // begun, so the drag-end settle below is skipped.
        if (gestureDetector.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_MOVE
                && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // A fling took over.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                isTouching = true;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY moves only when at least a whole px was applied, so slow sub-pixel
                // motion still adds up.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    isScrollingPerformed = true;
                    lastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // If a fling or settle is still running, computeScroll settles the wheel when that
                // run ends.
                if (scroller.isFinished()) {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the column by delta px, changing the current item for every whole item passed.
     */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = itemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero: with 48 px rows, offset 50 passes 1 item and
        // leaves 2, and offset -50 passes -1 and leaves -2. A positive offset moves back to
        // earlier items.
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (isCyclic) {
            // E.g. at item 0 of 10, passing 1 item gives item 9.
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // passed is cut to what reaches item 0. E.g. from item 2, an offset of 200 px (4
            // items) passes only 2, leaving 104 px, which is then capped to 24 with 48 px rows.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // Likewise, passed is cut to what reaches the last item, and the rest of the offset is
            // kept for the cap below.
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= passed * itemHeight;
        if (!isCyclic) {
            // No travel past the ends beyond half an item.
            if (pos == 0 && scrollingOffset > itemHeight / 2) {
                scrollingOffset = itemHeight / 2;
            } else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
                scrollingOffset = -itemHeight / 2;
            }
        }
        changeCurrentItem(pos);
        invalidate();
    }

    private void startFling(int velocityY) {
        lastScrollY = 0;
        isTouching = false;
        int maxY = itemHeight() * Math.max(1, itemsCount());
        // Starts at 0 and is bounded to one full turn of the items either way; at least one row
        // when there are no items. computeScroll applies the positions.
        scroller.fling(0, 0, 0, velocityY, 0, 0, -maxY, maxY);
        isScrollingPerformed = true;
        postInvalidateOnAnimation();
    }

    /**
     * Settles on the nearest item (or back on the end item of a non-cyclic wheel).
     */
    private void justify() {
        int itemHeight = itemHeight();
        int target = 0;
        // Rounds to the nearest rest place: with 48 px rows, offset 30 targets 48 (one item back)
        // and offset 20 targets 0.
        if (scrollingOffset > itemHeight / 2) {
            target = itemHeight;
        } else if (scrollingOffset < -itemHeight / 2) {
            target = -itemHeight;
        }
        if (!isCyclic) {
            // A non-cyclic wheel at an end springs back to offset 0 instead of moving past the
            // end.
            if (currentItem == 0 && target > 0) {
                target = 0;
            } else if (currentItem == itemsCount() - 1 && target < 0) {
                target = 0;
            }
        }
        int distance = target - scrollingOffset;
        // Already at rest, so the wheel stops here and computeScroll's fallback no longer applies.
        if (distance == 0) {
            isScrollingPerformed = false;
            return;
        }
        lastScrollY = 0;
        // E.g. offset 30 runs 18 px to 48, where doScroll turns it into an item change with offset
        // 0.
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        postInvalidateOnAnimation();
    }

    private void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        isScrollingPerformed = false;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false once a run has ended; until then each frame applies one
        // step of the delta.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A finished fling hands over to justify; a finished settle calls it again, which
            // finds distance 0 and stops.
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (isScrollingPerformed && !isTouching && scrollingOffset != 0 && scroller.isFinished()) {
            justify();
        }
    }
}
