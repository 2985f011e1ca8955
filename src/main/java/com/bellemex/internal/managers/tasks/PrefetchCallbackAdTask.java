/*
 * Adds a prefetched ad to the ad queue and, for ads with media, tries to cache the media files,
 * then reports one PrefetchStatus through the ad manager. Media that is already cached, or is
 * newly inserted and downloaded, gives MEDIA_CACHED. Inaccessible storage or a failed insert gives
 * MEDIA_NOT_CACHED, and an ad without media gives NO_MEDIA. A WSException is published as it is,
 * and any other exception is published as an SDK error with its message.
 */
package com.bellemex.internal.managers.tasks;

import android.content.Context;

import com.bellemex.AdInfo;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.exception.WSException;
import com.bellemex.internal.managers.FileCacheManager;
import com.bellemex.internal.util.IOUtils;

/**
 * Queues a prefetched ad and caches its media files when possible.
 */
public class PrefetchCallbackAdTask extends AdTask {

	private Context context;
	private FileCacheManager fileCacheManager;

	public PrefetchCallbackAdTask(AdTaskContext adTaskContext) {
		super(adTaskContext);
		this.fileCacheManager = adTaskContext.getFileCacheManager();
		this.context = adTaskContext.getAdManagerContext();
	}

	public void execute(AdInfo adInfo) {
		try {
			adManager.getAdQueueHandler().addElement(adInfo);
			if (adInfo.hasMediaContent()) {
				if (!fileCacheManager.isCached(adInfo)) {
					// The && short-circuits, so insert is tried only when local storage is
					// accessible.
					if (IOUtils.isLocalStorageAccessible(context) && fileCacheManager.insert(adInfo)) {
						fileCacheManager.downloadMediaFiles(adInfo);
						adManager.publishPrefetchAd(PrefetchStatus.MEDIA_CACHED);
					} else {
						adManager.publishPrefetchAd(PrefetchStatus.MEDIA_NOT_CACHED);
					}
				} else {
					adManager.publishPrefetchAd(PrefetchStatus.MEDIA_CACHED);
				}
			} else {
				adManager.publishPrefetchAd(PrefetchStatus.NO_MEDIA);
			}
		} catch (WSException exp) {
			adManager.publishErrorRaised(exp);
		} catch (Exception exp) {
			adManager.publishErrorRaised(ExceptionTypes.SDK_ERROR, exp.getMessage(), exp);
		}
	}
}
