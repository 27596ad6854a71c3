package com.ixriza.im.client.model;

/** stands for a user whose info is not known yet */
public class NullUserInfo extends UserInfo {
    public NullUserInfo(String uid) {
        this.uid = uid;
        this.name = "<" + uid + ">";
    }
}
