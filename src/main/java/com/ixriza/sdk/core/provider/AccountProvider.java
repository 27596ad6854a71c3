package com.ixriza.sdk.core.provider;

/**
 * The logged-in account as the other modules see it; the account module keeps it
 */
public class AccountProvider {
    private static volatile String userId;

    public static String getUserId() {
        return userId;
    }

    /** by the account module when a user logs in (null when out) */
    public static void setUserId(String id) {
        userId = id;
    }
}
