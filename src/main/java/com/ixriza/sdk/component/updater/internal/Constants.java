/*
 * Holds the shared string keys for the update code: the preferences file name and the keys the
 * tasks read and write, a download directory name, and the event names grouped in EventValue.
 */
package com.ixriza.sdk.component.updater.internal;

public class Constants {
    /**
     * This is the preferences file that the OBB and patch tasks open through SharedPrefUtil. It is
     * separate from JniHelper.PREFS_NAME, so the values in the two files never mix.
     */
    public static final String SP_UPDATE = "ixriza_update";
    public static final String KEY_PATCH_TOTAL = "total";
    public static final String KEY_ACTION = "action";
    public static final String KEY_PATCH_DOWNLOADED = "downloaded";
    public static final String KEY_PATCH_NEED_UNZIP = "needUnzip";
    /**
     * Holds the app version code from the last isCover call. Comparing the current code with it
     * tells whether the app was installed over an older version.
     */
    public static final String KEY_APP_VERSION = "version_cache";
    /**
     * Holds the OBB file name recorded after export. isObbDirLatest compares it with the current
     * OBB name.
     */
    public static final String KEY_OBB_EXPORTED = "obb_exported";
    public static final String DOWNLOAD_DIR = "ixriza_download";

    /**
     * These are string names for update milestones, such as checking, downloading and unpacking
     * patches or OBB files, and going to the store.
     */
    public static class EventValue {
        public static final String EVENT_START_CHECK_UPDATE = "startCheckUpdate";
        public static final String EVENT_CHECK_UPDATE_FAIL = "checkUpdateFail";
        public static final String EVENT_HOT_UPDATE = "hotUpdate";
        public static final String EVENT_RECOMMEND_UPDATE = "recommendUpdate";
        public static final String EVENT_FORCE_UPDATE = "forceUpdate";
        public static final String EVENT_UNCOMPRESS_PATCH_OK = "uncompressPatchOk";
        public static final String EVENT_START_UNCOMPRESS_PATCH = "startUncompressPatch";
        public static final String EVENT_GO_TO_APPSTORE = "gotoAppStore";
        public static final String EVENT_UNCOMPRESS_OBB_OK = "uncompressObbOk";
        public static final String EVENT_START_UNCOMPRESS_OBB = "startUncompressObb";
        public static final String EVENT_START_DOWNLOAD_OBB = "startDownloadObb";
        public static final String EVENT_START_DOWNLOAD_PATCH = "startDownloadPatch";
        public static final String EVENT_DOWNLOAD_OBB_OK = "downloadObbOk";
        public static final String EVENT_DOWNLOAD_PATCH_OK = "downloadPatchOk";
        public static final String EVENT_CLICK_DOWNLOAD_PATCH = "clickDownloadPatch";
        public static final String EVENT_DOWNLOAD_PATCH_FAIL = "downloadPatchFail";

    }


}
