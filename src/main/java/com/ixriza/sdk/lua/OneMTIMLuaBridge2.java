/*
 * Lua-callable static entry points for the in-game chat (IM) module. These methods start the IM
 * SDK, show, hide or destroy the chat fragments, open a list, single or group chat, open the share
 * picker, and send parsed message content back to the SDK. UI work is posted to ChatManager's main
 * handler, so most methods return before the UI changes and report only errors thrown while
 * parsing or posting. Requests use the same shape as the other bridges: an outer JSON object whose
 * "args" field holds the real arguments. This class keeps its own response helpers and failure
 * messages instead of the shared bridge's.
 */
package com.ixriza.sdk.lua;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;

import game.host.ui.GameActivity;

import org.json.JSONObject;

public class OneMTIMLuaBridge2 {

    /**
     * Chat screen kinds read from "chatUIType"; any value other than SINGLE or GROUP, including
     * one not listed here, opens the conversation list.
     */
    public static final int CHATUI_TYPE_LIST = 0;
    public static final int CHATUI_TYPE_SINGLE = 1;
    public static final int CHATUI_TYPE_GROUP = 2;

    /**
     * Failure messages passed to responseFail: Cash for thrown errors, Parameters for missing or
     * empty arguments.
     */
    public static String OMTResponseFailCash = "It's crash";
    public static String OMTResponseFailParameters = "Invalid parameter";

    public static final String samplePackageName = "com.ixriza.sdk.sample";

    public static String responseSuccess(Object param) {
        return "";
    }

    public static String responseFail(String str) {
        return "";
    }

