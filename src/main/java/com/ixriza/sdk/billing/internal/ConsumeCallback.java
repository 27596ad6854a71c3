package com.ixriza.sdk.billing.internal;

public interface ConsumeCallback {
    /** the store consumed (or acknowledged) the purchase, or not: its code and message */
    void onComplete(boolean success, String code, String msg);
}
