package com.ixriza.sdk.billing;

/**
 * The billing module's hidden strings: the text comes back as it is given (nothing is decoded)
 */
public class BillingStringFog {

    public static String decrypt(String data) {
        return data;
    }
}
