/*
 * Bundles a captured image with the view-finder size, aspect ratio, context and a logo view.
 * image() prefers non-empty imageBytes and decodes them into a new Bitmap on each call. Otherwise
 * it returns the stored bitmap, or null when neither source is set. clearBitmap drops both sources
 * and recycles the stored bitmap.
 */
package com.renvenix.pre_edits.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.renvenix.pre_edits.customviews.StickerImageView;

public class SnapInfo {

    public Bitmap image(){
        if (imageBytes != null && imageBytes.length > 0) {
            //Prioritise image passed as bytes
            return BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
        } else if (bitmap != null) {
            //check other image sources
            return bitmap;
        } else {
            return null;
        }
    }

    public byte[] imageBytes;
    public Bitmap bitmap;
    public Context context;
    public StickerImageView logo;
    public double viewFinderWidth;
    public double viewFinderHeight;
    public int aspectRatio;

    public void clearBitmap(){
        if (imageBytes != null){
            imageBytes = null;
        }
        if (bitmap != null) {
            // A recycled bitmap can no longer be drawn, so the field is nulled and image() stops
            // returning it.
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    public boolean logoIsVisible(){
        // Requires logo to be set; it reports true only for VISIBLE, not for INVISIBLE or GONE.
        return logo.getVisibility() == View.VISIBLE;
    }
}
