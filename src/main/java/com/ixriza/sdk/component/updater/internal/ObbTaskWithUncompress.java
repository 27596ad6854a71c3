/*
 * An OBB task that unpacks the downloaded expansion file into a directory. After a successful
 * unzip, it records the current OBB file name under KEY_OBB_EXPORTED. isObbDirLatest counts a
 * directory as current only when that recorded name matches the current OBB name and the directory
 * has entries. Results go out through the base class's notify methods.
 */
package com.ixriza.sdk.component.updater.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.vending.expansion.downloader.Helpers;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.io.File;
import java.io.IOException;

public class ObbTaskWithUncompress extends BaseObbTask {
    /**
     * Created when the object is built, so IxriZaUpdater.getContext() must already be set before
     * either constructor runs.
     */
    public SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaUpdater.getContext(), Constants.SP_UPDATE);

    public ObbTaskWithUncompress(UpdateConfig config) {
        super(config);
    }

    @Override
    public void clearObbDir() {
        try {
            // Failures are only logged, so clearing the directory is best effort.
            FileUtil.deleteDir(config.getUnzipObbDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isObbDirLatest(String currentVersionDir) {
        String exported = sharedPrefUtil.getString(Constants.KEY_OBB_EXPORTED);
        // An empty or missing record, or one naming a different OBB file, counts as not exported.
        boolean exportedVersion = !TextUtils.isEmpty(exported) && exported.equals(Util.getObbFileName(IxriZaUpdater.getContext()));
        if (exportedVersion) {
            File dir = new File(currentVersionDir);
            // listFiles() is null when the path is not a directory or cannot be read. An empty
            // directory also counts as not current.
            return dir.exists() && dir.listFiles() != null && dir.listFiles().length > 0;
        }
        return false;
    }

    @Override
    public void unCompressObb(String obbDir) {
        LogUtil.e("unzip obb");
        Context context = IxriZaUpdater.getContext();
        String obbFileName = Util.getObbFileName(context);
        // Checks that the OBB file exists with the configured size. The final true asks the
        // library to delete a file whose size does not match.
        boolean obbFileExist = Helpers.doesFileExist(context, obbFileName, config.getObbFileSize(), true);
        if (obbFileExist) {
            try {
                String obbFullPath = Helpers.generateSaveFileName(context, obbFileName);
                File obbFile = new File(obbFullPath);
                // The free-space check uses the compressed OBB file's own length as the space
                // needed.
                final long requiredSpace = obbFile.length();
                if (Util.hasEnoughSpace(requiredSpace)) {
                    Util.unZipObb(obbFullPath, obbDir, callbackProxy);
                    // The marker is written only after unZipObb returns without IOException, so a
                    // failed unzip leaves isObbDirLatest false.
                    sharedPrefUtil.putString(Constants.KEY_OBB_EXPORTED, Util.getObbFileName(IxriZaUpdater.getContext()));
                } else {
                    notifyUnCompressFailed();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                notifyUnCompressFailed();
                return;
            }
            // The completion notices are reached only on the success path. Each failure branch
            // returns after notifyUnCompressFailed.
            notifyUnCompressComplete();
            notifyComplete(false);

        } else {
            notifyUnCompressFailed();
        }
    }
}
