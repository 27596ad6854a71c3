package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

public class Reflection {

    /**
     * Calls the object's public method of that name that takes these arguments (none for null)
     *
     * @return what it returns, or null when there is no object or no such method
     */
    public static Object invokeInstanceMethod(Object target, String methodName, Object[] args) throws Exception {
        if (target == null) {
            return null;
        }
        int count = args == null ? 0 : args.length;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                return method.invoke(target, args == null ? new Object[0] : args);
            }
        }
        return null;
    }
}
