package com.ixriza.sdk.entry;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface SupportApiService {
    /** {"code":0,"data":{"count":n}}: what support left unread for the player, of this kind */
    @GET("support/unread")
    Observable<JsonObject> unread(@Query("kind") String kind, @Query("appId") String appId,
                                  @Query("playerId") String playerId);
}
