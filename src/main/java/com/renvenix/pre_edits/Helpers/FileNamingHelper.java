package com.renvenix.pre_edits.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNamingHelper {

    /**
     * HH is the 24-hour clock, and the resolution is one second. Two calls in the same second give
     * the same name.
     */
    public static String dateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss_");
        String date = dateFormat.format(new Date());
        return date;
    }

    public static String uniquePreEditsPhotoName() {
        String photoFile = dateString() + "PreEdit_Image" + ".jpg";
        return photoFile;
    }

    public static String uniqueOriginalPhotoName() {
        String photoFile = dateString() + "PreEdit_Original_Image" + ".jpg";
        return photoFile;
    }

    public static String uniquePreEditsVideoName() {
        String videoFile = dateString() + "PreEdit_Video" + ".mp4";
        return videoFile;
    }
}
