/*
 * Retrofit API that GETs the server-side settings for one app id, parsed into a ServerConfig.
 */
package com.ixriza.sdk.core.serverconfig;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface ServerConfigApiService {
    @GET("config/server")
    Observable<ServerConfig> serverConfig(@Query("appId") String appId);
}
