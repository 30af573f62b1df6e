/*
 * Holds one recommended item (an id, a name, a picture string, info text and a list of StoreInfo
 * entries) and lets a list refresh it in place. copyValueOf overwrites the plain fields from
 * another model and merges its store list by storeId, passing each match to StoreInfo.copyValueOf.
 * areItemsTheSame compares only ids, while areContentsTheSame returns equals, which compares every
 * field including the store lists element by element. Both comparison methods call equals on this
 * model's id, so they need a non-null id.
 */
package com.ci123.babyweekend;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class RecommendModel  {

    private String id;
    private String name;
    private String pic;
    /**
     * Null after the no-arg constructor; copyValueOf searches it and appends to it, so it must
     * first be set to a list that supports add.
     */
    private List<StoreInfo> storeInfoList;
    private String info;

    public RecommendModel() { }

    public RecommendModel(String id, String name, String pic, List<StoreInfo> storeInfo, String content) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.storeInfoList = storeInfo;
        this.info = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<StoreInfo> getStoreInfoList() {
        return storeInfoList;
    }

    public void setStoreInfoList(List<StoreInfo> storeInfoList) {
        this.storeInfoList = storeInfoList;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    /**
     * Needs a non-null source, and a non-null store list on both models. Entries here whose
     * storeId is absent from the source are kept, so the list is only updated or grown. Unmatched
     * source entries are appended as the same objects, so both models then share them.
     */
    public void copyValueOf(RecommendModel source) {
        Log.e(RecommendModel.class.getCanonicalName(), "copying value of " + source.getName());
        this.id = source.id;
        this.info = source.info;
        this.name = source.name;
        this.pic = source.pic;
        List<StoreInfo> sourceStoreInfoList = source.getStoreInfoList();
        // Update stores already present, append new ones
        for (int i = 0; i < sourceStoreInfoList.size(); i++) {
            StoreInfo pointer = sourceStoreInfoList.get(i);
            // Matching goes through storeId, so an entry with the same storeId is updated even when
            // its name, type or money changed. An unknown storeId appends a new entry instead.
            int index = -1;
            // A linear search for the first entry with an equal storeId, where Objects.equals
            // makes two null ids match. The list grows as entries are appended, so a later source
            // entry can match one appended earlier in this same loop.
            for (int j = 0; j < this.storeInfoList.size(); j++) {
                if (Objects.equals(this.storeInfoList.get(j).getStoreId(), pointer.getStoreId())) {
                    index = j;
                    break;
                }
            }
            if (index >= 0) {
                StoreInfo self = this.storeInfoList.get(index);
                self.copyValueOf(pointer);
            } else {
                this.storeInfoList.add(pointer);
            }
        }
    }

    /**
     * Logs whether the ids match, but the result comes from equals: two models with the same id
     * and a different name give false.
     */
    public boolean areContentsTheSame(RecommendModel newModel) {
        String msg;
        if (this.id.equals(newModel.id)) {
            msg = "CONTENTS SAME";
        } else {
            msg = "CONTENTS DIFF";
        }
        Log.e("RCELL", msg);
        return this.equals(newModel);
    }

    /**
     * True only when the ids are equal, whatever the other fields hold.
     */
    public boolean areItemsTheSame(RecommendModel newModel) {
        String msg;
        if (this.id.equals(newModel.id)) {
            msg = "ITEMS SAME";
        } else {
            msg = "ITEMS DIFF";
        }
        Log.e("RCELL", msg);
        return this.id.equals(newModel.id);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a RecommendModel.
        if (o == null || getClass() != o.getClass()) return false;
        RecommendModel that = (RecommendModel) o;
        // List equality compares the StoreInfo entries in order with StoreInfo.equals, so the same
        // stores in a different order count as different.
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && Objects.equals(pic, that.pic)
                && Objects.equals(storeInfoList, that.storeInfoList)
                && Objects.equals(info, that.info);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal models get equal hash codes.
        return Objects.hash(id, name, pic, storeInfoList, info);
    }

    @NonNull
    @Override
    public String toString() {
        return "RecommendModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", storeInfoList=" + storeInfoList +
                ", info='" + info + '\'' +
                '}';
    }

    /**
     * One store under a recommendation: storeId is the key the outer merge matches on, while name,
     * type and money are the values it copies.
     */
    public static class StoreInfo {
        private String storeId;
        private String name;
        private int type;
        private String money;

        public StoreInfo() { }

        public StoreInfo(String id, String name, int type, String money) {
            this.storeId = id;
            this.name = name;
            this.type = type;
            this.money = money;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }


        /**
         * Overwrites all four fields, including the storeId the caller has already matched on. The
         * log line prints the name from before the overwrite.
         */
        void copyValueOf(StoreInfo source) {
            Log.e(RecommendModel.class.getCanonicalName(), "copying value, store name: " + name);
            this.money = source.money;
            this.name = source.name;
            this.storeId = source.storeId;
            this.type = source.type;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StoreInfo storeInfo = (StoreInfo) o;
            // type is an int and is compared with ==, while the strings use Objects.equals so that
            // two nulls compare equal.
            return type == storeInfo.type
                    && Objects.equals(storeId, storeInfo.storeId)
                    && Objects.equals(name, storeInfo.name)
                    && Objects.equals(money, storeInfo.money);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public int hashCode() {
            return Objects.hash(storeId, name, type, money);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @NonNull
        @Override
        public String toString() {
            return "StoreInfo{" +
                    "storeId='" + storeId + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", money='" + money + '\'' +
                    '}';
        }
    }
}
