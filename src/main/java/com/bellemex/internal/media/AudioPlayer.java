/*
 * Plays one audio clip at a time for an ad through an Android MediaPlayer, preferring a locally
 * cached file over streaming the URL. play sets the data source and calls prepareAsync. onPrepared
 * then seeks to the saved position, starts playback and tells the listener whether the clip came
 * from cache. pause and resume act only when their URL matches the current source, ignoring case.
 * Stop, completion and error release the player and close the cached-file stream, and the next
 * play builds a new player.
 */
package com.bellemex.internal.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.bellemex.internal.interfaces.AdMediaPlayerListener;
import com.bellemex.internal.managers.WSNotificationManager;
import com.bellemex.internal.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private Context audioContext;
    private MediaPlayer mediaPlayer;
    private WSNotificationManager notificationManager;
    private AdMediaPlayerListener audioPlayerListener;
    private String audioSrc;


    private static final String LOG = AudioPlayer.class.getSimpleName();
    /**
     * True after a MEDIA_INFO_BUFFERING_START info event and false after MEDIA_INFO_BUFFERING_END.
     */
    private boolean isBuffering = false;
    /**
     * Passed to the listener's onStart; true when the last play found an existing cached file.
     */
    private boolean isPlayingFromCache = false;
    /**
     * Pause position in milliseconds; prepare seeks here. A new play starts it again from zero.
     */
    private int currentPosition = 0;
    /**
     * Duration in milliseconds, read once the clip is prepared and reported to the notification
     * manager on completion.
     */
    private int audioDuration = 0;
    /**
     * Keeps the cached file open while the player reads it through its descriptor; closed on stop,
     * completion or error.
     */
    private FileInputStream fileInputStream;


    public AudioPlayer(Context context) {
        this.audioContext = context;
        initAudioPlayer();
    }

    private void initAudioPlayer() {
        // A player is built only when none exists, so a call after release yields a new one with
        // all four listeners attached and no source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            audioSrc = null;
        }
    }

    public synchronized void initNotificationManager(String uuid, String sid, String reqId, String adId, String mediaName, boolean isRegulatedModeEnabled) {
        this.notificationManager = new WSNotificationManager(uuid, sid, reqId, adId, mediaName, isRegulatedModeEnabled);
    }

    public synchronized void setMediaPlayerListener(AdMediaPlayerListener audioPlayerListener) {
        this.audioPlayerListener = audioPlayerListener;
    }

    public synchronized void play(String url, String mediaName) {
        if (mediaPlayer != null) {
            try {
                // A playing player is not given a new source: it is stopped and released, then
                // play runs once more on the newly built player, which is not playing.
                if (isPlaying()) {
                    stop();
                    initAudioPlayer();
                    play(url, mediaName);
                    return;
                }
                audioSrc = url;
                currentPosition = 0;
                // A cached copy is played through a file descriptor; otherwise the URL is parsed
                // and streamed.
                File cachedFile = IOUtils.getCachedFile(audioContext, url);
                if (cachedFile != null && cachedFile.exists()) {
                    setDataSourceFile(cachedFile);
                    isPlayingFromCache = true;
                } else {
                    setDataSourceUri(Uri.parse(url));
                    isPlayingFromCache = false;
                }
                mediaPlayer.prepareAsync();

                // This notification goes out as soon as prepareAsync returns, before onPrepared
                // actually starts playback.
                if (this.notificationManager != null) {
                    this.notificationManager.notifyAudioStarted();
                }
            } catch (Exception e) {
            }
        } else {
            initAudioPlayer();
            play(url, mediaName);
        }
    }

    public synchronized void pause(String audioMediaURL) {
        if (mediaPlayer != null) {
            try {
                // audioMediaURL must be non-null. An empty one stops and releases the player; a
                // non-empty one pauses only when it matches the current source.
                if (audioMediaURL.length() == 0) {
                    stop();
                } else if (audioSrc != null && audioSrc.equalsIgnoreCase(audioMediaURL)) {
                    mediaPlayer.pause();
                    // The saved position lets resume, or a later prepare, continue from this
                    // point.
                    currentPosition = getCurrentPosition();

                    if (this.notificationManager != null) {
                        this.notificationManager.notifyAudioPaused(currentPosition);
                    }
                }

            } catch (IllegalStateException e) {
            }
        }
    }

    public synchronized void resume(String audioMediaURL) {
        if (mediaPlayer != null) {
            try {
                if (audioSrc != null && audioSrc.equalsIgnoreCase(audioMediaURL)) {
                    if (!mediaPlayer.isPlaying()) {
                        // Resume needs a saved position above zero, so it does nothing when no
                        // pause happened or the pause came at the very start.
                        if (currentPosition > 0) {
                            mediaPlayer.seekTo(currentPosition);
                            mediaPlayer.start();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public synchronized void stop() {
        // The player is released before the stream is closed, and onStop reaches the listener even
        // when no player existed.
        this.releaseMediaPlayer();
        closeFileInputStream();
        publishAudioStopped();
    }

    public synchronized void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public synchronized int getCurrentPosition() {
        int currPos = 0;

        if (this.mediaPlayer != null) {
            currPos = mediaPlayer.getCurrentPosition();
        }
        return currPos;
    }

    public synchronized boolean isPlaying() {
        return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
    }

    public synchronized boolean isBuffering() {
        return isBuffering;
    }

    @Override
    public void onPrepared(MediaPlayer aPlayer) {
        synchronized (this) {
            // For a fresh play currentPosition is 0, so playback starts at the beginning.
            aPlayer.seekTo(currentPosition);
            aPlayer.start();
            publishAudioStarted();
            audioDuration = aPlayer.getDuration();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        synchronized (this) {
            publishAudioCompleted();
            if (this.notificationManager != null) {
                this.notificationManager.notifyAudioPlayedToEnd(audioDuration);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (this) {
            // Handled like completion: the player is released and the listener gets onComplete.
            // Returning true tells MediaPlayer the error was handled, so onCompletion is not
            // called as well.
            publishAudioCompleted();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            isBuffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            isBuffering = false;
        }
        return false;
    }

    private void releaseMediaPlayer() {
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * After completion or error the player is released, so the next play builds a new one. A stop
     * that throws, on a null player or one in the error state, is ignored.
     */
    private void publishAudioCompleted() {
        // Stop and release the MediaPlayer.
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }
        releaseMediaPlayer();
        closeFileInputStream();

        if (audioPlayerListener != null) {

            audioPlayerListener.onComplete();
        }
    }

    private void publishAudioStarted() {
        if (audioPlayerListener != null) {
            audioPlayerListener.onStart(isPlayingFromCache);
        }
    }

    private void publishAudioStopped() {
        if (audioPlayerListener != null) {
            audioPlayerListener.onStop();
        }
    }

    private void setDataSourceFile(File file) throws IOException {
        fileInputStream = new FileInputStream(file);
        mediaPlayer.setDataSource(fileInputStream.getFD());
    }

    private void setDataSourceUri(Uri uri) throws IOException {
        mediaPlayer.setDataSource(audioContext, uri);
    }

    private void closeFileInputStream() {
        if (this.fileInputStream != null) {
            try {
                this.fileInputStream.close();
                this.fileInputStream = null;
            } catch (IOException e) {

            }
        }
    }

}
