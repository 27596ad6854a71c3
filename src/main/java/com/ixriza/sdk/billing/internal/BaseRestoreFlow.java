/*
 * One pass of restoring unfinished purchases, run by the BaseBillingFlow loop thread. It queries
 * the platform for unconsumed purchases and narrows them through the filters in the order they
 * were added. It reports them, attaches the PayInfo cached under each order id, and passes the
 * result to a validate flow. Its boolean result tells the loop whether to wait for processNext
 * before the next flow. currentPayInfo and launchPay are only forwarded to validation; the
 * background restore passes null and false.
 */
package com.ixriza.sdk.billing.internal;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.billing.BillingKeys;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.repository.CacheManager2;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRestoreFlow<T> {
    public BaseBillingFlow<T> billingFlow;
    public boolean launchPay;
    public PayInfo currentPayInfo;
    /**
     * Filters run in insertion order; each gets the previous filter's output, which may be null or
     * empty.
     */
    public final List<OrderFilter<T>> orderFilters = new ArrayList<>();

    @WorkerThread
    public abstract List<BasePurchaseWrapper<T>> queryUnConsumedPurchases();

    public BaseRestoreFlow(BaseBillingFlow<T> billingFlow, PayInfo currentPayInfo, boolean launchPay) {
        this.billingFlow = billingFlow;
        this.currentPayInfo = currentPayInfo;
        this.launchPay = launchPay;
    }

    public void addOrderFilter(OrderFilter<T> orderFilter) {
        // Null filters are ignored, so the chain never calls into null.
        if (orderFilter != null)
            orderFilters.add(orderFilter);
    }

    @WorkerThread
    public boolean execute() {
        // 1. 查询未消耗订单
        List<BasePurchaseWrapper<T>> unconsumed = queryUnConsumedPurchases();

        // 2. 依次经过所有OrderFilter过滤未消耗订单列表
        for (OrderFilter<T> orderFilter : orderFilters)
            unconsumed = orderFilter.filter(unconsumed);

        // 3. 定义返回值
        boolean findUnconsumed = false;

        // 4. 如果filter链尾传递的未消耗订单列表大于0
        if (unconsumed != null && unconsumed.size() > 0) {
            // 4.1 找到未消耗订单，返回true
            findUnconsumed = true;
            // 4.2 上报未完成订单
            reportUnfinishedOrders(unconsumed);

            // Cached PayInfo is stored as JSON keyed by order id. When none comes back, the
            // wrapper keeps null and report treats the order as lost.
            for (BasePurchaseWrapper<T> purchaseWrapper : unconsumed) {
                // 4.3 查找本地缓存order info
                PayInfo cachedPayInfo = GsonUtil.fromJsonStr(CacheManager2.getInstance().query(purchaseWrapper.getOrderId()), PayInfo.class);
                purchaseWrapper.setPayInfo(cachedPayInfo);
                report(purchaseWrapper, cachedPayInfo);
            }
        }

        // 5. 创建校验流程并执行
        billingFlow.createValidateFlow(this).validate(unconsumed, currentPayInfo, launchPay);
        // true makes BaseBillingFlow.processRestore wait for processNext; false makes it send
        // unreported cache entries instead. Validation above runs either way, even with an empty
        // or null list.
        return findUnconsumed;
    }

    /**
     * Sends one event per order. Without a cached PayInfo, the six fields are sent as empty
     * strings, the order is also reported as lost, and reportKafka receives a null PayInfo.
     */
    private void report(BasePurchaseWrapper<T> purchaseWrapper, PayInfo cachedPayInfo) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(BillingKeys.decode(""), purchaseWrapper.getOrderId());
        if (cachedPayInfo != null) {
            properties.put(BillingKeys.decode(""), cachedPayInfo.getPayChannel());
            properties.put(BillingKeys.decode(""), cachedPayInfo.getGameOrderSn());
            properties.put(BillingKeys.decode(""), cachedPayInfo.getGoodsId());
            properties.put(BillingKeys.decode(""), cachedPayInfo.getGoodsAmount());
            properties.put(BillingKeys.decode(""), cachedPayInfo.getProductId());
            properties.put(BillingKeys.decode(""), cachedPayInfo.getPaidAmount());
        } else {
            properties.put(BillingKeys.decode(""), "");
            properties.put(BillingKeys.decode(""), "");
            properties.put(BillingKeys.decode(""), "");
            properties.put(BillingKeys.decode(""), "");
            properties.put(BillingKeys.decode(""), "");
            properties.put(BillingKeys.decode(""), "");
            // 本地没有缓存的订单信息，视为订单丢失
            reportOrderLost(purchaseWrapper);
        }
        BillingReporter.reportKafka(BillingKeys.decode(""), properties, cachedPayInfo);
    }

    private void reportOrderLost(BasePurchaseWrapper<T> purchaseWrapper) {
        // Uses action code 100 with done=false.
        Map<String, Object> orderInfo = BillingReporter.assembleBasicParams(purchaseWrapper, String.valueOf(100), BillingKeys.decode(""), false);
        orderInfo.put(BillingKeys.decode(""), purchaseWrapper.getOrderId());
        BillingReporter.reportInfo(BillingKeys.decode(""), orderInfo);
    }

    /**
     * One info event per unconsumed order, sent before any cache lookup.
     */
    private void reportUnfinishedOrders(List<BasePurchaseWrapper<T>> unconsumed) {
        if (unconsumed != null) {
            for (BasePurchaseWrapper<T> purchaseWrapper : unconsumed) {
                Map<String, Object> orderInfo = BillingReporter.assembleBasicParams(purchaseWrapper, BillingKeys.decode(""), "", true);
                orderInfo.put(BillingKeys.decode(""), purchaseWrapper.getOrderId());
                BillingReporter.reportInfo(BillingKeys.decode(""), orderInfo);
            }
        }
    }
}
