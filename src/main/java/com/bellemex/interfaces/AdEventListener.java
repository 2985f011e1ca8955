/*
 * Declares the callbacks an AdSpace makes to the app as its ads load, show, switch and close; each
 * callback gets the AdSpace that sent it.
 */
package com.bellemex.interfaces;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.models.PrefetchStatus;

/**
 * The app's listener for the life of the ads in an AdSpace.
 */
public interface AdEventListener {

    void onAdLoading(AdSpace sender);

    void onAdLoaded(AdSpace sender, AdInfo.AdType adType);

    void onNoAdRecieved(AdSpace sender);

    void onPrefetchAd(AdSpace sender, PrefetchStatus prefetchStatus);

    void onAdPresenting(AdSpace sender, boolean animated, AdInfo.AdType adType);

    void onAdPresented(AdSpace sender, boolean animated, AdInfo.AdType adType);

    /**
     * When ads switch without animation, WSAdViewSwitchEventListener publishes dismissing before
     * presenting, then dismissed before presented.
     */
    void onAdDismissing(AdSpace sender, boolean animated, AdInfo.AdType adType);

    void onAdDismissed(AdSpace sender, boolean animated, AdInfo.AdType adType);

    void onAdClosing(AdSpace sender, AdInfo.AdType adType);

    void onAdClosed(AdSpace sender, AdInfo.AdType adType);
}
