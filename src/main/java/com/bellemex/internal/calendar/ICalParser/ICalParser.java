/*
 * Turns iCalendar text into an ICal holding VERSION, PRODID and each top-level event, to-do,
 * journal or free/busy block with its properties and alarms. parseICal unfolds the text, then
 * walks its lines with a stack of open BEGIN types, sending each property to the open alarm, the
 * current top-level block or the calendar itself. The helpers split every line at its first
 * unquoted colon into name, parameters and value.
 */
package com.bellemex.internal.calendar.ICalParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads iCalendar (RFC 5545) text: events, to-dos, journals and free/busy entries with their
 * alarms. Time zone definitions are skipped.
 */
public class ICalParser {

    public ICal parseICal(String text) throws ICalParseException {
        if (text == null || text.trim().isEmpty()) {
            throw new ICalParseException("Empty calendar");
        }
        // Unfolding: a line break followed by a space or tab continues the line.
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("\n[ \t]", "").split("\n");
        ICal ical = new ICal();
        // Open BEGIN types, innermost on top; its size is the depth, so 1 means directly in
        // VCALENDAR and 2 directly in a top-level block.
        Deque<String> open = new ArrayDeque<String>();
        Map<String, List<ICalProperty>> component = null;
        Map<String, List<ICalProperty>> alarm = null;
        List<ICalAlarm> alarms = null;
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            ICalProperty property = null;
            String name = parseName(line);
            // Splitting at the first unquoted colon keeps later colons: "SUMMARY:Call at 10:30"
            // gives "Call at 10:30".
            String value = line.substring(valueStart(line) + 1);
            if (name.equals("begin")) {
                String type = value.trim().toUpperCase();
                // Whenever nothing is open, the next BEGIN must be VCALENDAR.
                if (open.isEmpty() && !type.equals("VCALENDAR")) {
                    throw new ICalParseException("No VCALENDAR");
                }
                open.push(type);
                // Components are collected only at depth 2; an alarm gets its own map only while
                // such a component is open, at any depth below it.
                if (open.size() == 2 && isComponent(type)) {
                    component = new HashMap<String, List<ICalProperty>>();
                    alarms = new ArrayList<ICalAlarm>();
                } else if (type.equals("VALARM") && component != null) {
                    alarm = new HashMap<String, List<ICalProperty>>();
                }
                continue;
            }
            if (name.equals("end")) {
                String type = value.trim().toUpperCase();
                // END must match the innermost open BEGIN, compared in upper case.
                if (open.isEmpty() || !open.pop().equals(type)) {
                    throw new ICalParseException("Unbalanced END:" + type);
                }
                if (type.equals("VALARM") && alarm != null) {
                    // Only the first TRIGGER counts; an alarm without one is dropped, and a
                    // malformed TRIGGER ends the whole parse with ICalParseException.
                    List<ICalProperty> trigger = alarm.get("trigger");
                    if (trigger != null) {
                        alarms.add(new ICalAlarm(trigger.get(0).getValue()));
                    }
                    alarm = null;
                } else if (open.size() == 1 && component != null) {
                    // The leading V is cut from the type, so a closing VEVENT is added as EVENT.
                    ical.add(type.substring(1), component, alarms);
                    component = null;
                }
                continue;
            }
            if (open.isEmpty()) {
                throw new ICalParseException("Content outside VCALENDAR");
            }
            property = new ICalProperty(name, unescape(value), parseParams(line));
            // Outside an alarm, properties count only at depth 2, so lines of other blocks nested
            // in a component are dropped; at depth 1 only VERSION and PRODID are kept.
            Map<String, List<ICalProperty>> target = alarm != null ? alarm : component;
            if (target != null && (alarm != null || open.size() == 2)) {
                if (!target.containsKey(name)) {
                    target.put(name, new ArrayList<ICalProperty>());
                }
                target.get(name).add(property);
            } else if (open.size() == 1 && name.equals("version")) {
                ical.setVersion(property);
            } else if (open.size() == 1 && name.equals("prodid")) {
                ical.setProdid(property);
            }
        }
        if (!open.isEmpty()) {
            throw new ICalParseException("Unbalanced BEGIN:" + open.peek());
        }
        return ical;
    }

    private static boolean isComponent(String type) {
        return type.equals("VEVENT") || type.equals("VTODO") || type.equals("VJOURNAL") || type.equals("VFREEBUSY");
    }

    /**
     * The index of the ':' that ends the name and parameters; one inside quotes does not count.
     */
    private static int valueStart(String line) throws ICalParseException {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        throw new ICalParseException("No value in line: " + line);
    }

    private static String parseName(String line) throws ICalParseException {
        String head = line.substring(0, valueStart(line));
        int semicolon = head.indexOf(';');
        // "DTSTART;TZID=X:..." gives "dtstart": the text before the first semicolon, trimmed and
        // lowercased.
        return (semicolon >= 0 ? head.substring(0, semicolon) : head).trim().toLowerCase();
    }

    private static Map<String, String> parseParams(String line) throws ICalParseException {
        Map<String, String> params = new HashMap<String, String>();
        String[] parts = line.substring(0, valueStart(line)).split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                // Names are lowercased and quotes stripped from values; a part without '=', or
                // starting with it, is skipped, and a repeated name keeps the last value.
                params.put(parts[i].substring(0, eq).toLowerCase(), parts[i].substring(eq + 1).replace("\"", ""));
            }
        }
        return params;
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash makes the next character literal, except n or N, which becomes a line
            // break; a lone backslash at the end is kept.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
