package com.ixriza.sdk.core.serverconfig;

/**
 * The SDK's settings that the SDK server gives the game at start
 */
public class ServerConfig {
    /** seconds an ad may take to load */
    private String adPreloadTimeout;
    /** players may delete their account from the account settings */
    private boolean accountDeleteAndroid;

    public String getAdPreloadTimeout() {
        return adPreloadTimeout;
    }

    public boolean isAccountDeleteAndroid() {
        return accountDeleteAndroid;
    }
}
