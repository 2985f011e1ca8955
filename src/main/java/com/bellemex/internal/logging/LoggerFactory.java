/*
 * Makes a new, uncached Logger on each call, named by the class's full binary name and set to the
 * default TRACE level.
 */
package com.bellemex.internal.logging;

public class LoggerFactory {

    public static Logger getLogger(Class clazz) {
        return new Logger(clazz.getName());
    }
}
