/*
 * A patch task that applies a downloaded patch to an unpacked resource directory. unCompressPatch
 * prepares a staging directory, "<unzipDir>_updating", as a fresh copy of the current unpacked
 * directory. It then calls native Util.unzipAndPatch with the patch file, the current directory, a
 * "<unzipDir>_new" path and the search paths. That call's callback reports progress, may save a
 * version manifest into the staging directory, and reports completion or failure. isCover detects
 * an app reinstall by comparing version codes, and clearPatchFiles deletes old patches off the
 * calling thread.
 */
package com.ixriza.sdk.component.updater.internal;

import android.text.TextUtils;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.updater.internal.model.VersionManifest;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.File;
import java.util.List;

public class PatchTaskWithUncompress extends BasePatchTask {
    public static final String KEY_PATCH_VERSION = "patch_version";
    public SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaUpdater.getContext(), Constants.SP_UPDATE);

    public PatchTaskWithUncompress(UpdateConfig config) {
        super(config);
    }

    @Override
    public void clearPatchFiles() {
        // moveOldPatches returns the folder to remove, or null when there is nothing to delete.
        // The deletion runs on a separate named thread so the caller is not blocked.
        final File unzipFolder = Util.moveOldPatches(config.getUnzipPatchDir());
        if (unzipFolder != null) {
            ThreadPool.newNamedThread("clearPatch", new Runnable() {
                @Override
                public void run() {
                    Util.deleteFileOrDir(unzipFolder);
                }
            }).start();

        }
    }

    @Override
    public boolean isCover() {
        // Returns true only when a cached version exists, the current version is positive, and the
        // two differ. For example, cached 10 and current 11 gives true, while a first run with no
        // cache gives false.
        boolean ret = false;
        boolean hasCache = sharedPrefUtil.getSharePreferences().contains(Constants.KEY_APP_VERSION);
        long version = Util.getAppVersionCode(IxriZaUpdater.getContext());
        if (hasCache) {
            long cacheVersion = sharedPrefUtil.getLong(Constants.KEY_APP_VERSION);
            if (version > 0 && cacheVersion != version) {
                ret = true;
            }
        }
        // The current version is stored on every call, so a second call after a version change
        // returns false.
        sharedPrefUtil.putLong(Constants.KEY_APP_VERSION, version);
        return ret;
    }

    @Override
    public void unCompressPatch() {
        report(IxriZaUpdater.RESULT_REPORT_UNCOMPRESS_PATCH_START);
        File patchFile = new File(UpdaterManager.getInstance().getPatchFilePath());
        // The free-space check uses the patch file's length as the space needed.
        if (!Util.hasEnoughSpace(patchFile.length())) {
            notifyUnCompressFailed();
            return;
        }
        try {
            final List<String> searchPath = config.getSearchPath();
            //解压patch目录
            String unzipDir = config.getUnzipPatchDir();
            // Strips a trailing slash so the suffixes make sibling directories. For example,
            // "/x/patch/" becomes "/x/patch_updating", not "/x/patch/_updating".
            if (unzipDir.endsWith("/")) {
                unzipDir = unzipDir.substring(0, unzipDir.length() - 1);
            }
            String unzipUpdatingDir = unzipDir + "_updating";
            final File unzipDirUpdating = new File(unzipUpdatingDir);
            String unzipDirNewName = unzipDir + "_new";
            File unzipDirNew = new File(unzipDirNewName);
            // A staging directory left by an earlier attempt is reused rather than recreated.
            if (!unzipDirUpdating.exists()) {
                if (!unzipDirUpdating.mkdirs()) {
                    notifyUnCompressFailed();
                    return;
                }
            }
            //删除src和res文件夹
            String[] fileFolders = new String[]{"src", "res"};
            // src and res are removed from staging first, so files from an earlier attempt do not
            // survive the copy below.
            for (String fileFolder : fileFolders) {
                File folder = new File(unzipDirUpdating, fileFolder);
                if (folder.exists() && !Util.deleteFileOrDir(folder)) {
                    notifyUnCompressFailed();
                    return;
                }
            }
            //拷贝unzip文件夹下的内容到当前版本

            LogUtil.d("unCompressPatch1: " + unzipDirUpdating.getAbsolutePath());
            File unzipSrcDir = new File(unzipDir);
            // If there is no unpacked directory yet, as on the first patch, the copy is skipped
            // and staging starts empty.
            if (unzipSrcDir.exists() && !Util.copyDir(unzipSrcDir, unzipDirUpdating)) {
                notifyUnCompressFailed();
                return;
            }
            LogUtil.d("unCompressPatch2: " + unzipSrcDir.getAbsolutePath());
            String origFile = config.getCrossVersionFilePath();
            // A null or empty cross-version path is passed to the native call as "".
            if (TextUtils.isEmpty(origFile)) {
                origFile = "";
            }

            Util.unzipAndPatch(patchFile.getAbsolutePath(), unzipSrcDir.getAbsolutePath(), unzipDirNew.getAbsolutePath(),
                    origFile, searchPath, new Util.NativeUnzipCallback() {
                        @Override
                        public void onProgress(int done, int total) {
                            callbackProxy.onProgress(IxriZaUpdater.RESULT_PROGRESS_UNCOMPRESS_PATCH, total, done);
                        }

                        @Override
                        public void onSaveManifest(boolean allowInstantUpdate) {
                            // The version manifest goes into the staging directory only when
                            // instant update is not allowed. It uses the version from
                            // result.getV().
                            if (!allowInstantUpdate) {
                                Util.saveVersionManifest2File(new VersionManifest(result.getV()),
                                        unzipDirUpdating.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onComplete(boolean result) {
                            // Deletes the downloaded patch before reporting success. The result
                            // flag passed to this callback is not checked.
                            clearDownloadedPatch();
                            notifyUnCompressComplete();
                            notifyComplete(false);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, boolean unuseOldPatches) {
                            LogUtil.e("callback", "onError:" + errorCode + "," + errorMessage);
                            // Errors with unuseOldPatches set to false are only logged. The task
                            // then reports neither failure nor completion through this path.
                            if (unuseOldPatches) {
                                notifyUnCompressFailed();
                            }
                        }
                    });
        } catch (Exception e) {
            notifyUnCompressFailed();
        }

    }


}
