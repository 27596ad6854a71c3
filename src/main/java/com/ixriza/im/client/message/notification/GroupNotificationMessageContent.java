package com.ixriza.im.client.message.notification;

import android.os.Parcel;

/** a notice about a group: g its id, gn its name, o and on who did it */
public abstract class GroupNotificationMessageContent extends NotificationMessageContent {
    public String g;
    public String gn;
    public String o;
    public String on;

    public GroupNotificationMessageContent() {
    }

    protected GroupNotificationMessageContent(Parcel in) {
        super(in);
    }
}
