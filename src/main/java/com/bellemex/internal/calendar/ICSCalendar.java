/*
 * Imports an ICS file from a URL into the device calendar through the BaseCalendar adCalendar
 * inherited from WSCalendar. createCalendar downloads on the calling thread, parses the text, then
 * stores each event and its alarms, turning every failure into a WSCalendarException with its own
 * ErrorCode. The fields calendar, eventInfo and eventId are filled in that order and read by the
 * helpers, and eventId ends as the id of the last event stored.
 */
package com.bellemex.internal.calendar;

import com.bellemex.exception.NetworkException;
import com.bellemex.internal.calendar.ICalParser.ICal;
import com.bellemex.internal.calendar.ICalParser.ICalAlarm;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;
import com.bellemex.internal.calendar.ICalParser.ICalParseException;
import com.bellemex.internal.calendar.ICalParser.ICalParser;
import com.bellemex.internal.managers.HttpManager;
import com.bellemex.internal.util.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ICSCalendar extends WSCalendar {

    private final String userAgent;
    private HttpManager httpManager;
    private ICal calendar;
    private EventInfo eventInfo;
    private Long eventId;

    public ICSCalendar(HttpManager httpManager, String userAgent) {
        this.httpManager = httpManager;
        this.userAgent = userAgent;
    }

    @Override
    public long createCalendar(Object calendarSource) throws WSCalendarException {
        // A non-String source fails the cast and is reported as INVALID_CALENDAR_DATATYPE, whose
        // message reads "Argument is not a valid ICS url object."
        String url = convertCalendarSourceToString(calendarSource);
        try {
            InputStream in = fetchCalendar(url);
            calendar = getCalendar(in);
            storeCalendarEvent();
            // adCalendar.addEvent returns a primitive long, so eventId is null here only when the
            // calendar had no events.
            if (eventId == null) {
                throw new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
            }
            return eventId;
        } catch (FileNotFoundException e) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.FILE_NOT_FOUND, url);
        } catch (IOException e) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.IO_EXCEPTION);
        } catch (NetworkException e) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.NETWORK_EXCEPTION);
        } catch (ICalParseException e) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.ICS_PARSING_EXP);
        }
    }

    private InputStream fetchCalendar(String calendarUrl) throws NetworkException, IOException{
        return getDownloadStream(calendarUrl);
    }

    private ICal getCalendar(InputStream is) throws ICalParseException {
        try {
            String s = IOUtils.convertInputStreamToString(is);
            ICalParser p = new ICalParser();
            return p.parseICal(s);
        } catch (IOException e) {
            throw new ICalParseException();
        }
    }

    private InputStream getDownloadStream(String serverUrl) throws IOException, NetworkException {
        return httpManager.getResponseStream(serverUrl, userAgent);
    }

    private String convertCalendarSourceToString(Object calendarSource) throws WSCalendarException {
        try {
            return (String) calendarSource;
        } catch (ClassCastException e) {
            throw new WSCalendarException(WSCalendarException.ErrorCode.INVALID_CALENDAR_DATATYPE, "ICS url");
        }
    }

    private void storeCalendarEvent() throws WSCalendarException {
        List<ICalEvent> events = calendar.getEvents();
        for (ICalEvent event : events) {
            eventInfo = new ICSEventInfo(event);
            eventId = addEvent();
            // Events without a start date get no reminders, since alarm triggers are measured from
            // it.
            if(eventId != null && eventInfo.startDate != null)
                addReminder(event);
        }
    }

    private Long addEvent() throws WSCalendarException {
        return adCalendar.addEvent(adCalendar.calendarId, eventInfo);
    }

    private void addReminder(ICalEvent event) throws WSCalendarException {
        // Existing reminders on the event are cleared before one reminder is added per alarm.
        adCalendar.deleteReminders(eventId);
        List<ICalAlarm> alarms = event.getAlarms();
        for (ICalAlarm alarm : alarms) {
            long minutes = alarm.getTriggerDurationInMinutes(event.getStartDate());
            // A zero result counts as failure and aborts the rest of the alarms and events with
            // CALENDAR_REMINDER_ADD_FAIL.
            if(adCalendar.addReminder(eventId, minutes) == 0)
                throw new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_REMINDER_ADD_FAIL);
        }
    }
}
