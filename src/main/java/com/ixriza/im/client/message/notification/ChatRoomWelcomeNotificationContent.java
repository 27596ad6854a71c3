/*
 * Holds a welcome string that formatNotification returns unchanged. The class has no ContentTag.
 * decode ignores the payload and encode returns null, so the text is carried only by the public
 * welcome field and by the Parcel.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessagePayload;

public class ChatRoomWelcomeNotificationContent extends NotificationMessageContent {
    public String welcome;

    public ChatRoomWelcomeNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {

    }

    @Override
    public MessagePayload encode() {
        return null;
    }

    @Override
    public String formatNotification(Message message) {

        // Returns welcome exactly as stored. It is null until something assigns it or the Parcel
        // constructor reads it.
        return welcome;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // welcome is written after the superclass state, and the Parcel constructor reads it back
        // at the same position.
        dest.writeString(this.welcome);
    }


    public ChatRoomWelcomeNotificationContent(Parcel in) {
        super(in);
        this.welcome = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomWelcomeNotificationContent> CREATOR = new Creator<ChatRoomWelcomeNotificationContent>() {
        @Override
        public ChatRoomWelcomeNotificationContent createFromParcel(Parcel source) {
            return new ChatRoomWelcomeNotificationContent(source);
        }

        @Override
        public ChatRoomWelcomeNotificationContent[] newArray(int size) {
            return new ChatRoomWelcomeNotificationContent[size];
        }
    };
}
