/*
 * Holds a LinearLayout of TextView tabs, one per adapter page, built by notifyDataSetChanged once
 * setViewPager attaches a pager. The page listener keeps curPosition and curPositionOffset up to
 * date during a swipe, scrolls the strip and invalidates it. onDraw then draws the underline
 * between the current and next tab centres. updateTabStyles gives the highlight colour to the tab
 * whose index equals curPosition, and every style setter reapplies styles to all tabs.
 * setViewPager must be called after the pager has its adapter.
 */
package com.ci123.babyweekend.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager: one text tab per page (the adapter's page titles), an underline
 * under the current tab that follows the swipe, and the current tab's text in the highlight
 * colour. A tap on a tab selects its page. The titles may change later: after changing them call
 * {@link #updateTabText()}. Tabs share the width when they fit, and scroll otherwise.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xFF49BDCC;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private int tabCount;
    /**
     * The page the underline starts from, and the fraction (0 to 1) of the way to the next page.
     * setCurPosition resets the fraction to 0.
     */
    private int curPosition;
    private float curPositionOffset;

    private int textSize;
    private int textColor = 0xFF5A5A5A;
    private int highlightColor = DEFAULT_HIGHLIGHT_COLOR;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;
    /**
     * Fixed dp sizes converted once in the constructor: a 2dp underline, 20dp wide, with 12dp tab
     * side padding. At density 3 these are 6, 60 and 36px.
     */
    private final int indicatorHeight;
    private final int indicatorWidth;
    private final int tabPadding;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This only moves the underline and the scroll; the text highlight changes in
            // onPageSelected.
            curPosition = position;
            curPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            setCurPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the strip scrolls to the selected tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport makes the tab row at least as wide as the strip, so the weighted tabs can
        // share the full width.
        setFillViewport(true);
        // A ViewGroup does not call onDraw by default. This is needed for the underline to be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        float density = getResources().getDisplayMetrics().density;
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorHeight = (int) (2 * density + 0.5f);
        indicatorWidth = (int) (20 * density + 0.5f);
        tabPadding = (int) (12 * density + 0.5f);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops it from driving this strip after a switch.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // notifyDataSetChanged reads titles from the adapter, so a pager without one is rejected
        // before the listener is added.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Resets the position when the page count has shrunk below it, so onDraw and the highlight
        // stay in range.
        if (curPosition >= tabCount) {
            curPosition = 0;
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager change alone would also call setCurPosition through onPageSelected.
                // Calling it here updates the tab even when the page is already selected.
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
                setCurPosition(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Re-reads the page titles into the existing tabs. */
    public void updateTabText() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // When the page count has changed, a full rebuild is done instead; it also reads the
        // titles.
        if (adapter.getCount() != tabCount) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                CharSequence title = adapter.getPageTitle(i);
                ((TextView) tab).setText(title == null ? "" : title);
            }
        }
    }

    /** Marks the tab at this position as the current one (highlight and underline). */
    public void setCurPosition(int position) {
        curPosition = position;
        curPositionOffset = 0f;
        updateTabStyles();
        scrollToChild(position, 0);
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                // Only the tab at curPosition gets the highlight colour; all the others get
                // textColor.
                tab.setTextColor(i == curPosition ? highlightColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, float offset) {
        // Positions with no tab, including an empty strip, are ignored.
        if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Moves the strip so the tab, shifted by the swipe fraction, sits in the middle. For
        // example, with a tab at left 300 and width 100, a strip 400 wide and offset 0.5: 300 + 50
        // - 150 = 200.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Clamped at 0 so the first tabs do not scroll past the left edge.
        scrollTo(Math.max(target, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the tabs exist, or if curPosition has no tab.
        if (tabCount == 0 || curPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(curPosition);
        float center = (current.getLeft() + current.getRight()) / 2f;
        // Moves the underline between the two tab centres. For example, centres 150 and 250 at
        // offset 0.4 give 150 + 0.4 * 100 = 190. The last tab has no next tab, so its underline
        // stays put.
        if (curPositionOffset > 0f && curPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(curPosition + 1);
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center = center + curPositionOffset * (nextCenter - center);
        }
        indicatorPaint.setColor(highlightColor);
        int height = getHeight();
        // The underline sits on the bottom edge of the strip, centred on that x.
        canvas.drawRect(center - indicatorWidth / 2f, height - indicatorHeight,
                center + indicatorWidth / 2f, height, indicatorPaint);
    }
}
