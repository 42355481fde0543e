package com.galtator.utils;

import android.os.Build;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

public class ProcessUtils {
    /**
     * Prepares an engine process: from Android 9 on it lifts the hidden-API checks, which the
     * engine's reflection (ActivityThread, SystemProperties) needs. The prefix "L" matches every
     * class signature, as in AssistantSdk.
     */
    public static void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            HiddenApiBypass.addHiddenApiExemptions("L");
        }
    }
}
