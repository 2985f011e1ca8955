package com.bellemex.wisper.classrepresentation;

import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Request;

/**
 * Code run for a method instead of the named Java method. It answers the request itself, now or
 * later. The instance is null for static methods and constructors.
 */
public interface CallBlock {

    /**
     * The controller sends no answer after this returns, so the block must perform the request's
     * response block itself. A runtime exception thrown here reaches the script as an error.
     */
    void perform(RemoteObjectController remoteObjectController, WisperClassInstance instance, RPCClassMethod method, Request request);
}
