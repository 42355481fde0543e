package com.galtator.utils;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, a hidden API, through reflection.
 */
public class SystemProperties {
    /**
     * The property's value, or def when the property is unset or the hidden class cannot be
     * called.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
