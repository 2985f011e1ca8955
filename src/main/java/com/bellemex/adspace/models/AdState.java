package com.bellemex.adspace.models;

/**
 * State the ad space reports to its media players.
 */
public enum AdState {
    /**
     * The states reported to media players.
     */
    UNDEFINED,
    PAUSED,
    RESUMED
}
