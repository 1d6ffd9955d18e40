/*
 * Forms the path of a PreEdits folder inside the shared DCIM directory; the folder itself is not
 * created here.
 */
package com.renvenix.pre_edits.Helpers;

import android.os.Environment;

import java.io.File;

public class FileManagementHelper {

    public static File pictureFileDirectory ()
    {
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictureFileDir = new File(sdDir, "/PreEdits");

        return pictureFileDir;
    }
}
