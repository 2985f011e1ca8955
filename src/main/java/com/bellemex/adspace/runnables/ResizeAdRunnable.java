package com.bellemex.adspace.runnables;

import com.bellemex.adspace.AdSpaceController;

/**
 * A Runnable which resize the ad.
 *
 */
public class ResizeAdRunnable implements Runnable {

    /**
     * Resizes to explicit pixel values given by the caller rather than to the model's ad
     * dimension.
     */
    private AdSpaceController controller;
    private int targetWidth;
    private int targetHeight;

    /**
     * Constructor.
     *
     * @param controller   - The AdSpaceController.
     * @param targetWidth  - The target width.
     * @param targetHeight - The target height.
     */
    public ResizeAdRunnable(AdSpaceController controller, final int targetWidth, final int targetHeight) {
        this.controller = controller;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public void run() {
        controller.resizeAdLayouts(targetWidth, targetHeight);
        // Invalidation follows the resize so the new size is laid out and drawn.
        controller.invalidateAdLayouts();
    }
}
