package com.ixriza.im.client.remote;

/** the server's notices about this user, their groups and infos */
public interface OnReceiveInfoUpdateListener {
    void onBannedStatus(String state);

    void onReceiveInfoUpdate(int type, String target);

    void onReceiveJoinGroup(String groupId);

    void onReceivePullGroupMember(String groupId);

    void onReceiveQuitGroup(String groupId);

    void onShareMessageSendFailure(int errorCode, String targetId, int type);
}
