/*
 * Decodes images from content URIs at reduced size and keeps named PNG bitmaps in the app's
 * private imageDir directory. getThumbnail reads the URI twice, first for dimensions only and then
 * for pixels at a power-of-two sample size from getPowerOfTwoForSampleRatio. saveBitmap,
 * loadBitmap and deleteImageCalled all take a bare name and add ".png", so a name saved by one is
 * found by the others. saveBitmap and loadBitmap report failure as false or null, while
 * getThumbnail lets stream exceptions reach its caller.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelpers {

    /**
     * The longer side of the result lands between thumbNailSize and twice that, or stays full size
     * for small images, because the source is divided by a power of two; null comes back when the
     * first pass cannot read dimensions.
     */
    public static Bitmap getThumbnail(Uri uri, double thumbNailSize, Context context) throws FileNotFoundException, IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder only fills outWidth and outHeight and allocates no
        // pixels, so this pass is cheap.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        // The bounds pass consumes the stream, so it is closed here and the URI is opened again
        // for the real decode.
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // Example: a 4000x3000 image with thumbNailSize 500 gives originalSize 4000 and ratio 8.0;
        // an image already within the size gets 1.0, meaning no reduction.
        double ratio = (originalSize > thumbNailSize) ? (originalSize / thumbNailSize) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio){
        // Rounds the ratio down to a power of two: 8.0 gives 8, while 6.4 floors to 6 and then
        // gives 4, so a 3200-pixel side decodes to 800.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        // A floor of 0 would give k of 0, which is not a usable sample size, so 1 (full size) is
        // returned.
        if(k==0) return 1;
        else return k;
    }

    public static boolean saveBitmap(String fileName, Context c, Bitmap image) {
        boolean saved = false;
        ContextWrapper cw = new ContextWrapper(c);
        // getDir creates the private directory if it does not exist yet, so the first save works
        // on a fresh install.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        String fullFilename = fileName + ".png";
        File mypath=new File(directory, fullFilename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
// Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // saved turns true only after compress and close both return without an exception.
            saved = true;
        } catch (Exception e) {
        }
        return saved;
    }

    public static Bitmap loadBitmap(String fileName, Context c) {


        ContextWrapper cw = new ContextWrapper(c);
        String fullFilename = fileName + ".png";
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        Bitmap bitmap;
        try{
            File f = new File(directory.getAbsolutePath(), fullFilename);

            FileInputStream in = new FileInputStream(f);
            // decodeStream returns null for a file that is not a decodable image, and that null is
            // passed back as-is.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static boolean deleteImageCalled(String imageName, Context context){
        boolean deleted = false;

        ContextWrapper cw = new ContextWrapper(context);
        String fileName = imageName + ".png";
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        if (directory != null)
        {
            File[] filenames = directory.listFiles();

            for (File tmpFile : filenames)
            {
                // The match is on the exact name including .png; the first match's delete result
                // is returned, and false comes back when nothing matches.
                if (tmpFile.getName().equals(fileName))
                    return tmpFile.delete();
            }
        }
        return deleted;
    }

}
