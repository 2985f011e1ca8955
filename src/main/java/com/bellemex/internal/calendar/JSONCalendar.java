/*
 * Writes one event from a map supplied by the ad's script. Values are normalised to strings, start
 * and end are required and the text fields type-checked, then an ICalEvent built from the map is
 * validated and handed to storeEvent, which relies on a calendar set through setCalendar
 * beforehand.
 */
package com.bellemex.internal.calendar;

import com.bellemex.internal.calendar.ICalParser.ICalEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes one event given by the ad's script as a map with MRAID's calendar keys (description,
 * summary, location, start, end, reminder, recurrence).
 */
public class JSONCalendar extends WSCalendar {

    @Override
    public long createCalendar(Object calendarSource) throws WSCalendarException {
        if (!(calendarSource instanceof Map)) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.INVALID_CALENDAR_DATATYPE, "JSON");
        }
        Map<String, Object> source = new HashMap<String, Object>();
        // Keys become strings and numbers become whole-number strings, so a start of 1.7E12 given
        // as a Double arrives as "1700000000000" and any fraction is truncated.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) calendarSource).entrySet()) {
            Object value = entry.getValue();
            // Dates and reminders may come as numbers of milliseconds.
            source.put(String.valueOf(entry.getKey()), value instanceof Number ? String.valueOf(((Number) value).longValue()) : value);
        }
        for (String key : new String[]{"start", "end"}) {
            if (!(source.get(key) instanceof String)) {
                throw new WSCalendarException(WSCalendarException.ErrorCode.INVALID_LONG, key);
            }
        }
        for (String key : new String[]{"description", "summary", "location"}) {
            if (source.get(key) != null && !(source.get(key) instanceof String)) {
                throw new WSCalendarException(WSCalendarException.ErrorCode.INAVLID_STRING, key);
            }
        }
        ICalEvent event = new ICalEvent(new JSONObject(source));
        // The map passed the type checks, yet a false status or a missing start date from the
        // built event is still reported as an invalid start.
        if (!event.getStatus() || event.getStartDate() == null) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.INVALID_LONG, "start");
        }
        if (event.getEndDate() == null) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.INVALID_LONG, "end");
        }
        // The calendar's presence is checked only after the input is validated, so bad input is
        // reported first.
        if (!adCalendar.hasCalendar()) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
        }
        return storeEvent(event);
    }
}
