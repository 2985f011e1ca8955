/*
 * Media ready states from nothing to everything loaded; toString yields the numeric value, so
 * SOMETHING gives "2".
 */
package com.bellemex.internal.views.avrpc;

public enum ReadyState {
    NOTHING(0),
    METADATA(1),
    SOMETHING(2),
    EVERYTHING(3);
    private int intValue;

    ReadyState(int value) {
        this.intValue = value;
    }

    // Serialized as its numeric value
    @Override
    public String toString() {
        return intValue + "";
    }
}
