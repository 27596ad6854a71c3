/*
 * Declares one hook that receives an update event name.
 */
package com.ixriza.sdk.component.updater.internal;

@SuppressWarnings("unused")
public interface EventCallback {

    void report(String event);
}
