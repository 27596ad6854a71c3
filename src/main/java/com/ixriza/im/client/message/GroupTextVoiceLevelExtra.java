package com.ixriza.im.client.message;

/** a group's kind and the levels needed to send text and voice there, sendInterval in seconds */
public class GroupTextVoiceLevelExtra {
    public String bizType;
    public String bizTypeName;
    public String textMinLevel;
    public String voiceMinLevel;
    public int sendInterval;
}
