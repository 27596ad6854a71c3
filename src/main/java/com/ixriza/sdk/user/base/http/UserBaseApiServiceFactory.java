package com.ixriza.sdk.user.base.http;

import android.app.Activity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.util.Map;
import java.util.function.BiFunction;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import okhttp3.RequestBody;

/** the account server's API, at the base URL the SDK settings give for "uc" (else the SDK's own) */
public class UserBaseApiServiceFactory {
    public static final String HOST_TAG = "uc";

    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(HOST_TAG), UserBaseApiService.class);
    }

    /** one request of the account server with these parameters (and the session), while the activity lives */
    public static void execute(Activity activity, BiFunction<UserBaseApiService, RequestBody, Observable<SdkHttpResult>> request,
                               Map<String, Object> params, DisposableObserver<SdkHttpResult> observer) {
        IxriZaHttp.execute(activity, () -> request.apply(getUserBaseApiService(),
                SdkRequestBodyFactory.createRequestBodyForUC(params)), observer);
    }
}
