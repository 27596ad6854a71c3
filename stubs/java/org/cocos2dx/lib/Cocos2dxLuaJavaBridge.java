/*
 * Stand-in for the cocos2d-x engine's Lua bridge (native in the engine): a call of a Lua global
 * function is handed to the listener that plays the Lua side, and kept in order.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public interface LuaListener {
        void onLuaCall(String luaFunctionName, String value);
    }

    /** every call so far, as {function, value} */
    public static final List<String[]> calls = new ArrayList<>();
    public static LuaListener listener;

    public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(new String[] {luaFunctionName, value});
        if (listener != null) {
            listener.onLuaCall(luaFunctionName, value);
        }
        return 0;
    }
}
