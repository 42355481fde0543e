package com.galtator.exsocket;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Debug switches of the socket link and the serial source for messages. Both sides key their
 * pending requests by serial, so a serial never repeats within one process.
 */
public class ExConfig {
    /** Verbose socket logging on both sides. */
    public static boolean debug = false;
    /** Logging of ExEngineService; switched on by the dated marker file. */
    public static boolean debugEnabled = false;
    /** Logging of the sample classes. */
    public static boolean DEBUG = false;

    private static final AtomicLong SERIAL = new AtomicLong(0);

    /**
     * Process id and a per-process counter, for example "4711-12". The counter makes it unique
     * within this process; the pid tells the two sides' serials apart in logs.
     */
    public static String generateSerial() {
        return Process.myPid() + "-" + SERIAL.incrementAndGet();
    }
}
