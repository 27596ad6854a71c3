package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.MessagePayload;

/** A message's content; each kind is registered by its ContentTag type. */
public abstract class MessageContent implements Parcelable {
    public String extra;

    public abstract MessagePayload encode();

    /** a short text of the content, as the message list shows it */
    public String digest(Message message) {
        return message.getPreview();
    }

    public abstract void decode(MessagePayload payload);

    public MessageContent() {
    }

    protected MessageContent(Parcel in) {
        this.extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
