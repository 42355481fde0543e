package com.galtator.exsocket.sample.rom;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Watches the default display and reports rotation changes.
 */
public class DisplayMonitor implements DisplayManager.DisplayListener {
    public interface DisplayListener {
        void onRotate(int rotation);
    }

    private final Context context;
    private DisplayListener listener;
    private int rotation = -1;

    public DisplayMonitor(Context context) {
        this.context = context;
    }

    public void setListener(DisplayListener listener) {
        this.listener = listener;
    }

    private DisplayManager manager() {
        return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void start() {
        Display display = manager().getDisplay(Display.DEFAULT_DISPLAY);
        rotation = display != null ? display.getRotation() : -1;
        manager().registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    public void stop() {
        manager().unregisterDisplayListener(this);
    }

    /**
     * Width, height (real pixels), display rotation and the rotation last reported; null without a
     * default display.
     */
    public int[] getDisplayInfo() {
        Display display = manager().getDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels, display.getRotation(), rotation};
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        Display display = manager().getDisplay(displayId);
        if (display == null || display.getRotation() == rotation) {
            return;
        }
        rotation = display.getRotation();
        if (listener != null) {
            listener.onRotate(rotation);
        }
    }
}
