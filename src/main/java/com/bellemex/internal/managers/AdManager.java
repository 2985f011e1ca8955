package com.bellemex.internal.managers;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bellemex.AdInfo;
import com.bellemex.AdInfo.AdStatus;
import com.bellemex.AdInfo.AdType;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.handlers.AdQueueHandler;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.BandwidthExceedException;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.exception.InsufficientPermissionException;
import com.bellemex.exception.NetworkException;
import com.bellemex.exception.NoAdException;
import com.bellemex.exception.WSException;
import com.bellemex.internal.entity.PerfReq;
import com.bellemex.internal.interfaces.AdSpaceActionHandler;
import com.bellemex.internal.managers.tasks.AdTask;
import com.bellemex.internal.managers.tasks.AdTaskContext;
import com.bellemex.internal.managers.tasks.PrefetchAdTask;
import com.bellemex.internal.managers.tasks.RunAdTask;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.WSTaskScheduler;
import com.bellemex.internal.util.WSURLEncoder;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;

/**
 * Ad manager that manages the prefetch-ad, run-ad logic and ad update process
 * for separate AdSpaceFrame, also handles errors that can occur and raise
 * callback methods for them
 * 
 * 
 */
public final class AdManager {

	/**
	 * Update frequencies in this class are in seconds; they are multiplied by 1000 only when
	 * scheduling.
	 */
	private static final String TAG = AdManager.class.getName();
	private static final long ERROR_UPDATE_FREQUENCY = 60;
	/**
	 * Requests made less than this many milliseconds after the last accepted one are rejected.
	 */
	private static final long CONCURRENT_REQUEST_THRESHOLD = 250;
	private static final int SECOND_TO_MILLISECOND_CONVERSION_UNIT = 1000;
	private WSTaskScheduler taskScheduler;
	private long updateFrequency = ERROR_UPDATE_FREQUENCY;
	private AdTaskContext adTaskContext;
	private AsyncTask runAsyncTask;
	private AsyncTask prefetchAsyncTask;
	private AdSpaceActionHandler adSpaceActionController;
	/**
	 * -1 lets the very first request pass the threshold check.
	 */
	private long lastUpdateTime = -1;
	private Boolean isPaused = false;
	private HttpManager httpManager;
	private AdUrlHelper urlHelper;

	private AdSpaceController adSpaceController;

	/**
	 * Create ads manager instance
	 * 
	 * @param context
	 *            android context
	 * @param adSpaceController
	 *            controller to provide access to all helpers for ad space (ad
	 *            info, device info, etc)
	 */
	public AdManager(Context context, AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
		httpManager = new HttpManager();
		adTaskContext = new AdTaskContext(this, context, adSpaceController.getDeviceInfo());
		taskScheduler = new WSTaskScheduler();
		urlHelper = new AdUrlHelper(adTaskContext.getPerformanceMeasurer(), adSpaceController.getDeviceInfo(), adSpaceController.getSid());
	}

	/**
	 * Handles reset for a new site id
	 * 
	 * @param sid
	 *            Site id which should be used for building request url
	 * @param currentUserLocation
	 *            User location to set
	 */
	public void reset(String sid, Location currentUserLocation) {
		setCurrentUserLocation(currentUserLocation);
		this.adSpaceController.getQueueHandler().clearQueue();
		urlHelper.clearRequestCache(sid);
	}

	/**
	 * Set extra URL parameters for this manager such as targeting, custom URL
	 * parameters and etc. The parameters provided with this method shouldn't be
	 * URL encoded.
	 * 
	 * @param key
	 *            key for the specific URL-parameter shouldn't be URL encoded
	 * @param value
	 *            value for the specific URL-parameter shouldn't be URL encoded
	 * @return result of setting the parameter
	 */
	public boolean setExtraURLParameter(String key, String value) {
		return urlHelper.setExtraURLParameter(key, value);
	}

	/**
	 * Getter for the extra URL parameters
	 * 
	 * @return Extra URL parameters for ads
	 */
	public Map<String, String> getExtraURLParameters() {
		return urlHelper.getExtraURLParameters();
	}

	/**
	 * Clear all extra URL parameters
	 */
	public void clearExtraURLParameters() {
		urlHelper.clearExtraURLParameters();
	}

