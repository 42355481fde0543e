package com.galtator.core.utils;

import android.view.MotionEvent;
import android.view.Surface;

/**
 * Java face of the native vmtools display and input bridge. The methods are resolved in
 * libvmtools, which NativeUtil loads.
 */
public class VMTools {

    public static native void vmtools_init(int width, int height, int port, int androidVersion);

    public static native void vmtools_resetup_window(Surface surface, int inputDevId, int flags, int width, int height, int densityDpi);

    public static native void vmtools_reflushFramebuffer();

    public static native int vmtools_input_keyevent(int keyCode);

    public static native int vmtools_input_keyevent64(int keyCode);

    public static native int vmtools_input_event(int action, int pointerIndex, MotionEvent event, float xScale);

    public static native int vmtools_input_event64(int action, int pointerIndex, MotionEvent event, float xScale);
}
