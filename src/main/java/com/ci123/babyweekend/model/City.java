/*
 * Reads a city's name and id from one JSON item and keeps the block title passed in. Every field
 * defaults to an empty string, so a null area name or null JSON still gives a usable object. Only
 * the name and id have getters.
 */
package com.ci123.babyweekend.model;

import org.json.JSONObject;

/**
 * One city of the city-change list, read from an item of an area's "data" array
 * ({"city_name", "city_id"}); areaName is the title of the block the city belongs to.
 * optString turns a missing key into an empty string, so the getters never return null.
 */
public class City {

    private final String areaName;
    private final String cityName;
    private final String cityId;

    public City(String areaName, JSONObject json) {
        // A null area name is stored as an empty string.
        this.areaName = areaName == null ? "" : areaName;
        // Null JSON gives an empty name and id instead of a NullPointerException.
        this.cityName = json == null ? "" : json.optString("city_name");
        this.cityId = json == null ? "" : json.optString("city_id");
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }
}
