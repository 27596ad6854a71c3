/*
 * Lua-callable static entry points that forward game data to Firebase Crashlytics: log
 * breadcrumbs, custom keys, the user id, and Lua script errors recorded as non-fatal exceptions.
 * Every method takes a JSON request whose "args" field holds a second JSON object with the real
 * arguments. Each method parses both layers and checks the required fields before it touches
 * Crashlytics. It replies through the shared OneMTSDKLuaJavaBridge response helpers. A missing or
 * empty field gives the parameter failure, and any thrown error gives the crash failure.
 */
package com.ixriza.sdk.lua;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxriZaCrashFirebaseLuaBridge {

    // 上报log
    public static String lua_reportLog(String json) {
        try {
            // The request is parsed in two steps: the outer object only carries "args", whose
            // value is parsed again below as its own JSON object.
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            // args starts as "", so an absent "args" key and an empty one both end up in this
            // parameter failure.
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String log_msg = "";
            if (argsJson.has("log")) {
                log_msg = argsJson.getString("log");
            }
            if (TextUtils.isEmpty(log_msg)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // Crashlytics keeps these messages and sends them with the next crash or recorded
            // exception, not as reports of their own.
            FirebaseCrashlytics.getInstance().log(log_msg);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 设置自定义键值
    public static String  lua_reportErrSupport(String json){
        try {
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);

            String key = "";
            if (argsJson.has("key")) {
                key = argsJson.getString("key");
            }
            String val = "";
            if (argsJson.has("val")) {
                val = argsJson.getString("val");
            }
            // Both key and val must be non-empty; if either is missing, no key is set.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            FirebaseCrashlytics.getInstance().setCustomKey(key, val);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    // 上报lua错误
    public static String lua_reportLuaError(String json) {
        try {
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);

            String errHead = "";
            if (argsJson.has("errHead")) {
                errHead = argsJson.getString("errHead");
            }
            // errStack is required: without it getJSONArray throws and the catch returns the crash
            // response, not the parameter one.
            JSONArray  errStackArray = argsJson.getJSONArray("errStack");

            if (TextUtils.isEmpty(errHead) || errStackArray == null) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // 统计出错
			int un = errStackArray.length();
            // One element per Lua frame, in array order, so the first JSON entry becomes the top
            // frame of the reported trace; an empty array gives a throwable with no frames.
            StackTraceElement[] errElement = new StackTraceElement[un];
            for(int i = 0; i < un; i++) {
                JSONObject errLine = errStackArray.getJSONObject(i);
                String item_file = errLine.getString("file");
                String item_func = errLine.getString("func");
                int item_line = errLine.getInt("line");
                int item_funcline = errLine.getInt("funcline");

                errElement[i] = new StackTraceElement(String.valueOf(item_funcline),item_func,item_file,item_line);
            }

            Throwable t = new Throwable(errHead);
            // The Lua frames replace the Java frames of this bridge, so the report shows where the
            // script failed and not this call site.
            t.setStackTrace(errElement);

            // recordException files a non-fatal report, and the app keeps running.
            FirebaseCrashlytics.getInstance().recordException(t);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
    //设置用户id
    public static String  lua_setUserID(String json){
        try {
            JSONObject paramJson = new JSONObject(json);
            String args = "";
            if (paramJson.has("args")) {
                args = paramJson.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject argsJson = new JSONObject(args);
            String userId = "";
            if (argsJson.has("userId")) {
                userId = argsJson.getString("userId");
            }

            if (TextUtils.isEmpty(userId)){
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // The id is attached to later reports from this app session.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
