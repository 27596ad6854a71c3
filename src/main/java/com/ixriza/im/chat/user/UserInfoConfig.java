package com.ixriza.im.chat.user;

import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;

/** the signed-in user's own info */
public class UserInfoConfig {
    private static final UserInfoConfig INSTANCE = new UserInfoConfig();

    public static UserInfoConfig getInstance() {
        return INSTANCE;
    }

    /** the user's info as stored */
    public UserInfo getUserInfo() {
        return ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), false);
    }

    /** fetches the user's info from the server again */
    public void updateUserInfo() {
        ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), true);
    }
}
