/*
 * Stands in for the device calendar under the calendar authority: every query answers with a
 * single writable calendar, and every insert is kept in one of two static in-memory lists, events
 * or reminders. onCreate empties both lists, so each registration starts clean. Tests read the
 * lists directly to check what the ad wrote.
 */
package com.bellemex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/** The device's calendar provider, as a test registers it: one writable calendar, rows kept in memory. */
public class CalendarProvider extends ContentProvider {

    public static final long CALENDAR_ID = 7;
    /**
     * Static, so tests read rows without a provider reference; onCreate empties them.
     */
    public static final List<ContentValues> EVENTS = new ArrayList<ContentValues>();
    public static final List<ContentValues> REMINDERS = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        EVENTS.clear();
        REMINDERS.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query, whatever its uri or selection, answers one row holding CALENDAR_ID.
        MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
        cursor.addRow(new Object[]{CALENDAR_ID});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A path containing "reminders" goes to REMINDERS, any other to EVENTS.
        List<ContentValues> table = uri.getPath().contains("reminders") ? REMINDERS : EVENTS;
        table.add(values);
        // The new id is the table's size after the add: the first event gets 1.
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
