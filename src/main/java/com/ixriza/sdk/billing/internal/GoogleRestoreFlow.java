/*
 * Finds purchases that Google Play still holds so they can be finished again. During a launched
 * pay with a known PayInfo, it queries only that PayInfo's product type; otherwise it queries both
 * types and merges the results. A CountDownLatch makes the calling thread wait for every listener.
 * Acknowledged subscriptions are then dropped, and each remaining purchase is logged. The
 * listeners fill the result list and the log text, which are read after the wait.
 */
package com.ixriza.sdk.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.google.StringFog;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GoogleRestoreFlow extends BaseRestoreFlow<Purchase> {

    public final BillingClient billingClient;

    public GoogleRestoreFlow(BaseBillingFlow<Purchase> billingFlow, PayInfo currentPayInfo, boolean launchPay,
                      BillingClient billingClient) {
        super(billingFlow, currentPayInfo, launchPay);
        this.billingClient = billingClient;
    }

    /**
     * Logs with code 0; a null PayInfo or purchase becomes an empty string.
     */
    private void logRestore(PayInfo payInfo, Purchase purchase, String extraInfo) {
        String gameOrderSn = payInfo == null ? "" : payInfo.getGameOrderSn();
        String orderId = purchase != null ? purchase.getOrderId() : "";
        BillingReporter.logBillingFlow(0, "",
                StringFog.decrypt(""), gameOrderSn, orderId, extraInfo);
    }

    @WorkerThread
    @Override
    public List<BasePurchaseWrapper<Purchase>> queryUnConsumedPurchases() {
        final List<BasePurchaseWrapper<Purchase>> mergedResult = new ArrayList<>();
        final StringBuilder extraInfo = new StringBuilder();
        CountDownLatch countDownLatch;
        // Product type 0 picks one query type and any other value picks the other. The wrappers
        // get the same product type, so the subscription filter below treats them consistently.
        if (launchPay && currentPayInfo != null) {
            String type;
            if (currentPayInfo.getProductType() == 0) {
                type = StringFog.decrypt("");
            } else {
                type = StringFog.decrypt("");
            }
            // The latch count equals the number of queries issued: 1 here, 2 in the else branch.
            countDownLatch = new CountDownLatch(1);
            final CountDownLatch latch = countDownLatch;
            billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                    extraInfo.append(StringFog.decrypt("")).append(result.getResponseCode())
                            .append(StringFog.decrypt("")).append(result.getDebugMessage());
                    if (!list.isEmpty()) {
                        List<BasePurchaseWrapper<Purchase>> purchaseList = GooglePurchaseWrapper.convert(list, currentPayInfo.getProductType());
                        mergedResult.addAll(purchaseList);
                    }
                    // Counted down on every response, including errors and empty lists, so that
                    // await can return.
                    latch.countDown();
                }
            });
        } else {
            countDownLatch = new CountDownLatch(2);
            final CountDownLatch latch = countDownLatch;
            billingClient.queryPurchasesAsync(StringFog.decrypt(""), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                    extraInfo.append(StringFog.decrypt("")).append(result.getResponseCode())
                            .append(StringFog.decrypt("")).append(result.getDebugMessage());
                    if (!list.isEmpty()) {
                        // Tagged 0 here and 1 in the second query, the values the filter below
                        // relies on.
                        List<BasePurchaseWrapper<Purchase>> purchaseList = GooglePurchaseWrapper.convert(list, 0);
                        mergedResult.addAll(purchaseList);
                    }
                    latch.countDown();
                }
            });
            billingClient.queryPurchasesAsync(StringFog.decrypt(""), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                    extraInfo.append(StringFog.decrypt("")).append(result.getResponseCode())
                            .append(StringFog.decrypt("")).append(result.getDebugMessage());
                    if (!list.isEmpty()) {
                        List<BasePurchaseWrapper<Purchase>> purchaseList = GooglePurchaseWrapper.convert(list, 1);
                        mergedResult.addAll(purchaseList);
                    }
                    latch.countDown();
                }
            });
        }
        try {
            // Waits with no timeout. If interrupted, the error is printed and the method goes on
            // with whatever responses had arrived.
            countDownLatch.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //日志埋点数据
        extraInfo.append(StringFog.decrypt(""));
        extraInfo.append(mergedResult.size());

        //判断是否返回的是空列表
        //空列表视为没有查询到未消费的订单
        if (mergedResult.size() <= 0) {
            logRestore(null, null, extraInfo.toString());
            return null;
        }
        for (Iterator<BasePurchaseWrapper<Purchase>> iterator = mergedResult.iterator(); iterator.hasNext();) {
            BasePurchaseWrapper<Purchase> purchaseWrapper = iterator.next();
            // Only acknowledged type 1 entries are removed; type 0 entries stay whatever their
            // state. With 2 type-0 and 3 type-1 purchases, 2 of them acknowledged, the logged
            // counts are 5 and then 3.
            if (purchaseWrapper.getProductType() == 1) {
                Purchase purchase = purchaseWrapper.getPurchase();
                if (purchase.isAcknowledged()) {
                    LogUtil.d(StringFog.decrypt(""));
                    //移除已确认的订阅订单
                    iterator.remove();
                }
            }
        }
        extraInfo.append(StringFog.decrypt(""));
        extraInfo.append(mergedResult.size());
        // One log entry per remaining purchase, each with the same text. Wrappers from convert
        // carry no PayInfo, so the game order number is empty.
        for (BasePurchaseWrapper<Purchase> purchase : mergedResult) {
            logRestore(purchase.getPayInfo(), purchase.getPurchase(), extraInfo.toString());
        }
        return mergedResult;
    }
}
