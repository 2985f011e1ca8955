package com.bellemex.adspace.runnables;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.entity.AdDimensionObject;

/**
 * Returns the ad to its default size and restarts ad updates paused by an expand.
 */
public class CollapseAdRunnable implements Runnable {
    private AdSpaceController controller;

    public CollapseAdRunnable(AdSpaceController controller) {
        this.controller = controller;
    }

    /**
     * Shrinks the ad back to its default size.
     */
    @Override
    public void run() {
        AdAnimationObject adAnimation = controller.model().getAdAnimation();
        AdDimensionObject adDimension = controller.model().getAdDimension();

        //check if there is animation
        if (adAnimation != null && adAnimation.getCollapseAnimation() != null) {
            //animate the ad view switcher since here is the AdWebView and its animation set
            controller.getParentAdViewSwitcher().startAnimation(adAnimation.getCollapseAnimation());
        }

        //resize the layouts to the ad's dimension
        controller.resizeAdLayouts(adDimension);
        controller.invalidateAdLayouts();
        controller.publishAdCollapsed(controller.model().getAdBehaviour().getCollapsedDirection(),
                adDimension.getDefaultAdWidth(),
                adDimension.getDefaultAdHeight());
        // Pairs with pauseAdUpdate in ExpandAdRunnable.
        controller.resumeAdUpdate();
    }
}
