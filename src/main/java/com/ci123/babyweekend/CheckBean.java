/*
 * Holds one day's check-in state: the fish ball reward, whether the day is checked, and a coupon
 * amount. CheckAdapter shows a coupon cell when that amount is above zero and a common cell
 * otherwise. Setters return this so calls can be chained.
 */
package com.ci123.babyweekend;

/**
 * 打卡数据 Bean
 */
public class CheckBean {

    private int fishBall;
    private boolean isChecked;
    /**
     * Zero or less means no coupon for the day.
     */
    private int couponExtra;

    public CheckBean(int fishBall, boolean isChecked, int extra) {
        this.fishBall = fishBall;
        this.isChecked = isChecked;
        this.couponExtra = extra;
    }

    public int getFishBall() {
        return fishBall;
    }

    public CheckBean setFishBall(int fishBall) {
        this.fishBall = fishBall;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public CheckBean setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public int getCouponExtra() {
        return couponExtra;
    }

    public CheckBean setCouponExtra(int couponExtra) {
        this.couponExtra = couponExtra;
        return this;
    }

    @Override
    public String toString() {
        return "CheckBean{" +
                "fishBall=" + fishBall +
                ", isChecked=" + isChecked +
                ", couponExtra=" + couponExtra +
                '}';
    }
}
