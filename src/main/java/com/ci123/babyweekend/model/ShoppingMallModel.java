/*
 * Immutable store entry built through a Builder. The constructor copies each builder field as it
 * stands. equals and hashCode compare every field, including the tag and ticket lists, so two
 * models built from identical data match. Ticket defines equality by content so that this list
 * comparison works.
 */
package com.ci123.babyweekend.model;

import java.util.List;
import java.util.Objects;

/**
 * A store of a shopping mall's store list, built with {@link Builder} from one item of the mall
 * detail data. Two models are equal when every field is equal, which is how the mall page skips
 * stores it already lists. tag and tickets stay null when the item has none.
 */
public class ShoppingMallModel {

    private final String id;
    private final String title;
    private final String pic;
    private final String cate;
    private final String score;
    private final String replyNum;
    private final String longitude;
    private final String latitude;
    private final String parentId;
    /**
     * The list reference is shared with the Builder and the caller and is not copied. Changing
     * that list later changes this model and its hash.
     */
    private final List<String> tag;
    private final String mall;
    private final int type;
    private final String icon;
    private final int isAd;
    private final int good;
    private final String recent;
    /**
     * Compared with List.equals, which is element by element and order-sensitive. The same tickets
     * in another order make two stores unequal.
     */
    private final List<Ticket> tickets;

    /**
     * Private, so a model can only come from Builder.build. Unset builder fields arrive as null,
     * or 0 for the int fields.
     */
    private ShoppingMallModel(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.pic = builder.pic;
        this.cate = builder.cate;
        this.score = builder.score;
        this.replyNum = builder.replyNum;
        this.longitude = builder.longitude;
        this.latitude = builder.latitude;
        this.parentId = builder.parentId;
        this.tag = builder.tag;
        this.mall = builder.mall;
        this.type = builder.type;
        this.icon = builder.icon;
        this.isAd = builder.isAd;
        this.good = builder.good;
        this.recent = builder.recent;
        this.tickets = builder.tickets;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getCate() {
        return cate;
    }

    public String getScore() {
        return score;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getMall() {
        return mall;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsAd() {
        return isAd;
    }

    public int getGood() {
        return good;
    }

    public String getRecent() {
        return recent;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * The getClass comparison means an instance of a subclass never equals a plain
     * ShoppingMallModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShoppingMallModel that = (ShoppingMallModel) o;
        // The int fields are compared first as a cheap early exit. Objects.equals treats two nulls
        // as equal, so an absent tag or tickets list matches another absent one.
        return type == that.type
                && isAd == that.isAd
                && good == that.good
                && Objects.equals(id, that.id)
                && Objects.equals(title, that.title)
                && Objects.equals(pic, that.pic)
                && Objects.equals(cate, that.cate)
                && Objects.equals(score, that.score)
                && Objects.equals(replyNum, that.replyNum)
                && Objects.equals(longitude, that.longitude)
                && Objects.equals(latitude, that.latitude)
                && Objects.equals(parentId, that.parentId)
                && Objects.equals(tag, that.tag)
                && Objects.equals(mall, that.mall)
                && Objects.equals(icon, that.icon)
                && Objects.equals(recent, that.recent)
                && Objects.equals(tickets, that.tickets);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals uses, so equal models always have equal hashes. A model
        // that sits in a HashSet must not have its lists changed, or it can no longer be found
        // there.
        return Objects.hash(id, title, pic, cate, score, replyNum, longitude, latitude, parentId,
                tag, mall, type, icon, isAd, good, recent, tickets);
    }

    /**
     * A ticket line of a store: its name and price text.
     */
    public static class Ticket {

        private final String name;
        private final String money;

        /**
         * Name and price are both stored as text exactly as given. The price is not parsed as a
         * number.
         */
        public Ticket(String name, String money) {
            this.name = name;
            this.money = money;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        /**
         * Two tickets are equal when both name and money match, nulls included. This is what
         * allows the store's tickets lists to compare by content.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Ticket ticket = (Ticket) o;
            return Objects.equals(name, ticket.name) && Objects.equals(money, ticket.money);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, money);
        }
    }

    /**
     * Each setter returns the builder so calls can be chained. build does no validation, and it
     * can be called again to make further models that share the same list references.
     */
    public static class Builder {

        private String id;
        private String title;
        private String pic;
        private String cate;
        private String score;
        private String replyNum;
        private String longitude;
        private String latitude;
        private String parentId;
        private List<String> tag;
        private String mall;
        /**
         * Stays 0 when setType is never called. isAd and good also default to 0.
         */
        private int type;
        private String icon;
        private int isAd;
        private int good;
        private String recent;
        private List<Ticket> tickets;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPic(String pic) {
            this.pic = pic;
            return this;
        }

        public Builder setCate(String cate) {
            this.cate = cate;
            return this;
        }

        public Builder setScore(String score) {
            this.score = score;
            return this;
        }

        public Builder setReplyNum(String replyNum) {
            this.replyNum = replyNum;
            return this;
        }

        public Builder setLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder setTag(List<String> tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMall(String mall) {
            this.mall = mall;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIsAd(int isAd) {
            this.isAd = isAd;
            return this;
        }

        public Builder setGood(int good) {
            this.good = good;
            return this;
        }

        public Builder setRecent(String recent) {
            this.recent = recent;
            return this;
        }

        public Builder setTickets(List<Ticket> tickets) {
            this.tickets = tickets;
            return this;
        }

        /**
         * Each call creates a new model from the builder's current values. Changing the builder
         * afterwards leaves models already built unchanged.
         */
        public ShoppingMallModel build() {
            return new ShoppingMallModel(this);
        }
    }
}
