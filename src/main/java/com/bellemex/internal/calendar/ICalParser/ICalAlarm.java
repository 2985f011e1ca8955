package com.bellemex.internal.calendar.ICalParser;

import com.bellemex.internal.util.CalendarUtils;
import com.bellemex.internal.util.DateParser;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reminder of an event: a number of minutes before its start, or a fixed time.
 */
public class ICalAlarm {

    /**
     * Matches an iCalendar duration: optional sign, weeks, days and a time part. A bare "P" also
     * matches and means zero.
     */
    private static final Pattern DURATION = Pattern.compile(
            "([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    private long minutesBefore;
    private Date alarmTime;

    public ICalAlarm(int minutesBefore) {
        // The sign is dropped, so -15 and 15 both mean 15 minutes before the start.
        this.minutesBefore = Math.abs(minutesBefore);
    }

    public ICalAlarm(Date alarmTime, Date eventStart) {
        this.alarmTime = alarmTime;
    }

    /**
     * @param trigger an iCalendar TRIGGER value: a duration such as "-PT15M", or a date-time
     * @throws ICalParseException when it is neither
     */
    public ICalAlarm(String trigger) throws ICalParseException {
        Matcher m = DURATION.matcher(trigger.trim());
        if (m.matches()) {
            // Seconds below a full minute are dropped. For example, "-P1DT2H30M90S" gives 1440 +
            // 120 + 30 + 1 = 1591 minutes.
            long minutes = part(m, 2) * 7 * 24 * 60 + part(m, 3) * 24 * 60 + part(m, 4) * 60 + part(m, 5) + part(m, 6) / 60;
            // An alarm after the start cannot be a reminder: it rings at the start.
            minutesBefore = "+".equals(m.group(1)) || m.group(1) == null ? 0 : minutes;
        } else {
            // Anything that is not a duration is tried as a date-time. A null result means it is
            // neither.
            alarmTime = DateParser.parse(trigger.trim());
            if (alarmTime == null) {
                throw new ICalParseException("Invalid alarm trigger: " + trigger);
            }
        }
    }

    private static long part(Matcher m, int group) {
        // An absent group counts as 0. Digits too long for a long make parseLong throw
        // NumberFormatException.
        return m.group(group) != null ? Long.parseLong(m.group(group)) : 0;
    }

    /**
     * @return minutes between the alarm and the event's start, never negative
     */
    public long getTriggerDurationInMinutes(Date eventStart) {
        // A duration alarm keeps its own minutes. The event start is only used for a fixed-time
        // alarm.
        if (alarmTime == null) {
            return minutesBefore;
        }
        if (eventStart == null) {
            return 0;
        }
        // Whole minutes before the start. For example, an alarm at 09:45 for a 10:00 start gives
        // 15; an alarm after the start gives 0.
        return Math.max(0, (eventStart.getTime() - alarmTime.getTime()) / CalendarUtils.MILLISECOND_MINUTE_CONVERSION_UNIT);
    }
}
