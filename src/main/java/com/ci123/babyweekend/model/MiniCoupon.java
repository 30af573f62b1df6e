/*
 * Immutable holder for a coupon's title, stored exactly as given, including null.
 */
package com.ci123.babyweekend.model;

/**
 * A coupon shown by title only, in the small coupon list.
 */
public class MiniCoupon {

    private final String title;

    public MiniCoupon(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
