/*
 * A patch task with no unpacking step: unCompressPatch reports completion with true at once,
 * clearPatchFiles does nothing, and isCover always returns false.
 */
package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;

public class PatchTaskWithoutUncompress extends BasePatchTask {

    public PatchTaskWithoutUncompress(UpdateConfig config) {
        super(config);
    }

    @Override
    public void unCompressPatch() {
        notifyComplete(true);
    }

    @Override
    public void clearPatchFiles() {

    }

    @Override
    public boolean isCover() {
        return false;
    }

}
