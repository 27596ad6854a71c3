/*
 * An OBB task that uses the expansion file in place, without unpacking. unCompressObb only records
 * the current OBB name and reports completion with true. clearObbDir does nothing, and
 * isObbDirLatest checks the recorded name against hasValidObbFile instead of a directory.
 */
package com.ixriza.sdk.component.updater.internal;

import android.text.TextUtils;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.util.SharedPrefUtil;

public class ObbTaskWithoutUncompress extends BaseObbTask {
    public SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaUpdater.getContext(), Constants.SP_UPDATE);

    public ObbTaskWithoutUncompress(UpdateConfig config) {
        super(config);
    }

    @Override
    public void clearObbDir() {

    }

    @Override
    public boolean isObbDirLatest(String currentVersionDir) {
        String exported = sharedPrefUtil.getString(Constants.KEY_OBB_EXPORTED);
        boolean exportedVersion = !TextUtils.isEmpty(exported) && exported.equals(Util.getObbFileName(IxriZaUpdater.getContext()));
        // currentVersionDir is not consulted in this variant.
        return exportedVersion && hasValidObbFile();
    }

    @Override
    public void unCompressObb(String obbDir) {
        sharedPrefUtil.putString(Constants.KEY_OBB_EXPORTED, Util.getObbFileName(IxriZaUpdater.getContext()));
        notifyComplete(true);

    }



}
