/*
 * Wraps one SharedPreferences file named "config" and scopes every key by the current game uid, so
 * values for different games coexist in the same file. Missing values read as false, -1, -1 or ""
 * depending on the getter. Writes go through apply, except putStringCommit, which writes
 * synchronously. putIntUserSetting stores six settings in a single edit.
 */
package com.ixriza.im.chat.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.im.util.CommonUtil;

import im.sdk.config.SdkConfig;

public class SpManager {

    public final static String KEY_DIFF_SERVER_TIME = "diff_server_time";
    //KEY_CURRENT_CONVERATION: 获取上次会话的目标id
    //target id
    public static final String KEY_CURRENT_CONVERATION_TARGET = "converation_target";
    //KEY_CURRENT_CONVERATION：获取上次会话的type
    //会话类型
    public static final String KEY_CURRENT_CONVERATION_TYPE = "converation_type";
    public static final String KEY_CURRENT_CONVERSATION_GROUP = "converation_group";
    //KEY_CURRENT_CONVERATION：获取上次会话的bizType
    //bizType
    public static final String KEY_CURRENT_CONVERATION_BIZTYPE = "converation_bizType";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_AVATARTHEME = "avatarTheme";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_VIP = "vip";
    public static final String KEY_SENSITIVE = "sensitiveword";
    public static final String KEY_EMOTIONS = "emotions";
    public static final String KEY_CONFIG = "config";
    //chat 语音
    public static final String KEY_CHAT_VOICE = "chat_voice";
    //chat 语音：最小的等级限制
    public static final String KEY_CHAT_VOICE_MINLEVEL = "chat_voice_minLevel";
    //chat 文字：最小的等级限制
    public static final String KEY_CHAT_TEXT_MINLEVEL = "chat_text_minLevel";
    //联盟招募
    public static final String KEY_USERSETTING_ALLIANCE_RECRUIT = "setting_alliance_recruit";
    //交易设置
    public static final String KEY_USERSETTING_TRANSACTION = "setting_transaction";
    //语音设置
    public static final String KEY_USERSETTING_AUDIO = "setting_audio";
    //设置vip等级
    public static final String KEY_USERSETTING_VIP_LEVEL = "setting_vipLevel";
    //设置vip等级:装扮Id
    public static final String KEY_USERSETTING_VIP_AVATAR_THEME = "setting_vip_avatarTheme";
    //设置vip等级:聊天气泡id
    public static final String KEY_USERSETTING_VIP_CHAT_THEME = "setting_vip_chatTheme";
    //设置push开关
    public static final String KEY_USERSETTING_PUSH = "setting_push";
    public static final String KEY_REVIEW_STATUS = "review_status";

    public static final String SP_KEY_LAST_PREVIEW_CONVERSATION = "last_conversation";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    public volatile static SpManager mInstance;

    public SharedPreferences mSp;

    public SpManager() {
        // CommonUtil's application must be available before the first getInstance call.
        mSp = CommonUtil.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static SpManager getInstance() {
        if (mInstance == null) {
            synchronized (SpManager.class) {
                if (mInstance == null) {
                    mInstance = new SpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Prefixes each key with the game uid and "_", so values written under one prefix are not read
     * under another.
     */
    private String getK(String key) {
        // With gameUid "77" and key "chat" the result is "77_chat". The uid is read on every call,
        // so switching the configured game changes which stored values are visible.
        return new StringBuffer().append(SdkConfig.config.gameUid()).append("_").append(key).toString();
    }


    public boolean getBoolean(String key) {

        key = getK(key);
        return mSp.getBoolean(key, false);
    }

    public int getIntValue(String key) {

        key = getK(key);
        // The -1 default lets callers tell a missing key apart from a stored 0.
        return mSp.getInt(key, -1);
    }

    public long getLongValue(String key) {

        key = getK(key);
        return mSp.getLong(key, -1);
    }

    /**
     * Reads or writes made directly on this object must add the game-uid prefix themselves to
     * match what the other methods store.
     */
    public SharedPreferences getSp() {

        return mSp;
    }

    public String getValue(String key) {
        key = getK(key);
        return mSp.getString(key, "");
    }

    public void putBoolean(String key, boolean values) {

        key = getK(key);
        mSp.edit().putBoolean(key, values).apply();
    }

    public void putIntApply(String key, int values) {

        key = getK(key);
        mSp.edit().putInt(key, values).apply();
    }

    /**
     * All six values go under prefixed keys in one edit, so they are applied together.
     */
    public void putIntUserSetting(int transaction, int voice, int vipLevel, int avatarTheme, int chatBubble, int allianceRecruit) {

        mSp.edit()
                .putInt(getK(KEY_USERSETTING_TRANSACTION), transaction)
                .putInt(getK(KEY_USERSETTING_AUDIO), voice)
                .putInt(getK(KEY_USERSETTING_VIP_LEVEL), vipLevel)
                .putInt(getK(KEY_USERSETTING_VIP_AVATAR_THEME), avatarTheme)
                .putInt(getK(KEY_USERSETTING_VIP_CHAT_THEME), chatBubble)
                .putInt(getK(KEY_USERSETTING_ALLIANCE_RECRUIT), allianceRecruit)
                .apply();
    }

    public void putLongApply(String key, long values) {

        key = getK(key);
        mSp.edit().putLong(key, values).apply();
    }

    public void putStringApply(String key, String values) {

        key = getK(key);
        mSp.edit().putString(key, values).apply();
    }

    /**
     * commit blocks until the write finishes and returns success, which this method discards.
     */
    public void putStringCommit(String key, String values) {

        key = getK(key);
        mSp.edit().putString(key, values).commit();
    }
}
