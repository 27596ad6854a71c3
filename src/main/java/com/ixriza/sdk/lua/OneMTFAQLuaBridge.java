/*
 * Lua-callable static entry points for the in-game FAQ and support screens, built on the OneMTFAQ
 * API. Most methods read a nested "args" JSON object and need one non-empty string field. They
 * then post the matching OneMTFAQ screen call to the UI thread with the current game activity and
 * return success right away, so the screen opens after the reply. The unread-count method works
 * the other way round: it registers a listener that later pushes each count back into Lua through
 * the shared event callback function. Failures follow the shared helpers: parameter failure for
 * missing fields, crash failure for thrown errors.
 */
package com.ixriza.sdk.lua;

import android.text.TextUtils;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.entry.OneMTFAQ;

import org.json.JSONObject;

public class OneMTFAQLuaBridge {


    // 设置显示未读消息红点数 lua发送消息到java后，然后 java  block方法执行lua 代码
    public static String lua_setUnreadMessageBlock(String json) {
        try {
            // The parsed request is captured by the listener below, so each later callback can
            // carry it back to Lua.
            JSONObject jsonParam = new JSONObject(json);
            OneMTFAQ.setUnreadMessageListener(new OnFAQUnreadMessageCountListener() {
                @Override
                public void onUnreadMessageCountReceived(int count) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("isSuccess", true);
                        // The count is sent as a string, so 3 arrives in Lua as "3", not as a
                        // number.
                        json.put("unreadCount", count + "");

                        // The payload is built from the original request and this result, so the
                        // Lua side can match the callback to its request.
                        String jsonStr = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonParam, json);
                        // Results reach Lua only through this named global function, not through
                        // the return value of the registering call.
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, jsonStr);
                    } catch (Throwable e) {
                        // Errors here are only printed; Lua gets no failure callback for a count
                        // that could not be delivered.
                        e.printStackTrace();
                    }
                }
            });
            // Success here only means the listener was registered; counts arrive later through the
            // callback.
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 展示常用问题列表
    public static String lua_showFAQ(String json) {
        try {
            // The json argument is not read. Screen work is posted to the UI thread, so success is
            // returned before the FAQ screen appears, and a failure while opening it is not
            // reported here.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> OneMTFAQ.showFAQ(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 显示指定的 section
    public static String lua_showFAQSection(String json) {
        try {
            JSONObject jsonParam = new JSONObject(json);
            String args = "";
            if (jsonParam.has("args")) {
                args = jsonParam.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);

            String sectionCode = "";
            if (argsJson.has("sectionCode")) {
                sectionCode = argsJson.getString("sectionCode");
            }

            if (TextUtils.isEmpty(sectionCode)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // The lambda needs an effectively final variable, and sectionCode is reassigned above,
            // so it is copied first.
            String finalSectionCode = sectionCode;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> OneMTFAQ.showFAQSection(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), finalSectionCode));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 展示我的问题列表
    public static String lua_showMyIssues(String json) {
        try {
            JSONObject jsonParam = new JSONObject(json);
            String args = "";
            if (jsonParam.has("args")) {
                args = jsonParam.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);

            String entry = "";
            if (argsJson.has("entry")) {
                entry = argsJson.getString("entry");
            }

            if (TextUtils.isEmpty(entry)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            String finalEntry = entry;
            // As with the other screens, the entry value is only checked to be non-empty and is
            // passed as is to showMyIssues.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> OneMTFAQ.showMyIssues(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), finalEntry));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 显示指定的 single faq
    public static String lua_showSingleFAQ(String json) {
        try {
            JSONObject jsonParam = new JSONObject(json);
            String args = "";
            if (jsonParam.has("args")) {
                args = jsonParam.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);

            String code = "";
            if (argsJson.has("code")) {
                code = argsJson.getString("code");
            }

            if (TextUtils.isEmpty(code)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            String finalCode = code;
            // Success is returned once the call is queued, before OneMTFAQ handles the code.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> OneMTFAQ.showSingleFAQ(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), finalCode));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }


}
