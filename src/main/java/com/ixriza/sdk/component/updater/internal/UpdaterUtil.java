package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.updater.IxriZaUpdater;

public class UpdaterUtil {

    /** 4000-4002: the player is asked (download the patch, force or recommend an update) */
    public static boolean isPrompt(int resultCode) {
        return resultCode >= IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH && resultCode <= IxriZaUpdater.RESULT_PROMPT_RECOMMEND_UPDATE;
    }

    /** 1000-1009 */
    public static boolean isError(int resultCode) {
        return resultCode >= IxriZaUpdater.RESULT_UNKNOWN_ERROR && resultCode <= IxriZaUpdater.RESULT_PATCH_UNCOMPRESS_FAILED;
    }
}
