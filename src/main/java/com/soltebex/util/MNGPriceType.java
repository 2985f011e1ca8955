package com.soltebex.util;

/**
 * Price of the app a native ad promotes.
 */
public enum MNGPriceType {
    /**
     * The only constant, so no price kind can be told apart yet.
     */
    MNGPriceTypeUnknown
}
