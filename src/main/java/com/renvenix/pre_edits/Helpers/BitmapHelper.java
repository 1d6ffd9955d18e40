package com.renvenix.pre_edits.Helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap building blocks of the still and video compositions.
 */
public class BitmapHelper {

    /**
     * Draws a view that has already been laid out into a new bitmap of the given size.
     */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A new bitmap of the base's size: the base, with the overlay drawn over it from the top left.
     */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap merged = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);
        return merged;
    }
}
