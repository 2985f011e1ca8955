/*
 * Implements AdSpaceActionHandler by passing each callback to the matching method on the
 * controller. Run-ad, no-ad, loading, loaded, prefetch and error events each forward to one
 * controller call.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.AdInfo;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.internal.interfaces.AdSpaceActionHandler;

public class DefaultAdSpaceActionHandler implements AdSpaceActionHandler {

	private AdSpaceController adSpaceController;

	public DefaultAdSpaceActionHandler(AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
	}

	@Override
	public void onRunAd(AdInfo targetAdInfo) {
		// Hands the chosen ad to the controller's run callback.
		adSpaceController.runAdCallback(targetAdInfo);

	}

	@Override
	public void onNoAd() {
		adSpaceController.publishNoAdReceived();
	}

	@Override
	public void onAdLoading() {
		adSpaceController.publishAdLoading();
	}

	@Override
	public void onAdLoaded(AdInfo.AdType adType) {
		adSpaceController.publishAdLoaded(adType);
	}

	@Override
	public void onPrefetchAd(PrefetchStatus prefetchStatus) {
		adSpaceController.publishPrefetchAd(prefetchStatus);
	}

	@Override
	public void onErrorRaised(Object sender, ExceptionTypes exceptionType,
			String errorMsg, Exception ex) {
		// The sender is dropped; only the error type, message and exception reach the controller.
		adSpaceController.onError(exceptionType, errorMsg, ex);
	}

}
