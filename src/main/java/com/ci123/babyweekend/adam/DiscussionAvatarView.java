/*
 * Builds each avatar as a CircleImageView loaded by Glide, with a negative left margin so it
 * overlaps the one before. initDatas fills the row at once, and setMaxCount trims it. addData
 * fades a new avatar in at the end and fades the first one out once the count exceeds maxCount.
 * The first child always has a left margin of 0, which createAvatar and the fade-out listener keep
 * true.
 */
package com.ci123.babyweekend.adam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A row of overlapping round avatars (the "who has been here" strip of the store page). Shows at
 * most {@link #setMaxCount(int)} avatars; {@link #addData} appends one with an animation and
 * pushes the oldest out when the row is full.
 */
public class DiscussionAvatarView extends LinearLayout {

    private static final int DEFAULT_MAX_COUNT = 5;
    private static final long ANIMATION_DURATION = 400;

    /**
     * Read by initDatas and addData; setMaxCount keeps it at 1 or more.
     */
    private int maxCount = DEFAULT_MAX_COUNT;
    private final int avatarSize;
    private final int overlap;

    public DiscussionAvatarView(Context context) {
        this(context, null);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        // Converts 28 dp and 8 dp to pixels, rounded to the nearest. At density 2.0 that gives 56
        // px avatars overlapping by 16 px; at 1.5, 42 and 12.
        avatarSize = (int) (28 * density + 0.5f);
        overlap = (int) (8 * density + 0.5f);
    }

    /** Replaces the avatars with the first maxCount urls of the list. */
    public void initDatas(ArrayList<String> urls) {
        removeAllViews();
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.size() && i < maxCount; i++) {
            // getChildCount() > 0 is false only for the first avatar, so it alone starts without
            // the overlap.
            addView(createAvatar(urls.get(i), getChildCount() > 0));
        }
    }

    /** Sets how many avatars are shown at once; extra ones at the end are removed. */
    public void setMaxCount(int maxCount) {
        // A count below 1, such as 0, becomes 1. Avatars past the new limit are removed from the
        // end of the row.
        this.maxCount = Math.max(maxCount, 1);
        while (getChildCount() > this.maxCount) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /** Appends an avatar (fading in); when the row is full the first one fades out and goes. */
    public void addData(String url, final DiscussionAvatarListener listener) {
        final View avatar = createAvatar(url, getChildCount() > 0);
        // Alpha is set to 0 before adding, so the avatar never appears at full opacity before its
        // fade-in.
        avatar.setAlpha(0f);
        addView(avatar);
        if (listener != null) {
            listener.onAnimationStart();
        }
        // For the length of the animation the row holds maxCount + 1 avatars. The first one is
        // removed only when its fade-out ends.
        if (getChildCount() > maxCount) {
            final View first = getChildAt(0);
            first.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(first);
                    if (getChildCount() > 0) {
                        // The new first avatar no longer overlaps anything on its left.
                        LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
                        lp.leftMargin = 0;
                        getChildAt(0).setLayoutParams(lp);
                    }
                }
            }).start();
        }
        avatar.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end is reported from the new avatar's fade-in, not from the removal of the
                // old one.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }).start();
    }

    private View createAvatar(String url, boolean overlapsPrevious) {
        CircleImageView imageView = new CircleImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(avatarSize, avatarSize);
        lp.leftMargin = overlapsPrevious ? -overlap : 0;
        imageView.setLayoutParams(lp);
        Context context = getContext();
        // Glide rejects loads for a destroyed activity, so the image is skipped then. With a
        // context that is not an activity, the image always loads.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            Glide.with(context).load(url).into(imageView);
        }
        return imageView;
    }
}
