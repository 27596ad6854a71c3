/*
 * Static entry point to the updater. init stores the Activity as the shared context and parses the
 * decrypted asset config with Gson into an UpdateConfig. It then sets the OBB and patch unzip
 * directories and a search path, and passes the config and callback to the UpdaterManager
 * singleton. The other static methods forward to UpdaterManager or CacheManager. init must run
 * before any of them and before CacheManager is first loaded, because those tasks read the context
 * through getContext() or the context field. The result-code groups below tell the host callback
 * what kind of event it received.
 */
package com.ixriza.sdk.component.updater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ixriza.sdk.component.toolkit.OMTToolKit;
import com.ixriza.sdk.component.updater.internal.CacheManager;
import com.ixriza.sdk.component.updater.internal.UpdateConfigUtil;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IxriZaUpdater {

    /**
     * Set only by init and holds the Activity passed there. CacheManager builds its SharedPrefUtil
     * from this field in a static initializer, so it captures whatever value the field has when
     * CacheManager is first loaded.
     */
    public static Context context;
    /**
     * result code
     */
    public static final int RESULT_OK = 0;

    /**
     * Codes from 1000 upward are failures delivered through onResult, usually with null data.
     */
    public static final int RESULT_UNKNOWN_ERROR = 1000;
    public static final int RESULT_REQUEST_API_FAILED = 1001;
    public static final int RESULT_INSUFFICIENT_STORAGE = 1002;
    public static final int RESULT_OBB_UNCOMPRESS_FAILED = 1003;
    public static final int RESULT_OBB_DOWNLOAD_FAILED = 1004;
    public static final int RESULT_OBB_CHECK_FAILED = 1005;
    public static final int RESULT_PATCH_REQUEST_FAILED = 1006;
    public static final int RESULT_PATCH_SIZE_MISMATCH = 1007;
    public static final int RESULT_PATCH_MD5_MISMATCH = 1008;
    public static final int RESULT_PATCH_UNCOMPRESS_FAILED = 1009;

    /**
     * Passed as the first argument of onProgress, together with current and total byte counts.
     */
    public static final int RESULT_PROGRESS_DOWNLOAD_OBB = 2000;
    public static final int RESULT_PROGRESS_UNCOMPRESS_OBB = 2001;
    public static final int RESULT_PROGRESS_DOWNLOAD_PATCH = 2002;
    public static final int RESULT_PROGRESS_UNCOMPRESS_PATCH = 2003;

    /**
     * Prompts delivered through onResult. RESULT_PROMPT_DOWNLOAD_PATCH carries a map with "total"
     * and "downloaded".
     */
    public static final int RESULT_PROMPT_DOWNLOAD_PATCH = 4000;
    public static final int RESULT_PROMPT_FORCE_UPDATE = 4001;
    public static final int RESULT_PROMPT_RECOMMEND_UPDATE = 4002;

    /**
     * Event codes sent only through onReport by the tasks' report methods.
     */
    public static final int RESULT_REPORT_DOWNLOAD_OBB_START = 3000;
    public static final int RESULT_REPORT_DOWNLOAD_OBB_OK = 3001;
    public static final int RESULT_REPORT_UNCOMPRESS_OBB_START = 3002;
    public static final int RESULT_REPORT_UNCOMPRESS_OBB_OK = 3003;

    public static final int RESULT_REPORT_CHECK_UPDATE_START = 3004;
    public static final int RESULT_REPORT_CHECK_UPDATE_FAIL = 3005;
    public static final int RESULT_REPORT_FORCE_UPDATE = 3006;
    public static final int RESULT_REPORT_RECOMMEND_UPDATE = 3007;
    public static final int RESULT_REPORT_HOT_UPDATE = 3008;

    public static final int RESULT_REPORT_CLICK_APPSTORE = 3009;
    public static final int RESULT_REPORT_CLICK_DOWNLOAD = 3010;
    public static final int RESULT_REPORT_CLICK_EXIT = 3011;

    public static final int RESULT_REPORT_DOWNLOAD_PATCH_START = 3012;
    public static final int RESULT_REPORT_DOWNLOAD_PATCH_OK = 3013;
    public static final int RESULT_REPORT_DOWNLOAD_PATCH_FAIL = 3014;
    public static final int RESULT_REPORT_UNCOMPRESS_PATCH_START = 3015;
    public static final int RESULT_REPORT_UNCOMPRESS_PATCH_OK = 3016;

    /**
     * ObbAction
     */
    public static final int ACTION_OBB = 1;
    public static final int ACTION_PATCH = 2;

    public static void init(@NonNull Activity ctx, String obbPath, String patchPath, @NonNull UpdateCallback callback) {
        try {
            // Assigned first, so the context stays set even if reading or parsing the config fails
            // below.
            context = ctx;
            // The decrypted file content is parsed straight into UpdateConfig. An IOException from
            // reading it becomes the IllegalArgumentException below.
            UpdateConfig config = new Gson().fromJson(UpdateConfigUtil.decryptConfigFile(ctx), UpdateConfig.class);
            config.setUnzipObbDir(obbPath);
            config.setUnzipPatchDir(patchPath);
            // The patch path is listed before the OBB path. Null or empty paths are left out, so
            // the list can have zero, one or two entries.
            List<String> searchPath = new ArrayList<>();
            if (!TextUtils.isEmpty(patchPath)) {
                searchPath.add(patchPath);
            }
            if (!TextUtils.isEmpty(obbPath)) {
                searchPath.add(obbPath);
            }
            config.setSearchPath(searchPath);

            UpdaterManager.getInstance().init(config, callback);
        } catch (IOException e) {
            // Rethrown as an unchecked exception rather than sent to the callback, so a missing
            // config file stops the caller.
            throw new IllegalArgumentException("please place the ixriza-update-config.json in the src/main/assets");
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onResult(RESULT_UNKNOWN_ERROR, null);
        }
    }

    public static String getObbFilePath() {
        return UpdaterManager.getInstance().getObbFilePath();
    }

    public static String getPatchFilePath() {
        return UpdaterManager.getInstance().getPatchFilePath();
    }

    public static UpdateInfo getUpdateResult() {
        return CacheManager.getResult();
    }

    public static void updateConfig(UpdateConfig config) {
        UpdaterManager.getInstance().setConfig(config);
    }

    public static void executeUpdateWorkflow(String source) {
        UpdaterManager.getInstance().executeUpdateWorkflow(source);
    }

    public static void checkAndDownloadOBB() {
        UpdaterManager.getInstance().executeObbWorkflow();
    }

    public static boolean checkOBB(Context context) {
        // Inverted: returns true when there is no valid OBB file, that is, when an OBB is still
        // needed.
        return !UpdaterManager.getInstance().hasValidObbFile(context);
    }

    public static void retryOrResume() {
        UpdaterManager.getInstance().retryOrResume();
    }

    public static boolean renamePatchDir() {
        return UpdaterManager.getInstance().renamePatchDir();
    }

    public static Context getContext() {
        return context;
    }

    public static void skipToAppStore() {
        // Opens the store page, then closes every activity and exits the app.
        OMTToolKit.goToGooglePlay(context,"com.android.vending");
        exit();
    }

    public static void openH5Support() {
        // The cast holds because init stores an Activity in context. It would fail before init has
        // run.
        SocialProvider.openFeedback((Activity) context, null);
    }

    public static void exit() {
        AppUtil.closeAllActivities();
        AppUtil.exit();
    }

}
