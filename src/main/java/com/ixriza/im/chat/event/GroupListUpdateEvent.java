/*
 * An event carrying a list of GroupInfo; the constructor stores the given list itself, without
 * copying it.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

public class GroupListUpdateEvent {
    public final List<GroupInfo> groupInfoList;

    public GroupListUpdateEvent(List<GroupInfo> groupInfoList) {
        this.groupInfoList = groupInfoList;
    }
}
