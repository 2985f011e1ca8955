/*
 * Plays ad audio through a single AudioPlayer held on the AdSpaceController. Each play reuses or
 * creates that player, resets it and sets up its notifications from the current ad's ids. Player
 * callbacks pause ad refresh while audio runs and resume it on stop or completion.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.AdInfo;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.internal.media.AudioPlayer;

public class AdAudioMediaHandler extends AdMediaHandler {
	/**
	 * True only between a pause issued here and the next play or resume; this gates resume and
	 * masks buffering.
	 */
	private boolean isAudioPausedFromAdSpace = false;
	private boolean isAudioNotificationSent = false;
	private AdSpaceController controller = null;
	
	public AdAudioMediaHandler(AdSpaceController adSpaceController){
		super(adSpaceController);
		controller = adSpaceController;
	}
	
	@Override
	public void play(String src) {
		try{
			mediaSrc = src;
			// Creates the player lazily and registers this handler as its listener, so the
			// onStart, onStop and onComplete callbacks come back here.
			if(controller.getAudioPlayer() == null){
				controller.setAudioPlayer(new AudioPlayer(controller.getAdContext()));
				controller.getAudioPlayer().setMediaPlayerListener(this);
			}
			// Resets the shared player so the previous source does not carry into the new one.
			controller.getAudioPlayer().reset();			
			
			AdInfo adInfo = controller.model().getCurrentAdInfo();
			// Needs a current AdInfo, device info and SidHelper on the model; a null among them
			// throws, and the catch below drops the exception so nothing plays.
			controller.getAudioPlayer().initNotificationManager(controller.model().getDeviceInfo().getDeviceUUID(), controller.model().getSidHelper().getSid(),
								adInfo.getRequestId(), adInfo.getAdId(), getMediaSrc(), controller.model().getAdBehaviour().isRegulatedModeEnabled());
			controller.getAudioPlayer().play(src, getMediaSrc());				
			isAudioPausedFromAdSpace = false;
		}catch(Exception e){
		}
	}
	

	@Override
	public void pause(String src) {
		if(controller.getAudioPlayer() != null){
			controller.getAudioPlayer().pause(src);
			isAudioPausedFromAdSpace = true;
		}
	}

	@Override
	public void resume(String src) {
		// Resumes only audio this handler paused itself, so a pause made elsewhere is not undone
		// here.
		if(controller.getAudioPlayer() != null && isAudioPausedFromAdSpace){
			controller.getAudioPlayer().resume(src);
			isAudioPausedFromAdSpace = false;
		}		
	}

	@Override
	public void stop() {
		try{
			if(controller.getAudioPlayer() != null){
				controller.getAudioPlayer().stop();
				controller.getAudioPlayer().setMediaPlayerListener(null);
				// Clearing the controller's player forces the next play to build a fresh one.
				controller.setAudioPlayer(null);
			}
		}catch(Exception e){
		}	
	}

	
	@Override
	public boolean isPlaying() {
		return controller.getAudioPlayer() != null ? controller.getAudioPlayer().isPlaying() : false;
	}


	@Override
	public boolean isBuffering() {
		// Reports no buffering while paused from the ad space, even if the player itself still
		// buffers.
		return controller.getAudioPlayer() != null ? (controller.getAudioPlayer().isBuffering() && !isAudioPausedFromAdSpace) : false;
	}
		
	@Override
	public void onStart(boolean playingFromCache) {
		// Ad refresh is paused for the length of playback and resumed in onStop or onComplete.
		controller.pauseAdUpdate();
		isAudioNotificationSent = false;
		// Passes true to stopPrefetchCaching only when playback is not from cache.
		controller.model().getAdManager().stopPrefetchCaching(!playingFromCache);
		controller.publishMediaStarting(MediaType.AUDIO);		
	}

	@Override
	public void onStop() {
		controller.publishMediaStopped(MediaType.AUDIO);	
		controller.resumeAdUpdate();
	}

	@Override
	public void onComplete() {
		controller.publishMediaCompleted(MediaType.AUDIO);
		controller.resumeAdUpdate();
	}

	@Override
	public void cleanUp() {
		try{
			// Unlike stop, this also requires the controller to hold a media handler before it
			// tears the player down.
			if(controller.getMediaHandler() != null && controller.getAudioPlayer() != null){
				controller.getAudioPlayer().stop();
				controller.getAudioPlayer().setMediaPlayerListener(null);
				controller.setAudioPlayer(null);
			}
		}catch(Exception e){
		}
	}
}
