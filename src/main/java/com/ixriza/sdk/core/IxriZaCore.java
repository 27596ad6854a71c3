/*
 * Keeps the SDK's process-wide state in static fields. init stores the game activity weakly. For a
 * new application, init also loads the SDK settings, adds the URL interceptor, starts the
 * server-config fetch, counts started activities and starts each module the settings name. Other
 * methods set and read the game's language, version, flags and player, posting EventBus events on
 * a language change or when the player comes online. The settings getters read SDKConfigManager,
 * so they need init to have run first.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LanguageUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import sdk.game.core.event.message.GameLanguageChangedEvent;
import sdk.game.core.event.message.GameOnlineEvent;

/**
 * The SDK's core: the game's activity and application, the SDK settings, and the game's state
 * (language, version, player) that every module reads
 */
public class IxriZaCore {
    private static Application application;
    /**
     * A weak reference lets the game activity be collected, and get() returns null before init or
     * after collection.
     */
    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);
    /**
     * Holds the started activities minus the stopped ones, kept by the lifecycle callbacks that
     * init registers.
     */
    private static int startedActivities;

    private static IxriZaLanguage gameLanguage;
    private static String gameVersion;
    private static boolean gameReviewing;
    private static boolean chinaVersion;
    private static boolean online;
    private static String gamePlayerName;
    private static String gamePlayerId;
    private static String gameServerId;
    private static String gameVipLevel;
    private static String gamePlayerPhoto;
    private static String gamePlayerExtension;

    /**
     * Started by the game from its activity's onCreate, before any other SDK call
     */
    public static void init(Activity activity) {
        gameActivity = new WeakReference<>(activity);
        // A repeat call for the same application only refreshes the activity, so callbacks are not
        // registered twice and nothing is counted twice.
        if (application == activity.getApplication()) {
            return;
        }
        application = activity.getApplication();
        // The settings are loaded here, before startModules reads them.
        SDKConfigManager.init(application);
        GlobalHttpConfig.getInstance().addInterceptor(new SdkUrlInterceptor());
        ServerConfigManager.getInstance().fetch();
        // Activities started before this registration are not counted, while an activity calling
        // init from its onCreate is counted at its onStart.
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        startModules(activity);
    }

    /** the SDK modules the settings name (IModuleService classes) */
    private static void startModules(Activity activity) {
        SDKConfig config = SDKConfigManager.getSDKConfig();
        // A null module list starts nothing.
        if (config.getModules() == null) {
            return;
        }
        for (String module : config.getModules()) {
            try {
                // Each entry must name a class with a no-argument constructor that implements
                // IModuleService, or the cast fails.
                IModuleService service = (IModuleService) Class.forName(module).getDeclaredConstructor().newInstance();
                service.init(application);
                service.initModule(activity, config);
            } catch (Exception e) {
                LogUtil.e("module " + module + " not started: " + e);
            }
        }
    }

    /**
     * Closes the SDK's own screens, making way for the screen or the place in the game that is
     * opened next
     */
    public static void release() {
        AppUtil.closeAllActivities();
    }

    public static Activity getGameActivity() {
        return gameActivity.get();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    /** true while none of the app's activities is on screen */
    public static boolean isAppRunningOnBackground() {
        // The counter uses <= 0, so this is also true before any start has been counted.
        return startedActivities <= 0;
    }

    public static String getGameAppId() {
        return SDKConfigManager.getSDKConfig().getAppId();
    }

    public static String getGameChannel() {
        return SDKConfigManager.getSDKConfig().getChannel();
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return SDKConfigManager.getSDKConfig().getHttpEnvironment();
    }

    /**
     * Applies the language to the app's and the game activity's resources; a change is posted on
     * EventBus
     */
    public static void setGameLanguage(IxriZaLanguage language) {
        if (language == null) {
            return;
        }
        // The check compares references, so setting the same language again reapplies the
        // resources but posts no event.
        boolean changed = language != gameLanguage;
        gameLanguage = language;
        AppUtil.updateLanguage(application, LanguageUtil.getLocaleForLang(language));
        AppUtil.updateLanguage(getGameActivity(), LanguageUtil.getLocaleForLang(language));
        if (changed) {
            EventBus.getDefault().post(new GameLanguageChangedEvent());
        }
    }

    public static IxriZaLanguage getGameLanguage() {
        return gameLanguage;
    }

    /** the game language's tag, English until the game sets one */
    public static String getGameLanguageStr() {
        // Before any setGameLanguage call, this returns ENGLISH's code.
        return (gameLanguage == null ? IxriZaLanguage.ENGLISH : gameLanguage).getCode();
    }

    /** whether the game language is written right to left */
    public static boolean isRTL() {
        // With no language set, the result is false.
        return gameLanguage != null && TextUtils.getLayoutDirectionFromLocale(
                LanguageUtil.getLocaleForLang(gameLanguage)) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setGameVersion(String version) {
        gameVersion = version;
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    public static void setGameReviewing(boolean reviewing) {
        gameReviewing = reviewing;
    }

    public static boolean isGameReviewing() {
        return gameReviewing;
    }

    public static void setChinaVersion(boolean china) {
        chinaVersion = china;
    }

    public static boolean getChinaVersion() {
        return chinaVersion;
    }

    /**
     * The player has come online on a game server; posts {@link GameOnlineEvent}
     */
    public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel, String version) {
        gamePlayerName = playerName;
        gamePlayerId = playerId;
        gameServerId = serverId;
        gameVipLevel = vipLevel;
        // Coming online also overwrites the game version that setGameVersion stored.
        gameVersion = version;
        online = true;
        EventBus.getDefault().post(new GameOnlineEvent());
    }

    /** the player went offline; the player stays known */
    public static void gameOffline() {
        // The player's name, id and server are kept, so a later gameReline needs none of them.
        online = false;
    }

    /** the player is back online after a reconnect; posts {@link GameOnlineEvent} */
    public static void gameReline() {
        online = true;
        EventBus.getDefault().post(new GameOnlineEvent());
    }

    public static void updateGamePlayer(String playerName, String playerId, String serverId, String photo, String extension) {
        gamePlayerName = playerName;
        gamePlayerId = playerId;
        gameServerId = serverId;
        gamePlayerPhoto = photo;
        // An empty or null extension keeps the previous one, while a null photo still replaces the
        // old photo.
        if (!TextUtils.isEmpty(extension)) {
            gamePlayerExtension = extension;
        }
    }

    public static boolean isOnline() {
        return online;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static String getGameVipLevel() {
        return gameVipLevel;
    }

    public static String getGamePlayerPhoto() {
        return gamePlayerPhoto;
    }

    public static String getGamePlayerExtension() {
        return gamePlayerExtension;
    }
}
