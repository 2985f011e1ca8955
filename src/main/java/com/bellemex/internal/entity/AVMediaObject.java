package com.bellemex.internal.entity;

/**
 * Fields common to an ad's audio and video: source URL, name in the ad and autoplay flag.
 */
public abstract class AVMediaObject {

    private String src;
    private String name;
    private boolean autoPlay;

    public String getSrc() {
        return src;
    }

    /**
     * The setters are protected, so only subclasses and this package fill the fields; anyone may
     * read them.
     */
    protected void setSrc(String src) {
        this.src = src;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    protected void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