    public static String lua_init (String json) {
        // The package name decides whether the IM SDK is started at all; in the sample package
        // this method returns success without starting it.
        String packageName = AppUtil.getPackageName(IxriZaCore.getApplication());
        //当前demo不进行im初始化
        if (!TextUtils.equals(samplePackageName, packageName)) {
            try {
                // Init callbacks are empty, so an init failure is never reported to Lua. An
                // error thrown by initIM returns the crash response.
                OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFailure(String rcode, String rtext) {

                    }
                }, new OneMTIMSDK.IMCallback() {
                    @Override
                    public void onUnreadCountChange(JSONObject jsonParam) {

                    }

                    @Override
                    public void onUIChanged(boolean enable) {

                    }

                    @Override
                    public void onLatestMessages(JSONObject jsonParam) {

                    }

                    @Override
                    public void onParseMsgContent(JSONObject jsonParam) {

                    }

                    @Override
                    public void onMessageItemClick(JSONObject jsonParam) {

                    }

                    @Override
                    public void onPortraitClick(JSONObject jsonParam) {

                    }

                    @Override
                    public void onUnreadMessageCount(JSONObject jsonParam) {

                    }

                    @Override
                    public void onConversationAdded(JSONObject jsonParam) {

                    }

                    @Override
                    public void onConversationSwitched(JSONObject jsonParam) {

                    }

                    @Override
                    public void onConversationRemoved(JSONObject jsonParam) {

                    }
                });
            } catch (Throwable e) {
                // Printed and reported to Lua as a crash.
                e.printStackTrace();
                return responseFail(OMTResponseFailCash);
            }
        }
        return responseSuccess("");
    }

    public static String lua_setChatUIStatus(String json) {
        try {
            // Same two-step parsing as the other methods: the outer request, then its "args"
            // object.
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String show = "";
            if (argsJson.has("status")) {
                show = argsJson.getString("status");
            }
            if (TextUtils.isEmpty(show)) {
                return responseFail(OMTResponseFailParameters);
            }
            String show_str = show;
            // Showing or hiding fragments runs later on the main handler, so success here means
            // only that the request was queued.
            ChatManager.Instance().getMainHandler().post(() -> {
                try {
                    // Only "show" and "hidden" do anything; any other non-empty status still gets
                    // a success reply but changes nothing.
                    if(TextUtils.equals(show_str, "show")) {
                        IMIntentUtil.showAllIMFragment((GameActivity) IxriZaCore.getGameActivity());
                    } else if(TextUtils.equals(show_str, "hidden")){
                        IMIntentUtil.hideAllIMFragment((GameActivity) IxriZaCore.getGameActivity());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_destroyChatUI(String json) {
        // The json argument is not read and success is always returned; an error while destroying
        // the fragments is only printed on the main thread.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.destroyAllUIFragment((GameActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        return responseSuccess("");
    }

    public static String lua_startChatUI(String json) {
        try {
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            // Without "chatUIType" the list view opens, and then an empty targetId is never used.
            int chatUIType = CHATUI_TYPE_LIST;
            if (argsJson.has("chatUIType")) {
                chatUIType = argsJson.getInt("chatUIType");
            }
            String targetId = "";
            if (argsJson.has("targetId")) {
                targetId = argsJson.getString("targetId");
            }
            // shareMessage reports false only when an error is thrown at once, so here it becomes
            // the crash response.
            if (!shareMessage(chatUIType, targetId, null)) {
                return responseFail(OMTResponseFailCash);
            }
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Variant for callers that pass typed arguments directly; the boolean result is dropped, so
     * this caller cannot see a failure.
     */
    public static void lua_shareMessage(int chatUIType, String targetId, String message) {
        shareMessage(chatUIType, targetId, message);
    }

    private static boolean shareMessage(int chatUIType, String targetId, String message) {
        try {
            // Single and group chats use the same proxy call; the type is passed as its decimal
            // string, so "1" or "2", with the target id and an optional message (null when called
            // from lua_startChatUI).
            if (chatUIType == CHATUI_TYPE_SINGLE) {
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, message);
            } else if (chatUIType == CHATUI_TYPE_GROUP) {
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, message);
            } else {
                // The list view is opened through the main handler, so this branch returns true
                // before it appears.
                ChatManager.Instance().getMainHandler().post(() -> {
                    IMLuaBridgeProxy.gotoIMFragment(null);
                });
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String lua_shareChatUI(String json, IShareMessageCallBack callback) {
        try {
            // 仅校验参数是否为合法 JSON
            new JSONObject(json);
            ChatManager.Instance().getMainHandler().post(() -> {
                try {
                    GameActivity gameActivity = (GameActivity) IxriZaCore.getGameActivity();
                    Bundle bundle = new Bundle();
                    // The callback is wrapped in CallBack so it can be stored in the Bundle with
                    // putParcelable and passed to the share selection fragment.
                    CallBack shareCallback = new CallBack(callback);
                    bundle.putParcelable("callback", shareCallback);

                    // This runs on the main handler, so the share screen opens after this method
                    // has returned success.
                    IMIntentUtil.startShareSelectListFragment(gameActivity,bundle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail("");
        }
    }

    public static String lua_parsedMessageContent(String json) {
        try {
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
			// 解析字符串
            String messageUid = "";
            if (argsJson.has("messageUid")) {
                messageUid = argsJson.getString("messageUid");
            }
            // Both messageUid and showContent are required; status is optional and defaults to 0.
            if (TextUtils.isEmpty(messageUid)) {
                return responseFail(OMTResponseFailParameters);
            }

            String showContent = "";
            if (argsJson.has("showContent")) {
                showContent = argsJson.getString("showContent");
            }
            if (TextUtils.isEmpty(showContent)) {
                return responseFail(OMTResponseFailParameters);
            }
            int errorCode = 0;
            if (argsJson.has("status")) {
                errorCode = argsJson.getInt("status");
            }
			// The uid is split on "_", so "room7_1024" gives target "room7" and number 1024. A uid
			// with no "_" makes arr[1] throw, and a non-numeric second part makes Long.valueOf
			// throw; either one returns the crash response.
			String[] arr = messageUid.split("_");
            // Only the first two parts are used, so "a_5_x" is handled like "a_5".
            OneMTIMSDK.parseMsgContentCallBack(arr[0],Long.valueOf(arr[1]),showContent,errorCode);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_registerUnreadMessageCountCallback(String json) {
        try {
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_registerLatestMessagesCallback(String json) {
        try {
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_registerParseMessageContentCallback(String json) {
        try {
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_registerPortraitCallback(String json) {
        try {
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    public static String lua_registerDidSelectMessageItemCallback(String json) {
        try {
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

}
