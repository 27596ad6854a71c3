/*
 * Persists the last IM credentials in the private "config" SharedPreferences, so authentication
 * can fall back to them when the server call fails. Entries are keyed by session id, game uid, the
 * synchronously read device id and the configured app id. Each entry is stored as Gson JSON of
 * ImAuthInfo: putString writes it, getImAuthInfoWithCache reads it, and clean blanks it.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import im.sdk.config.SdkConfig;

/**
 * 提供给客户端的缓存，失败时，拿之前缓存的token供客户端登陆
 */
public class ImAuthCache {

    public static final String KEY_CONFIG = "config";

    private SharedPreferences getCacheSp(Context context) {
        return context.getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Blanks the entry rather than removing it; an empty value reads as absent in
     * getImAuthInfoWithCache. Returns true on every path, including when an exception is caught.
     */
    public boolean clean(final Context context,final String sessionId, String gameUid){
        try{
            SharedPreferences sharedPreferences = getCacheSp(context);
            String cacheConfig = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            // Example: session "s1", game uid "g2", device id "d9" and app id "a1" give the key
            // "s1_g2_d9_a1". This format must match the ones built in getImAuthInfoWithCache and
            // putString.
            String key = sessionId + '_' + gameUid+"_"+ cacheConfig + "_" + SdkConfig.config.appId();

            String lastImauthInfo = sharedPreferences.getString((key), "");
            if (TextUtils.isEmpty(lastImauthInfo)) {
                return true;
            }

            // commit writes synchronously, unlike the apply used in putString.
            sharedPreferences.edit().putString(key, "").commit();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;

    }

    /**
     * 取之前的缓存
     */
    public ImAuthInfo getImAuthInfoWithCache(Context context, String sessionId, String gameUid) {
        try {
            SharedPreferences sharedPreferences = getCacheSp(context);
            String cacheConfig = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            String key = sessionId + '_' + gameUid+"_"+ cacheConfig + "_" + SdkConfig.config.appId();
            String lastImauthInfo = sharedPreferences.getString(key, "");
            if (TextUtils.isEmpty(lastImauthInfo)) {
                return null;
            }

            Gson gson = new Gson();
            ImAuthInfo imAuthInfo = gson.fromJson(lastImauthInfo, ImAuthInfo.class);
            // The stored JSON must also name the same session and game uid; otherwise null is
            // returned as if nothing were cached. Any exception during lookup or parsing also
            // yields null.
            if(TextUtils.equals(imAuthInfo.sessionid,sessionId) && TextUtils.equals(imAuthInfo.gameuid,gameUid)){
                return imAuthInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void putString(Context context,String sessionId, String gameUid, String uid, String token, int line) {
        SharedPreferences sharedPreferences = getCacheSp(context);
        ImAuthInfo imAuthInfo = new ImAuthInfo();
        imAuthInfo.sessionid = sessionId;
        imAuthInfo.gameuid = gameUid;
        imAuthInfo.token = token;
        imAuthInfo.uid = uid;
        imAuthInfo.line= line;

        Gson gson = new Gson();
        String s = gson.toJson(imAuthInfo);
        String cacheConfig = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
        String key = sessionId + '_' + gameUid + '_' + cacheConfig + "_" + SdkConfig.config.appId();
        // apply writes asynchronously, and an existing entry under the same key is overwritten.
        sharedPreferences.edit().putString(key, s).apply();
    }

    /**
     * Gson model of one cache entry. The serialized names equal the field names, so renaming a
     * field keeps the stored JSON readable. line has only a getter and is assigned directly by
     * putString.
     */
    public static final class ImAuthInfo {
        @SerializedName("sessionid")
        public String sessionid;

        @SerializedName("gameuid")
        public String gameuid;

        @SerializedName("token")
        public String token;

        @SerializedName("uid")
        public String uid;

        @SerializedName("line")
        public int line;

        public String getSessionid() {
            return sessionid;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public String getGameUid() {
            return gameuid;
        }

        public void setGameUid(String uid) {
            this.gameuid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getLine() {
            return line;
        }
    }

}
