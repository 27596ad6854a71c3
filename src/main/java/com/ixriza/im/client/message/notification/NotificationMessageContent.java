package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;

/** a notice the chat shows as a line of text instead of a bubble */
public abstract class NotificationMessageContent extends MessageContent {
    /** whether the user of this client did what the notice tells */
    public boolean fromSelf;

    public NotificationMessageContent() {
    }

    protected NotificationMessageContent(Parcel in) {
        super(in);
        this.fromSelf = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.fromSelf ? (byte) 1 : (byte) 0);
    }

    public abstract String formatNotification(Message message);

    public String formatNotification(Context context, Message message) {
        return formatNotification(message);
    }
}
