package com.galtator.sdk.interfaces;

/**
 * Receives the VM's audio playback: createTrack opens the output once, write hands it PCM bytes.
 * Also what SdkHolder gives out as the SDK's listener.
 */
public interface AudioForwarder {
    void createTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws Exception;

    int write(byte[] audioData, int offsetInBytes, int sizeInBytes) throws Exception;
}
