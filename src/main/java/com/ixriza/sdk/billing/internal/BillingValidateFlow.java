/*
 * Checks store purchases one at a time and reports each result to the game. For each purchase, its
 * order fields go to the pay server's check call. An accepted purchase is then consumed through
 * the billing flow's consume flow. The next purchase starts only from inside the previous one's
 * callback, so the checks never overlap. When the list runs out and a restore flow was given, the
 * billing flow's processNext is called. A purchase that asks to be cached is stored before its
 * check, and its entry is deleted only after a successful consume.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.internal.api.SubscriptionApi;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.component.http.IxriZaHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers store purchases one after another: the pay server checks each, an accepted one is
 * consumed (or acknowledged) at the store, and the game hears the result; a restore then goes on
 * with its next batch
 */
public class BillingValidateFlow<T> {
    /**
     * Codes passed to purchaseCallback.onComplete: 0 when the store consumed an accepted purchase,
     * 6 when the check call failed, and 7 when the consume failed after the check succeeded.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_SERVER_REFUSED = 6;
    public static final int RESULT_CONSUME_FAILED = 7;

    private final BaseBillingFlow<T> billingFlow;
    private final BaseRestoreFlow<T> restoreFlow;

    public BillingValidateFlow(BaseBillingFlow<T> billingFlow, BaseRestoreFlow<T> restoreFlow) {
        this.billingFlow = billingFlow;
        this.restoreFlow = restoreFlow;
    }

    /**
     * @param current   the purchase the player has just made, if any
     * @param launchPay whether these come from a payment the player launched (not a restore)
     */
    public void validate(List<BasePurchaseWrapper<T>> purchases, PayInfo current, boolean launchPay) {
        // The list is copied, and null becomes empty, so changes the caller makes later cannot
        // shift the indexes the chain walks; an empty list goes straight to the end case.
        validateNext(purchases == null ? new ArrayList<>() : new ArrayList<>(purchases), 0);
    }

    /**
     * Handles the purchase at index and schedules index + 1 from its HTTP or consume callback, so
     * each purchase gets exactly one onComplete before the next starts.
     */
    private void validateNext(final List<BasePurchaseWrapper<T>> purchases, final int index) {
        if (index >= purchases.size()) {
            if (restoreFlow != null) {
                billingFlow.processNext();
            }
            return;
        }
        final BasePurchaseWrapper<T> purchase = purchases.get(index);
        final PayInfo payInfo = purchase.getPayInfo();
        // The entry is keyed by order id and holds the pay info as JSON; a refused or unconsumed
        // purchase keeps it, because only a successful consume deletes it.
        if (purchase.shouldCache()) {
            billingFlow.saveCache(purchase.getOrderId(), GsonUtil.toJsonStr(payInfo));
        }
        final Map<String, Object> order = new HashMap<>();
        order.put("orderId", purchase.getOrderId());
        order.put("productIds", purchase.getProductIds());
        order.put("productType", purchase.getProductType());
        order.put("receipt", purchase.getReceiptData());
        order.put("signature", purchase.getSignature());
        order.put("payChannel", purchase.getPayChannel());
        order.put("gameOrderSn", payInfo.getGameOrderSn());
        order.put("goodsId", payInfo.getGoodsId());
        order.put("userId", payInfo.getUserId());
        order.put("bizInfo", payInfo.getBizInfo());
        IxriZaHttp.execute(() -> SubscriptionApi.service().checkOrder(SdkRequestBodyFactory.createRequestBody(order)),
                new SdkHttpResultObserver(false) {
                    @Override
                    public void onSuccess(String data) {
                        // The consume result decides the code: success gives RESULT_OK, and a
                        // failure gives RESULT_CONSUME_FAILED even though the server accepted the
                        // order.
                        billingFlow.createConsumeFlow().consume(purchase, purchase.getProductType(), (success, code, msg) -> {
                            if (success) {
                                billingFlow.deleteCache(purchase.getOrderId());
                            }
                            billingFlow.purchaseCallback.onComplete(success ? RESULT_OK : RESULT_CONSUME_FAILED);
                            validateNext(purchases, index + 1);
                        });
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // The base observer's failure handling runs first; then the purchase is
                        // reported refused and the chain moves on.
                        super.onFailed(throwable);
                        billingFlow.purchaseCallback.onComplete(RESULT_SERVER_REFUSED);
                        validateNext(purchases, index + 1);
                    }
                });
    }
}
