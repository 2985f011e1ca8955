package com.bellemex.internal.managers.tasks;

import com.bellemex.AdInfo;

/**
 * Callback task that queues the fetched ad and runs it
 */
public class RunAdCallbackAdTask extends AdTask {

	public RunAdCallbackAdTask(AdTaskContext adTaskContext) {
		super(adTaskContext);
	}

	@Override
	public void execute(final AdInfo adInfo) {
		// Queue first, then run, so onRunAd finds this ad in the queue.
		adManager.getAdQueueHandler().addElement(adInfo);
		adManager.onRunAd();
	}
}
