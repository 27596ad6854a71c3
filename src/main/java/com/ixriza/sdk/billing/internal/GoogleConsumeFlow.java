/*
 * Finishes a Google Play purchase after payment. A PURCHASED purchase is consumed when
 * purchaseType is 0; otherwise it is acknowledged, unless Google already reports it acknowledged.
 * Any other purchase state fails at once with code -1. Every path writes one log entry through
 * logBilling and then calls consumeCallback.onComplete once, either directly or inside the
 * BillingClient listener.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.google.StringFog;
import com.ixriza.sdk.billing.model.PayInfo;

public class GoogleConsumeFlow extends BaseConsumeFlow<Purchase> {

    public BillingClient billingClient;

    public GoogleConsumeFlow(BaseBillingFlow billingFlow, BillingClient billingClient) {
        super(billingFlow);
        this.billingClient = billingClient;
    }

    @Override
    public void onConsume(final BasePurchaseWrapper<Purchase> purchaseWrapper, final int purchaseType, final ConsumeCallback consumeCallback) {
        final Purchase purchase = purchaseWrapper.getPurchase();
        StringBuilder builder = new StringBuilder();
        // Only PURCHASED items are finished; a PENDING purchase, for example, goes to the final
        // else branch.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            builder.append(StringFog.decrypt(""));
            if (purchaseType == 0) {
                // append returns the same builder, so extraInfo is the builder itself, and the
                // listener reads the text gathered for this branch.
                final StringBuilder extraInfo = builder.append(StringFog.decrypt(""));
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, new com.android.billingclient.api.ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        logBilling(result.getResponseCode(), result.getDebugMessage(), purchaseWrapper.getPayInfo(), purchase, extraInfo.toString());
                        // Success means BillingResponseCode.OK only. The code is passed as its
                        // decimal string, "0" for OK, along with Google's debug message.
                        consumeCallback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK, String.valueOf(result.getResponseCode()), result.getDebugMessage());
                    }
                });
            } else {
                builder.append(StringFog.decrypt(""));
                // An already acknowledged purchase counts as success without a service call and is
                // reported with OK and an empty message.
                if (purchase.isAcknowledged()) {
                    StringBuilder logBuilder = builder.append(StringFog.decrypt(""));
                    logBilling(BillingClient.BillingResponseCode.OK, "", purchaseWrapper.getPayInfo(), purchase, logBuilder.toString());
                    consumeCallback.onComplete(true, String.valueOf(BillingClient.BillingResponseCode.OK), "");
                } else {
                    final StringBuilder extraInfo = builder.append(StringFog.decrypt(""));
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            logBilling(result.getResponseCode(), result.getDebugMessage(), purchaseWrapper.getPayInfo(), purchase, extraInfo.toString());
                            consumeCallback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK, String.valueOf(result.getResponseCode()), result.getDebugMessage());
                        }
                    });
                }
            }
        } else {
            // getPurchaseState returns an int, so for a PENDING purchase (state 2) the log text
            // and the failure message both end in "2", and the reported code is "-1".
            StringBuilder logBuilder = builder.append(StringFog.decrypt("")).append(purchase.getPurchaseState());
            logBilling(-1, "", purchaseWrapper.getPayInfo(), purchase, logBuilder.toString());
            consumeCallback.onComplete(false, String.valueOf(-1), StringFog.decrypt("") + purchase.getPurchaseState());
        }
    }

    /**
     * A null PayInfo gives an empty game order number, but purchase is always read for its order
     * ID.
     */
    private void logBilling(int code, String msg, PayInfo payInfo, Purchase purchase, String extraInfo) {
        BillingReporter.logBillingFlow(code, msg, StringFog.decrypt(""),
                payInfo == null ? "" : payInfo.getGameOrderSn(), purchase.getOrderId(), extraInfo);
    }
}
