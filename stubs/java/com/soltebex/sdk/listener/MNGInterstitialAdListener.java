// Stand-in for the house ad service's interstitial listener (an ad service that cannot be had here).
package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

public interface MNGInterstitialAdListener extends MNGAdListener {

    void onInterstitialDisplayed(MNGAd ad);

    void onInterstitialDismissed(MNGAd ad);
}
