/*
 * Passes recorded audio bytes and their size to the native audio manager singleton and returns its
 * result unchanged.
 */
package com.galtator.sdk;

import com.galtator.core.utils.NativeAudioManagerUtil;

public class NativeAudioWriter {

    public int writeAudio(byte[] data, int size) {
        return NativeAudioManagerUtil.getInstance().recordingWrite(data, size);
    }
}
