/*
 * Prepares the current ad for display. It works out the ad space's frame size from its layout
 * params and computes the ad dimension from that frame. It then builds the final ad HTML by
 * chaining string rewrites: it formats the HTML and swaps SDK placeholder comments for JavaScript
 * calls into the ad bridge, and it also fills in location and media links. While rewriting media,
 * it picks the first auto-play audio or video and stores it on the model.
 */
package com.bellemex.adspace.handlers;

import android.location.Location;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AudioObject;
import com.bellemex.internal.entity.VideoObject;
import com.bellemex.internal.managers.AdDimensionManager;
import com.bellemex.internal.util.HtmlUtils;
import com.bellemex.internal.util.StringUtils;

import java.util.HashMap;

public class AdInfoHandler {
	private AdSpaceController controller = null;
	private DeviceInfo deviceInfo = null;

	public AdInfoHandler(AdSpaceController adSpaceController, DeviceInfo deviceInfo) {
		this.controller = adSpaceController;
		this.deviceInfo = deviceInfo;
	}

	public void handle() {
		// Cleared first so an auto-play item from a previous ad cannot survive; the media rewrites
		// below set it again.
		controller.model().setAutoPlayMedia(null);
		AdInfo adInfo = controller.model().getCurrentAdInfo();
		AdSpace adSpace = controller.getAdSpace();
		if (adInfo != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With no layout params or no parent, the view gets MATCH_PARENT width and
			// WRAP_CONTENT height, and the frame keeps its previous size.
			if (adSpace.getLayoutParams() == null || adSpace.getParent() == null) {
				adSpace.setLayoutParams(lp);
			} else {
				int layoutWidth = 0;
				int layoutHeight = 0;
				// MATCH_PARENT takes the parent's measured size, WRAP_CONTENT becomes 0, and an
				// explicit value is used as is; e.g. width 320 and height WRAP_CONTENT give a 320
				// x 0 frame.
				if (adSpace.getLayoutParams().width == RelativeLayout.LayoutParams.MATCH_PARENT) {
					layoutWidth = ((View) adSpace.getParent()).getWidth();
				} else if (adSpace.getLayoutParams().width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
					layoutWidth = 0;
				} else {
					layoutWidth = adSpace.getLayoutParams().width;
				}
				if (adSpace.getLayoutParams().height == RelativeLayout.LayoutParams.MATCH_PARENT) {
					layoutHeight = ((View) adSpace.getParent()).getHeight();
				} else if (adSpace.getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
					layoutHeight = 0;
				} else {
					layoutHeight = adSpace.getLayoutParams().height;
				}
				controller.model().getFrame().setSize(layoutWidth, layoutHeight);
			}
			// The dimension is computed from the frame size set just above.
			AdDimensionManager adDimensionManager = new AdDimensionManager(controller.model().getDeviceInfo(), controller.model().getFrame());
			controller.model().setAdDimension(adDimensionManager.getAdDimension(adInfo));
			controller.model().setAdHtml(replaceAndDecodeAdHtml(adInfo));
		}
	}

	/**
	 * Each step rewrites the output of the one before it; decoding runs after the expand and MRAID
	 * rewrites, and the geolocation and media rewrites run on the decoded text.
	 */
	private String replaceAndDecodeAdHtml(AdInfo adInfo) {
		HashMap<String, Integer> viewport = deviceInfo.getViewPortSizeInDIP();
		// format html
		String adHtml = HtmlUtils.formatHtml(adInfo.getCode(), viewport);
		// replace expand, collapse in html
		adHtml = changeExpandableAdHtml(adInfo, adHtml);
		// decode html
		adHtml = HtmlUtils.decodeString(replaceMraidJs(adHtml));
		adHtml = adHtml.replace("/*SDK Close*/", "ad.closeJS();");
		// replace geolocation
		adHtml = replaceGeoLocationInAdHtml(adHtml);
		// replace Media Content
		adHtml = replaceMediaContentInAdHtml(adInfo, adHtml);
		return adHtml;
	}

	private String replaceMediaContentInAdHtml(AdInfo adInfo, String adHtml) {
		if (adInfo.hasMediaContent()) {
			// Audio is handled before video, so an auto-play audio item takes priority over an
			// auto-play video.
			adHtml = replaceAudioContent(adInfo, adHtml);
			adHtml = replaceVideoContent(adInfo, adHtml);
		}
		return adHtml;
	}

