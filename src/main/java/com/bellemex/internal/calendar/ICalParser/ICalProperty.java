/*
 * Immutable holder for one property's name, value and parameter map.
 */
package com.bellemex.internal.calendar.ICalParser;

import java.util.Map;

public class ICalProperty {
    private final String name;
    private final String value;
    private final Map<String,String> params;

    public ICalProperty(String name, String value, Map<String,String> params) {
        this.name = name;
        this.value = value;
        // An empty map is kept as null; a null map throws here.
        if (!params.isEmpty()) {
            this.params = params;
        } else {
            this.params = null;
        }
    }

    public String getValue() {
        return value;
    }
}
