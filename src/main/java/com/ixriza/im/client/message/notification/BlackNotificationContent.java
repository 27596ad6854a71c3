/*
 * Represents a persisted notification that carries no fields of its own. encode returns an empty
 * payload and decode ignores its input. Both formatNotification overloads return the same tooltip
 * string from resources, fetched through UIUtils. Parceling writes and reads only the superclass
 * state.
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

@ContentTag(flag = PersistFlag.Persist, type = 1002)
public class BlackNotificationContent extends NotificationMessageContent {


    public BlackNotificationContent() {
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
        String tip = UIUtils.getString(R.string.sdk_im_noifi_black_type_tooltip);
        return tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is added here, so the Parcel constructor only needs super(in) to read the data
        // back.
        super.writeToParcel(dest, flags);
    }


    public BlackNotificationContent(Parcel in) {
        super(in);
    }

    public static final Creator<BlackNotificationContent> CREATOR = new Creator<BlackNotificationContent>() {
        @Override
        public BlackNotificationContent createFromParcel(Parcel source) {
            return new BlackNotificationContent(source);
        }

        @Override
        public BlackNotificationContent[] newArray(int size) {
            return new BlackNotificationContent[size];
        }
    };

    @Override
    public String formatNotification(Context context, Message message) {
        String tip = UIUtils.getString(R.string.sdk_im_noifi_black_type_tooltip);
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
