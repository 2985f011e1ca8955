/*
 * Builds a full-screen SplashDialog for the controller's current ad and moves the shared
 * ViewSwitcher into it. createSplashDialog detaches the switcher and sizes it and the ad web view
 * to the device height. It then starts loading the ad HTML, publishes presenting and animating-in,
 * and attaches a web view listener. The dialog is shown only from onUrlFullyLoaded, which
 * publishes animated-in and presented. SplashListener publishes the closing sequence, detaches the
 * switcher again and calls configureAdSpaceComponents. The splashDialog field is shared between
 * createSplashDialog and the load callback.
 */
package com.bellemex.adspace.helpers;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdInfo;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.AdSpaceFrame;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.interfaces.WSSplashListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.mraid.WSMraid;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.SplashDialog;

public class SplashDialogHelper {

	private final AdSpaceController controller;
	private final ViewSwitcher viewSwitcher;
	
	/**
	 * Assigned by createSplashDialog; until then onUrlFullyLoaded does nothing.
	 */
	private SplashDialog splashDialog;	
	
	public SplashDialogHelper(AdSpaceController adSpaceController, ViewSwitcher viewSwitcher){
		this.controller = adSpaceController;
		this.viewSwitcher = viewSwitcher;
	}
		
	public SplashDialog createSplashDialog()
	{
		controller.removeViewFromAdSpace(viewSwitcher);
		
		splashDialog = new SplashDialog(controller.getAdContext());
		
		AdInfo currentAdInfo = controller.model().getCurrentAdInfo();
    	// Ads with media content stay open until closed, and all others close by themselves.
    	splashDialog.setAutoClose(!currentAdInfo.hasMediaContent());
    	
    	// The update frequency is multiplied by 1000, so a frequency of 30 gives a timeout value
    	// of 30000.
    	splashDialog.setTimeOut(currentAdInfo.getUpdateFrequency() * 1000);
    	splashDialog.setWSSplashListener(new SplashListener(controller));
    	splashDialog.setContentLoading(true);
    	// The device height is held as a string; Integer.parseInt throws NumberFormatException if
    	// it is not a plain integer, and no try surrounds this call.
    	int displayHeight = Integer.parseInt(controller.model().getDeviceInfo().getDeviceHeight());
    	// One params object is shared by the switcher and the ad web view: full width, device
    	// height.
    	FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
    	viewSwitcher.setLayoutParams(rlParams);    	    	
    	AdWebView currentAdWebView = controller.getCurrentAdWebView(); 
		currentAdWebView.setLayoutParams(rlParams);
		// A splash that does not close on its own has the ad's close button.
		currentAdWebView.setClosable(!splashDialog.isAutoClose());
		
		currentAdWebView.getWSWebView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	
		// Loading starts here; the dialog itself appears only when the listener attached further
		// down reports the page fully loaded.
		currentAdWebView.getWSWebView().loadDataWithBaseURL("http://engine.bellemex.com", controller.model().getAdHtml(), "text/html", "utf-8", "about:blank");

		AdDimensionObject adDimension = controller.model().getAdDimension();
		controller.resizeAdLayouts(adDimension);
		controller.invalidateAdLayouts();
	
		controller.publishAdPresenting();
		
		controller.publishAnimatingIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(),controller.model().getFrame().getLeft(), controller.model().getFrame().getTop());

    	// Android refuses to add a view that still has a parent, so the switcher must be detached
    	// before setContentView.
    	removeViewSwitcherFromParent();

    	splashDialog.setContentView(viewSwitcher);
		
		currentAdWebView.getWSWebView().setWSWebViewEventListener(new WebViewEventListener());		
		currentAdWebView.getWSWebView().setModalViewEventListener(controller.getModalViewEventListener());
		
		return splashDialog;		  
	}
	
	private class WebViewEventListener implements WSWebViewEventListener {
		@Override
        public void onUrlFullyLoaded()
        {
			if (splashDialog != null)
	        {
	            // Any exception while showing or publishing is reported as SDK_ERROR through
	            // publishErrorRaised instead of propagating out of the callback.
	            try
	            {
	            	splashDialog.show();
	            	splashDialog.setContentLoading(false);
	            	
	            	AdWebView currentAdWebView = controller.getCurrentAdWebView();
	            	currentAdWebView.updateCloseButtonState();
	            	
	            	currentAdWebView.getWSWebView().setMraidPlacementType(WSMraid.PLACEMENT_TYPES.INTERSTITIAL);
	            	controller.playAutoPlayMediaFiles();
	                
	                AdDimensionObject adDimension = controller.model().getAdDimension();
	                AdSpaceFrame frame = controller.model().getFrame();
	                controller.publishAnimatedIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
	                controller.publishAdPresented();
	                
	                // MRAID position and size-change updates run only when both the web view's
	                // MRAID object and the controller's MRAID controller exist.
	                if(currentAdWebView.getWSWebView().getWSMraid() != null && controller.getMraidController() != null){
						  currentAdWebView.getWSWebView().setMraidCurrentPosition(controller.getAdSpace());
						  currentAdWebView.getWSWebView().setMraidDefaultPosition(controller.getAdSpace());
						  currentAdWebView.getWSWebView().fireMraidSizeChangeEvent();
					}
	            }
	            catch (Exception ex)
	            {
	            	controller.publishErrorRaised(ExceptionTypes.SDK_ERROR, ex.getMessage(), ex);
	            }
	        }
        }	
		
		
		@Override
		public void onCalendarAdClicked(String calendarUrl, String calendarClickUrl) {			
			controller.handleCalendarAd(calendarUrl, calendarClickUrl);
		}		
	}
	
	
    
	/**
	 * A no-op when the switcher has no parent; it is called both before setContentView and after
	 * the splash closes.
	 */
	protected void removeViewSwitcherFromParent() {
		if (viewSwitcher.getParent() != null) {
    		((ViewGroup) viewSwitcher.getParent()).removeView(viewSwitcher);
    	}
	}
	

	private class SplashListener implements WSSplashListener
	{
		private AdSpaceController controller;

		public SplashListener(AdSpaceController adSpaceController)
		{
			controller = adSpaceController;
		}

		@Override
		public void onSplashClosing()
		{
			// The closing events run in this order: closing, dismissing, animating-out.
			// onSplashClosed then publishes animated-out, dismissed and closed.
			controller.publishAdClosing();
			controller.publishAdDismissing();

			AdDimensionObject adDimension = controller.model().getAdDimension();
			AdSpaceFrame frame = controller.model().getFrame();
			
			controller.publishAnimatingOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
		}

		@Override
		public void onSplashClosed()
		{

			AdDimensionObject adDimension = controller.model().getAdDimension();
			AdSpaceFrame frame = controller.model().getFrame();
			
			controller.publishAnimatedOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
			
			controller.publishAdDismissed();
			controller.publishAdClosed();
			// The switcher is detached from the dialog before configureAdSpaceComponents runs.
			removeViewSwitcherFromParent();
			controller.configureAdSpaceComponents();
		}
	}
}
