/*
 * Stand-in for the cocos2d-x engine's typeface cache: a font file in the assets (e.g. "fonts/x.ttf")
 * loads from there, any other name is taken as a family name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxTypefaces {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            String lower = name.toLowerCase();
            typeface = lower.endsWith(".ttf") || lower.endsWith(".otf")
                    ? Typeface.createFromAsset(context.getAssets(), name)
                    : Typeface.create(name, Typeface.NORMAL);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
