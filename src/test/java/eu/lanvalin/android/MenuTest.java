/*
 * Tests the sliding menu of MainActivity on an app launched through Device.tryApp, one entry per
 * test: calendar choice, appointment dots, first weekday, language, country, automatic day change,
 * and the menu's today button with its version line. Each test opens an entry with Device.menu,
 * answers the dialog or switch it shows, and then checks the stored preference, the menu label and
 * the redrawn calendar. Device.waitFor(() -> true) is used as a single 100 ms run of the main
 * looper, because a true result ends the wait after its first turn.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.classes.CalendarDayDrawObject;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.views.GestureInterpreter;
import eu.lanvalin.android.views.ViewCalendarThreeMonth;

/** J10 to J15 and J20: the sliding menu and its settings */
public class MenuTest extends AppTest {

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the row with that index in one of the menu's choice dialogs. */
    static void choose(int row) {
        // The choice dialogs put one LinearLayout of rows as the first child of the dialog's
        // custom frame, and row ids count from 0.
        LinearLayout rows = (LinearLayout) ((FrameLayout) Device.latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        rows.findViewById(row).performClick();
        // Lets the main looper run once, so that the click's stored setting and the redraw it
        // starts take effect before the caller's asserts.
        Device.waitFor(() -> true);
    }

    static CalendarMonth middleMonth(MainActivity main) {
        return CalendarTest.middleMonth(main);
    }

    static List<String> holidayTitles() {
        return StartTest.holidayTitles();
    }

    @Test
    public void maintainCalendarsStoresTheCheckedOnesAndCountsThem() {
        // A second calendar besides the one Device.setUp adds; ids other than CALENDAR_ID get the
        // green 0xFF388E3C, which the colour swatch below must show.
        Device.addCalendar(2, "Arbeit");
        MainActivity main = Device.tryApp();
        Device.menu(main, R.id.menu_tv_item2);
        AlertDialog dialog = Device.latestDialog();
        // Unlike the choice dialogs, this one wraps its rows in a ScrollView; each row holds a
        // colour swatch, a name and a checkbox, in that order.
        LinearLayout rows = (LinearLayout) ((ScrollView) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        LinearLayout work = (LinearLayout) rows.getChildAt(1);
        assertEquals("Arbeit", ((TextView) work.getChildAt(1)).getText().toString());
        assertEquals(0xFF388E3C, ((ColorDrawable) work.getChildAt(0).getBackground()).getColor());
        // Every visible calendar starts out checked, so tapping the row unchecks it and leaves
        // only the first calendar active.
        assertTrue(((CheckBox) work.getChildAt(2)).isChecked());
        work.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
        // Pressing OK stores the choice, which leaves one calendar counted; the menu label shows
        // that count.
        assertEquals(1, CalendarsHelper.getNumberOfCalendars());
        assertEquals("Privat", CalendarsHelper.getAllCalendars().get(0).getName());
        assertEquals("Kalender verwalten (1 aktiv )", text(main, R.id.menu_tv_item2));
    }

    /** The colour drawn in the middle of tomorrow's first appointment dot. */
    static int dotColour(MainActivity main) {
        // Reads the colour from a real drawing of the calendar, because the dot's own fields do
        // not show which colour is painted.
        ViewCalendarThreeMonth calendar = CalendarTest.calendarMain(main);
        List<CalendarMonth> months = Device.field(calendar, "calendarMonths");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // calendarMonths starts with the first month shown, so the month difference picks
        // tomorrow's month: when tomorrow falls in that first month the index is 0, and when it
        // falls in the next month the index is 1.
        CalendarDayDrawObject cell = months.get(CalendarTest.month(tomorrow) - CalendarTest.month(months.get(0).getCurrentCalendar())).getDay(tomorrow);
        // Returns null until the dot has been laid out, which keeps waitFor polling; tomorrow
        // holds the Team-Meeting event that Device.setUp adds.
        CalendarDayDrawObject.AppoinmentDot dot = Device.waitFor(() -> cell.hasAppointments() && cell.getAppoinmentDots().get(0).rect != null
                ? cell.getAppoinmentDots().get(0) : null);
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        // The pixel at the centre of the dot's rect is the dot's fill colour.
        return bitmap.getPixel((int) dot.rect.centerX(), (int) dot.rect.centerY());
    }

    @Test
    public void showingAppointmentsFlipsTheFlagTheLabelAndTheDots() {
        MainActivity main = Device.tryApp();
        assertEquals(main.getString(R.string.menu_show_appointment), text(main, R.id.menu_tv_show_appointment));
        Device.menu(main, R.id.menu_tv_show_appointment);
        assertTrue(SharedPreferenceHelper.isShowAppoinmentsActivated(main));
        assertEquals(main.getString(R.string.menu_hide_appointment), text(main, R.id.menu_tv_show_appointment));
        // With appointments shown, the dot takes the colour of the device calendar that owns the
        // event.
        assertEquals(Device.CALENDAR_COLOR, dotColour(main));

        Device.menu(main, R.id.menu_tv_show_appointment);
        assertFalse(SharedPreferenceHelper.isShowAppoinmentsActivated(main));
        assertEquals(main.getString(R.string.menu_show_appointment), text(main, R.id.menu_tv_show_appointment));
        // With appointments hidden, the dot is still drawn, but in a colour other than that of the
        // device calendar.
        assertNotEquals(Device.CALENDAR_COLOR, dotColour(main));
    }

    @Test
    public void firstDayOfWeekIsStoredAndTheCalendarsAreRebuiltWithIt() {
        MainActivity main = Device.tryApp();
        // Index 1 of dayLabels is "Mo" while the week starts on Monday, and it becomes "So" once
        // Sunday is chosen.
        assertEquals("Mo", Device.<List<CalendarDayDrawObject>>field(middleMonth(main), "dayLabels").get(1).text);
        Device.menu(main, R.id.menu_tv_item7);
        // Row 0 of the weekday dialog is Sunday.
        choose(0);
        assertEquals(Calendar.SUNDAY, SharedPreferenceHelper.getFirstDayOfWeek(main));
        assertEquals("So", Device.<List<CalendarDayDrawObject>>field(middleMonth(main), "dayLabels").get(1).text);
    }

    @Test
    public void languageIsStoredAndAppliedToTextsAndMonthNames() {
        MainActivity main = Device.tryApp();
        String december = "Dezember";
        Device.menu(main, R.id.menu_tv_item8);
        // Row 1 of the language dialog is English, stored as "en_us"; row 0 switches back to
        // German further down.
        choose(1);
        assertEquals("en_us", SharedPreferenceHelper.getLanguage(main).toString());
        assertTrue(text(main, R.id.menu_tv_item2).startsWith("Maintain calendars"));
        Calendar month = Calendar.getInstance();
        // The month title uses English month names for the month shown in the middle, followed by
        // the year.
        String name = Device.<eu.lanvalin.android.classes.CalendarDrawObject>field(middleMonth(main), "monthNameObject").text;
        assertEquals(new java.text.DateFormatSymbols(Locale.ENGLISH).getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR), name);

        Device.menu(main, R.id.menu_tv_item8);
        choose(0);
        assertTrue(text(main, R.id.menu_tv_item2).startsWith("Kalender verwalten"));
        // Only the month is changed, so the German month name must come from the language restored
        // just above.
        month.set(Calendar.MONTH, Calendar.DECEMBER);
        assertEquals(december, BaseApplication.getInstance().getMonthName(month));
    }

    @Test
    public void countryIsStoredItsHolidaysLoadedAndVacationsOfferedForGermanyOnly() {
        MainActivity main = Device.tryApp();
        // The vacation entry is only checked after the vacation download ends, while Germany is
        // still the country.
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_tv_item3).getVisibility());
        Device.menu(main, R.id.menu_tv_item_country);
        // Row 1 of the country dialog is the United Kingdom, stored as "uk".
        choose(1);
        assertEquals("uk", SharedPreferenceHelper.getCountry(main));
        // Holidays are loaded again from the backend that Device starts on loopback, so the test
        // waits for a UK holiday to appear and then checks that the German one is gone.
        Device.waitFor(() -> holidayTitles().contains("Early May bank holiday"));
        assertFalse(holidayTitles().contains("German Unity Day"));
        // The vacation entry is offered for Germany only, so it hides once the UK is chosen;
        // polling covers the case where it changes after the reload rather than at once.
        Device.waitFor(() -> main.findViewById(R.id.menu_tv_item3).getVisibility() == View.GONE);

