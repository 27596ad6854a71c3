/*
 * Runs the patch (hot update) workflow. startWorkflow reports the check, may clear old patch
 * files, and asks UpdateApiManager for update info. A response is stored in this task and in
 * CacheManager, then decides the path in this order: force update, recommended update, or the
 * patch check. The patch check completes when there is no patch URL, unzips a local file that
 * matches the expected size and MD5, or otherwise prompts the host with the total and
 * already-downloaded sizes. The host then calls downloadPatch or retryOrResume. Each stage sets
 * state first, so retryOrResume re-enters the step that was interrupted or failed.
 */
package com.ixriza.sdk.component.updater.internal;

import android.text.TextUtils;

import com.ixriza.sdk.component.downloader.DownloadCallback;
import com.ixriza.sdk.component.downloader.DownloadException;
import com.ixriza.sdk.component.updater.InternalUpdateCallback;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.http.PatchDownloadManager;
import com.ixriza.sdk.component.updater.internal.http.UpdateApiManager;
import com.ixriza.sdk.component.updater.internal.model.UpdateConfig;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BasePatchTask implements PatchTask {

    /**
     * state starts at 0, which matches none of these values, so retryOrResume does nothing before
     * checkForUpdate has run.
     */
    public static final int STATE_REQUEST = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_UNCOMPRESSING = 3;
    public static final int STATE_RECOMMEND_UPDATE = 4;
    public static final int STATE_SHOW_TIP = 5;

    public int state;
    /**
     * The patch download folder under the app cache dir. clearDownloadedPatch deletes it when a
     * finished download fails validation.
     */
    public String downloadedPatchFileDir;
    /**
     * Null until the first successful API response. downloadPatch dereferences result.getData(),
     * so it may only run after a response that carries patch data.
     */
    public UpdateInfo result;
    public UpdateConfig config;
    public TaskProcessor processor;
    public InternalUpdateCallback callbackProxy;

    public BasePatchTask(UpdateConfig config) {
        this.config = config;
        // Calls IxriZaUpdater.getContext(), so IxriZaUpdater.init must have run before a patch
        // task is constructed.
        this.downloadedPatchFileDir = IxriZaUpdater.getContext().getCacheDir().getAbsolutePath() + "/ixriza_download";
    }

    @Override
    public void setProcessor(TaskProcessor processor) {
        this.processor = processor;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void registerCallback(InternalUpdateCallback proxy) {
        callbackProxy = proxy;
    }

    @Override
    public final void startWorkflow() {
        report(IxriZaUpdater.RESULT_REPORT_CHECK_UPDATE_START);
        // Old patch files are cleared only when no cross-version file path is configured and
        // isCover() returns true.
        if (TextUtils.isEmpty(config.getCrossVersionFilePath()) && isCover()) {
            clearPatchFiles();
        }
        checkForUpdate();
    }

    private void checkForUpdate() {
        // Set before the request, so a retry after a failed or null response sends the request
        // again.
        setState(STATE_REQUEST);
        UpdateApiManager.getInstance().checkUpdate(config.getUrls(), config.getGameVersion(), config.getGame(), config.getLang(), new UpdateApiManager.ResultCallback() {
            @Override
            public void onSuccess(String msg, Object result) {
                // A null result object is handled like a failed request.
                if (null != result) {
                    doOnNext((UpdateInfo) result);
                } else {
                    notifyApiRequestFailed();
                }
            }

            @Override
            public void onFailed() {
                notifyApiRequestFailed();
            }
        });
    }

    private void doOnNext(UpdateInfo result) {
        // Saved before onUpdateInfo is called, so the callback and IxriZaUpdater.getUpdateResult()
        // already see the new result.
        saveResult(result);
        notifyApiRequestComplete();
        startUpdate(result);
    }

    private void startUpdate(UpdateInfo result) {
        // Precedence: force update wins over recommend. If miniV differs from the client version,
        // the patch data is never examined.
        if (shouldForceUpdate(result)) {
            notifyForceUpdate();
        } else if (hasRecommendUpdate(result)) {
            notifyRecommendUpdate();
        } else {
            checkPatch(result);
        }
    }

    private void checkPatch(UpdateInfo result) {
        // True when the response has no data or no URL, so there is nothing to download and the
        // workflow ends with needUnzip false.
        if (isPatchLatest(result)) {
            //have no patch
            notifyComplete(false);
        } else {
            notifyHotUpdate();
            // A file left by an earlier run that passes the size and MD5 check is unzipped without
            // downloading again.
            if (isPatchValid()) {
                doUnCompress();
            } else {
                notifyStartDownload(result);
            }
        }
    }

    @Override
    public boolean isPatchValid() {
        String filePath = UpdaterManager.getInstance().getPatchFilePath();
        long fileSize = Util.getFileSize(filePath);
        // The cheap size check runs first. The MD5 is hashed only when the size on disk equals the
        // reported size, and a missing result or data counts as invalid.
        if (null == result || null == result.getData() || fileSize != result.getData().getSize()) {
            return false;
        }
        String md5 = Util.getMd5(filePath);
        return TextUtils.equals(md5, result.getData().getMd5());
    }

    @Override
    public boolean isPatchLatest(UpdateInfo result) {
        return null == result || null == result.getData() || TextUtils.isEmpty(result.getData().getUrl());
    }

    private void notifyForceUpdate() {
        // The host is told to force an update, then the workflow finishes, so no patch is
        // downloaded in this case.
        callbackProxy.onResult(IxriZaUpdater.RESULT_PROMPT_FORCE_UPDATE, null);
        report(IxriZaUpdater.RESULT_REPORT_FORCE_UPDATE);
        notifyComplete(false);
    }

    private void notifyStartDownload(UpdateInfo result) {
        // STATE_SHOW_TIP makes retryOrResume call downloadPatch, so the host can start the
        // download by retrying after the prompt.
        setState(STATE_SHOW_TIP);
        if (result.getData() != null) {
            String url = result.getData().getUrl();
            Map<String, Object> map = new HashMap<>(2);
            map.put("total", result.getData().getSize());
            // The downloaded byte count comes from FileDownloader, keyed by the cache key
            // generated from (0, 0, url). This lets the prompt show how much of a partial download
            // can be resumed.
            map.put("downloaded", CacheManager.getDownloadedProgress(UpdaterManager.getInstance().getCacheKeyGenerator().generateCacheKey(0, 0, url)));
            callbackProxy.onResult(IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH, map);
        } else {
            notifyComplete(false);
        }
    }

    public void notifyComplete(boolean needUnzip) {
        // processor.finish() runs before the result callback here, the opposite order from the OBB
        // task.
        processor.finish();
        Map<String, Object> map = new HashMap<>(2);
        map.put("action", IxriZaUpdater.ACTION_PATCH);
        map.put("needUnzip", needUnzip);
        callbackProxy.onResult(IxriZaUpdater.RESULT_OK, map);
    }

    private void notifyHotUpdate() {
        report(IxriZaUpdater.RESULT_REPORT_HOT_UPDATE);
    }

    private void notifyRecommendUpdate() {
        setState(STATE_RECOMMEND_UPDATE);
        callbackProxy.onResult(IxriZaUpdater.RESULT_PROMPT_RECOMMEND_UPDATE, null);
        report(IxriZaUpdater.RESULT_REPORT_RECOMMEND_UPDATE);
        // With a custom dialog the host shows the prompt itself, so the workflow finishes at once.
        // Otherwise it waits in STATE_RECOMMEND_UPDATE, where retryOrResume finishes it.
        if (UpdaterManager.getInstance().getConfig().isUseCustomDialog()) { // 由外部处理提示并关闭updater
            notifyComplete(false);
        }
    }


    @Override
    public boolean shouldForceUpdate(UpdateInfo result) {
        String clientV = config.getGameVersion();
        String miniV = result.getMiniV();
        // Only equality is tested: a null miniV never forces an update, and any other value not
        // equal to getGameVersion() does.
        return null != miniV && !TextUtils.equals(clientV, miniV);
    }

    @Override
    public boolean hasRecommendUpdate(UpdateInfo result) {
        String clientV = config.getGameVersion();
        String tipsV = result.getTipsV();
        // A recommendation needs no patch data (null or isEmpty()) plus a non-null tipsV that
        // differs from the client version.
        return (null == result.getData() || result.getData().isEmpty()) && null != tipsV && !TextUtils.equals(clientV, tipsV);
    }

    private void notifyApiRequestFailed() {
        // The state stays at STATE_REQUEST, so retryOrResume repeats the request.
        callbackProxy.onResult(IxriZaUpdater.RESULT_REQUEST_API_FAILED, null);
        report(IxriZaUpdater.RESULT_REPORT_CHECK_UPDATE_FAIL);
    }

    private void saveResult(UpdateInfo result) {
        this.result = result;
        CacheManager.setResult(result);
        // The total size is cached only when patch data exists. Otherwise CacheManager keeps its
        // previous value.
        if (null != result && null != result.getData()) {
            CacheManager.saveTotalPatchSize(result.getData().getSize());
        }
    }

    private void notifyApiRequestComplete() {
        callbackProxy.onUpdateInfo(result);
    }

    @Override
    public void downloadPatch() {
        setState(STATE_DOWNLOADING);
        report(IxriZaUpdater.RESULT_REPORT_DOWNLOAD_PATCH_START);
        // 判断空间是否足够
        if (!Util.hasEnoughSpace(result.getData().getSize())) {
            notifyStorageInsufficient();
            return;
        }

        String url = result.getData().getUrl();
        String bUrl = result.getData().getbUrl();
        // The primary URL comes first and the backup URL second. Empty ones are skipped, so the
        // list may hold zero, one or two entries.
        List<String> urls = new ArrayList<>(2);
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        if (!TextUtils.isEmpty(bUrl)) {
            urls.add(bUrl);
        }
        PatchDownloadManager.getInstance().downloadPatch(IxriZaUpdater.getContext(), urls, result.getData().getSize(), new DownloadCallback() {
            @Override
            public void onProgress(long current, long total) {
                notifyDownloadProgress(current, total);
            }

            @Override
            public void onFailed(@NotNull DownloadException exception) {
                exception.printStackTrace();
                notifyDownloadFailed(exception);
            }

            @Override
            public void onSuccess() {
                executeWhenDownloadComplete();
            }
        });
    }

    private void notifyDownloadFailed(Throwable exception) {
        // The state is unchanged (STATE_DOWNLOADING). Trace: retryOrResume, then startUpdate, then
        // checkPatch; isPatchValid is false, so the host gets RESULT_PROMPT_DOWNLOAD_PATCH again.
        callbackProxy.onResult(IxriZaUpdater.RESULT_PATCH_REQUEST_FAILED, null);
        report(IxriZaUpdater.RESULT_REPORT_DOWNLOAD_PATCH_FAIL);
    }

    private void notifyStorageInsufficient() {
        callbackProxy.onResult(IxriZaUpdater.RESULT_INSUFFICIENT_STORAGE, null);
    }

    private void notifyDownloadComplete() {
        // Progress entries are cleared only once a downloaded patch has passed validation and is
        // about to be unzipped.
        CacheManager.clearDownloadProgress();
        report(IxriZaUpdater.RESULT_REPORT_DOWNLOAD_PATCH_OK);
    }

    private void notifyDownloadProgress(long current, long total) {
        callbackProxy.onProgress(IxriZaUpdater.RESULT_PROGRESS_DOWNLOAD_PATCH, current, total);
    }

    public void notifyUnCompressComplete() {
        report(IxriZaUpdater.RESULT_REPORT_UNCOMPRESS_PATCH_OK);
    }

    public void notifyUnCompressFailed() {
        callbackProxy.onResult(IxriZaUpdater.RESULT_PATCH_UNCOMPRESS_FAILED, null);
    }

    private void executeWhenDownloadComplete() {
        // A size mismatch also lands here, because isPatchValid checks the size before the MD5.
        // The downloaded folder is deleted in both cases.
        if (isPatchValid()) {
            doUnCompress();
        } else {
            setState(STATE_DOWNLOADING);
            clearDownloadedPatch();
            callbackProxy.onResult(IxriZaUpdater.RESULT_PATCH_MD5_MISMATCH, null);
        }
    }

    public void clearDownloadedPatch() {
        Util.deleteFileOrDir(new File(downloadedPatchFileDir));
    }

    private boolean isWifi() {
        return TextUtils.equals(NetworkUtil.getNetworkType(IxriZaUpdater.getContext()), "wifi");
    }

    private void doUnCompress() {
        // The state is set first, so after an unzip failure retryOrResume runs
        // executeWhenDownloadComplete, which re-validates the file before unzipping again.
        setState(STATE_UNCOMPRESSING);
        notifyDownloadComplete();
        unCompressPatch();
    }

    @Override
    public void report(int code) {
        if (null != callbackProxy) {
            callbackProxy.onReport(code);
        }
    }

    @Override
    public void retryOrResume() {
        // Each case re-enters the stage recorded in state. An unset state (0) matches no case and
        // does nothing.
        switch (state){
            case STATE_REQUEST:
                checkForUpdate();
                break;
            case STATE_DOWNLOADING:
                startUpdate(result);
                break;
            case STATE_UNCOMPRESSING:
                executeWhenDownloadComplete();
                break;
            case STATE_RECOMMEND_UPDATE:
                notifyComplete(false);
                break;
            case STATE_SHOW_TIP:
                downloadPatch();
                break;
        }
    }

}
