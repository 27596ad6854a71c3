/*
 * Downloads a patch file in two steps: downloadPatch asks UpdateApiManager to probe the candidate
 * urls, and the first url that answers goes to startDownload. startDownload builds a
 * FileDownloader that saves into the app cache directory and relays every download event to the
 * caller's callback. The save path is stored on UpdaterManager before the transfer begins. One
 * shared instance holds the public tuning fields, which are read each time a download starts, so
 * changes apply only to later downloads.
 */
package com.ixriza.sdk.component.updater.internal.http;

import android.content.Context;

import com.ixriza.sdk.component.downloader.DownloadCallback;
import com.ixriza.sdk.component.downloader.DownloadException;
import com.ixriza.sdk.component.downloader.FileDownloader;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.Util;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PatchDownloadManager {

    /**
     * Thread count for the downloader; for example, 4 cores give 4 * 2 + 1 = 9 threads.
     */
    public int threadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;

    /**
     * 1024 * 1024 bytes (1 MiB), passed as multiThreadThreshold.
     */
    public long minDownloadSegment = 1024 * 1024;

    /**
     * 10 * 1000 ms, used as both the connect timeout and the read timeout.
     */
    public long timeOut = 10 * 1000;

    public static volatile PatchDownloadManager mInstance;

    /**
     * Double-checked locking: the volatile field keeps another thread from seeing a half-built
     * instance, and the second null check stops two threads that both passed the first check from
     * creating two instances.
     */
    public static PatchDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (PatchDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new PatchDownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The callback may run on a worker thread started by UpdateApiManager, not on the caller's
     * thread. If no url answers, it gets RESULT_DOWNLOAD_FAILED; size is passed on to the
     * downloader as downloadSize.
     */
    public void downloadPatch(Context context, List<String> urls, long size, DownloadCallback callback) {
        UpdateApiManager.getInstance().chooseDownloadUrl(urls, new UpdateApiManager.ResultCallback() {

            @Override
            public void onSuccess(String url, Object result) {
                startDownload(context, url, size, callback);
            }

            @Override
            public void onFailed() {
                callback.onFailed(new DownloadException(DownloadException.Companion.getRESULT_DOWNLOAD_FAILED(), "url is not accessible"));
            }
        });
    }

    private void startDownload(Context context, String url, long downloadSize, DownloadCallback downloadCallback) {
        String fileName = Util.getFileNameFromUrl(url);
        LogUtil.d("ixriza", "startDownload: "+fileName);
        // The file goes into the ixriza_download folder under the cache directory, with a name
        // taken from the url. The path is recorded on UpdaterManager before the download starts,
        // so it is set even if the download later fails.
        String savePath = context.getCacheDir().getAbsolutePath()+"/ixriza_download/"+fileName;
        UpdaterManager.getInstance().setPatchFilePath(savePath);
        FileDownloader.with(context)
                .url(url)
                .savePath(savePath)
                .connectTimeout(timeOut)
                .readTimeout(timeOut)
                .cacheKeyGenerator(UpdaterManager.getInstance().getCacheKeyGenerator())
                .multiThreadThreshold(minDownloadSegment)
                .threadCount(threadCount)
                .downloadSize(downloadSize)
                .downloadCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        downloadCallback.onSuccess();
                    }

                    @Override
                    public void onFailed(@NotNull DownloadException e) {
                        downloadCallback.onFailed(e);
                    }

                    @Override
                    public void onProgress(long currentBytes, long total) {
                        downloadCallback.onProgress(currentBytes, total);
                    }
                })
                .download();
    }
}
