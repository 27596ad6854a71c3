package com.ixriza.sdk.core.http;

import com.ixriza.sdk.core.config.SDKConfigManager;

import java.util.Map;

/**
 * Base URLs of the SDK's servers, from the SDK settings
 */
public class SdkHttpUrlManager {
    /** the SDK's own server; a tag without a URL of its own goes there */
    public static final String TAG_SDK = "sdk";

    public static String getBaseUrl(String hostTagName) {
        Map<String, String> urls = SDKConfigManager.getSDKConfig().getBaseUrls();
        String url = urls.get(hostTagName);
        return url != null ? url : urls.get(TAG_SDK);
    }
}
