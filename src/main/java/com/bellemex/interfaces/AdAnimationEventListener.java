package com.bellemex.interfaces;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AnimationDirection;

/**
 * The app's listener for ad animations and size changes. Sizes and positions are in pixels.
 */
public interface AdAnimationEventListener {

    /**
     * Size comes before position here, the reverse of AdSpaceFrame's (left, top, width, height).
     */
    void onAnimatingIn(AdSpace sender, int width, int height, int x, int y);

    void onAnimatedIn(AdSpace sender, int width, int height, int x, int y);

    void onAnimatingOut(AdSpace sender, int width, int height, int x, int y);

    void onAnimatedOut(AdSpace sender, int width, int height, int x, int y);

    /**
     * The direction tells which way the ad grew.
     */
    void onAdExpanded(AdSpace sender, AnimationDirection direction, int width, int height);

    void onAdCollapsed(AdSpace sender, AnimationDirection direction, int width, int height);

    void onAdResized(AdSpace sender, int width, int height);
}
