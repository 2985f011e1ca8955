/*
 * Carries the answer to one Request: the identifier is taken from that request at construction,
 * and the result stays null until setResult is called.
 */
package com.bellemex.wisper.messagetype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a request: {"id": ..., "result": ...}.
 */
public class Response extends AbstractMessage {

    private final Object identifier;
    private Object result;

    public Response(Request request) {
        this.identifier = request.getIdentifier();
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", toJsonValue(identifier)).put("result", toJsonValue(result));
    }
}
