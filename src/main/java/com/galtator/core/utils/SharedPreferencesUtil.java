package com.galtator.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one named private preferences file.
 */
public class SharedPreferencesUtil {
    public final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    public void putLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * A key never written reads as 0.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }
}
