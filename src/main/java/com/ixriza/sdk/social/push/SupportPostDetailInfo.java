/*
 * Holds the id and message id carried by a support push and builds one from its JSON payload with
 * Gson, for SupportActionRouter to decide which screen to open.
 */
package com.ixriza.sdk.social.push;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import global.game.data.internal.action.PushActionType;

public class SupportPostDetailInfo {
    public String msgId;//消息ID
    /**
     * Filled by matching the JSON key name and stays 0 when the key is absent, which the router
     * treats as having no target.
     */
    public int id;

    /**
     * Returns null for an empty payload, for any type other than CS session, issue or pending
     * question, or when Gson throws; in that last case the exception is logged first.
     */
    public static SupportPostDetailInfo parseSupportInfo(String type, String r) {

        if (StringUtil.isEmpty(r))
            return null;
        if (!(StringUtil.equals(PushActionType.TYPE_CS_SESSION, type) || StringUtil.equals(PushActionType.TYPE_ISSUE, type) || StringUtil.equals(PushActionType.TYPE_PENDING_QUESTION, type))) {
            return null;
        }
        Gson gson = new Gson();
        SupportPostDetailInfo supportPostDetailInfo;
        try {
            supportPostDetailInfo = gson.fromJson(r, SupportPostDetailInfo.class);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            supportPostDetailInfo = null;
        }
        return supportPostDetailInfo;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
