package com.bellemex.adspace.models;

import com.bellemex.AdInfo;

/**
 * Per-ad-space behaviour flags and state. A new instance starts with state UNDEFINED, first load
 * pending, animation on, not a splash ad, regulated mode off, expanding DOWN and collapsing UP.
 */
public class AdBehaviour {
	/**
	 * This boolean is used to turn on or off the auto starting
	 * logic of the AdSpace.
	 */
	private boolean autoStart;
	
	/**
	 * This boolean is used to turn on or off <b>auto updating</b> logic
	 * of the AdSpace.
	 * <p>If set to false, no auto updates will be done.</p>
	 */
	private boolean autoUpdate;
	
	/**
	 * This is to track what is the state of AdSpace. */
	private AdState adState;
	private boolean regulatedModeEnabled;
	/**
	 * This boolean is to track is Splash ad shown.
	 * This is used for splash ads. */
	private boolean splashAd;
	
	private boolean firstLoad;
	/**
	 * This boolean is used to turn on or off the animation of the AdSpace.
	 */
	private boolean adAnimationEnabled;

	/**
	 * Only settable here; this class has no getter for it.
	 */
	private boolean gpsEnabled;
	
	
	private AnimationDirection expandDirection;
	private AnimationDirection collapsedDirection;
	
	/**
	 * Stays null until it is set.
	 */
	private AdInfo.AdType currentDismissingAdType;
	
	
	
	public AdBehaviour(boolean autostart, boolean autoupdate, boolean gpsEnabled){
		this.autoStart = autostart;
		this.autoUpdate = autoupdate;
		this.gpsEnabled = gpsEnabled;
		this.splashAd = false;
		this.adAnimationEnabled = true;
		this.firstLoad = true;
		this.adState = AdState.UNDEFINED;
		expandDirection = AnimationDirection.DOWN;
		collapsedDirection = AnimationDirection.UP;
		regulatedModeEnabled = false;
	}
	
	
	
	public boolean isRegulatedModeEnabled() {
		return regulatedModeEnabled;
	}



	public void setRegulatedModeEnabled(boolean regulatedModeEnabled) {
		this.regulatedModeEnabled = regulatedModeEnabled;
	}



	public boolean isAutoStart() {
		return autoStart;
	}
	
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	
	public boolean isAutoUpdate() {
		return autoUpdate;
	}
	
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}
	
	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public AnimationDirection getExpandDirection() {
		return expandDirection;
	}
	
	
	public void setExpandDirection(AnimationDirection expandDirection) {
		this.expandDirection = expandDirection;
	}


	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}



	public AnimationDirection getCollapsedDirection() {
		return collapsedDirection;
	}



	public void setCollapsedDirection(AnimationDirection collapsedDirection) {
		this.collapsedDirection = collapsedDirection;
	}



	public AdInfo.AdType getCurrentDismissingAdType() {
		return currentDismissingAdType;
	}



	public void setCurrentDismissingAdType(AdInfo.AdType currentDismissingAdType) {
		this.currentDismissingAdType = currentDismissingAdType;
	}



	public AdState getAdState() {
		return adState;
	}



	public void setAdState(AdState adState) {
		this.adState = adState;
	}



	public boolean isAdAnimationEnabled() {
		return adAnimationEnabled;
	}
	
	public void setAdAnimationEnabled(boolean adAnimationEnabled) {
		this.adAnimationEnabled = adAnimationEnabled;
	}

	public boolean isSplashAd() {
		return splashAd;
	}

	public void setSplashAd(boolean splashAd) {
		this.splashAd = splashAd;
	}
}
