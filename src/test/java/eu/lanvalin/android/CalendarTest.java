/*
 * Tests the main three-month calendar, the year screen, and the day and week lists opened from it.
 * Private state is read through Device.field. calendarMain is the main view, and its
 * calendarMonths list holds the three months with the middle one at index 1. Each cell holds its
 * rectangle, which taps aim at. month folds a date into one month count, so a difference of two
 * counts indexes that list. titles and findItem walk view trees to read the texts shown.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.lanvalin.android.activities.DayActivity;
import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.NewEventActivity;
import eu.lanvalin.android.activities.YearActivity;
import eu.lanvalin.android.classes.CalendarDayDrawObject;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.helper.HolidayHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.views.GestureInterpreter;
import eu.lanvalin.android.views.ViewAppointmentsHoursItemBase;
import eu.lanvalin.android.views.ViewCalendarThreeMonth;
import eu.lanvalin.android.views.ViewYear;

/** J3 three-month calendar, J4 year view, J5 day view, J6 week view */
public class CalendarTest extends AppTest {

    static ViewCalendarThreeMonth calendarMain(MainActivity main) {
        return Device.field(main, "calendarMain");
    }

    /** The month in the middle of the main calendar. */
    static CalendarMonth middleMonth(MainActivity main) {
        List<CalendarMonth> months = Device.field(calendarMain(main), "calendarMonths");
        return months.get(1);
    }

