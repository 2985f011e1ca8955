package com.bellemex.adspace.models;

/**
 * What the ad does when it ends: it is destroyed or collapsed.
 */
public enum AdEndAction {
    /**
     * The two ways an ad can end.
     */
    DESTROY,
    COLLAPSE
}
