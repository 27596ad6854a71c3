package com.ixriza.sdk.component.updater.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.vending.expansion.downloader.Helpers;
import com.ixriza.sdk.component.downloader.CacheKeyGenerator;
import com.ixriza.sdk.component.updater.InternalUpdateCallback;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.UpdateCallback;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.updater.internal.widget.UpdateDialogFactory;

import java.io.File;
import java.util.Map;

/**
 * The updater: runs the patch and OBB workflows one at a time, hands their results to the game's
 * callback and, unless the game shows its own, the prompt and retry dialogs
 */
public class UpdaterManager {
    private static volatile UpdaterManager instance;

    private UpdateConfig config;
    private UpdateCallback callback;
    private String patchFilePath;
    private final TaskProcessor processor = new TaskProcessor();
    /** one key per patch file: the URL's path, whatever range is asked */
    private final CacheKeyGenerator cacheKeyGenerator = (start, end, url) -> Util.generateKeyFromUrl(url);

    private final InternalUpdateCallback callbackProxy = new InternalUpdateCallback() {
        @Override
        public void onProgress(int resultCode, long total, long progress) {
            callback.onProgress(resultCode, total, progress);
        }

        @Override
        public void onReport(int resultCode) {
            callback.onReport(resultCode);
        }

        @Override
        public void onResult(int resultCode, Map<String, Object> extra) {
            callback.onResult(resultCode, extra);
            if (!config.isUseCustomDialog() && (UpdaterUtil.isPrompt(resultCode) || UpdaterUtil.isError(resultCode))) {
                UpdateDialogFactory.showDialog((Activity) IxriZaUpdater.getContext(), resultCode, extra);
            }
        }

        @Override
        public void onUpdateInfo(UpdateInfo info) {
            callback.onUpdateInfo(info);
        }
    };

    public static UpdaterManager getInstance() {
        if (instance == null) {
            synchronized (UpdaterManager.class) {
                if (instance == null) {
                    instance = new UpdaterManager();
                }
            }
        }
        return instance;
    }

    public void init(UpdateConfig config, UpdateCallback callback) {
        this.config = config;
        this.callback = callback;
        JniHelper.init();
    }

    public UpdateConfig getConfig() {
        return config;
    }

    public void setConfig(UpdateConfig config) {
        this.config = config;
    }

    /**
     * Checks for an update of this game version and, as the answer says, prompts, downloads and
     * applies the patch; with no patch dir the game applies the downloaded patch itself
     */
    public void executeUpdateWorkflow(String gameVersion) {
        config.setGameVersion(gameVersion);
        PatchTask task = TextUtils.isEmpty(config.getUnzipPatchDir())
                ? new PatchTaskWithoutUncompress(config) : new PatchTaskWithUncompress(config);
        processor.execute(task, callbackProxy);
    }

    /**
     * Gets the expansion (OBB) file and, with an OBB dir, unzips it there
     */
    public void executeObbWorkflow() {
        ObbTask task = TextUtils.isEmpty(config.getUnzipObbDir())
                ? new ObbTaskWithoutUncompress(config) : new ObbTaskWithUncompress(config);
        processor.execute(task, callbackProxy);
    }

    public boolean hasValidObbFile(Context context) {
        return Helpers.doesFileExist(context, Util.getObbFileName(context), config.getObbFileSize(), false);
    }

    public void retryOrResume() {
        processor.retryOrResume();
    }

    /**
     * Makes the applied patch the game's patch dir: the staged copy of the old dir ("_updating")
     * with the patch's files ("_new") over it takes the dir's place
     */
    public boolean renamePatchDir() {
        String unzipDir = config.getUnzipPatchDir();
        if (TextUtils.isEmpty(unzipDir)) {
            return false;
        }
        if (unzipDir.endsWith("/")) {
            unzipDir = unzipDir.substring(0, unzipDir.length() - 1);
        }
        File updating = new File(unzipDir + "_updating");
        File newDir = new File(unzipDir + "_new");
        if (!newDir.exists() || !Util.copyDir(newDir, updating)) {
            return false;
        }
        File old = Util.moveOldPatches(unzipDir);
        boolean renamed = Util.rename(updating, new File(unzipDir));
        Util.deleteFileOrDir(newDir);
        Util.deleteFileOrDir(old);
        return renamed;
    }

    public String getObbFilePath() {
        Context context = IxriZaUpdater.getContext();
        return Helpers.generateSaveFileName(context, Util.getObbFileName(context));
    }

    /**
     * Where the patch is (to be) downloaded: the cache's ixriza_download dir, named as the
     * patch's URL
     */
    public String getPatchFilePath() {
        if (patchFilePath == null) {
            UpdateInfo result = CacheManager.getResult();
            if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData().getUrl())) {
                return IxriZaUpdater.getContext().getCacheDir().getAbsolutePath() + "/ixriza_download/"
                        + Util.getFileNameFromUrl(result.getData().getUrl());
            }
        }
        return patchFilePath;
    }

    public void setPatchFilePath(String patchFilePath) {
        this.patchFilePath = patchFilePath;
    }

    public CacheKeyGenerator getCacheKeyGenerator() {
        return cacheKeyGenerator;
    }

    public void report(int code) {
        callbackProxy.onReport(code);
    }
}
