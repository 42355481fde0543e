package com.galtator.core.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class GeneralUtil {

    /**
     * Reads a host system property through the hidden android.os.SystemProperties. An empty or
     * unreadable property gives def.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
