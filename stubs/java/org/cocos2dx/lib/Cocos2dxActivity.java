/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): a FragmentActivity
 * that shows the engine's surface and runs "GL thread" work on the main looper.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import game.host.ui.GameActivity;

public class Cocos2dxActivity extends GameActivity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    /** a launch into the running game (e.g. from a notification) becomes its intent */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
