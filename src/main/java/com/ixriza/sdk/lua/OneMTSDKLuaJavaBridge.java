/*
 * Holds the Cocos2d-x activity that init stores and routes work to that activity's threads. Share
 * requests are posted to the UI thread, and replies go to a Lua global function on the GL thread.
 * Replies echo the request's name and session and carry the result in args, while synchronous
 * answers use a code 200 or code 0 envelope.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * 现有的 Android 版本 lua 回调java 接口json格式
 * 1.调用的方法名字：name
 * 2.带的参数：args
 * 3.回调标识：session
 * <p>
 * Lua 接到的json格式 {name=func_name,args='',session=session}
 */
public class OneMTSDKLuaJavaBridge {
    /**
     * Stays null until init runs. runOnUiThread works without it, but
     * callLuaGlobalFunctionWithString needs it to be set.
     */
    public static Cocos2dxActivity instance;
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    public static String OMTSDK2LuaCallBackFunc = "OMTSDK2LuaCallBackFunc";         //ixrizaSDK 在lua中全局callback 的
    public static String OMTSDK2LuaEventCallBackFunc = "OMTSDK2LuaEventCallBackFunc";//ixrizaSDK event回调callback

    public static String OMTResponseFailParameters = "Invalid parameter";
    public static String OMTResponseFailCash = "It's crash";


    public static Activity getCocos2dxActivity() {
        return instance;
    }

    public static void init(Cocos2dxActivity activity) {
        instance = activity;
    }

    /**
     * 处理后返回的json  明确这个接口能接受一个字符串
     */
    public static String reBackLuaJsonArgs(JSONObject curJsonObj, String backJsonArgs) {
        // Both gets run before any put, so a request missing name or session yields "{}" rather
        // than a partial envelope; the error is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            String curFuncName = curJsonObj.getString("name");
            String curSession = curJsonObj.getString("session");
            jsonObject.put("name", curFuncName);
            jsonObject.put("session", curSession);
            jsonObject.put("args", backJsonArgs);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 处理后返回的json  明确这个接口能接受make json object
     */
    public static String reBackLuaJsonArgs(JSONObject curJsonObj, JSONObject backJsonArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            String curFuncName = curJsonObj.getString("name");
            String curSession = curJsonObj.getString("session");
            jsonObject.put("name", curFuncName);
            jsonObject.put("session", curSession);
            // The result object is stored as its JSON text, so Lua receives args as a string that
            // it must decode a second time.
            jsonObject.put("args", backJsonArgs.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static void callLuaGlobalFunctionWithString(final String luaFunctionName, final String value) {
        // The Lua call is queued to the GL thread and happens after this method returns.
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
            }
        });
    }

    public static void runOnUiThread(Runnable action) {
        if(instance != null){
            instance.runOnUiThread(action);
        } else {
            // Without an activity, the action is posted to the main looper, which runs on the same
            // UI thread.
            sHandler.post(action);
        }
    }


    public static String responseFail(String failMsg){
        try {
            JSONObject jsonObject = new JSONObject();
            // Failure is marked with code 0 and the message text. If building the JSON fails, an
            // empty string is returned.
            jsonObject.put("code",0);
            jsonObject.put("message",failMsg);
            return jsonObject.toString();
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }

    public static String responseSuccess(Object msg){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",200);
            jsonObject.put("message","success");
            // msg is stored as given. The share methods pass "", so their data field is an empty
            // string.
            jsonObject.put("data",msg);
            return jsonObject.toString();
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }
}
