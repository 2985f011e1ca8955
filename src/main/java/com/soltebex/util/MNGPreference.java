package com.soltebex.util;

import android.location.Location;

/**
 * What the app knows of its user, for ad targeting. An age of -1 is unknown.
 */
public class MNGPreference {

    /**
     * Separate from com.soltebex.sdk.util.MNGGender, which has no unknown value.
     */
    public enum MNGGender {
        MNGGenderUnknown,
        MNGGenderMale,
        MNGGenderFemale
    }

    private MNGGender mGender = MNGGender.MNGGenderUnknown;
    private int mAge = -1;
    /**
     * Null until set, meaning no location is known.
     */
    private Location mLocation;

    public MNGGender getGender() {
        return mGender;
    }

    public void setGender(MNGGender gender) {
        mGender = gender;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        // No range check: any int is stored, and only -1 means unknown.
        mAge = age;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }
}
