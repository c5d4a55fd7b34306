/*
 * Tests creating, editing, deleting and searching appointments through NewEventActivity,
 * DayActivity and SearchActivity, and checks what they wrote in the calendar provider's tables.
 * rows reads one column of a CalendarContract table with a raw selection, and every test uses it
 * to check results. pickDate and pickTime click a button, wait for the picker it opens, set it and
 * confirm, then wait until it closes. tapInWeek opens today's week and clicks an element of the
 * row with a given title; the intent it returns is the one that click started.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import eu.lanvalin.android.activities.DayActivity;
import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.NewEventActivity;
import eu.lanvalin.android.activities.SearchActivity;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.helper.AppointmentsHelper;

/** J7 new appointment, J8 edit and delete, J9 search */
public class AppointmentTest extends AppTest {

    /**
     * Builds the content URI from the authority and table name and returns the column as strings
     * in the provider's order. The selection is passed as given with no arguments, so string
     * values must be quoted inside it.
     */
    static List<String> rows(String table, String column, String selection) {
        List<String> rows = new ArrayList<>();
        android.net.Uri uri = android.net.Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + table);
        // try-with-resources closes the cursor when the loop ends or a read throws.
        try (Cursor cursor = Device.app().getContentResolver().query(uri, new String[]{column}, selection, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    static void pickTime(NewEventActivity event, int button, int hour, int minute) {
        event.findViewById(button).performClick();
        // The latest dialog is cast to a time picker; waiting covers the gap between the click and
        // the dialog showing.
        TimePickerDialog picker = Device.waitFor(() -> (TimePickerDialog) ShadowDialog.getLatestDialog());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the picker has closed, so the button already shows the picked value
        // when the caller reads it.
        Device.waitFor(() -> !picker.isShowing());
    }

    static void pickDate(NewEventActivity event, int button, Calendar date) {
        event.findViewById(button).performClick();
        DatePickerDialog picker = Device.waitFor(() -> (DatePickerDialog) ShadowDialog.getLatestDialog());
        // Calendar months are zero-based, as updateDate expects, so the fields pass through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> !picker.isShowing());
    }

    /**
     * setup runs the activity through create, start and resume, so the form is already filled from
     * the intent when the test reads it.
     */
    static NewEventActivity open(Intent intent) {
        return Robolectric.buildActivity(NewEventActivity.class, intent).setup().get();
    }

    @Test
    public void aNewAppointmentIsWrittenWithGuestsRemindersAndRepetition() {
        MainActivity main = Device.tryApp();
        main.findViewById(R.id.btn_newAppointment).performClick();
        // The intent is kept so that the main screen can later be handed the result for this same
        // request.
        Intent intent = Device.nextStarted(main);
        NewEventActivity event = open(intent);
        ((EditText) event.findViewById(R.id.editTextTitle)).setText("Geburtstag");
        ((EditText) event.findViewById(R.id.editTextPlace)).setText("Café");
        // The guest is picked from the contacts' addresses offered while typing
        MultiAutoCompleteTextView guests = event.findViewById(R.id.editTextGuests);
        // Two letters with the cursor after them let the contacts adapter filter; the test waits
        // until exactly one address matches.
        guests.setText("ma");
        guests.setSelection(2);
        Device.waitFor(() -> guests.getAdapter().getCount() == 1);
        guests.showDropDown();
        // The dropdown list is reached through the private mPopup and mDropDownList fields.
        ListView offered = Device.waitFor(() -> Device.field(Device.field(guests, "mPopup"), "mDropDownList"));
        Device.waitFor(() -> offered.getChildCount() == 1);
        assertEquals("max@example.org", ((Map<?, ?>) offered.getAdapter().getItem(0)).get("Email"));
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        // Picking the entry replaces the typed letters with the address followed by a space.
        assertEquals("max@example.org ", guests.getText().toString());
        ((EditText) event.findViewById(R.id.editTextDescr)).setText("Mit Kuchen");
        ((Spinner) event.findViewById(R.id.spinnerStatus)).setSelection(1);
        ((Spinner) event.findViewById(R.id.spinnerPrivacy)).setSelection(1);
        ((Spinner) event.findViewById(R.id.recurringSpinner)).setSelection(2);
        ((EditText) event.findViewById(R.id.rtt)).setText("3");

        // A second reminder is added, a third added and removed again
        LinearLayout reminders = event.findViewById(R.id.ll_activity_new_event_reminders_container);
        // Two adds and one removal leave the first reminder row plus one added row, so two
        // children remain.
        event.findViewById(R.id.buttonAddReminder).performClick();
        event.findViewById(R.id.buttonAddReminder).performClick();
        reminders.getChildAt(2).findViewById(R.id.buttonRemoveReminder).performClick();
        assertEquals(2, reminders.getChildCount());
        ((Spinner) reminders.getChildAt(1).findViewById(R.id.spinnerReminderTime)).setSelection(5);
        ((Spinner) reminders.getChildAt(1).findViewById(R.id.spinnerReminderType)).setSelection(1);

        // A picked start date shows its own weekday and month
        Calendar later = Calendar.getInstance();
        // Any date plus 38 days falls in a later month, so the button text must come from the
        // picked date, not from today.
        later.add(Calendar.DAY_OF_YEAR, 38);
        pickDate(event, R.id.dateButtonStart, later);
        assertEquals(new java.text.SimpleDateFormat("EEE, d. LLL. yyyy ", java.util.Locale.getDefault()).format(later.getTime()),
                ((TextView) event.findViewById(R.id.dateButtonStart)).getText().toString());
        // The start goes back to today so the end checks below compare times within today.
        pickDate(event, R.id.dateButtonStart, Calendar.getInstance());

        // An end before the start is refused
        pickTime(event, R.id.timeButtonStart, 9, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // An end date of yesterday against a start today at 09:00 puts the end before the start.
        pickDate(event, R.id.dateButtnEnd, yesterday);
        shadowOf(event).clickMenuItem(R.id.action_finish);
        assertEquals(event.getString(R.string.negativeTimeDialogTitle), shadowOf(Device.latestDialog()).getTitle());
        // The refused save keeps the screen open.
        assertFalse(event.isFinishing());
        pickDate(event, R.id.dateButtnEnd, Calendar.getInstance());
        pickTime(event, R.id.timeButtonEnd, 10, 0);
        shadowOf(event).clickMenuItem(R.id.action_finish);
        assertTrue(event.isFinishing());

        String id = rows("events", "_id", "title = 'Geburtstag'").get(0);
        // Recurrence spinner position 2 with a count of 3 is stored as a weekly rule ending after
        // three times.
        assertEquals("FREQ=WEEKLY;COUNT=3;", rows("events", "rrule", "_id = " + id).get(0));
        // Start 09:00 and end 10:00 are stored as a one-hour duration, 3600 seconds.
        assertEquals("P3600S", rows("events", "duration", "_id = " + id).get(0));
        assertEquals("Café", rows("events", "eventLocation", "_id = " + id).get(0));
        // Status and privacy spinner position 1 come out as availability 1 and access level 2.
        assertEquals("1", rows("events", "availability", "_id = " + id).get(0));
        assertEquals("2", rows("events", "accessLevel", "_id = " + id).get(0));
        assertEquals(List.of("max@example.org"), rows("attendees", "attendeeEmail", "event_id = " + id));
        // Reminders read back as method:minutes. The untouched first row gives 1:15. The second
        // row, set to time position 5 and type position 1, gives 2:60.
        assertEquals(List.of("1:15", "2:60"), rows("reminders", "method || ':' || minutes", "event_id = " + id));

        // The calendars show it
        shadowOf(main).receiveResult(intent, NewEventActivity.RESULT_ADDED, null);
        // The key of today picks today's appointments from the month; the event lies on today
        // because start and end were reset to today.
        String today = AppointmentsHelper.getKeyForCalendar(Calendar.getInstance());
        List<String> titles = new ArrayList<>();
        for (Appointment appointment : AppointmentsLoader.getInstance(main).getGoogleEventsForMonth(Calendar.getInstance()).getCollection(today)) {
            titles.add(appointment.getTitle());
        }
        assertTrue(titles.contains("Geburtstag"));
    }

    @Test
    public void anAllDayAppointmentIsStoredFromMidnightToMidnightUtcAndShownOnItsDayOnly() {
        MainActivity main = Device.tryApp();
        main.findViewById(R.id.btn_newAppointment).performClick();
        NewEventActivity event = open(Device.nextStarted(main));
        ((EditText) event.findViewById(R.id.editTextTitle)).setText("Brückentag");
        // Ticking all day disables the start time and sets the end time to 23:59.
        event.findViewById(R.id.checkboxAllDay).performClick();
        assertFalse(event.findViewById(R.id.timeButtonStart).isEnabled());
        assertEquals("23:59", ((TextView) event.findViewById(R.id.timeButtonEnd)).getText().toString());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        pickDate(event, R.id.dateButtonStart, day);
        pickDate(event, R.id.dateButtnEnd, day);
        shadowOf(event).clickMenuItem(R.id.action_finish);

        String id = rows("events", "_id", "title = 'Brückentag'").get(0);
        // Whatever the device's zone, the event must be stored from 00:00 UTC of the picked day to
        // 00:00 UTC of the next, 86400000 ms later, with allDay 1 and time zone UTC.
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(List.of(utc.getTimeInMillis() + ":" + (utc.getTimeInMillis() + 86400000L) + ":1:UTC"),
                rows("events", "dtstart || ':' || dtend || ':' || allDay || ':' || eventTimezone", "_id = " + id));
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_YEAR, 1);
        AppointmentsLoader loader = AppointmentsLoader.getInstance(main);
        // The next day must not list the event, although its stored end is that day's midnight.
        assertEquals(List.of("Brückentag"), titlesOf(loader.getGoogleEventsForDay(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR), 0)));
        assertFalse(titlesOf(loader.getGoogleEventsForDay(next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH), next.get(Calendar.YEAR), 0)).contains("Brückentag"));
    }

