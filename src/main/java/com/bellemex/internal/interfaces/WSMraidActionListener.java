package com.bellemex.internal.interfaces;

import com.bellemex.adspace.models.AnimationDirection;

/**
 * Told when an MRAID ad has resized, expanded or collapsed. Sizes are in pixels.
 */
public interface WSMraidActionListener {

    void onResized(int width, int height);

    /**
     * Resize carries no direction; expand and collapse also give the animation direction.
     */
    void onExpanded(AnimationDirection direction, int width, int height);

    void onCollapsed(AnimationDirection direction, int width, int height);
}
