package com.ixriza.sdk.component.daemon;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.config.SDKConfigManager;

/**
 * The game's app key (from the SDK settings) and the signatures made with it
 */
public class IxriZaDaemonUtil {

    public static String getOriginAppKey() {
        return SDKConfigManager.getSDKConfig().getAppKey();
    }

    /**
     * @return MD5 of the text followed by the app key, as the SDK's servers check it
     */
    public static String signWithAppKey(String text) {
        return EncryptUtil.md5(text + getOriginAppKey());
    }
}
