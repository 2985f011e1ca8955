/*
 * Captures the video's source, name, flags and size. When run, it replaces the controller's media
 * handler with a fresh AdVideoMediaHandler that plays that video.
 */
package com.bellemex.adspace.runnables;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.handlers.AdVideoMediaHandler;

/**
 * Plays an ad's video in the ad space's video player, stopping any other media first.
 */
public class VideoRunnable implements Runnable {

    private final AdSpaceController controller;
    private final String src;
    private final String videoName;
    private final boolean isClosable;
    private final boolean isMaximized;
    private final int width;
    private final int height;

    public VideoRunnable(AdSpaceController controller, String src, String videoName, boolean isClosable,
                         boolean isMaximized, int width, int height) {
        this.controller = controller;
        this.src = src;
        this.videoName = videoName;
        this.isClosable = isClosable;
        this.isMaximized = isMaximized;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Resets the previous handler before a new one replaces it.
        controller.resetMediaHandler();
        AdVideoMediaHandler mediaHandler = new AdVideoMediaHandler(controller);
        // Registered before play is called, so the controller already refers to this handler while
        // it plays.
        controller.setMediaHandler(mediaHandler);
        mediaHandler.play(src, videoName, isClosable, isMaximized, width, height);
    }
}
