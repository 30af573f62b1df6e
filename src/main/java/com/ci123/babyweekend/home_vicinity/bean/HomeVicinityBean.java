/*
 * Holds five string fields that only getters expose. Nothing in the class assigns them, so each
 * getter returns null unless the field is filled by something outside this class.
 */
package com.ci123.babyweekend.home_vicinity.bean;

/**
 * One store of the home page's "nearby" strip: id, category ("7" is a tenant store), title,
 * picture url and price text ("免费" when free).
 */
public class HomeVicinityBean {

    private String id;
    private String cate;
    private String title;
    private String img;
    private String price;

    public String getId() {
        return id;
    }

    public String getCate() {
        return cate;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }
}
