/*
 * Uploads one audio file as a multipart request to the service at the "voice" base URL. The
 * request carries the game app id and a millisecond timestamp, plus a signature over both made by
 * IxriZaDaemonUtil.signWithAppKey. The response's "fileid" value is passed to an optional
 * UploadFileHandler. onStart is called first, and onFinish is called after both the success path
 * and the failure path.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.io.File;
import java.io.FileNotFoundException;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import okhttp3.RequestBody;

public class MsgVoiceAudioUploadUtil {
    public interface UploadFileHandler {
        public void onStart();
        public void onUploadSuccess(String fileId);
        public void onUploadFailed(Throwable exception);
        public void onFinish();
    }

    public static void uploadFile(File mFile, final UploadFileHandler uploadHandler) {
        String appId = IxriZaCore.getGameAppId();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed text is built from the same appId and timestamp that are sent, for example
        // "appid=42&timestamp=1000"; a null app id is signed as an empty value.
        String appKey = IxriZaDaemonUtil.signWithAppKey("appid="+(appId == null ? "" : appId)+"&timestamp="+timestamp);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        // The server receives the part under the form field "mFile", with the file's own name as
        // the filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("mFile", mFile.getName(), requestFile);

        MsgVoiceApiService apiService = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("voice"), MsgVoiceApiService.class);

        // a file that is not there is not sent: OkHttp keeps a connection whose request body failed
        // half-written, and the next request on it is read as the rest of that body
        IxriZaHttp.execute(mFile.isFile() ? apiService.upload(appId, timestamp, appKey, part)
                : Observable.<SdkHttpResult>error(new FileNotFoundException(mFile.getPath())), new SdkHttpResultObserver() {
            @Override
            public void doOnStart() {
                super.doOnStart();
                // The handler is optional; with null, the upload still runs and only the
                // observer's own behaviour applies.
                if (uploadHandler != null) {
                    uploadHandler.onStart();
                }
            }

            @Override
            public void onSuccess(String result) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                String fileId = jsonObject.get("fileid").getAsString();

                if (uploadHandler != null) {
                    // A response with an empty "fileid" counts as a failure, with a null
                    // throwable, so handlers must accept null in onUploadFailed.
                    if (!TextUtils.isEmpty(fileId)) {
                        uploadHandler.onUploadSuccess(fileId);
                    } else {
                        uploadHandler.onUploadFailed(null);
                    }
                    uploadHandler.onFinish();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                if (uploadHandler != null) {
                    // onFinish follows the failure callback here, just as it follows either
                    // outcome in onSuccess.
                    uploadHandler.onUploadFailed(throwable);
                    uploadHandler.onFinish();
                }
            }
        });
    }
}
