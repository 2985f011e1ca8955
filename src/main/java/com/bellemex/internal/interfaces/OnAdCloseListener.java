package com.bellemex.internal.interfaces;

/**
 * Told when the ad's close button is pressed.
 */
public interface OnAdCloseListener {

    /**
     * Takes no arguments, so the listener must know which ad it serves.
     */
    void onAdClose();
}
