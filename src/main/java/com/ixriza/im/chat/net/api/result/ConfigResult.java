/*
 * Gson model of the chat configuration: feature switches, user settings, local push rules,
 * emoticons, sensitive words and resource descriptors. Fields absent from the JSON keep their
 * initial values, so imSwitch and privateChatPreview default to 1 and the other numeric flags
 * default to 0.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigResult {

    @SerializedName("imSwitch")
    public int imSwitch = 1;         //im 功能是否可用(0：不可用，1：可用） 默认开

    @SerializedName("messageReport")
    public int messageReport;   //1 支持  0 不支持

    @SerializedName("settingItemView")
    public int settingItemView; //0 不展示  1 展示

    @SerializedName("vipSettingView")
    public int vipSettingView; //0 不展示  1 展示

    @SerializedName("chatConfig")
    public ChatConfig chatConfig;

    @SerializedName("messageKeepTime")
    public long messageKeepTime;

    @SerializedName("userSetting")
    public UserSetting userSetting;

    /**
     * Same shape as LocalPushConfig.pushType, whose entries LocalPushUtil matches against the
     * literal "private" for private conversations and against bizType for all others.
     */
    @SerializedName("pushType")
    public List<String> pushType;
    /**
     * Same shape as LocalPushConfig.pushContentType, which is checked against the type() of a
     * message content's ContentTag.
     */
    @SerializedName("pushContentType")
    public List<Integer> pushContentType;
    @SerializedName("pushPage")
    public int pushPage;

    @SerializedName("privateChatPreview")
    public int privateChatPreview = 1;  //个人通知预览（1: 预览 0：不预览）

    @SerializedName("expressions")
    public List<Emotion> expressions;

    /**
     * Holds the sensitive-word data as one string; this class does not split it.
     */
    @SerializedName("sensitiveword")
    public String sensitiveWord;

    @SerializedName("resource")
    public ResourceConfig resource;

    @SerializedName("reportInterval")
    public int reportInterval; //举报间隔

    @SerializedName("blacklist")
    public int blacklist; // 黑名单

    /**
     * 语种频道开关；0 - 关闭，1 - 开启
     */
    @SerializedName("langChannelSwitch")
    public int langChannelSwitch = 0;

    /**
     * Per-user settings nested under userSetting; every field is a plain int that stays 0 when
     * absent.
     */
    public static class UserSetting {

        @SerializedName("chatTheme")
        public int chatTheme;

        @SerializedName("avatarTheme")
        public int avatarTheme;

        @SerializedName("voice")
        public int voice;

        @SerializedName("transaction")
        public int transaction;

        @SerializedName("push")
        public int push;

        @SerializedName("allianceRecruit")
        public int allianceRecruit;


        @SerializedName("vipLevel")
        public int vipLevel;


    }

    public static class ChatConfig {
        @SerializedName("sendInterval")
        public int sendInterval;
        @SerializedName("voice")
        public int voice;
        /**
         * The minimum levels arrive as strings, not numbers.
         */
        @SerializedName("textMinLevel")
        public String textMinLevel;
        @SerializedName("voiceMinLevel")
        public String voiceMinLevel;

    }

    public static class Emotion {
        @SerializedName("name")
        public String name;

        @SerializedName("url")
        public String url;

        @SerializedName("displayOrder")
        public float displayOrder;
    }

    /**
     * Each field holds JSON text as a raw string and is not parsed into objects here.
     */
    public static class ResourceConfig {
        // 头像框资源 json
        @SerializedName("avatarTheme")
        public String avatarTheme;

        // 聊天框资源 json
        @SerializedName("chat")
        public String chat;

        // vip 资源 json
        @SerializedName("vip")
        public String vip;

        @SerializedName("avatar")
        public String avatar;
    }
}
