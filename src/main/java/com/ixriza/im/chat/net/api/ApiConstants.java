/*
 * Holds the IM endpoint URLs as static strings, and they stay null until setBaseUrl runs.
 * setBaseUrl makes sure the base ends with a slash, then rebuilds every endpoint from it, so
 * calling it again switches all endpoints together. All endpoints sit under im/ except API_REPORT,
 * which is under app/user.
 */
package com.ixriza.im.chat.net.api;

/** the IM server's HTTP API, under the base URL of the environment Config chose */
public class ApiConstants {
    public static String baseUrl;
    public static String API_IMAUTH;
    public static String API_GETCONFIG;
    public static String API_GET_TIME;
    public static String API_GET_GDPR_USER_LIST;
    public static String API_GETMUTESTATUS;
    public static String API_TRANSLATE;
    public static String API_UPDATE_USER_SETTING;
    public static String API_REPORT;
    public static String API_BLACKLIST;
    public static String API_BALCKUSER;
    public static String API_GETUSERINFO;
    public static String API_GETROUTES;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        // A slash is added only when it is missing. For example, a base of "api" becomes "api/",
        // which gives API_IMAUTH "api/im/auth", while "api/" is kept as it is. A null url throws a
        // NullPointerException at endsWith.
        baseUrl = url.endsWith("/") ? url : url + "/";
        API_IMAUTH = baseUrl + "im/auth";
        API_GETCONFIG = baseUrl + "im/config";
        API_GET_TIME = baseUrl + "im/time";
        API_GET_GDPR_USER_LIST = baseUrl + "im/gdpr";
        API_GETMUTESTATUS = baseUrl + "im/mute";
        API_TRANSLATE = baseUrl + "im/translate";
        API_UPDATE_USER_SETTING = baseUrl + "im/setting";
        API_REPORT = baseUrl + "app/user/report";
        API_BLACKLIST = baseUrl + "im/blacklist";
        API_BALCKUSER = baseUrl + "im/black";
        API_GETUSERINFO = baseUrl + "im/userinfo";
        API_GETROUTES = baseUrl + "im/routes";
    }
}
