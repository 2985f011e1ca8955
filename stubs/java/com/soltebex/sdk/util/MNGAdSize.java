// Stand-in for the house ad service's banner sizes (an ad service that cannot be had here), in dp.
package com.soltebex.sdk.util;

public class MNGAdSize {

    private final int width;
    private final int height;

    private MNGAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MNGAdSize getSolteBexHeight50Banner(int width) {
        return new MNGAdSize(width, 50);
    }

    public static MNGAdSize getSolteBexHeight90Banner(int width) {
        return new MNGAdSize(width, 90);
    }

    public static MNGAdSize getSolteBexSizeHeight250Rectangle() {
        return new MNGAdSize(300, 250);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
