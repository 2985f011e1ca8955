package com.bellemex.exception;

/**
 * Kinds of errors reported to AdErrorEventListener. The name is also the action sent to MRAID.
 */
public enum ExceptionTypes {
    /**
     * Names are sent as they stand, so renaming a constant changes what MRAID receives.
     */
    SDK_ERROR,
    JSON_PARSE_ERROR,
    CONNECTION_LIMIT_ERROR,
    PERMISSIONS_ERROR,
    MEDIA_ERROR,
    NETWORK_ERROR,
    NO_AD_ERROR
}
