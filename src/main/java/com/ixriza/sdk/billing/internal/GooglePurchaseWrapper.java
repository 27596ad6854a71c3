/*
 * Adapts a Google Play Purchase to BasePurchaseWrapper, with pay channel 2 and shouldCache true.
 * Accessors accept a null purchase and then return empty strings or fall back to the attached
 * PayInfo, which is how the shared EMPTY instance answers. The static convert methods wrap query
 * results, optionally pairing each purchase with a PayInfo by product ID.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Google 实现{@link com.android.billingclient.api.Purchase}
 */
public class GooglePurchaseWrapper extends BasePurchaseWrapper<Purchase> {

    public GooglePurchaseWrapper(Purchase purchase) {
        super(purchase);
    }

    @Override
    public String getOrderId() {
        return purchase == null ? "" : purchase.getOrderId();
    }

    @Override
    public String getProductId() {
        if (purchase != null) {
            List<String> productIds = purchase.getSkus();
            // A purchase can list several SKUs; this returns only the first, while getProductIds
            // returns them all.
            if (!productIds.isEmpty()) {
                return productIds.get(0);
            }
        }
        // Reached with a null purchase or an empty SKU list, so the result then depends on
        // setPayInfo having been called.
        return getPayInfo().getProductId();
    }

    @Override
    public List<String> getProductIds() {
        if (purchase != null) {
            return purchase.getSkus();
        }
        return super.getProductIds();
    }

    @Override
    public String getReceiptData() {
        return purchase == null ? "" : purchase.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return purchase == null ? "" : purchase.getSignature();
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    @Override
    public boolean isRewardOrder() {
        if (purchase != null) {
            // A purchase counts as a reward order when Google gives no order ID; TextUtils.isEmpty
            // treats both null and "" as empty.
            return TextUtils.isEmpty(purchase.getOrderId());
        }
        return false;
    }

    @Override
    public int getPayChannel() {
        return 2;
    }

    public static GooglePurchaseWrapper EMPTY;

    /**
     * Built on the first call and then shared by every caller. Its PayInfo starts from
     * PayInfo.empty() with the channel set to 2.
     */
    public static BasePurchaseWrapper<Purchase> empty() {
        if (EMPTY == null) {
            EMPTY = new GooglePurchaseWrapper(null);
            PayInfo payInfo = PayInfo.empty();
            payInfo.setPayChannel(2);
            EMPTY.setPayInfo(payInfo);
        }
        return EMPTY;
    }

    public static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> purchaseList, int productType) {
        if (purchaseList != null) {
            // One wrapper per purchase, none with a PayInfo; size*2 only sets the starting
            // capacity.
            List<BasePurchaseWrapper<Purchase>> purchaseWrapList = new ArrayList<>(purchaseList.size() * 2);
            for (Purchase purchase : purchaseList) {
                BasePurchaseWrapper<Purchase> purchaseWrapper = new GooglePurchaseWrapper(purchase);
                purchaseWrapper.setProductType(productType);
                purchaseWrapList.add(purchaseWrapper);
            }
            return purchaseWrapList;
        }
        return null;
    }

    /**
     * Each purchase gets the first PayInfo, in payInfoList order, whose product ID is among its
     * SKUs: for SKUs [a, b] and PayInfo IDs [c, b, a], the entry for b wins. Unmatched purchases,
     * purchases with no SKUs and a null payInfoList all leave PayInfo null.
     */
    public static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> purchaseList, List<PayInfo> payInfoList, int productType) {
        if (purchaseList != null) {
            List<BasePurchaseWrapper<Purchase>> purchaseWrapList = new ArrayList<>(purchaseList.size() * 3 / 2);
            for (Purchase purchase : purchaseList) {
                List<String> productIds = purchase.getSkus();
                PayInfo payInfo = null;
                if (payInfoList != null) {
                    for (PayInfo pInfo : payInfoList) {
                        if (!productIds.isEmpty()) {
                            if (productIds.contains(pInfo.getProductId())) {
                                payInfo = pInfo;
                                break;
                            }
                        }
                    }
                }
                BasePurchaseWrapper<Purchase> purchaseWrapper = new GooglePurchaseWrapper(purchase);
                purchaseWrapper.setProductType(productType);
                purchaseWrapper.setPayInfo(payInfo);
                purchaseWrapList.add(purchaseWrapper);
            }
            return purchaseWrapList;
        }
        return null;
    }

    /**
     * No setProductType call, so the wrapper keeps the default from BasePurchaseWrapper.
     */
    public static BasePurchaseWrapper<Purchase> convert(Purchase purchase, PayInfo payInfo) {
        BasePurchaseWrapper<Purchase> purchaseWrapper = new GooglePurchaseWrapper(purchase);
        purchaseWrapper.setPayInfo(payInfo);
        return purchaseWrapper;
    }
}
