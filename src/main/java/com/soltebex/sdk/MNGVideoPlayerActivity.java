/*
 * Its only view is a VideoView made in code. When the intent has no data URI, nothing plays and
 * the empty player stays until the user leaves.
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Full-screen video: plays the intent's data and closes at its end.
 */
public class MNGVideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        Uri video = getIntent().getData();
        if (video != null) {
            videoView.setOnCompletionListener(mediaPlayer -> finish());
            videoView.setVideoURI(video);
            videoView.start();
        }
    }
}
