/*
 * A video media item that adds full-screen, width, height and closable settings to the source,
 * name and autoplay values inherited from AVMediaObject. Its single constructor fixes all of these
 * values.
 */
package com.bellemex.internal.entity;

public class VideoObject extends AVMediaObject {

    private boolean fullScreen;
    private String width;
    private String height;
    private boolean closable;

    /**
     * Width and height are stored as the strings given. The four video-specific setters are
     * private, so those fields are written only by this constructor.
     */
    public VideoObject(String src, boolean fullScreen, String width, String height,
                       boolean closable, boolean autoPlay, String name) {
        setSrc(src);
        setFullScreen(fullScreen);
        setWidth(width);
        setHeight(height);
        setClosable(closable);
        setAutoPlay(autoPlay);
        setName(name);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public String getWidth() {
        return width;
    }

    private void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    private void setHeight(String height) {
        this.height = height;
    }

    public boolean isClosable() {
        return closable;
    }

    private void setClosable(boolean closable) {
        this.closable = closable;
    }
}
