/*
 * Adapts a platform purchase object of type T to the fields the billing flows read, and carries
 * the product type and the PayInfo attached during restore.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

import java.util.Collections;
import java.util.List;

public abstract class BasePurchaseWrapper<T> {
    public T purchase;
    public int productType;
    public PayInfo payInfo;

    /**
     * Default for single-product purchases: a one-element list holding getProductId().
     */
    public List<String> getProductIds() {
        return Collections.singletonList(getProductId());
    }
    public abstract String getOrderId();
    public abstract String getReceiptData();
    public abstract String getProductId();
    public abstract String getSignature();
    public abstract int getPayChannel();
    public abstract boolean isRewardOrder();

    public BasePurchaseWrapper(T purchase) {
        this.purchase = purchase;
    }

    public T getPurchase() {
        return purchase;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductType() {
        return productType;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * An unset or null PayInfo, as left by a failed cache lookup in BaseRestoreFlow, is replaced
     * by PayInfo.empty().
     */
    public PayInfo getPayInfo() {
        return payInfo == null ? PayInfo.empty() : payInfo;
    }

    public abstract boolean shouldCache();
}
