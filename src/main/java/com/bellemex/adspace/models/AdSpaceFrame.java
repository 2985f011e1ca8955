/*
 * Holds an ad space's position and size and exports them as a map.
 */
package com.bellemex.adspace.models;

import java.util.HashMap;

/**
 * Position on screen and size of the ad space, in pixels. A size of 0 means "not known".
 */
public class AdSpaceFrame {

    private int left;
    private int top;
    private int width;
    private int height;

    public AdSpaceFrame(int left, int top, int width, int height) {
        // Uses the setters, so the constructor and later updates store values the same way.
        setOrigin(left, top);
        setSize(width, height);
    }

    public void setOrigin(int x, int y) {
        this.left = x;
        this.top = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Boxes the four ints under the keys x, y, width and height; a frame (10, 20, 320, 50) gives
     * {x=10, y=20, width=320, height=50}.
     */
    public HashMap<String, Number> asHashMap() {
        HashMap<String, Number> frame = new HashMap<String, Number>();
        frame.put("x", left);
        frame.put("y", top);
        frame.put("width", width);
        frame.put("height", height);
        return frame;
    }
}
