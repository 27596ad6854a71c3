package com.ixriza.sdk.user.base;

/**
 * The hidden strings of the account module: the text comes back as it is given (nothing is
 * decoded, so an emptied one stays empty)
 */
public class StringFog {

    public static String decrypt(String data) {
        return data;
    }
}