        Device.menu(main, R.id.menu_tv_item_country);
        choose(0);
        Device.waitFor(() -> holidayTitles().contains("German Unity Day"));
        Device.waitFor(() -> main.findViewById(R.id.menu_tv_item3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changingTheDayAutomaticallyFollowsTheSwitch() {
        MainActivity main = Device.tryApp();
        GestureInterpreter gestures = main.findViewById(R.id.gesture_interpreter);
        Device.menu(main, R.id.menu_tv_auto_scroll_day);
        // The switch stores the preference as soon as its checked state changes, without any
        // button being pressed.
        Switch autoDay = ShadowDialog.getLatestDialog().findViewById(R.id.auto_change_day_switch);
        assertTrue(autoDay.isChecked());
        autoDay.setChecked(false);
        assertFalse(SharedPreferenceHelper.shouldAutoSwitchDay(main));
        // An upward fling moves the calendar one month ahead, which lets the date-changed
        // broadcast below show whether it jumps back.
        gestures.onFling(null, null, 0, -4000);
        Device.waitFor(() -> !(Boolean) Device.field(main, "animationRunning"));
        // With the switch off, a date change must leave the calendar on the month reached by the
        // fling, which is today's month + 1.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Device.waitFor(() -> true);
        int today = CalendarTest.month(Calendar.getInstance());
        assertEquals(today + 1, CalendarTest.month(CalendarTest.calendarMain(main).getCurrentCalendar()));

        autoDay.setChecked(true);
        assertTrue(SharedPreferenceHelper.shouldAutoSwitchDay(main));
        Device.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Device.waitFor(() -> true);
        // With the switch on, the same broadcast brings the calendar back to today's month.
        assertEquals(today, CalendarTest.month(CalendarTest.calendarMain(main).getCurrentCalendar()));
    }

    @Test
    public void theMenuOpensShowsTheVersionAndItsTodayButtonReturnsToToday() {
        MainActivity main = Device.tryApp();
        View today = main.findViewById(R.id.menu_btn_today);
        // The today button sits inside the sliding menu, so it is hidden until the menu opens.
        assertFalse(today.isShown());
        ((GestureInterpreter) main.findViewById(R.id.gesture_interpreter)).onFling(null, null, -4000, 0);
        // The sideways fling above leaves today's month, so that the today button has a change to
        // undo.
        Device.waitFor(() -> !(Boolean) Device.field(main, "animationRunning"));
        main.findViewById(R.id.btn_menu).performClick();
        assertTrue(today.isShown());
        assertEquals("Version 1.0 (1)", text(main, R.id.menu_tv_item6));
        // Tapping today closes the menu and returns the calendar to the current month.
        today.performClick();
        assertFalse(today.isShown());
        assertEquals(CalendarTest.month(Calendar.getInstance()), CalendarTest.month(CalendarTest.calendarMain(main).getCurrentCalendar()));
    }
}
