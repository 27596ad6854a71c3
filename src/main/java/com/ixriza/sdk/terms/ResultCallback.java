/*
 * Reports the player's choice on the terms dialog: accepted or refused.
 */
package com.ixriza.sdk.terms;

public interface ResultCallback {
    void onAccept();

    void onRefuse();
}
