package com.bellemex.internal.calendar;

import com.bellemex.internal.calendar.ICalParser.ICalAlarm;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;

/**
 * A source of calendar events (an .ics file, the script's JSON) written to a calendar.
 */
public abstract class WSCalendar {

    /**
     * Set through setCalendar before createCalendar is called; subclasses use it without a null
     * check.
     */
    protected BaseCalendar adCalendar;

    public void setCalendar(BaseCalendar calendar) {
        this.adCalendar = calendar;
    }

    /**
     * Writes the source's events.
     *
     * @return the id of the (last) event written
     */
    public abstract long createCalendar(Object calendarSource) throws WSCalendarException;

    /**
     * Writes the event and its reminders.
     *
     * @return the event's id
     */
    protected long storeEvent(ICalEvent event) throws WSCalendarException {
        // The event is written first, because its reminders need its id.
        long eventId = adCalendar.addEvent(adCalendar.calendarId, new ICSEventInfo(event));
        if (eventId == 0) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
        }
        if (event.getAlarms() != null) {
            for (ICalAlarm alarm : event.getAlarms()) {
                // Fixed-time alarms are measured from this event's start. A failed reminder
                // throws, and the event already written stays.
                if (adCalendar.addReminder(eventId, alarm.getTriggerDurationInMinutes(event.getStartDate())) == 0) {
                    throw new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_REMINDER_ADD_FAIL);
                }
            }
        }
        return eventId;
    }
}
