package com.bellemex.internal.managers;

import com.bellemex.AdInfo;
import com.bellemex.AdInfo.AdType;
import com.bellemex.adspace.models.AdSpaceFrame;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AdDimensionObject;

public class AdDimensionManager {

	/**
	 * Width and height used when the ad info gives zero layout size; a non-splash ad with no
	 * layout size is laid out as 320x53 before scaling.
	 */
	private static final int DEFAULT_WIDTH = 320;
	private static final int SPLASH_DIALOG_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 53;
	private static final int SPLASH_DIALOG_HEIGHT = 480;
	/**
	 * Height fed to the non-splash scaling step to get the expanded size, paired with the ad's own
	 * width.
	 */
	private static final int DEFAULT_EXPAND_HEIGHT = 252;
	private static final int DEFAULT_SCALING_FACTOR = 100;

	private DeviceInfo deviceInfo;
	private int parentWidth;
	private int parentHeight;

	/**
	 * create AdDimensionManager. The ad space frame size is used as the parent
	 * size; a zero frame size falls back to the content display size.
	 * 
	 * 
	 * @param adSpaceFrame
	 */
	public AdDimensionManager(DeviceInfo deviceInfo, AdSpaceFrame adSpaceFrame) {
		this.deviceInfo = deviceInfo;
		this.parentWidth = adSpaceFrame.getWidth() == 0 ? deviceInfo.getContentDisplayWidth() : adSpaceFrame.getWidth();
		this.parentHeight = adSpaceFrame.getHeight() == 0 ? deviceInfo.getContentDisplayHeight() : adSpaceFrame.getHeight();
	}

	/**
	 * Calculate width, height and scaling for ad space frame.
	 * 
	 * @param width
	 * @param height
	 * @param parentWidth
	 * @param parentHeight
	 * @return
	 */
	public static int[] calculateDimensionAndScaling(int width, int height, int parentWidth, int parentHeight) {

		int[] result = { 0, 0, 0 };

		// Fits the ad inside the parent while keeping its aspect ratio. For example, parent
		// 640x960 and ad 320x53 give parentRatio 0.67 and adRatio 6.04, so the result is 640x106 at scale 200.
		double parentRatio = (double) parentWidth / parentHeight;
		double adRatio = (double) width / height;

		// When the parent is relatively taller than the ad, width is the limiting side; otherwise
		// height is.
		if (parentRatio <= adRatio) {
			result[0] = parentWidth;
			result[1] = (int) (parentWidth / adRatio);
			// Scale is a percentage of the ad's own size, truncated toward zero.
			result[2] = (int) (((double) parentWidth / width) * 100);
		} else {
			result[0] = (int) (parentHeight * adRatio);
			result[1] = parentHeight;
			result[2] = (int) (((double) parentHeight / height) * 100);

		}
		return result;
	}

	/**
	 * Calculate default and expanded dimension and scaling.
	 * 
	 * @param adInfo
	 * 
	 * @return
	 */
	public AdDimensionObject getAdDimension(AdInfo adInfo) {

		int width = DEFAULT_WIDTH;
		int height = DEFAULT_HEIGHT;
		AdDimensionObject adDimensionObject = new AdDimensionObject();
		AdType adType = adInfo.getType();

		if (adInfo.getAdLayoutWidthInPixels() == 0) {

			if (AdType.SPLASH == adType) {
				width = SPLASH_DIALOG_WIDTH;
			}

		} else {

			width = adInfo.getAdLayoutWidthInPixels();

		}

		if (adInfo.getAdLayoutHeightInPixels() == 0) {

			if (AdType.SPLASH == adType) {
				height = SPLASH_DIALOG_HEIGHT;
			}

		} else {

			height = adInfo.getAdLayoutHeightInPixels();

		}

		// Default dimension and scaling for all types
		int[] defaultDimensionWithScaling = getDimensionAndScaling(width, height, adType);

		adDimensionObject.setDefaultAdWidth(defaultDimensionWithScaling[0]);
		adDimensionObject.setDefaultAdHeight(defaultDimensionWithScaling[1]);
		adDimensionObject.setDefaultScalingFactor(defaultDimensionWithScaling[2]);

		if (AdType.SPLASH != adType) {

			// Expanded dimension and scaling
			int[] expandedDimensionWithScaling = getDimensionAndScaling(width, DEFAULT_EXPAND_HEIGHT, adType);

			// Setting expanded ad width
			adDimensionObject.setExpandedAdWidth(expandedDimensionWithScaling[0]);
			// Setting expanded ad height
			adDimensionObject.setExpandedAdHeight(expandedDimensionWithScaling[1]);
			// Setting expanded ad scaling
			adDimensionObject.setExpandedScalingFactor(expandedDimensionWithScaling[2]);
		}

		return adDimensionObject;
	}

	private int[] getDimensionAndScaling(int width, int height, AdType adType) {

		int[] result;

		// Splash ads take the full device size with scale 0. This also overwrites the parent size
		// fields, so later non-splash calculations on this instance fit against the device size
		// instead of the frame.
		if (adType == AdType.SPLASH) {
			parentWidth = Integer.parseInt(deviceInfo.getDeviceWidth());
			parentHeight = Integer.parseInt(deviceInfo.getDeviceHeight());
			result = new int[] { Integer.parseInt(deviceInfo.getDeviceWidth()), Integer.parseInt(deviceInfo.getDeviceHeight()), 0 };
		} else {
			result = calculateDimensionAndScaling(width, height);
		}

		return result;

	}

	/**
	 * Calculate width, height and scaling for ad space frame.
	 * 
	 * @param width
	 * @param height
	 * 
	 * @return
	 */
	public int[] calculateDimensionAndScaling(int width, int height) {

		int[] result = { 0, 0, 0 };
		// Fits the ad to the shorter parent side. For example, parent 480x800 and ad 320x53 give scale
		// 1.5, so the result is 480x80 (79.5 rounded) at scale 150.
		double scale = (double) Math.min(parentWidth, parentHeight) / width;

		result[0] = Math.min(parentWidth, parentHeight);
		result[1] = (int) Math.round(height * scale);
		result[2] = (int) (scale * 100);

		return result;
	}

}
