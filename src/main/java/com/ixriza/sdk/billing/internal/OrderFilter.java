package com.ixriza.sdk.billing.internal;

import java.util.List;

/**
 * Picks which of the store's unfinished purchases a restore goes on with
 */
public interface OrderFilter<T> {
    List<BasePurchaseWrapper<T>> filter(List<BasePurchaseWrapper<T>> purchases);
}
