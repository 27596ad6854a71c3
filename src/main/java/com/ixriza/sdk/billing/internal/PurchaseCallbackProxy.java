/*
 * Forwards every PurchaseCallback call to the wrapped origin, and adds onComplete(int), which
 * supplies the message from ResultMessages.getMessage.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.IxriZaPayment;

public class PurchaseCallbackProxy implements IxriZaPayment.PurchaseCallback {

    public IxriZaPayment.PurchaseCallback origin;

    public PurchaseCallbackProxy(IxriZaPayment.PurchaseCallback origin) {
        this.origin = origin;
    }

    public void onComplete(int result) {
        onComplete(result, ResultMessages.getMessage(result));
    }

    @Override
    public void onInit() {
        origin.onInit();
    }

    @Override
    public void requestBizInfo() {
        origin.requestBizInfo();
    }

    /**
     * Final, so both onComplete overloads end here and a subclass cannot change the forwarding.
     */
    @Override
    public final void onComplete(int result, String msg) {
        origin.onComplete(result, msg);
    }
}
