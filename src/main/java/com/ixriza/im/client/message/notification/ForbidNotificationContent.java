/*
 * Represents a persisted notification with no fields of its own. encode returns an empty payload
 * and decode ignores its input. Both formatNotification overloads return the same forbid tooltip
 * from resources through UIUtils. Parceling writes and reads only the superclass state.
 */
package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;

import com.ixriza.chat.core.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.util.UIUtils;

@ContentTag(flag = PersistFlag.Persist, type = 1001)
public class ForbidNotificationContent extends NotificationMessageContent {


    public ForbidNotificationContent() {
    }

    @Override
    public MessagePayload encode() {
        // No binaryContent is assigned, so the payload holds only what the MessagePayload default
        // constructor sets.
        MessagePayload payload = new MessagePayload();
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String tip = UIUtils.getString(R.string.sdk_im_notifi_message_forbid_tooltip);
        return tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is added here, so the Parcel constructor only needs super(in) to read the data
        // back.
        super.writeToParcel(dest, flags);
    }


    public ForbidNotificationContent(Parcel in) {
        super(in);
    }

    public static final Creator<ForbidNotificationContent> CREATOR = new Creator<ForbidNotificationContent>() {
        @Override
        public ForbidNotificationContent createFromParcel(Parcel source) {
            return new ForbidNotificationContent(source);
        }

        @Override
        public ForbidNotificationContent[] newArray(int size) {
            return new ForbidNotificationContent[size];
        }
    };

    @Override
    public String formatNotification(Context context, Message message) {
        String tip = UIUtils.getString(R.string.sdk_im_notifi_message_forbid_tooltip);
        return tip;
    }

    @Override
    public void decode(MessagePayload payload) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