	/**
	 * Prefetch ad AsyncTask wrapper
	 */
	public void prefetchAd() {
		prefetchAsyncTask = new PrefetchAdTask(adTaskContext).execute();

	}

	/**
	 * Run ad AsyncTask wrapper
	 */
	public void runAd() {
		runAsyncTask = new RunAdTask(adTaskContext).execute();
	}

	/**
	 * Automatically gets the next AdInfo from the handler
	 * 
	 * @return next AdInfo on the queue
	 */
	public AdInfo getNextAdInfo() {
		return adSpaceController.getQueueHandler().getNextElement();
	}

	/**
	 * Closes HTTP connection
	 */
	public void disconnectHttpConnection() {
		httpManager.disconnect();
	}

	/**
	 * Stops the currently running caching processes
	 * 
	 * @param stopIndicator
	 */
	public void stopPrefetchCaching(boolean stopIndicator) {
		adTaskContext.getFileCacheManager().setStopIndicator(stopIndicator);
	}

	/**
	 * Call the onRunAd callback and remove an AdInfo element from queue
	 */
	public void onRunAd() {
		AdInfo adInfo;
		AdQueueHandler adQueueHandler = adSpaceController.getQueueHandler();
		if (adSpaceActionController != null && !adQueueHandler.isQueueEmpty()) {
			adInfo = adQueueHandler.poll();
			// The next refresh uses the interval carried by the ad just shown. No-ad and error
			// paths reset it to the 60-second fallback.
			updateFrequency = adInfo.getUpdateFrequency();
			adSpaceActionController.onRunAd(adInfo);

			// With auto update, the next refresh is scheduled and the following ad is prefetched
			// once the request threshold of the request just made has passed.
			if (adSpaceController.model().getAdBehaviour().isAutoUpdate()) {
				startAdUpdate();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adSpaceController != null) {
							prefetchAd();
						}
					}
				}, CONCURRENT_REQUEST_THRESHOLD + 1);
			}
		}
	}

	private void publishNoAd() {
		updateFrequency = ERROR_UPDATE_FREQUENCY;

		if (adSpaceActionController != null) {
			adSpaceActionController.onNoAd();
		}

		if (adSpaceController.model().getAdBehaviour().isAutoUpdate()) {
			startAdUpdate();
		}
	}

	private void publishAdLoading() {
		if (adSpaceActionController != null) {
			adSpaceActionController.onAdLoading();
		}
	}

	private void publishAdLoaded(AdType adType) {
		if (adSpaceActionController != null) {
			adSpaceActionController.onAdLoaded(adType);
		}

	}

	/**
	 * Call onPrefetchAd callback if controller exists
	 */
	public void publishPrefetchAd(PrefetchStatus prefetchStatus) {
		if (adSpaceActionController != null) {
			adSpaceActionController.onPrefetchAd(prefetchStatus);
		}
	}

	/**
	 * Call onErrorRaised callback if controller exists and starts ad update
	 * process
	 * 
	 * @param exceptionType
	 * @param errorMessage
	 * @param innerException
	 */
	public void publishErrorRaised(ExceptionTypes exceptionType, String errorMessage, Exception innerException) {
		// Any error falls back to the 60-second interval so a failing server is not polled at the
		// ad's own rate.
		updateFrequency = ERROR_UPDATE_FREQUENCY;
		if (adSpaceActionController != null) {
			adSpaceActionController.onErrorRaised(this, exceptionType, errorMessage, innerException);
		}
		if (adSpaceController.model().getAdBehaviour().isAutoUpdate()) {
			startAdUpdate();
		}
	}

	public void publishErrorRaised(WSException ex) {
		publishErrorRaised(ex.getExceptionType(), ex.getMessage(), ex);
	}

	/**
	 * Start ad update process
	 */
	public void startAdUpdate() {
		if (!isPaused()) {
			startAdUpdateTask();
		}
	}

	private void startAdUpdateTask() {
		// Stopping first keeps at most one pending refresh, so repeated calls restart the
		// countdown instead of stacking runs.
		stopAdUpdateTask();
		taskScheduler.scheduleTask(new RunAdTaskRunner(), updateFrequency * SECOND_TO_MILLISECOND_CONVERSION_UNIT);
	}

	/**
	 * Stop ad update process
	 */
	public void stopAdUpdate() {
		stopAdUpdateTask();
	}

	private void stopAdUpdateTask() {
		if (taskScheduler != null)
			taskScheduler.stop();
	}

	/**
	 * Resume ad update process
	 */
	public void resumeAdUpdate() {
		resumeAdUpdateTask();
	}

	private void resumeAdUpdateTask() {
		if (taskScheduler != null) {
			isPaused = false;
			taskScheduler.resume();
		}
	}

	/**
	 * Pause ad update process
	 */
	public void pauseAdUpdate() {
		pauseAdUpdateTask();
	}

	private void pauseAdUpdateTask() {
		if (taskScheduler != null) {
			// A null scheduler state means nothing is scheduled yet. The pause is queued on the
			// scheduler instead of being applied now, and isPaused stays false until that queued
			// task runs.
			if (taskScheduler.getSchedulerState() == null) {
				taskScheduler.setPendingPauseTask(new PauseAdTaskRunner());
			} else {
				isPaused = true;
				taskScheduler.pause();
			}
		}

	}

	/**
	 * Returns true and records the time only when more than 250 ms have passed since the last
	 * accepted request. A rejected call leaves the timestamp unchanged.
	 */
	private boolean checkRequestThreshold() {
		boolean returnValue = true;
		long currentTime = new Date().getTime();
		if ((lastUpdateTime + CONCURRENT_REQUEST_THRESHOLD) < currentTime) {
			lastUpdateTime = currentTime; // Good, update last update time
		} else {
			returnValue = false;
		}
		return returnValue;
	}

	private class RunAdTaskRunner implements Runnable {

		public RunAdTaskRunner() {

		}

		@Override
		public void run() {
			runAd();
		}

	}

	private class PauseAdTaskRunner implements Runnable {

		public PauseAdTaskRunner() {

		}

		@Override
		public void run() {
			pauseAdUpdate();
		}

	}

	/**
	 * Synchronized so the threshold check and the HTTP exchange run one caller at a time. Returns
	 * null on every failure path, after the matching callback has been raised.
	 */
	public synchronized AdInfo requestAd(PerfReq performanceRequest) {

		AdInfo adInfo = null;
		if (!checkRequestThreshold()) {
			publishErrorRaised(new BandwidthExceedException());
		} else {
			publishAdLoading();
			byte[] response = null;
			String stringResponse = null;
			try {
				// Need to replace wrong encoded characters
				String parameterizedUrl = encodeRFC3986ExtraCharacters(urlHelper.prepareRequestUrl(adTaskContext.getAdManagerContext()));

				response = httpManager.getResponseFromHttpRequestWithPOST(parameterizedUrl, adTaskContext.getDeviceInfo().getDeviceUserAgent());

				if (response != null) {
					stringResponse = IOUtils.convertByteArrayToString(response);
				}

				// A null response body is reported as no ad instead of an error.
				if (stringResponse != null) {
					adInfo = new AdInfo(stringResponse);
				} else {
					publishNoAd();
				}
			} catch (JSONException ex) {
				publishErrorRaised(ExceptionTypes.JSON_PARSE_ERROR, ex.getMessage(), ex);
				// Each failure kind is recorded on the performance request so it can be reported
				// apart from successful requests.
				performanceRequest.setStatus(PerfReq.PerformanceStatus.JSON_PARSE_ERROR);
			} catch (NetworkException ne) {
				publishErrorRaised(ne);
				performanceRequest.setStatus(getPerformanceHttpStatus(ne.getStatusCode()));
			} catch (Exception ex) {
				publishErrorRaised(ExceptionTypes.SDK_ERROR, ex.getMessage(), ex);
				performanceRequest.setStatus(PerfReq.PerformanceStatus.ERROR);
			}
		}
		return adInfo;
	}

	public void processResultData(AdTask asyncTaskCallback, AdInfo adInfo, PerfReq performanceRequest) {
		try {
			// The ad is handed to the task callback only for OK status with valid permissions. The
			// loaded callback fires just before that hand-off.
			if (adInfo != null) {
				if (adInfo.getStatus() == AdStatus.OK) {
					if (!IOUtils.isValidAdInfo(adInfo, adTaskContext.getAdManagerContext())) {
						publishErrorRaised(new InsufficientPermissionException());
					} else {
						if (performanceRequest != null) {
							performanceRequest.setRequestId(adInfo.getRequestId());
							performanceRequest.setStatus(PerfReq.PerformanceStatus.OK);
						}
						publishAdLoaded(adInfo.getType());
						asyncTaskCallback.execute(adInfo);
					}
				} else if (adInfo.getStatus() == AdStatus.ERROR) {
					publishErrorRaised(new NoAdException(adInfo.getErrorText()));
				} else if (adInfo.getStatus() == AdStatus.NO_AD) {
					publishNoAd();
				}
			} else {
				publishNoAd();
			}
		} catch (Exception ignore) {
			return;
		} finally {
			if (performanceRequest != null)
				performanceRequest.stop();
		}
	}

	/**
	 * HTTP codes without a dedicated status, including other 4xx and 5xx codes, are recorded as a
	 * generic ERROR.
	 */
	private PerfReq.PerformanceStatus getPerformanceHttpStatus(int statusCode) {
		PerfReq.PerformanceStatus status;
		switch (statusCode) {
		case HttpURLConnection.HTTP_FORBIDDEN:
			status = PerfReq.PerformanceStatus.HTTP_FORBIDDEN;
			break;
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			status = PerfReq.PerformanceStatus.HTTP_BAD_GATEWAY;
			break;
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			status = PerfReq.PerformanceStatus.TIMEOUT;
			break;
		case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
			status = PerfReq.PerformanceStatus.HTTP_NOT_IMPLEMENTED;
			break;
		default:
			status = PerfReq.PerformanceStatus.ERROR;
		}
		return status;
	}

	/**
	 * Getter for the pause state
	 * 
	 * @return isPaused
	 */
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Set current user location
	 * 
	 * @param loc
	 *            Location of the user
	 */
	public void setCurrentUserLocation(Location loc) {
		urlHelper.setCurrentUserLocation(loc);
	}

	/**
	 * Set ad space controller for this manager
	 * 
	 * @param adSpaceController
	 *            controller to set
	 */
	public void setAdSpaceActionController(AdSpaceActionHandler adSpaceController) {
		this.adSpaceActionController = adSpaceController;
	}

	/**
	 * Getter for AdQueueHandler that stores AdInfo's
	 * 
	 * @return AdQueueHandler
	 */
	public AdQueueHandler getAdQueueHandler() {
		return adSpaceController.getQueueHandler();
	}

	/**
	 * Cleans AdManager (stops updates, clears queue)
	 */
	public void cleanUp() {
		try {
			// The listener is cleared first so that tasks being cancelled below cannot deliver
			// callbacks during teardown.
			adSpaceActionController = null;
			stopAdUpdate();
			if (prefetchAsyncTask != null && !prefetchAsyncTask.isCancelled())
				prefetchAsyncTask.cancel(true);
			if (runAsyncTask != null && !runAsyncTask.isCancelled())
				runAsyncTask.cancel(true);
			adSpaceController.getQueueHandler().clearQueue();
			clearExtraURLParameters();
			// Null clears the request cache without a site id, unlike reset, which passes the new
			// sid.
			urlHelper.clearRequestCache(null);
			disconnectHttpConnection();
			// Cleared last because the queue and URL steps above still go through this controller.
			// Any call needing it after cleanUp will fail.
			adSpaceController = null;
		} catch (Exception ex) {
			// Eat the exception
		}
	}

	/**
	 * Encodes the extra RFC 3986 characters in the query part of the url
	 * 
	 * @param urlParameterValue
	 * @return
	 */
	private String encodeRFC3986ExtraCharacters(String urlParameterValue) {
		String[] parameterizedUrl = urlParameterValue.split("[?]");
		String result = parameterizedUrl[0] + "?" + WSURLEncoder.encodeRFC3986ExtraCharacters(parameterizedUrl[1]);

		return result;
	}

	public void setAdSpaceWidthInDIP(int widthInPixels) {
		urlHelper.setAdSpaceWidthInDIP(widthInPixels);
	}

}
