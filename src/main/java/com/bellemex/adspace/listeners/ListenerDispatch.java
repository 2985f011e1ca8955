/*
 * Holds at most one listener for each of six ad event kinds. Each kind has a plain getter and
 * setter, and setting a listener replaces the previous one rather than adding to a list. Getters
 * return null until a listener is set and after resetListeners.
 */
package com.bellemex.adspace.listeners;

import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;
import com.bellemex.internal.interfaces.AdSoundsEventListener;

public class ListenerDispatch {
	// EVENT listeners
	private AdSoundsEventListener adSoundsEventListener;
	private AdMediaEventListener mediaEventListener;
	private AdErrorEventListener errorEventListener;
	private AdAnimationEventListener animationEventListener;
	private AdEventListener adEventListener;
	private AdMediaSessionEventListener adMediaSessionEventListener;
	
	
	public AdEventListener getAdEventListener() {
		return adEventListener;
	}


	public void setAdEventListener(AdEventListener adEventListener) {
		this.adEventListener = adEventListener;
	}


	public AdAnimationEventListener getAnimationEventListener() {
		return animationEventListener;
	}


	public void setAnimationEventListener(
			AdAnimationEventListener animationEventListener) {
		this.animationEventListener = animationEventListener;
	}


	public AdErrorEventListener getErrorEventListener() {
		return errorEventListener;
	}


	public void setErrorEventListener(AdErrorEventListener errorEventListener) {
		this.errorEventListener = errorEventListener;
	}


	public AdMediaEventListener getMediaEventListener() {
		return mediaEventListener;
	}


	public void setMediaEventListener(AdMediaEventListener mediaEventListener) {
		this.mediaEventListener = mediaEventListener;
	}


	public AdSoundsEventListener getAdSoundsEventListener() {
		return adSoundsEventListener;
	}


	public void setAdSoundsEventListener(
			AdSoundsEventListener adSoundsEventListener) {
		this.adSoundsEventListener = adSoundsEventListener;
	}


	/**
	 * The getter and setter drop the "ad" prefix used by the field name.
	 */
	public AdMediaSessionEventListener getMediaSessionEventListener() {
		return adMediaSessionEventListener;
	}


	public void setMediaSessionEventListener(
			AdMediaSessionEventListener adMediaSessionEventListener) {
		this.adMediaSessionEventListener = adMediaSessionEventListener;
	}

	
	/**
	 * Clears all six listeners at once, so every getter returns null until its setter is called
	 * again.
	 */
	public void resetListeners(){
		adSoundsEventListener = null;
		mediaEventListener = null;
		errorEventListener = null;
		animationEventListener = null;
		adEventListener = null;
		adMediaSessionEventListener = null;
	}
}
