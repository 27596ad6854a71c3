/*
 * Holds a shared, mutable static map from string keys to emotion layout classes.
 */
package com.ixriza.im.chat.ui;

import com.ixriza.im.chat.ui.widget.IEmotionLayout;

import java.util.HashMap;
import java.util.Map;

public class UiFactory {
    public static Map<String, Class<IEmotionLayout>> emotionMap = new HashMap<>();
}
