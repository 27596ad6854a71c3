/*
 * Holds three strings, g, gn and on, for a persisted notification. They are kept in a JSON payload
 * under keys of the same names. formatNotification fills a single localized template with on as
 * ${1} and gn as ${2}. Only on and gn go through the Parcel, after the superclass state.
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

@ContentTag(flag = PersistFlag.Persist, type = 104)
public class CreateGroupNotificationContent extends GroupNotificationMessageContent {


    public CreateGroupNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                this.g = jsonObject.optString("g");
                this.gn = jsonObject.optString("gn");
                // Any key that is missing becomes an empty string. A null byte array leaves all
                // three fields unchanged.
                this.on = jsonObject.optString("on");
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
            jsonObject.put("g", g);
            // decode looks keys up by name, so the order in which they are put here does not
            // affect it.
            jsonObject.put("on", on);
            jsonObject.put("gn", gn);
            // If put throws, binaryContent stays unset, and the payload is still returned.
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
            tip = UIUtils.getString(R.string.sdk_im_noti_create_group_other_info_v5);
            // Example: with on = "A" and gn = "B", "${1} … ${2}" becomes "A … B". A null field
            // makes replace throw, and the template as filled so far is returned.
            tip = tip.replace("${1}",on);
            tip = tip.replace("${2}",gn);
        } catch (Throwable esle) {
            esle.printStackTrace();
        }
        return tip;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is on and then gn, which matches the Parcel constructor.
        dest.writeString(this.on);
        dest.writeString(this.gn);
    }


    public CreateGroupNotificationContent(Parcel in) {
        super(in);
        this.on = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateGroupNotificationContent> CREATOR = new Creator<CreateGroupNotificationContent>() {
        @Override
        public CreateGroupNotificationContent createFromParcel(Parcel source) {
            return new CreateGroupNotificationContent(source);
        }

        @Override
        public CreateGroupNotificationContent[] newArray(int size) {
            return new CreateGroupNotificationContent[size];
        }
    };
}
