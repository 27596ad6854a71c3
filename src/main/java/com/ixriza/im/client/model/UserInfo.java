package com.ixriza.im.client.model;

import com.ixriza.im.client.message.GameExtra;

/** a user as the server knows them; extra is the game's JSON, gameExtra its parsed form */
public class UserInfo {
    public String uid;
    public String name;
    public String portrait;
    public String extra;
    public GameExtra gameExtra;
    public long updateDt;
}
