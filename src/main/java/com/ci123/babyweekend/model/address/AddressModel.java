/*
 * Address entry at one level, from province to street, with a display name and id, usable as a
 * picker item through IPickerViewData, which shows only the name. Equality and hashing cover all
 * three fields, so two entries with the same name and id but different levels are not equal;
 * toString adds a level suffix for readable output.
 */
package com.ci123.babyweekend.model.address;

import androidx.annotation.NonNull;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.Objects;

public class AddressModel implements IPickerViewData {
    /**
     * 城市等级，0是省，1是市，2是县，3是街道
     */
    private int modelLevel;
    /**
     * 地址名字
     */
    private String name;
    /**
     * 地址id
     */
    private String id;

    public AddressModel(int modelLevel, String name, String id) {
        this.modelLevel = modelLevel;
        this.name = name;
        this.id = id;
    }

    public int getModelLevel() {
        return modelLevel;
    }

    public void setModelLevel(int modelLevel) {
        this.modelLevel = modelLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Maps modelLevel to the Chinese suffix for its level using the AddressSpec constants; any
     * other value, such as 4 or -1, yields 未知.
     */
    private String parseLevel() {
        String levelStr = "未知";
        switch (modelLevel) {
            case AddressSpec.LEVEl_PROVINCE:
                levelStr = "省";
                break;
            case AddressSpec.LEVEL_CITY:
                levelStr = "市";
                break;
            case AddressSpec.LEVEL_COUNTY:
                levelStr = "县";
                break;
            case AddressSpec.LEVEL_STREET:
                levelStr = "街道";
                break;
        }

        return levelStr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddressModel that = (AddressModel) o;
        return modelLevel == that.modelLevel &&
                name.equals(that.name) &&
                id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent for
        // hash-based collections.
        return Objects.hash(modelLevel, name, id);
    }

    @NonNull
    @Override
    public String toString() {
        // For name A, level 1 and id 7 this gives "A市, id = 7".
        return name + parseLevel() + ", id = " + id;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
