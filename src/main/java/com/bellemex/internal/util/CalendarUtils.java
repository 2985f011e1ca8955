/*
 * Turns JSON calendar data into calendar values. buildCalendarEvent hands a JSON event to
 * ICalEvent. createEventRRule turns a recurrence object into an RRULE-style string, appending one
 * KEY=value; clause per non-blank field, and getWeekDays maps day numbers to two-letter weekday
 * codes. The enums pair event status and transparency with integer codes.
 */
package com.bellemex.internal.util;

import com.bellemex.internal.calendar.ICalParser.ICalEvent;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class CalendarUtils {
    public static final int MILLISECOND_MINUTE_CONVERSION_UNIT = 60000;
    private static final Map<Integer, String> weekDayMap = new HashMap<Integer, String>();
    private static final String FREQ = "FREQ";
    private static final String BYDAY = "BYDAY";
    private static final String BYMONTHDAY = "BYMONTHDAY";
    private static final String BYMONTH = "BYMONTH";
    private static final String BYYEARDAY = "BYYEARDAY";
    private static final String UNTIL = "UNTIL";

    public enum EventStatus {
        /**
         * TENTATIVE and PENDING share code 0, so getStatus cannot tell them apart.
         */
        TENTATIVE(0), PENDING(0), CONFIRMED(1), CANCELLED(2);

        private int status;

        private EventStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public enum EventTransparency {
        OPAQUE(0), TRANSPARENT(1);

        private int transparency;

        private EventTransparency(int transparency) {
            this.transparency = transparency;
        }
    }

    static {
        // Keys run from 1 for Monday to 7 for Sunday. Any other number has no entry, so
        // getWeekDays appends the text null for it.
        weekDayMap.put(1, "MO");
        weekDayMap.put(2, "TU");
        weekDayMap.put(3, "WE");
        weekDayMap.put(4, "TH");
        weekDayMap.put(5, "FR");
        weekDayMap.put(6, "SA");
        weekDayMap.put(7, "SU");
    }

    public static ICalEvent buildCalendarEvent(JSONObject jsonEvent) throws ParseException {

        return new ICalEvent(jsonEvent);
    }

    /**
     * Builds an upper-case RRULE string such as "FREQ=DAILY;INTERVAL=1;" from a JSON recurrence description.
     * Returns null if the input is blank or cannot be parsed.
     */
    public static String createEventRRule(String rRuleString) {
        String rRule = null;

        boolean isRecurrent = !StringUtils.isBlank(rRuleString);

        try {
            // If event is recurrent add recurrence rule
            if (isRecurrent) {
                // Each clause is added only when optString gives a non-blank value. For expires, a
                // trailing +hh:mm or -hh:mm offset after the time part is cut, then dashes, colons
                // and commas are removed and 00 is appended. INTERVAL=1 is always added last.
                StringBuilder recurrence = new StringBuilder();
                // A malformed string makes the JSONObject constructor throw; the catch below
                // leaves rRule null.
                JSONObject rRuleJsonObject = new JSONObject(rRuleString);

                //Frequency
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "frequency") ? FREQ + "=" + rRuleJsonObject.optString("frequency") + ";" : "");
                //weekday
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "daysInWeek") ? BYDAY + "=" + getWeekDays(rRuleJsonObject.optString("daysInWeek")) + ";" : "");
                //days Month
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "daysInMonth") ? BYMONTHDAY + "=" + rRuleJsonObject.optString("daysInMonth").replaceAll("[\\[\\]]", "") + ";" : "");
                //months Year
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "monthsInYear") ? BYMONTH + "=" + rRuleJsonObject.optString("monthsInYear").replaceAll("[\\[\\]]", "") + ";" : "");
                //daysYear
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "daysInYear") ? BYYEARDAY + "=" + rRuleJsonObject.optString("daysInYear").replaceAll("[\\[\\]]", "") + ";" : "");
                //expires
                recurrence.append(!fieldIsBlank(rRuleJsonObject, "expires") ? UNTIL + "=" + rRuleJsonObject.optString("expires").replaceAll("(T[\\d:]+)[+-][\\d:]+$", "$1").replaceAll("[-,:]", "") + "00;" : "");
                //interval default
                recurrence.append("INTERVAL=1;");
                // Example: {"frequency":"weekly","daysInWeek":[1,3]} gives
                // "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=1;".
                rRule = recurrence.toString().toUpperCase();
            }
        } catch (Exception e) {
        }
        // Null when the input is blank or any step above threw, including a non-numeric weekday
        // token.
        return rRule;
    }

    public static boolean fieldIsBlank(JSONObject rRuleJsonObject, String field) {
        // optString returns an empty string for a missing key, so absent and blank fields are
        // treated alike.
        return StringUtils.isBlank(rRuleJsonObject.optString(field));
    }

    public static String getWeekDays(String daysInWeek) {
        StringBuilder resultWeekDay = new StringBuilder();
        String weekDays = null;
        if (!StringUtils.isBlank(daysInWeek)) {
            // The delimiters are the characters [ , and ], so the array text "[1,3]" yields the
            // tokens 1 and 3.
            StringTokenizer tokens = new StringTokenizer(daysInWeek, "[,]");

            while (tokens.hasMoreTokens()) {
                resultWeekDay.append(weekDayMap.get(Integer.parseInt(tokens.nextToken())) + ",");
            }

            // Drops the comma left after the last weekday code.
            weekDays = resultWeekDay.toString().substring(0, resultWeekDay.toString().length() - 1);

        } else {
            // Blank input returns an empty string, not null.
            weekDays = resultWeekDay.toString();
        }
        return weekDays;
    }
}
