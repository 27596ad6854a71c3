/*
 * Stand-in for the engine's clickable rich-text span: a ClickableSpan that carries the link's name,
 * parameter and custom value for the engine's hit-testing.
 */
package org.cocos2dx.lib;

import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {
    private final String name;
    private final String param;
    private final String custom;

    public CustomClickableSpan(String name, String param, String custom) {
        this.name = name;
        this.param = param;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public String getCustom() {
        return custom;
    }
}
