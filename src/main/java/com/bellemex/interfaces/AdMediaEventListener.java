package com.bellemex.interfaces;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.MediaType;

/**
 *
 * @deprecated Listener to subscribe on video ad events.
 *
 *             <pre>
 * {@code
 * AdMediaEventListener listener = new AdMediaEventListener() {
 * &#064;Override
 *  public void onMediaStarting(AdSpace adSpace, MediaType mediaType) {
 *      AppLog.v(TAG, "Media started type: " + mediaType.name());
 *  }
 *
 * &#064;Override
 *  public void onMediaStopped(AdSpace adSpace, MediaType mediaType) {
 *      AppLog.v(TAG, "Media stopped type: " + mediaType.name());
 *  }
 *
 * &#064;Override
 *  public void onMediaCompleted(AdSpace adSpace, MediaType mediaType) {
 *      AppLog.v(TAG, "Media complete type: " + mediaType.name());
 *  }
 * };
 *
 * AdSpace adSpace = (AdSpace) findViewById(R.id.adspace);
 * adSpace.subscribeToMediaEvents(listener);
 * }
 * </pre>
 */
@Deprecated
public interface AdMediaEventListener {

    /**
     * @deprecated
     *
     * Fires before media playing is started.
     *
     * @param sender
     * @param mediaType defines video type: 'inlineVideo', 'backgroundVideo', 'interstitialVideo' or 'video'(in case of regular video ad)
     */
    @Deprecated
    void onMediaStarting(AdSpace sender, MediaType mediaType);

    /**
     * @deprecated
     *
     * Fires if media playing was stopped, e.g. if user collapsed the ad.
     *
     * @param sender
     * @param mediaType defines media type: 'inlineVideo', 'backgroundVideo', 'interstitialVideo' or 'video'(in case of regular video ad)
     */
    @Deprecated
    void onMediaStopped(AdSpace sender, MediaType mediaType);

    /**
     * @deprecated
     *
     * Fires if media playing was finished.
     *
     * @param sender
     * @param mediaType defines video type: 'inlineVideo', 'backgroundVideo', 'interstitialVideo' or 'video'(in case of regular video ad)
     */
    @Deprecated
    void onMediaCompleted(AdSpace sender, MediaType mediaType);

}
