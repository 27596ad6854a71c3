/*
 * Sends subscription queries to the pay server and builds that server's API service for other
 * billing calls. service() looks up the "pay" base URL on each call and gets the matching
 * PayApiService from the shared HTTP layer. querySubs posts the codes, the pay channel and the
 * current user id, then answers through the callback once.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's subscriptions, from the pay server
 */
public class SubscriptionApi {
    public static final String TAG_PAY = "pay";
    /** the pay server that the store's reviewers are sent to (ReviewModeInterceptor) */
    public static final String REVIEW_BASE_URL = SdkHttpUrlManager.getBaseUrl("pay_review");
    private static final SubscriptionApi INSTANCE = new SubscriptionApi();

    public static SubscriptionApi getInstance() {
        return INSTANCE;
    }

    public static PayApiService service() {
        // The base URL is resolved again on each call, so a change to the "pay" URL takes effect
        // for the next service obtained.
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(TAG_PAY), PayApiService.class);
    }

    public void querySubs(List<String> subsCodes, int payChannel, final IxriZaPayment.SubscriptionsCallback callback) {
        final Map<String, Object> query = new HashMap<>();
        query.put("subsCodes", subsCodes);
        query.put("payChannel", payChannel);
        query.put("userId", AccountProvider.getUserId());
        // On success the callback gets true and the server's data string unchanged; on failure,
        // after the base observer's own handling, it gets false and null.
        IxriZaHttp.execute(() -> service().subscriptions(SdkRequestBodyFactory.createRequestBody(query)), new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String data) {
                callback.onComplete(true, data);
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                callback.onComplete(false, null);
            }
        });
    }
}
