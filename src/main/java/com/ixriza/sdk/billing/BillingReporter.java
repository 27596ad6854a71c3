package com.ixriza.sdk.billing;

import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.HashMap;
import java.util.Map;

/**
 * The billing module's reports: flow steps and errors to the SDK's log, orders to the report stream
 */
public class BillingReporter {
    public static final String TOPIC = "billing";

    public interface Callback {
        void onSuccess();
    }

    /** what every billing report carries: the order, the step (action), why, and whether it is done */
    public static Map<String, Object> assembleBasicParams(PayInfo payInfo, String action, String reason, boolean done) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("reason", reason);
        params.put("done", done);
        if (payInfo != null) {
            params.put("productId", payInfo.getProductId());
            params.put("productType", payInfo.getProductType());
            params.put("payChannel", payInfo.getPayChannel());
            params.put("gameOrderSn", payInfo.getGameOrderSn());
            params.put("goodsId", payInfo.getGoodsId());
        }
        return params;
    }

    public static Map<String, Object> assembleBasicParams(BasePurchaseWrapper<?> purchaseWrapper, String action, String reason, boolean done) {
        Map<String, Object> params = assembleBasicParams(purchaseWrapper == null ? null : purchaseWrapper.getPayInfo(), action, reason, done);
        if (purchaseWrapper != null) {
            params.put("orderId", purchaseWrapper.getOrderId());
            params.put("productType", purchaseWrapper.getProductType());
        }
        return params;
    }

    public static void reportInfo(String event, Map<String, Object> params) {
        IxriZaLogger.logInfo(event, params);
    }

    public static void reportFatal(String event, Map<String, Object> params) {
        IxriZaLogger.logFatal(null, params, event, "");
    }

    public static void reportError(Throwable throwable) {
        IxriZaLogger.logError(throwable);
    }

    public static void reportKafka(String event, Map<String, Object> params, PayInfo payInfo) {
        reportKafka(event, params, payInfo, null);
    }

    /** an order's record to the report stream; the callback hears when the server has taken it */
    public static void reportKafka(String event, Map<String, Object> params, PayInfo payInfo, Callback callback) {
        Map<String, Object> record = new HashMap<>(params);
        if (payInfo != null) {
            record.put("userId", payInfo.getUserId());
            record.put("paidAmount", payInfo.getPaidAmount());
            record.put("paidCurrency", payInfo.getPaidCurrency());
        }
        ReportProvider.reportBusinessDataToKafka(TOPIC, event, record, callback == null ? null : callback::onSuccess);
    }

    /** one step of a billing flow with the store's answer */
    public static void logBillingFlow(int code, String msg, String step, String gameOrderSn, String orderId, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        params.put("step", step);
        params.put("gameOrderSn", gameOrderSn);
        params.put("orderId", orderId);
        params.put("extra", extra);
        IxriZaLogger.logInfo(TOPIC, "flow", params);
    }

    /** the store's price of what the player buys */
    public static void reportPrice(Map<String, String> price, PayInfo payInfo) {
        Map<String, Object> params = assembleBasicParams(payInfo, "price", "", false);
        params.putAll(price);
        reportInfo("price", params);
    }

    /** the player left the store's payment */
    public static void reportCancelPay() {
        IxriZaReport.reportCancelPay();
    }
}
