/*
 * Static store shared by the update tasks. It keeps the last UpdateInfo, the total patch size, and
 * download-progress entries in a SharedPreferences file named "ixriza_update". spUtil is created
 * when the class loads, from IxriZaUpdater.context, so that class must be initialized first.
 * getDownloadedProgress reads FileDownloader's record, not the entries saved through spUtil.
 */
package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.downloader.FileDownloader;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.SharedPrefUtil;

public class CacheManager {

    /**
     * Built once at class load. A context assigned later by IxriZaUpdater.init does not reach this
     * instance.
     */
    public static SharedPrefUtil spUtil = new SharedPrefUtil(IxriZaUpdater.context, "ixriza_update");

    public static UpdateInfo result;

    public static long totalPatchSize = 0;

    /**
     * 保存下载进度
     */
    public static void saveDownloadProgress(String key, long currentSize) {
        spUtil.putLong(key, currentSize);
    }

    /**
     * 根据缓存key获取已下载大小
     */
    public static long getDownloadedProgress(String key) {
        // Reads the size from FileDownloader rather than spUtil, so values written by
        // saveDownloadProgress are not consulted here.
        return FileDownloader.with(IxriZaUpdater.context).getDownloadedSize(key);
    }

    /**
     * 清空缓存，下载完成之后调用
     */
    public static void clearDownloadProgress() {
        spUtil.clear();
    }

    public static UpdateInfo getResult() {
        return result;
    }

    public static void setResult(UpdateInfo result) {
        CacheManager.result = result;
    }

    public static void saveTotalPatchSize(long totalPatchSize) {
        CacheManager.totalPatchSize = totalPatchSize;
    }

    public static long getTotalPatchSize() {
        return totalPatchSize;
    }
}
