package com.ixriza.sdk.component.updater;

import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;

import java.util.Map;

/**
 * The game's listener of the updater; codes are IxriZaUpdater.RESULT_*
 */
public interface UpdateCallback {
    void onProgress(int resultCode, long total, long progress);

    void onReport(int resultCode);

    void onResult(int resultCode, Map<String, Object> extra);

    void onUpdateInfo(UpdateInfo info);
}
