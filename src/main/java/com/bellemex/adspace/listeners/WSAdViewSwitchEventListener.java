package com.bellemex.adspace.listeners;

import com.bellemex.adspace.AdSpaceController;

/**
 * Publishes the dismissing and presenting of ads that the view switcher switches without
 * animation, which the animation listeners publish otherwise.
 */
public class WSAdViewSwitchEventListener {

    private final AdSpaceController controller;

    public WSAdViewSwitchEventListener(AdSpaceController controller) {
        this.controller = controller;
    }

    public void onAdViewSwitching() {
        // The old ad's dismissing is published before the new ad's presenting. The finished pair
        // below keeps the same order.
        controller.publishAdDismissing();
        controller.publishAdPresenting();
    }

    public void onAdViewSwitched() {
        controller.publishAdDismissed();
        controller.publishAdPresented();
    }
}
