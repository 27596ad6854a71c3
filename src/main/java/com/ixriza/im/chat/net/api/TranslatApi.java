/*
 * Asks the translate endpoint to translate a set of messages in a conversation and delivers the
 * parsed TranslationResult through the callback. The request carries the message ids, a bizType
 * and the target id, signed through RequestMapFactory.genMap. The response payload is URL-decoded
 * and parsed with Gson.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatApi {

    /**
     * messageUids must be non-null, since its List.toString form is sent; two ids give, for
     * example, "[101, 102]".
     */
    public static void transientd(Context context, String target, Conversation conversation, List<Long> messageUids, final Callback<TranslationResult> callback) {
        Map<String, Object> businessMap = new HashMap<>();
        businessMap.put("messageIds", messageUids.toString());
        // 发送到服务器的消息
        String bizType = "private"; // 群聊：groupinfo.textVoiceLevelExtra.bizType， 私聊 private
        // For group chats the passed target is replaced by the conversation target, and bizType
        // comes from the group's text-voice level extra, or "" when it has none. Other
        // conversations, and a null one, keep "private" and the given target.
        if (conversation != null && conversation.type == Conversation.ConversationType.Group) {
            // 群聊
            target = conversation.target;
            GroupTextVoiceLevelExtra groupTextVoiceLevelExtra = ChatManager.Instance().getGroupInfo(conversation.target, false).groupTextVoiceLevelExtra;
            bizType = groupTextVoiceLevelExtra != null ? groupTextVoiceLevelExtra.bizType : "";
        }

        businessMap.put("bizType", bizType);
        businessMap.put("targetId", target);
        final String paraString = RequestMapFactory.genMap(context, businessMap);
        OKHttpHelper.post(ApiConstants.API_TRANSLATE, paraString, new Callback<HttpResult>() {

            @Override
            public void onServerFailure(String errorCode, String errorMsg) {
                // http 错误的业务处理
                if (callback != null) {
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

            @Override
            public void onSuccess(HttpResult httpResult) {
                // Any non-null response is treated as carrying a payload to parse; a null one
                // produces no callback.
                if (httpResult != null) {
                    try {
                        String str = httpResult.getRspData();
                        // An empty payload parses to null and is reported as the "-3" server
                        // failure below.
                        String rspData = TextUtils.isEmpty(str) ? "" : URLDecoder.decode(str, "UTF-8");
                        TranslationResult result = new Gson().fromJson(rspData, TranslationResult.class);
                        if (result != null) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                // Parsing problems reach the caller as onServerFailure, while HTTP
                                // and network errors above arrive as onFailure.
                                callback.onServerFailure("-3", "server back TranslationResult string exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onServerFailure("-3", "server back TranslationResult string exception");
                        }
                    }
                }
            }
        });
    }
}
