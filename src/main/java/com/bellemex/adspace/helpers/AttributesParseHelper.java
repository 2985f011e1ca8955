/*
 * Reads ad-space settings from XML layout attributes in the res-auto namespace and pushes them
 * into the AdSpaceController given to the constructor. A non-blank sid changes the defaults for
 * autostart and autoupdate to true, gpsenabled defaults to true, and the sid itself is handed on
 * last, as read.
 */
package com.bellemex.adspace.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.util.StringUtils;

public class AttributesParseHelper {	
	private AdSpaceController adSpaceController;
	
	public AttributesParseHelper(AdSpaceController controller){
		adSpaceController = controller;
	}
	
    public void parseAttributeSet(Context context, AttributeSet attrs)
    {
    	boolean defaultAutoStartValue = false;
    	boolean defaultAutoUpdateValue = false;
        // With null attrs nothing at all is set on the controller.
        if (attrs != null)
        {
            String WS_NAMESPACE_URL = "http://schemas.android.com/apk/res-auto";

            String rawSID = attrs.getAttributeValue(WS_NAMESPACE_URL, "sid");
            // Example: sid="abc" with no autostart attribute gives autoStart true, while a missing
            // or blank sid gives false unless autostart is written explicitly.
            if (rawSID != null && !StringUtils.isBlank(rawSID))
            {
            	defaultAutoStartValue = true;
            	defaultAutoUpdateValue = true;
            }
            
            boolean autoStart = attrs.getAttributeBooleanValue(WS_NAMESPACE_URL, "autostart", defaultAutoStartValue);
            // set the AutoStart to the AdSpaceController
            adSpaceController.setAutoStart(autoStart);          
            
            boolean autoUpdate = attrs.getAttributeBooleanValue(WS_NAMESPACE_URL, "autoupdate", defaultAutoUpdateValue);
            adSpaceController.setAutoUpdate(autoUpdate);
            
            boolean gpsEnabled = attrs.getAttributeBooleanValue(WS_NAMESPACE_URL, "gpsenabled", true);
            adSpaceController.setGPSEnabled(gpsEnabled);
                    
            // Passed through unchanged, so a missing attribute reaches the controller as null.
            adSpaceController.setSID(rawSID);
        }
    }  
}
