/*
 * Pins down rules of the app's calendar, holiday, appointment and activation code by calling it
 * directly, with AppTest and Device supplying the app instance, its database and a calendar
 * provider. The static helpers build the fixtures: at turns a wall-clock date with a month counted
 * from 1 into a calendar from the app, event writes a row into the provider's events table, and
 * titles and timed turn appointments into comparable lists and short same-day entries. Tests that
 * write to the holiday table or the provider read the results back through the app's own helpers
 * and loaders, so each assertion depends on what the earlier steps of the same test stored.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONArray;
import org.junit.Test;

import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.classes.EventsForStartUpLoadingTask;
import eu.lanvalin.android.classes.HolidayParser;
import eu.lanvalin.android.classes.JSONActivateTask;
import eu.lanvalin.android.classes.VacationObj;
import eu.lanvalin.android.helper.AppointmentsForDayGroupHelper;
import eu.lanvalin.android.helper.AppointmentsHelper;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.HolidayHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

/** The rules the jobs rest on */
public class RulesTest extends AppTest {

    static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = BaseApplication.getInstance().getNewCalendar();
        // clear() zeroes every field, seconds and milliseconds included, so two calls with the
        // same arguments give equal millis, as the exact comparisons further down need.
        calendar.clear();
        // Subtracts 1 because Calendar counts months from 0, so at(2030, 5, 1, 0, 0) is 1 May 2030
        // at 00:00 in the app calendar's time zone.
        calendar.set(year, month - 1, day, hour, minute);
        return calendar;
    }

    /**
     * Stores an event in the calendar Device.CALENDAR_ID with its end at start plus millis and
     * ALL_DAY as 1 or 0, and returns the new row's id parsed from the last path segment of the URI
     * the insert gives back.
     */
    static long event(String title, Calendar start, long millis, boolean allDay) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, Device.CALENDAR_ID);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + millis);
        event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        return Long.parseLong(Device.app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }

    /**
     * A null collection, which MultiValueMap.getCollection gives for a day without entries, yields
     * an empty list, so such a day can still be compared with a list; the order follows the
     * collection's iteration.
     */
    static List<String> titles(Collection<Appointment> appointments) {
        List<String> titles = new ArrayList<>();
        if (appointments != null) {
            for (Appointment appointment : appointments) {
                titles.add(appointment.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void holidayParserTakesSingleEventsAndArraysSplitsVacationsIntoDaysAndSkipsRepeatedLocalEvents() throws Exception {
        // The same Corpus Christi event goes to both Bavaria and Hesse, so the parser meets it
        // twice with the same title and date.
        String corpusChristi = "{'title':{'de':'Fronleichnam','en':'Corpus Christi'},'startdate':'2030-06-20','enddate':'2030-06-20'}";
        // The event keys hold a single object for the global events, the vacation and Hesse's
        // local event, and an array for Bavaria's local events, so both shapes are read; org.json
        // accepts the single quotes.
        JSONArray values = new JSONArray("[{'globalevents':{'event':{'title':{'de':'Neujahr','en':'New Year'},'startdate':'2030-01-01','enddate':'2030-01-01'}},"
                + "'states':{'state':[{'title':'Bayern','vacations':{'event':{'title':{'de':'Osterferien','en':'Easter holidays'},"
                + "'startdate':'2030-04-15','enddate':'2030-04-17'}},'localevents':{'event':[" + corpusChristi + "]}},"
                + "{'title':'Hessen','localevents':{'event':" + corpusChristi + "}}]}}]");
        List<Holiday> holidays = new HolidayParser().parseHolidays(values, Device.app());
        List<String> rows = new ArrayList<>();
        for (Holiday holiday : holidays) {
            Calendar day = BaseApplication.getInstance().getNewCalendar();
            day.setTimeInMillis(holiday.getStartTime());
            // Each row is state, English title, type and day of month, read in the app calendar's
            // time zone.
            rows.add(holiday.getState() + " " + holiday.getTitle_en() + " " + holiday.getType() + " " + day.get(Calendar.DAY_OF_MONTH));
        }
        // The three-day Easter vacation becomes one type 4 row per day (15, 16 and 17 April) plus
        // one type 3 row starting on the 15th; Corpus Christi appears once, for Bavaria, so
        // Hesse's copy is dropped; the global New Year comes last with state "global".
        assertEquals(Arrays.asList("Bayern Easter holidays 4 15", "Bayern Easter holidays 4 16", "Bayern Easter holidays 4 17",
                "Bayern Easter holidays 3 15", "Bayern Corpus Christi 0 20", "global New Year 0 1"), rows);
        // Index 5 is the New Year row, the only one built from the global events.
        assertTrue(holidays.get(5).getIsGlobal());
    }

    @Test
    public void aMonthMarksEveryHolidayOfADayAlsoAfterAVacationDayOfTheSameDay() {
        HolidayDao holidays = BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao();
        long mayDay = at(2030, 5, 1, 0, 0).getTimeInMillis();
        long ascension = at(2030, 5, 30, 0, 0).getTimeInMillis();
        // On 1 May a Bavarian vacation day (type 4) is stored before the global Labour Day, and on
        // 30 May two vacation days precede a Bavarian Corpus Christi whose last flag is false, so
        // the marks below show that a vacation stored first does not hide a holiday of the same
        // day.
        holidays.insert(new Holiday("Pfingstferien", "Whitsun holidays", "Bayern", 4, mayDay, mayDay, 2030, null, false));
        holidays.insert(new Holiday("Tag der Arbeit", "Labour Day", "global", 0, mayDay, mayDay, null, null, true));
        holidays.insert(new Holiday("Pfingstferien", "Whitsun holidays", "Bayern", 4, ascension, ascension, 2030, null, false));
        holidays.insert(new Holiday("Pfingstferien", "Whitsun holidays", "Hessen", 4, ascension, ascension, 2030, null, false));
        holidays.insert(new Holiday("Fronleichnam", "Corpus Christi", "Bayern", 0, ascension, ascension, null, null, false));
        eu.lanvalin.android.classes.CalendarMonth may = new eu.lanvalin.android.classes.CalendarMonth(Device.app(), false, null);
        may.buildCalendar(at(2030, 5, 2, 0, 0), at(2030, 5, 1, 0, 0), false);
        // Day 1 carries GLOBAL_HOLIDAY from Labour Day, day 30 LOCAL_HOLIDAY from Corpus Christi,
        // and day 2, with no stored row, no mark at all.
        assertEquals(eu.lanvalin.android.classes.CalendarDayDrawObject.HolidayType.GLOBAL_HOLIDAY, may.getDay(1).holidayType);
        assertEquals(eu.lanvalin.android.classes.CalendarDayDrawObject.HolidayType.LOCAL_HOLIDAY, may.getDay(30).holidayType);
        assertNull(may.getDay(2).holidayType);
    }

    @Test
    public void appointmentsLoaderSplitsEventsOverDaysEndsAllDayEventsTheDayBeforeAndCachesWeeksAndMonths() {
        BaseApplication.getInstance().checkActiveCalendars();
        CalendarsHelper.loadAndSaveAllAvailableCalendars();
        // 50 hours from 14 May 20:00 end on 16 May at 22:00, so the trip must be listed under the
        // 14th, the 15th and the 16th.
        event("Reise", at(2030, 5, 14, 20, 0), 50 * DateUtils.HOUR_IN_MILLIS, false);
        // The calendar provider keeps all-day events at UTC midnight, so 20 May is set in a UTC
        // calendar instead of through at, which uses the app's zone.
        Calendar holidayUtc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        holidayUtc.clear();
        holidayUtc.set(2030, Calendar.MAY, 20);
        event("Betriebsausflug", holidayUtc, DateUtils.DAY_IN_MILLIS, true);
        AppointmentsLoader loader = AppointmentsLoader.getInstance(Device.app());
        MultiValueMap<String, Appointment> may = loader.getGoogleEventsForMonth(at(2030, 5, 1, 0, 0));
        assertEquals(List.of("Reise"), titles(may.getCollection("2030-05-14")));
        assertEquals(List.of("Reise"), titles(may.getCollection("2030-05-16")));
        assertEquals(List.of("Betriebsausflug"), titles(may.getCollection("2030-05-20")));
        // No entry for the 21st, although the stored one-day event ends at UTC midnight of that
        // day.
        assertNull(may.getCollection("2030-05-21"));
        Appointment outing = may.getCollection("2030-05-20").iterator().next();
        // The loaded all-day event ends 1 ms before local midnight of 21 May, at 23:59:59.999 on
        // the 20th, which matches the missing entry for the 21st.
        assertEquals(at(2030, 5, 21, 0, 0).getTimeInMillis() - 1, outing.getEndTime());

        // The month is cached: a new event shows once its range is reset
        event("Nachtrag", at(2030, 5, 15, 9, 0), DateUtils.HOUR_IN_MILLIS, false);
        // The week request, though made after the insert, also still lacks the 09:00 event on the
        // 15th.
        MultiValueMap<String, Appointment> week = loader.getGoogleEventsForWeek(20, 134, Calendar.MAY, 2030, 0);
        assertEquals(List.of("Reise"), titles(week.getCollection("2030-05-15")));
        assertEquals(List.of("Reise"), titles(loader.getGoogleEventsForMonth(at(2030, 5, 1, 0, 0)).getCollection("2030-05-15")));
        // Resetting just 15 May to 16 May is enough for the next month request to list the new
        // event, after the trip.
        loader.resetRange(at(2030, 5, 15, 0, 0), at(2030, 5, 16, 0, 0));
        assertEquals(List.of("Reise", "Nachtrag"), titles(loader.getGoogleEventsForMonth(at(2030, 5, 1, 0, 0)).getCollection("2030-05-15")));
        // The day request counts its month from 0 like Calendar.MAY, unlike at, and gives the same
        // two titles.
        assertEquals(List.of("Reise", "Nachtrag"), titles(loader.getGoogleEventsForDay(15, Calendar.MAY, 2030, 0)));
    }

    @Test
    public void durationsCountPerDayAndReadInUnits() {
        // The trip runs from 14 May 20:00 to 16 May 14:30, 42.5 hours in all.
        Appointment trip = new Appointment();
        trip.setStartTime(at(2030, 5, 14, 20, 0).getTimeInMillis());
        trip.setEndTime(at(2030, 5, 16, 14, 30).getTimeInMillis());
        // On the start day the whole length, 42.5 hours, is returned, not only the 4 hours left of
        // that day.
        assertEquals(trip.getEndTime() - trip.getStartTime(), trip.getDuration(at(2030, 5, 14, 0, 0)));
        assertEquals(DateUtils.DAY_IN_MILLIS, trip.getDuration(at(2030, 5, 15, 0, 0)));
        // On the last day 14 whole hours are expected, although the trip ends at 14:30.
        assertEquals(14 * DateUtils.HOUR_IN_MILLIS, trip.getDuration(at(2030, 5, 16, 0, 0)));
        // A day after the end gives 0.
        assertEquals(0, trip.getDuration(at(2030, 5, 17, 0, 0)));
        // Over a month's end the day between counts whole; a day of that number in another month not at all
        Appointment overMonthEnd = new Appointment();
        overMonthEnd.setStartTime(at(2030, 5, 31, 20, 0).getTimeInMillis());
        overMonthEnd.setEndTime(at(2030, 6, 2, 14, 30).getTimeInMillis());
        assertEquals(DateUtils.DAY_IN_MILLIS, overMonthEnd.getDuration(at(2030, 6, 1, 0, 0)));
        assertEquals(0, overMonthEnd.getDuration(at(2030, 7, 31, 0, 0)));
        // A null day gives 0 as well.
        assertEquals(0, trip.getDuration(null));
        // 42.5 hours read as 1 day and 18 hours; the remaining 30 minutes are not shown once days
        // are.
        assertEquals("1 Tag 18 Std.", trip.getDurationAsString(Device.app()));

        // 150 minutes read as hours and minutes; below one hour only minutes are shown.
        trip.setEndTime(trip.getStartTime() + 150 * DateUtils.MINUTE_IN_MILLIS);
        assertEquals("2 Std. 30 Min.", trip.getDurationAsString(Device.app()));
        trip.setEndTime(trip.getStartTime() + 45 * DateUtils.MINUTE_IN_MILLIS);
        assertEquals("45 Min.", trip.getDurationAsString(Device.app()));
        // Marked all day, even a 45-minute length reads as one day, and three days of length read
        // as 3 Tage.
        trip.setIsAllDay(1);
        assertEquals("1 Tag", trip.getDurationAsString(Device.app()));
        trip.setEndTime(trip.getStartTime() + 3 * DateUtils.DAY_IN_MILLIS);
        assertEquals("3 Tage", trip.getDurationAsString(Device.app()));
    }

    /**
     * Builds an appointment on 7 May 2030 between the given times, for the grouping test.
     */
    static Appointment timed(int hour, int minute, int endHour, int endMinute) {
        Appointment appointment = new Appointment();
        appointment.setStartTime(at(2030, 5, 7, hour, minute).getTimeInMillis());
        appointment.setEndTime(at(2030, 5, 7, endHour, endMinute).getTimeInMillis());
        return appointment;
    }

    @Test
    public void anAppointmentOverlappingALongOneThatJoinedAnotherStartSharesTheirGroup() {
        // 9:00–9:30 and 9:05–12:00 overlap, and 11:00–11:30 overlaps only the long one, not
        // 9:00–9:30; all three are still expected in one group, so overlaps chain through the long
        // appointment.
        List<Appointment> day = List.of(timed(9, 0, 9, 30), timed(9, 5, 12, 0), timed(11, 0, 11, 30));
        AppointmentsForDayGroupHelper helper = new AppointmentsForDayGroupHelper(new ArrayList<>(day), at(2030, 5, 7, 0, 0));
        assertEquals(1, helper.getAppointmentsGrouped().size());
    }

    @Test
    public void aWeekLabelOpensItsWeekFromItsFirstDayAlsoAtTheTurnOfTheYear() {
        List<String> opened = new ArrayList<>();
        // Only week clicks are recorded; the day and month callbacks stay empty.
        CalendarMonth month = new CalendarMonth(Device.app(), false, null);
        month.setClickListener(new OnCalendarClickedListener() {
            public void onDayClicked(Calendar day) { }
            public void onMonthClicked(Calendar month) { }
            public void onCalenderWeekClicked(Calendar week) {
                opened.add(AppointmentsHelper.getKeyForCalendar(week));
            }
        });
        // November 2026 begins on a Sunday, January 2027 in the last week of 2026
        for (Calendar first : List.of(at(2026, 11, 1, 0, 0), at(2027, 1, 1, 0, 0))) {
            // Both the shown date and the reference date are the month's first day.
            month.buildCalendar(first, first, false);
            // Gives the month a 700 × 500 area before the week label's rectangle is read.
            month.setBounds(0, 0, 700, 500);
            android.graphics.RectF label = month.getWeekLabel(0).rect;
            month.onClick(label.centerX(), label.centerY(), false);
        }
        // November 2026 opens on Monday 2 November; January 2027, whose first day is a Friday,
        // opens on Monday 28 December 2026, a day of the previous year.
        assertEquals(List.of("2026-11-02", "2026-12-28"), opened);
    }

    @Test
    public void vacationOverviewKeepsEachChosenStatesFirstVacationAndListsStatesWithoutOne() {
        // The start times 1 to 6 only mark which row ends up in the result.
        Holiday summerBavaria = new Holiday("Sommerferien", "Summer", "Bayern", 3, 1L, 2L, 2030, null, false);
        Holiday autumnBavaria = new Holiday("Herbstferien", "Autumn", "Bayern", 3, 3L, 4L, 2030, null, false);
        Holiday summerHesse = new Holiday("Sommerferien", "Summer", "Hessen", 3, 5L, 6L, 2030, null, false);
        List<String> chosen = new ArrayList<>(List.of("Bayern", "Hessen", "Berlin"));
        // Berlin is chosen but has no vacation among the three given.
        List<VacationObj> overview = VacationObj.parseVacations(List.of(summerBavaria, autumnBavaria, summerHesse), chosen, null, true, Device.app());
        List<String> rows = new ArrayList<>();
        for (VacationObj vacation : overview) {
            rows.add(vacation.getState() + " " + vacation.getTitle() + " " + vacation.getStartdate());
        }
        // Bavaria keeps only its first vacation, summer starting at 1, and drops autumn; Hessen
        // keeps its summer; Berlin gets a row with a null title and start 0.
        assertEquals(List.of("Bayern Sommerferien 1", "Hessen Sommerferien 5", "Berlin null 0"), rows);
    }

    @Test
    public void appointmentKeysAreDaysAndMonths() {
        // 23:30 on 7 May: the time of day does not reach the key.
        Calendar day = at(2030, 5, 7, 23, 30);
        String key = AppointmentsHelper.getKeyForCalendar(day);
        assertEquals("2030-05-07", key);
        assertEquals(7, AppointmentsHelper.getDayFromKey(key));
        // A key without zero padding is not read and gives -1.
        assertEquals(-1, AppointmentsHelper.getDayFromKey("2030-5-7"));
        assertEquals("2030-05", AppointmentsHelper.getMonthKeyFormKey(key));
        // A key that is already a month key gives null.
        assertNull(AppointmentsHelper.getMonthKeyFormKey("2030-05"));
        assertEquals(AppointmentsHelper.getMonthKeyForCalendar(day), AppointmentsHelper.getMonthKeyFormKey(key));
        // The calendar for a day key is that day's local midnight.
        assertEquals(at(2030, 5, 7, 0, 0).getTimeInMillis(), AppointmentsHelper.getCalendarForKey(key).getTimeInMillis());
    }

    @Test
    public void savingCalendarsByIdKeepsOnlyVisibleDeviceCalendarsOnce() {
        Device.addCalendar(2, "Arbeit");
        ContentValues hidden = new ContentValues();
        hidden.put(CalendarContract.Calendars._ID, 3);
        hidden.put(CalendarContract.Calendars.NAME, "Versteckt");
        // Calendar 3 exists on the device but is not visible.
        hidden.put(CalendarContract.Calendars.VISIBLE, 0);
        Device.app().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, hidden);
        // Of ids 2, 99, 2 and 3 only 2 is kept, once: 99 has no calendar on the device, the second
        // 2 is a duplicate and 3 is hidden.
        CalendarsHelper.saveCalendarsById(Arrays.asList(2L, 99L, 2L, 3L));
        assertEquals(List.of("2"), CalendarsHelper.getAllCalendarIds());
        // The saved calendar carries the device calendar's name.
        assertEquals("Arbeit", CalendarsHelper.getCalendarById(2).getName());
    }

    @Test
    public void theBackendsNotModifiedKeepsTheHolidaysAndItsRefusalFailsTheActivation() {
        // The first download is expected to store the backend's last-update time in the
        // preferences.
        new EventsForStartUpLoadingTask(Device.app(), "germany", "all", "all", null, true, true, null).execute();
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        assertEquals("2026-11-30 12:00:00", SharedPreferenceHelper.getLastUpdate(Device.app()));
        HolidayDao holidays = BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao();
        // Emptying the table shows below whether a later run restores it.
        holidays.deleteAll();

        // The finished flag is cleared before each run, so the wait below waits for this run and
        // not for the earlier one.
        BaseApplication.getInstance().setDownloadFinished(false);
        // This run differs from the first only in its seventh argument, and the table stays empty
        // after it.
        new EventsForStartUpLoadingTask(Device.app(), "germany", "all", "all", null, true, false, null).execute();
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        assertTrue(HolidayHelper.getAllHolidays().isEmpty());

        BaseApplication.getInstance().setDownloadFinished(false);
        // With the seventh argument true again the holidays come back, so only the run with false
        // kept the emptied table.
        new EventsForStartUpLoadingTask(Device.app(), "germany", "all", "all", null, true, true, null).execute();
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        assertFalse(HolidayHelper.getAllHolidays().isEmpty());

        // The array lets the lambda record that the callback ran (index 0) and its success flag
        // (index 1); a plain local could not be assigned inside the lambda.
        boolean[] answer = new boolean[2];
        new JSONActivateTask("ABC-123", Device.app(), (json, success) -> {
            answer[0] = true;
            answer[1] = success;
        }).execute();
        Device.waitFor(() -> answer[0]);
        // The code is refused, so the callback is expected to report no success.
        assertFalse(answer[1]);
    }
}
