package com.bellemex.internal.interfaces;

/**
 * Callbacks for media playback. onStart reports whether the player may be closed.
 */
public interface AdMediaPlayerListener {
    void onStart(boolean closeable);

    void onStop();

    void onComplete();
}
