/*
 * Lua-facing entry points that read and set SDK configuration and player session state. Most
 * setters parse the same two-level request: a JSON string whose "args" field holds JSON object
 * text. They check the required fields and return the OMTResponseFailParameters failure when one
 * is missing or empty. Any exception, including bad JSON and number or boolean conversion errors,
 * is caught and turned into the OMTResponseFailCash failure. Getters return their data inside a
 * success reply. lua_getSystemLocale is the exception: it returns a bare language tag. No state is
 * held here; ordering rules such as going online before going offline belong to OneMTSDK, not to
 * this class.
 */
package com.ixriza.sdk.lua;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.entry.OneMTSDK;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Lua entry points for SDK settings and player state. Unlike the report bridge, these call
 * OneMTSDK and IxriZaCore directly on the calling thread, not through runOnUiThread.
 */
public class OneMTSDKLuaBridge {


    /**
     * get app info
     */
    public static String lua_getAppInfo(String response) {
        String result;

        try {
            // Gson serializes whatever OneMTSDK.getAppInfo returns into JSON text, and that text
            // becomes the success payload; a serialization exception gives the OMTResponseFailCash
            // reply.
            result = OneMTSDKLuaJavaBridge.responseSuccess(new Gson().toJson(OneMTSDK.getAppInfo()));
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * get sdk version
     */
    public static String lua_getSdkVersion(String response) {
        String result;

        try {
            // The version string is passed straight into the success reply without any parsing.
            result = OneMTSDKLuaJavaBridge.responseSuccess(OneMTSDK.getSdkVersion());
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * get system locale
     */
    public static String lua_getSystemLocale(String response) {
        String result;

        try {
            // A null locale short-circuits to a bare empty string, which is neither a success nor
            // a failure reply.
            Locale locale = OneMTSDK.getSystemLocale();
            if (locale == null) {
                return "";
            }

            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Java's Locale can report Indonesian under the old code "in", so it is rewritten to
            // "id"; for example in_ID yields "id".
            if ("in".equals(language)) {
                language = "id";
            }
            // Only Chinese mainland and Taiwan get a region suffix. For example zh_CN gives
            // "zh-CN" and zh_tw gives "zh-TW", while en_US gives just "en".
            if ("CN".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country)) {
                country = country.toUpperCase();
                language = language + "-" + country;
            }
            // On success the bare tag is returned without responseSuccess, but the catch below
            // returns a wrapped failure, so callers see two different formats.
            result = language;
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * game offline
     */
    public static String lua_offline(String response) {
        String result;

        try {
            // Takes no arguments; the request string is never parsed.
            OneMTSDK.gameOffline();

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * game online
     */
    public static String lua_online(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            // The Lua-side names differ from the Java ones: "playerName" and "playerId" map to
            // userName and userId.
            String userName = ps.has("playerName") ? ps.getString("playerName") : "";
            String userId = ps.has("playerId") ? ps.getString("playerId") : "";
            String serverId = ps.has("serverId") ? ps.getString("serverId") : "";
            String vipLevel = ps.has("vipLevel") ? ps.getString("vipLevel") : "";
            String gameVersion = ps.has("gameVersion") ? ps.getString("gameVersion") : "";

            // All five fields are required, so a request missing any one of them, for example
            // vipLevel, is rejected before gameOnline is called.
            if (TextUtils.isEmpty(userName) ||
                    TextUtils.isEmpty(userId) ||
                    TextUtils.isEmpty(serverId) ||
                    TextUtils.isEmpty(vipLevel) ||
                    TextUtils.isEmpty(gameVersion)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            OneMTSDK.gameOnline(userName, userId, serverId, vipLevel, gameVersion);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * game reline
     */
    public static String lua_reline(String response) {
        String result;

        try {
            // No fields are read, so any request text results in the reconnect call.
            OneMTSDK.gameReline();

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 设置 App 语言
     */
    public static String lua_setAppLanguage(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            String lang = ps.has("lang") ? ps.getString("lang") : "";
            if (TextUtils.isEmpty(lang)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // lang must be a decimal index such as "2"; text like "en" makes Integer.valueOf throw
            // and gives the OMTResponseFailCash reply.
            IxriZaLanguage language = IxriZaLanguage.getLanguageByIndex(Integer.valueOf(lang));
            // An index with no matching language does not fail the request; it falls back to
            // ENGLISH and still returns success.
            if (language == null) {
                language = IxriZaLanguage.ENGLISH;
            }

            IxriZaCore.setGameLanguage(language);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 设置 App 版本
     */
    public static String lua_setAppVersion(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            // The version is only checked for presence; its format is not validated before it is
            // stored.
            String version = ps.has("version") ? ps.getString("version") : "";

            if (TextUtils.isEmpty(version)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            IxriZaCore.setGameVersion(version);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 设置 中国版本
     */
    public static String lua_setChinaVersion(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            // The key is checked explicitly because a boolean has no empty value; without this, a
            // missing key would throw and give the crash reply instead of the parameters failure.
            if (!ps.has("chinaVersion")) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
            // throws and ends in the catch.
            boolean chinaVersion = ps.getBoolean("chinaVersion");
            OneMTSDK.setChinaVersion(chinaVersion);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 设置 是否审核
     */
    public static String lua_setGameReviewing(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            if (!ps.has("isReviewing")) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // Same rules as chinaVersion: the key must be present, and its value must be
            // convertible to a boolean or the request ends in the catch.
            boolean gameReviewting = ps.getBoolean("isReviewing");

            OneMTSDK.setGameReviewing(gameReviewting);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 设置 日志打印
     */
    public static String lua_setLogLevel(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            String logLevel = ps.has("logLevel") ? ps.getString("logLevel") : "";
            if (TextUtils.isEmpty(logLevel)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // logLevel must be decimal text such as "3"; non-numeric text throws
            // NumberFormatException and gives the OMTResponseFailCash reply.
            OneMTSDK.setLogLevel(Integer.valueOf(logLevel));

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * 更新玩家信息
     */
    public static String lua_updateGamePlayer(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            String userName = ps.has("playerName") ? ps.getString("playerName") : "";
            String userId = ps.has("playerId") ? ps.getString("playerId") : "";
            String serverId = ps.has("serverId") ? ps.getString("serverId") : "";
            String sysPhoto = ps.has("sysPhoto") ? ps.getString("sysPhoto") : "";
            // extension is optional: it may be absent or empty and is then forwarded as "".
            String extension = ps.has("extension") ? ps.getString("extension") : "";

            // Unlike lua_online, this check covers only name, id, server and sysPhoto; extension
            // is deliberately left out of the required set.
            if (TextUtils.isEmpty(userName) ||
                    TextUtils.isEmpty(userId) ||
                    TextUtils.isEmpty(serverId) ||
                    TextUtils.isEmpty(sysPhoto)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            OneMTSDK.updateGamePlayer(userName, userId, serverId, sysPhoto, extension);

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }


}
