/*
 * Gets an ad to run. In the background it first asks an AdQueueTTLHandler, wrapped around the ad
 * queue, for a queued ad. Only when that returns null does it request a new ad, using a fresh
 * performance request and the prefetch URL parameter set to DIRECT. onPostExecute then passes the
 * ad, with a RunAdCallbackAdTask as the callback, to the ad manager unless the task was cancelled.
 */
package com.bellemex.internal.managers.tasks;

import android.os.AsyncTask;

import com.bellemex.AdInfo;
import com.bellemex.adspace.handlers.AdQueueTTLHandler;
import com.bellemex.internal.entity.PerfReq;
import com.bellemex.internal.managers.AdManager;
import com.bellemex.internal.managers.AdUrlHelper;
import com.bellemex.internal.managers.PerformanceMeasurementManager;

/**
 * RunAdTask takes a queued ad or requests a new one, then hands the result to the run callback
 */
public class RunAdTask extends AsyncTask<Void, Void, AdInfo> {

    private AdManager adManager;
    private PerformanceMeasurementManager performanceMeasurer;
    private AdQueueTTLHandler adQueueTTLHandler;
    private AdTask runTaskCallback;
    /**
     * Stays null when the ad came from the queue, so processResultData then receives a null
     * performance request.
     */
    PerfReq perfReq;

    public RunAdTask(AdTaskContext adTaskContext) {

        adManager = adTaskContext.getAdManager();
        performanceMeasurer = adTaskContext.getPerformanceMeasurer();
        adQueueTTLHandler = new AdQueueTTLHandler(adManager.getAdQueueHandler());
        runTaskCallback = new RunAdCallbackAdTask(adTaskContext);
    }

    @Override
    protected AdInfo doInBackground(final Void... params) {
        AdInfo adInfo = adQueueTTLHandler.getAdInfo();
        if (adInfo == null) {
            perfReq = performanceMeasurer.getNewPerfRequest();
            adManager.setExtraURLParameter(AdUrlHelper.URL_PARAMETER_PREFETCH, String.valueOf(AdUrlHelper.URLPrefetchStatus.DIRECT.getStatus()));
            adInfo = adManager.requestAd(perfReq);
        }
        return adInfo;
    }

    protected void onPostExecute(final AdInfo adInfo) {
        if (!isCancelled()) {
            adManager.processResultData(runTaskCallback, adInfo, perfReq);

        }

    }
}
