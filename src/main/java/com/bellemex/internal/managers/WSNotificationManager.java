/*
 * Reports media playback events for one ad to the engine's ad notification endpoint. The
 * six-argument constructor or initNotificationManager stores the identifiers that
 * createNotificationUrl writes into every URL as query parameters. Each notify method adds its
 * operation name, and the stop, pause and end events also add the play position in whole seconds.
 * Each URL is fetched by a fresh background task through one shared HttpManager, and the reply and
 * any failure are discarded.
 */
package com.bellemex.internal.managers;

import android.net.Uri;
import android.os.AsyncTask;

import com.bellemex.internal.util.EncryptionUtil;

/**
 * 
 * This class is responsible for making some calls to some 
 * ad servers which will notify when some media is started, completed or 
 * some other important media related events occurs.
 * 
 *
 */
public class WSNotificationManager {
	private static final String BASE_URL = "https://engine.bellemex.com/map/engine/adnotification";
	private static final String URL_PARAMETER_OPERATION = "operation";
	/**
	 * Parameter name used in place of openUdid when regulated mode is on.
	 */
	private static final String URL_PARAMETER_OPEN_UDID_REGULATED_MODE = "openUdid.sha1";
	private static final String URL_PARAMETER_OPEN_UDID = "openUdid";
	/** operation query string for tracking video start*/
	private static final String OP_VIDEO_START = "videoStart";
	/** operation query string for tracking video stop*/
	private static final String OP_VIDEO_STOPPED = "videoStopped";
	/** operation query string for tracking video play to end*/
	private static final String OP_VIDEO_PLAYED_TO_END = "videoPlayedToEnd";
	/** operation query string for tracking audio start*/
	private static final String OP_AUDIO_START = "audioStart";
	/** operation query string for tracking audio pause*/
	private static final String OP_AUDIO_PAUSED = "audioPaused";
	/** operation query string for tracking audio play to end*/
	private static final String OP_AUDIO_PLAYED_TO_END = "audioPlayedToEnd";
	private static final String URL_PARAMETER_ADID = "adId";
	private static final String URL_PARAMETER_REQID = "reqId";
	private static final String URL_PARAMETER_SID = "sid";
	private static final String URL_PARAMETER_MEDIA_NAME = "mediaName";
	private static final String URL_PARAMETER_PLAY_TIME = "playTime";
	
	private String uuid;
	private String sid;
	private String reqId;
	
	private String adId;
	private String mediaName;
	private boolean isRegulatedModeEnabled = false;

	/**
	 * Shared by every task this instance starts, so its stored connection reference is that of the
	 * latest request.
	 */
	private HttpManager httpManager;

