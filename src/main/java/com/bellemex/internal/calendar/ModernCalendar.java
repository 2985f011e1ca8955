/*
 * Adapts BaseCalendar to the Android calendar provider. The target calendar id is looked up once
 * at construction, and events, reminders and reminder deletions are then written through the
 * content resolver. Every provider failure is caught, so callers learn of it only through a 0 id,
 * a null calendar id or nothing at all.
 */
package com.bellemex.internal.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * The device's calendar, through CalendarContract: events go to the first visible calendar the
 * user may write to.
 */
public class ModernCalendar extends BaseCalendar {

    public ModernCalendar(Context context) {
        this.context = context;
        // Resolved once: a calendar added or a permission granted later is not seen by this
        // instance.
        this.calendarId = getCalendarId(getCalendarBaseUri());
    }

    @Override
    protected Uri getCalendarBaseUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    @Override
    protected Long getCalendarId(Uri baseCalendarUri) {
        Cursor cursor = null;
        try {
            // Only visible calendars the user may at least contribute to; with no sort order, the
            // provider's first matching row wins, and null means none matched.
            cursor = context.getContentResolver().query(baseCalendarUri, new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null;
        } catch (RuntimeException e) {
            // No calendar provider, or no permission to read it.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return the new event's id, or 0 when it could not be written
     */
    @Override
    protected long addEvent(Long calendarId, EventInfo eventInfo) {
        // Without a calendar or either date nothing is inserted, and 0 tells storeEvent the write
        // failed.
        if (calendarId == null || eventInfo.startDate == null || eventInfo.endDate == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, eventInfo.title);
        values.put(CalendarContract.Events.DESCRIPTION, eventInfo.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, eventInfo.location);
        values.put(CalendarContract.Events.DTSTART, eventInfo.startDate.getTime());
        // Start and end are absolute milliseconds; the event's zone is the device's current
        // default.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        if (eventInfo.rrule != null && !eventInfo.rrule.isEmpty()) {
            // A recurring event has a duration instead of an end.
            values.put(CalendarContract.Events.RRULE, eventInfo.rrule);
            // The provider takes a DURATION rather than DTEND for recurring events; milliseconds
            // become whole seconds, so a 90-minute event gives "P5400S".
            values.put(CalendarContract.Events.DURATION, "P" + (eventInfo.endDate.getTime() - eventInfo.startDate.getTime()) / 1000 + "S");
        } else {
            values.put(CalendarContract.Events.DTEND, eventInfo.endDate.getTime());
        }
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            // The new row's id is the numeric last segment of the returned URI.
            return uri != null ? ContentUris.parseId(uri) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * @return the reminder's id, or 0 when it could not be written
     */
    @Override
    protected long addReminder(Long eventId, long reminderMinutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        // Each reminder uses the alert method and fires reminderMinutes before the event's start.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            return uri != null ? ContentUris.parseId(uri) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void deleteReminders(Long eventId) {
        try {
            // Removes every reminder of the event in one call; failures are swallowed.
            context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        } catch (RuntimeException e) {
            // Nothing to delete where the provider refuses.
        }
    }
}
