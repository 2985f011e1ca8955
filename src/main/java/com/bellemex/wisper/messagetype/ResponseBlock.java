package com.bellemex.wisper.messagetype;

import com.bellemex.wisper.messagetype.error.RPCErrorMessage;

/**
 * Sends the answer to a request: the error when there is one, else the response.
 */
public interface ResponseBlock {

    /**
     * Only one of the two is meant to carry the outcome; a non-null error means the request
     * failed.
     */
    void perform(Response response, RPCErrorMessage error);
}
