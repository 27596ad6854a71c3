package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.util.TypedValue;

import com.ixriza.im.client.remote.ChatManager;

/** the IM screens' resources, also looked up by name in the app's package */
public class ResourceUtil {
    public static int getIdentifier(String name, String type) {
        Context context = ChatManager.getgContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** the bool resource of this name, def when the app has none */
    public static boolean getBoolean(String name, boolean def) {
        int id = getIdentifier(name, "bool");
        return id == 0 ? def : ChatManager.getgContext().getResources().getBoolean(id);
    }

    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /** the float (a dimen item of format float) of this name, -1 when the app has none */
    public static float getFloat(String name) {
        int id = getIdentifier(name, "dimen");
        if (id == 0) {
            return -1f;
        }
        TypedValue value = new TypedValue();
        ChatManager.getgContext().getResources().getValue(id, value, true);
        return value.getFloat();
    }

    public static int getColor(int resId) {
        return ChatManager.getgContext().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return ChatManager.getgContext().getString(resId);
    }

    public static float getDimen(int resId) {
        return ChatManager.getgContext().getResources().getDimension(resId);
    }
}
