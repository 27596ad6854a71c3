/*
 * Listener given the user infos that have been updated.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.UserInfo;

import java.util.List;

public interface OnUserInfoUpdateListener {
    void onUserInfoUpdate(List<UserInfo> userInfos);
}
