package com.galtator.exsocket.utils;

import java.io.Closeable;

public class StreamUtils {
    /**
     * Closes c and ignores a null argument and any failure while closing.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
