package com.ixriza.sdk.user.base.model;

/** a country of the mobile-number picker: its calling code, flag, name, number pattern and region */
public class CountryMobileAreaCodeInfo {
    public String areaCode;
    /** 1 for a country listed among the frequent ones */
    public int hotFlag;
    public String icon;
    public String countryName;
    public String regex;
    public String regionCode;
    public String action;

    public String getRegex() {
        return regex;
    }
}
