package com.galtator.sdk.listeners;

public interface InstallListener {
    /** progress in percent, 0 to 100 */
    void onProgress(int progress);
}
