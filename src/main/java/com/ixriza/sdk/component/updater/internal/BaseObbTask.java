/*
 * Runs the OBB expansion-file workflow. startWorkflow finishes at once when the unzip directory is
 * already current. Otherwise it clears that directory and either unzips an OBB that passes the
 * size check or downloads one through the ObbDownloader singleton. The inner ObbCallback then
 * resumes the flow: progress is forwarded, success re-validates and unzips, and failure is
 * reported. The state field records whether a download or an unzip was last started, so
 * retryOrResume can repeat that step. registerCallback and setProcessor must be called before
 * startWorkflow, because the onResult paths and notifyComplete use callbackProxy and processor
 * without null checks.
 */
package com.ixriza.sdk.component.updater.internal;

import com.google.android.vending.expansion.downloader.Helpers;
import com.ixriza.sdk.component.updater.InternalUpdateCallback;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseObbTask implements ObbTask {

    /**
     * state starts at 0, which matches neither constant, so retryOrResume does nothing until a
     * download or an unzip has begun.
     */
    public static final int STATE_UNCOMPRESSING = 1;
    public static final int STATE_DOWNLOADING = 2;

    /**
     * One instance serves every download attempt. As an inner class it calls back into this task's
     * executeWhenDownloadComplete and notify methods.
     */
    public ObbCallback obbCallback = new ObbCallback();
    public UpdateConfig config;
    public TaskProcessor processor;
    public int state;
    public InternalUpdateCallback callbackProxy;

    public BaseObbTask(UpdateConfig config) {
        this.config = config;
    }

    @Override
    public void registerCallback(InternalUpdateCallback proxy) {
        callbackProxy = proxy;
    }

    @Override
    public void setProcessor(TaskProcessor processor) {
        this.processor = processor;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Clears the unzip directory first, so stale extracted files never survive a new extraction.
     * An OBB already on disk with the expected size is reused instead of being downloaded again.
     */
    private void executeWhenNotLatest() {
        clearObbDir();
        if (hasValidObbFile()) {
            startUnCompress();
        } else {
            downloadObbFile();
        }
    }

    /**
     * Validates again after the downloader reports success. A file with the wrong size produces
     * RESULT_OBB_DOWNLOAD_FAILED and leaves state at STATE_DOWNLOADING.
     */
    private void executeWhenDownloadComplete() {
        if (hasValidObbFile()) {
            startUnCompress();
        } else {
            notifyDownloadFailed();
        }
    }

    @Override
    public void downloadObbFile() {
        // The state is set before anything else, so a retry after a failed download starts the
        // download again.
        setState(STATE_DOWNLOADING);
        // Removes other entries from the download directory but keeps the temp file, then starts
        // the download and reports its start.
        clearObbDownloadDir();
        ObbDownloader.getInstance().download(obbCallback);
        notifyStartDownload();
    }

    @Override
    public void startWorkflow() {
        if (isObbDirLatest(config.getUnzipObbDir())) {
            notifyComplete(false);
        } else {
            executeWhenNotLatest();
        }
    }

    /**
     * Reports download OK even when an existing file is reused, then switches state before
     * unzipping, so retryOrResume repeats the unzip if it fails.
     */
    private void startUnCompress() {
        notifyDownloadComplete();
        setState(STATE_UNCOMPRESSING);
        notifyStartUncompress();
        unCompressObb(config.getUnzipObbDir());
    }

    /**
     * The result callback is sent before processor.finish(). The map holds action=ACTION_OBB and
     * the needUnzip flag; startWorkflow passes false when the directory is already current.
     */
    public void notifyComplete(boolean needUnzip) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("action", IxriZaUpdater.ACTION_OBB);
        map.put("needUnzip", needUnzip);
        callbackProxy.onResult(IxriZaUpdater.RESULT_OK, map);
        processor.finish();
    }

    /**
     * Compares obbFileSize with the size on disk of the save file named by Util.getObbFileName,
     * then logs the path, the size and the outcome.
     */
    @Override
    public boolean checkObbFile(long obbFileSize, String obbFileName) {
        String fileName = Helpers.generateSaveFileName(IxriZaUpdater.getContext(), Util.getObbFileName(IxriZaUpdater.getContext()));
        boolean result = obbFileSize == Util.getFileSize(fileName);
        LogUtil.d("checkObbFile: " + fileName);
        LogUtil.d("checkObbFile: " + Util.getFileSize(fileName));
        LogUtil.d("checkObbFile: " + result);
        return result;
    }

    @Override
    public boolean hasValidObbFile() {
        String obbFileName = Util.getObbFileName(IxriZaUpdater.getContext());
        // The size is checked against config.getObbFileSize(). The true argument asks the
        // expansion-downloader Helpers to delete a file whose size does not match.
        boolean result = Helpers.doesFileExist(IxriZaUpdater.getContext(), obbFileName, config.getObbFileSize(), true);
        String fileName = Helpers.generateSaveFileName(IxriZaUpdater.getContext(), obbFileName);
        LogUtil.e("checkObbFile: " + fileName);
        LogUtil.e("checkObbFile: " + Util.getFileSize(fileName));
        LogUtil.e("checkObbFile: " + result);
        return result;
    }

    /**
     * 清理OBB下载目录，只保留临时文件
     */
    @Override
    public void clearObbDownloadDir() {
        try {
            File downloadDir = new File(Helpers.getSaveFilePath(IxriZaUpdater.getContext()));
            final String obbFileName = Util.getObbFileName(IxriZaUpdater.getContext());
            final String obbTmpFileName = Helpers.generateTempSaveFileName(IxriZaUpdater.getContext(), obbFileName);
            if (downloadDir.exists() && downloadDir.isDirectory()) {
                // The filter accepts every entry whose absolute path differs from the temp save
                // file, so all files and folders except the temp file are deleted.
                File[] seedObbFiles = downloadDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        File file = new File(dir, name);
                        return !obbTmpFileName.equals(file.getAbsolutePath());
                    }
                });
                if (null != seedObbFiles && seedObbFiles.length > 0) {
                    for (File seedObb : seedObbFiles) {
                        if (seedObb.isDirectory()) {
                            // Subdirectories are removed recursively through FileUtil.deleteDir.
                            // Plain files use File.delete, and its return value is ignored.
                            FileUtil.deleteDir(seedObb);
                        } else {
                            seedObb.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so downloadObbFile still starts the download after
            // a failed cleanup.
            e.printStackTrace();
        }
    }

    public void notifyUnCompressComplete() {
        report(IxriZaUpdater.RESULT_REPORT_UNCOMPRESS_OBB_OK);
    }

    public void notifyUnCompressFailed() {
        // Removes partly extracted output before reporting the failure. The state stays at
        // STATE_UNCOMPRESSING, so a retry unzips again.
        clearObbDir();
        callbackProxy.onResult(IxriZaUpdater.RESULT_OBB_UNCOMPRESS_FAILED, null);
    }

    private void notifyStartUncompress() {
        report(IxriZaUpdater.RESULT_REPORT_UNCOMPRESS_OBB_START);
    }

    private void notifyDownloadFailed() {
        callbackProxy.onResult(IxriZaUpdater.RESULT_OBB_DOWNLOAD_FAILED, null);
    }

    private void notifyDownloadComplete() {
        report(IxriZaUpdater.RESULT_REPORT_DOWNLOAD_OBB_OK);
    }

    private void notifyStartDownload() {
        report(IxriZaUpdater.RESULT_REPORT_DOWNLOAD_OBB_START);
    }

    private void notifyNeedWifi() {
    }

    @Override
    public void report(int code) {
        // Reports sent before registerCallback are dropped silently. The onResult calls elsewhere
        // have no such check.
        if (null != callbackProxy) {
            callbackProxy.onReport(code);
        }
    }

    @Override
    public void retryOrResume() {
        // Example: a download fails, so the state is STATE_DOWNLOADING and this call runs
        // downloadObbFile again. After an unzip failure it runs startUnCompress again.
        if (state == STATE_UNCOMPRESSING) {
            startUnCompress();
        } else if (state == STATE_DOWNLOADING) {
            downloadObbFile();
        }
    }


    public class ObbCallback implements ObbDownloader.ObbCallback {

        /**
         * Private constructor, so the only instance is the obbCallback field of the enclosing
         * task.
         */
        private ObbCallback() {
        }

        @Override
        public void onProgress(long current, long total) {
            callbackProxy.onProgress(IxriZaUpdater.RESULT_PROGRESS_DOWNLOAD_OBB, current, total);
        }

        @Override
        public void onSuccess() {
            executeWhenDownloadComplete();
        }

        @Override
        public void onFailed() {
            notifyDownloadFailed();
        }

        @Override
        public void onWifiRequired() {
            notifyNeedWifi();
        }

    }
}
