package com.ixriza.sdk.component.advert.api

import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager

internal object AdvertApiServiceFactory {
    /**
     * This is a getter with no backing field, so each access asks IxriZaHttp for the service again.
     */
    internal val advertApiService: AdvertApiService
        get() = IxriZaHttp.getApiService(
            SdkHttpUrlManager.getBaseUrl("ad"),
            AdvertApiService::class.java
        )
}
