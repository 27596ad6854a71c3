/*
 * Renders labels through Cocos2dxBitmap.createTextBitmapShadowStroke with native graphics. A
 * shadow class captures the width, height and pixel bytes the engine would receive. render fixes
 * every option except the text and HTML parsing, and the helpers count opaque or red pixels in the
 * captured buffer. Pixels are reset before each test so a refused render leaves the buffer null.
 */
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
        // Resetting the captured buffer lets the empty-label test see that nothing was handed
        // over.
        ShadowCocos2dxBitmap.pixels = null;
    }

    private static boolean render(String text, boolean parseHtml) {
        // The alignment argument packs the horizontal value in the low bits and the vertical value
        // shifted left by 4.
        return Cocos2dxBitmap.createTextBitmapShadowStroke(text.getBytes(StandardCharsets.UTF_8), "sans-serif", 24,
                255, 255, 255, 255, Cocos2dxBitmap.HORIZONTALALIGN_LEFT | (Cocos2dxBitmap.VERTICALALIGN_TOP << 4), 0, 0, 0,
                false, 0, 0, 0, 0, 0, 0, 0,
                false, 0, 0, 0, 0, 0,
                true, 0, true, parseHtml, Cocos2dxBitmap.TEXTDIRECTIONMARK_NONE, 0);
    }

    private static int opaquePixels() {
        int count = 0;
        // Four bytes per pixel with alpha last, so indexes 3, 7, 11 and so on are the alpha bytes.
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
        // The buffer must hold exactly 4 bytes for each of the width times height pixels.
        assertEquals(shortWidth * ShadowCocos2dxBitmap.height * 4, ShadowCocos2dxBitmap.pixels.length);
        assertTrue(opaquePixels() > 0);

        assertTrue(render("Hello, commander", false));
        // A longer string must produce a wider bitmap than Hello.
        assertTrue(ShadowCocos2dxBitmap.width > shortWidth);
    }

    /** pixels of columns fromX..toX drawn in red (the native order may be RGBA or BGRA) */
    private static int redPixels(int fromX, int toX) {
        int count = 0;
        for (int y = 0; y < ShadowCocos2dxBitmap.height; y++) {
            for (int x = fromX; x < toX; x++) {
                // Byte offset of pixel (x, y). With width 100, pixel (2, 1) starts at (1*100+2)*4
                // = 408.
                int i = (y * ShadowCocos2dxBitmap.width + x) * 4;
                byte[] pixels = ShadowCocos2dxBitmap.pixels;
                int first = pixels[i] & 0xff, green = pixels[i + 1] & 0xff, third = pixels[i + 2] & 0xff;
                // Counts red in either byte order: one of the first and third bytes above 128, the
                // other one and green below 64, and alpha above 128.
                if (Math.max(first, third) > 128 && Math.min(first, third) < 64 && green < 64 && (pixels[i + 3] & 0xff) > 128) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void twoPiecesInTheSameNamedColourAreBothDrawnInIt() {
        assertTrue(render("<font color=\"red\">WWWW</font><font color=\"red\">WWWW</font>", true));
        // Each run of four W fills roughly one half of the label, so red is expected on both sides
        // of the midpoint.
        int half = ShadowCocos2dxBitmap.width / 2;
        assertTrue(redPixels(0, half) > 0);
        assertTrue(redPixels(half, ShadowCocos2dxBitmap.width) > 0);
    }

    @Test
    public void anEmptyLabelIsRefused() {
        assertTrue(!render("", false));
        // The refused render must not hand any pixels to the engine.
        assertEquals(null, ShadowCocos2dxBitmap.pixels);
    }
}
