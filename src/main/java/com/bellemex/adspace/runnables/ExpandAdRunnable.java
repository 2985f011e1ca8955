/*
 * Expands the ad space to the expanded width and height stored in the model, with an optional
 * animation. It then notifies listeners and pauses ad updates; CollapseAdRunnable later resumes
 * them.
 */
package com.bellemex.adspace.runnables;

import android.view.animation.Animation;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.entity.AdDimensionObject;

public class ExpandAdRunnable implements Runnable {
    private AdSpaceController controller;

    public ExpandAdRunnable(AdSpaceController controller) {
        this.controller = controller;
    }

    /**
     * Expands the ad to its expanded width and height.
     */
    @Override
    public void run() {
        AdAnimationObject adAnimation = controller.model().getAdAnimation();

        // The animation is optional; without one the layouts still jump to the expanded size
        // below.
        if (adAnimation != null && adAnimation.getExpandAnimation() != null) {
            Animation expandAnimation = adAnimation.getExpandAnimation();
            controller.getAdSpace().startAnimation(expandAnimation);
        }

        final AdDimensionObject adDimension = controller.model().getAdDimension();

        // The expanded width and height are passed separately, while CollapseAdRunnable passes the
        // whole dimension object.
        controller.resizeAdLayouts(adDimension.getExpandedAdWidth(), adDimension.getExpandedAdHeight());
        controller.invalidateAdLayouts();
        controller.publishAdExpanded(controller.model().getAdBehaviour().getExpandDirection(),
                adDimension.getExpandedAdWidth(),
                adDimension.getExpandedAdHeight());
        // Ad updates stay paused until something calls resumeAdUpdate.
        controller.pauseAdUpdate();
    }
}
