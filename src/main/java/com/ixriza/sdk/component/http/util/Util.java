/*
 * Returns its argument, or throws NullPointerException with the given message when it is null.
 */
package com.ixriza.sdk.component.http.util;

public class Util {

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
