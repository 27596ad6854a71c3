/*
 * Exposes device, network and in-game support features to Lua as static entry points that take a
 * string and return a string. Every lua_ method wraps its work in a try block. It returns the text
 * from responseSuccess, or from responseFail with OMTResponseFailCash when anything throws, or
 * with OMTResponseFailParameters when a required argument is absent or empty. Listener setters
 * parse the Lua request JSON once and keep it in the listener. On each later event they merge it
 * with a result object through reBackLuaJsonArgs and push the text to the Lua global named by
 * OMTSDK2LuaEventCallBackFunc. View-opening calls post their work through runOnUiThread, and the
 * returned text does not report how that work went.
 */
package com.ixriza.sdk.lua;

import android.text.TextUtils;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.entry.IxriZaSupport;

import org.json.JSONObject;

public class IxriZaSupportLuaBridge {
    public static final String TAG = "IxriZaSupportLuaBridge";
    /**
     * 网络状态变化监听 lua调用
     */
    public static String lua_setReachabilityStatusChangeBlock(String luaJson) {
        try {
            // The request is parsed before registering, so malformed JSON yields the failure
            // response and no listener is installed; the parsed object is captured so each event
            // can echo it back to Lua.
            final JSONObject json = new JSONObject(luaJson);
            IxriZaSupport.registerNetworkStatusChangeListener(new NetworkStatusChangeListener() {
                @Override
                public void onNetworkStatusChanged(int networkStatus) {
                    // Errors while building or delivering an event are printed and swallowed here,
                    // so they never reach the code that fires the listener.
                    try {
                        JSONObject reslut = new JSONObject();
                        // For a status of 1 the result object is {"networkStatus":1}.
                        reslut.put("networkStatus", networkStatus);
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, reslut);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_unRegisterReachabilityStatusChangeBlock(String data) {
        // The data argument is ignored, and the returned success does not reflect whether the
        // posted removal has run.
        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                IxriZaSupport.unRegisterNetworkStatusChangeListener();
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * 获取当前的网络状态 lua调用
     */
    public static String lua_getCurrentReachabilityStatus(String data){
        try {
            // Whatever getNetworkStatus returns is handed straight to responseSuccess, with no
            // thread hop; a throw surfaces as the generic failure response.
            return OneMTSDKLuaJavaBridge.responseSuccess(IxriZaSupport.getNetworkStatus());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getDeviceId(String data){
        try {
            // Same pattern as the status query: the value is returned directly, on the calling
            // thread.
            return OneMTSDKLuaJavaBridge.responseSuccess(IxriZaSupport.getDeviceId());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getDeviceLanguage(String data){
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(IxriZaSupport.getDeviceLanguage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_setEventNoticeUnreadMessageBlock(String luaJson){
        try {
            // Parsed before registering, as in the network listener, so bad JSON fails here and no
            // listener is set.
            final JSONObject json = new JSONObject(luaJson);
            IxriZaSupport.setEventNoticeUnreadMessageListener(new OnEventNoticeUnreadMessageCountListener() {
                @Override
                public void onUnreadMessageCountReceived(int count) {
                    try {
                        JSONObject result = new JSONObject();
                        // isSuccess is always true, since this callback only runs when a count
                        // arrives.
                        result.put("isSuccess", true);
                        // The count is sent as a string, so 5 becomes "5", not the number 5.
                        result.put("unreadCount", count+"");
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_setGameSupportCallback(String luaJson){
        try {
            // One parsed request is shared by both callbacks below, so every game action and BGM
            // event reaches Lua with the same echoed context; Lua tells them apart by the action
            // code.
            final JSONObject json = new JSONObject(luaJson);
            GameActionCallback gameActionCallback = new GameActionCallback() {
                @Override
                public void action(GameSupportAction action) {
                    try {
                        JSONObject result = new JSONObject();
                        // Menu actions map to codes 0 to 3; any other enum value leaves result
                        // empty and still sends an event with no action key.
                        if (action == GameSupportAction.OpenGameMall) {
                            result.put("action", 0);
                        } else if (action == GameSupportAction.OpenEventCenter) {
                            result.put("action", 1);
                        } else if (action == GameSupportAction.OpenInfoCenter) {
                            result.put("action", 2);
                        } else if (action == GameSupportAction.OpenMailList) {
                            result.put("action", 3);
                        }
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            GameBgmCallback gameBgmCallback = new GameBgmCallback() {

                @Override
                public void onResume() {
                    try {
                        JSONObject result = new JSONObject();
                        // BGM codes are kept apart from the menu codes: resume is 8 and pause is
                        // 7, so a Lua handler can switch on one field.
                        result.put("action", 8);
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPause() {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("action", 7);
                        String luaString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, luaString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            // The BGM callback is registered first; if that call throws, the action callback is
            // never set and the failure response is returned.
            IxriZaSupport.registerGameBgmCallback(gameBgmCallback);
            IxriZaSupport.setGameSupportActionCallback(gameActionCallback);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_showQuestionNaireView(String luaJson){
        try {
            // args arrives as JSON text nested inside the request, for example
            // {"args":"{\"url\":\"...\"}"}, so it is parsed a second time below.
            final JSONObject json = new JSONObject(luaJson);
            String args = "";
            if (json.has("args")) {
                args = json.getString("args");
            }
            // A missing or empty args field is rejected up front with the parameters failure
            // rather than the generic one.
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String url = "";
            if (argsJson.has("url")) {
                url = argsJson.getString("url");
            }
            if (TextUtils.isEmpty(url)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // url is reassigned above, so a final copy is needed for the lambda to capture it.
            final String finalUrl = url;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                // The activity is looked up inside the posted work, so it is the one current when
                // that work runs, not when the request arrived.
                IxriZaSupport.showQuestionnaireView(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), finalUrl);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_showEventNoticeView(String luaJson){
        try {
            // luaJson is ignored; the only input is the activity looked up inside the posted work.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                IxriZaSupport.showEventNoticeView(OneMTSDKLuaJavaBridge.getCocos2dxActivity());
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_showH5Page(String luaJson){
        // Validation matches lua_showQuestionNaireView: args must be non-empty JSON text holding a
        // non-empty url.
        try {
            final JSONObject json = new JSONObject(luaJson);
            String args = "";
            if (json.has("args")) {
                args = json.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String url = "";
            if (argsJson.has("url")) {
                url = argsJson.getString("url");
            }
            if (TextUtils.isEmpty(url)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            final String finalUrl = url;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                // Unlike the questionnaire, only the URL is passed here, with no activity.
                IxriZaSupport.showH5Page(finalUrl);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_showLotteryViewWithPlayerId(String luaJson){
        try {
            final JSONObject json = new JSONObject(luaJson);
            String args = "";
            if (json.has("args")) {
                args = json.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String codes = "";
            if (argsJson.has("codes")) {
                codes = argsJson.getString("codes");
            }
            // codes is the one required field; playerName, playerId and serverId fall back to ""
            // when absent and are passed on unchecked.
            if (TextUtils.isEmpty(codes)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            String playerName = "";
            if (argsJson.has("playerName")) {
                playerName = argsJson.getString("playerName");
            }
            String playerId = "";
            if (argsJson.has("playerId")) {
                playerId = argsJson.getString("playerId");
            }
            String serverId = "";
            if (argsJson.has("serverId")) {
                serverId = argsJson.getString("serverId");
            }
            // Final copies let the lambda capture values that were reassigned above.
            final String finalCodes = codes;
            final String name = playerName;
            final String finalPlayerId = playerId;
            final String finalServerId = serverId;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                // The argument order differs from the order they were read: name, player ID,
                // server ID, then codes.
                IxriZaSupport.showLotteryView(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), name, finalPlayerId, finalServerId, finalCodes);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
