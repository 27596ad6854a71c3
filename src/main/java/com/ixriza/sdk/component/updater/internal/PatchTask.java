/*
 * The contract for patch work on top of Task: validating, downloading and unpacking a patch,
 * deciding forced or recommended updates from UpdateInfo, and clearing patch files.
 */
package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;

public interface PatchTask extends Task {

    boolean isPatchValid();

    boolean isCover();


    void unCompressPatch();

    void downloadPatch();

    boolean shouldForceUpdate(UpdateInfo updateInfo);

    boolean hasRecommendUpdate(UpdateInfo updateInfo);

    void clearPatchFiles();

    boolean isPatchLatest(UpdateInfo updateInfo);

}
