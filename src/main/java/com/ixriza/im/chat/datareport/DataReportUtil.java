/*
 * Builds analytics events for the chat module and hands them to ReportProvider under the fixed
 * topic sdk_im. Each public report method fills a fresh HashMap with event-specific keys, turns
 * numeric codes such as content type, setting type or connection status into fixed strings, and
 * passes the map with its event name to reportDataKafka. Group-chat events also look up GroupInfo
 * through ChatManager to add the group's bizType. Only reportSendmessage first asks SwitchManager
 * whether message reporting is enabled. Exceptions raised while building or sending are printed
 * and swallowed, so reporting never interrupts the caller.
 */
package com.ixriza.im.chat.datareport;

import android.text.TextUtils;

import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 敏感词上报
 *  reportSensitiveWord()
 * <p>
 * 屏蔽对方上报
 *  reportAddblacklistclick()
 *  reportCancleblackListed()
 *	reportConfirmblacklisted()
 *	reportRemovedbottonClick()
 *	reportRemovedblackList()
 * <p>
 * 举报消息
 *	reportCancelReport()
 *	reportConfirmReport()
 *	reportReportClick()
 * <p>
 * 分享App
 *	reportShareClick()
 * <p>
 * 长链接
 *	reportLongconnection()
 */
public class DataReportUtil {
    /**
     * 敏感词上报
     */
    public static final String EVENT_NAME_SENSITIVEWORD = "sensitiveword";
    /**
     * 屏蔽添加拉黑按钮上报
     */
    public static final String EVENT_NAME_ADDBLACKLISTCLICK = "addblacklistclick";
    /**
     * 屏蔽确认拉黑上报
     */
    public static final String EVENT_NAME_COMFIRMBLACKLISTED = "confirmblacklisted";
    /**
     * 屏蔽取消按钮上报
     */
    public static final String EVENT_NAME_CANCLEBLACKLISTED = "cancleblacklisted";
    /**
     * 移出黑名单按钮上报
     */
    public static final String EVENT_NAME_REMOVEDBOTTONCLICK = "removedbottonclick";
    /**
     * 移出黑名单上报
     */
    public static final String EVENT_NAME_REMOVEDBLACKLIST = "removedblacklist";
    /**
     * 举报取消按钮上报
     */
    public static final String EVENT_NAME_CANCLEREPORT = "cancelreport";
    /**
     * 举报确认按钮上报
     */
    public static final String EVENT_NAME_CONFIRMREPORT = "confirmreport";
    /**
     * 举报消息按钮上报
     */
    public static final String EVENT_NAME_REPORTCLICK = "reportclick";
    /**
     * 分享app时上报
     */
    public static final String EVENT_NAME_SHARECLICK = "shareclick";
    /**
     * 用户设置选项点击上报
     */
    public static final String EVENT_NAME_USERSETTINGCLICK = "usersettingclick";
    /**
     * 长链接连接时上报
     */
    public static final String EVENT_NAME_LONGCONNECTION = "longconnection";

    /**
     * 发送消息上报
     */
    public static final String EVENT_NAME_SENDMESSAGE = "sendmessage";
    /**
     * 点击翻译按钮上报
     */
    public static final String EVENT_NAME_TRANSLATECLICK= "translateclick";
    /**
     * 用户认证上报
     */
    public static final String EVENT_NAME_USERAUTHENTICATION= "userauthentication";
    /**
     * 上报的主题
     */
    public static final String TOPIC = "sdk_im";

