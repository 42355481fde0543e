/*
 * Static prepare() does nothing; startForegroundNotification calls it first.
 */
package com.galtator.core.hwservice;

public final class HwServiceInitializer {
    public static void prepare() {
    }
}
