package com.bellemex.adspace.models;

/**
 * Kind of media an ad plays.
 */
public enum MediaType {
    /**
     * Reported with each media start, stop and completion.
     */
    AUDIO,
    VIDEO
}
