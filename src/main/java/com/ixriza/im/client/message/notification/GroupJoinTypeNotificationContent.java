/*
 * Records a change to how members can join a group. It holds g, operator and an int type, which
 * move through a JSON payload and a Parcel. formatNotification chooses one of six localized
 * strings from type and fromSelf. When the change was not made by self, it asks ChatManager for
 * the display name of operator in group g and fills it into ${1}. JSON stores type as a decimal
 * string under "n", while the Parcel stores it as an int.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

import com.ixriza.chat.core.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(flag = PersistFlag.Persist, type = 114)
public class GroupJoinTypeNotificationContent extends GroupNotificationMessageContent {
    /**
     * Stored under the JSON key "o" and passed with g to getGroupMemberDisplayName.
     */
    public String operator;
    /**
     * Written to JSON as a decimal string and parsed back with Integer.parseInt. A value other
     * than 0, 1 or 2 formats as an empty tip.
     */
    public int type;

    public GroupJoinTypeNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String jsonCode = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(jsonCode);
                // A missing "g" or "o" key becomes an empty string. A missing "n" key takes the
                // default "0", so type becomes 0.
                g = jsonObject.optString("g");
                operator = jsonObject.optString("o");
                // join type: 0 open join, 1 invite only, 2 join closed
                type = Integer.parseInt(jsonObject.optString("n", "0"));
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
            jsonObject.put("o", operator);
            // Example: type 2 is stored as "2", and decode's parseInt turns it back into 2.
            jsonObject.put("n", "" + type);
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, binaryContent stays unset and the payload is still returned.
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String tip = "";
        try {
            // A type that matches no case leaves tip as "". Case 2 is the last case, so it ends
            // the switch without a break.
            switch (type) {
                case 0:
                    if (fromSelf) {
                        tip = UIUtils.getString(R.string.sdk_im_noti_open_join_group_you_info);
                    } else {
                        tip = UIUtils.getString(R.string.sdk_im_noti_open_join_group_other_info);
                        // The operator's name comes from ChatManager at format time, not from the
                        // payload.
                        tip = tip.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }
                    break;
                case 1:
                    if (fromSelf) {
                        tip = UIUtils.getString(R.string.sdk_im_noti_invite_group_member_join_you_info);
                    } else {
                        tip = UIUtils.getString(R.string.sdk_im_noti_invite_group_member_join_other_info);
                        tip = tip.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }

                    break;
                case 2:
                    if (fromSelf) {
                        tip = UIUtils.getString(R.string.sdk_im_noti_close_join_group_you_info);
                    } else {
                        tip = UIUtils.getString(R.string.sdk_im_noti_close_join_group_other_info);
                        tip = tip.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }
            }
        } catch (Throwable esle) {
        }
        // The catch block is empty, so any failure in the lookup or in replace is swallowed. tip
        // then holds its last value, which can be the template with ${1} still unfilled.
        return tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        // type goes into the Parcel as an int after operator, which matches readInt in the
        // constructor.
        dest.writeInt(this.type);
    }


    public GroupJoinTypeNotificationContent(Parcel in) {
        super(in);
        this.operator = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupJoinTypeNotificationContent> CREATOR = new Creator<GroupJoinTypeNotificationContent>() {
        @Override
        public GroupJoinTypeNotificationContent createFromParcel(Parcel source) {
            return new GroupJoinTypeNotificationContent(source);
        }

        @Override
        public GroupJoinTypeNotificationContent[] newArray(int size) {
            return new GroupJoinTypeNotificationContent[size];
        }
    };
}
