/*
 * Holds process-wide static SDK state: a version number, an initialized flag, and one SessionInfo
 * instance created by reflection. setSdkVersion must run before createSdk, because the version is
 * passed to the constructor. The audio accessors return null until creation succeeds. All of these
 * are plain static fields with no synchronization.
 */
package com.galtator.core;

import com.galtator.sdk.NativeAudioWriter;
import com.galtator.sdk.SessionInfo;
import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;

public class SdkHolder {

    private SdkHolder() {
    }

    public static int sdkVersion;

    public static SessionInfo sdkInstance;

    /**
     * Returns null until createSdk succeeds, as getAudioRecorder does.
     */
    public static AudioForwarder getAudioForwarder() {
        if (sdkInstance != null) {
            return sdkInstance.getHandler();
        }
        return null;
    }

    public static SessionInfo getSdkInstance() {
        return sdkInstance;
    }

    public static void setSdkVersion(int version) {
        sdkVersion = version;
    }

    /**
     * Only markInitialized sets this flag, and nothing in this class clears it again.
     */
    public static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * The class must expose a public (int, NativeAudioWriter) constructor. Any failure, including
     * a missing constructor, is printed and leaves sdkInstance as it was. A null class is ignored.
     */
    public static void createSdk(Class<? extends SessionInfo> sdkClazz) {
        try {
            if (sdkClazz != null) {
                SdkHolder.sdkInstance = sdkClazz.getConstructor(int.class, NativeAudioWriter.class).newInstance(getSdkVersion(), new NativeAudioWriter());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static AudioRecorder getAudioRecorder() {
        if (sdkInstance != null) {
            return sdkInstance.getListener();
        }
        return null;
    }

}
