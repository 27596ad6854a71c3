/*
 * Base for a platform billing flow. It prepares PayInfo for one-off purchases and subscriptions,
 * then passes it to a subclass's doPurchase. It sends report events. It also runs a single
 * background loop that executes restore flows one at a time. Restore flows enter a queue of
 * capacity one, either through doRestoreTransaction (dropped if a flow is already queued) or
 * through submitRestoreFlow (waits for the slot). The loop thread, the submitters and processNext
 * share one lock and two conditions: emptyCondition wakes the loop when a flow arrives, and
 * restoreCondition releases a flow that found unconsumed orders.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixriza.sdk.billing.BillingKeys;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.repository.CacheManager2;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseBillingFlow<T> {
    /**
     * Guards the loop's peek, execute and poll sequence; the same lock must be held to signal
     * either condition.
     */
    public Lock lock;
    public Condition emptyCondition;
    public Condition restoreCondition;
    /**
     * Capacity one: the running flow stays at the head until processRestore polls it, so while it
     * runs the queue is full, offer fails and put blocks.
     */
    public BlockingQueue<BaseRestoreFlow<T>> restoreQueue = new LinkedBlockingQueue<>(1);

    /**
     * Held weakly so this flow does not keep the Activity from being collected; get() returns null
     * once it has been.
     */
    public WeakReference<Activity> activityRef;
    public PurchaseCallbackProxy purchaseCallback;

    public abstract BaseConsumeFlow<T> createConsumeFlow();
    public abstract BaseRestoreFlow<T> createRestoreFlow(PayInfo payInfo, boolean showLoading);
    public abstract void doPurchase(PayInfo payInfo);
    public abstract void getSubscriptionStatus(String productId);
    public abstract void processReward();
    public abstract void requestProductList(List<String> goodsSkuList, IxriZaPayment.ProductCallback callback);
    public abstract void requestSubscriptionList(List<String> goodsSkuList, IxriZaPayment.ProductCallback callback);
    public abstract void openSubsManagePage(Activity mContext);
    public abstract String getPaySdkVersion();

    /**
     * Creates the lock and both conditions before starting the loop, because the loop thread uses
     * them immediately.
     */
    public BaseBillingFlow() {
        lock = new ReentrantLock();
        emptyCondition = lock.newCondition();
        restoreCondition = lock.newCondition();

        // Each instance occupies one io-scheduler thread for good, since the loop never exits.
        startLoop();
    }

    public void init(Activity activity, PurchaseCallbackProxy purchaseCallback) {
        this.activityRef = new WeakReference<>(activity);
        this.purchaseCallback = purchaseCallback;
    }

    public void purchase(PayInfo payInfo) {
        // A missing PayInfo or product id is rejected with result 1; this path needs init to have
        // set purchaseCallback first.
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
            return;
        }
        // Type 0 marks a one-off purchase, while subscribe uses 1. The user id is read now, so the
        // order carries the account active when the purchase starts.
        payInfo.setProductType(0);
        payInfo.setUserId(AccountProvider.getUserId());
        payInfo.setCurUser(payInfo.getBizInfo());

        doPurchase(payInfo);
    }

    public void subscribe(PayInfo payInfo) {
        if (payInfo == null || TextUtils.isEmpty(payInfo.getProductId())) {
            purchaseCallback.onComplete(1);
            return;
        }
        payInfo.setProductType(1);
        payInfo.setUserId(AccountProvider.getUserId());
        payInfo.setCurUser(payInfo.getBizInfo());

        doPurchase(payInfo);
    }

    public void deleteCache(String msg) {
        CacheManager2.getInstance().delete(msg);
    }

    public void saveCache(String orderId, String payInfo) {
        CacheManager2.getInstance().save(orderId, payInfo);
    }

    /**
     * Adds the game order number (empty string when there is no PayInfo) and the platform order id
     * to the basic params, then sends them as an info event.
     */
    public void reportPurchaseResult(String action, String reason, BasePurchaseWrapper<T> purchaseWrapper, boolean done) {
        Map<String, Object> purchaseInfo = BillingReporter.assembleBasicParams(purchaseWrapper, action, reason, done);
        purchaseInfo.put(BillingKeys.decode(""), purchaseWrapper.getPayInfo() == null ? "" : purchaseWrapper.getPayInfo().getGameOrderSn());
        purchaseInfo.put(BillingKeys.decode(""), purchaseWrapper.getOrderId());
        BillingReporter.reportInfo(BillingKeys.decode(""), purchaseInfo);
    }

    public void reportGetProductInfoResult(List<String> productIds, String action, String reason, BasePurchaseWrapper<T> purchaseWrapper, int productType, boolean done) {
        // Set before assembleBasicParams receives the wrapper, so the event is built with this
        // product type.
        purchaseWrapper.setProductType(productType);
        Map<String, Object> purchaseInfo = BillingReporter.assembleBasicParams(purchaseWrapper, action, reason, done);
        // A null list is sent as an empty string, otherwise as its toString, e.g. [sku_a, sku_b].
        purchaseInfo.put(BillingKeys.decode(""), productIds == null ? "" : productIds.toString());
        BillingReporter.reportInfo(BillingKeys.decode(""), purchaseInfo);
    }

    public void reportPlatformError(String action, String reason, BasePurchaseWrapper<T> purchaseWrapper) {
        // Platform errors go out as fatal events with done=false.
        Map<String, Object> purchaseInfo = BillingReporter.assembleBasicParams(purchaseWrapper, action, reason, false);
        BillingReporter.reportFatal(BillingKeys.decode(""), purchaseInfo);
    }

    public void reportProductNotFound(String productId, String action, String reason, BasePurchaseWrapper<T> purchaseWrapper) {
        // The missing product id is added to the basic params, and the event is sent as fatal with
        // done=false.
        Map<String, Object> purchaseInfo = BillingReporter.assembleBasicParams(purchaseWrapper, action, reason, false);
        purchaseInfo.put(BillingKeys.decode(""), productId);
        BillingReporter.reportFatal(BillingKeys.decode(""), purchaseInfo);
    }

    /**
     * Default is true; subclasses may override.
     */
    public boolean enableRestoreWhenBackground() {
        return true;
    }

    public void doRestoreTransaction() {
        ThreadPool.newNamedThread(BillingKeys.decode(""), new Runnable() {
            @Override
            public void run() {
                // offer does not wait. If a restore flow is already queued or running, this
                // background flow (no PayInfo, no loading UI) is dropped and no signal is sent.
                if (restoreQueue.offer(createRestoreFlow(null, false))) {
                    LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
                    notifyRestore();
                }
            }
        }).start();
    }

    public void submitRestoreFlow(BaseRestoreFlow<T> restoreFlow) {
        ThreadPool.ioScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // put waits on an io thread until the running flow is polled, so a submitted
                    // flow is queued behind it rather than dropped.
                    restoreQueue.put(restoreFlow);
                    notifyRestore();
                } catch (InterruptedException e) {
                    // On interruption the flow is not queued; the signal only makes the loop
                    // re-check the queue.
                    notifyRestore();
                }
                LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
            }
        });
    }

    /**
     * Factory called by BaseRestoreFlow.execute; subclasses can override it to supply their own
     * validation.
     */
    public BillingValidateFlow<T> createValidateFlow(BaseRestoreFlow<T> restoreFlow) {
        return new BillingValidateFlow<T>(this, restoreFlow);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * Releases the loop thread parked after a restore flow found unconsumed orders, letting it
     * poll that flow; until this is called no other restore flow can run.
     */
    public void processNext() {
        lock.lock();
        try {
            restoreCondition.signalAll();
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    // notify thread to continue
    private void notifyRestore() {
        lock.lock();
        try {
            // If the loop is not waiting, the signal is lost. That is harmless, because the loop
            // peeks the queue again before it next waits.
            emptyCondition.signalAll();
            LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
        } finally {
            lock.unlock();
        }
    }

    private void processRestore() throws InterruptedException {
        lock.lock();
        try {
            // peek, not poll: the flow stays in the queue while it executes, so the single slot
            // stays taken.
            final BaseRestoreFlow<T> restoreFlow = restoreQueue.peek();
            LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
            // When empty, await releases the lock until notifyRestore; the method then returns and
            // the loop peeks again.
            if (restoreFlow == null)
                emptyCondition.await();
            else {
                // execute runs with the lock held. A true result means unconsumed orders went to
                // validation, so the loop waits for processNext. A false result means nothing was
                // pending, so unreported cache entries are sent instead.
                if (restoreFlow.execute()) {
                    LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
                    restoreCondition.await();
                } else {
                    reportCache();
                }
                // Removing the finished flow frees the slot for a waiting put. If the wait above
                // is interrupted this line is skipped, and the same flow executes again on the
                // next pass.
                restoreQueue.poll();
                LogUtil.e(BillingKeys.decode("") + restoreQueue.size());
            }
        } finally {
            lock.unlock();
        }
    }

    private void reportCache() {
        CacheManager2.getInstance().reportUnreported();
    }

    private void startLoop() {
        ThreadPool.ioScheduler().execute(new Runnable() {
            @Override
            public void run() {
                // Interruptions are swallowed, and the loop simply calls processRestore again.
                while (true) {
                    try {
                        processRestore();
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
    }
}
