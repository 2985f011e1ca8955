package com.bellemex.adspace.models;

/**
 * Whether an ad request may start or one is already running.
 */
public enum RunTaskState {
    /**
     * Which state lets a new ad request start.
     */
    READY,
    IN_PROGRESS
}
