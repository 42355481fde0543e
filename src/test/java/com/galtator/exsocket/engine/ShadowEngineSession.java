package com.galtator.exsocket.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: EngineSession's static block loads "native-lib" (the native engine), which the JVM
 * does not have. The TCP path under test never reaches the native call.
 */
@Implements(EngineSession.class)
public class ShadowEngineSession {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
