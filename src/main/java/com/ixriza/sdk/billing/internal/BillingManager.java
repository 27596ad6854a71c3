/*
 * Routes the game's billing requests to per-channel billing flow objects, which are created by
 * reflection from a table that maps channel ids to class names. A single shared instance,
 * registered on the event bus when it is built, is set up by init with an activity and a purchase
 * callback, and init creates one flow per table entry. Purchase, subscribe and the subscription
 * manage page go to the flow whose class name matches the requested channel, while queries, reward
 * processing and restores go to every flow. Pending rewards and transactions are processed when
 * the game goes online, and transactions are restored again when the app returns to the foreground
 * while online.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixriza.sdk.billing.BillingKeys;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.SubscriptionApi;
import com.ixriza.sdk.billing.internal.repository.CacheManager2;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.util.GsonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sdk.game.core.event.message.GameOnlineEvent;

public class BillingManager {

    // Pay channel id -> class name of its BaseBillingFlow implementation
    public static final SparseArray<String> channels = new SparseArray<>(1);

    /**
     * Static and shared by every caller; init overwrites it with its argument.
     */
    public static int defaultPayChannel = 2;

    static {
        // Three channel ids, 2, 3 and 7, are registered; the SparseArray grows past its initial
        // capacity of 1.
        channels.put(2, BillingKeys.decode(""));
        channels.put(3, BillingKeys.decode(""));
        channels.put(7, BillingKeys.decode(""));
    }

    public static int getDefaultPayChannel() {
        return defaultPayChannel;
    }

    /**
     * The instance is built when InstanceHolder is first loaded, and class initialization keeps
     * that to a single thread.
     */
    public static BillingManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Caches the channel read from manifest meta-data, so once it is non-empty getChannel returns
     * it without another package lookup.
     */
    public String channelInManifest;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set as the last step of init, after every loadable flow has been created.
     */
    public volatile boolean isInit;
    public WeakReference<Activity> activityRef;
    public volatile IxriZaPayment.PurchaseCallback purchaseCallback;
    public boolean isOnline;
    public boolean isReview;
    /**
     * Filled only by init, in ascending channel-id order because SparseArray keeps its keys
     * sorted, so every fan-out call visits the flows in the order 2, 3, 7.
     */
    public final List<BaseBillingFlow> billingFlowList = new ArrayList<>();
    /**
     * Guarded by the singleton's monitor, the same lock that the synchronized init holds.
     */
    public final List<BizInfoCallback> bizInfoCallbackList = new ArrayList<>(5);

    public BillingManager() {
        // Registering in the constructor means online events arrive even before init; the flow
        // list is then empty, so the delayed work does nothing.
        EventBus.getDefault().register(this);
    }

    public void addBizInfoCallback(BizInfoCallback callback) {
        synchronized (InstanceHolder.getInstance()) {
            bizInfoCallbackList.add(callback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOnline(GameOnlineEvent message) {
        isOnline = true;
        // After a delay of 2000 ms, rewards are processed first and transactions are restored
        // after that.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.processReward();
                BillingManager.this.restoreTransaction();
            }
        }, 2000);
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Resolution order: the cached manifest value, then manifest meta-data read through the
     * activity, then the core game channel.
     */
    public String getChannel() {
        if (!TextUtils.isEmpty(channelInManifest)) {
            return channelInManifest;
        }
        if (activityRef != null && activityRef.get() != null) {
            try {
                ApplicationInfo appInfo = activityRef.get().getPackageManager()
                    .getPackageInfo(activityRef.get().getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
                // A null metaData throws here; the Throwable catch logs it, and the channel falls
                // back to the core value.
                channelInManifest = appInfo.metaData.getString(BillingKeys.decode(""));
            } catch (Throwable e) {
                IxriZaLogger.logInfo(BillingKeys.decode(""), new HashMap<>());
            }
            return TextUtils.isEmpty(channelInManifest) ? IxriZaCore.getGameChannel() : channelInManifest;
        }
        return IxriZaCore.getGameChannel();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void getSubscriptionStatus(String purchaseToken) {
        for (BaseBillingFlow billingFlow : billingFlowList) {
            billingFlow.getSubscriptionStatus(purchaseToken);
        }
    }

    /**
     * The synchronized method and the isInit check make only the first call count; a later call
     * with a different channel or callback is ignored.
     */
    public synchronized void init(int defaultPayChannel, Activity activity, IxriZaPayment.PurchaseCallback purchaseCallback) {
        if (isInit) {
            return;
        }
        BillingManager.defaultPayChannel = defaultPayChannel;
        this.purchaseCallback = purchaseCallback;
        // Held weakly so the manager does not keep the activity alive; getActivity may later
        // return null.
        this.activityRef = new WeakReference<>(activity);
        ResultMessages.attach(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        CacheManager2.getInstance().init(activity.getApplicationContext());
        // A class that fails to load, instantiate or cast is skipped with a stack trace, and init
        // still completes. A flow is added before its own init runs, so it stays in the list even
        // if that init throws.
        for (int i = 0; i < channels.size(); i++) {
            String className = channels.valueAt(i);
            try {
                Class<?> clazz = Class.forName(className);
                BaseBillingFlow billingFlow = (BaseBillingFlow) clazz.newInstance();
                billingFlowList.add(billingFlow);
                // Each flow gets its own proxy, and every proxy wraps the same game callback.
                billingFlow.init(activity, new PurchaseCallbackProxy(purchaseCallback));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        isInit = true;
    }

    public boolean isReview() {
        return isReview;
    }

    /**
     * The catch is outside the loop, so a flow that throws stops later flows from seeing the
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            for (BaseBillingFlow billingFlow : billingFlowList) {
                billingFlow.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each queued callback gets one response and is then removed. With two callbacks queued, one
     * response calls both and leaves the list empty; a callback added afterwards waits for the
     * next response.
     */
    public void onBizInfoResponse(String response) {
        synchronized (InstanceHolder.getInstance()) {
            Iterator<BizInfoCallback> iterator = bizInfoCallbackList.iterator();
            while (iterator.hasNext()) {
                iterator.next().onBizInfoResponse(response);
                iterator.remove();
            }
        }
    }

    /**
     * Matches by exact class name; an unknown channel gives null, no flow matches, and nothing
     * happens.
     */
    public void openSubsManagePage(int payChannel, Activity activity) {
        final String className = channels.get(payChannel);
        for (BaseBillingFlow billingFlow : billingFlowList) {
            if (TextUtils.equals(billingFlow.getClass().getName(), className)) {
                billingFlow.openSubsManagePage(activity);
                break;
            }
        }
    }

    public void processReward() {
        for (BaseBillingFlow billingFlow : billingFlowList) {
            billingFlow.processReward();
        }
    }

    public void purchase(PayInfo payInfo) {
        PayInfo info = payInfo;
        if (info == null) {
            info = PayInfo.empty();
        }
        // Set only when a flow whose class name matches the channel was found and called.
        boolean isGoodsPurchase = false;
        final String className = channels.get(info.getPayChannel());
        if (!TextUtils.isEmpty(className)) {
            for (BaseBillingFlow billingFlow : billingFlowList) {
                if (billingFlow.getClass().getName().equals(className)) {
                    billingFlow.purchase(payInfo);
                    isGoodsPurchase = true;
                    break;
                }
            }
        }

        // Reports error code 3 when no flow took the request or the info is invalid, even if a
        // flow already received it.
        if (!isGoodsPurchase || !info.isValid()) {
            // Product type 0 here and 1 in subscribe tell the two paths apart in the report.
            info.setProductType(0);
            Map<String, Object> errorProperties = BillingReporter.assembleBasicParams(info,
                String.valueOf(3), "", false);
            errorProperties.put(BillingKeys.decode(""), info.getProductId());
            errorProperties.put(BillingKeys.decode(""), GsonUtil.toJsonStr(payInfo));
            BillingReporter.reportFatal(BillingKeys.decode(""), errorProperties);
            // Only in the BETA HTTP environment is the game told of the failure, with code 3 and
            // its message; otherwise the failure is only reported.
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3, ResultMessages.getMessage(3));
            }
        }
    }

    public void querySubs(List<String> subsCodeList, int payChannel, IxriZaPayment.SubscriptionsCallback callback) {
        SubscriptionApi.getInstance().querySubs(subsCodeList, payChannel, callback);
    }

    public void requestBizInfo() {
        if (purchaseCallback != null) {
            purchaseCallback.requestBizInfo();
        }
    }

    /**
     * Every flow gets the same callback; an exception in one flow skips the flows after it.
     */
    public void requestProductList(List<String> usingSkuList, final IxriZaPayment.ProductCallback callback) {
        try {
            for (BaseBillingFlow billingFlow : billingFlowList) {
                billingFlow.requestProductList(usingSkuList, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void requestSubscriptionList(List<String> usingSkuList, final IxriZaPayment.ProductCallback callback) {
        try {
            for (BaseBillingFlow billingFlow : billingFlowList) {
                billingFlow.requestSubscriptionList(usingSkuList, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void restoreTransaction() {
        for (BaseBillingFlow billingFlow : billingFlowList) {
            billingFlow.doRestoreTransaction();
        }
    }

    public void setReview(boolean isReview) {
        this.isReview = isReview;
    }

    /**
     * Same routing as purchase, but failure is judged by a missing flow or a null payInfo, not by
     * validity.
     */
    public void subscribe(PayInfo payInfo) {
        PayInfo info = payInfo;
        if (info == null) {
            info = PayInfo.empty();
        }
        boolean isSubscribe = false;
        final String className = channels.get(info.getPayChannel());
        if (!TextUtils.isEmpty(className)) {
            for (BaseBillingFlow billingFlow : billingFlowList) {
                if (billingFlow.getClass().getName().equals(className)) {
                    billingFlow.subscribe(payInfo);
                    isSubscribe = true;
                    break;
                }
            }
        }
        if (!isSubscribe || payInfo == null) {
            info.setProductType(1);
            Map<String, Object> errorProperties = BillingReporter.assembleBasicParams(info,
                String.valueOf(3), "", false);
            errorProperties.put(BillingKeys.decode(""), info.getProductId());
            errorProperties.put(BillingKeys.decode(""), GsonUtil.toJsonStr(payInfo));
            BillingReporter.reportFatal(BillingKeys.decode(""), errorProperties);
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3, ResultMessages.getMessage(3));
            }
        }
    }

    public static class InstanceHolder {
        public static final BillingManager INSTANCE = new BillingManager();

        public static BillingManager getInstance() {
            return INSTANCE;
        }
    }

    public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Starts from the background state at the time the callbacks are registered during init.
         */
        public boolean wasInBackground = IxriZaCore.isAppRunningOnBackground();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Restores only on a background-to-foreground change while online, and only in flows
            // that allow it. For example, stop in background sets the flag to true, a resume in
            // the foreground then restores, and the flag is then reset to false.
            if (wasInBackground && !IxriZaCore.isAppRunningOnBackground() && isOnline) {
                for (BaseBillingFlow billingFlow : billingFlowList) {
                    if (billingFlow.enableRestoreWhenBackground()) {
                        billingFlow.doRestoreTransaction();
                    }
                }
            }
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {
            // Sampled on stop so that the next resume can detect a return from background.
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }
    }

    /**
     * Queued through addBizInfoCallback and called at most once, by onBizInfoResponse.
     */
    public interface BizInfoCallback {
        void onBizInfoResponse(String response);
    }
}
