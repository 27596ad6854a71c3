package com.ixriza.im.chat.user;

import com.ixriza.im.client.remote.ChatManager;

/** the signed-in user's own info */
public class UserInfoConfig {
    private static final UserInfoConfig INSTANCE = new UserInfoConfig();

    public static UserInfoConfig getInstance() {
        return INSTANCE;
    }

    /** fetches the user's info from the server again */
    public void updateUserInfo() {
        ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), true);
    }
}
