/*
 * Screens queried purchases for reward orders. Among wrappers of product type 0 it counts those
 * flagged by isRewardOrder, and removes them in place unless GoogleBillingConfig.isProcessReward()
 * is on. It logs the count and returns the same list object, so the input must be mutable. A null
 * list is returned without a log.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.google.StringFog;

import java.util.Iterator;
import java.util.List;

/**
 * Google 订单过滤类，用来检测和处理有关Google的特殊订单
 */
public class GoogleOrderFilter implements OrderFilter<Purchase> {
    @Override
    public List<BasePurchaseWrapper<Purchase>> filter(List<BasePurchaseWrapper<Purchase>> purchaseList) {
        if (purchaseList == null) {
            return purchaseList;
        }
        int orderSum = 0;
        StringBuilder builder = new StringBuilder();
        for (Iterator<BasePurchaseWrapper<Purchase>> iterator = purchaseList.iterator(); iterator.hasNext(); ) {
            BasePurchaseWrapper<Purchase> wrapper = iterator.next();
            // Only type 0 is checked; wrappers of other types pass untouched even when flagged.
            if (wrapper.getProductType() == 0 && wrapper.isRewardOrder()) {
                orderSum += 1;
                //未开启权益订单处理时移除权益订单
                if (!GoogleBillingConfig.isProcessReward()) {
                    iterator.remove();
                }
            }
        }
        StringBuilder logBuilder = builder.append(StringFog.decrypt("")).append(orderSum);
        BillingReporter.logBillingFlow(0, "", StringFog.decrypt(""),
                "", "", logBuilder.toString());
        return purchaseList;
    }
}
