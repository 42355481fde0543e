/*
 * Pairs an integer index with a NativeAudioWriter. getListener, getHandler and getCallback always
 * return null here, so callers must cope with null from each of them.
 */
package com.galtator.sdk;

import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;
import com.galtator.sdk.interfaces.Callback;

public class SessionInfo {
    public int index;
    public NativeAudioWriter writer;

    public SessionInfo(int i, NativeAudioWriter nativeAudioWriter) {
        index = i;
        writer = nativeAudioWriter;
    }

    public AudioRecorder getListener() {
        return null;
    }

    public AudioForwarder getHandler() {
        return null;
    }

    public Callback getCallback() {
        return null;
    }

    public NativeAudioWriter getWriter() {
        return writer;
    }

    public int getIndex() {
        return index;
    }
}
