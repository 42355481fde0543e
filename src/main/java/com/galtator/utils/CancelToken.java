package com.galtator.utils;

/**
 * A flag shared between a worker and the code that posts its results. The meaning of true is up to
 * the user; PluginManager only forwards progress once the token reads true.
 */
public class CancelToken {
    private volatile boolean value;

    public CancelToken(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
