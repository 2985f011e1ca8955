/*
 * The controller refuses writes to READ_ONLY properties; writes to READ_WRITE ones reach their
 * setter.
 */
package com.bellemex.wisper.classrepresentation;

public enum RPCClassPropertyMode {
    READ_ONLY,
    READ_WRITE
}
