/*
 * Walks the school-vacation screen: opened from the main menu, it lists one state's vacations for
 * a year, follows the state and year spinners, reloads from the backend on refresh and opens an
 * overview of all states for a clicked vacation. shown reduces the list's adapter to comparable
 * rows, and the waits cover loads that run in the background.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.VacationActivity;
import eu.lanvalin.android.activities.VacationOverviewActivity;
import eu.lanvalin.android.classes.VacationObj;

/** J16 school vacations */
public class VacationTest extends AppTest {

    /**
     * Each item reads as state, title and the year of its start in the default time zone.
     */
    static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            VacationObj vacation = (VacationObj) list.getAdapter().getItem(i);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(vacation.getStartdate());
            shown.add(vacation.getState() + " " + vacation.getTitle() + " " + start.get(Calendar.YEAR));
        }
        return shown;
    }

    @Test
    public void statesAndYearsListTheirVacationsRefreshReloadsAndAVacationOpensItsOverview() {
        MainActivity main = Device.tryApp();
        Device.menu(main, R.id.menu_tv_item3);
        VacationActivity vacations = Robolectric.buildActivity(VacationActivity.class, Device.nextStarted(main)).setup().get();
        Spinner states = Device.waitFor(() -> vacations.findViewById(R.id.stateSpinner));
        Spinner years = vacations.findViewById(R.id.yearSpinner);
        ListView list = vacations.findViewById(R.id.vacationListView);
        // Years are counted from the current one, so the expected rows follow the clock.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // At first Baden-Württemberg is shown, with its Easter vacation of this year at the top.
        assertEquals("Baden-Württemberg Osterferien " + year, shown(list).get(0));

        // Position 1 of each spinner is Bavaria and next year; the list reloads in the background,
        // so the wait checks its first row.
        states.setSelection(1);
        years.setSelection(1);
        Device.waitFor(() -> shown(list).get(0).equals("Bayern Osterferien " + (year + 1)));
        assertEquals(List.of("Bayern Osterferien " + (year + 1), "Bayern Sommerferien " + (year + 1),
                "Bayern Herbstferien " + (year + 1), "Bayern Weihnachtsferien " + (year + 1)), shown(list));
        // The chosen state is kept in the preferences.
        assertEquals("Bayern", eu.lanvalin.android.helper.SharedPreferenceHelper.getState(vacations));

        // Refresh loads the vacations from the backend again while a progress dialog shows
        HolidayDao holidays = BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao();
        holidays.deleteAll();
        vacations.findViewById(R.id.refreshBtn).performClick();
        // The latest dialog is the refresh's progress dialog; once it closes the reload is done
        // and the four Bavarian vacations are back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Device.waitFor(() -> !progress.isShowing());
        assertEquals(4, shown(list).size());
        // The answer to country "all" holds one country's holidays, each stored once
        List<String> stored = new ArrayList<>();
        for (Holiday holiday : holidays.loadAll()) {
            stored.add(holiday.getTitle_en() + " " + holiday.getState() + " " + holiday.getType() + " " + holiday.getStartTime());
        }
        // Christmas Day is stored but no US holiday, and no two rows share title, state, type and
        // start.
        assertTrue(stored.stream().anyMatch(h -> h.startsWith("Christmas Day ")));
        assertFalse(stored.stream().anyMatch(h -> h.startsWith("Thanksgiving") || h.startsWith("Martin Luther King")));
        assertEquals(stored.size(), new java.util.HashSet<>(stored).size());

        // A vacation opens the overview of all states for that vacation and year
        Device.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Intent overviewIntent = Device.nextStarted(vacations);
        assertEquals("Sommerferien", overviewIntent.getStringExtra("title"));
        assertEquals(year + 1, overviewIntent.getIntExtra("year", 0));
        VacationOverviewActivity overview = Robolectric.buildActivity(VacationOverviewActivity.class, overviewIntent).setup().get();
        List<String> all = shown(overview.findViewById(R.id.vacationListView));
        // 16 rows for next year's summer vacation, Thüringen's among them, and no Easter vacation.
        assertEquals(16, all.size());
        assertTrue(all.contains("Thüringen Sommerferien " + (year + 1)));
        assertFalse(all.contains("Bayern Osterferien " + (year + 1)));
    }
}
