/*
 * Sends a message report to the report endpoint and turns the HTTP outcome into calls on the
 * caller's callback. Both overloads build a business map of messageId, packageName, bizType and
 * targetId, sign it through RequestMapFactory.genMap and post it with OKHttpHelper. They differ in
 * how bizType is derived: from a numeric conversation type, or from the group's text-voice level
 * extra. A successful report also records the current time in ServerTimeManager.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportApi {

    /**
     * Takes the conversation type as its int value and uses the application from CommonUtil
     * instead of a passed context.
     */
    public static void report(String target, int type, long messageUid, final Callback callback) {
        Map<String, Object> businessMap = new HashMap<>();
        String packageName = CommonUtil.INSTANCE.getApplication().getPackageName();
        businessMap.put("messageId", messageUid);
        businessMap.put("packageName", packageName);
        // Example: a type equal to Conversation.ConversationType.Group.getValue() sends "group";
        // every other value sends "private".
        businessMap.put("bizType", type == Conversation.ConversationType.Group.getValue() ? "group" : "private");
        businessMap.put("targetId", target);
        final String paraString = RequestMapFactory.genMap(CommonUtil.INSTANCE.getApplication(), businessMap);
        OKHttpHelper.post(ApiConstants.API_REPORT, paraString, new Callback<HttpResult>() {

            @Override
            public void onServerFailure(String errorCode, String errorMsg) {
                // http 错误的业务处理
                if(callback != null){
                    // HTTP-level and network failures both reach the caller as onFailure, so the
                    // callback cannot tell them apart.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // 网络错误异常信息的处理
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override public void onSuccess(HttpResult httpResult) {
                // A null result produces no callback at all.
                if (httpResult != null) {
                    if (httpResult.isSuccess()) {
                        // The last-report time is updated only for a response flagged successful,
                        // before the callback runs.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        if (callback != null) {
                            // The success payload is a plain Object; the response body is not
                            // parsed.
                            callback.onSuccess(new Object());
                        }
                    } else {
                        if (callback != null) {
                            // A response that is not successful passes the server's return code
                            // and message through unchanged.
                            callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                        }
                    }
                }
            }
        });
    }


    /**
     * 举报，请使用这个
     * @param context 应用上下文
     * @param messageUid 需要举报的消息id
     * @param callback 业务回调，如果需要，请自行提供
     */
    public static void report(Context context, Conversation conversation, long messageUid, final Callback callback) {
        Map<String, Object> businessMap = new HashMap<>();

        String packageName = context.getApplicationContext().getPackageName();

        businessMap.put("messageId", messageUid);
        businessMap.put("packageName", packageName);

        String target = "";
        String type = "";
        // Group chats take bizType from the group info's text-voice level extra, and send an empty
        // bizType when the group has none.
        if(conversation.type == Conversation.ConversationType.Group) {
            // 群聊
            GroupTextVoiceLevelExtra groupTextVoiceLevelExtra = ChatManager.Instance()
                    .getGroupInfo(conversation.target, false)
                    .groupTextVoiceLevelExtra;
            if(groupTextVoiceLevelExtra != null) {
                type = groupTextVoiceLevelExtra.bizType;
            } else {
                type = "";
            }
            target = conversation.target;
        } else {
            // For non-group conversations the conversation target is sent as well.
            target = conversation.target;
            // Every non-group conversation type is labelled "private".
            type = "private";
        }

        businessMap.put("bizType", type);
        businessMap.put("targetId", target);

        // Business fields are signed together with the common parameters, with context supplying
        // the package and device identifiers.
        String paraString = RequestMapFactory.genMap(context, businessMap);
        OKHttpHelper.post(ApiConstants.API_REPORT, paraString, new Callback<HttpResult>() {

            @Override
            public void onServerFailure(String errorCode, String errorMsg) {
                // http 错误的业务处理
                if(callback != null){
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // 网络错误异常信息的处理
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override public void onSuccess(HttpResult httpResult) {
                if (httpResult != null) {
                    if (httpResult.isSuccess()) {
                        // Callback handling matches the int-typed overload: the time is recorded
                        // and a plain Object is delivered only on a successful response.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        if (callback != null) {
                            callback.onSuccess(new Object());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                        }
                    }
                }
            }
        });
    }
}