    @Test
    public void aStartLateInTheEveningEndsOnTheNextDay() {
        Device.tryApp();
        Calendar late = BaseApplication.getInstance().getNewCalendar();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 45);
        NewEventActivity event = open(new Intent(Device.app(), NewEventActivity.class).putExtra("date", late));
        // The form opened at 23:45 defaults to an end half an hour later, 00:15, so late is moved
        // to the next day for the expected date. That date is the second word of the end button's
        // text.
        late.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(late.get(Calendar.DAY_OF_MONTH) + ".", ((TextView) event.findViewById(R.id.dateButtnEnd)).getText().toString().split(" ")[1]);
        assertEquals("00:15", ((TextView) event.findViewById(R.id.timeButtonEnd)).getText().toString());
    }

    /**
     * Null gives an empty list, and entries that are not all day are dropped, so only all-day
     * titles are compared.
     */
    static List<String> titlesOf(java.util.Collection<Appointment> appointments) {
        List<String> titles = new ArrayList<>();
        if (appointments != null) {
            for (Appointment appointment : appointments) {
                if (appointment.isAllDay()) {
                    titles.add(appointment.getTitle());
                }
            }
        }
        return titles;
    }

    /** Opens the week of today from the main calendar and taps the appointment with that title, or its button. */
    static Intent tapInWeek(MainActivity main, String title, int button) {
        // onCalenderWeekClicked is called directly with today, and the DayActivity it starts is
        // built from the queued intent.
        Calendar week = BaseApplication.getInstance().getNewCalendar();
        main.onCalenderWeekClicked(week);
        DayActivity day = Robolectric.buildActivity(DayActivity.class, Device.nextStarted(main)).setup().get();
        ListView list = day.findViewById(R.id.appointment_lv_hours);
        // Waits until the list holds more than one row before searching it.
        Device.waitFor(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the appointment layout are skipped by the null check; each row whose
            // title matches has the given view clicked.
            View item = list.getChildAt(i).findViewById(R.id.itemappoint_ll);
            if (item != null && title.equals(((TextView) item.findViewById(R.id.itemappoint_tv_title)).getText().toString())) {
                list.getChildAt(i).findViewById(button).performClick();
            }
        }
        return Device.nextStarted(day);
    }

    @Test
    public void anAppointmentOpensFilledIsUpdatedAndDeleted() {
        // The newest event, so that a re-used id would show, in the second of two calendars
        long doctor = Device.addEvent("Augenarzt", 0, 10, 30, false);
        // The event is moved into calendar 2, so the edit below must keep that calendar.
        Device.addCalendar(2, "Arbeit");
        ContentValues work = new ContentValues();
        work.put(CalendarContract.Events.CALENDAR_ID, 2);
        Device.app().getContentResolver().update(CalendarContract.Events.CONTENT_URI, work, "_id = " + doctor, null);
        // A guest and a 60-minute reminder with method 2 are written straight to the provider so
        // that the form must show them when it opens.
        ContentValues guest = new ContentValues();
        guest.put(CalendarContract.Attendees.EVENT_ID, doctor);
        guest.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "max@example.org");
        Device.app().getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, guest);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, doctor);
        reminder.put(CalendarContract.Reminders.METHOD, 2);
        reminder.put(CalendarContract.Reminders.MINUTES, 60);
        Device.app().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        MainActivity main = Device.tryApp();
        ActivityController<NewEventActivity> editing = Robolectric.buildActivity(NewEventActivity.class,
                tapInWeek(main, "Augenarzt", R.id.itemappoint_ll)).setup();
        NewEventActivity event = editing.get();
        assertEquals("Augenarzt", ((EditText) event.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals("max@example.org ", ((EditText) event.findViewById(R.id.editTextGuests)).getText().toString());
        Spinner reminderTime = event.findViewById(R.id.llReminder).findViewById(R.id.spinnerReminderTime);
        // Reminder method 2 shows as position 1 of the type spinner, the same mapping that stored
        // type position 1 as method 2 in the new-appointment test.
        assertEquals(60, ((eu.lanvalin.android.classes.TimeString) reminderTime.getSelectedItem()).getTime());
        assertEquals(1, ((Spinner) event.findViewById(R.id.llReminder).findViewById(R.id.spinnerReminderType)).getSelectedItemPosition());

        // Left and come back to, it keeps the event's calendar
        editing.pause().stop().restart().start().resume();
        Device.waitFor(() -> true);
        ((EditText) event.findViewById(R.id.editTextTitle)).setText("Augenarzt Kontrolle");
        shadowOf(event).clickMenuItem(R.id.action_finish);
        // After the save the title has changed, the calendar is still 2, and the guest and
        // reminder are written back unchanged.
        assertEquals(List.of("Augenarzt Kontrolle"), rows("events", "title", "_id = " + doctor));
        assertEquals(List.of("2"), rows("events", "calendar_id", "_id = " + doctor));
        assertEquals(List.of("max@example.org"), rows("attendees", "attendeeEmail", "event_id = " + doctor));
        assertEquals(List.of("2:60"), rows("reminders", "method || ':' || minutes", "event_id = " + doctor));

        NewEventActivity again = open(tapInWeek(main, "Augenarzt Kontrolle", R.id.itemappoint_ll));
        again.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = Device.latestDialog();
        assertEquals(again.getString(R.string.newEventDeleteDialogTitle), shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(again::isFinishing);
        // Deleting finishes the screen with RESULT_DELETED.
        assertEquals(NewEventActivity.RESULT_DELETED, shadowOf(again).getResultCode());
        assertTrue(rows("events", "_id", "_id = " + doctor).isEmpty());

        // Its guests and reminders went with it: a new appointment saved without any has none
        main.findViewById(R.id.btn_newAppointment).performClick();
        NewEventActivity plain = open(Device.nextStarted(main));
        ((EditText) plain.findViewById(R.id.editTextTitle)).setText("Friseur");
        // Removing the only reminder row saves the event with no reminders.
        plain.findViewById(R.id.llReminder).findViewById(R.id.buttonRemoveReminder).performClick();
        shadowOf(plain).clickMenuItem(R.id.action_finish);
        long haircut = rowsId("Friseur");
        // A larger id than the deleted event's shows the id was not reused. The empty attendee and
        // reminder lists then show the new event has no rows of its own.
        assertTrue(haircut > doctor);
        assertTrue(rows("attendees", "_id", "event_id = " + haircut).isEmpty());
        assertTrue(rows("reminders", "_id", "event_id = " + haircut).isEmpty());
    }

    /**
     * Quotes the title into the selection and parses the id of the first match.
     */
    static long rowsId(String title) {
        return Long.parseLong(rows("events", "_id", "title = '" + title + "'").get(0));
    }

    /**
     * Types the title, sends the search action and waits until the results container has content.
     */
    static SearchActivity search(MainActivity main, String title) {
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Device.nextStarted(main)).setup().get();
        EditText text = search.findViewById(R.id.search_text);
        text.setText(title);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.waitFor(() -> ((LinearLayout) search.findViewById(R.id.llData)).getChildCount() > 0);
        return search;
    }

    @Test
    public void searchFindsAppointmentsOfAllDatesInDateOrderAndOpensThem() {
        // One event lies 400 days ahead and one 40 days back, so the search must reach beyond the
        // current month in both directions.
        Device.addEvent("Meeting Jahresplanung", 400, 9, 60, false);
        Device.addEvent("Meeting Rückblick", -40, 9, 60, false);
        MainActivity main = Device.tryApp();
        SearchActivity search = search(main, "Meeting");
        ListView results = search.findViewById(R.id.appointment_lv_hours);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            titles.add(((Appointment) results.getAdapter().getItem(i)).getTitle());
        }
        // The results are in date order: the past event first, the one 400 days ahead last.
        assertEquals(List.of("Meeting Rückblick", "Team-Meeting", "Meeting Jahresplanung"), titles);
        Device.waitFor(() -> results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.itemappoint_ll).performClick();
        Intent open = Device.nextStarted(search);
        // The tapped row starts the editor with the appointment in the appointmentObj extra.
        assertEquals("Meeting Rückblick", ((Appointment) open.getSerializableExtra("appointmentObj")).getTitle());

        // Opened from a week's search button, its search is run again after an appointment was saved
        SearchActivity fromWeek = Robolectric.buildActivity(SearchActivity.class, tapInWeek(main, "Zahnarzt", R.id.imgBtnSearch)).setup().get();
        ListView found = fromWeek.findViewById(R.id.appointment_lv_hours);
        Device.waitFor(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.itemappoint_ll).performClick();
        // A RESULT_ADDED reply to the search opened from the week makes it run its search again
        // and refill the list.
        shadowOf(fromWeek).receiveResult(Device.nextStarted(fromWeek), NewEventActivity.RESULT_ADDED, null);
        Device.waitFor(() -> ((LinearLayout) fromWeek.findViewById(R.id.llData)).getChildCount() > 0);
        assertEquals("Zahnarzt", ((Appointment) found.getAdapter().getItem(0)).getTitle());

        // A search with no match shows exactly one text, the bad-result message.
        SearchActivity none = search(main, "Urlaub");
        assertEquals(none.getString(R.string.searchBadResult),
                ((TextView) ((LinearLayout) none.findViewById(R.id.llData)).getChildAt(0)).getText().toString());
        assertEquals(1, ((LinearLayout) none.findViewById(R.id.llData)).getChildCount());
    }
}
