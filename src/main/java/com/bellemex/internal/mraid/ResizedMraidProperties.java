/*
 * Holds one MRAID resize request as plain values, and the constructor swaps each missing field for
 * its default so readers never meet a null.
 */
package com.bellemex.internal.mraid;

/**
 * MRAID resize properties; what the ad leaves out is 0, "top-right" and not off screen.
 */
class ResizedMraidProperties {

    final int width;
    final int height;
    final String closePosition;
    final int offsetX;
    final int offsetY;
    final boolean offScreen;

    ResizedMraidProperties(Integer width, Integer height, String closePosition, Integer offsetX, Integer offsetY, Boolean allowOffScreen) {
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
        this.closePosition = closePosition != null ? closePosition : "top-right";
        this.offsetX = offsetX != null ? offsetX : 0;
        this.offsetY = offsetY != null ? offsetY : 0;
        // Null and false both give false, so offScreen is true only when the ad passed true;
        // unboxing a null Boolean directly would throw.
        this.offScreen = allowOffScreen != null && allowOffScreen;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
