/*
 * Plays one audio or video item for an ad space through an AvMediaPlayer built by setSource, with
 * a WsVideoView and a fullscreen dialog only when attach was given isVideo. Calls from the
 * embedding code are either applied to the player at once or stored in fields, such as volume,
 * shouldSeekTo, playWhenPrepared and fullscreenWhenReady, which MediaPlayerCallbacks.onPrepared
 * applies and clears. The player's callbacks keep `state` current and forward events by name to
 * InstanceEventCallback. The view's callbacks report surfaces and user taps. A null videoView
 * marks audio everywhere, so each view step is skipped for it.
 */
package com.bellemex.internal.views.avrpc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellemex.adspace.models.MediaType;
import com.bellemex.internal.managers.ModalWindowManager;
import com.bellemex.wisper.messagetype.error.ErrorDomain;

import java.util.EnumSet;
import java.util.HashMap;

public class AvController {

    private static final String TAG = "AVPlayer";

    private int closableDelay = -1;

    private Context context;

    /**
     * -1 means nothing is pending; onPrepared applies a stored value and sets the field back to
     * -1.
     */
    private float volume = -1f;
    /**
     * Pending seek in seconds; it is cut to whole seconds when applied, so 12.9 seeks to 12.
     */
    private float shouldSeekTo = -1f;
    private boolean showControls = true;
    private boolean showProviderTitle = true;
    private boolean showProviderIcon = true;

    /**
     * Set when fullscreen is asked for in a state that cannot show it; play() and onPrepared
     * consume it.
     */
    private boolean fullscreenWhenReady = false;

    /**
     * While true, surfaceCreated parks new surfaces in surfaceWhilePaused instead of giving them
     * to the player.
     */
    private boolean adspacePaused = false;
    private Surface surfaceWhilePaused;
    /**
     * Set by adSpacePaused when playback was running; only onPrepared reads and clears it.
     */
    private boolean wasPlayingWhenGoingToBackground = false;

    /**
     * Read by the dialog close handler: when set, the view is not put back into the layout and
     * fullscreen is asked for again when ready.
     */
    private boolean closeCalledInFullscreenMode = false;

    private RelativeLayout adspaceLayout;
    private WsVideoView videoView;
    private AvMediaPlayer avMediaPlayer;

    private int videoWidth;
    private int videoHeight;

    /**
     * Last state the player reported; null from setSource until the first onPlayerStateChanged, so
     * isPrepared is false in between.
     */
    private PlayerState state;
    private AvPlayerStateHandler avPlayerStateHandler;

    private VideoViewListener videoViewListener;
    /**
     * Whether playback ran when the display moved between layout and dialog; onPrepared resumes
     * it.
     */
    private boolean playAfterFullscreenSwitch = false;
    /**
     * Whether a surface exists now; surfaceDestroyed clears it and adSpaceResumed needs it before
     * resuming a video.
     */
    private boolean surfaceActive = false;
    private Surface surface;
    /**
     * Set by play() when the player cannot start yet; onPrepared turns it into one play() call,
     * and surfaceCreated uses it to choose visibility.
     */
    private boolean playWhenPrepared = false;

    private Dialog dialog;
    private boolean inFullscreen = false;
    VideoControlPanel videoControlPanel;

    private InstanceEventCallback eventCallback;

    /**
     * States where play() starts the player directly. PLAYING is not among them, so play() during
     * playback only sets playWhenPrepared.
     */
    EnumSet<PlayerState> playableState = EnumSet.of(PlayerState.PREPARED,
            PlayerState.PAUSED,
            PlayerState.FINISHED,
            PlayerState.CLOSED);

    private enum FullscreenState {
        UNDEFINED,
        FULLSCREEN,
        DEFAULT
    }

    /**
     * The payload type depends on the name: a String or PlayerState for "state", a Float for
     * "currentTime", a Boolean for "fullscreen", maps for "error" and "videoTap", null for
     * "iconTap".
     */
    public interface InstanceEventCallback {
        public void onEvent(String eventName, Object eventData);
    }

    /**
     * One callback object serves every player that setSource creates, so events always update this
     * controller's fields.
     */
    private MediaPlayerCallbacks serviceCallback = new MediaPlayerCallbacks();


    /**
     * attach() gives the context, layout and video view, setSource() the media player; until then
     * play() only records playWhenPrepared.
     */
    public AvController(InstanceEventCallback eventCallback) {
        this.eventCallback = eventCallback;
        this.videoControlPanel = new VideoControlPanel();
    }

