/*
 * Holds process-wide limits on sending chat messages: whether voice is enabled, the minimum text
 * and voice levels, and the delay between sends. updateAllow fills the private-chat values from a
 * server config, while the group methods read the same limits from a GroupInfo's level extra on
 * every call. Each level check parses strings to ints and compares the target user's game level
 * against the threshold. Every check returns true (allowed) when data is missing or cannot be
 * parsed, so a bad config never blocks sending.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;

public class AllowSendMessageManager {
    /**
     * 1 means voice sending is allowed; any other value makes isAllowSendVoice return false.
     */
    public int voice = 1;
    public int voiceMinLevel;
    public int textMinLevel;
    /**
     * Milliseconds; holds the shared double-click interval until updateAllow replaces it.
     */
    public long sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;

    private AllowSendMessageManager() {
    }

    public static AllowSendMessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The group's interval is stored in seconds and converted to milliseconds, so 3 becomes 3000.
     * A missing extra throws inside the try and leaves the default.
     */
    public long getSendIntervalForGroup(GroupInfo groupInfo) {

        long result = Config.DOUBLECLICK_INTERVAL;
        if (groupInfo == null) {
            return result;
        }

        try {
            result = groupInfo.groupTextVoiceLevelExtra.sendInterval * 1000;
        } catch (Exception e) {
        }

        return result;
    }

    public long getSendIntervalForPrivate() {

        return sendIntervalForPrivate;
    }

    /**
     * Returns the raw level string, or "" when the group or its extra is null, because the
     * resulting exception is caught.
     */
    public String getTextMinGroupLevel(GroupInfo groupInfo) {
        String level = "";
        try {
            level = groupInfo.groupTextVoiceLevelExtra.textMinLevel;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return level;
    }

    public String getTextMinLevel() {
        return String.valueOf(textMinLevel);
    }

    public String getVoiceMinGroupLevel(GroupInfo groupInfo) {
        String level = "";
        try {
            level = groupInfo.groupTextVoiceLevelExtra.voiceMinLevel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return level;
    }

    public String getVoiceMinLevel() {
        return String.valueOf(voiceMinLevel);
    }

    public boolean isAllowSendVoice() {
        return voice == 1;
    }

    /**
     * The comparison is >=, so a user exactly at the threshold may send: threshold "10" and level
     * "10" give true. A null targetUI or a non-numeric level lands in the catch and allows
     * sending.
     */
    public boolean textMinLevelWithGroup(GroupInfo groupInfo, UserInfo targetUI) {
        if (groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null && TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.textMinLevel) == false) {
            try {
                int level = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.textMinLevel);
                int ttlevel = Integer.valueOf(targetUI.gameExtra.level);
                return ttlevel >= level;
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    public boolean textMinLevelWithSingle(UserInfo targetUI) {
        if (targetUI != null && targetUI.gameExtra != null && TextUtils.isEmpty(targetUI.gameExtra.level) == false) {
            try {
                int ttlevel = Integer.valueOf(targetUI.gameExtra.level);
                return ttlevel >= textMinLevel;
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    /**
     * Server seconds become milliseconds here. Fields are assigned in order, so if a level string
     * fails to parse, voice keeps its new value, the later level fields keep their old ones, and
     * the private interval falls back to the default.
     */
    public void updateAllow(ConfigResult.ChatConfig resultVoice) {
        if (resultVoice == null) {
            return;
        }
        try {
            voice = resultVoice.voice;

            voiceMinLevel = Integer.parseInt(resultVoice.voiceMinLevel);
            textMinLevel = Integer.parseInt(resultVoice.textMinLevel);
            sendIntervalForPrivate = resultVoice.sendInterval * 1000;
        } catch (Throwable e) {
            sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;
        }
    }

    public boolean voiceMinLevelWithGroup(GroupInfo groupInfo, UserInfo targetUI) {
        if (groupInfo != null && groupInfo.groupTextVoiceLevelExtra != null && TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel) == false) {
            try {
                int level = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel);
                int ttlevel = Integer.valueOf(targetUI.gameExtra.level);
                return ttlevel >= level;
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    /**
     * Uses the global voiceMinLevel set by updateAllow. Before any update it is 0, so any
     * non-negative parsed level passes.
     */
    public boolean voiceMinLevelWithSingle(UserInfo targetUI) {
        if (targetUI != null && targetUI.gameExtra != null && TextUtils.isEmpty(targetUI.gameExtra.level) == false) {
            try {
                int ttlevel = Integer.valueOf(targetUI.gameExtra.level);
                return ttlevel >= voiceMinLevel;
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    public static final class SingletonHolder {
        public static final AllowSendMessageManager INSTANCE = new AllowSendMessageManager();
    }

}
