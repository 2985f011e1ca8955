package com.bellemex.internal.views.avrpc;

import java.util.Locale;

/**
 * States of an RPC media player, sent to the ad's script in lower case ("playing").
 */
public enum PlayerState {
    WAITING,
    BUFFERING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOPPED,
    FINISHED,
    CLOSED,
    ERROR;

    @Override
    public String toString() {
        // Locale.US keeps lower-casing the same on every device, whatever its language.
        return name().toLowerCase(Locale.US);
    }
}
