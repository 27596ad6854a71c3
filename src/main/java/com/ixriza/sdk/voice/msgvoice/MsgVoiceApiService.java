/*
 * Declares the Retrofit calls of the voice server: a signed multipart upload that answers with a
 * wrapped result, and a download of a stored file by its id.
 */
package com.ixriza.sdk.voice.msgvoice;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface MsgVoiceApiService {
    /** stores a voice message; the answer's data: {"fileid": ...}. sign: signed "appid=..&timestamp=.." */
    @Multipart
    @POST("voice/upload")
    Observable<SdkHttpResult> upload(@Query("appid") String appId, @Query("timestamp") String timestamp,
                                     @Query("sign") String sign, @Part MultipartBody.Part file);

    /**
     * Streaming keeps Retrofit from buffering the whole body, so the caller reads it as a stream
     * and must close it.
     */
    @Streaming
    @GET("voice/files/{fileId}")
    Observable<ResponseBody> download(@Path("fileId") String fileId);
}
