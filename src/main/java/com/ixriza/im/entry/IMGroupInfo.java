package com.ixriza.im.entry;

/** a group as the Java API gives it */
public class IMGroupInfo {
    public String groupId;
    public String name;
    public String portrait;
    public String extra;
    public String bizType;
}
