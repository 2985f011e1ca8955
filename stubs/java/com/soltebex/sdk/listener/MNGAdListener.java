// Stand-in for the house ad service's ad listener (an ad service that cannot be had here).
package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

public interface MNGAdListener {

    void onAdLoaded(MNGAd ad);

    void onError(MNGAd ad, Exception exception);

    void onAdClicked(MNGAd ad);
}
