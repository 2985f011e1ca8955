package com.bellemex.internal.calendar;

import com.bellemex.internal.calendar.ICalParser.ICalEvent;

/**
 * A parsed event as it is written to the calendar; its summary is the title.
 */
public class ICSEventInfo extends EventInfo {

    public ICSEventInfo(ICalEvent event) {
        // Every field is copied as returned, with no checks. A missing start or end makes
        // ModernCalendar refuse the event.
        title = event.getSummary();
        description = event.getDescription();
        location = event.getLocation();
        startDate = event.getStartDate();
        endDate = event.getEndDate();
        rrule = event.getRecurrenceRule();
    }
}
