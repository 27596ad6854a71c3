/*
 * Maps seven Google Play BillingResponseCode values to text; getResult returns an empty string for
 * any other code, such as USER_CANCELED.
 */
package com.ixriza.sdk.billing.internal;

import android.util.SparseArray;

import com.android.billingclient.api.BillingClient;
import com.ixriza.sdk.billing.google.StringFog;

public class GoogleResultMapper {
    /**
     * Filled once by the static block when the class loads. It is public and mutable, so later put
     * calls would change what getResult returns.
     */
    public static SparseArray<String> sResultMapper = new SparseArray<>();

    static {
        sResultMapper.put(BillingClient.BillingResponseCode.OK, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.ERROR, StringFog.decrypt(""));
        sResultMapper.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, StringFog.decrypt(""));
    }

    public static String getResult(int code) {
        String code_msg = sResultMapper.get(code);
        return code_msg == null ? "" : code_msg;
    }
}
