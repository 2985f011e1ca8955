/*
 * Builds an AdSpaceController for an AdSpace, either from values passed in code or from attributes
 * read out of XML layout inflation.
 */
package com.bellemex.adspace;

import android.util.AttributeSet;

import com.bellemex.AdSpace;

public class AdSpaceControllerFactory {
	public AdSpaceControllerFactory(){		
	}
	
	public AdSpaceController initFromCode(AdSpace adSpace, String sid, boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {
		return new AdSpaceController(adSpace,  sid, autoStart, autoUpdate, gpsEnabled);
	}
	
	public AdSpaceController initFromXml(AdSpace adSpace, AttributeSet attributes) {
		return new AdSpaceController(adSpace, attributes);
	}

}
