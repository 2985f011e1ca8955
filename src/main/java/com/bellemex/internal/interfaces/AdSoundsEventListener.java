package com.bellemex.internal.interfaces;

import com.bellemex.AdSpace;

/**
 * Lets the app choose the ad end action just before the ad's script asks for it.
 */
public interface AdSoundsEventListener {

    /**
     * Receives the ad space whose script is about to request the end action.
     */
    void onPerformAdEndAction(AdSpace adSpace);
}
