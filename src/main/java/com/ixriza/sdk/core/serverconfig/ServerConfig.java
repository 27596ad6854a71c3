package com.ixriza.sdk.core.serverconfig;

/**
 * The SDK's settings that the SDK server gives the game at start
 */
public class ServerConfig {
    /** seconds an ad may take to load */
    private String adPreloadTimeout;

    public String getAdPreloadTimeout() {
        return adPreloadTimeout;
    }
}
