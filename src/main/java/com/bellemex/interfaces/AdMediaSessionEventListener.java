package com.bellemex.interfaces;

import com.bellemex.AdSpace;

/**
 * Listener to subscribe on video ad events. It is triggered for all kinds of media including interactive media
 * started by ooyala. For example watching a video on a splitad, background video, or a video on a full screen interstitial, for ooyala,
 * there're splashAd and bumper which are also fired.
 *
 * <pre>{@code
 *     AdMediaSessionEventListener listener = new AdMediaSessionEventListener() {
 *          &#064;Override
 *          public void onMediaSessionStarting(AdSpace adSpace) {
 *              AppLog.v(TAG, "Ad media session is starting;");
 *          }
 *
 *          &#064;Override
 *          public void onMediaSessionFinished(AdSpace adSpace) {
 *              AppLog.v(TAG, "Ad media session finished;");
 *          }
 *     };
 *     AdSpace adSpace = (AdSpace) findViewById(R.id.adspace);
 *     adSpace.subscribeToMediaSessionEvents(listener);
 *     }</pre>
 *
 */
public interface AdMediaSessionEventListener {

    /**
     * Fires before media playing is started.
     *
     */
    void onMediaSessionStarting(AdSpace sender);

    /**
     * Fires when the last media type finished playing.
     *
     */
    void onMediaSessionFinished(AdSpace sender);

}
