/*
 * Collects an event's class map name, name, value and optional instance id, then builds either a
 * static or an instance Event. Each setter returns the builder for chaining, and both build
 * methods share one check that a class and a name are present.
 */
package com.bellemex.wisper.messagetype;

import org.json.JSONException;

public class RPCEventBuilder {

    private String instanceIdentifier;
    private String className;
    private String name;
    private Object value;

    public RPCEventBuilder withInstanceIdentifier(String instanceIdentifier) {
        this.instanceIdentifier = instanceIdentifier;
        return this;
    }

    /**
     * @param className map name of the class the event is about
     */
    public RPCEventBuilder withMethodName(String className) {
        this.className = className;
        return this;
    }

    public RPCEventBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public RPCEventBuilder withValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * @throws JSONException when the event has no class or name
     */
    public Event buildStaticEvent() throws JSONException {
        // Any instance id set earlier is ignored here.
        return build(null);
    }

    public Event buildInstanceEvent() throws JSONException {
        return build(instanceIdentifier);
    }

    private Event build(String instance) throws JSONException {
        // The value may stay null; it then goes out as JSON null.
        if (className == null || name == null) {
            throw new JSONException("An event needs a class and a name");
        }
        return new Event(className, instance, name, value);
    }
}
