package com.ixriza.sdk.billing;

import android.app.Activity;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;

import java.util.List;

/**
 * The game's payments: products, purchases and subscriptions through the pay channels
 */
public class IxriZaPayment {

    public interface PurchaseCallback {
        void onInit();

        /** a purchase (or restore) ended with this result code and its message */
        void onComplete(int result, String msg);

        /** the SDK needs the game's business info (answered with onBizInfoResponse) */
        void requestBizInfo();
    }

    public interface ProductCallback {
        void onComplete(boolean isSuccess, List<ProductInfo> productList);
    }

    public interface SubscriptionsCallback {
        /** the player's subscriptions as the pay server's JSON text */
        void onComplete(boolean isSuccess, String subscriptions);
    }

    public static void init(int payChannel, Activity activity, PurchaseCallback callback) {
        BillingManager.getInstance().init(payChannel, activity, callback);
    }

    public static void purchase(PayInfo payInfo) {
        BillingManager.getInstance().purchase(payInfo);
    }

    public static void subscribe(PayInfo payInfo) {
        BillingManager.getInstance().subscribe(payInfo);
    }

    public static void requestProductList(List<String> productIds, ProductCallback callback) {
        BillingManager.getInstance().requestProductList(productIds, callback);
    }

    public static void requestSubscriptionProductList(List<String> productIds, ProductCallback callback) {
        BillingManager.getInstance().requestSubscriptionList(productIds, callback);
    }

    public static void restoreTransaction() {
        BillingManager.getInstance().restoreTransaction();
    }

    public static void processReward() {
        BillingManager.getInstance().processReward();
    }

    public static void openSubsManagePage(int payChannel, Activity activity) {
        BillingManager.getInstance().openSubsManagePage(payChannel, activity);
    }

    public static void onBizInfoResponse(String bizInfo) {
        BillingManager.getInstance().onBizInfoResponse(bizInfo);
    }
}