    /**
     * Map keys and string values shared by several report methods; many payload keys, such as
     * messageid, are also written as inline literals below, so one key can appear in both forms.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_TYPES = "types";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_RESENDMESSAGEID = "resendmessageid";
    public static final String KEY_ISRESEND = "isresend";
    public static final String KEY_REPORTEDUID = "reporteduid";
    public static final String KEY_REPORTUID = "reportuid";


    public static final String VALUE_SOURCE_SENDBOTTON = "sendbotton";

    public static final String VALUE_SOURCE_KEYBOARDBOTTON = "keyboardbotton";

    public static final String VALUE_RESULT_SUCCESS = "success";
    public static final String VALUE_ISRESEND_1 = "1";
    public static final String VALUE_ISRESEND_0 = "0";
    public static final String VALUE_RESULT_SENDTIMEOUT = "sendtimeout";

    /**
     * Integer codes paired with the string values above; the report methods below take raw ints or
     * booleans and do their own mapping without referencing these constants.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SENDTIMEOUT = 1;
    public static final int RESULT_BANNED = 2;
    public static final int RESULT_OHTER = 3;

    public static final String VALUE_RESULT_FAIL = "fail";
    public static final String VALUE_RESULT_OTHER = "other";

    public static final String VALUE_RESULT_BANNED = "banned";

    public static final int TYPES_PRIVATECHAT = 0;
    public static final String VALUE_TYPES_PRIVATECHAT = "privatechat";

    public static final int TYPES_FIXEDGROUPCHAT =1;

    public static final String VALUE_TYPES_FIXEDGROUPCHAT = "fixedgroupchat";

    public static final int SOURCE_CONVERSATIONLIST = 0;
    public static final int SOURCE_COMMUNITYCHAT = 1;

    public static final int SOURCE_TRANSLATIONSHORTCUT = 0;
    public static final int SOURCE_LONGPRESSBUTTON = 1;


    /**
     * 判断是否需要上报
     */
    public static boolean isMsgCanReport(){
        // The switch is read from the SwitchManager singleton on every call rather than cached
        // here, so a change there applies to the next report.
        return SwitchManager.getInstance().getMsgReport();
    }

