/*
 * Base for consuming a purchase. consume first reports a begin event carrying the game order
 * number and order id. It then passes the wrapper, the purchase callback result and the completion
 * callback to the subclass's onConsume.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.BillingKeys;
import com.ixriza.sdk.billing.BillingReporter;

import java.util.Map;

public abstract class BaseConsumeFlow<T> {
    public static final int RESULT_STATE_ERROR = -1;
    public BaseBillingFlow billingFlow;

    private void reportConsumeBegin(BasePurchaseWrapper<T> purchaseWrapper, String action, String reason, boolean done) {
        Map<String, Object> purchaseInfo = BillingReporter.assembleBasicParams(purchaseWrapper, action, reason, done);
        // Empty string when the wrapper has no PayInfo.
        purchaseInfo.put(BillingKeys.decode(""), purchaseWrapper.getPayInfo() == null ? "" : purchaseWrapper.getPayInfo().getGameOrderSn());
        purchaseInfo.put(BillingKeys.decode(""), purchaseWrapper.getOrderId());
        BillingReporter.reportInfo(BillingKeys.decode(""), purchaseInfo);
    }

    public BaseConsumeFlow(BaseBillingFlow billingFlow) {
        this.billingFlow = billingFlow;
    }

    public abstract void onConsume(BasePurchaseWrapper<T> purchaseWrapper, int purchaseCallbackResult, ConsumeCallback callback);

    public void consume(BasePurchaseWrapper<T> purchaseWrapper, int purchaseCallbackResult, ConsumeCallback callback) {
        // Reported with done=true before onConsume runs, so the begin event is sent whatever the
        // consumption result.
        reportConsumeBegin(purchaseWrapper, BillingKeys.decode(""), "", true);
        onConsume(purchaseWrapper, purchaseCallbackResult, callback);
    }
}
