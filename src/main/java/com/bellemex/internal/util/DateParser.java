package com.bellemex.internal.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates ads give: ISO 8601 (W3C, as MRAID uses), iCalendar's basic form, or
 * milliseconds since the epoch.
 */
public class DateParser {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd",
            "yyyyMMdd'T'HHmmssZ", "yyyyMMdd'T'HHmmss", "yyyyMMdd"};

    /**
     * @return the date, or null when the text is none of the known forms
     */
    public static Date parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String value = text.trim();
        // Ten or more digits are read as epoch milliseconds; an 8-digit basic date like yyyyMMdd
        // stays below that.
        if (value.matches("\\d{10,}")) {
            return new Date(Long.parseLong(value));
        }
        // "Z" and "+hh:mm" become "+0000" and "+hhmm", the form SimpleDateFormat's Z reads.
        value = value.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over.
            format.setLenient(false);
            // A value ending in "+0000" is tried only against patterns that read a zone.
            if (!pattern.endsWith("Z") && value.endsWith("+0000")) {
                continue;
            }
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // The whole text must be used; a date part followed by unread text does not count.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
