/*
 * Converts drawables to bitmaps, and dp sizes to pixels, for drawing code.
 */
package com.lordedex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new bitmap of
     * its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The returned bitmap is the drawable's own, not a copy, so changing it changes the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, such as a plain color; the max turns
        // that into 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Converts dp to pixels with the screen density.
     */
    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Like toPixels, but rounded to whole pixels, and at least 1 pixel for a non-zero size.
     */
    public static float toPixelSize(Context context, float dp) {
        float pixels = toPixels(context, dp);
        // With density 2, 0.2 dp gives 0.4 px, which rounds to 0 and is raised to 1. Likewise -0.2
        // dp becomes -1, while 0 dp stays 0.
        int size = Math.round(pixels);
        if (size == 0 && pixels != 0) {
            size = pixels > 0 ? 1 : -1;
        }
        return size;
    }
}
