/*
 * Each log level has an overload without a Context that passes null, and every level goes through
 * invokeLog. invokeLog looks up the target class and a same-named (String, Context) method on
 * every call, then invokes that method statically.
 */
package com.zalvovan.pushnotification.util;

import android.content.Context;

/**
 * Forwards each call by reflection to com.zalvovan.util.DLog; when that class or method is
 * absent, logging silently does nothing.
 */
public class DLog {

    public static void d(String message) {
        d(message, null);
    }
    public static void d(String message, Context context) {
        invokeLog("d", message, context);
    }

    public static void i(String message) {
        i(message, null);
    }
    public static void i(String message, Context context) {
        invokeLog("i", message, context);
    }

    public static void e(String message) {
        e(message, null);
    }
    public static void e(String message, Context context) {
        invokeLog("e", message, context);
    }

    public static void v(String message) {
        v(message, null);
    }
    public static void v(String message, Context context) {
        invokeLog("v", message, context);
    }

    public static void w(String message) {
        w(message, null);
    }
    public static void w(String message, Context context) {
        invokeLog("w", message, context);
    }

    private static void invokeLog (String methodName, String message, Context context) {
        try {
            // Nothing is cached, and any exception from the lookup, from access, or from the
            // target method itself is swallowed by the catch below.
            Class<?> dLogClass = Class.forName("com.zalvovan.util.DLog");

            if (dLogClass != null){
                // The null receiver means the target method must be static; an instance method
                // would throw, and the exception is swallowed here.
                dLogClass.getDeclaredMethod(methodName, String.class, Context.class).invoke(null, message, context);
            }
        } catch (Exception ex) {
            // no-op
        }
    }
}
