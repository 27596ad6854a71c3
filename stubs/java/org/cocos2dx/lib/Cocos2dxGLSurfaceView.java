/*
 * Stand-in for the cocos2d-x engine's GL surface: a plain focusable view that the engine's activity shows.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }
}
