package com.galtator.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtator.annotation.Nullable;

/**
 * Shows a VM's screen on a SurfaceView (surface type 1).
 */
public class VMOSSurfaceView extends SurfaceView implements VmosViewPreparer, SurfaceHolder.Callback {
    public final Binding binding = new Binding(1);

    public VMOSSurfaceView(Context context) {
        this(context, null, 0);
    }

    public VMOSSurfaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMOSSurfaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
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
    public void surfaceCreated(SurfaceHolder holder) {
        binding.onSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        binding.surface = null;
    }
}