	private class NotifyServerTask extends AsyncTask<String, Void , Void> { 
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The response body is read and discarded. Exceptions are caught here, so a failed
				// notification never reaches the caller of a notify method.
				httpManager.getResponseFromHttpRequest(params[0], null);
			} catch (Exception e) {

			}
			return null;
		}
	}

	public WSNotificationManager(String uuid, String sid,
			String reqId, String adId, String mediaName,
			boolean isRegulatedModeEnabled) {
		httpManager = new HttpManager();
		initNotificationManager(uuid, sid, reqId, adId, mediaName,
				isRegulatedModeEnabled);
	}

	/**
	 * Leaves the identifiers unset, so initNotificationManager must run before notifying for the
	 * URLs to carry them.
	 */
	public WSNotificationManager() {
		httpManager = new HttpManager();
	}

	/**
	 * Replaces all six fields, so one instance can be reused for another ad.
	 */
	public void initNotificationManager(String uuid, String sid,
			String reqId, String adId, String mediaName,
			boolean isRegulatedModeEnabled) {

		this.uuid = uuid;
		this.sid = sid;
		this.reqId = reqId;
		this.adId = adId;
		this.mediaName = mediaName;
		this.isRegulatedModeEnabled = isRegulatedModeEnabled;
	}

	public void notifyVideoStarted() {
		notifyAdServer(WSNotificationManager.OP_VIDEO_START);
	}

	public void notifyVideoStopped(int timeWhenVideoStopped) {
		// The argument is a position in milliseconds and is sent as whole seconds.
		notifyAdServer(WSNotificationManager.OP_VIDEO_STOPPED, convertPlayingTimeToSeconds(timeWhenVideoStopped));
	}

	public void notifyVideoPlayedToEnd(int timeWhenVideoPlayedToEnd) {
		notifyAdServer(WSNotificationManager.OP_VIDEO_PLAYED_TO_END,
				convertPlayingTimeToSeconds(timeWhenVideoPlayedToEnd));
	}

	public void notifyAudioStarted() {
		notifyAdServer(WSNotificationManager.OP_AUDIO_START);
	}

	public void notifyAudioPaused(int timeWhenAudioPaused) {
		notifyAdServer(WSNotificationManager.OP_AUDIO_PAUSED, convertPlayingTimeToSeconds(timeWhenAudioPaused));
	}

	public void notifyAudioPlayedToEnd(int timeWhenAudioPlayedToEnd) {
		notifyAdServer(WSNotificationManager.OP_AUDIO_PLAYED_TO_END,
				convertPlayingTimeToSeconds(timeWhenAudioPlayedToEnd));
	}

	private void notifyAdServer(String operation) {
		sendServerRequest(createNotificationUrl(operation));
	}
	
	private int convertPlayingTimeToSeconds(int timeInMilliSeconds) {
		// Integer division truncates before Math.floor sees the value, so 2500 ms gives 2 and 999
		// gives 0. Zero or negative input gives 0.
		return timeInMilliSeconds > 0 ? (int) Math.floor(timeInMilliSeconds / 1000) : 0;
	}

	private void notifyAdServer(String operation, int timeWhenAdViewEventOccurred) {
		String notificationUrl = createNotificationUrl(operation);
		// The finished notification URL is parsed back so that playTime is appended after all the
		// other parameters.
		Uri notificationUri = Uri.parse(notificationUrl);
		Uri.Builder notificationUriBuilder = notificationUri.buildUpon();
		notificationUriBuilder.appendQueryParameter(URL_PARAMETER_PLAY_TIME,
				Integer.toString(timeWhenAdViewEventOccurred));
		sendServerRequest(notificationUriBuilder.build().toString());

	}

	private void sendServerRequest(String notificationUrl) {
		NotifyServerTask notifyServerTask = new NotifyServerTask();
		// A new task is made for each call because an AsyncTask instance can be executed only
		// once.
		notifyServerTask.execute(notificationUrl);
	}

	private String createNotificationUrl(String operation) {
		// Parameters follow the base URL in this order, each name and value percent-encoded by
		// Uri.Builder: openUdid or its regulated form, adId, reqId, sid, operation, then
		// mediaName.
		Uri uri = Uri.parse(BASE_URL);
		Uri.Builder uriBuilder = uri.buildUpon();
		
		// In regulated mode the uuid's SHA-1 is sent under the openUdid.sha1 name instead of
		// openUdid.
		uriBuilder.appendQueryParameter(
				isRegulatedModeEnabled ? URL_PARAMETER_OPEN_UDID_REGULATED_MODE : URL_PARAMETER_OPEN_UDID,
				isRegulatedModeEnabled && uuid != null ? EncryptionUtil.convertToSha1(uuid) : uuid);
		uriBuilder.appendQueryParameter(
				URL_PARAMETER_ADID, adId);
		uriBuilder.appendQueryParameter(
				URL_PARAMETER_REQID, reqId);
		uriBuilder.appendQueryParameter(
				URL_PARAMETER_SID, sid);
		uriBuilder.appendQueryParameter(
				URL_PARAMETER_OPERATION, operation);

		uriBuilder.appendQueryParameter(URL_PARAMETER_MEDIA_NAME,
				mediaName);

		// Example: for videoStart the result has the form
		// ".../adnotification?openUdid=…&adId=…&reqId=…&sid=…&operation=videoStart&mediaName=…".
		return uriBuilder.build().toString();
	}
}
