/*
 * Drives the controller's video player and reacts to its lifecycle callbacks by pausing or
 * resuming ad updates, showing or hiding the video view and publishing media events. Each player
 * call checks that the player exists, so play, pause and resume do nothing when it is null.
 * isVideoPausedFromAdSpace records a pause made through this handler, so resume only undoes that
 * pause.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.internal.util.IOUtils;

public class AdVideoMediaHandler extends AdMediaHandler {

	private AdSpaceController controller;
	private boolean isVideoPausedFromAdSpace = false;
	private boolean isVideoNotificationSent = false;

	public AdVideoMediaHandler(AdSpaceController adSpaceController) {
		super(adSpaceController);
		this.controller = adSpaceController;
	}
	
	@Override
	public void play(String src) {
		// Names the media by its source and uses the ad's default dimensions, not maximized or
		// closable.
		play(src,src,false, false, controller.model().getAdDimension().getDefaultAdWidth(), controller.model().getAdDimension().getDefaultAdHeight());
	}
	
	/**
	 * Splash ads override the caller's choices: the player is forced maximized and sized to the
	 * device's width and height, and the maximize button is disabled.
	 */
	public void play(String src, String mediaName, boolean isClosable,boolean isMaximized, int width, int height) {

		this.mediaSrc = src;
		if (controller.adVideoPlayer != null) {
			controller.adVideoPlayer.setAdMediaHandler(this);
			controller.adVideoPlayer.disableMaximizedButton(controller.isSplashAd());
			
			boolean isVideoPlayerMaximized;
			if (controller.isSplashAd()) {
				isVideoPlayerMaximized = true;
			} else {
				isVideoPlayerMaximized = isMaximized;
			}
			
			int videoWidth;
			int videoHeight;
			if(controller.isSplashAd()){
				// The device width is stored as a pixel string and is turned into an int by
				// IOUtils.parsePixelString.
				videoWidth = IOUtils.parsePixelString(controller.model().getDeviceInfo().getDeviceWidth());
			}else{
				videoWidth = width;
			}
			
			if(controller.isSplashAd()){
				videoHeight = IOUtils.parsePixelString(controller.model().getDeviceInfo().getDeviceHeight());
			}else{
				videoHeight = height;
			}
			
			// The notification manager is set up before start, using the device UUID, the current
			// sid and the request and ad ids of the current ad.
			controller.adVideoPlayer.initNotificationManager(controller.model()
					.getDeviceInfo().getDeviceUUID(), controller.model().getSidHelper().getSid(), controller.model()
					.getCurrentAdInfo().getRequestId(), controller.model()
					.getCurrentAdInfo().getAdId(), mediaName, controller.model()
					.getAdBehaviour().isRegulatedModeEnabled());
			controller.adVideoPlayer.start(src, mediaName, isClosable, isVideoPlayerMaximized,
					videoWidth, videoHeight);
			// A new playback clears any earlier pause flag, so a later resume does nothing until
			// pause is called again.
			isVideoPausedFromAdSpace = false;
		}

	}

	@Override
	public void pause(String src) {
		if (controller.adVideoPlayer != null) {
			controller.adVideoPlayer.pause();
			isVideoPausedFromAdSpace = true;
		}
	}

	@Override
	public void resume(String src) {
		// A resume has effect only after this handler's own pause, not after a pause made
		// elsewhere.
		if (controller.adVideoPlayer != null && isVideoPausedFromAdSpace) {
			controller.adVideoPlayer.resume();
			isVideoPausedFromAdSpace = false;
		}
	}

	@Override
	public void stop() {
		try {
			// Any exception from the player's stop is discarded.
			if (controller.adVideoPlayer != null) {
				controller.adVideoPlayer.stop();
			}
		} catch (Exception ex) {/* Do Nothing*/}
	}

	@Override
	public boolean isPlaying() {
		return controller.adVideoPlayer != null ? controller.adVideoPlayer.isPlaying() : false;
	}

	@Override
	public boolean isBuffering() {
		// While paused from here, the handler reports not buffering, even when the player itself
		// reports buffering.
		return controller.adVideoPlayer != null && controller.adVideoPlayer.isBuffering()
				&& !isVideoPausedFromAdSpace;
	}

	@Override
	public void onStart(boolean playingFromCache) {
		controller.pauseAdUpdate();
		isVideoNotificationSent = false;
		// The argument is true only when the video is not playing from cache.
		controller.model().getAdManager().stopPrefetchCaching(!playingFromCache);
		controller.showVideoView(true);
		controller.publishMediaStarting(MediaType.VIDEO);
	}


	@Override
	public void onStop() {
		controller.resumeAdUpdate();
		controller.showVideoView(false);
		controller.publishMediaStopped(MediaType.VIDEO);
		
		// The splash dialog starts closing itself only for splash ads; onComplete follows the same
		// rule.
		if (controller.getSplashDialog() != null && controller.isSplashAd()) {
			controller.getSplashDialog().startAutoDialogClosing();
		}
	}

	@Override
	public void onComplete() {
		controller.resumeAdUpdate();
		controller.showVideoView(false);
		controller.publishMediaCompleted(MediaType.VIDEO);
		if (controller.getSplashDialog() != null && controller.isSplashAd()) {
			controller.getSplashDialog().startAutoDialogClosing();
		}
	}

	@Override
	public void cleanUp() {
		try {
			// Runs only while the controller holds a media handler, then clears it, so a second
			// call does nothing.
			if (controller.getMediaHandler() != null && controller.adVideoPlayer != null) {
				controller.adVideoPlayer.stop();
				controller.setMediaHandler(null);
			}
		} catch (Exception ex) {
			/* Do Nothing */}
	}


	
}
