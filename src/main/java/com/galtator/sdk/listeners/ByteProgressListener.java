package com.galtator.sdk.listeners;

public interface ByteProgressListener {
    void onProgress(int progress, long currentBytes, long totalBytes);
}
