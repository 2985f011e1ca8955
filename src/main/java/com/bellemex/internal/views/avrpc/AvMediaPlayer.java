/*
 * Plays one URL through an Android MediaPlayer, keeps its own PlayerState and reports state
 * changes, readiness, progress and end of media to a WsVideoPlayerCallback. start() is the single
 * entry point. With no player it builds one and prepares it asynchronously. Once the player is
 * prepared, a later start() (or the prepared listener, when shouldPlayOnPrepared is set) begins
 * playback and spawns a MediaObserver, which polls the position every 250 ms on a background
 * thread and posts it to the main looper. stop(), onDestroy() and errors all end in doCleanUp(),
 * which releases the player and nulls the field, so the next start() builds a new one.
 */
package com.bellemex.internal.views.avrpc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.util.EnumSet;

@SuppressLint("NewApi")
public class AvMediaPlayer {
    private String url;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Set only when start() re-prepares an existing STOPPED player; onPrepared then calls start()
     * once and clears it, so a player from createMediaPlayer stays PREPARED until start() is
     * called again.
     */
    private boolean shouldPlayOnPrepared;
    private MediaObserver observer;
    private PlayerState playerState;
    private WsVideoPlayerCallback serviceCallback;
    private Surface surface;
    /**
     * Read by MediaObserver's loop, which runs only while this is false; it starts as false.
     */
    private boolean inForeground;
    private WSMediaListener mediaListener;
    /**
     * States in which start() begins playback on an existing player; in any other state with a
     * player present, only STOPPED does anything (a re-prepare).
     */
    EnumSet<PlayerState> playableState = EnumSet.of(PlayerState.PREPARED, PlayerState.PAUSED,
            PlayerState.FINISHED, PlayerState.CLOSED);

    /**
     * A player of the url; the first start() prepares it.
     */
    public AvMediaPlayer(String url, Context context, WsVideoPlayerCallback serviceCallback) {
        this.url = url;
        this.context = context;
        this.serviceCallback = serviceCallback;
        this.playerState = PlayerState.WAITING;
    }

    public void start() {
        // A player that still exists but is in STOPPED (for example through setState) is prepared
        // again, and shouldPlayOnPrepared makes onPrepared call start(), which then takes the
        // playable branch.
        if (playerState == PlayerState.STOPPED && mediaPlayer != null) {
            changeState(PlayerState.BUFFERING);
            mediaPlayer.prepareAsync();
            shouldPlayOnPrepared = true;
        } else if (mediaPlayer != null && playableState.contains(playerState)) {
            // A start after a pause goes on in the media session that the first start opened.
            boolean resuming = playerState == PlayerState.PAUSED;
            // The info listener is attached only here, so buffering start and end are reported
            // only once playback has been started.
            mediaPlayer.setOnInfoListener(mediaListener);
            mediaPlayer.start();
            changeState(PlayerState.PLAYING);
            // Any previous observer is cancelled before a new polling thread starts.
            startThread();
            if (serviceCallback != null && !resuming) {
                serviceCallback.onMediaStarting();
            }
        } else if (mediaPlayer == null) {
            // No player (first start, after stop or after an error): this only builds and prepares
            // one, and playback needs another start() once it is prepared.
            createMediaPlayer();
        }
    }

    /**
     * Apart from the constructor, createMediaPlayer is the only other place that writes
     * playerState without going through here, so callers see every other transition.
     */
    private void changeState(PlayerState state) {
        playerState = state;
        if (serviceCallback != null) {
            serviceCallback.onPlayerStateChanged(state);
        }
    }

    /**
     * The observer is cancelled even when there is no player; PAUSED lets the next start() resume
     * the same player.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            changeState(PlayerState.PAUSED);
        }
        if (observer != null) {
            observer.cancel(); // Stops the thread used for progress observer
        }
    }

    void stop() {
        // Guarded so that a second stop(), or a stop with no player, sends no second
        // onMediaStopped.
        if (mediaPlayer != null && playerState != PlayerState.STOPPED) {
            if (observer != null) {
                observer.cancel(); // Stops the thread used for progress observer
            }
            // Runs before the state becomes STOPPED, so doCleanUp still calls MediaPlayer.stop()
            // on the old player.
            doCleanUp();
            changeState(PlayerState.STOPPED);
            if (serviceCallback != null) {
                serviceCallback.onMediaStopped();
            }
        }
    }

    private void startThread() {
        if (observer != null) {
            observer.cancel();
        }
        observer = new MediaObserver();
        new Thread(observer).start(); // Start thread to observe play time
    }

    @SuppressLint("NewApi")
    private void createMediaPlayer() {
        // A new player waits to be prepared, also after a stop.
        playerState = PlayerState.WAITING;
        // The state is set directly rather than through changeState, so the callback gets
        // ReadyState.NOTHING but no onPlayerStateChanged for WAITING.
        serviceCallback.onReadyStateChanged(ReadyState.NOTHING);
        // Any earlier player is released first; playerState is already WAITING, so doCleanUp stops
        // it before the reset.
        doCleanUp();
        try {
            mediaPlayer = new MediaPlayer();
            mediaListener = new WSMediaListener();
            final Uri uri = Uri.parse(url);
            mediaPlayer.setDataSource(context, uri);
            if (surface != null && surface.isValid()) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mediaPlayer.setOnErrorListener(mediaListener);
            mediaPlayer.setOnBufferingUpdateListener(mediaListener);
            mediaPlayer.setOnCompletionListener(mediaListener);
            mediaPlayer.setOnPreparedListener(mediaListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Preparation completes in WSMediaListener.onPrepared, not here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure during setup goes through the same path as a player error: state ERROR,
            // teardown, then onMediaError with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
            mediaListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void updateProgress(final double progress) {
        // Progress is computed on the observer thread; posting to the main looper delivers
        // onProgressChanged on the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serviceCallback != null) {
                    serviceCallback.onProgressChanged(progress);
                }
            }
        });
    }

    public void onDestroy() {
        // The display is detached and the surface released before the player itself is released.
        clearDisplay();
        doCleanUp();
    }

    /**
     * The order matters: stop (not from the error state, where stop throws), reset, then release.
     * Listeners are cleared and the field is nulled so later calls see "no player".
     */
    private void doCleanUp() {
        if (mediaPlayer != null) {
            if (playerState != PlayerState.ERROR)
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer = null;
        }
    }

