/*
 * Holds the mutable state of one ad space: the current ad and its processed HTML, size frame,
 * behaviour, auto-play media, location, run state and collected exceptions. Handlers and the
 * controller read and write it through getters and setters. The behaviour must be set before
 * initialize, because initialize reads it. Initialize must run before getFrame, getAdManager,
 * getDeviceInfo or addExceptionLog return useful values.
 */
package com.bellemex.adspace;

import android.content.Context;
import android.location.Location;

import com.bellemex.AdInfo;
import com.bellemex.adspace.helpers.SidHelper;
import com.bellemex.adspace.models.AdBehaviour;
import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.adspace.models.AdSpaceFrame;
import com.bellemex.adspace.models.RunTaskState;
import com.bellemex.exception.WSException;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AVMediaObject;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.managers.AdManager;

import java.util.ArrayList;
import java.util.List;

public class AdSpaceModel {
	/**
	 * Public, non-final and per instance, so any holder of the model can change this view id.
	 */
	public int PARENT_VIEW_SWITCHER_ID = 150001;

	private AdBehaviour adBehaviour;
	private AdSpaceFrame frame;
	private AdInfo currentAdInfo;

	private AdAnimationObject adAnimation = null;
	private String adHtml = "";
	private SidHelper sidHelper;

	private AdManager adManager;
	private DeviceInfo deviceInfo;

	private AVMediaObject autoPlayMedia;
	private Location userCurrentLocation;
	private List<WSException> exceptionLogHolder;
	private AdDimensionObject adDimension;


	/**
	 * Starts as DESTROY until a caller sets another end action.
	 */
	private AdEndAction defaultAdEndAction = AdEndAction.DESTROY;
	/**
	 * Starts as READY; AdHandler only begins a run from READY and moves it to IN_PROGRESS.
	 */
	private RunTaskState adSpaceRunTaskState = RunTaskState.READY;

	protected AdSpaceModel() {	}


	public AdManager getAdManager() {
		return adManager;
	}

	public AdInfo getCurrentAdInfo() {
		return currentAdInfo;
	}

	public void setCurrentAdInfo(AdInfo currentAdInfo) {
		this.currentAdInfo = currentAdInfo;
	}
	
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public AdAnimationObject getAdAnimation() {
		return adAnimation;
	}

	public void setAdAnimation(AdAnimationObject adAnimation) {
		this.adAnimation = adAnimation;
	}

	public SidHelper getSidHelper() {
		return sidHelper;
	}

	public void setSidHelper(SidHelper sidHelper) {
		this.sidHelper = sidHelper;
	}

	public String getAdHtml() {
		return adHtml;
	}

	public void setAdHtml(String adHtml) {
		this.adHtml = adHtml;
	}

	public AdSpaceFrame getFrame() {
		return frame;
	}

	public AdBehaviour getAdBehaviour() {
		return adBehaviour;
	}

	public void setAdBehaviour(AdBehaviour adBehaviour) {
		this.adBehaviour = adBehaviour;
	}

	public AVMediaObject getAutoPlayMedia() {
		return autoPlayMedia;
	}

	public void setAutoPlayMedia(AVMediaObject autoPlayMedia) {
		this.autoPlayMedia = autoPlayMedia;
	}

	public Location getUserCurrentLocation() {
		return userCurrentLocation;
	}

	public void setUserCurrentLocation(Location userCurrentLocation) {
		this.userCurrentLocation = userCurrentLocation;
	}

	public AdEndAction getDefaultAdEndAction() {
		return defaultAdEndAction;
	}

	public void setDefaultAdEndAction(AdEndAction defaultAdEndAction) {
		this.defaultAdEndAction = defaultAdEndAction;
	}

	public RunTaskState getAdSpaceRunTaskState() {
		return adSpaceRunTaskState;
	}

	public void setAdSpaceRunTaskState(RunTaskState adSpaceRunTaskState) {
		this.adSpaceRunTaskState = adSpaceRunTaskState;
	}

	public AdDimensionObject getAdDimension() {
		return adDimension;
	}

	public void setAdDimension(AdDimensionObject adDimension) {
		this.adDimension = adDimension;
	}

	public List<WSException> getExceptionLogHolder() {
		return exceptionLogHolder;
	}

	/**
	 * Requires setAdBehaviour to have been called first, since the regulated-mode flag is copied
	 * from adBehaviour. Calling it again replaces the device info, frame and ad manager, and
	 * empties the exception log.
	 */
	public void initialize(Context adContext, AdSpaceController controller) {
		deviceInfo = new DeviceInfo(adContext);
		deviceInfo.setRegulatedMode(adBehaviour.isRegulatedModeEnabled());
		// The frame starts at zero size; AdInfoHandler later sets its size from the layout params.
		frame = new AdSpaceFrame(0, 0, 0, 0);
		adManager = new AdManager(adContext, controller);
		exceptionLogHolder = new ArrayList<WSException>();
	}

	public void addExceptionLog(WSException ex) {
		// Throws NullPointerException if called before initialize, because the list is only
		// created there.
		exceptionLogHolder.add(ex);		
	}

	public String getSid() {
		// Fails if no SidHelper has been set.
		return sidHelper.getSid();
	}
	
	public void setCoordinates(Location location) {
		// A null location is ignored, so the last known location is kept rather than cleared.
		if(location != null)
			userCurrentLocation = location;
	}

	public boolean hasAutoPlayMedia() {
		return getAutoPlayMedia() != null;
	}
}
