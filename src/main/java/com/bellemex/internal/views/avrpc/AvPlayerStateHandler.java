/*
 * Relays the start, completion and stop of a media item to an optional AdMediaEventListener,
 * tagged with the ad space, and opens or closes the media session on the AdMediaSessionHandler
 * around those events.
 */
package com.bellemex.internal.views.avrpc;

import com.bellemex.AdSpace;
import com.bellemex.adspace.handlers.AdMediaSessionHandler;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.interfaces.AdMediaEventListener;

public class AvPlayerStateHandler {

    private AdSpace adSpace;
    private AdMediaEventListener adEventListener;
    private AdMediaSessionHandler adMediaSessionHandler;


    public AvPlayerStateHandler(AdSpace adSpace, AdMediaSessionHandler adMediaSessionHandler) {
        this.adSpace = adSpace;
        this.adMediaSessionHandler = adMediaSessionHandler;
    }


    public void setAdMediaEventListener(AdMediaEventListener listener) {
        adEventListener = listener;
    }

    public void onMediaStarting(MediaType media) {
        // The session opens before the listener hears of the start.
        adMediaSessionHandler.startMediaSession();
        if (adEventListener != null) {
            adEventListener.onMediaStarting(adSpace, media);
        }
    }

    public void onMediaCompleted(MediaType media) {
        if (adEventListener != null) {
            adEventListener.onMediaCompleted(adSpace, media);
        }
        // The session closes only after the listener has been told, both here and on stop.
        adMediaSessionHandler.finishMediaSession();
    }

    public void onMediaStopped(MediaType media) {
        if (adEventListener != null) {
            adEventListener.onMediaStopped(adSpace, media);
        }
        adMediaSessionHandler.finishMediaSession();
    }


}
