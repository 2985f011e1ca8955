/*
 * Bundles an ad's layout settings, which are width, height, shadow colour and shadow size, all
 * kept as strings, plus an auto-scale flag, and sets them once through the constructor.
 */
package com.bellemex.internal.entity;

public class AdLayoutObject {
    private String width;
    private String height;
    private String shadowColor;
    private String shadowSize;
    /**
     * The false initializer never survives construction, because the constructor always overwrites
     * it with its argument.
     */
    private boolean autoScale = false;

    /**
     * Every value goes through a setter, but all of them except setAutoScale are private, so after
     * construction only the auto-scale flag can change.
     */
    public AdLayoutObject(String width, String height,
                          String shadowColor, String shadowSize, boolean autoScale) {
        setWidth(width);
        setHeight(height);
        setShadowColor(shadowColor);
        setShadowSize(shadowSize);
        setAutoScale(autoScale);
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

    private void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    private void setShadowSize(String shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setAutoScale(boolean enable) {
        this.autoScale = enable;
    }

    public boolean isAutoScaleEnabled() {
        return autoScale;
    }
}
