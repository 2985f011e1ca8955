package com.soltebex.sdk.util;

/**
 * Where a click opens its page: in the app's web view, or in the browser.
 */
public enum MNGAdClickType {
    INAPP,
    BROWSER
}
