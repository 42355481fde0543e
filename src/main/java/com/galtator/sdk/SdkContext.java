package com.galtator.sdk;

import android.content.Context;

/**
 * The SDK's view of the application context, as set up by AppContext2.
 */
public final class SdkContext {
    private SdkContext() {
    }

    public static Context getContext() {
        return AppContext2.getContext();
    }
}
