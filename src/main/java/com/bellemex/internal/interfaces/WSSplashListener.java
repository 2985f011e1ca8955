package com.bellemex.internal.interfaces;

/**
 * Told when the splash dialog closes.
 */
public interface WSSplashListener {

    /**
     * Two calls let a listener act at the start and the end of closing.
     */
    void onSplashClosing();

    void onSplashClosed();
}
