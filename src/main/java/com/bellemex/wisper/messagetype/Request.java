/*
 * Holds one incoming call: its identifier, method name, arguments and the callback that delivers
 * its answer. It can turn itself back into JSON. createResponse starts a Response with the same
 * identifier, which is how an answer is matched to its call.
 */
package com.bellemex.wisper.messagetype;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A call from the script: {"id": ..., "method": ..., "params": [...]}. The params are already
 * Java values.
 */
public class Request extends AbstractMessage {

    private final Object identifier;
    private final String methodName;
    private final Object[] params;
    private final ResponseBlock responseBlock;

    public Request(Object identifier, String methodName, Object[] params, ResponseBlock responseBlock) {
        this.identifier = identifier;
        this.methodName = methodName;
        this.params = params;
        this.responseBlock = responseBlock;
    }

    public Response createResponse() {
        return new Response(this);
    }

    public Object getIdentifier() {
        return identifier;
    }

    public Object[] getParams() {
        return params;
    }

    public ResponseBlock getResponseBlock() {
        return responseBlock;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Arrays.asList wraps the params array as a list without copying it, and that list goes
        // through toJsonValue as the "params" value. The identifier goes through toJsonValue too,
        // while the method name is put as is.
        return new JSONObject().put("id", toJsonValue(identifier)).put("method", methodName)
                .put("params", toJsonValue(Arrays.asList(params)));
    }
}
