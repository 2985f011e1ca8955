/*
 * Visibility flags for the video control elements, all true by default; RPCVideoController's show
 * setters write them before asking the video view to reapply them.
 */
package com.bellemex.internal.views.avrpc;

public class VideoControlPanel {

    public boolean showFullscreenButton = true;
    public boolean showControlsContainer = true;
    public boolean showCloseButton = true;
    public boolean showPlayPauseButton = true;
    public boolean showVideoTimeLabel = true;
    public boolean showBufferingIndicator = true;
    public boolean showProgressBar = true;
    public boolean showProviderTitle = true;
    public boolean showProviderIcon = true;

}
