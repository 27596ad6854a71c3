/*
 * Holds four strings for a persisted notification: g and o, which come from the superclass, and n
 * and n2, declared here. decode and encode carry all four through a JSON payload. The Parcel
 * carries o, n and n2 after the superclass state. formatNotification looks up the group for g
 * through ChatManager to get a type label, then uses fromSelf to choose between two localized
 * templates. Only the second template also uses n.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.text.TextUtils;

import com.ixriza.chat.core.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(flag = PersistFlag.Persist, type = 112)
public class ChangeGroupPortraitNotificationContent extends GroupNotificationMessageContent {
    /**
     * Read from the JSON key "n". formatNotification puts it into ${1} of the template used when
     * fromSelf is false.
     */
    public String n;
    /**
     * Sent through JSON under "n2" and through the Parcel, but formatNotification never reads it.
     */
    public String n2;

    public ChangeGroupPortraitNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                this.g = jsonObject.optString("g");
                this.o = jsonObject.optString("o");
                this.n = jsonObject.optString("n");
                // Keys that are missing decode to empty strings. A null byte array leaves all four
                // fields unchanged.
                this.n2 = jsonObject.optString("n2");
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
            jsonObject.put("o", o);
            jsonObject.put("n", n);
            jsonObject.put("n2", n2);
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
            // The lookup is inside the try block, so any throw from ChatManager makes the method
            // return "".
            GroupInfo room = ChatManager.Instance().getGroupInfo(this.g, false);

            String bizTypeName = "";
            if (room != null) {
                if(room.groupTextVoiceLevelExtra != null){
                    bizTypeName = room.groupTextVoiceLevelExtra.bizTypeName;
                }
            }

            // fall back to the raw type when no display name is set
            if (TextUtils.isEmpty(bizTypeName)) {
                if (room != null ) {
                    if(room.groupTextVoiceLevelExtra != null){
                        bizTypeName = room.groupTextVoiceLevelExtra.bizType;
                    }
                }
            }

            // fromSelf is inherited state. When it is true, only ${1} is replaced, with
            // bizTypeName. When it is false, ${1} gets n and ${2} gets bizTypeName.
            if (fromSelf) {
                tip = UIUtils.getString(R.string.sdk_im_noti_update_group_avatar_you_info_v5);
                tip = tip.replace("${1}",bizTypeName);
            } else {
                tip = UIUtils.getString(R.string.sdk_im_noti_update_group_avatar_other_info_v5);
                // Example: with n = "A" and bizTypeName = "Club", "${1} … ${2}" becomes "A …
                // Club". A null value here makes replace throw, and the method returns the
                // template as filled up to that point.
                tip = tip.replace("${1}",n);
                tip = tip.replace("${2}",bizTypeName);
            }
        } catch (Throwable esle) {
            esle.printStackTrace();
        }
        return tip;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order o, n, n2 must match the reads in the Parcel constructor.
        dest.writeString(this.o);
        dest.writeString(this.n);
        dest.writeString(this.n2);
    }


    public ChangeGroupPortraitNotificationContent(Parcel in) {
        super(in);
        this.o = in.readString();
        this.n = in.readString();
        this.n2 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeGroupPortraitNotificationContent> CREATOR = new Creator<ChangeGroupPortraitNotificationContent>() {
        @Override
        public ChangeGroupPortraitNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupPortraitNotificationContent(source);
        }

        @Override
        public ChangeGroupPortraitNotificationContent[] newArray(int size) {
            return new ChangeGroupPortraitNotificationContent[size];
        }
    };
}
