/*
 * Holds string key constants in five nested groups (result, product, payment, consume and receipt
 * keys) plus one top-level rootKey. Each value is produced when its class initializes, by a call
 * to BillingStringFog.decrypt rather than a literal, so none of these fields is a compile-time
 * constant. Each nested class is a separate class to the JVM and initializes on its own first use,
 * so reading a ProductKeys field does not run the calls for ResultKeys or the outer class.
 */
package com.ixriza.sdk.billing.internal;

public class BillingKeys {
    /**
     * Fourteen result keys. The values come from a method call, so they cannot be switch case
     * labels and are not inlined into calling classes. Compare incoming strings with equals rather
     * than ==, since nothing here shows the returned strings are interned.
     */
    public static class ResultKeys {

        /**
         * If decrypt throws while a group initializes, the JVM raises ExceptionInInitializerError,
         * and later reads of any field in that group fail with NoClassDefFoundError.
         */
        public static final String successKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String failKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String cancelKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String timeoutKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String networkKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String unknownKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String ownedKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String notFoundKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String serverErrorKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String pendingKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String retryKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String verifyKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String restoreKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String logKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
    }

    /**
     * Twelve product keys. ProductKeys.currencyKey and PayKeys.currencyKey are separate fields,
     * each with its own decrypt call, so code must name the group it means.
     */
    public static class ProductKeys {
        public static final String idKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String typeKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String titleKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String priceKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String currencyKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String descriptionKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String iconKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String subscriptionKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String trialKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String periodKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String introKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String localeKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
    }

    /**
     * Fifteen payment keys, the largest group. The first read of any one of them runs all fifteen
     * decrypt calls in declaration order.
     */
    public static class PayKeys {
        public static final String payInfoKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String channelKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String amountKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String currencyKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String productKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String gameOrderKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String roleKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String serverKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String callbackKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String userKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String sessionKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String extraInfoKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String timestampKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String signKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String versionKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
    }

    /**
     * Five consume keys. Like the other groups they are public static final, so they stay fixed
     * once their class has initialized.
     */
    public static class ConsumeKeys {
        public static final String statusKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String messageKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String resultKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String codeKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String extraKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
    }

    /**
     * Seven receipt keys, initialized apart from the other groups on first access.
     */
    public static class ReceiptKeys {
        public static final String orderIdKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String tokenKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String productIdKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String purchaseTimeKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String signatureKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String packageKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");

        public static final String payloadKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
    }

    /**
     * This field is declared on the outer class, so reading rootKey initializes BillingKeys but
     * none of the nested classes.
     */
    public static final String rootKey = com.ixriza.sdk.billing.BillingStringFog.decrypt("");
}
