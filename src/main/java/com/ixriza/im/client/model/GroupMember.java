package com.ixriza.im.client.model;

/** a member of a group, with the name they have there */
public class GroupMember {
    public String groupId;
    public String memberId;
    public String alias;
}
