/*
 * Exposes network, device and support-page helpers for the game. The network listener is backed by
 * a single stored ConnectivityManager callback, and registering again replaces it. Page methods
 * build SocialWebActivity URLs. The unread count is a single request made through UnreadCounts.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.toolkit.LanguageHelper;
import com.ixriza.sdk.component.toolkit.NetworkUtils;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.web.SocialWebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Support for the game: the network, the device, the game's callbacks and the support pages
 */
public class IxriZaSupport {
    /**
     * The handler is bound to the main looper so listener calls run on the main thread, whatever
     * thread ConnectivityManager uses for its callbacks.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the one registered callback, and it is null when none is registered.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The listener hears the network status now and on every change, on the main thread
     */
    public static void registerNetworkStatusChangeListener(final NetworkStatusChangeListener listener) {
        // The previous callback is unregistered first, so a second registration replaces the old
        // listener instead of adding another one.
        unRegisterNetworkStatusChangeListener();
        // Each callback re-reads the overall status through getNetworkStatus instead of using the
        // Network it is given, so the listener always receives the same -1..2 value.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                tell();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                tell();
            }

            @Override
            public void onLost(Network network) {
                tell();
            }

            private void tell() {
                mainHandler.post(() -> listener.onNetworkStatusChanged(getNetworkStatus()));
            }
        };
        connectivity().registerDefaultNetworkCallback(networkCallback);
        // The first report is posted immediately, so the listener hears the current status even if
        // the network never changes.
        mainHandler.post(() -> listener.onNetworkStatusChanged(getNetworkStatus()));
    }

    public static void unRegisterNetworkStatusChangeListener() {
        if (networkCallback != null) {
            connectivity().unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /** -1 unknown, 0 none, 1 mobile, 2 wifi */
    public static int getNetworkStatus() {
        return NetworkUtils.getNetworkType(IxriZaCore.getApplicationContext());
    }

    public static String getDeviceId() {
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId();
    }

    public static String getDeviceLanguage() {
        return LanguageHelper.getDeviceLanguage();
    }

    public static void setEventNoticeUnreadMessageListener(OnEventNoticeUnreadMessageCountListener listener) {
        // This makes a single request: the listener hears the count once per call, and not at all
        // if the request fails.
        UnreadCounts.fetch("event_notice", listener::onUnreadMessageCountReceived);
    }

    /** the game's music, paused while an SDK page is on screen */
    public static void registerGameBgmCallback(GameBgmCallback callback) {
        GameCallbackManager.getInstance().setGameBgmCallback(callback);
    }

    /** where SDK pages and pushes send the player in the game */
    public static void setGameSupportActionCallback(GameActionCallback callback) {
        GameCallbackManager.getInstance().setGameActionCallBack(callback);
    }

    public static void showQuestionnaireView(Activity activity, String url) {
        SocialWebActivity.open(activity, url);
    }

    public static void showEventNoticeView(Activity activity) {
        SocialWebActivity.openPage(activity, "event-notice", null);
    }

    public static void showH5Page(String url) {
        SocialWebActivity.open(IxriZaCore.getGameActivity(), url);
    }

    /** the lottery page for the player, with the lottery codes the game gives (and the player's values it gives) */
    public static void showLotteryView(Activity activity, String playerName, String playerId, String serverId, String codes) {
        Map<String, String> params = new HashMap<>();
        params.put("playerName", playerName);
        params.put("playerId", playerId);
        params.put("serverId", serverId);
        params.put("codes", codes);
        // Null and empty values are removed, so the URL carries only the values given; for
        // example, with playerName "" and the rest set, the URL has no playerName parameter.
        params.values().removeIf(TextUtils::isEmpty);
        SocialWebActivity.openPage(activity, "lottery", params);
    }

    /**
     * The connectivity service is taken from the application context, so the same manager is used
     * to register and to unregister.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) IxriZaCore.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
