package com.ixriza.sdk.core.http;

import com.google.gson.Gson;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Bodies of the SDK's server requests: the request's own parameters and the app, device and
 * player they come from, as JSON
 */
public class SdkRequestBodyFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createRequestBody(Map<String, Object> params) {
        Map<String, Object> body = new HashMap<>(params);
        body.put("appId", IxriZaCore.getGameAppId());
        body.put("deviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
        body.put("lang", IxriZaCore.getGameLanguageStr());
        body.put("timestamp", System.currentTimeMillis());
        return RequestBody.create(JSON, new Gson().toJson(body));
    }

    /** a request of the account server (the user centre): with the logged-in user's session when not given */
    public static RequestBody createRequestBodyForUC(Map<String, Object> params) {
        Map<String, Object> body = new HashMap<>(params);
        if (!body.containsKey("userId") && AccountProvider.getUserId() != null) {
            body.put("userId", AccountProvider.getUserId());
        }
        if (!body.containsKey("sessionId") && AccountProvider.getSessionId() != null) {
            body.put("sessionId", AccountProvider.getSessionId());
        }
        return createRequestBody(body);
    }
}
