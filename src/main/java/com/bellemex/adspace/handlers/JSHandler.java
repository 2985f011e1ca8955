/*
 * Exposes methods that JavaScript in a WebView can call through @JavascriptInterface, and forwards
 * each one to the controller. Such calls arrive on the WebView's bridge thread, not the UI thread.
 * playVideoJS converts its string arguments into flags and pixel sizes and scales the size to the
 * frame before playing.
 */
package com.bellemex.adspace.handlers;

import android.webkit.JavascriptInterface;

import com.bellemex.AdInfo;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.managers.AdDimensionManager;

public class JSHandler {

	private AdSpaceController adSpaceController;

	public JSHandler(AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
	}

	@JavascriptInterface
	public void expandJS() {
		adSpaceController.expandAdView();
	}

	@JavascriptInterface
	public void collapseJS() {
		adSpaceController.collapseAdView();
	}

	@JavascriptInterface
	public void closeJS() {

		adSpaceController.closeAd();
	}

	@JavascriptInterface
	public void playVideoJS(String src, String videoName, String isClosable,
			String isMaximized, String width, String height) {
		boolean defaultIsClosable = false;
		boolean defaultIsMaximized = false;

		try {
			// Boolean.valueOf yields true only for "true" in any letter case; anything else,
			// including null, yields false.
			defaultIsClosable = Boolean.valueOf(isClosable);
			defaultIsMaximized = Boolean.valueOf(isMaximized);
		} catch (Exception e) {/* Do nothing as default*/
		}
		
		int videoWidth;
		int videoHeight;

		// "auto" selects the ad's default width; otherwise "px" is removed and the rest parsed, so
		// "320px" becomes 320, and a value that is not a number makes Integer.valueOf throw.
		if (width.equalsIgnoreCase(AdInfo.SIZE_AUTO)) {
			videoWidth = adSpaceController.model().getAdDimension().getDefaultAdWidth();
		} else {
			videoWidth = Integer.valueOf(width.replace("px", ""));
		}
		
		// Height falls back to the default when either side is "auto". For example, width "auto"
		// with height "250px" uses both default dimensions.
		if (width.equalsIgnoreCase(AdInfo.SIZE_AUTO) || height.equalsIgnoreCase(AdInfo.SIZE_AUTO)) {
			videoHeight = adSpaceController.model().getAdDimension().getDefaultAdHeight();
		} else {
			videoHeight = Integer.valueOf(height.replace("px", ""));
		}

		// A frame size of zero means the frame has no size yet, so the device's width or height is
		// used instead.
		int frameWidth = adSpaceController.model().getFrame().getWidth() == 0 ? Integer
				.parseInt(adSpaceController.model().getDeviceInfo().getDeviceWidth())
				: adSpaceController.model().getFrame().getWidth();
		int frameHeight = adSpaceController.model().getFrame().getHeight() == 0 ? Integer
				.parseInt(adSpaceController.model().getDeviceInfo().getDeviceHeight())
				: adSpaceController.model().getFrame().getHeight();

		int[] videoDimension = AdDimensionManager.calculateDimensionAndScaling(
				videoWidth, videoHeight, frameWidth,
				frameHeight);

		// Index 0 of the scaled result is the width and index 1 is the height.
		adSpaceController.playVideo(src, videoName, defaultIsClosable,
				defaultIsMaximized, videoDimension[0], videoDimension[1]);
	}

	@JavascriptInterface
	public void playAudioJS(String src, String audioName) {
		// The audio name is not passed on; only the source reaches the controller.
		adSpaceController.playAudio(src);
	}

	@JavascriptInterface
	public void pauseAudioJS(String src) {
		adSpaceController.pauseAudio(src);
	}
}
