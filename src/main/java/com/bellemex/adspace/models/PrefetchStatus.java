package com.bellemex.adspace.models;

/**
 * Outcome of a prefetch for the ad's media files.
 */
public enum PrefetchStatus {
    /**
     * One of these is reported with each prefetch.
     */
    MEDIA_CACHED,
    MEDIA_NOT_CACHED,
    NO_MEDIA
}
