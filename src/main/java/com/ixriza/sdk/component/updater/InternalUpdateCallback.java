package com.ixriza.sdk.component.updater;

/**
 * What the updater's tasks tell the updater, which hands it on to the game's {@link UpdateCallback}
 */
public interface InternalUpdateCallback extends UpdateCallback {
}
