/*
 * Holds the latest settings from the SDK server in one shared instance. fetch asks for them
 * asynchronously, and each answer replaces the stored value, so getServerConfig returns null until
 * the first answer arrives.
 */
package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import io.reactivex.observers.DisposableObserver;

/**
 * The settings the SDK server gives at start; null until they come
 */
public class ServerConfigManager {
    private static final ServerConfigManager INSTANCE = new ServerConfigManager();
    /**
     * Volatile so that a value written by the request callback is seen by readers on other
     * threads.
     */
    private volatile ServerConfig serverConfig;

    public static ServerConfigManager getInstance() {
        return INSTANCE;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    /** asks the SDK server for them (once the core has started) */
    public void fetch() {
        ServerConfigApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.TAG_SDK), ServerConfigApiService.class);
        IxriZaHttp.execute(api.serverConfig(IxriZaCore.getGameAppId()), new DisposableObserver<ServerConfig>() {
            @Override
            public void onNext(ServerConfig config) {
                // Each answer replaces the previous value, so a second fetch overwrites the first.
                serverConfig = config;
            }

            @Override
            public void onError(Throwable e) {
                // A failure keeps whatever was stored before, which is null on a first attempt;
                // nothing retries.
                LogUtil.e(IxriZaHttp.TAG, "server config: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
