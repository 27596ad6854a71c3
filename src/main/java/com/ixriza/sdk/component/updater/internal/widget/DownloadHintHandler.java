/*
 * Drives the patch download prompt. It builds the message from the stored byte counts, and it
 * reports each click before resuming the download or exiting.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.R;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.widget.callback.DialogHandler;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.Locale;

public class DownloadHintHandler extends DialogHandler {
    /**
     * Byte counts taken from the extra map by UpdateDialogFactory; each stays 0 when missing.
     */
    public long total;
    public long downloaded;

    public DownloadHintHandler(long total, long downloaded) {
        this.total = total;
        this.downloaded = downloaded;
    }

    @Override
    public void onPositiveClicked() {
        UpdaterManager.getInstance().report(IxriZaUpdater.RESULT_REPORT_CLICK_DOWNLOAD);
        IxriZaUpdater.retryOrResume();
    }

    @Override
    public void onNegativeClicked() {
        UpdaterManager.getInstance().report(IxriZaUpdater.RESULT_REPORT_CLICK_EXIT);
        IxriZaUpdater.exit();
    }

    @Override
    public String getContent(DocUtil.Resources res) {
        final Context context = IxriZaUpdater.getContext();
        String content = context.getString(R.string.sdk_version_download_patch_hint);
        // An empty resource string yields "", which UpdateDialog shows as blank text.
        if (!TextUtils.isEmpty(content)) {
            // Multiplying by 1.0 forces floating division, so 1536 bytes gives "1.50" and not
            // "1.00". Locale.ENGLISH keeps '.' as the separator on every device locale.
            final String formatTotal = String.format(Locale.ENGLISH,"%.2f",total * 1.0 / 1024); //转换为KB
            final String formatDownloaded = String.format(Locale.ENGLISH,"%.2f",downloaded * 1.0 / 1024); //转换为KB
            // Total goes before downloaded, so documentReplace gets them in that order.
            return StringUtil.documentReplace(content, formatTotal, formatDownloaded);
        }
        return "";
    }
}
