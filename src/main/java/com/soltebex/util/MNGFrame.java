package com.soltebex.util;

/**
 * The size of the slot a banner is asked for, in dp.
 */
public class MNGFrame {

    /**
     * Not checked: a zero or negative size is passed on as given.
     */
    private final int mWidth;
    private final int mHeight;

    public MNGFrame(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
