/*
 * Exposes account operations of IxriZaAccount and LoginManager to Lua as static lua_* methods,
 * each taking a JSON string and returning a response string built by the shared Lua bridge helper.
 * Every method wraps its work in a catch-all that prints the stack trace and returns the catch-all
 * failure response. Methods that need arguments read a second JSON string stored under "args" and
 * return the parameter failure response when a required field is missing or empty. Asynchronous
 * outcomes come back separately: per-request listeners send results to the Lua callback function,
 * and the listener installed by lua_setAccountCallBack sends account events to the Lua event
 * function. The static loginInfo, set by lua_login, lets that listener also answer the pending
 * login request, so login events reach Lua only after lua_setAccountCallBack has installed the
 * listener.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.json.JSONObject;

public class IxriZaAccountLuaBridge {

    /**
     * Action codes written under the "action" key of payloads sent to Lua; changing a number
     * changes what the Lua side receives for that event.
     */
    public static final int ACCOUNT_ACTION_LOGIN = 0;

    public static final int ACCOUNT_ACTION_BIND = 1;

    public static final int ACCOUNT_ACTION_RELOAD = 2;

    /**
     * Sent by onUserInfoChanged for every change type it is given, not only for password changes.
     */
    public static final int ACCOUNT_ACTION_UpdatePassword = 3;

    public static final int ACCOUNT_ACTION_LoginFail = 4;

    /**
     * Sent by onHikitsugiLoginFailed, whose payload puts the error fields directly under "data"
     * instead of under "data.error".
     */
    public static final int ACCOUNT_ACTION_HikitsugiLoginFail = 5;

    public static final int ACCOUNT_ACTION_LoginCancel = 6;

    /**
     * Request JSON of the most recent lua_login, assigned only there and never cleared here; while
     * it is non-null, the account listener also reports login success and failure events against
     * it on the callback function.
     */
    public static JSONObject loginInfo;

    /**
     * 获取用户通行证信息
     */
    public static String lua_getUserInfo(final String args) {
        String callJsonStr;
        try {
            // Gson serializes whatever user info the SDK returns; for a null user info Gson
            // produces the string "null", which is still wrapped as a success.
            IxriZaUserInfo userInfo = IxriZaAccount.getUserInfo();
            Gson gson = new Gson();
            String userInfoStr = gson.toJson(userInfo);
            return OneMTSDKLuaJavaBridge.responseSuccess(userInfoStr);
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 检查账号是否已绑定
     */
    public static String lua_isAccountBind(String args) {
        String callJsonStr;
        try {
            boolean isAccountBind = IxriZaAccount.isAccountBound();
            // The boolean is sent as an integer, 1 for bound and 0 for not bound.
            return OneMTSDKLuaJavaBridge.responseSuccess(isAccountBind?1:0);
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 调用 sdk 登陆
     */
    public static String lua_login(String args) {
        String callJsonStr;
        try {
            // Parsing happens before assignment, so invalid JSON throws here, keeps the previous
            // loginInfo and returns the catch-all failure without starting a login.
            loginInfo = new JSONObject(args);
            // The login is posted to the UI thread, so the success returned below only means the
            // request was queued; the real outcome arrives through the listener installed by
            // lua_setAccountCallBack.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                // The activity is looked up when the runnable executes on the UI thread, not when
                // Lua makes the call.
                final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.login(activity);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 执行登录
     */
    public static String lua_loginForClient(String args) {
        String callJsonStr;
        try {
            // Unlike lua_login, this runs on the calling thread, ignores args and leaves loginInfo
            // unchanged.
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            IxriZaAccount.loginForClient(activity);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 账号绑定
     */
    public static String lua_bindWithPlatform(String args) {
        String callJsonStr;
        try {
            // The request itself must be a JSON object; the value under "args" is a JSON string
            // that is parsed again below.
            JSONObject json = new JSONObject(args);
            String argsStr = json.has("args") ? json.getString("args") : "";
            // A missing "args" key becomes an empty string here, so both missing and empty values
            // give the parameter failure response.
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(argsStr);
            String platformStr = argsJson.has("platform") ? argsJson.getString("platform") : "";
            if (TextUtils.isEmpty(platformStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // For example, platform "2" gives 2; a non-numeric value such as "abc" throws
            // NumberFormatException, which is caught below and returns the catch-all failure
            // rather than the parameter failure.
            int platformInt = Integer.parseInt(platformStr);
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            // The bind result is delivered later through this listener, which captures the whole
            // request JSON so the reply can be matched to this call.
            IxriZaAccount.bindWithPlatform(activity, platformInt, new OnUserApiCallbackListener() {
                @Override
                public void onUserActionResult(int errorCode, @Nullable Map<String, Object> data) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("result",errorCode);
                        // Putting null into a JSONObject removes the key, so when the SDK passes
                        // no data the payload holds only "result".
                        resultJson.put("data",data == null ? null : new JSONObject(data));
                        String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        // Errors while building or delivering the reply are printed and swallowed,
                        // so Lua gets no reply for this request in that case.
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, resultString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Success is returned as soon as the bind has been started, before the listener
            // reports its errorCode.
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 登陆通行证
     */
    public static String lua_loginWithPlatform(String args) {
        String callJsonStr;
        try {
            // Parsing and validation match lua_bindWithPlatform: a nested "args" JSON with a
            // numeric "platform" string.
            JSONObject json = new JSONObject(args);
            String argsStr = json.has("args") ? json.getString("args") : "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(argsStr);
            String platformStr = argsJson.has("platform") ? argsJson.getString("platform") : "";
            if (TextUtils.isEmpty(platformStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            int platformInt = Integer.parseInt(platformStr);
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            // This does not update loginInfo; if an earlier lua_login set it, login events caused
            // by this call are also reported against that earlier request by the account listener.
            IxriZaAccount.loginWithPlatform(activity, platformInt, new OnUserApiCallbackListener() {
                @Override
                public void onUserActionResult(int errorCode, @Nullable Map<String, Object> data) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("result",errorCode);
                        // Same result shape as the bind reply: "result" holds errorCode, and
                        // "data" is dropped when the map is null.
                        resultJson.put("data",data == null ? null : new JSONObject(data));
                        String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, resultString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 通行证事件监听
     */
    public static String lua_setAccountCallBack(String args) {
        String callJsonStr;
        try {
            // This request JSON is captured by every event handler below and is the request each
            // event is answered against on the event function.
            JSONObject json = new JSONObject(args);
            // Each handler builds a payload of the form {action, data}; an exception inside a
            // handler is printed and that event is not delivered.
            IxriZaAccount.setOnUserCallbackListener(new OnUserCallbackListener() {
                @Override
                public void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo) {
                    // The original id is sent to Lua under the key "deviceId".
                    String userId = ixriZaUserInfo.getUserId();
                    String deviceId = ixriZaUserInfo.getOriginalId();
                    String authId = ixriZaUserInfo.getAuthId();
                    try{
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("userId",userId);
                        dataJson.put("deviceId",deviceId);
                        dataJson.put("authId",authId);

                        JSONObject resultJson = new JSONObject();
                        resultJson.put("action",ACCOUNT_ACTION_LOGIN);
                        resultJson.put("data",dataJson);
                        // When a lua_login request is pending, the same payload is sent twice in
                        // order: first to the callback function against loginInfo, then to the
                        // event function against this request.
                        if (loginInfo != null){
                            String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(loginInfo,resultJson);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc,resultString);
                        }
                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                       e.printStackTrace();
                    }
                }

                @Override
                public void onUserLoginFailed(String s, String s1) {
                    try{
                        JSONObject errJson = new JSONObject();
                        // Here errorCode and errorMsg are strings, nested as data.error, unlike
                        // the Hikitsugi failure, which sends an integer code directly under data.
                        errJson.put("errorCode",s);
                        errJson.put("errorMsg",s1);

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("error",errJson);

                        JSONObject resultJson = new JSONObject();
                        resultJson.put("action",ACCOUNT_ACTION_LoginFail);
                        resultJson.put("data",dataJson);

                        // As with success, a pending lua_login request also receives the failure
                        // before the event function does.
                        if (loginInfo != null){
                            String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(loginInfo,resultJson);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc,resultString);
                        }

                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUserReload() {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("action",ACCOUNT_ACTION_RELOAD);
                        // Reload carries an empty string as data and goes only to the event
                        // function, never to the loginInfo request.
                        resultJson.put("data","");
                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUserInfoChanged(int i, IxriZaUserInfo ixriZaUserInfo) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("action",ACCOUNT_ACTION_UpdatePassword);
                        resultJson.put("data","");
                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUserBound(int resultCode) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("action",ACCOUNT_ACTION_BIND);

                        JSONObject dataJson = new JSONObject();
                        // The value the SDK passes as resultCode is sent under the key "platform".
                        dataJson.put("platform",resultCode);
                        resultJson.put("data",dataJson);

                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHikitsugiLoginFailed(int errorCode, String errorMsg) {
                    try{
                        JSONObject errJson = new JSONObject();
                        errJson.put("errorCode",errorCode);
                        errJson.put("errorMsg",errorMsg);

                        JSONObject dataJson = new JSONObject();
                        // dataJson here is the top-level payload: for example errorCode 7 gives
                        // {action:5, data:{errorCode:7, errorMsg:...}}.
                        dataJson.put("action",ACCOUNT_ACTION_HikitsugiLoginFail);
                        dataJson.put("data",errJson);

                        // Hikitsugi login failures are also reported to a pending lua_login
                        // request before the event function.
                        if (loginInfo != null){
                            String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(loginInfo,dataJson);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc,resultString);
                        }

                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, dataJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUserLoginCancel() {
                    try{
                        JSONObject resultJson = new JSONObject();
                        // Cancel goes only to the event function, so a pending lua_login request
                        // receives no reply on cancel.
                        resultJson.put("action",ACCOUNT_ACTION_LoginCancel);
                        resultJson.put("data","");
                        String json_str = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, json_str);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Success means only that the listener was installed; events arrive later on the event
            // function.
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 获取账号绑定状态
     */
    public static String lua_getAccountBindStatus(String args) {
        String callJsonStr;
        try {
            // Validation of "args" and "platform" matches the other platform methods, but the
            // platform string is mapped here instead of being parsed as an integer.
            JSONObject json = new JSONObject(args);
            String argsStr = json.has("args") ? json.getString("args") : "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(argsStr);
            String platformStr = argsJson.has("platform") ? argsJson.getString("platform") : "";
            if (TextUtils.isEmpty(platformStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            IxriZaAccount.IxriZaUserPlatform omtUserPlatform;
            // Codes are compared as exact strings: "0" maps to EMAIL and "10" to GOOGLE, while
            // "02" or " 2" do not match.
            if (platformStr.equals("0")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.EMAIL;
            } else if (platformStr.equals("2")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.FACEBOOK;
            } else if (platformStr.equals("3")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.WECHAT;
            } else if (platformStr.equals("4")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.QQ;
            } else if (platformStr.equals("5")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.TWITTER;
            } else if (platformStr.equals("6")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.HIKITSUGI;
            } else if (platformStr.equals("10")) {
                omtUserPlatform = IxriZaAccount.IxriZaUserPlatform.GOOGLE;
            } else {
                // Codes without a mapping, such as "1" or "7", give the parameter failure
                // response.
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            boolean isBind = IxriZaAccount.getUserBindStatus(omtUserPlatform);
            // The bind status is returned synchronously as 1 or 0, unlike the bind and login
            // calls, which reply through a listener.
            return OneMTSDKLuaJavaBridge.responseSuccess(isBind?1:0);
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示绑定账号界面
     */
    public static String lua_showBindAccountView(String args) {
        String callJsonStr;
        try {
            // The view is opened on the UI thread, so success is returned before it appears and no
            // result is sent back to Lua.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                IxriZaAccount.showBindAccountView(activity);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示删除账户提示弹窗
     */
    public static String lua_showAccountDeletedHintDialog(String args) {
        String callJsonStr;
        try {
            // This dialog is requested directly on the calling thread, without posting to the UI
            // thread as the other show methods do.
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            IxriZaAccount.showAccountDeletedHintDialog(activity);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示游戏账号切换界面
     */
    public static String lua_showSwitchAccountView(String args) {
        String callJsonStr;
        try {
            // Same pattern as lua_showBindAccountView: the view is posted to the UI thread and no
            // result is reported.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                IxriZaAccount.showSwitchAccountView(activity);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示开启新游戏界面
     */
    public static String lua_showStartNewGameView(String args) {
        String callJsonStr;
        try {
            // Posted to the UI thread with the activity looked up when it runs; success is
            // returned at once.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                IxriZaAccount.showStartNewGameView(activity);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示用户中心界面
     */
    public static String lua_showUserCenter(String args) {
        String callJsonStr;
        try {
            // Success is returned before the user center opens; nothing is reported back to Lua
            // afterwards.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                IxriZaAccount.showUserCenter(activity);
            });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 显示用户迁移界面
     * @param args 参数: openScenes
     */
    public static String lua_showHikitsugiManageView(String args) {
        String callJsonStr;
        try {
            JSONObject json = new JSONObject(args);
            String argsStr = json.has("args") ? json.getString("args") : "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(argsStr);
            // openScenes is required; without it the parameter failure response is returned and
            // nothing is posted.
            if (argsJson.has("openScenes")) {
                // getInt throws for a non-numeric value, which is caught below and returns the
                // catch-all failure.
                final int openScenes = argsJson.getInt("openScenes");
                OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                    // Uses the game activity from IxriZaCore, not the Cocos2dx activity. If it is
                    // not a FragmentActivity, nothing is shown, though success was already returned.
                    Activity activity = IxriZaCore.getGameActivity();
                    if (activity instanceof FragmentActivity) {
                        IxriZaAccount.showHikitsugiManageView((FragmentActivity) activity,openScenes);
                    }
                });
                return OneMTSDKLuaJavaBridge.responseSuccess("");
            } else {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 游客注册
     */
    public static String lua_visitorRegister(final String args) {
        String callJsonStr;
        try {
            // args must be a JSON object even though no field is read; invalid JSON returns the
            // catch-all failure before registration starts.
            JSONObject json = new JSONObject(args);
            OnUserApiCallbackListener listener = new OnUserApiCallbackListener() {
                @Override
                public void onUserActionResult(int errorCode, @Nullable Map<String, Object> data) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("result",errorCode);
                        // null data removes the key, so the reply then holds only "result".
                        resultJson.put("data",data == null ? null : new JSONObject(data));

                        String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json,resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc,resultString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registration starts on the calling thread, and its result arrives later through the
            // listener built above.
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            IxriZaAccount.visitorRegister(activity, listener);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }

    /**
     * 游客登录
     */
    public static String lua_visitorLogin(final String args) {
        String callJsonStr;
        try {
            // As in lua_visitorRegister, the request JSON is needed only so the reply can be
            // matched to this call.
            JSONObject json = new JSONObject(args);
            OnUserApiCallbackListener listener = new OnUserApiCallbackListener() {
                @Override
                public void onUserActionResult(int errorCode, @Nullable Map<String, Object> data) {
                    try{
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("result",errorCode);
                        resultJson.put("data",data == null ? null : new JSONObject(data));

                        String resultString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json,resultJson);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc,resultString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            // Runs on the calling thread and does not set loginInfo; the listener delivers the
            // errorCode and data to the callback function.
            IxriZaAccount.visitorLogin(activity, listener);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            callJsonStr = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return callJsonStr;
    }
}
