/*
 * Converts between Java values and org.json values for every message. Subclasses supply toJson,
 * and toJsonString renders that as a single string. On the way out, toJsonValue walks maps, lists,
 * arrays and nested messages recursively. On the way in, fromJsonValue turns JSON objects and
 * arrays back into HashMaps and ArrayLists, so the controller deals only in plain Java
 * collections.
 */
package com.bellemex.wisper.messagetype;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A message between the ad's script and the SDK, sent as one JSON object.
 */
public abstract class AbstractMessage {

    public abstract JSONObject toJson() throws JSONException;

    public String toJsonString() throws JSONException {
        return toJson().toString();
    }

    /**
     * Java to JSON: maps, lists, arrays and messages nest; enums and other objects become their
     * text; null becomes JSON null.
     */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        // Checked first, so a message nested inside a result becomes its own JSON object.
        if (value instanceof AbstractMessage) {
            return ((AbstractMessage) value).toJson();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text; a key of 5, for example, becomes "5".
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Covers primitive arrays too, through reflection: int[]{1, 2} gives [1, 2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        // Values that org.json holds directly pass unchanged, including JSON objects and arrays
        // that are already built.
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Fallback for anything else, such as an enum, which goes out as its toString text.
        return value.toString();
    }

    /**
     * JSON to Java: objects become HashMaps, arrays ArrayLists, JSON null null.
     */
    public static Object fromJsonValue(Object value) throws JSONException {
        // Both Java null and JSON null become null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // Strings, booleans and numbers come back exactly as org.json parsed them.
        return value;
    }
}
