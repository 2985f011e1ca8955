/*
 * Checks ICalParser and DateParser on hand-written text: a full calendar reads to one event with
 * unfolded, unescaped values and alarm offsets, malformed calendars raise ICalParseException, and
 * one instant written in several date forms parses to the same Date.
 */
package com.bellemex.internal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bellemex.internal.calendar.ICalParser.ICal;
import com.bellemex.internal.calendar.ICalParser.ICalAlarm;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;
import com.bellemex.internal.calendar.ICalParser.ICalParseException;
import com.bellemex.internal.calendar.ICalParser.ICalParser;
import com.bellemex.internal.util.DateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The rules the calendar ads rest on: reading iCalendar text, alarms and dates. */
@RunWith(RobolectricTestRunner.class)
public class ICalParserTest {

    @Test
    public void foldedEscapedLinesAndAlarmsAreReadAndTimeZonesSkipped() throws Exception {
        // The SUMMARY continues on a line that starts with two spaces; removing the single folding
        // space keeps the second one, giving Long title.
        ICal ical = new ICalParser().parseICal("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
                + "BEGIN:VTIMEZONE\r\nTZID:Europe/Paris\r\nBEGIN:STANDARD\r\nDTSTART:19701025T030000\r\nEND:STANDARD\r\nEND:VTIMEZONE\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY;LANGUAGE=en:Long\r\n  title\r\nDESCRIPTION:a\\, b\\nc\\;d\r\n"
                + "DTSTART;TZID=\"Europe/Paris\":20300105T100000\r\nDTEND;VALUE=DATE:20300106\r\n"
                + "BEGIN:VALARM\r\nTRIGGER:-P1DT1H30M\r\nEND:VALARM\r\nBEGIN:VALARM\r\nTRIGGER:PT5M\r\nEND:VALARM\r\n"
                + "END:VEVENT\r\nBEGIN:VTODO\r\nSUMMARY:not an event\r\nDTSTART:20300101T000000\r\nDTEND:20300101T000000\r\nEND:VTODO\r\n"
                + "END:VCALENDAR\r\n");
        // The VTIMEZONE and VTODO blocks are passed over, so only the VEVENT counts, even though
        // the VTODO has its own dates.
        assertEquals(1, ical.getEvents().size());
        ICalEvent event = ical.getEvents().get(0);
        assertEquals("Long title", event.getSummary());
        assertEquals("a, b\nc;d", event.getDescription());
        // A VALUE=DATE end is read as midnight of that day in the default zone, as this
        // GregorianCalendar is.
        assertEquals(new GregorianCalendar(2030, Calendar.JANUARY, 6).getTime(), event.getEndDate());
        assertEquals(2, event.getAlarms().size());
        // -P1DT1H30M lies before the start by 1440 + 60 + 30 = 1530 minutes.
        assertEquals(1530, event.getAlarms().get(0).getTriggerDurationInMinutes(event.getStartDate()));
        // An alarm after the start rings at it.
        assertEquals(0, event.getAlarms().get(1).getTriggerDurationInMinutes(event.getStartDate()));
    }

    @Test
    public void whatIsNotACalendarIsRefused() {
        // The texts are, in order: empty, an event outside a calendar, an unclosed event, a line
        // without a colon, and an alarm trigger that is no duration.
        for (String text : new String[]{"", "BEGIN:VEVENT\nEND:VEVENT\n", "BEGIN:VCALENDAR\nBEGIN:VEVENT\nEND:VCALENDAR\n",
                "BEGIN:VCALENDAR\nno value here\nEND:VCALENDAR\n", "BEGIN:VCALENDAR\nBEGIN:VEVENT\nBEGIN:VALARM\nTRIGGER:soon\nEND:VALARM\nEND:VEVENT\nEND:VCALENDAR\n"}) {
            try {
                new ICalParser().parseICal(text);
                fail("Accepted: " + text);
            } catch (ICalParseException expected) {
                // refused
            }
        }
    }

    @Test
    public void datesInTheFormsAdsGive() {
        // This is 2030-01-05T10:00:00Z; each form below, whatever its offset or layout, must come
        // back as exactly this instant.
        Date expected = new Date(1893837600000L);
        assertEquals(expected, DateParser.parse("2030-01-05T10:00:00Z"));
        assertEquals(expected, DateParser.parse("2030-01-05T11:00+01:00"));
        assertEquals(expected, DateParser.parse("2030-01-05T10:00:00.000+0000"));
        assertEquals(expected, DateParser.parse("20300105T100000Z"));
        assertEquals(expected, DateParser.parse("1893837600000"));
        TimeZone zone = TimeZone.getDefault();
        // A bare date is read in the default zone, so it is pinned to UTC here and restored in
        // finally; UTC midnight lies 36,000,000 ms, ten hours, before expected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(new Date(1893801600000L), DateParser.parse("2030-01-05"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertNull(DateParser.parse("next friday"));
        // Month 13 gives null rather than rolling over into the next year.
        assertNull(DateParser.parse("2030-13-45"));
        // The alarm instant is 900,000 ms before expected, which is 15 minutes.
        assertEquals(15, new ICalAlarm(new Date(1893836700000L), expected).getTriggerDurationInMinutes(expected));
    }
}