    /**
     * Year times twelve plus the zero-based month: year 10 and month 2 give 122. The difference of
     * two such values is the number of months between them.
     */
    static int month(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /** Taps a day or a week number of the middle month and returns the screen it opens. */
    static Intent tapCell(MainActivity main, CalendarDayDrawObject cell) {
        Device.tap(calendarMain(main), cell.rect.centerX(), cell.rect.centerY());
        // A cell holding two days opens a choice dialog, which this helper answers.
        if (cell.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {
            // A cell holding two days asks which one: today's
            ListView days = Device.latestDialog().getListView();
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Row 0 is picked if the cell's text is today's day number, otherwise row 1.
            int which = Integer.parseInt(cell.text) == today ? 0 : 1;
            days.performItemClick(days.getChildAt(which), which, which);
        }
        return Device.nextStarted(main);
    }

    /**
     * Recurses through groups. An appointment item adds only its name text, and any other text
     * view adds its whole text.
     */
    static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        if (view instanceof ViewAppointmentsHoursItemBase) {
            titles.add(((TextView) view.findViewById(R.id.tv_appointment_name)).getText().toString());
        } else if (view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    @Test
    public void threeMonthsAroundTodayWithHolidaysAndDotsFlingsMoveAndTheTodayButtonReturns() {
        // Appointment display is switched on before the app starts so that day cells carry
        // appointment dots.
        SharedPreferenceHelper.setShowAppointmentActivated(Device.app(), true);
        MainActivity main = Device.tryApp();
        // isVacationDownloadFinished must be true before the holiday table is read.
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        main.findViewById(R.id.btn_home).performClick();
        Device.waitFor(() -> true);
        Calendar today = Calendar.getInstance();
        CalendarMonth middle = middleMonth(main);
        assertEquals(month(today), month(middle.getCurrentCalendar()));
        CalendarDayDrawObject todayCell = middle.getDay(today);
        assertTrue(todayCell.isToday);

        // The holidays of the three months are marked
        Calendar first = (Calendar) middle.getCurrentCalendar().clone();
        first.add(Calendar.MONTH, -1);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.MONTH, 3);
        // The range runs from one month before the middle month's calendar to one millisecond
        // short of three months after that, covering the three shown months.
        List<Holiday> holidays = HolidayHelper.getHolidaysForStarttimeAndEndtime(first.getTimeInMillis(), last.getTimeInMillis() - 1);
        assertTrue(holidays.size() > 0);
        List<CalendarMonth> months = Device.field(calendarMain(main), "calendarMonths");
        for (Holiday holiday : holidays) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(holiday.getStartTime());
            // month(day) - month(first) gives 0, 1 or 2, the index of the shown month that holds
            // the holiday.
            CalendarDayDrawObject cell = months.get(month(day) - month(first)).getDay(day);
            // A cell holding two days shows the later day's holiday
            if (cell.type == CalendarDayDrawObject.CalendarDayDrawObjectType.DAY) {
                assertNotNull(holiday.getTitle_de(), cell.holidayType);
            }
        }

        // Tomorrow's appointment is drawn as a dot in its calendar's colour
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        CalendarDayDrawObject tomorrowCell = months.get(month(tomorrow) - month(first)).getDay(tomorrow);
        // The dots exist only once appointments are loaded, so the wait returns the first dot as
        // soon as there is one.
        CalendarDayDrawObject.AppoinmentDot dot = Device.waitFor(() -> tomorrowCell.hasAppointments() ? tomorrowCell.getAppoinmentDots().get(0) : null);
        // The view is drawn into a bitmap, and the pixel at the dot's centre must have the
        // calendar's colour.
        Bitmap bitmap = Bitmap.createBitmap(calendarMain(main).getWidth(), calendarMain(main).getHeight(), Bitmap.Config.ARGB_8888);
        calendarMain(main).draw(new Canvas(bitmap));
        assertEquals(Device.CALENDAR_COLOR, bitmap.getPixel((int) dot.rect.centerX(), (int) dot.rect.centerY()));

        // A vertical fling moves by a month, a horizontal one flips the year
        GestureInterpreter gestures = main.findViewById(R.id.gesture_interpreter);
        gestures.onFling(null, null, 0, -4000);
        // Each fling animates, so the test waits until the private animationRunning flag clears
        // before reading the month.
        Device.waitFor(() -> !(Boolean) Device.field(main, "animationRunning"));
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(month(next), month(calendarMain(main).getCurrentCalendar()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_home).getVisibility());
        gestures.onFling(null, null, -4000, 0);
        Device.waitFor(() -> !(Boolean) Device.field(main, "animationRunning"));
        // next already holds today plus one month, so one more year is where the horizontal fling
        // must land.
        next.add(Calendar.YEAR, 1);
        assertEquals(month(next), month(calendarMain(main).getCurrentCalendar()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_home).getVisibility());

        main.findViewById(R.id.btn_home).performClick();
        assertEquals(month(today), month(calendarMain(main).getCurrentCalendar()));
    }

    @Test
    public void tappingAMonthOpensItsYearWhoseFlingsChangeTheYearAndWhoseMonthsLeadBack() {
        MainActivity main = Device.tryApp();
        CalendarMonth middle = middleMonth(main);
        // A tap on the centre of the month name's private rectangle opens the year screen.
        RectCenter title = new RectCenter(Device.<android.graphics.RectF>field(Device.field(middle, "monthNameObject"), "rect"));
        Device.tap(calendarMain(main), title.x, title.y);
        Intent yearIntent = Device.nextStarted(main);
        assertEquals(YearActivity.class.getName(), yearIntent.getComponent().getClassName());
        YearActivity year = Robolectric.buildActivity(YearActivity.class, yearIntent).setup().get();
        // The year screen is ready once its loading bar is gone.
        Device.waitFor(() -> year.findViewById(R.id.pb_activity_year_loading_year).getVisibility() == View.GONE);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        ViewYear shown = Device.field(year, "currentYear");
        assertEquals(thisYear, shown.getCurrentCalendar().get(Calendar.YEAR));

        GestureInterpreter gestures = year.findViewById(R.id.gesture_interpreter);
        gestures.onFling(null, null, -4000, 0);
        Device.waitFor(() -> !(Boolean) Device.field(year, "animationRunning"));
        // Choosing the first day of the week renders the years anew, in place of the shown ones
        Device.menu(year, R.id.menu_tv_item7);
        MenuTest.choose(0);
        Device.waitFor(() -> year.findViewById(R.id.pb_activity_year_loading_year).getVisibility() == View.GONE);
        // Three children after rendering again show that the new years replaced the shown ones
        // instead of being added to them.
        assertEquals(3, gestures.getChildCount());
        ViewYear nextYear = Device.field(year, "currentYear");
        assertEquals(thisYear + 1, nextYear.getCurrentCalendar().get(Calendar.YEAR));
        assertEquals(View.VISIBLE, nextYear.getVisibility());

        // March: first row, third column
        float offset = year.getResources().getDimension(R.dimen.calendar_year_buttons_offset);
        // Three columns and four rows of months lie below the offset. Five sixths of the width is
        // the centre of the third column, and one eighth of the remaining height is the centre of
        // the first row, which is March.
        Device.tap(nextYear, nextYear.getWidth() * 5 / 6f, offset + (nextYear.getHeight() - offset) / 8f);
        assertTrue(year.isFinishing());
        Intent result = shadowOf(year).getResultIntent();
        assertEquals(MainActivity.EXCHANGE_CURRENT_SELECTED_TIME, shadowOf(year).getResultCode());
        // The result is handed back to the main screen, which then shows March of the next year.
        shadowOf(main).receiveResult(yearIntent, shadowOf(year).getResultCode(), result);
        Calendar shownMonth = calendarMain(main).getCurrentCalendar();
        assertEquals(thisYear + 1, shownMonth.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, shownMonth.get(Calendar.MONTH));

        // A year opened on the 31st still holds each month in its place
        Calendar last = BaseApplication.getInstance().getNewCalendar();
        // Opened on January 31, the list at index 1 must still hold February, not a month shifted
        // by day overflow.
        last.set(thisYear, Calendar.JANUARY, 31);
        YearActivity fromLast = Robolectric.buildActivity(YearActivity.class,
                new Intent(Device.app(), YearActivity.class).putExtra(MainActivity.INTENT_EXTRA_CURRENT_TIME, last)).setup().get();
        Device.waitFor(() -> fromLast.findViewById(R.id.pb_activity_year_loading_year).getVisibility() == View.GONE);
        List<CalendarMonth> months = Device.field(Device.field(fromLast, "currentYear"), "calendarMonths");
        assertEquals(Calendar.FEBRUARY, months.get(1).getCurrentCalendar().get(Calendar.MONTH));
    }

    @Test
    public void tappingADayShowsItsEventsAndHolidaysAndOpensEventsAndHours() {
        // An all-day title wider than the screen though short
        Device.addEvent("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", 0, 0, 0, true);
        MainActivity main = Device.tryApp();
        Calendar today = Calendar.getInstance();
        // The holiday is written straight into the holiday table with today's midnight as start
        // and end, so the day must list it.
        Holiday holiday = new Holiday("Testfeiertag", "Test holiday", "global", 0, todayMidnight(), todayMidnight(), null, null, true);
        BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao().insert(holiday);
        Intent dayIntent = tapCell(main, middleMonth(main).getDay(today));
        assertEquals("day", dayIntent.getStringExtra("weekOrDay"));
        DayActivity day = Robolectric.buildActivity(DayActivity.class, dayIntent).setup().get();
        Device.waitFor(() -> titles(day.findViewById(R.id.v_view_appointments_hours_list_events)).contains("Zahnarzt"));
        assertTrue(titles(day.findViewById(R.id.ll_appointments_hours_list_all_day)).contains("Testfeiertag"));
        // The over-long all-day title is shown cut, ending in three dots.
        assertTrue(titles(day.findViewById(R.id.ll_appointments_hours_list_all_day)).contains("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW..."));

        // Tapping the event edits it
        View events = day.findViewById(R.id.v_view_appointments_hours_list_events);
        View dentist = findItem(events, "Zahnarzt");
        dentist.performClick();
        Intent edit = Device.nextStarted(day);
        assertEquals(NewEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Zahnarzt", ((Appointment) edit.getSerializableExtra("appointmentObj")).getTitle());

        // Tapping an hour opens a new event at that hour
        float cell = day.getResources().getDimension(R.dimen.default_appointments_hours_list_item_height);
        // The hour grid starts 20 dp below the top. A tap 15.5 cell heights further down hits the
        // middle of the 15:00 row, and the new event's date must carry that hour.
        float top = day.getResources().getDisplayMetrics().density * 20;
        Device.tap(events, 50, top + 15.5f * cell);
        Intent create = Device.nextStarted(day);
        assertEquals(15, ((Calendar) create.getSerializableExtra("date")).get(Calendar.HOUR_OF_DAY));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), ((Calendar) create.getSerializableExtra("date")).get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Sets a fresh calendar of the app to zero with setCalendarToZero; its millis serve as the
     * holiday's start and end.
     */
    static long todayMidnight() {
        Calendar midnight = BaseApplication.getInstance().getNewCalendar();
        eu.lanvalin.android.helper.CalendarsHelper.setCalendarToZero(midnight);
        return midnight.getTimeInMillis();
    }

    /**
     * Depth-first search for the first appointment item whose texts include the title, or null.
     */
    static View findItem(View view, String title) {
        if (view instanceof ViewAppointmentsHoursItemBase && titles(view).contains(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingAWeekListsItsAppointmentsAndPullingPastTheBottomMovesToTheNextWeek() throws Exception {
        Calendar fifteenth = BaseApplication.getInstance().getNewCalendar();
        fifteenth.set(Calendar.DAY_OF_MONTH, 15);
        // The day offset from today lands on the 15th of this month: today the 20th gives -5.
        Device.addEvent("Wochenmarkt", 15 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 8, 60, false);
        // Einzeltermin lies 700 days ahead, in the week used alone below.
        Device.addEvent("Einzeltermin", 700, 8, 60, false);
        MainActivity main = Device.tryApp();
        CalendarMonth middle = middleMonth(main);
        List<CalendarDayDrawObject> cells = Device.field(middle, "days");
        // Cells are in rows of eight, a week label and seven days, so a day's index divided by 8
        // is its row: index 19 gives row 2.
        Intent weekIntent = tapCell(main, middle.getWeekLabel(cells.indexOf(middle.getDay(15)) / 8));
        assertEquals("week", weekIntent.getStringExtra("weekOrDay"));
        DayActivity day = Robolectric.buildActivity(DayActivity.class, weekIntent).setup().get();
        ListView list = day.findViewById(R.id.appointment_lv_hours);
        Device.waitFor(() -> titles(list).contains("Wochenmarkt"));
        // A view created again pairs each appointment with one day
        android.app.Fragment week = day.getFragmentManager().findFragmentById(R.id.day_content);
        // Detaching and attaching the fragment creates its view again. The list must then hold one
        // row for each entry of appointmentsWeekDayKeys plus one more, not a doubled list.
        day.getFragmentManager().beginTransaction().detach(week).commitNow();
        day.getFragmentManager().beginTransaction().attach(week).commitNow();
        assertEquals(Device.<List<?>>field(week, "appointmentsWeekDayKeys").size(), list.getAdapter().getCount() - 1);

        // Pulling past the bottom moves to the next week, a short pull after it does not
        Thread.sleep(300);
        // A pull of 100 dp past the bottom moves on a week. The 30-pixel pull that follows 300 ms
        // later must not move again.
        invokeOverScrolled(list, (int) (day.getResources().getDisplayMetrics().density * 100));
        invokeOverScrolled(list, 0);
        Thread.sleep(300);
        invokeOverScrolled(list, 30);
        invokeOverScrolled(list, 0);
        Device.waitFor(() -> true);
        Calendar shown = Device.field(day, "currentCalendar");
        // The 15th plus one week gives the week number the screen must show.
        fifteenth.add(Calendar.WEEK_OF_YEAR, 1);
        assertEquals(fifteenth.get(Calendar.WEEK_OF_YEAR), shown.get(Calendar.WEEK_OF_YEAR));
        assertFalse(titles(day.findViewById(R.id.appointment_lv_hours)).contains("Wochenmarkt"));

        // A short week's last row is stretched by one filler, also when drawn again on its recycled view
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        // With the holidays removed, the week 700 days ahead holds only Einzeltermin.
        BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao().deleteAll();
        Calendar later = BaseApplication.getInstance().getNewCalendar();
        later.add(Calendar.DAY_OF_YEAR, 700);
        main.onCalenderWeekClicked(later);
        DayActivity single = Robolectric.buildActivity(DayActivity.class, Device.nextStarted(main)).setup().get();
        ListView shortList = single.findViewById(R.id.appointment_lv_hours);
        Device.waitFor(() -> titles(shortList).contains("Einzeltermin"));
        android.widget.ListAdapter rows = shortList.getAdapter();
        // The last row is built, then built again on itself as a recycled view; an unchanged child
        // count shows the filler is not added a second time.
        ViewGroup lastRow = (ViewGroup) rows.getView(rows.getCount() - 1, null, shortList);
        int children = lastRow.getChildCount();
        rows.getView(rows.getCount() - 1, lastRow, shortList);
        assertEquals(children, lastRow.getChildCount());
    }

    @Test
    public void aWeekWithoutAppointmentsOrHolidaysSaysSo() {
        MainActivity main = Device.tryApp();
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao().deleteAll();
        GestureInterpreter gestures = main.findViewById(R.id.gesture_interpreter);
        // Moves three months forward before a week is opened.
        for (int i = 0; i < 3; i++) {
            gestures.onFling(null, null, 0, -4000);
            Device.waitFor(() -> !(Boolean) Device.field(main, "animationRunning"));
        }
        CalendarMonth middle = middleMonth(main);
        List<CalendarDayDrawObject> cells = Device.field(middle, "days");
        DayActivity day = Robolectric.buildActivity(DayActivity.class,
                tapCell(main, middle.getWeekLabel(cells.indexOf(middle.getDay(15)) / 8))).setup().get();
        ListView list = day.findViewById(R.id.appointment_lv_hours);
        // The row after the first holds the message for an empty week, which names its week
        // number.
        String text = Device.waitFor(() -> list.getChildCount() > 1 ? titles(list.getChildAt(1)).get(0) : null);
        assertTrue(text, text.startsWith("In der KW ") && text.endsWith(" gibt es keinen Termin."));
    }

    /**
     * onOverScrolled is called by reflection because it is not accessible here; clampedY is passed
     * as true.
     */
    static void invokeOverScrolled(View list, int scrollY) throws Exception {
        java.lang.reflect.Method method = eu.lanvalin.android.views.ListViewOverscroll.class.getDeclaredMethod(
                "onOverScrolled", int.class, int.class, boolean.class, boolean.class);
        method.setAccessible(true);
        method.invoke(list, 0, scrollY, false, true);
    }

    /**
     * Holds the centre of a rectangle, read once when the object is built.
     */
    static final class RectCenter {
        final float x, y;

        RectCenter(android.graphics.RectF rect) {
            x = rect.centerX();
            y = rect.centerY();
        }
    }
}
