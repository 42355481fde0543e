package com.galtator.sdk.interfaces;

/**
 * The callback a SessionInfo may carry; SessionInfo itself carries none.
 */
public interface Callback {
}
