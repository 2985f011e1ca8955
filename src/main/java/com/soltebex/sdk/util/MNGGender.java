package com.soltebex.sdk.util;

/**
 * The user's gender as ad requests carry it.
 */
public enum MNGGender {
    MALE("m"),
    FEMALE("f");

    /**
     * The letter sent in requests. There is no unknown value; a builder leaves its gender null
     * instead.
     */
    private final String mGender;

    MNGGender(String gender) {
        mGender = gender;
    }

    public String getGender() {
        return mGender;
    }
}
