/*
 * Lets a caller of addData know when the new avatar's fade-in starts and finishes.
 */
package com.ci123.babyweekend.adam;

/**
 * Told when the avatar added by {@link DiscussionAvatarView#addData} starts and ends its animation.
 */
public interface DiscussionAvatarListener {

    void onAnimationStart();

    void onAnimationEnd();
}
