package com.ixriza.sdk.component.updater.internal;

public class UpdaterUtil {

    /** 4000-4002: the player is asked (download the patch, force or recommend an update) */
    public static boolean isPrompt(int resultCode) {
        return resultCode >= 4000 && resultCode <= 4002;
    }

    /** 1000-1009 */
    public static boolean isError(int resultCode) {
        return resultCode >= 1000 && resultCode <= 1009;
    }
}
