package com.bellemex.internal.interfaces;

/**
 * Callbacks for media playback. onStart reports whether the media plays from the cache.
 */
public interface AdMediaPlayerListener {
    void onStart(boolean playingFromCache);

    void onStop();

    void onComplete();
}
