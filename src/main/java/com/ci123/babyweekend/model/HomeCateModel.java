/*
 * Either constructor always leaves title and web non-null. The JSON constructor also accepts null
 * and gives an empty title, cate id 0 and no link. The two-argument constructor is for built-in
 * entries and never has a link.
 */
package com.ci123.babyweekend.model;

import org.json.JSONObject;

/**
 * One cell of the home category grid: its title, the category id that picks the screen a tap
 * opens, and an optional web link that, when not empty, is opened instead. Built from an item of
 * the category list ({"title", "cate_id", "web"}) or from the built-in fallback list (title and id,
 * no link). getWeb never returns null, since callers test its length.
 */
public class HomeCateModel {

    private final String title;
    private final int cateId;
    private final String web;

    public HomeCateModel(JSONObject json) {
        this.title = json == null ? "" : json.optString("title");
        // A missing or non-numeric cate_id becomes 0.
        this.cateId = json == null ? 0 : json.optInt("cate_id");
        this.web = json == null ? "" : json.optString("web");
    }

    public HomeCateModel(String title, int cateId) {
        this.title = title == null ? "" : title;
        this.cateId = cateId;
        // An empty web means a tap always goes by cateId for built-in entries.
        this.web = "";
    }

    public String getTitle() {
        return title;
    }

    public int getCateId() {
        return cateId;
    }

    public String getWeb() {
        return web;
    }
}
