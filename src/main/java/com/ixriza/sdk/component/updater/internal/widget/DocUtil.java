/*
 * Maps updater result codes to the string resource IDs that UpdateDialog uses for its message and
 * its two buttons. The table is filled once in the static block and only read after that, through
 * getStringRes. Error codes get a retry button and a negative ID of 0. The three prompt codes get
 * both buttons. UpdateDialog hides any button whose ID is not positive.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import android.util.SparseArray;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.R;

public class DocUtil {

    /**
     * Holds three string resource IDs: message, positive label and negative label. A value of 0
     * means there is no string.
     */
    public static class Resources {
        public int contentId;
        public int positiveId;
        public int negativeId;

        public Resources(int contentId, int positiveId, int negativeId) {
            this.contentId = contentId;
            this.positiveId = positiveId;
            this.negativeId = negativeId;
        }
    }

    /**
     * Keyed by result code. The capacity of 15 is only a sizing hint; the static block puts twelve
     * entries.
     */
    public static SparseArray<Resources> resMap = new SparseArray<>(15);

    static {
        //处理错误代码
        resMap.put(IxriZaUpdater.RESULT_REQUEST_API_FAILED, new Resources(R.string.sdk_version_check_failed, R.string.sdk_version_btn_retry, 0));
        // The storage, OBB and patch failures below share two messages (check failed or download
        // failed), so the result code decides the text but not its variety.
        resMap.put(IxriZaUpdater.RESULT_INSUFFICIENT_STORAGE, new Resources(R.string.sdk_version_insufficient_storage, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_OBB_UNCOMPRESS_FAILED, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_OBB_DOWNLOAD_FAILED, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_OBB_CHECK_FAILED, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));

        // Patch request failures reuse the check-failed message of the API failure, while size,
        // MD5 and uncompress failures reuse the download-failed one.
        resMap.put(IxriZaUpdater.RESULT_PATCH_REQUEST_FAILED, new Resources(R.string.sdk_version_check_failed, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_PATCH_SIZE_MISMATCH, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_PATCH_MD5_MISMATCH, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));
        resMap.put(IxriZaUpdater.RESULT_PATCH_UNCOMPRESS_FAILED, new Resources(R.string.sdk_version_download_failed, R.string.sdk_version_btn_retry, 0));

        //下载提示
        resMap.put(IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH, new Resources(R.string.sdk_version_download_patch_hint,
                R.string.sdk_version_btn_download, R.string.sdk_version_btn_exit));

        //强更
        resMap.put(IxriZaUpdater.RESULT_PROMPT_FORCE_UPDATE, new Resources(R.string.sdk_version_force_update,
                R.string.sdk_version_btn_download, R.string.sdk_version_btn_support));

        //推荐更新
        resMap.put(IxriZaUpdater.RESULT_PROMPT_RECOMMEND_UPDATE, new Resources(R.string.sdk_version_force_update,
                R.string.sdk_version_btn_download, R.string.sdk_version_btn_ignore));
    }

    /**
     * Returns null for any code not put in the static block, and UpdateDialog then keeps the
     * layout's own texts.
     */
    public static Resources getStringRes(int key) {
        return resMap.get(key);
    }
}
