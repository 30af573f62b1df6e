/* Stand-in for TagLayout of Rukey7's TagLayout library (com.dl7.tag, not served by any registry): a
   ViewGroup that lays its tags (one TagView each) out in rows that wrap, styles them from its setters and
   calls the OnTagClickListener with the position and text of a clicked tag. setFitTagNum(n) makes every
   tag a row's width / n wide. */
package com.dl7.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagLayout extends ViewGroup {

    /** Tag mode given to the click listener: plain tags, no edit or choice mode. */
    private static final int TAG_MODE_NORMAL = 201;

    private int bgColor = Color.WHITE;
    private int borderColor = Color.parseColor("#ff333333");
    private float borderWidth;
    private int fitTagNum = -1;
    private int horizontalInterval;
    private int verticalInterval;
    private int tagBgColor = Color.WHITE;
    private int tagBorderColor = Color.parseColor("#ff333333");
    private float tagBorderWidth;
    private int tagHorizontalPadding;
    private int tagVerticalPadding;
    private float tagRadius;
    private int tagTextColor = Color.parseColor("#ff666666");
    private float tagTextSize;
    private TagView.OnTagClickListener tagClickListener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr are only passed to the ViewGroup constructor, and this stub reads no
     * XML attributes, unlike the library's TagLayout, which styles itself from its tag_layout
     * attributes; here every style comes from the density-based defaults below or from the
     * setters.
     */
    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = 0.5f * density;
        horizontalInterval = (int) (5 * density);
        verticalInterval = (int) (5 * density);
        tagBorderWidth = 0.5f * density;
        tagHorizontalPadding = (int) (5 * density);
        tagVerticalPadding = (int) (5 * density);
        tagRadius = 5 * density;
        tagTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics());
        updateBackground();
    }

    // ---- tags ----

    public void setTags(List<String> tags) {
        cleanTags();
        addTags(tags);
    }

    public void addTags(List<String> tags) {
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            addTag(tag);
        }
    }

    public void addTag(String text) {
        addTagView(new TagView(getContext(), text));
    }

    public void addTagWithIcon(String text, int iconResId) {
        TagView tagView = new TagView(getContext(), text);
        Drawable icon = getContext().getResources().getDrawable(iconResId);
        tagView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        tagView.setCompoundDrawablePadding(tagHorizontalPadding / 2);
        addTagView(tagView);
    }

    public void cleanTags() {
        removeAllViews();
    }

    private void addTagView(final TagView tagView) {
        styleTag(tagView);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(indexOfChild(v), tagView.getText().toString(), TAG_MODE_NORMAL);
                }
            }
        });
        addView(tagView);
    }

    public void setTagClickListener(TagView.OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    // ---- layout style ----

    public void setBgColor(int color) {
        bgColor = color;
        updateBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        updateBackground();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        updateBackground();
    }

    public void setFitTagNum(int num) {
        fitTagNum = num;
        requestLayout();
    }

    public void setHorizontalInterval(int interval) {
        horizontalInterval = interval;
        requestLayout();
    }

    public void setVerticalInterval(int interval) {
        verticalInterval = interval;
        requestLayout();
    }

    // ---- tag style (applied to the tags there are and to the ones added later) ----

    public void setTagBgColor(int color) {
        tagBgColor = color;
        restyleTags();
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        restyleTags();
    }

    public void setTagBorderWidth(float width) {
        tagBorderWidth = width;
        restyleTags();
    }

    public void setTagHorizontalPadding(int padding) {
        tagHorizontalPadding = padding;
        restyleTags();
    }

    public void setTagVerticalPadding(int padding) {
        tagVerticalPadding = padding;
        restyleTags();
    }

    public void setTagRadius(float radius) {
        tagRadius = radius;
        restyleTags();
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        restyleTags();
    }

    /** Size in pixels. */
    public void setTagTextSize(float size) {
        tagTextSize = size;
        restyleTags();
    }

    private void updateBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setStroke((int) borderWidth, borderColor);
        setBackground(bg);
    }

    private void restyleTags() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                styleTag((TagView) child);
            }
        }
        requestLayout();
    }

    private void styleTag(TagView tagView) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(tagBgColor);
        bg.setStroke((int) tagBorderWidth, tagBorderColor);
        bg.setCornerRadius(tagRadius);
        tagView.setBackground(bg);
        tagView.setTextColor(tagTextColor);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        tagView.setPadding(tagHorizontalPadding, tagVerticalPadding, tagHorizontalPadding, tagVerticalPadding);
    }

    // ---- measuring and laying out: rows that wrap ----

    private int fitTagWidth(int available) {
        if (fitTagNum <= 0) {
            return -1;
        }
        return Math.max(0, (available - horizontalInterval * (fitTagNum - 1)) / fitTagNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize)
                - getPaddingLeft() - getPaddingRight();
        int fitWidth = fitTagWidth(available);

        int x = 0;
        int rowHeight = 0;
        int totalHeight = 0;
        int maxRowWidth = 0;
        boolean any = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthSpec = fitWidth >= 0
                    ? MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (any && x + horizontalInterval + w > available) {
                totalHeight += rowHeight + verticalInterval;
                x = w;
                rowHeight = h;
            } else {
                x = any ? x + horizontalInterval + w : w;
                rowHeight = Math.max(rowHeight, h);
            }
            any = true;
            maxRowWidth = Math.max(maxRowWidth, x);
        }
        totalHeight += rowHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : maxRowWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        boolean any = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (any && x + w - getPaddingLeft() > available) {
                x = getPaddingLeft();
                y += rowHeight + verticalInterval;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalInterval;
            rowHeight = Math.max(rowHeight, h);
            any = true;
        }
    }
}
