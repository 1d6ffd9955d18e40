/*
 * Builds a transparent overlay image at the stored recording size and draws the banners on it,
 * plus the logo when it is visible. The result is saved as a PNG in the picture directory under
 * overlayFileName, where the video task's ffmpeg filter reads it.
 */
package com.renvenix.pre_edits.MediaCompositing;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.Helpers.VideoCameraSizeHelper;
import com.renvenix.pre_edits.pojo.SnapInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoComposition {
    static String overlayFileName = "/overlay.png";

    public static void createAndSaveOverlayBitmap(SnapInfo overlayInfo, Context appContext) {
        File pictureFileDir = FileManagementHelper.pictureFileDirectory();
        VideoCameraSizeHelper camSize = new VideoCameraSizeHelper(appContext);
        int recordingWidth = camSize.w;
        int recordingHeight = camSize.h;
        // An ARGB_8888 bitmap starts fully transparent, so in the saved PNG only banner and logo
        // pixels cover the video.
        Bitmap blankCanvas = Bitmap.createBitmap(recordingWidth, recordingHeight, Bitmap.Config.ARGB_8888);
        overlayInfo.bitmap = blankCanvas;
        StillImageComposition composer = new StillImageComposition(overlayInfo.context);
        Bitmap overlay = composer.compositeBannersOverImage(blankCanvas);
        if(overlayInfo.logoIsVisible()) {
            overlay = composer.compositeLogoOverImage(overlay, overlayInfo);
        }
        try {
            FileOutputStream out = new FileOutputStream(pictureFileDir + overlayFileName);
            // PNG is lossless, so the quality value has no effect here.
            overlay.compress(Bitmap.CompressFormat.PNG, 99, out);
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
