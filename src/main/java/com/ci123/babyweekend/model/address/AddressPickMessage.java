/*
 * Mutable message object holding up to four address levels, plus the wheel position each level was
 * picked at. It is filled either through the setters or, for a default pick, by the four-model
 * constructor.
 */
package com.ci123.babyweekend.model.address;

/**
 * The address picked in the address picker, posted on the EventBus to the address form: the
 * names and ids of province, city, county and street, and the wheel positions they were picked
 * at (so the picker can reopen at the same place). Names default to "" and ids to "0" (no street
 * is id "0"), so a level that was not set still reads safely.
 */
public class AddressPickMessage {

    /**
     * Name and id defaults are set per field, so the setters can change any level alone and the
     * others keep their defaults.
     */
    private String province = "";
    private String provinceId = "0";
    private String city = "";
    private String cityId = "0";
    private String county = "";
    private String countyId = "0";
    private String street = "";
    private String streetId = "0";

    /**
     * Positions default to 0, meaning the first row of each wheel.
     */
    private int provincePos;
    private int cityPos;
    private int countyPos;
    private int streetPos;

    /**
     * Starts with every level at its default.
     */
    public AddressPickMessage() {
    }

    /**
     * The first entry of each level, at positions 0. A null model leaves that level at its default.
     */
    public AddressPickMessage(AddressModel province, AddressModel city, AddressModel county, AddressModel street) {
        // The setters take the model's name and id as given. Only a null model is skipped, not a
        // null name or id inside it.
        if (province != null) {
            setProvince(province.getName());
            setProvinceId(province.getId());
        }
        if (city != null) {
            setCity(city.getName());
            setCityId(city.getId());
        }
        if (county != null) {
            setCounty(county.getName());
            setCountyId(county.getId());
        }
        if (street != null) {
            setStreet(street.getName());
            setStreetId(street.getId());
        }
        // Positions are always reset to 0, even for levels whose model was null.
        setPositions(0, 0, 0, 0);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetId() {
        return streetId;
    }

    public void setStreetId(String streetId) {
        this.streetId = streetId;
    }

    /**
     * Sets all four positions together. The values are not checked against the wheels' sizes.
     */
    public void setPositions(int provincePos, int cityPos, int countyPos, int streetPos) {
        this.provincePos = provincePos;
        this.cityPos = cityPos;
        this.countyPos = countyPos;
        this.streetPos = streetPos;
    }

    public int getProvincePos() {
        return provincePos;
    }

    public int getCityPos() {
        return cityPos;
    }

    public int getCountyPos() {
        return countyPos;
    }

    public int getStreetPos() {
        return streetPos;
    }
}
