package com.galtator.openapp.ui.fragments;

import com.galtator.core.VmEngineController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Skips the native library load of VmEngineController: the test VM instance has no native side. */
@Implements(VmEngineController.class)
public class ShadowVmEngineController {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