    /**
     * Joins the controller to where it plays: a video also gets its view, shown in the ad space
     * layout when played.
     */
    public void attach(Context context, RelativeLayout adspaceLayout, boolean isVideo) {
        this.context = context;
        this.adspaceLayout = adspaceLayout;
        if (isVideo) {
            videoViewListener = new VideoViewListener();
            videoView = new WsVideoView(context);
            videoView.setListener(videoViewListener);
            videoView.setVideoControlPanel(videoControlPanel);
            videoView.initiate();
        }
    }

    /**
     * Loads the media of the url, replacing what was loaded.
     */
    public void setSource(String url) {
        // The old player is stopped and destroyed before it is replaced, and state is reset so
        // settings wait for the new player's onPrepared.
        if (avMediaPlayer != null) {
            avMediaPlayer.stop();
            avMediaPlayer.onDestroy();
        }
        state = null;
        avMediaPlayer = new AvMediaPlayer(url, context, serviceCallback);
        // The view is bound to the new player before start(), so the player's first callbacks can
        // reach it.
        if (videoView != null) {
            videoView.setMediaPlayer(avMediaPlayer);
        }
        avMediaPlayer.start();
    }

    public WsVideoView getVideoView() {
        return videoView;
    }

    public void stop() {
        if (avMediaPlayer != null) {
            avMediaPlayer.stop();
        }
        if (videoView != null) {
            videoView.stop();
        }
    }

    private boolean isPrepared() {
        // True for PLAYING and the playableState states; false for null, STOPPED, ERROR and any
        // other state.
        return avMediaPlayer != null && (state == PlayerState.PLAYING || playableState.contains(state));
    }

    /**
     * Volume from 0 to 1; before the media is prepared it is kept for then.
     */
    public void setVolume(float volume) {
        if (isPrepared()) {
            avMediaPlayer.setVolume(volume);
        } else {
            this.volume = volume;
        }
    }

    /**
     * Seeks to the time in seconds; before the media is prepared it is kept for then.
     */
    public void setCurrentTime(float seconds) {
        if (isPrepared()) {
            avMediaPlayer.setCurrentTime((int) seconds);
        } else {
            shouldSeekTo = seconds;
        }
    }

    /**
     * Places the video in the ad space: x and y from its top left, width and height, in pixels.
     */
    public void setVideoFrame(int x, int y, int width, int height) {
        // Width and height are kept for toggleVideoViewVisibility, which applies them outside
        // fullscreen; x and y only shift the view by translation.
        videoWidth = width;
        videoHeight = height;
        if (videoView != null) {
            videoView.setVideoHeight(height);
            videoView.setTranslationX(x);
            videoView.setTranslationY(y);
        }
    }

