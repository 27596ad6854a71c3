/*
 * Holds one string, gn, for a persisted notification. It is kept under the JSON key "gn" and also
 * written to the Parcel after the superclass state. formatNotification puts it into a localized
 * template at ${1}.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

import com.ixriza.chat.core.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(flag = PersistFlag.Persist, type = 108)
public class DismissGroupNotificationContent extends GroupNotificationMessageContent {


    public DismissGroupNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                // Only "gn" is read, and any other keys in the JSON are ignored. A missing key
                // gives an empty string.
                gn = jsonObject.optString("gn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gn", gn);
            // If put throws, binaryContent stays unset, but the method still returns the payload
            // object.
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


    @Override
    public String formatNotification(Message message) {
        String tip = "";
        try {
            tip = UIUtils.getString(R.string.sdk_im_noti_dismiss_group_you_info_v5);
            // Example: with gn = "B", "… ${1} …" becomes "… B …". If gn is null, replace throws,
            // and the raw template is returned with the placeholder still in it.
            tip = tip.replace("${1}",gn);
        } catch (Throwable esle) {
            esle.printStackTrace();
        }
        return tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This is the only field added after the superclass state, and the Parcel constructor
        // reads it back in the same position.
        dest.writeString(this.gn);
    }


    public DismissGroupNotificationContent(Parcel in) {
        super(in);
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DismissGroupNotificationContent> CREATOR = new Creator<DismissGroupNotificationContent>() {
        @Override
        public DismissGroupNotificationContent createFromParcel(Parcel source) {
            return new DismissGroupNotificationContent(source);
        }

        @Override
        public DismissGroupNotificationContent[] newArray(int size) {
            return new DismissGroupNotificationContent[size];
        }
    };
}
