/*
 * Stand-in for Android's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: calendars, events, instances, attendees and reminders kept in SQLite. A recurring event
 * shows as its first instance only. The start and the tests register it with Robolectric.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1, CALENDAR_ID = 2, EVENTS = 3, INSTANCES = 4, ATTENDEES = 5, REMINDERS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Tables written per URI, and the views read for them. */
    private static final String[] TABLES = {null, "calendars", "calendars", "events", null, "attendees", "reminders"};
    private static final String[] VIEWS = {null, "calendars", "calendars", "events_view", "instances_view", "attendees_view", "reminders"};
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    static {
        String authority = CalendarContract.AUTHORITY;
        MATCHER.addURI(authority, "calendars", CALENDARS);
        MATCHER.addURI(authority, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(authority, "events", EVENTS);
        MATCHER.addURI(authority, "instances/when/*/*", INSTANCES);
        MATCHER.addURI(authority, "attendees", ATTENDEES);
        MATCHER.addURI(authority, "reminders", REMINDERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device-calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, account_name TEXT, ownerAccount TEXT, visible INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
                        + " eventLocation TEXT, eventColor INTEGER, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                        + " duration_millis INTEGER DEFAULT 0, allDay INTEGER DEFAULT 0, eventTimezone TEXT,"
                        + " accessLevel INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, rrule TEXT, rdate TEXT,"
                        + " lastDate INTEGER, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeEmail TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
                // An event's attendees and reminders go with it, and its id is never given out again
                db.execSQL("CREATE TRIGGER events_deleted AFTER DELETE ON events BEGIN"
                        + " DELETE FROM attendees WHERE event_id = old._id; DELETE FROM reminders WHERE event_id = old._id; END");
                db.execSQL("CREATE VIEW events_view AS SELECT e.*, c.account_name, c.calendar_displayName, c.calendar_color,"
                        + " c.ownerAccount FROM events e JOIN calendars c ON e.calendar_id = c._id");
                // startDay and endDay are Julian days in UTC, from milliseconds divided by a day
                // plus the epoch's Julian day. The real provider counts them in the local time
                // zone, so near midnight the two can differ by a day.
                db.execSQL("CREATE VIEW instances_view AS SELECT *, _id AS event_id, dtstart AS begin,"
                        + " COALESCE(dtend, dtstart + duration_millis) AS end,"
                        + " dtstart / 86400000 + 2440588 AS startDay,"
                        + " COALESCE(dtend, dtstart + duration_millis) / 86400000 + 2440588 AS endDay FROM events_view");
                db.execSQL("CREATE VIEW attendees_view AS SELECT a.*, e.dtstart FROM attendees a JOIN events e ON a.event_id = e._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // An unknown URI matches -1 and throws ArrayIndexOutOfBoundsException here; the real
        // provider throws IllegalArgumentException.
        builder.setTables(VIEWS[match]);
        String[] args = selectionArgs;
        if (match == CALENDAR_ID) {
            builder.appendWhere("_id = CAST(? AS INTEGER)");
            args = concat(new String[]{uri.getLastPathSegment()}, selectionArgs);
        } else if (match == INSTANCES) {
            // The instances that overlap [begin, end] of the path
            builder.appendWhere("begin <= CAST(? AS INTEGER) AND end >= CAST(? AS INTEGER)");
            args = concat(new String[]{uri.getPathSegments().get(3), uri.getPathSegments().get(2)}, selectionArgs);
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id = helper.getWritableDatabase().insert(TABLES[match], null, withDurationMillis(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLES[MATCHER.match(uri)], withDurationMillis(values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting a calendar here leaves its events behind; the real provider deletes a
        // calendar's events with it.
        return helper.getWritableDatabase().delete(TABLES[MATCHER.match(uri)], selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The real provider returns a MIME type for each URI; this stub always returns null.
        return null;
    }

    /**
     * Keeps the length of an event given as DURATION ("P1800S", "PT1H", "P1D") in milliseconds.
     */
    private static ContentValues withDurationMillis(ContentValues values) {
        if (values.containsKey(CalendarContract.Events.DURATION)) {
            long millis = 0;
            String duration = values.getAsString(CalendarContract.Events.DURATION);
            Matcher m = duration == null ? null : DURATION.matcher(duration);
            if (m != null && m.matches()) {
                long[] unit = {0, 604800000L, 86400000L, 3600000L, 60000L, 1000L};
                for (int i = 1; i <= 5; i++) {
                    millis += m.group(i) == null ? 0 : Long.parseLong(m.group(i)) * unit[i];
                }
            }
            values.put("duration_millis", millis);
        }
        return values;
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
