/*
 * Listener handed the user infos once they have been fetched.
 */
package com.ixriza.im.entry;

import com.ixriza.im.client.model.UserInfo;

import java.util.List;

public interface IMUserInfoListener {
    void onUserInfoFetched(List<UserInfo> userInfos);
}
