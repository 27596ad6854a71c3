/*
 * Handles the optional-update prompt: the positive button reports and opens the store, and the
 * negative button continues through retryOrResume.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.CacheManager;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.widget.callback.DialogHandler;

public class RecommendUpdateHandler extends DialogHandler {

    @Override
    public void onPositiveClicked() {
        UpdaterManager.getInstance().report(IxriZaUpdater.RESULT_REPORT_CLICK_APPSTORE);
        IxriZaUpdater.skipToAppStore();
    }

    @Override
    public void onNegativeClicked() {
        // Skipping the update sends no report and resumes the normal flow.
        IxriZaUpdater.retryOrResume();
    }

    @Override
    public String getContent(DocUtil.Resources res) {
        // The message comes from the cached check result and not from res.contentId. With no
        // cached result it falls back to "", which shows blank text.
        if (CacheManager.getResult() == null) {
            return "";
        }
        return CacheManager.getResult().getContent();
    }
}
