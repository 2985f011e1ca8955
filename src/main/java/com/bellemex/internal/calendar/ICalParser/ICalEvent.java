package com.bellemex.internal.calendar.ICalParser;

import com.bellemex.internal.mraid.WSMraid;
import com.bellemex.internal.util.CalendarUtils;
import com.bellemex.internal.util.DateParser;
import com.bellemex.internal.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ICalEvent {

	private String description;

	private String 	action;

	private String 	summary;

	private Date startDate;

	private Date endDate;

	private String location;

	private String 	recurrenceRule;

	List<ICalAlarm> alarms;

	private boolean status;

	/**
	 * A null object, or a blank start or end, leaves every field null and status false, which
	 * callers can test through getStatus.
	 */
	public ICalEvent(JSONObject jsonEvent) {
		if (jsonEvent != null ) {
			
			String start = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.START));
			String end = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.END));
			
			if (StringUtils.isBlank(start) || StringUtils.isBlank(end)) {
				return;
			} 
			
			startDate = DateParser.parse(start);
			endDate = DateParser.parse(end);
			
			location = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.LOCATION));
			
			summary = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.SUMMARY));
			
			description = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.DESCRIPTION));
			
			status = true;
			
			recurrenceRule = CalendarUtils.createEventRRule(jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.RECURRENCE)));
			
			String reminderValue = jsonEvent.optString(WSMraid.getCalendarEventParametersName(WSMraid.CALENDAR_EVENT_PARAMETERS.REMINDER));
			
			if (!StringUtils.isBlank(reminderValue)) {
				alarms = new ArrayList<ICalAlarm>();
				// An integer reminder is in milliseconds; integer division truncates to whole
				// minutes, so 90000 gives 1 minute and anything under 60000 gives 0.
				if (StringUtils.isInteger(reminderValue)) {
					// reminder value is given in milliseconds
					int minutesBefore = Integer.parseInt(reminderValue) / CalendarUtils.MILLISECOND_MINUTE_CONVERSION_UNIT;
					alarms.add(new ICalAlarm(minutesBefore));
				} else if (DateParser.parse(reminderValue) != null) {
					alarms.add(new ICalAlarm(DateParser.parse(reminderValue), startDate));
				}
			}
		}
	}

	/**
	 * Text fields default to empty strings; the dates have no default and throw instead.
	 */
	public ICalEvent(Map<String, List<ICalProperty>> event) throws ParseException{

		description = get(event, "description", "");

		action = get(event, "action", "");

		summary = get(event, "summary", "");

		location = get(event, "location", "");

		
		// The .ics rule is already in the calendar provider's RRULE form.
		recurrenceRule = get(event, "rrule", "");
		
		status = true;

		// Gets the event start date
		startDate = getDate(event, "dtstart");

		// Gets the event end date
		endDate = getDate(event, "dtend");
	}

	/**
	 * Gets the first value of a property from the event map
	 * and if the property does not exist returns the default value
	 * 
	 * @param event the event map
	 * @param key the key of the object
	 * @param def the default value
	 * @return the string object if exists, otherwise returns the default value
	 */
	private String get(Map<String, List<ICalProperty>> event, String key, String def){
		if(	event.get(key) == null ||
				event.get(key).isEmpty()){
			return def;
		} else {
			// Only the first value is used when a property repeats.
			return event.get(key).get(0).getValue();
		}
	}
	/**
	 * Gets a Time element from the event map
	 * @param events the event map
	 * @param key the key of the object
	 * @return the parsed date
	 * @throws ParseException if the date is missing or malformed
	 */
	private Date getDate(Map<String, List<ICalProperty>> events, String key) throws ParseException{
		
		// A property whose value is literally "INVALID" is treated the same as a missing one.
		String dateAsString = get(events, key, "INVALID");
		
		if(dateAsString.equals("INVALID")) {
			throw new ParseException("Invalid date on the ICS file", 0);
		}
		
		// UTC (20240101T093000Z), local (20240101T093000) and date-only (20240101) forms.
		Date dateTime = DateParser.parse(dateAsString);
		if (dateTime == null) {
			throw new ParseException("Invalid date on the ICS file", 0);
		}
		return dateTime;
	}


	/*
	 * GETTERS
	 */

	public String getDescription() {
		return description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getSummary() {
		return summary;
	}

	public String getLocation() {
		return location;
	}

	public String getRecurrenceRule() {
		return recurrenceRule;
	}

	public List<ICalAlarm> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<ICalAlarm> alarms) {
		this.alarms = alarms;
	}

	public boolean getStatus() {
		return status;
	}
}
