/*
 * Connects the game SDK to Google Play Billing: init builds a BillingClient and keeps it connected
 * with growing retry delays, and purchases run from doPurchase through launchPay to
 * onPurchasesUpdated. Product details are fetched by querySkuDetailsAsync into two in-memory
 * caches, one per SKU type, which doPurchase searches before launching a flow and refills on a
 * miss. The PayInfo of the order in progress sits in payInfoList from doPurchase until
 * onPurchasesUpdated clears it, and supplies price, payload identifiers and report fields. Results
 * are mapped to SDK codes on the purchase callback, successful purchases go to the validate flow,
 * and already-owned items start a restore flow. init must run before the query, purchase and
 * restore methods, since they use the client it creates.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.google.StringFog;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.component.util.LogUtil;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleBillingFlow extends BaseBillingFlow<Purchase> implements PurchasesUpdatedListener {
    /**
     * Base unit of the reconnect delay, which is connectionRetryCount times this: 10000, then
     * 20000, then at most 30000 after repeated disconnects.
     */
    public static final int STEP = 10000;
    /**
     * Caps how many setup failures are reported as fatal and how many setup results are logged;
     * the counter is static, so the cap is shared by all instances.
     */
    public static final int MAX_REPORT_LIMIT = 5;
    /**
     * Cache for the SKU type that matches the decrypted constant in querySkuDetailsAsync; replaced
     * or appended to there and searched by querySkeDetailFromLocalCache.
     */
    public List<SkuDetails> skuDetailsList;
    /**
     * Cache for the other SKU type, maintained the same way.
     */
    public List<SkuDetails> skuSubsList;
    /**
     * Holds the single PayInfo of the purchase being made, set in doPurchase and cleared once
     * onPurchasesUpdated handles the result; null when nothing is pending.
     */
    public List<PayInfo> payInfoList;
    /**
     * Weak, so the flow does not keep the activity alive.
     */
    public WeakReference<Activity> activityRef;
    public BillingClient billingClient = null;
    /**
     * Sets the reconnect delay: raised on each disconnect up to 3, lowered on each successful
     * setup.
     */
    public int connectionRetryCount = 0;
    /**
     * Written by the connection listener; volatile so other threads see the latest value.
     */
    public volatile boolean isConnected;
    public static final String SEPARATOR = StringFog.decrypt("");
    /**
     * Counts setup failures reported so far; see MAX_REPORT_LIMIT.
     */
    public static int reportCount = 0;
    /**
     * Cached result of getPaySdkVersion; stays null until a lookup succeeds.
     */
    public static String versionName = null;

    /**
     * Static, so once it is true the setup listener of any instance stops calling onInit.
     */
    public static boolean isInit = false;

    @Override
    public BaseRestoreFlow<Purchase> createRestoreFlow(PayInfo payInfo, boolean isJump) {
        // Binds the restore flow to the current client and adds GoogleOrderFilter to its filters
        // before returning it.
        BaseRestoreFlow<Purchase> restoreFlow = new GoogleRestoreFlow(this, payInfo, isJump, billingClient);
        restoreFlow.addOrderFilter(new GoogleOrderFilter());
        return restoreFlow;
    }

    @Override
    public BaseConsumeFlow<Purchase> createConsumeFlow() {
        return new GoogleConsumeFlow(this, billingClient);
    }

    @Override
    public void getSubscriptionStatus(String protocol) {
        // queryPurchases returns the client's purchase list synchronously; the list can be null,
        // so it is checked before iterating.
        List<Purchase> purchasesList = billingClient.queryPurchases(StringFog.decrypt("")).getPurchasesList();
        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                StringFog.decrypt("");
                String message = StringFog.decrypt("") + purchase.toString();
            }
        }
    }

    @Override
    public void requestSubscriptionList(List<String> subsList, IxriZaPayment.ProductCallback callback) {
        // Starts at retry 0 with isCover true, so up to three queries are made and a success
        // replaces the cache for that type.
        querySkuDetailsAsync(subsList, StringFog.decrypt(""), callback, 0, true, null);
    }

    @Override
    public void requestProductList(List<String> productList, IxriZaPayment.ProductCallback callback) {
        // Same query path and retry budget as requestSubscriptionList.
        querySkuDetailsAsync(productList, StringFog.decrypt(""), callback, 0, true, null);
    }

    /**
     * Query the product list from Google Play and update the local cache, querying again on failure
     * until the retry count exceeds 1.
     *
     * @param productIdList SKU productId
     * @param skuType       in-app or subscription
     * @param productCallback   Query product list result callback.
     * @param retry         Number of retries.
     * @param isCover       Whether to cover the local cache list.
     * @param payInfo       Pay information.
     */
    private void querySkuDetailsAsync(final List<String> productIdList, final String skuType, final IxriZaPayment.ProductCallback productCallback, final int retry, final boolean isCover, final PayInfo payInfo) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIdList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> skuDetailsList) {
                // 0 when skuType equals the decrypted constant, else 1; it only labels the
                // product-info report.
                int type = StringFog.decrypt("").equals(skuType) ? 0 : 1;
                // Success needs code 0 and a non-empty list; an empty list goes down the retry
                // path like an error.
                if (result.getResponseCode() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    reportGetProductInfoResult(productIdList, String.valueOf(0), "", GooglePurchaseWrapper.empty(), type, true);
                    if (productCallback != null) {
                        productCallback.onComplete(true, convert(skuDetailsList));
                    }
                    // isCover true replaces the whole cache for this type with the new list; false
                    // keeps earlier entries and appends, creating the cache on first use.
                    if (isCover) {
                        if (TextUtils.equals(skuType, StringFog.decrypt(""))) {
                            GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                        } else {
                            GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                        }
                    } else {
                        if (TextUtils.equals(skuType, StringFog.decrypt(""))) {
                            if (GoogleBillingFlow.this.skuDetailsList == null) {
                                GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                            } else {
                                GoogleBillingFlow.this.skuDetailsList.addAll(skuDetailsList);
                            }

                        } else {
                            if (GoogleBillingFlow.this.skuSubsList == null) {
                                GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                            } else {
                                GoogleBillingFlow.this.skuSubsList.addAll(skuDetailsList);
                            }
                        }
                    }
                } else {
                    // retry counts queries already made: starting from 0 gives queries at 0, 1 and
                    // 2, three in all; doPurchase starts at 1, giving two.
                    if (retry <= 1) {
                        querySkuDetailsAsync(productIdList, skuType, productCallback, retry + 1, isCover, payInfo);
                    } else {
                        // Only doPurchase passes a PayInfo, so only purchase-triggered queries
                        // report the product as not found.
                        if (payInfo != null) {
                            reportProductNotFound(payInfo.getProductId(), "", "", GooglePurchaseWrapper.convert(null, payInfo));
                        }
                        reportGetProductInfoResult(productIdList, String.valueOf(result.getResponseCode()), result.getDebugMessage(), GooglePurchaseWrapper.empty(), type, false);
                        productCallback.onComplete(false, null);
                    }
                }

            }
        });
    }

    @Override
    public final void init(Activity activity, PurchaseCallbackProxy purchaseCallback) {
        // Makes this flow the purchases listener, so purchase results arrive in
        // onPurchasesUpdated, then starts the first connection; stateListener is an instance field
        // set at construction, so it is already non-null here though declared below.
        super.init(activity, purchaseCallback);
        GoogleBillingConfig.init(activity);

        this.activityRef = new WeakReference<>(activity);
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(stateListener);
        // Registered on the Application, so it sees the destruction of every activity, not only
        // the one passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Matches the billing library's proxy purchase activity by class name; when it is
                // destroyed the flow reports code 1000 and sends 1000 to the purchase callback.
                if (ProxyBillingActivity.class.getName().equals(activity.getClass().getName())) {
                    // Uses the pending PayInfo if there is one; payInfoList is either null or the
                    // singleton list from doPurchase.
                    Map<String, Object> basicParams = BillingReporter.assembleBasicParams(GooglePurchaseWrapper.convert(null, payInfoList == null ? null : payInfoList.get(0)), String.valueOf(1000), "", true);
                    BillingReporter.reportInfo(StringFog.decrypt(""), basicParams);
                    GoogleBillingFlow.this.purchaseCallback.onComplete(1000);
                }
            }
        });
    }

    /**
     * Reconnect policy: each disconnect schedules startConnection on the main handler after
     * connectionRetryCount times STEP, and each successful setup lowers the count, so stable
     * connections shorten later delays.
     */
    public final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.e(StringFog.decrypt(""), Thread.currentThread().getName());
            isConnected = false;
            if (connectionRetryCount < 3) {
                // Successful setups decrement with no floor, so the count can go negative;
                // resetting to 0 here makes the next delay one STEP, e.g. -2 becomes 0, then 1,
                // giving 10000.
                if (connectionRetryCount < 0) {
                    connectionRetryCount = 0;
                }
                connectionRetryCount++;
            }
            // A failure to schedule is reported, not thrown, and in that case no reconnect is
            // attempted.
            try {
                BillingManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(stateListener);
                    }
                }, connectionRetryCount * STEP);
            } catch (Throwable th) {
                BillingReporter.reportError(th);
            }

        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Code 0 is BillingResponseCode.OK.
            if (billingResult.getResponseCode() == 0) {
                isConnected = true;
                connectionRetryCount--;
            } else if (reportCount < MAX_REPORT_LIMIT) {
                // Setup failures are reported as fatal only while reportCount is under
                // MAX_REPORT_LIMIT.
                Map<String, Object> params = BillingReporter.assembleBasicParams(GooglePurchaseWrapper.empty(), String.valueOf(billingResult.getResponseCode()), billingResult.getDebugMessage(), false);
                BillingReporter.reportFatal(StringFog.decrypt(""), params);
                reportCount++;
            }
            // onInit fires after the first setup result whether or not it succeeded.
            if (!isInit && purchaseCallback != null) {
                purchaseCallback.onInit();
                isInit = true;
            }
            // Only failures increment reportCount, so successful setups keep being logged until
            // five failures have been reported.
            if (reportCount < MAX_REPORT_LIMIT) {
                BillingReporter.logBillingFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(), StringFog.decrypt(""), "", "", null);
            }
            LogUtil.e(StringFog.decrypt(""), StringFog.decrypt("") + billingResult.getResponseCode());


        }
    };

    /**
     * Maps SKU details to ProductInfo; null input gives null and an empty list gives an empty
     * list.
     */
    private List<ProductInfo> convert(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return null;
        }
        int size = skuDetailsList.size();
        List<ProductInfo> productInfos = new ArrayList<>(size);
        for (SkuDetails detail : skuDetailsList) {
            // Converts micros to units: 1990000 micros becomes 1.99.
            double formatFiat = detail.getPriceAmountMicros() / 1000000.000;
            String currency = detail.getPriceCurrencyCode();
            String title = detail.getPrice();
            // Locale.ENGLISH keeps the decimal separator a point whatever the device locale.
            String formatPrice = String.format(Locale.ENGLISH, StringFog.decrypt(""), formatFiat);
            String productId = detail.getSku();
            String perDescription = detail.getTitle();
            // 0 when the SKU type equals the decrypted constant, otherwise 1.
            int productType = TextUtils.equals(detail.getType(), StringFog.decrypt("")) ? 0 : 1;
            ProductInfo productInfo = new ProductInfo(currency, title, formatPrice, productId, perDescription, productType);
            productInfos.add(productInfo);
        }
        return productInfos;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // The client calls this for each purchase result; the pending PayInfo, if any, ties the
        // result to the order doPurchase started.
        LogUtil.e(StringFog.decrypt("") + billingResult.getResponseCode(), Thread.currentThread().getName());
        PayInfo payInfo = null;
        if (payInfoList != null && !payInfoList.isEmpty()) {
            payInfo = payInfoList.get(0);
        }
        // Results are reported for every response code before any branching.
        logBillingResult(billingResult, payInfo, purchases);
        if (billingResult.getResponseCode() == 0) {
            if (purchaseCallback != null) {
                // Success is signalled with 0 first; the wrapped purchases are then reported and
                // handed to the validate flow.
                purchaseCallback.onComplete(0);
            }
            if (payInfo != null) {
                List<BasePurchaseWrapper<Purchase>> wrapperList = GooglePurchaseWrapper.convert(purchases, payInfoList, payInfo.getProductType());
                report(billingResult.getResponseCode(), wrapperList);
                createValidateFlow(null).validate(wrapperList, payInfo,false);
                // Cleared so a later update is not matched to this order.
                payInfoList = null;
            }
        } else {
            if (purchaseCallback != null) {
                // Code 1 (USER_CANCELED) is kept out of the error reports; other failures with a
                // pending PayInfo report once per purchase, or once with a wrapper built from the
                // PayInfo alone when convert gives null.
                if (billingResult.getResponseCode() != 1 && payInfo != null) {
                    List<BasePurchaseWrapper<Purchase>> wrapperList = GooglePurchaseWrapper.convert(purchases, payInfoList, payInfo.getProductType());
                    report(billingResult.getResponseCode(), wrapperList);
                    if (wrapperList != null) {
                        for (BasePurchaseWrapper<Purchase> wrapper : wrapperList) {
                            reportPlatformError(String.valueOf(billingResult.getResponseCode()), billingResult.getDebugMessage(), wrapper);
                        }
                    } else {
                        BasePurchaseWrapper<Purchase> wrapper = GooglePurchaseWrapper.convert(null, payInfo);
                        reportPlatformError(String.valueOf(billingResult.getResponseCode()), billingResult.getDebugMessage(), wrapper);
                    }
                }
                // Map the Google Play response code to the SDK result code.
                switch (billingResult.getResponseCode()) {
                    // Cancellation also sends a cancel report when the product type is 0.
                    case 1:
                        purchaseCallback.onComplete(2);
                        if (payInfo != null && payInfo.getProductType() == 0) {
                            BillingReporter.reportCancelPay();
                        }
                        break;
                    case -2:
                        purchaseCallback.onComplete(4);
                        break;
                    case 2:
                        purchaseCallback.onComplete(6);
                        break;
                    case 3:
                        purchaseCallback.onComplete(7);
                        break;
                    case 4:
                        purchaseCallback.onComplete(1);
                        break;
                    case 5:
                        purchaseCallback.onComplete(3);
                        break;
                    // 7 is ITEM_ALREADY_OWNED: a restore flow with isJump false is submitted for
                    // the pending order, and the caller gets 10 for product type 0, else 8.
                    case 7:
                        BaseRestoreFlow<Purchase> restoreFlow = createRestoreFlow(payInfo, false);
                        submitRestoreFlow(restoreFlow);
                        if (payInfo != null && payInfo.getProductType() == 0) {
                            purchaseCallback.onComplete(10);
                        } else {
                            purchaseCallback.onComplete(8);
                        }
                        break;
                    // Any other code, such as 6 (ERROR), yields 5.
                    default:
                        purchaseCallback.onComplete(5);
                        break;
                }
            }
            // On failure the pending info is cleared even when there is no purchase callback.
            payInfoList = null;
        }
    }

    @Override
    public void processReward() {
        // Logs only, and only when the config flag is set.
        if (GoogleBillingConfig.isProcessReward()) {
            LogUtil.e(StringFog.decrypt(""));
        }
    }

    /**
     * Reports the result for each purchase wrapper, or for one wrapper built from the PayInfo
     * alone when convert returns null; does nothing without a pending PayInfo.
     */
    private void logBillingResult(BillingResult result, PayInfo payInfo, List<Purchase> purchases) {
        if (payInfo != null) {
            List<BasePurchaseWrapper<Purchase>> wrapperList = GooglePurchaseWrapper.convert(purchases, payInfoList, payInfo.getProductType());
            if (wrapperList != null) {
                for (BasePurchaseWrapper<Purchase> wrapper : wrapperList) {
                    reportPurchaseResult(String.valueOf(result.getResponseCode()), result.getDebugMessage(), wrapper, result.getResponseCode() == 0);
                }
            } else {
                BasePurchaseWrapper<Purchase> wrapper = GooglePurchaseWrapper.convert(null, payInfo);
                reportPurchaseResult(String.valueOf(result.getResponseCode()), result.getDebugMessage(), wrapper, result.getResponseCode() == 0);
            }
        }
    }

    @Override
    public void doPurchase(PayInfo payInfo) {
        // Records the order as the single pending PayInfo, then launches straight from the cache
        // or, on a miss, queries the SKU first.
        payInfoList = Collections.singletonList(payInfo);
        // Both branches decrypt a literal; product type 0 selects the first, any other type the
        // second.
        String type = StringFog.decrypt(payInfo.getProductType() == 0 ? "" : "");
        // extraInfo traces the path taken and is logged with the order number; the callback below
        // captures it and appends to it later.
        StringBuilder extraInfo = new StringBuilder(StringFog.decrypt(""));
        extraInfo.append(type);
        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), type);
        extraInfo.append(StringFog.decrypt(""));

        if (skuDetails == null) {
            extraInfo.append(StringFog.decrypt(""));
            // Starts at retry 1, so at most two queries are made; isCover false appends the
            // fetched entry to the cache; passing payInfo lets a final failure report the product
            // as not found.
            querySkuDetailsAsync(Collections.singletonList(payInfo.getProductId()), type, new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> productList) {
                    if (success) {
                        extraInfo.append(StringFog.decrypt(""));
                        BillingReporter.logBillingFlow(0, "", StringFog.decrypt(""), payInfo.getGameOrderSn(), "", extraInfo.toString());

                        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), type);
                        if (skuDetails != null) {
                            launchPay(skuDetails);
                        }
                    } else {
                        //Query details failed.
                        extraInfo.append(StringFog.decrypt(""));
                        BillingReporter.logBillingFlow(-1, "", StringFog.decrypt(""), payInfo.getGameOrderSn(), "", extraInfo.toString());

                        if (purchaseCallback != null) {
                            // A failed lookup ends the purchase with SDK code 1, the same code
                            // onPurchasesUpdated uses for ITEM_UNAVAILABLE.
                            purchaseCallback.onComplete(1);
                        }
                    }
                }
            }, 1, false, payInfo);

        } else {
            StringBuilder info = extraInfo.append(StringFog.decrypt(""));
            BillingReporter.logBillingFlow(-1, "", StringFog.decrypt(""), payInfo.getGameOrderSn(), "", info.toString());
            launchPay(skuDetails);
        }
    }

    @Override
    public String getPaySdkVersion() {
        // Loads a class by its decrypted name and reads one of its fields by reflection; for a
        // static field the argument given to get is ignored.
        try {
            if (versionName == null) {
                Class cls = Class.forName(StringFog.decrypt(""));
                String version = cls.getField(StringFog.decrypt("")).get(cls).toString();
                // Keeps the text before the last separator; if there is no separator, lastIndexOf
                // gives -1, substring throws, and the catch makes the method return an empty
                // string.
                versionName = version.substring(0, version.lastIndexOf(StringFog.decrypt("")));
            }
            // The result is cached in the static versionName, so after a success reflection does
            // not run again.
            return versionName;
        } catch (Throwable e) {
            //ignore.
        }
        return "";
    }

    @Override
    public void openSubsManagePage(Activity activity) {
        // Opens an activity from a decrypted action and URI; failures such as no activity to
        // handle it are printed and swallowed.
        try {
            Intent intent = new Intent(StringFog.decrypt(""));
            intent.setData(Uri.parse(StringFog.decrypt("")));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void launchPay(SkuDetails skuDetails) {
        /*
         * Obtain the developer's payment information for this product and fill in the paid amount and currency.
         */
        PayInfo payInfo = null;
        if (payInfoList != null && !payInfoList.isEmpty()) {
            payInfo = payInfoList.get(0);
        }
        // Fills paid amount and currency from the SKU first, so the price report and later reports
        // carry them.
        fillPayInfo(payInfo, skuDetails);
        reportPrice(skuDetails, payInfo);
        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
        if (payInfo != null) {
            String xor = CryptUtil.xorEncryptWithBase64(payInfo.getZoneId() + SEPARATOR + payInfo.getServerId() + SEPARATOR + payInfo.getGameUid() + SEPARATOR + payInfo.getRoleId() + SEPARATOR + payInfo.getGoodsId() + SEPARATOR + payInfo.getGoodsAmount(), 64);
            if (TextUtils.isEmpty(xor)) {
                reportDeveloperPayload(null, payInfo, null, StringFog.decrypt(""));
            }
            // 1 when the order number is non-empty and at most 64 characters, else 0; a
            // 65-character number gives 0, is reported, and the profile id is sent empty.
            int gameOrderSn = TextUtils.isEmpty(payInfo.getGameOrderSn()) || payInfo.getGameOrderSn().length() > 64 ? 0 : 1;
            if (gameOrderSn == 0) {
                reportDeveloperPayload(null, payInfo, null, StringFog.decrypt(""));
            }
            paramsBuilder = paramsBuilder.setObfuscatedAccountId(TextUtils.isEmpty(xor) ? "" : xor)
                    .setObfuscatedProfileId(gameOrderSn == 0 ? "" : payInfo.getGameOrderSn());
        } else {
            //No pay information: report it and launch the flow without a developer payload.
            reportDeveloperPayload(null, null, null, StringFog.decrypt(""));
        }
        BillingFlowParams params = paramsBuilder.setSkuDetails(skuDetails).build();

        // If the activity has been collected, no flow is launched and no launch result is logged.
        if (activityRef.get() != null) {
            BillingResult launchResult = billingClient.launchBillingFlow(activityRef.get(), params);
            // The launch response code is appended to the logged type.
            reportDeveloperPayload(params, payInfo, null, (StringFog.decrypt("") + launchResult.getResponseCode()));
        }
    }

    /**
     * Linear search of the cache chosen by skuType, returning the first SKU equal to productId, or
     * null when that cache is null, empty or has no match.
     */
    private SkuDetails querySkeDetailFromLocalCache(String productId, String skuType) {
        //If we got SkeDetail from local cache, we could use SkeDetail to start to buy product.
        //Otherwise, we need to query the remote side first, if the query is successful, then we could get SkeDetail.
        SkuDetails skuDetails = null;
        if (TextUtils.equals(skuType, StringFog.decrypt(""))) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails detail : skuDetailsList) {
                    if (productId.equals(detail.getSku())) {
                        skuDetails = detail;
                        break;
                    }
                }
            }
        } else {
            if (skuSubsList != null && skuSubsList.size() > 0) {
                for (SkuDetails subs : skuSubsList) {
                    if (productId.equals(subs.getSku())) {
                        skuDetails = subs;
                        break;
                    }
                }
            }
        }
        return skuDetails;
    }

    /**
     * Does nothing for a null PayInfo; the amount is micros divided by a million, so 990000
     * becomes "0.99".
     */
    private void fillPayInfo(PayInfo payInfo, SkuDetails skuDetails) {
        if (payInfo != null) {
            payInfo.setPaidAmount(String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.000));
            payInfo.setPaidCurrency(skuDetails.getPriceCurrencyCode());
        }
    }

    /**
     * Sends one Kafka report and one payload log per wrapper; a null or empty list sends nothing.
     */
    private void report(int resultCode, List<BasePurchaseWrapper<Purchase>> wrapperList) {
        if (wrapperList != null && wrapperList.size() > 0) {
            for (BasePurchaseWrapper<Purchase> wrapper : wrapperList) {
                //Report the purchase result.
                Map<String, Object> reportParams = new HashMap<String, Object>();
                reportParams.put(StringFog.decrypt(""), wrapper.getPayChannel());
                reportParams.put(StringFog.decrypt(""), wrapper.getPayInfo().getGameOrderSn());
                reportParams.put(StringFog.decrypt(""), wrapper.getOrderId());
                reportParams.put(StringFog.decrypt(""), wrapper.getPayInfo().getGoodsId());
                reportParams.put(StringFog.decrypt(""), wrapper.getPayInfo().getGoodsAmount());
                reportParams.put(StringFog.decrypt(""), wrapper.getPayInfo().getProductId());
                reportParams.put(StringFog.decrypt(""), wrapper.getPayInfo().getPaidAmount());
                // The platform code is translated by GoogleResultMapper before it is reported.
                reportParams.put(StringFog.decrypt(""), GoogleResultMapper.getResult(resultCode));
                BillingReporter.reportKafka(StringFog.decrypt(""), reportParams, wrapper.getPayInfo());
                reportDeveloperPayload(null, wrapper.getPayInfo(), wrapper.getPurchase(), StringFog.decrypt(""));
            }
        }
    }

    /**
     * Logs payload identifiers read from the launch params when given, else from the purchase's
     * AccountIdentifiers, else empty; any error is printed and swallowed, so logging never
     * interrupts the purchase path.
     */
    private void reportDeveloperPayload(BillingFlowParams flowParams, PayInfo payInfo, Purchase purchase, String type) {
        try {
            StringBuilder extraInfo = new StringBuilder(type);
            String googleProjectCode = "";
            String subRoleCode = "";
            if (flowParams != null) {
                googleProjectCode = flowParams.zzf();
                subRoleCode = flowParams.zzg();
            } else if (purchase != null) {
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    googleProjectCode = accountIdentifiers.getObfuscatedAccountId();
                    subRoleCode = accountIdentifiers.getObfuscatedProfileId();
                }
            }
            extraInfo.append(googleProjectCode).append(StringFog.decrypt("")).append(subRoleCode);
            BillingReporter.logBillingFlow(0, "", StringFog.decrypt(""), payInfo == null ? "" : payInfo.getGameOrderSn(), purchase == null ? "" : purchase.getOrderId(), extraInfo.toString());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Reports the introductory, original and current price strings and the original amount in
     * micros with the PayInfo; the map is sized for 6 but holds four entries.
     */
    private void reportPrice(SkuDetails skuDetails, PayInfo payInfo) {
        Map<String, String> params = new HashMap<String, String>(6);
        params.put(StringFog.decrypt(""), skuDetails.getIntroductoryPrice());
        params.put(StringFog.decrypt(""), skuDetails.getOriginalPrice());
        params.put(StringFog.decrypt(""), String.valueOf(skuDetails.getOriginalPriceAmountMicros()));
        params.put(StringFog.decrypt(""), skuDetails.getPrice());
        BillingReporter.reportPrice(params, payInfo);
    }
}
