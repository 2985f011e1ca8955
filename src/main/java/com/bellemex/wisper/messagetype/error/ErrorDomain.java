package com.bellemex.wisper.messagetype.error;

/**
 * Where an error arose: in the remote object routing, or in Android code behind a method.
 */
public enum ErrorDomain {
    REMOTE_OBJECT(1),
    ANDROID(20);

    /**
     * The number written as "domain" in an error's JSON, e.g. 20 for ANDROID.
     */
    private final int code;

    ErrorDomain(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
