package com.bellemex.wisper.base;

import com.bellemex.wisper.controller.RemoteObjectController;

/**
 * Base of the remote classes that offer only static methods.
 */
public class WisperObject implements Wisper {

    /**
     * Set when the controller registers the instance; null before that.
     */
    protected RemoteObjectController remoteObjectController;

    public WisperObject() {
    }

    @Override
    public void setRemoteObjectController(RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
    }

    /**
     * Does nothing here; by the time this runs, the controller has already dropped the instance
     * from its map.
     */
    @Override
    public void destruct() {
    }
}
