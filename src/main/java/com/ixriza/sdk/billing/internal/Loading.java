/*
 * A two-call contract that billing code uses to show and hide a dialog.
 */
package com.ixriza.sdk.billing.internal;

public interface Loading {

    void showDialog();

    void hideDialog();
}
