/*
 * Lets the game read the SDK's settings and player state, and forwards the game's state changes to
 * IxriZaCore. The setters store values that getAppInfo later reads back. The version comes from
 * the build, and the locale from the system configuration.
 */
package com.ixriza.sdk.entry;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.config.BuildConfig;

/**
 * The game's entry to the SDK's settings and the player's state
 */
public class OneMTSDK {

    /**
     * The app as the SDK knows it, and the player's state the game has set
     */
    public static Map<String, Object> getAppInfo() {
        Context context = IxriZaCore.getApplicationContext();
        // A LinkedHashMap keeps the keys in the order they are put here.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appId", IxriZaCore.getGameAppId());
        info.put("channel", IxriZaCore.getGameChannel());
        info.put("packageName", AppUtil.getPackageName(context));
        info.put("appVersion", AppUtil.getAppVersion(context));
        info.put("sdkVersion", getSdkVersion());
        info.put("gameVersion", IxriZaCore.getGameVersion());
        info.put("gameLanguage", IxriZaCore.getGameLanguageStr());
        // Each value is read at the time of the call, so the map is a snapshot and does not update
        // after later gameOnline or updateGamePlayer calls.
        info.put("online", IxriZaCore.isOnline());
        info.put("playerName", IxriZaCore.getGamePlayerName());
        info.put("playerId", IxriZaCore.getGamePlayerId());
        info.put("serverId", IxriZaCore.getGameServerId());
        info.put("vipLevel", IxriZaCore.getGameVipLevel());
        info.put("playerPhoto", IxriZaCore.getGamePlayerPhoto());
        info.put("playerExtension", IxriZaCore.getGamePlayerExtension());
        info.put("chinaVersion", IxriZaCore.getChinaVersion());
        info.put("reviewing", IxriZaCore.isGameReviewing());
        return info;
    }

    public static String getSdkVersion() {
        // This is the version name fixed into app.config.BuildConfig at build time.
        return BuildConfig.VERSION_NAME;
    }

    /** the device's locale */
    public static Locale getSystemLocale() {
        // From API 24 the configuration holds a list of locales and the first one is returned;
        // older systems have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * These calls go straight to IxriZaCore, which holds the state that getAppInfo reads back.
     */
    public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel, String gameVersion) {
        IxriZaCore.gameOnline(playerName, playerId, serverId, vipLevel, gameVersion);
    }

    public static void gameOffline() {
        IxriZaCore.gameOffline();
    }

    public static void gameReline() {
        IxriZaCore.gameReline();
    }

    public static void updateGamePlayer(String playerName, String playerId, String serverId, String photo, String extension) {
        IxriZaCore.updateGamePlayer(playerName, playerId, serverId, photo, extension);
    }

    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaCore.setChinaVersion(chinaVersion);
    }

    public static void setGameReviewing(boolean reviewing) {
        IxriZaCore.setGameReviewing(reviewing);
    }

    /**
     * @param logLevel the lowest android.util.Log priority the SDK logs
     */
    public static void setLogLevel(int logLevel) {
        LogUtil.setLogLevel(logLevel);
    }
}
