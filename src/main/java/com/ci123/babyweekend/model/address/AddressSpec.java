/*
 * Integer codes for address levels, province 0 through street 3, matched by
 * AddressModel.parseLevel.
 */
package com.ci123.babyweekend.model.address;

public final class AddressSpec {

    public static final int LEVEl_PROVINCE = 0;
    public static final int LEVEL_CITY = 1;
    public static final int LEVEL_COUNTY = 2;
    public static final int LEVEL_STREET = 3;
}