    public void pause() {
        // Pause media player
        if (avMediaPlayer != null && state == PlayerState.PLAYING) {
            avMediaPlayer.pause();
        }

        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Resumes paused playback when the adspace comes back.
     */

    public void adSpaceResumed() {
        adspacePaused = false;
        // adspacePaused is cleared first, so when the parked surface goes back through
        // surfaceCreated it reaches the player instead of being parked again.
        if (surfaceWhilePaused != null && videoViewListener != null) {
            Surface newSurface = surfaceWhilePaused;
            surfaceWhilePaused = null;
            videoViewListener.surfaceCreated(newSurface);
        }
        // Audio needs no surface; a video resumes only once its surface is active, and only from
        // PAUSED.
        if ((surfaceActive || videoView == null) && state == PlayerState.PAUSED) {
            play();
        }
    }

    public void adSpacePaused() {
        adspacePaused = true;
        // The flag makes onPrepared resume playback.
        if (state != null && state == PlayerState.PLAYING) {
            wasPlayingWhenGoingToBackground = true;
        }
        pause();
    }

    /**
     * Close previous media and reset the state to closed.
     */
    public void close() {
        // The view goes first, by closing the dialog if one is open; then the player is rewound to
        // 0, any pending seek is dropped, and CLOSED is set on the player rather than on `state`.
        closeVideoView();
        if (avMediaPlayer != null) {
            avMediaPlayer.pause();
            avMediaPlayer.setCurrentTime(0);
        }
        shouldSeekTo = -1f;
        if (avMediaPlayer != null) {
            avMediaPlayer.setState(PlayerState.CLOSED);
        }
    }

    public void destruct() {
        // With the player null, the later calls that need it skip it until setSource builds a new
        // one.
        if (avMediaPlayer != null) {
            avMediaPlayer.stop();
            avMediaPlayer.onDestroy();
            avMediaPlayer = null;
        }
        closeVideoView();
    }

    private void closeVideoView() {
        if (videoView != null) {
            videoView.stop();
            // An open dialog means fullscreen; the flag tells its close handler not to put the
            // view back into the layout.
            if (dialog != null) {
                closeCalledInFullscreenMode = true;
                setVideoModeDefault();
            } else {
                try {
                    if (adspaceLayout != null && videoView != null && adspaceLayout.indexOfChild(videoView) != -1) {
                        adspaceLayout.removeViewAt(adspaceLayout.indexOfChild(videoView));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Play the current media, or play it once it is prepared.
     */
    public void play() {
        // ERROR ends play() with no change; only a new setSource clears `state`.
        if (state == PlayerState.ERROR) {
            return;
        }

        // After a stop, the view is moved from whatever parent holds it back into the ad space
        // layout.
        if (state == PlayerState.STOPPED && adspaceLayout != null && videoView != null) {
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
            }
            adspaceLayout.addView(videoView);
        }

        if (videoView != null) {
            toggleVideoViewVisibility(true);
        }

        // From PREPARED, PAUSED, FINISHED or CLOSED the player starts now, and the view plays only
        // once a surface has arrived.
        if (avMediaPlayer != null && playableState.contains(state)) {
            avMediaPlayer.start();

            if (videoView != null && surface != null) {
                videoView.play();
            }

            // A fullscreen request held back earlier is shown now that playback has started.
            if (fullscreenWhenReady) {
                setFullscreen(true);
                fullscreenWhenReady = false;
            }
        } else {
            playWhenPrepared = true;
            // Stop released the player: it is built and prepared again.
            if (avMediaPlayer != null && state == PlayerState.STOPPED) {
                avMediaPlayer.start();
            }
        }
    }

    private MediaType getMediaType() {
        // The type comes from whether attach made a video view.
        return videoView != null ? MediaType.VIDEO : MediaType.AUDIO;
    }

    private void toggleVideoViewVisibility(boolean visible) {
        // Only the visible case changes anything. The view is added and the height locked only
        // when the view has no parent.
        if (visible) {
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent == null) {
                adspaceLayout.addView(videoView);
                lockAdspaceHeight();
            }

            videoView.setVisibility(View.VISIBLE);
            // In fullscreen the view fills its parent; otherwise it takes the size from
            // setVideoFrame.
            videoView.setVideoHeightMatchParent(inFullscreen);
            if (!inFullscreen) {
                videoView.updateVideoSize(videoWidth, videoHeight);
            }
            videoView.requestLayout();
        }
    }

    /**
     * Lock the adspace (holding the videoview) height to whatever it is now.
     */
    private void lockAdspaceHeight() {
        // locks the height of the adspace
        ViewGroup.LayoutParams params = adspaceLayout.getLayoutParams();
        // The measured pixel height replaces the old layout height, so adding the video view does
        // not resize the ad space.
        params.height = adspaceLayout.getHeight();
        adspaceLayout.setLayoutParams(params);

    }

    /**
     * Show the video in fullscreen or default mode.
     *
     * @param fullscreenState FULLSCREEN, DEFAULT, or UNDEFINED to toggle.
     */
    private void showFullscreen(FullscreenState fullscreenState) {
        // Fullscreen opens and closes only in PLAYING, PAUSED or FINISHED. Otherwise FULLSCREEN
        // waits in fullscreenWhenReady, DEFAULT does nothing, and UNDEFINED falls to default mode.
        switch (fullscreenState) {
            case FULLSCREEN:
                // Show fullscreen controller as fullscreen
                if (!inFullscreen && (state == PlayerState.PLAYING || state == PlayerState.PAUSED || state == PlayerState.FINISHED)) {
                    setVideoModeFullscreen();
                } else {
                    fullscreenWhenReady = true;
                }
                break;

            case DEFAULT:
                // Show other state fullscreen controller as default
                if (inFullscreen && (state == PlayerState.PLAYING || state == PlayerState.PAUSED || state == PlayerState.FINISHED)) {
                    setVideoModeDefault();
                }
                break;

            case UNDEFINED:
                // if media fullscreen goes default, else if default fullscreen
                if (!inFullscreen && (state == PlayerState.PLAYING || state == PlayerState.PAUSED || state == PlayerState.FINISHED)) {
                    setVideoModeFullscreen();
                } else {
                    setVideoModeDefault();
                }
                break;
        }
    }

    private void setVideoModeDefault() {
        // Cancelling the dialog is what moves the view back out of fullscreen; the dialog's close
        // handler does the reattaching.
        inFullscreen = false;

        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void setVideoModeFullscreen() {
        inFullscreen = true;
        // The dialog takes over videoView. Its close handler undoes the move: it clears the
        // display, remembers whether playback ran, pauses, detaches the view and puts it back in
        // the ad space unless close() caused this.
        dialog = new FullScreenDialog(context, videoView, true, videoViewListener, this, new FullScreenDialog.DialogCallback() {
            @Override
            public void onDialogClose(boolean shouldPauseAllPlayers) {
                inFullscreen = false;
                ModalWindowManager.getInstance().onModalDismissed();

                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (avMediaPlayer != null) {
                    avMediaPlayer.clearDisplay();
                }
                // onPrepared reads this flag to resume playback once the player is ready again on
                // the new surface.
                playAfterFullscreenSwitch = (state == PlayerState.PLAYING);

                if (avMediaPlayer != null) {
                    avMediaPlayer.pause();
                }

                try{
                    parent.removeViewAt(parent.indexOfChild(videoView));
                }catch(Exception e){

                }

                // A close() while in fullscreen leaves the view out of the layout and reopens
                // fullscreen on the next playback.
                if (closeCalledInFullscreenMode) {
                    closeCalledInFullscreenMode = false;
                    fullscreenWhenReady = true;
                } else {
                    adspaceLayout.addView(videoView);
                    videoView.initiate();
                    eventCallback.onEvent("fullscreen", false);
                }
                videoView.setFullscreenStatus(false);
                videoView.setContainerStandardSize();

            }

            @Override
            public void onDialogCreated() {
                eventCallback.onEvent("fullscreen", true);
                videoView.setFullscreenStatus(true);
                videoView.setContainerFullscreen();
            }
        });

        // The display is cleared and the player paused before the view leaves the layout.
        // playAfterFullscreenSwitch records whether onPrepared should resume it.
        if (avMediaPlayer != null) {
            avMediaPlayer.clearDisplay();
        }
        playAfterFullscreenSwitch = (state == PlayerState.PLAYING);

        if (avMediaPlayer != null) {
            avMediaPlayer.pause();
        }

        // The view must leave the ad space layout before the dialog can host it.
        adspaceLayout.removeViewAt(adspaceLayout.indexOfChild(videoView));
        dialog.show();
        ModalWindowManager.getInstance().onModalPresenting();
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            showFullscreen(FullscreenState.FULLSCREEN);
        } else {
            showFullscreen(FullscreenState.DEFAULT);
        }
    }

    /**
     * Sets the handler notified when media starts, completes or stops.
     *
     * @param avPlayerStateHandler the handler to notify
     */
    public void setAvListener(AvPlayerStateHandler avPlayerStateHandler) {
        this.avPlayerStateHandler = avPlayerStateHandler;
    }

    private class MediaPlayerCallbacks implements AvMediaPlayer.WsVideoPlayerCallback {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            if (videoView != null) {
                videoView.onServicePrepared(mediaPlayer);
                videoView.setBuffering(false);
            }

            // The stored volume and seek are applied before any play, and then cleared.
            if (volume != -1) {
                avMediaPlayer.setVolume(volume);
                volume = -1;
            }
            if (shouldSeekTo != -1) {
                avMediaPlayer.setCurrentTime((int) shouldSeekTo);
                shouldSeekTo = -1;
            }

            // Up to three reasons to play give one play() call, and each flag is cleared whether
            // or not it was the deciding one.
            boolean shouldPlay = false;

            if (playAfterFullscreenSwitch) {
                shouldPlay = true;
                playAfterFullscreenSwitch = false;
            }

            if (playWhenPrepared) {
                shouldPlay = true;
                playWhenPrepared = false;
            }

            if (wasPlayingWhenGoingToBackground) {
                shouldPlay = true;
                wasPlayingWhenGoingToBackground = false;
            }

            if (shouldPlay) {
                play();
            }

            // Asked after play(); if the state is not yet one that showFullscreen accepts, the
            // request is stored again in fullscreenWhenReady.
            if (fullscreenWhenReady) {
                fullscreenWhenReady = false;
                setFullscreen(true);
            }

            eventCallback.onEvent("duration", avMediaPlayer.getDuration());
        }

        @Override
        public void onProgressChanged(double progress) {
            eventCallback.onEvent("currentTime", (float) progress);
            if (videoView != null) {
                videoView.onProgressChanged(progress);
            }
        }

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            // PREPARED is stored but not reported as a "state" event.
            if (state != PlayerState.PREPARED) {
                eventCallback.onEvent("state", state.toString());
            }

            AvController.this.state = state;

            if (videoView != null) {
                videoView.updatePlayerState(state);
            }
        }

        @Override
        public void onReadyStateChanged(ReadyState state) {
            eventCallback.onEvent("readyState", state.toString());

        }

        @Override
        public void onMediaError(int what, int extra) {
            // The error payload holds the Android domain code, `what` as code and `extra` in the
            // message, so extra -1004 gives "Extra code: -1004".
            inFullscreen = false;
            setFullscreen(false);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("domain", ErrorDomain.ANDROID.getCode());
            map.put("code", what);
            map.put("name", "Media error");
            map.put("message", "Extra code: " + extra);
            eventCallback.onEvent("error", map);
        }

        @Override
        public void onMediaStarting() {
            if (avPlayerStateHandler != null) {
                avPlayerStateHandler.onMediaStarting(getMediaType());
            }
        }

        @Override
        public void onMediaCompleted() {
            if (avPlayerStateHandler != null) {
                avPlayerStateHandler.onMediaCompleted(getMediaType());
            }

            if (videoView != null) {
                // The view is told FINISHED here directly, apart from any state callback.
                videoView.updatePlayerState(PlayerState.FINISHED);
                videoView.updateVideoViewOnMediaCompleted();
            }
        }

        @Override
        public void onMediaStopped() {
            if (avPlayerStateHandler != null) {
                avPlayerStateHandler.onMediaStopped(getMediaType());
            }
        }

        @Override
        public void onBufferingStarted() {
            if (videoView != null) {
                videoView.setBuffering(true);
            }
        }

        @Override
        public void onBufferingEnded() {
            if (videoView != null) {
                videoView.setBuffering(false);
            }
        }
    }

    private class VideoViewListener implements WsVideoView.VideoViewCallbacks {

        @Override
        public void surfaceCreated(Surface newSurface) {
            // The surface counts as active even when it is parked while the ad space is paused.
            surfaceActive = true;

            // While the adspace is paused the new surface is kept, and handed to the player when
            // the adspace resumes.
            if (!adspacePaused) {
                // The view is shown only when a play is pending. A false argument changes nothing
                // in toggleVideoViewVisibility.
                if (!playWhenPrepared) {
                    toggleVideoViewVisibility(false);

                } else {
                    toggleVideoViewVisibility(true);
                }
                surface = newSurface;

                // Playback already running on a new surface resumes on the view, and the controls
                // hide.
                if (state == PlayerState.PLAYING && videoView != null) {
                    videoView.updatePlayerState(state);
                    videoView.play();
                    videoView.animateHideControls();
                }

                if (avMediaPlayer != null && !adspacePaused) {
                    avMediaPlayer.setSurface(newSurface);
                }

            } else {
                // The parked surface is handed over by adSpaceResumed.
                surfaceWhilePaused = newSurface;
            }
        }

        @Override
        public void playClicked() {
            // Unlike play(), this starts the player with no check of state, view placement or
            // fullscreen requests.
            if (avMediaPlayer != null) {
                avMediaPlayer.start();

            }
            if (videoView != null) {
                videoView.userInitiatedPlay();
            }
        }

        @Override
        public void pauseClicked() {
            AvController.this.pause();
        }

        @Override
        public void closeClicked() {
            // The "state" event here carries the PlayerState itself, not its string.
            AvController.this.close();
            eventCallback.onEvent("state", PlayerState.CLOSED);
        }

        @Override
        public void providerIconClicked() {
            eventCallback.onEvent("iconTap", null);
        }

        @Override
        public void expandButtonClicked() {
            // UNDEFINED makes showFullscreen switch between fullscreen and default.
            AvController.this.showFullscreen(FullscreenState.UNDEFINED);
        }

        @Override
        public void videoTouched(float x, float y) {
            // Tap coordinates go out as Floats under "x" and "y".
            HashMap<String, Float> coordinatesMap = new HashMap<String, Float>();
            coordinatesMap.put("x", x);
            coordinatesMap.put("y", y);

            eventCallback.onEvent("videoTap", coordinatesMap);
        }

        @Override
        public void surfaceDestroyed(SurfaceTexture surface) {
            if (avMediaPlayer != null) {
                // The display is cleared but `surface` stays set; surfaceActive false stops
                // adSpaceResumed from resuming a video.
                avMediaPlayer.clearDisplay();
            }
            surfaceActive = false;
        }
    }
}
