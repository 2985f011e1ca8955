package com.bellemex.internal.calendar.ICalParser;

/**
 * The text is not an iCalendar file this parser can read.
 */
public class ICalParseException extends Exception {

    /**
     * Used when no more specific message is given.
     */
    public ICalParseException() {
        super("Not a valid iCalendar file");
    }

    public ICalParseException(String message) {
        super(message);
    }
}
