package com.galtator.core.utils;

import android.view.MotionEvent;
import android.view.Surface;

/**
 * Java face of the native tools for the kernel-based engine (VMEngineImpl). Same shape as
 * VMTools, plus the system directory setup done before the kernel starts.
 */
public class VMKrnTools {

    public static native void initKrnSysDir(String linkedPath, String sourcePath);

    public static native void vmkrntools_init(int width, int height, int port, int androidVersion);

    public static native void vmkrntools_resetup_window(Surface surface, int inputDevId, int flags, int width, int height, int densityDpi);

    public static native void vmkrntools_reflushFramebuffer();

    public static native int vmkrntools_input_keyevent(int keyCode);

    public static native int vmkrntools_input_keyevent64(int keyCode);

    public static native int vmkrntools_input_event(int action, int pointerIndex, MotionEvent event, float xScale);

    public static native int vmkrntools_input_event64(int action, int pointerIndex, MotionEvent event, float xScale);
}
