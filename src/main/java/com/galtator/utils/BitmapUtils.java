/*
 * Renders a Drawable into a new Bitmap, and writes a Bitmap to a file in a compression format
 * chosen from the file's extension. Both methods print and swallow failures and return null or
 * false instead of throwing.
 */
package com.galtator.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) return null;
        try {
            // A drawable with no intrinsic size reports -1, so createBitmap throws and the catch
            // returns null.
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Any non-opaque drawable gets ARGB_8888 to keep alpha; opaque ones use the 16-bit
            // RGB_565.
            Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                    : Config.RGB_565;
            bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static boolean saveBitmap(final Bitmap bitmap,
                                     final String pngSavePath) {
        return saveBitmapWithQuality(bitmap, pngSavePath, 100);
    }

    public static boolean saveBitmapWithQuality(final Bitmap bitmap,
                                                final String pngSavePath, int quaity) {
        if (bitmap != null) {
            try {
                CompressFormat cf;
                try {
                    String extension = StringUtils.getFileExtension(pngSavePath).toUpperCase();
                    // JPG is mapped by hand because the enum names it JPEG; any other extension
                    // must equal a constant name exactly for valueOf to accept it.
                    cf = "JPG".equals(extension) ? CompressFormat.JPEG
                            : CompressFormat.valueOf(extension);
                } catch (Exception e) {
                    // 无法识别的扩展名按 PNG 保存
                    cf = CompressFormat.PNG;
                }

                FileOutputStream out = new FileOutputStream(pngSavePath);
                // True means compress succeeded and the stream closed without IOException. PNG
                // ignores quality.
                boolean compressed;
                try {
                    compressed = bitmap.compress(cf, quaity, out);
                    out.flush();
                } finally {
                    // close runs even if compress throws, so the file handle is released; a close
                    // failure is caught below and the method returns false.
                    out.close();
                }
                return compressed;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
