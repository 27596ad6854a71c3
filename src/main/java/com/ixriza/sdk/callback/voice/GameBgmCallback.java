package com.ixriza.sdk.callback.voice;

/**
 * The game's background music: paused while an SDK page is on screen, resumed after
 */
public interface GameBgmCallback {
    void onResume();

    void onPause();
}
