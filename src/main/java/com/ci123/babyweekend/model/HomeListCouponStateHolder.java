/*
 * Pairs a fixed row position with a status that can be changed. A tap can update the holder in
 * place, and the row reads the new state when it is bound again.
 */
package com.ci123.babyweekend.model;

/**
 * Remembers, for the home list row at pos, whether its coupon is already held (status 1) or can
 * still be taken (any other value, 0 when the list is loaded), so a rebound row shows the state
 * reached after a tap on "get coupon".
 */
public class HomeListCouponStateHolder {

    /**
     * The position is final and the status is not, so one holder follows a single row for as long
     * as it lives.
     */
    private final int pos;
    private int couponPossessionStatus;

    public HomeListCouponStateHolder(int pos, int couponPossessionStatus) {
        this.pos = pos;
        this.couponPossessionStatus = couponPossessionStatus;
    }

    public int getPos() {
        return pos;
    }

    public int getCouponPossessionStatus() {
        return couponPossessionStatus;
    }

    public void setCouponPossessionStatus(int couponPossessionStatus) {
        this.couponPossessionStatus = couponPossessionStatus;
    }
}
