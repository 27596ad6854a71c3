/*
 * Downloads a URL with one asynchronous OkHttp GET per download call. The body is streamed into a
 * file in dirPath named after the URL's last path segment, and the outcome goes to an
 * OnDownloadListener. The listener is called on OkHttp's callback thread: onProgress while bytes
 * arrive, then either onSuccess or onFail.
 */
package com.ixriza.im.chat.ui.utils;

import android.net.Uri;

import com.ixriza.im.chat.net.OKHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** downloads the IM's resource packs, one file each, on OkHttp's threads */
public class DownloadManager {
    public interface OnDownloadListener {
        void onSuccess(File file);

        /** percent done */
        void onProgress(int progress);

        void onFail();
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager get() {
        return INSTANCE;
    }

    /** saves url into dirPath under the url's last path segment */
    public void download(String url, String dirPath, OnDownloadListener listener) {
        // String.valueOf turns a URL with no path segment into the name "null". An existing file
        // with the same name is overwritten.
        File file = new File(dirPath, String.valueOf(Uri.parse(url).getLastPathSegment()));
        OKHttpHelper.okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onFail();
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported. With a length, 50000 of 200000 bytes gives 25; the product is a
                    // long, so large files do not overflow.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    // Reached only after both streams are closed, so the file is complete when the
                    // listener sees it.
                    listener.onSuccess(file);
                } catch (IOException e) {
                    listener.onFail();
                }
            }
        });
    }
}
