/*
 * Copies six values from one coupon JSON object into final fields at construction. The object
 * never changes afterwards, and the getters just return those copies.
 */
package com.ci123.babyweekend.model;

import org.json.JSONObject;

/**
 * A coupon of an activity's coupon list as the old coupon adapter shows it: face value, the
 * spending limit it needs, its name and expiry text, and whether the user already holds it
 * (isGot == 1). Read from one coupon object of the detail data; optString/optInt turn missing
 * keys into "" and 0.
 */
public class Coupon {

    private final String id;
    private final String value;
    private final String limitMoney;
    private final String name;
    private final String expiry;
    private final int isGot;

    /**
     * Unlike City and HomeCateModel, there is no null check here: a null json throws
     * NullPointerException.
     */
    public Coupon(JSONObject json) {
        this.id = json.optString("id");
        // The face value is read from the "money" key.
        this.value = json.optString("money");
        this.limitMoney = json.optString("limit_money");
        this.name = json.optString("name");
        this.expiry = json.optString("expiry");
        // optInt gives 0 when the key is missing or cannot be turned into a number; a numeric
        // string such as "1" is converted. So anything other than 1 reads as not held.
        this.isGot = json.optInt("is_got");
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLimitMoney() {
        return limitMoney;
    }

    public String getName() {
        return name;
    }

    public String getExpiry() {
        return expiry;
    }

    public int getIsGot() {
        return isGot;
    }
}