    public int getDuration() {
        // Converts milliseconds to whole seconds by integer division, so 95400 ms gives 95.
        return mediaPlayer.getDuration() / 1000;
    }

    void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }

    }

    public void setCurrentTime(int currentTime) {
        if (mediaPlayer != null) {
            // Seconds to milliseconds, so 12 gives seekTo(12000).
            mediaPlayer.seekTo(currentTime * 1000);
        }
    }

    /**
     * Sets the Volume (0.0 - 1.0)
     */
    public void setVolume(float volume) {
        // Values outside 0 to 1 are ignored; the change applies to the system music stream, not
        // only this player.
        if (volume >= 0 && volume <= 1) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Truncates toward zero, so a maxVolume of 15 and a volume of 0.5 give 7.
            int newVolume = (int) (maxVolume * volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    public void setState(PlayerState state) {
        // Callers can force any state, and the callback is notified just as for internal changes.
        changeState(state);
    }

    public void setSurface(Surface surface) {
        // Kept so that a player built later by createMediaPlayer attaches it, if it is still valid
        // then.
        this.surface = surface;
        mediaPlayer.setSurface(this.surface);
        // Outside WAITING, onPrepared is sent again so the callback sees the player on the new
        // surface.
        if (playerState != PlayerState.WAITING) {
            serviceCallback.onPrepared(mediaPlayer);
        }
    }

    /**
     * Runs as the Runnable of a separate Thread made in startThread and reads the outer player's
     * fields without locking.
     */
    private class MediaObserver extends Thread {
        /**
         * Volatile so that a cancel() from another thread is seen by the polling loop.
         */
        volatile boolean shouldStop = false;

        @Override
        public void run() {
            MediaPlayer player;
            // The field is copied to a local in the loop test, so a concurrent doCleanUp that
            // nulls it cannot cause a null call in the body.
            while (!inForeground && (player = mediaPlayer) != null && !shouldStop
                    && playerState != PlayerState.STOPPED
                    && playerState != PlayerState.FINISHED
                    && playerState != PlayerState.ERROR) {
                try {
                    // Position in seconds as a double, so 12345 ms gives 12.345.
                    updateProgress(player.getCurrentPosition() / 1000.0);
                } catch (IllegalStateException e) {
                    // A released player throws here; the loop ends instead of retrying.
                    shouldStop = true;
                    e.printStackTrace();
                }

                try {
                    // Pause the thread a quarter of a sec at a time
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop test alone decides whether polling
                    // goes on.
                    e.printStackTrace();
                }

            }

        }

        public void cancel() {
            shouldStop = true;
        }
    }

    private class WSMediaListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // FINISHED also ends the observer loop, and because it is in playableState, a later
            // start() plays the same player again.
            changeState(PlayerState.FINISHED);
            serviceCallback.onMediaCompleted();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is set before the callbacks, so they see PREPARED, and a start() from them
            // takes the playable branch.
            changeState(PlayerState.PREPARED);
            serviceCallback.onReadyStateChanged(ReadyState.SOMETHING);
            serviceCallback.onPrepared(mediaPlayer);
            if (shouldPlayOnPrepared) {
                // With the state PREPARED, this start() takes the playable branch and does not
                // re-prepare.
                start();
                shouldPlayOnPrepared = false;
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // ERROR must be set before onDestroy so that doCleanUp skips MediaPlayer.stop().
            changeState(PlayerState.ERROR);
            onDestroy();
            serviceCallback.onMediaError(what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                changeState(PlayerState.BUFFERING);
                serviceCallback.onBufferingStarted();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                serviceCallback.onBufferingEnded();
                changeState(PlayerState.PLAYING);
            }
            // Returning false leaves any further handling of the info to the player.
            return false;
        }

    }

    public interface WsVideoPlayerCallback {
        public void onMediaStarting();

        public void onMediaCompleted();

        public void onMediaStopped();

        public void onMediaError(int type, int code);

        public void onBufferingStarted();

        public void onBufferingEnded();

        public void onPlayerStateChanged(PlayerState playerState);

        public void onProgressChanged(double timeElapsed);

        public void onReadyStateChanged(ReadyState readyState);

        public void onPrepared(MediaPlayer mediaPlayer);
    }
}
