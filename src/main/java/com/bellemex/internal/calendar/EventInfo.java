package com.bellemex.internal.calendar;

import java.util.Date;

/**
 * An event as it is written to the calendar.
 */
public class EventInfo {

    String title;
    String description;
    String location;
    Date startDate;
    Date endDate;
    /**
     * Recurrence rule. When it is not empty, the event is stored with a duration instead of an
     * end.
     */
    String rrule;
}
