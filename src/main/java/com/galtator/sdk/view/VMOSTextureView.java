package com.galtator.sdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.galtator.annotation.Nullable;

/**
 * Shows a VM's screen on a TextureView (surface type 2).
 */
public class VMOSTextureView extends TextureView implements VmosViewPreparer, TextureView.SurfaceTextureListener {
    public final Binding binding = new Binding(2);
    private Surface surface;

    public VMOSTextureView(Context context) {
        this(context, null, 0);
    }

    public VMOSTextureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMOSTextureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    @Override
    public void prepare(int vmIndex, int flags, Size size) {
        binding.prepare(vmIndex, flags, size);
    }

    public boolean isTouchable(boolean defaultValue) {
        return binding.isTouchable(defaultValue);
    }

    public void setTouchable(boolean touchable) {
        binding.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return binding.onTouch(event, getWidth()) || super.onTouchEvent(event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        binding.onSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        binding.surface = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
