package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/** the account server's API, at the base URL the SDK settings give for "uc" (else the SDK's own) */
public class UserBaseApiServiceFactory {
    public static final String HOST_TAG = "uc";

    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(HOST_TAG), UserBaseApiService.class);
    }
}
