/*
 * Hot-city entry holding province, city and display names, built either from a JSON object or from
 * a Parcel so it can be passed between Android components. The Parcel constructor reads the three
 * strings in the same order that writeToParcel writes them, and the two must stay in step for
 * unparceling to return matching fields.
 */
package com.ci123.babyweekend.model.address;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HotCity implements Parcelable{

    /**
     * 省的中文名，如“上海市”
     */
    private String provinceName;
    /**
     * 城市中文名，“北京市”
     */
    private String cityName;
    /**
     * 展示名
     */
    private String showName;

    /**
     * optString returns an empty string for a missing key, so an absent p_name, c_name or
     * show_name leaves that field empty rather than null.
     */
    public HotCity(JSONObject json) {
        this.provinceName = json.optString("p_name");
        this.cityName = json.optString("c_name");
        this.showName = json.optString("show_name");
    }

    protected HotCity(Parcel in) {
        this.provinceName = in.readString();
        this.cityName = in.readString();
        this.showName = in.readString();
    }

    /**
     * CREATOR is the factory the Parcelable mechanism looks up by name to rebuild single instances
     * and typed arrays.
     */
    public static final Creator<HotCity> CREATOR = new Creator<HotCity>() {
        @Override
        public HotCity createFromParcel(Parcel in) {
            return new HotCity(in);
        }

        @Override
        public HotCity[] newArray(int size) {
            return new HotCity[size];
        }
    };

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public String toString() {
        return "HotCity{" +
                "provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", showName='" + showName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the read order in the Parcel constructor: province, city, then show
        // name.
        dest.writeString(this.provinceName);
        dest.writeString(this.cityName);
        dest.writeString(this.showName);
    }
}
