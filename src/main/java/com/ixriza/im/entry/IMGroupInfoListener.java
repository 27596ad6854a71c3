/*
 * Listener handed a group's info once it has been fetched.
 */
package com.ixriza.im.entry;

public interface IMGroupInfoListener {
    void onGroupInfoFetched(IMGroupInfo groupInfo);
}
