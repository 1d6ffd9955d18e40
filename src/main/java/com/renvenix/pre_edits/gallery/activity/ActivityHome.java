/*
 * Rebuilds the list from the pictures folder on every resume, so files saved in the meantime show
 * up. The File objects stay in mediaFiles in the same order as the names given to the adapter. A
 * tap looks the file up by row: a video starts the player with its path, and a photo is decoded
 * and shown in place of the list. Back closes an open photo first and otherwise leaves for the
 * camera screen.
 */
package com.renvenix.pre_edits.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvenix.pre_edits.Helpers.DisplayUtils;
import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.activities.CameraActivity;
import com.renvenix.pre_edits.gallery.helpercomponent.GestureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the photos and videos saved in DCIM/PreEdits, newest first. A photo opens full screen in a
 * GestureImageView; a video opens in VideoPlayer.
 */
public class ActivityHome extends Activity implements AdapterView.OnItemClickListener {

    private ListView galleryList;
    private GestureImageView fullImage;
    /**
     * Entry i is row i of the list; loadMediaFiles rebuilds both together, so they stay in step.
     */
    private final List<File> mediaFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        galleryList = findViewById(R.id.galleryList);
        fullImage = findViewById(R.id.fullImage);
        galleryList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMediaFiles();
    }

    private void loadMediaFiles() {
        mediaFiles.clear();
        // listFiles returns null when the folder is absent or unreadable, and the list is then
        // left empty.
        File[] files = FileManagementHelper.pictureFileDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (isPhoto(file) || isVideo(file)) {
                    mediaFiles.add(file);
                }
            }
        }
        // Newest modification time first; reversed turns the ascending comparator around.
        mediaFiles.sort(Comparator.comparingLong(File::lastModified).reversed());
        List<String> names = new ArrayList<>();
        for (File file : mediaFiles) {
            names.add(file.getName());
        }
        galleryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private static boolean isPhoto(File file) {
        // Matching uses the lower-cased name, so IMG.JPG counts as a photo; any other file in the
        // folder is left off the list.
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    private static boolean isVideo(File file) {
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mediaFiles.get(position);
        if (isVideo(file)) {
            Intent intent = new Intent(this, VideoPlayer.class);
            // VideoPlayer is handed the absolute path under the fileRes key.
            intent.putExtra("fileRes", file.getAbsolutePath());
            startActivity(intent);
        } else {
            showPhoto(file);
        }
    }

    /**
     * Decodes the photo no larger than about the screen's height and shows it over the list.
     */
    private void showPhoto(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size into bounds; no pixels are decoded yet.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int screenHeight = DisplayUtils.getInstance(this).getmHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving would still be at least the screen's
        // height. A photo at least a screen tall therefore ends up between one and two screen
        // heights. Example: a 4000 px photo on a 1920 px screen: 4000 / 2 = 2000 passes, 4000 / 4
        // = 1000 fails, so inSampleSize is 2.
        while (bounds.outHeight / (options.inSampleSize * 2) >= screenHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(file.getPath(), options);
        fullImage.setImageBitmap(photo);
        fullImage.setVisibility(View.VISIBLE);
        galleryList.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (fullImage.getVisibility() == View.VISIBLE) {
            fullImage.setVisibility(View.GONE);
            galleryList.setVisibility(View.VISIBLE);
            return;
        }
        // With no photo open, back finishes this screen and opens the camera screen.
        Intent i = new Intent(this, CameraActivity.class);
        finish();
        startActivity(i);
    }
}
