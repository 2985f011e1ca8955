/*
 * Checks calendar ads end to end, with events written through an in-memory calendar provider.
 * setUp registers the provider, grants the calendar permissions, then runs and presents a calendar
 * ad and keeps its web view. One path is the tap on a calendar link, reported to the web view
 * client, that shows a confirmation dialog and writes the .ics file's events and reminders. The
 * other is the page's script adding events from an .ics address or from JSON, including the errors
 * it returns for bad input or missing permission.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.views.WSWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Calendar ads: from a link in the ad, and from the ad's script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CalendarAdTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        // The provider's onCreate clears the static lists, so each test starts with no events or
        // reminders.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        // The ad space is made only after the calendar permissions are granted.
        adSpace = host.addAdSpace("calendar", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        // The ad's own web view, whose client handles the taps below.
        webView = (WebView) AdSpaceHarness.child(adSpace, WSWebView.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The tap on the ad's calendar link, as the web view reports it. */
    private void tapCalendarLink(String ics) {
        String url = "http://adserver.example/*SDK%20Calendar%20" + host.engine.getBaseUrl() + "/media/" + ics
                + "%20" + host.engine.getBaseUrl() + "/click*/";
        // Calls the client directly, as the web view would on a tap.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static AlertDialog dialogSaying(String text) throws InterruptedException {
        runUntil("a dialog with " + text, () -> {
            // Reads the newest alert dialog on each poll and waits until it is showing a message
            // containing the text.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCalendarLinkWritesTheIcsEventsAndRemindersOnConfirmation() throws Exception {
        // The default zone is saved and restored in finally, so the Paris zone set here cannot
        // leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            writesTheIcsEventsAndReminders();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void writesTheIcsEventsAndReminders() throws Exception {
        tapCalendarLink("event.ics");
        AlertDialog confirm = dialogSaying("Product launch");
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("Demo day"));
        // Nothing is written until the positive button confirms.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("Event(s) added successfully.");

        // event.ics yields two events.
        assertEquals(2, CalendarProvider.EVENTS.size());
        assertEquals("Product launch", CalendarProvider.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals("The launch event, with a keynote", CalendarProvider.EVENTS.get(0).getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(CalendarProvider.CALENDAR_ID, (long) CalendarProvider.EVENTS.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
        // The first event lasts two hours.
        assertEquals(TimeUnit.HOURS.toMillis(2), CalendarProvider.EVENTS.get(0).getAsLong(CalendarContract.Events.DTEND)
                - CalendarProvider.EVENTS.get(0).getAsLong(CalendarContract.Events.DTSTART));
        // Demo day: at 09:00 UTC, weekly, four times.
        assertEquals(1893920400000L, (long) CalendarProvider.EVENTS.get(1).getAsLong(CalendarContract.Events.DTSTART));
        // The recurrence rule is stored as it stands.
        assertEquals("FREQ=WEEKLY;COUNT=4", CalendarProvider.EVENTS.get(1).getAsString(CalendarContract.Events.RRULE));
        assertEquals(1, CalendarProvider.REMINDERS.size());
        // The single reminder fires 15 minutes before.
        assertEquals(15, (int) CalendarProvider.REMINDERS.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        // The click address from the link was also requested from the engine.
        assertTrue(host.engine.getReceived().stream().anyMatch(r -> r.path.equals("/click")));
    }

    @Test
    public void anIcsThatDoesNotParseIsReported() throws Exception {
        tapCalendarLink("bad.ics");
        // A parse failure reaches the app as SDK_ERROR, and no event is written.
        awaitEvent(listener[0], "onFailedWithError SDK_ERROR");
        assertTrue(CalendarProvider.EVENTS.isEmpty());
    }

    @Test
    public void theScriptAddsEventsFromAnIcsAndFromJson() throws Exception {
        // call returns a JSONObject holding either a result string or an error object, as the
        // asserts below read them.
        PageScript script = new PageScript(webView);
        JSONObject fromIcs = script.call("wisp.ai.calendar.addEventFromICS", host.engine.getBaseUrl() + "/media/event.ics");
        assertEquals("Calendar event was successfully saved", fromIcs.getString("result"));
        assertEquals(2, CalendarProvider.EVENTS.size());

        JSONObject event = new JSONObject().put("summary", "Sale").put("description", "All week")
                .put("start", "2030-03-01T10:00+01:00").put("end", 1899000000000L).put("reminder", -900000);
        JSONObject fromJson = script.call("wisp.ai.calendar.addEvent", event);
        assertEquals("Calendar event was successfully saved", fromJson.getString("result"));
        assertEquals(3, CalendarProvider.EVENTS.size());
        // The numeric end is stored unchanged as DTEND.
        assertEquals(1899000000000L, (long) CalendarProvider.EVENTS.get(2).getAsLong(CalendarContract.Events.DTEND));
        assertEquals(15, (int) CalendarProvider.REMINDERS.get(CalendarProvider.REMINDERS.size() - 1).getAsInteger(CalendarContract.Reminders.MINUTES));

        // A start with no end is refused, with an error message that names "end".
        JSONObject missingEnd = script.call("wisp.ai.calendar.addEvent", new JSONObject().put("start", "2030-03-01"));
        assertTrue(missingEnd.getJSONObject("error").getString("message").contains("end"));
        // An empty .ics file is reported as an error too.
        assertTrue(script.call("wisp.ai.calendar.addEventFromICS", host.engine.getBaseUrl() + "/media/empty.ics").has("error"));

        // Without the calendar permission, the page is told that no event was added.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        assertTrue(script.call("wisp.ai.calendar.addEvent", event).has("error"));
        assertTrue(script.call("wisp.ai.calendar.addEventFromICS", host.engine.getBaseUrl() + "/media/event.ics").has("error"));
        // Neither refused call wrote an event, so the count stays at three.
        assertEquals(3, CalendarProvider.EVENTS.size());
    }
}
