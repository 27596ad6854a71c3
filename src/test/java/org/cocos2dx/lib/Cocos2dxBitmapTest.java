package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/** Labels rendered the way the engine asks for them */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCocos2dxBitmap.class, instrumentedPackages = "org.cocos2dx.lib")
public class Cocos2dxBitmapTest {

    @Before
    public void engineStarts() {
        Cocos2dxBitmap.setContext(RuntimeEnvironment.getApplication());
        ShadowCocos2dxBitmap.pixels = null;
    }

    private static boolean render(String text, boolean parseHtml) {
        return Cocos2dxBitmap.createTextBitmapShadowStroke(text.getBytes(StandardCharsets.UTF_8), "sans-serif", 24,
                255, 255, 255, 255, Cocos2dxBitmap.HORIZONTALALIGN_LEFT | (Cocos2dxBitmap.VERTICALALIGN_TOP << 4), 0, 0, 0,
                false, 0, 0, 0, 0, 0, 0, 0,
                false, 0, 0, 0, 0, 0,
                true, 0, true, parseHtml, Cocos2dxBitmap.TEXTDIRECTIONMARK_NONE, 0);
    }

    private static int opaquePixels() {
        int count = 0;
        for (int i = 3; i < ShadowCocos2dxBitmap.pixels.length; i += 4) {
            if (ShadowCocos2dxBitmap.pixels[i] != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aLabelIsDrawnAndHandedToTheEngine() {
        assertTrue(render("Hello", false));
        int shortWidth = ShadowCocos2dxBitmap.width;
        assertTrue(shortWidth > 0 && ShadowCocos2dxBitmap.height > 0);
        assertEquals(shortWidth * ShadowCocos2dxBitmap.height * 4, ShadowCocos2dxBitmap.pixels.length);
        assertTrue(opaquePixels() > 0);

        assertTrue(render("Hello, commander", false));
        assertTrue(ShadowCocos2dxBitmap.width > shortWidth);
    }

    @Test
    public void anEmptyLabelIsRefused() {
        assertTrue(!render("", false));
        assertEquals(null, ShadowCocos2dxBitmap.pixels);
    }
}