	private String replaceVideoContent(AdInfo adInfo, String adHtml) {
		if (adInfo.hasVideo()) {
			String videoFileUri;
			for (VideoObject video : adInfo.getContentObject().getVideos()) {

				videoFileUri = video.getSrc();
				// A cached ad points at the hashed form of the source URL instead of the original.
				if (adInfo.isCached()) {
					videoFileUri = StringUtils.getHashedUrl(video.getSrc());
				}
				// Each video's placeholder is keyed by its name; the replacement passes src, name,
				// closable, fullscreen, width and height as quoted strings.
				adHtml = adHtml.replace("/*SDK Video play " + video.getName() + "*/", "ad.playVideoJS(" + "'" + videoFileUri + "','" + video.getName() + "','"
						+ video.isClosable() + "','" + video.isFullScreen() + "','" + video.getWidth() + "','" + video.getHeight() + "');");
				// Only the first auto-play item found is kept.
				if (video.isAutoPlay() && !controller.model().hasAutoPlayMedia()) {
					controller.model().setAutoPlayMedia(video);
				}
			}
		}
		return adHtml;
	}

	private String replaceAudioContent(AdInfo adInfo, String adHtml) {
		if (adInfo.hasAudio()) {
			String audioFileUri;
			for (AudioObject audio : adInfo.getContentObject().getAudios()) {

				audioFileUri = audio.getSrc();
				if (adInfo.isCached()) {
					audioFileUri = StringUtils.getHashedUrl(audio.getSrc());
				}
				// Both the play and the pause placeholders for this audio name are rewritten.
				adHtml = adHtml.replace("/*SDK Audio play " + audio.getName() + "*/", "ad.playAudioJS(" + "'" + audioFileUri + "','" + audio.getName() + "');")
						.replace("/*SDK Audio pause " + audio.getName() + "*/", "ad.pauseAudioJS('" + audioFileUri + "');");
				if (audio.isAutoPlay() && !controller.model().hasAutoPlayMedia()) {
					controller.model().setAutoPlayMedia(audio);
				}
			}
		}
		return adHtml;
	}

	private String replaceGeoLocationInAdHtml(String adHtml) {
		// The rewrite runs only if the latitude placeholder is present and GPS is enabled; a
		// longitude placeholder alone is left untouched.
		if (adHtml.contains("/*SDK Latitude*/") && controller.isGPSEnabled()) {
			String newLatitude = "";
			String newLongitude = "";
			// Asks for an update but reads the location already stored on the model; if none
			// exists, both placeholders become empty strings.
			controller.getLocationManager().requestLocationUpdate();
			Location loc = controller.model().getUserCurrentLocation();
			if (loc != null) {
				newLatitude = String.valueOf(loc.getLatitude());
				newLongitude = String.valueOf(loc.getLongitude());
			}
			adHtml = adHtml.replace("/*SDK Latitude*/", newLatitude).replace("/*SDK Longitude*/", newLongitude);
		}
		return adHtml;
	}

	private String replaceMraidJs(String adHtml) {
		if (adHtml.contains("mraid.js")) {
			// Any mention of mraid.js sets up the MRAID controller, even when the regex below
			// matches no script tag.
			controller.initializeMraidAdController();
			// Case-insensitive; it swaps a local mraid.js script tag for a fixed absolute script
			// URL.
			adHtml = adHtml.replaceAll("(?i)<(/?script src=\"mraid.js\"[^>]*)(></script>|/>$)",
					"<script src=\"https://engine.adserver.example/map/engine/dscript/mraid/2.0/nva/android/2.0.0/mraid.js\"></script>");
		}
		return adHtml;
	}

	private String changeExpandableAdHtml(AdInfo adInfo, String adHtml) {
		// Expand and collapse placeholders are only rewritten for expandable ads.
		if (adInfo.getType() == AdInfo.AdType.EXPANDABLE) {
			adHtml = adHtml.replace("/*SDK Expand*/", "ad.expandJS();").replace("/*SDK COLLAPSE*/", "ad.collapseJS();");
		}
		return adHtml;
	}
}
