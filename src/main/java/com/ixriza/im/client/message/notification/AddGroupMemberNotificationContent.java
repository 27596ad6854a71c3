/*
 * Stores two strings, kept under the JSON keys "gn" and "on", for a persisted notification, and
 * turns them into a localized tip. decode and encode move both fields between a JSON object and
 * the payload's byte array, using the platform default charset both ways. writeToParcel and the
 * Parcel constructor carry the same two fields across an Android Parcel in a fixed order.
 * formatNotification puts on into the template's ${1} and gn into its ${2}.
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

@ContentTag(flag = PersistFlag.Persist, type = 105)
public class AddGroupMemberNotificationContent extends GroupNotificationMessageContent {


    public AddGroupMemberNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // A payload without bytes leaves both fields as they were. optString returns an empty
            // string for a missing key, so a JSON object that has only one of the keys still
            // decodes.
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                gn = jsonObject.optString("gn");
                on = jsonObject.optString("on");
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
            jsonObject.put("on", on);
            // getBytes uses the platform default charset, which matches the new String(bytes) call
            // in decode.
            payload.binaryContent = jsonObject.toString().getBytes();
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line runs only when put throws, and the caller then gets null rather than a
        // payload.
        return null;
    }

    @Override
    public String formatNotification(Message message) {
        String tip;
        try {
            tip = UIUtils.getString(R.string.sdk_im_noti_invite_join_group_you_info_v5);
            // Example: with on = "A" and gn = "B", a template "${1} … ${2}" becomes "A … B". If
            // either field is null, replace throws, and the catch leads to an empty string being
            // returned.
            tip = tip.replace("${1}", on);
            tip = tip.replace("${2}", gn);
            return tip;
        } catch (Throwable esle) {
            esle.printStackTrace();
        }
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads on and then gn after the superclass state, so this write
        // order must stay the same.
        dest.writeString(on);
        dest.writeString(gn);
    }


    public AddGroupMemberNotificationContent(Parcel in) {
        super(in);
        on = in.readString();
        gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddGroupMemberNotificationContent> CREATOR = new Creator<AddGroupMemberNotificationContent>() {
        @Override
        public AddGroupMemberNotificationContent createFromParcel(Parcel source) {
            return new AddGroupMemberNotificationContent(source);
        }

        @Override
        public AddGroupMemberNotificationContent[] newArray(int size) {
            return new AddGroupMemberNotificationContent[size];
        }
    };


}
