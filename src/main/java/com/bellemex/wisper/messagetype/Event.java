package com.bellemex.wisper.messagetype;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the script. A class event is {"method": "class!", "params": [name, value]}; an
 * instance event is {"method": "class:!", "params": [instance id, name, value]}.
 */
public class Event extends AbstractMessage {

    private final String className;
    private final String instanceIdentifier;
    private final String name;
    private final Object value;

    /**
     * Package-private: events are made through RPCEventBuilder, which ensures a class and a name
     * are set.
     */
    Event(String className, String instanceIdentifier, String name, Object value) {
        this.className = className;
        this.instanceIdentifier = instanceIdentifier;
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray params = new JSONArray();
        // The instance id goes first; a class event has none.
        if (instanceIdentifier != null) {
            params.put(instanceIdentifier);
        }
        params.put(name).put(toJsonValue(value));
        // Example: class "wisp.test", id "3", name "x" and value 1 give {"method": "wisp.test:!",
        // "params": ["3", "x", 1]}.
        return new JSONObject().put("method", className + (instanceIdentifier != null ? ":!" : "!")).put("params", params);
    }
}
