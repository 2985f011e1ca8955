package com.bellemex.internal.mraid;

/**
 * Represents the orientation properties of MRAID ads. 
 */
public class WSMraidOrientationProperties {
	/**
	 * Defaults let the ad rotate freely, with no forced orientation.
	 */
	public boolean allowOrientationChange = true;
	public WSMraid.FORCE_ORIENTATION_PROPERTIES forceOrientation = WSMraid.FORCE_ORIENTATION_PROPERTIES.NONE;

}
