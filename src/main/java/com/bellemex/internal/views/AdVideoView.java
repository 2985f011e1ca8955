/*
 * Wraps a VideoView with close and maximize buttons laid on top of it. start picks the cached file
 * or the remote URI, sizes the view and asks for playback, then the MediaPlayer callbacks track
 * buffering and the end of play. The active flag ties these together: start sets it, and stop,
 * completion, error and cleanUp clear it. So stop and completion report at most once per start,
 * and resume does nothing after playback has ended. The ad engine is told only after
 * initNotificationManager has been called.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.interfaces.AdMediaPlayerListener;
import com.bellemex.internal.managers.WSNotificationManager;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.ImageUtils;

import java.io.File;

/**
 * The ad's video player (the video twin of AudioPlayer): plays from the media cache when the
 * file is there, else streams; has a close and a maximize button, tells its listener and the
 * ad engine when the video starts, stops and ends.
 */
public class AdVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final int BUTTON_SIZE_DP = 40;

    private final DeviceInfo deviceInfo;
    private final VideoView videoView;
    private final ImageButton closeButton;
    private final ImageButton maximizeButton;
    private AdMediaPlayerListener listener;
    private WSNotificationManager notificationManager;
    /**
     * When true, start hides the maximize button.
     */
    private boolean maximizedButtonDisabled;
    private boolean maximized;
    /**
     * Set by start from whether the cached file exists, and passed to the listener's onStart.
     */
    private boolean playingFromCache;
    /**
     * True from start until the video is prepared, and again while the player reports buffering.
     */
    private boolean buffering;
    private boolean active;
    /**
     * The unmaximized size in pixels as last given to start, which setMaximized falls back to.
     */
    private int width;
    private int height;

    public AdVideoView(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        // The video view is added first, so the buttons added after it draw above it.
        addView(videoView);
        int size = IOUtils.getDpToPix(context, BUTTON_SIZE_DP);
        closeButton = createButton(context, "modalClose", size, RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only stops playback; it does not hide or remove this view.
                stop();
            }
        });
        maximizeButton = createButton(context, "newexpandicon", size, RelativeLayout.ALIGN_PARENT_LEFT);
        maximizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaximized(!maximized);
            }
        });
    }

    private ImageButton createButton(Context context, String image, int size, int side) {
        ImageButton button = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(side, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        button.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtils.getImageBitMapData(image)));
        // Buttons start hidden, and start decides which ones show.
        button.setVisibility(View.GONE);
        addView(button, params);
        return button;
    }

    public void setAdMediaHandler(AdMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void disableMaximizedButton(boolean disabled) {
        this.maximizedButtonDisabled = disabled;
    }

    /**
     * Without this call the null checks in stop, onPrepared and onCompletion skip every
     * notification to the ad engine.
     */
    public void initNotificationManager(String uuid, String sid, String reqId, String adId, String mediaName, boolean isRegulatedModeEnabled) {
        notificationManager = new WSNotificationManager(uuid, sid, reqId, adId, mediaName, isRegulatedModeEnabled);
    }

    /**
     * Plays the video at the given size in pixels, or at the device's size when maximized.
     */
    public void start(String src, String mediaName, boolean isClosable, boolean isMaximized, int width, int height) {
        // Width and height must be stored before setMaximized runs, since it reads them for the
        // unmaximized layout.
        this.width = width;
        this.height = height;
        closeButton.setVisibility(isClosable ? View.VISIBLE : View.GONE);
        maximizeButton.setVisibility(maximizedButtonDisabled ? View.GONE : View.VISIBLE);
        setMaximized(isMaximized);
        File cachedFile = IOUtils.getCachedFile(getContext(), src);
        // Only a file that exists on disk counts, and a null or missing file makes the view stream
        // from src.
        playingFromCache = cachedFile != null && cachedFile.exists();
        if (playingFromCache) {
            videoView.setVideoPath(cachedFile.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(src));
        }
        active = true;
        // Buffering is assumed until onPrepared clears it.
        buffering = true;
        // Called before preparation, VideoView only records that it should play, and playback
        // begins once the player is prepared.
        videoView.start();
    }

    private void setMaximized(boolean maximized) {
        this.maximized = maximized;
        // Maximized takes the device's full size from DeviceInfo, otherwise the size from start,
        // centred either way; before any start, width and height are 0.
        RelativeLayout.LayoutParams params = maximized
                ? new RelativeLayout.LayoutParams(deviceInfo.getDeviceWidthInInteger(), deviceInfo.getDeviceHeightInInteger())
                : new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
        maximizeButton.setBackgroundDrawable(new BitmapDrawable(getResources(),
                ImageUtils.getImageBitMapData(maximized ? "newminimizeicon" : "newexpandicon")));
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void resume() {
        // Checks active so a video that was stopped, completed or failed is not restarted.
        if (active && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Stops the video; the listener and the ad engine hear of it once.
     */
    public void stop() {
        if (!active) {
            return;
        }
        active = false;
        // The position is read before stopPlayback, which releases the player.
        int position = videoView.getCurrentPosition();
        videoView.stopPlayback();
        buffering = false;
        if (notificationManager != null) {
            notificationManager.notifyVideoStopped(position);
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isBuffering() {
        // Needs active too, so a stopped or failed video never reads as buffering.
        return active && buffering;
    }

    /**
     * Unlike stop, it releases the player without telling anyone and drops both receivers, so
     * later callbacks find them null.
     */
    public void cleanUp() {
        active = false;
        videoView.stopPlayback();
        listener = null;
        notificationManager = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        buffering = false;
        if (notificationManager != null) {
            notificationManager.notifyVideoStarted();
        }
        if (listener != null) {
            listener.onStart(playingFromCache);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!active) {
            return;
        }
        active = false;
        buffering = false;
        if (notificationManager != null) {
            // The full duration is reported as the played length.
            notificationManager.notifyVideoPlayedToEnd(videoView.getDuration());
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // An error ends playback and reaches the listener as a completion, without going to the ad
        // engine.
        active = false;
        buffering = false;
        if (listener != null) {
            listener.onComplete();
        }
        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }
        // Returning false leaves the info event unhandled, for any other handling.
        return false;
    }
}
