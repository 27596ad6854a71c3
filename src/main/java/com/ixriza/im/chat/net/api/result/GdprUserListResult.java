package com.ixriza.im.chat.net.api.result;

import java.util.List;

/** the users who asked to be forgotten since updateTime */
public class GdprUserListResult {
    public List<String> uidList;
    public long updateTime;
}
