package com.ixriza.sdk.core.provider;

/**
 * The logged-in account as the other modules see it; the account module keeps it
 */
public class AccountProvider {
    private static volatile String userId;
    private static volatile String sessionId;

    public static String getUserId() {
        return userId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /** by the account module when a user logs in (nulls when out) */
    public static void setAccount(String id, String session) {
        userId = id;
        sessionId = session;
    }
}
