/*
 * Runs ffmpeg off the main thread to burn the saved overlay PNG into a recorded video while a
 * blocking spinner dialog is shown over the camera activity. onPreExecute shows the dialog, and
 * doInBackground runs the ffmpeg command and deletes the source video and the overlay.
 * onPostExecute registers the result with the media scanner, dismisses the dialog, releases the
 * camera and cycles the activity. The overlay file written by
 * VideoComposition.createAndSaveOverlayBitmap must exist before the task runs, because the filter
 * loads it by path.
 */
package com.renvenix.pre_edits.MediaCompositing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.Helpers.FileNamingHelper;
import com.renvenix.pre_edits.Helpers.VideoCameraSizeHelper;
import com.renvenix.pre_edits.activities.CameraActivity;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

public class VideoCompositionAsyncTask extends AsyncTask<Void, Void, Void> {

    File pictureFileDir;
    String the_video;
    int recordingWidth;
    int recordingHeight;
    String recordingResolution;
    Context appContext;
    String finalVideoPath;
    ProgressDialog progressDialog;
    CameraActivity hostCameraActivity;

    public VideoCompositionAsyncTask(String the_video, Context context, CameraActivity hostActivity) {
        this.pictureFileDir = FileManagementHelper.pictureFileDirectory();
        this.the_video = the_video;
        this.appContext = context;
        this.hostCameraActivity = hostActivity;
        VideoCameraSizeHelper camSize = new VideoCameraSizeHelper(appContext);
        recordingWidth = camSize.w;
        recordingHeight = camSize.h;
        // Formatted as width x height, such as 1280x720, which is the form ffmpeg's -s option
        // takes. It comes from the same stored size the overlay was drawn at, so the overlay and
        // the output line up.
        recordingResolution = recordingWidth + "x" + recordingHeight;
        // The output name is fixed at construction, so onPostExecute checks the same path that
        // ffmpeg was told to write.
        finalVideoPath = pictureFileDir + "/" + FileNamingHelper.uniquePreEditsVideoName();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(hostCameraActivity);
        progressDialog.setMessage("Processing Video...\nPlease wait");
        // Not cancelable, so the back key cannot dismiss the dialog while ffmpeg runs.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The scanner is told only of a file that ffmpeg produced; otherwise the user is told.
        File videoFile = new File(finalVideoPath);
        if (videoFile.exists()) {
            Uri updatedVideoPath = Uri.fromFile(videoFile);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    updatedVideoPath);
            hostCameraActivity.sendBroadcast(intent);
        } else {
            Toast.makeText(hostCameraActivity, "Video could not be processed.", Toast.LENGTH_LONG).show();
        }
        hostCameraActivity.hideStatusBar(true);

        progressDialog.dismiss();

        try {
            // The camera is stopped, its preview callback cleared and the camera released, and the
            // field is then nulled so later code sees no camera.
            if (hostCameraActivity.mCamera != null) {
                hostCameraActivity.mCamera.stopPreview();
                hostCameraActivity.mCamera.setPreviewCallback(null);
                hostCameraActivity.mCamera.release();
                hostCameraActivity.mCamera = null;
            }

            hostCameraActivity.onPause();
            hostCameraActivity.onStop();
            progressDialog.dismiss();
            hostCameraActivity.onRestart();

        } catch (Exception e) {
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        GeneralUtils.checkForPermissionsMAndAbove(hostCameraActivity, true);

        LoadJNI ffmpeg = new LoadJNI();

        try {
            String workFolder = appContext.getFilesDir().getAbsolutePath();
            String overlayPath = pictureFileDir.toString() + VideoComposition.overlayFileName;
            // overlay=1:1 places the watermark one pixel in from the top left corner; -y
            // overwrites an existing output file, and -s scales the output to the stored recording
            // size.
            String[] complexCommand = {"ffmpeg", "-y", "-i", the_video, "-strict", "experimental", "-vf", "movie=" + overlayPath + " [watermark]; [in][watermark] overlay=1:1 [out]", "-s", recordingResolution, "-r", "30", "-b", "15496k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", finalVideoPath};
            ffmpeg.run(complexCommand, workFolder, appContext);

            // Cleanup only runs if ffmpeg.run returns without throwing.
            File oldVid = new File(the_video);
            oldVid.delete();
            File overlay = new File(overlayPath);
            overlay.delete();

        } catch (Throwable e) {
            Log.e("WATERMARK", e.toString());
        }

        return null;
    }

}
