package com.ixriza.im.chat.net.api.result;

/** the IM user id of a game's user (GetUserInfoApi) */
public class UserIdResult {
    public String id;

    public String getId() {
        return id;
    }
}
