package com.galtator.sdk.listeners;

public interface NamedProgressListener {
    void onProgress(int progress, String name);
}
