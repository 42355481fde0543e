package com.cipher.state;

/**
 * Shared state of the string decoder in exsocket/engine/ExEngineService: its lock, current index
 * and last produced value.
 */
public final class CipherState {
    public static final Object lock = new Object();
    public static int index;
    public static char value;

    private CipherState() {
    }
}
