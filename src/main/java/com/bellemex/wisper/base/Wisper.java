package com.bellemex.wisper.base;

import com.bellemex.wisper.controller.RemoteObjectController;

/**
 * An object the ad's script can reach through a RemoteObjectController.
 */
public interface Wisper {

    /**
     * Called by the controller when it creates or adopts this object.
     */
    void setRemoteObjectController(RemoteObjectController remoteObjectController);

    /**
     * Called by the controller when the script releases this object or the controller is flushed.
     */
    void destruct();
}
