/*
 * Static facade that forwards each string to the matching method of one shared a_2 instance,
 * always passing the fixed tag "billing-google".
 */
package com.ixriza.sdk.billing.google;

import g.e.a.a.b.a_2;

public final class StringFog {

    public static final a_2 IMPL = new a_2();

    public static String encrypt(String data) {
        return IMPL.encrypt(data, "billing-google");
    }

    public static String decrypt(String data) {
        return IMPL.decrypt(data, "billing-google");
    }

    public static boolean overflow(String data) {
        return IMPL.overflow(data, "billing-google");
    }
}
