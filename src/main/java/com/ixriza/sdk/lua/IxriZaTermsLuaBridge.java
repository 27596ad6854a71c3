/*
 * Shows and hides the policy terms screen for Lua, returning the response text at once and
 * reporting the user's choice later. lua_showPolicyTerms builds a callback that, on accept or
 * refuse, parses the original request and merges an isAgree flag into it via reBackLuaJsonArgs. It
 * then calls the Lua global named by OMTSDK2LuaCallBackFunc rather than the event one.
 */
package com.ixriza.sdk.lua;

import com.ixriza.sdk.terms.IxriZaTerms;
import com.ixriza.sdk.terms.ResultCallback;

import org.json.JSONObject;

public class IxriZaTermsLuaBridge {

    public static String lua_showPolicyTerms(final String luaJson) {
        try {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onAccept() {
                    try {
                        // The request is parsed only when the user answers, so malformed JSON does
                        // not fail the show call; the error is printed here and Lua gets no reply.
                        JSONObject json = new JSONObject(luaJson);
                        JSONObject result = new JSONObject();
                        result.put("isAgree", true);
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRefuse() {
                    try {
                        JSONObject json = new JSONObject(luaJson);
                        JSONObject result = new JSONObject();
                        // Refusal sends {"isAgree":false}, mirroring acceptance with true.
                        result.put("isAgree", false);
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            // The returned success does not report whether the terms view actually appeared.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaTerms.showPolicyTerms(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), callback));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_hidePolicyTerms(final String luaJson) {
        try {
            // luaJson is ignored; hiding takes no arguments and sends nothing back to Lua.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaTerms.hidePolicyTerms());
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
