package com.ixriza.sdk.user.base.model;

/** an account this device logged in to, as the login screen offers it again */
public class UserListInfo {
    public String name;
    public String userid;
    public String encryptMobile;
}
