/*
 * Plays one video whose path arrives as the "fileRes" intent extra, loops it, and offers a share
 * chooser. onCreate reads the extra and registers the activity as the VideoView's completion,
 * prepared and touch listener. It then calls playFileRes, and only when that accepts the source
 * does it start playback and wire the share button. onPrepared turns on looping once the player is
 * ready. A touch release first stops playback, and a later release closes the activity. fileRes is
 * the state shared by the playback setup and the share click handler.
 */
package com.renvenix.pre_edits.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.renvenix.pre_edits.R;

import java.io.File;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

    private VideoView mVV;
    private ImageView shareButton;
    /**
     * Starts empty, so a launch without extras reaches the empty-path branch in playFileRes and
     * closes the activity.
     */
    private String fileRes="";

    Boolean touchGateClosed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileRes= extras.getString("fileRes");
        }

        mVV = findViewById(R.id.myvideoview);
        mVV.setOnCompletionListener(this);
        mVV.setOnPreparedListener(this);
        mVV.setOnTouchListener(this);


        // Playback and the share button are set up only when the source is accepted; when
        // playFileRes has already called finish, this block is skipped.
        if(playFileRes(fileRes)){
            mVV.start();

            shareButton = findViewById(R.id.share_option);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File f = new File(fileRes);
                    Uri uri = Uri.parse("file://" + f.getAbsolutePath());

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share image "));
                }
            });

        }

    }

    private void shareTapped(){
    }

    /**
     * For an empty path it finishes the activity and returns false; otherwise it hands the parsed
     * URI to the VideoView, which prepares it and later calls onPrepared.
     */
    private boolean playFileRes(String fullRes){
        boolean playable = true;
        if (fullRes.length() == 0) {
            // No media attached, so close the player.
            mVV.stopPlayback();
            finish();
            playable = false;

        }else{
            Uri vidRes = Uri.parse(fullRes);
            mVV.setVideoURI(vidRes);
        }
        return playable;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // done playing media
        // so close the activity
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer m) {
        /** Called when MediaPlayer is ready */
        m.setLooping(true);

    }

    /**
     * Acts only on ACTION_UP and returns true, so the VideoView consumes every touch event. A
     * release while playing stops playback but keeps the screen open; a release while stopped also
     * finishes the activity.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The first time a touch is made it only interacts with the view and leaves the second touch to be the result
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mVV.isPlaying()) {
                mVV.stopPlayback();
            } else {
                mVV.stopPlayback();
                finish();
            }
        }
        return true;
    }
}
