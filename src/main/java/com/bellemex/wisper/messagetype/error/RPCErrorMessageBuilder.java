/*
 * Builds an RPCErrorMessage. Domain and code are fixed when the builder is made, while identifier
 * and message stay null unless withId or withMessage sets them; each chained call returns the same
 * builder.
 */
package com.bellemex.wisper.messagetype.error;

public class RPCErrorMessageBuilder {

    private final ErrorDomain domain;
    private final int code;
    private Object identifier;
    private String message;

    public RPCErrorMessageBuilder(ErrorDomain domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    public RPCErrorMessageBuilder withId(Object identifier) {
        this.identifier = identifier;
        return this;
    }

    public RPCErrorMessageBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public RPCErrorMessage build() {
        return new RPCErrorMessage(identifier, domain, code, message);
    }
}
