package com.ixriza.sdk.core.http;

/**
 * Which servers the SDK talks to; set by the SDK settings (SDKConfig)
 */
public enum OneMTSDKHttpEnvironment {
    DEBUG,
    DEV,
    BETA,
    RELEASE
}