    /**
     * 消息动作
     **/
    public static void reportSendmessage(boolean isresend, Conversation.ConversationType types,long resendmessageid, long sendTime, long receiverTime, int result, String targetuid,String sendUid, int contentType,String text) {
        // When the switch is off the event is dropped before any map is built or any group info is
        // fetched.
        if (!isMsgCanReport()){
            return;
        }
        try {
            // A new map per call, so reports made from different threads share no state in this
            // class.
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_SOURCE,VALUE_SOURCE_SENDBOTTON);
            // isresend is stored as the integer 1 or 0, not as the VALUE_ISRESEND_ strings.
            map.put(KEY_ISRESEND,isresend ? 1 : 0);
            // Any conversation type other than Single, Group included, is labelled "groupchat".
            map.put(KEY_TYPES,types == Conversation.ConversationType.Single ? VALUE_TYPES_PRIVATECHAT :"groupchat");
            map.put(KEY_RESENDMESSAGEID,resendmessageid);
            // The same id is sent under both resendmessageid and messageid.
            map.put("messageid",resendmessageid);
            map.put("sendtime",sendTime);
            map.put("receivtime",receiverTime);
            // result is passed through as the raw int with no mapping to the VALUE_RESULT_
            // strings.
            map.put(KEY_RESULT,result);
            map.put("targetuid",targetuid);
            map.put("uid",sendUid);
            // 1：文本 2：语音 1003：分享
            String contentTypeName = "";
            // Example: contentType 1003 yields "share"; any code other than 1, 2 or 1003 leaves
            // contenttype as an empty string.
            if (contentType == 2){
                contentTypeName = "voice";
            }else if (contentType == 1003){
                contentTypeName = "share";
            }else if (contentType == 1){
                contentTypeName = "text";
            }
            map.put("contenttype",contentTypeName);
            // Private chats report groupchattype as "privatechat"; for Group conversations it is
            // replaced by the group's bizType, or by an empty string when the group has no
            // groupTextVoiceLevelExtra.
            String groupChatType = VALUE_TYPES_PRIVATECHAT;
            if (types == Conversation.ConversationType.Group){
                // targetuid doubles as the group id for this lookup.
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetuid, false);
                groupChatType = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";

            }
            map.put("groupchattype",groupChatType);
            // contentname is always empty for sent messages; reportShareClick is the only method
            // here that fills it.
            map.put("contentname","");
            map.put("content",text);
            reportDataKafka(EVENT_NAME_SENDMESSAGE, map);
        } catch (Exception e) {
            // Any exception, including one from the group lookup, is printed and the event is
            // lost.
            e.printStackTrace();
        }
    }


    /**
     * 敏感词上报
     *
     * @param uid         用户id
     * @param messageid   消息id
     * @param word        敏感词内容
     * @param type        会话类型
     * @param receiverUid 接收方id
     * @param content     消息内容
     */
    public static void reportSensitiveWord(String uid, long messageid, String word, Conversation.ConversationType type, String receiverUid, String content) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("messageid", messageid);
            map.put("word", word);
            // contenttype is fixed to "text" whatever the message is.
            map.put("contenttype", "text");

            String types = "";
            String groupChatType = "";
            // For Group, types becomes "groupchat" and groupchattype comes from the group's
            // bizType (empty if absent); for every other type both fields are "privatechat".
            if (type == Conversation.ConversationType.Group) {
                types = "groupchat";
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(receiverUid, false);
                groupChatType = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            } else {
                types = "privatechat";
                groupChatType = types;
            }
            // The conversation kind goes under the literal key shown here, which differs from
            // KEY_TYPES used by reportSendmessage.
            map.put("tpyes", types);
            map.put("groupchattype", groupChatType);

            String receiveruid = receiverUid;
            map.put("receiveruid", receiveruid);

            map.put("content", content);


            reportDataKafka(EVENT_NAME_SENSITIVEWORD, map);
        } catch (Throwable e) {
            // Catches Throwable rather than Exception, so even Errors raised during the group
            // lookup or the report are swallowed here.
            e.printStackTrace();
        }

    }

    /**
     * 屏蔽添加拉黑按钮上报
     */
    public static void reportAddblacklistclick(String blackeneduid, String addblackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The same two ids under the same keys are also sent by reportConfirmblacklisted and
            // reportCancleblackListed.
            map.put("blackeneduid", blackeneduid);
            map.put("addblackuid", addblackuid);
            reportDataKafka(EVENT_NAME_ADDBLACKLISTCLICK, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认拉黑按钮上报
     */
    public static void reportConfirmblacklisted(boolean confirmresult, String blackeneduid, String addblackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The boolean is sent as "success" or "fail" under confirmresult.
            map.put("confirmresult", confirmresult ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            map.put("blackeneduid", blackeneduid);
            map.put("addblackuid", addblackuid);
            reportDataKafka(EVENT_NAME_COMFIRMBLACKLISTED, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消拉黑按钮上报
     */
    public static void reportCancleblackListed(String blackeneduid, String addblackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("blackeneduid", blackeneduid);
            map.put("addblackuid", addblackuid);
            reportDataKafka(EVENT_NAME_CANCLEBLACKLISTED, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移出黑名单按钮上报
     */
    public static void reportRemovedbottonClick(String removeduid, String addblackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Uses the key removeduid where the blacklist-add events use blackeneduid;
            // reportRemovedblackList sends addblackuid alone.
            map.put("removeduid", removeduid);
            map.put("addblackuid", addblackuid);
            reportDataKafka(EVENT_NAME_REMOVEDBOTTONCLICK, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移出黑名单上报
     */
    public static void reportRemovedblackList(String addblackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("addblackuid", addblackuid);
            reportDataKafka(EVENT_NAME_REMOVEDBLACKLIST, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报消息按钮点击上报
     */
    public static void reportReportClick(String reporteduid, String reportuid, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // reportReportClick, reportConfirmReport and reportCancelReport send the same
            // reporteduid, reportuid and messageid fields; only the confirm event adds
            // confirmresult.
            map.put(KEY_REPORTEDUID, reporteduid);
            map.put(KEY_REPORTUID, reportuid);
            map.put("messageid", messageid);
            reportDataKafka(EVENT_NAME_REPORTCLICK, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报消息确定按钮点击上报
     */
    public static void reportConfirmReport(String reporteduid, String reportuid, boolean result, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_REPORTEDUID, reporteduid);
            map.put(KEY_REPORTUID, reportuid);
            map.put("messageid", messageid);
            map.put("confirmresult", result ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            reportDataKafka(EVENT_NAME_CONFIRMREPORT, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  举报消息取消上报
     */
    public static void  reportCancelReport(String reporteduid, String reportuid, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_REPORTEDUID, reporteduid);
            map.put(KEY_REPORTUID, reportuid);
            map.put("messageid",messageid);
            reportDataKafka(EVENT_NAME_CANCLEREPORT, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击翻译按钮上报
     * 0：翻译快捷按钮 1：长按消息
     */
    public static void reportTranslateclick(int translateSelect,long messageid,String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // 0 maps to "translationshortcut"; every other value, not only 1, maps to
            // "longpressbutton".
            map.put(KEY_SOURCE, translateSelect == 0 ? "translationshortcut" : "longpressbutton");
            map.put("messageid",messageid);
            map.put("uid",uid);
            reportDataKafka(EVENT_NAME_TRANSLATECLICK,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享上报
     */
    public static void reportShareClick(String uid, long messgeId, String shareContentName) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("messageid", messgeId);
            // A null or empty name is normalised to an empty string.
            map.put("contentname", TextUtils.isEmpty(shareContentName) ? "" : shareContentName);
            reportDataKafka(EVENT_NAME_SHARECLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户认证上报
     */
    public static void reportUserAuthentication(boolean result,String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // result is sent as "success" or "fail" under KEY_RESULT.
            map.put(KEY_RESULT, result ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            map.put("uid",uid);
            reportDataKafka(EVENT_NAME_USERAUTHENTICATION,map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户设置选项点击上报
     *
     * @param uid       开关所在的uid
     * @param type      开关行为  自动翻译1，声音自动播放2，推送3, vip等级4, vip头像5, vip聊天6
     * @param switchs   开关状态
     */
    public static void reportUserSettingClick(String uid, int type, int switchs) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);

            String name = "";
            // Example: type 2 gives "autoplayvoice"; a type outside 1 to 6 sends an empty type
            // string.
            if (type == 1) {
                name = "autotranslation";
            }else if (type ==2){
                name = "autoplayvoice";
            }else if (type == 3){
                name = "push";
            }else if (type ==4){
                name = "viplevel";
            }else if (type ==5){
                name = "vipavatar";
            }else if (type ==6){
                name = "vipchatter";
            }
            map.put("type", name);
            // switchs is sent as the raw int it was given.
            map.put("switch", switchs);
            reportDataKafka(EVENT_NAME_USERSETTINGCLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 长链接连接上报
     *
     * @param status      连接状态  1已连接  -2断开  -1未连接  -3被拒绝  -4服务不可用  -5token错误  -6密钥不匹配  其他连接失败
     * @param sendTime    发送时间
     * @param uid         用户id（我自己）
     */
    public static void reportLongconnection(int source, int status, long sendTime, String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Example: status -4 gives "severdown", while any code not listed, such as 0 or 2,
            // falls through to "connectfail".
            String statename = "";
            if (status == 1){
                statename = "connected";
            }else if (status ==-2){
                statename = "disconnect";
            }else if (status ==-1){
                statename = "unconnected";
            }else if (status ==-3){
                statename =" rejected";
            }else if (status ==-5){
                statename = "tokenincorrect";
            }else if (status ==-6){
                statename = "secretkeymismaych";
            }else if (status ==-4){
                statename  ="severdown";
            }else {
                statename = "connectfail";
            }
            map.put("status", statename);
            map.put("sendtime", sendTime);
            // receivtime is stamped with the device clock when this method runs, so together with
            // sendTime it spans from the caller's send time to this call.
            map.put("receivtime", System.currentTimeMillis());
            map.put("uid", uid);
            reportDataKafka(EVENT_NAME_LONGCONNECTION, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据上报到sdk
     */
    public static void reportDataKafka(String event, Map<String, Object> map) {
        // Every report method ends here; this method has no try/catch of its own, so a direct
        // caller sees any exception the provider throws.
        ReportProvider.reportBusinessDataToKafka(TOPIC,event,map);
    }
}
