package com.bellemex.wisper.controller;

import com.bellemex.wisper.messagetype.AbstractMessage;

/**
 * Where a RemoteObjectController's messages come from and go to.
 */
public interface GatewayCallback {

    void gatewayReceivedMessage(AbstractMessage messageReceived);

    /**
     * The controller calls this only on the main thread, with one message as JSON text.
     */
    void gatewayGeneratedMessage(String jsonEncodedMessage);
}
