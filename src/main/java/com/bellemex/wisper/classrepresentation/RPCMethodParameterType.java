package com.bellemex.wisper.classrepresentation;

/**
 * How a value from the script is handed to Java. INSTANCE values are instance ids, handed on as
 * the object they name.
 */
public enum RPCMethodParameterType {
    /**
     * Only INSTANCE changes conversion; for the rest the Java parameter type decides.
     */
    STRING,
    NUMBER,
    BOOLEAN,
    HASHMAP,
    ARRAY,
    INSTANCE
}
