package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the engine's native side of Cocos2dxBitmap under Robolectric (with
 * {@code @Config(shadows = ShadowCocos2dxBitmap.class, instrumentedPackages = "org.cocos2dx.lib")}):
 * keeps what the engine would turn into a texture, and tells the listener.
 */
@Implements(Cocos2dxBitmap.class)
public class ShadowCocos2dxBitmap {
    public interface EngineListener {
        void onNative(String call, int width, int height, String json);
    }

    public static EngineListener listener;
    public static int width;
    public static int height;
    public static byte[] pixels;
    public static String json;

    @Implementation
    protected static void nativeInitBitmapDC(int width, int height, byte[] pixels, String json) {
        ShadowCocos2dxBitmap.width = width;
        ShadowCocos2dxBitmap.height = height;
        ShadowCocos2dxBitmap.pixels = pixels;
        ShadowCocos2dxBitmap.json = json;
        if (listener != null) {
            listener.onNative("nativeInitBitmapDC", width, height, json);
        }
    }

    @Implementation
    protected static void nativeInitTextSize(int width, int height) {
        ShadowCocos2dxBitmap.width = width;
        ShadowCocos2dxBitmap.height = height;
        if (listener != null) {
            listener.onNative("nativeInitTextSize", width, height, null);
        }
    }
}
