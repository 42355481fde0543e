package com.galtator.sdk.interfaces;

/**
 * Feeds microphone data to the VM. Also what SdkHolder gives out as the SDK's notifier.
 */
public interface AudioRecorder {
    int startRecord();

    int stopRecord();

    void destroy();

    void setSoundTouch(double rate, double pitchSemiTones, double tempo);
}
