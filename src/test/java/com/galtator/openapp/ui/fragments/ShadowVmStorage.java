package com.galtator.openapp.ui.fragments;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.UUID;

/**
 * The host's storage service for the assistant dashboard: every path is on the default volume, and
 * the app's usage there is the size of its files directory.
 */
public class ShadowVmStorage {
    @Implements(StorageManager.class)
    public static class Manager {
        @Implementation
        protected UUID getUuidForPath(File path) {
            return StorageManager.UUID_DEFAULT;
        }
    }

    @Implements(StorageStatsManager.class)
    public static class Stats {
        public static long dataBytes;

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) throws Exception {
            Constructor<StorageStats> constructor = StorageStats.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            StorageStats stats = constructor.newInstance();
            StorageStats.class.getDeclaredField("dataBytes").setLong(stats, dataBytes);
            return stats;
        }
    }
}
