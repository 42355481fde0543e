package com.guard.strings;

/**
 * Shared state of the string decoder in core/EnvProviderHelper: its lock, current position and
 * last produced value.
 */
public final class DecodeState {
    public static final Object lock = new Object();
    public static int position;
    public static char lastValue;

    private DecodeState() {
    }
}
