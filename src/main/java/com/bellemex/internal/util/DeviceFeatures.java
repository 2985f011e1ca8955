package com.bellemex.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.mraid.WSMraid;

import java.util.List;

/**
 * This Class Provides the availability of DeviceFeatures like Text Message, Make Phone Call, Calendar, Store picture,
 * and Inline Video
 *
 */
public class DeviceFeatures {

	private Context deviceFeatureContext;
	/**
	 * Boxed Booleans: null means not checked yet, so each check runs once per instance and is then
	 * cached.
	 */
	private Boolean smsSupport, telSupport, calendarSupport, pictureSupport,
			inlineVideoSupport;

	public DeviceFeatures(Context context) {
		deviceFeatureContext = context;
	}

	/**
	 * Check whether a particular feature is supported or not
	 * 
	 * @param feature the feature to check
	 * @return true if the feature is supported
	 */
	public boolean isFeatureSupported(WSMraid.FEATURES feature) {
		boolean result = false;
		switch (feature) {
		case SMS:
			result = smsSupport();
			break;
		case PHONE:
			result = telSupport();
			break;
		case CALENDAR:
			result = calendarSupport();
			break;
		case STORE_PICTURE:
			result = storePictureSupport();
			break;
		case INLINE_VIDEO:
			result = inlineVideoSupport();
			break;
		}

		return result;
	}

	/**
	 * Checking support for sending sms
	 */
	private boolean smsSupport() {
		if (smsSupport == null) {
			smsSupport = isDefaultIntentAvailable(
					deviceFeatureContext,
					new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")));
		}
		return smsSupport;
	}

	/**
	 * Checking support for call intent
	 */
	private boolean telSupport() {
		if (telSupport == null) {
			telSupport = isDefaultIntentAvailable(
					deviceFeatureContext,
					new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
		}
		return telSupport;
	}

	/**
	 * Check availability of third party Calendar app
	 */
	private boolean calendarSupport() {
		if (calendarSupport == null) {
			Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
			calendarIntent.setType("vnd.android.cursor.item/event");
			calendarSupport = isDefaultIntentAvailable(deviceFeatureContext,
					calendarIntent);
		}
		return calendarSupport;
	}

	/**
	 * Check availability of storing pictures
	 */
	private boolean storePictureSupport() {
		if (pictureSupport == null) {
			pictureSupport = CapabilityManager
					.isStorageCapabilityPermitted(deviceFeatureContext);
		}
		return pictureSupport;
	}

	/**
	 * Inline video playback is reported as not supported
	 */
	private boolean inlineVideoSupport() {
		if (inlineVideoSupport == null) {
			// Always false; there is no real check behind this value.
			inlineVideoSupport = false;
		}
		return inlineVideoSupport;
	}

	/**
	 * Query package manager to see if there is an matching default intent
	 * 
	 * @param context context used to get the package manager
	 * @param intent intent to resolve
	 * @return true if at least one activity can handle the intent
	 */
	public boolean isDefaultIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that can handle an implicit intent started
		// with startActivity.
		List<ResolveInfo> l = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (l.size() > 0)
			return true;
		return false;
	}
}
