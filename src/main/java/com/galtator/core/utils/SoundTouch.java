package com.galtator.core.utils;

/**
 * Java face of the native SoundTouch voice processor used by the microphone recorder. Input and
 * output are 16-bit PCM bytes; getBytes returns the number of samples written to the buffer.
 */
public class SoundTouch {

    public native void setPitchSemiTones(double pitchSemiTones);

    public native void setTempo(double tempo);

    public native void setRate(double rate);

    public native void putBytes(byte[] input);

    public native int getBytes(byte[] output);

    public native void claer();
}
