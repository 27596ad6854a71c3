package com.ixriza.sdk.core.config;

import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The SDK settings the game ships (assets/ixriza-sdk-config.json)
 */
public class SDKConfig {
    private String appId;
    /** the game's secret for signing requests */
    private String appKey;
    private String channel;
    private OneMTSDKHttpEnvironment httpEnvironment;
    /** the SDK modules the game uses */
    private List<String> modules;
    /** whether Google Play promotional (reward) orders are delivered too */
    private boolean processReward;
    /** base URL of each server the SDK talks to, by tag ("ad", "voice", ...) */
    private Map<String, String> baseUrls;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment == null ? OneMTSDKHttpEnvironment.RELEASE : httpEnvironment;
    }

    public List<String> getModules() {
        return modules;
    }

    public boolean isProcessReward() {
        return processReward;
    }

    public Map<String, String> getBaseUrls() {
        return baseUrls;
    }
}
