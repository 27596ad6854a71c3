/*
 * Holds two strings, g and gn, for a persisted notification. They round-trip through a JSON
 * payload and through a Parcel. To format, it uses g to fetch a GroupInfo from ChatManager and
 * takes a type label from the group's groupTextVoiceLevelExtra. It then fills a localized template
 * with that label and gn. The group lookup happens each time formatNotification runs, so the label
 * reflects the GroupInfo that ChatManager returns at that moment.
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

@ContentTag(flag = PersistFlag.Persist, type = 110)
public class ChangeGroupNameNotificationContent extends GroupNotificationMessageContent {


    public ChangeGroupNameNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // A null byte array skips decoding. Any key that is missing becomes an empty string
            // through optString.
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                this.g = jsonObject.optString("g");
                this.gn = jsonObject.optString("gn");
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
            jsonObject.put("gn", gn);
            // If put throws, binaryContent stays unset, but the payload is still returned rather
            // than null.
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


    @Override
    public String formatNotification(Message message) {
        // A null GroupInfo is allowed, and in that case bizTypeName stays an empty string.
        GroupInfo room = ChatManager.Instance().getGroupInfo(this.g, false);

        String bizTypeName = "";
        if (room != null && room.groupTextVoiceLevelExtra != null) {
            bizTypeName = room.groupTextVoiceLevelExtra.bizTypeName;
        }

        // fall back to the raw type when no display name is set
        if(TextUtils.isEmpty(bizTypeName)){
            // TextUtils.isEmpty treats both null and "" as empty, so a null bizTypeName also falls
            // back. room is checked again because it may still be null at this point.
            if (room != null && room.groupTextVoiceLevelExtra != null) {
                bizTypeName = room.groupTextVoiceLevelExtra.bizType;
            }
        }

        String tip = "";
        try {
            tip = UIUtils.getString(R.string.sdk_im_noti_modify_group_name_you_info_v5);
            // Example: with bizTypeName "Club" and gn "X", "${1} … ${2}" becomes "Club … X". A
            // null bizType or a null gn makes replace throw, and the method then returns tip as it
            // was last assigned, which may be a partly filled template.
            tip = tip.replace("${1}",bizTypeName);
            tip = tip.replace("${2}",gn);
        } catch (Throwable esle) {
            esle.printStackTrace();
        }
        return tip;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is g and then gn, and the Parcel constructor reads them in that same
        // order.
        dest.writeString(this.g);
        dest.writeString(this.gn);
    }


    public ChangeGroupNameNotificationContent(Parcel in) {
        super(in);
        this.g = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeGroupNameNotificationContent> CREATOR = new Creator<ChangeGroupNameNotificationContent>() {
        @Override
        public ChangeGroupNameNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupNameNotificationContent(source);
        }

        @Override
        public ChangeGroupNameNotificationContent[] newArray(int size) {
            return new ChangeGroupNameNotificationContent[size];
        }
    };
}
