/*
 * Callbacks through which an ad space learns each outcome of an ad request, from loading through
 * running, plus the no-ad case and errors with their cause.
 */
package com.bellemex.internal.interfaces;

import com.bellemex.AdInfo;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;

/**
 * What the AdManager reports back to its ad space.
 */
public interface AdSpaceActionHandler {

    void onRunAd(AdInfo adInfo);

    void onNoAd();

    void onAdLoading();

    void onAdLoaded(AdInfo.AdType adType);

    void onPrefetchAd(PrefetchStatus prefetchStatus);

    void onErrorRaised(Object sender, ExceptionTypes type, String message, Exception exception);
}
