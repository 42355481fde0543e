package com.galtator.openapp.ui.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.galtator.openapp.context.AppContext;

/**
 * Draws a flattened adaptive icon bitmap clipped to a rounded square, so cached icons of adaptive
 * and legacy apps look alike.
 */
public class AdaptiveDrawableWrapper extends BitmapDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public AdaptiveDrawableWrapper(Bitmap bitmap) {
        super(AppContext.getContext().getResources(), bitmap);
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBitmap() == null) return;
        rect.set(getBounds());
        Bitmap bitmap = getBitmap();
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        paint.getShader().setLocalMatrix(matrix);
        float radius = Math.min(rect.width(), rect.height()) * 0.25f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
