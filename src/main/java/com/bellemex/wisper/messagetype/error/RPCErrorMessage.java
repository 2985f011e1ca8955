/*
 * Describes a failed call as JSON, with the identifier at the top level and, nested under "error",
 * the domain's number, the error's own code and the message. The constructor is package-private,
 * so only code in this package, such as RPCErrorMessageBuilder, can make one.
 */
package com.bellemex.wisper.messagetype.error;

import com.bellemex.wisper.messagetype.AbstractMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed request: {"id": ..., "error": {"domain": ..., "code": ..., "message": ...}}.
 */
public class RPCErrorMessage extends AbstractMessage {

    private final Object identifier;
    private final ErrorDomain domain;
    private final int code;
    private final String message;

    RPCErrorMessage(Object identifier, ErrorDomain domain, int code, String message) {
        this.identifier = identifier;
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The domain is written as its number from getCode, for example 20 for ANDROID, not as its
        // enum name.
        JSONObject error = new JSONObject().put("domain", domain.getCode()).put("code", code)
                .put("message", toJsonValue(message));
        return new JSONObject().put("id", toJsonValue(identifier)).put("error", error);
    }
}
