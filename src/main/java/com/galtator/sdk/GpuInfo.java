/*
 * Reads the GPU renderer and vendor strings once and caches them in the shared preferences file
 * "gpu", so later reads need no GL context. probeGpu attaches a hidden 1x1 translucent GLES 2
 * surface to a view group. When the GL thread creates that surface, the renderer stores both
 * strings and posts the surface's removal back to the group. getGpuArgs only reads the cache, so
 * it reports "unknown" until a probe has finished.
 */
package com.galtator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.galtator.logger.Logger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfo {
    public static final String RENDERER_KEY = "GPU_RENDERER";
    public static final String VENDOR_KEY = "GPU_VENDOR";

    /**
     * The prober and the reader both open the file here; MODE_MULTI_PROCESS asks the framework to
     * recheck the file for writes from other processes of the app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gpu", Context.MODE_MULTI_PROCESS);
    }

    public static Pair<String, String> getGpuArgs(Context context) {
        SharedPreferences preferences = getPreferences(context.getApplicationContext());
        String vendor = preferences.getString(VENDOR_KEY, "unknown");
        String renderer = preferences.getString(RENDERER_KEY, "unknown");
        Logger.info("engin getDefaultGpuArg: %s, %s", vendor, renderer);
        return Pair.create(vendor, renderer);
    }

    /**
     * Reads the GPU renderer and vendor through a 1x1 GL surface once and caches them in preferences.
     */
    public static void probeGpu(View view) {
        try {
            ViewGroup subViewGroup;
            // A non-group view falls back to its parent; a view without a parent leaves the group
            // null, so no surface is attached and nothing is probed.
            if (view instanceof ViewGroup) {
                subViewGroup = (ViewGroup) view;
            } else {
                subViewGroup = (ViewGroup) view.getParent();
            }
            SharedPreferences prefs = getPreferences(view.getContext().getApplicationContext());
            String renderer = prefs.getString(RENDERER_KEY, "");
            String vendor = prefs.getString(VENDOR_KEY, "");
            // Missing keys default to "" here, unlike getGpuArgs, so either value being absent or
            // empty starts a probe; with both cached the call does nothing.
            boolean needProbe = TextUtils.isEmpty(renderer) || TextUtils.isEmpty(vendor);
            if (needProbe) {
                // The GL callback reaches the group only through this weak reference and skips the
                // removal if the group is gone.
                WeakReference<ViewGroup> groupRef = new WeakReference<>(subViewGroup);
                GLSurfaceView surface = new GLSurfaceView(view.getContext());
                surface.setEGLContextClientVersion(2);
                surface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                surface.setZOrderOnTop(true);
                surface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                surface.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                surface.setRenderer(new GLSurfaceView.Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        // Runs on the GL thread, where the new context is current, which
                        // glGetString needs.
                        Logger.info(gl.glGetString(GL10.GL_RENDERER) + " read gpu args " + gl.glGetString(GL10.GL_VENDOR));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(RENDERER_KEY, gl.glGetString(GL10.GL_RENDERER));
                        editor.putString(VENDOR_KEY, gl.glGetString(GL10.GL_VENDOR));
                        editor.apply();
                        ViewGroup group = groupRef.get();
                        if (group != null) {
                            // The view hierarchy must be changed from its own thread, so the
                            // removal is posted to the group rather than done here on the GL
                            // thread.
                            group.post(() -> removeViewFromGroup(group, surface));
                        }
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {
                    }
                });
                // No continuous drawing; onSurfaceCreated still fires once when the attached
                // surface is created.
                surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                if (groupRef.get() != null) {
                    groupRef.get().addView(surface);
                }
            }

        } catch (Exception e) {
            // Failures such as a parent that is not a ViewGroup are printed and skipped; nothing
            // was cached, so the next call probes again.
            e.printStackTrace();
        }
    }

    private static void removeViewFromGroup(ViewGroup group, GLSurfaceView surface) {
        group.removeView(surface);
    }

    public static void probeGpuFromActivity(Activity activity) {
        probeGpu(activity.getWindow().getDecorView());
    }
}
