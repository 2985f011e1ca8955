/*
 * Base for device calendar back ends: subclasses supply the primitives that add an event, add or
 * clear its reminders and locate a calendar, and storeCalendarEvents drives them to copy every
 * event of a parsed ICS calendar into the calendar named by calendarId.
 */
package com.bellemex.internal.calendar;

import android.content.Context;
import android.net.Uri;

import com.bellemex.internal.calendar.ICalParser.ICal;
import com.bellemex.internal.calendar.ICalParser.ICalAlarm;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;

import java.util.List;

public abstract class BaseCalendar {

	private static final int MILLISECOND_MINUTE_CONVERSION_UNIT = 60 * 1000;
	
	protected Context context;
	/**
	 * Stays null until a subclass assigns it; hasCalendar reads this null check as whether a
	 * target calendar exists.
	 */
	protected Long calendarId;	
	
	public boolean hasCalendar() {
		return (calendarId != null);
	}

	protected void storeCalendarEvents(ICal calendar) throws WSCalendarException{
		List<ICalEvent> events = calendar.getEvents();
		for (ICalEvent event : events) {
			EventInfo eventInfo = new ICSEventInfo(event);
			long eventID = addEvent(calendarId, eventInfo);
			// Reminders need a start date because each alarm's trigger is turned into minutes
			// relative to it; events without one are stored with their reminders left untouched.
			if(event.getStartDate() != null){
				deleteReminders(eventID);
				List<ICalAlarm> alarms = event.getAlarms();
				for (ICalAlarm alarm : alarms) {
					long minutes = alarm.getTriggerDurationInMinutes(event
							.getStartDate());
					addReminder(eventID, minutes );
				}
			}
		}
	}
	
	protected abstract long addEvent(Long calendarId, EventInfo eventInfo);
	
	protected abstract long addReminder(Long eventId, long reminderInterval);
	
	protected abstract void deleteReminders(Long eventId);
	
	protected abstract Uri getCalendarBaseUri();

	protected abstract Long getCalendarId(Uri baseCalendarUri);
	
}
