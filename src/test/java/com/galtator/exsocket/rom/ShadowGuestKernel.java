package com.galtator.exsocket.rom;

import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: the guest kernel's custom prctl that publishes the engine's loopback port (the
 * kernel-mode path of RomClient). The test sets the port of the engine it started.
 */
@Implements(Os.class)
public class ShadowGuestKernel {
    public static volatile int enginePort;

    @Implementation
    protected static int prctl(int option, long arg2, long arg3, long arg4, long arg5) {
        return option == 1347375700 ? enginePort : 0;
    }
}
