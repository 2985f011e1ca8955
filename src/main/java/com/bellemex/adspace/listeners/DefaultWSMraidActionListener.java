/*
 * Forwards MRAID resize, expand and collapse callbacks, with their sizes and directions unchanged,
 * to the controller's matching publish methods.
 */
package com.bellemex.adspace.listeners;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.internal.interfaces.WSMraidActionListener;

public class DefaultWSMraidActionListener implements WSMraidActionListener 
{	
	private AdSpaceController adSpaceController;
	
	public DefaultWSMraidActionListener(AdSpaceController controller){
		this.adSpaceController = controller;
	}
	
	@Override
	public void onResized(int finalWidth, int finalHeight) {		
		adSpaceController.publishAdResized(finalWidth, finalHeight);		
	}

	@Override
	public void onExpanded(AnimationDirection expandDirection, int finalWidth, int finalHeight) {		
		adSpaceController.publishAdExpanded(expandDirection, finalWidth, finalHeight);
	}

	@Override
	public void onCollapsed(AnimationDirection collapsedDirection, int finalWidth, int finalHeight) {
		// Collapse events are dropped once the ad space is closed, while resize and expand are
		// always forwarded.
		if (!adSpaceController.isAdSpaceClosed()) {			
			adSpaceController.publishAdCollapsed(collapsedDirection, finalWidth, finalHeight);			
		}
	}

}
