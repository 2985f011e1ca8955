/*
 * Fetches an ad ahead of need so that it is already in the ad queue when a run is requested. In
 * the background it checks queue capacity, marks the request as a prefetch through an extra URL
 * parameter, and requests the ad with a fresh performance request. It then passes the result, with
 * a PrefetchCallbackAdTask as the callback, to the ad manager. A full queue publishes a
 * QueueOverflowException instead.
 */
package com.bellemex.internal.managers.tasks;

import android.os.AsyncTask;

import com.bellemex.AdInfo;
import com.bellemex.exception.QueueOverflowException;
import com.bellemex.internal.entity.PerfReq;
import com.bellemex.internal.managers.AdManager;
import com.bellemex.internal.managers.AdUrlHelper;

/**
 * Prefetch AdTask, thread spawning here
 */
public class PrefetchAdTask extends AsyncTask<Void, Void, Void> {

    private final AdManager adManager;

    private final PrefetchCallbackAdTask prefetchTaskCallback;

    private AdTaskContext adTaskContext;


    public PrefetchAdTask(AdTaskContext adTaskContext) {
        this.adTaskContext = adTaskContext;
        this.adManager = adTaskContext.getAdManager();

        prefetchTaskCallback = new PrefetchCallbackAdTask(adTaskContext);
    }

    protected Void doInBackground(Void... params) {
        if (!adManager.getAdQueueHandler().isQueueFull()) {
            PerfReq perfReq = adTaskContext.getPerformanceMeasurer().getNewPerfRequest();

            adManager.setExtraURLParameter(AdUrlHelper.URL_PARAMETER_PREFETCH, String.valueOf(AdUrlHelper.URLPrefetchStatus.PREFETCH.getStatus()));

            AdInfo adInfo = adManager.requestAd(perfReq);

            // A cancel that arrives during the blocking request drops the result, so nothing is
            // queued or cached.
            if (!isCancelled()) {
                // The result is handed on from the worker thread here, not from onPostExecute as
                // RunAdTask does.
                adManager.processResultData(prefetchTaskCallback, adInfo, perfReq);
            }
        } else {
            adManager.publishErrorRaised(new QueueOverflowException());
        }
        return null;
    }
}
