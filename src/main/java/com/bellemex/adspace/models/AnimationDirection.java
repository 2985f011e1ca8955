package com.bellemex.adspace.models;

/**
 * Direction in which an ad expands or collapses.
 */
public enum AnimationDirection {
    /**
     * In AdAnimationController only UP pivots expand and collapse at the bottom edge.
     */
    UP,
    DOWN,
    FULLSCREEN
}
