/*
 * Callback given a list of groups, or an error code on failure.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

public interface GroupListCallback {
    void onSuccess(List<GroupInfo> groups);

    void onFail(int errorCode);
}
