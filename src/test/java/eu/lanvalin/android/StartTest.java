/*
 * Starts the app through Robolectric as a user would: on a first run the splash screen asks for
 * permissions, copies the device calendar and loads holidays, and on a later start it reloads the
 * stored country's holidays. The main screen opens with a dialog that depends on purchase and
 * trial state. Device supplies launching, dialogs, started intents and waiting for background
 * work.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.StoreForTests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.SplashActivity;
import eu.lanvalin.android.helper.ActivationHelper;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.HolidayHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

/** J1 start and first run, J2 purchase and trial check */
public class StartTest extends AppTest {

    /**
     * English titles of all stored holidays, which tell whose country's set is loaded.
     */
    static List<String> holidayTitles() {
        List<String> titles = new ArrayList<>();
        for (Holiday holiday : HolidayHelper.getAllHolidays()) {
            titles.add(holiday.getTitle_en());
        }
        return titles;
    }

    @Test
    public void firstRunCopiesCalendarsAndLoadsHolidaysLaterStartsReloadTheStoredCountry() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // containsAll allows further permissions and any order.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS)));
        Device.grantRequestedPermissions(splash);
        // Once the permissions are granted, the splash goes on to MainActivity and the device
        // calendar is stored under its name Privat.
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
        assertEquals("Privat", CalendarsHelper.getCalendarById(Device.CALENDAR_ID).getName());
        // Holidays load in the background; before any country is stored, German Unity Day is
        // expected and Thanksgiving is not.
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        assertTrue(holidayTitles().contains("German Unity Day"));
        assertFalse(holidayTitles().contains("Thanksgiving Day"));

        // A later start: no first run, the holidays of the stored country are reloaded
        Device.addCalendar(2, "Arbeit");
        SharedPreferenceHelper.setCountry(Device.app(), "us");
        SharedPreferenceHelper.setLastUpdate(Device.app(), "2020-01-01 00:00:00");
        // The finished flag is cleared so that the wait below waits for this start's download.
        BaseApplication.getInstance().setDownloadFinished(false);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.nextStarted(later);
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        // Still one calendar although Arbeit was added: a later start does not copy the device
        // calendars again.
        assertEquals(1, CalendarsHelper.getNumberOfCalendars());
        // The stored country us now decides the set, and the German holidays are gone.
        assertTrue(holidayTitles().contains("Thanksgiving Day"));
        assertFalse(holidayTitles().contains("German Unity Day"));
    }

    @Test
    public void notPurchasedAsksToTryOrActivateAndTryingLetsTheCalendarBeUsed() {
        MainActivity main = Device.launch();
        AlertDialog dialog = Device.latestDialog();
        assertEquals(main.getString(R.string.noActivationDialogMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button starts the trial: demo mode is on, the dialog closes and the activity
        // stays open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.waitFor(() -> true);
        assertTrue(ActivationHelper.isDemo(main));
        assertFalse(Device.latestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void trialExpiresThirtyDaysAfterInstall() {
        // 31 days before now, past the 30-day trial; 31L keeps the product a long, since 31 ×
        // 86,400,000 = 2,678,400,000 ms is beyond the int range.
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        MainActivity main = Device.launch();
        assertEquals(main.getString(R.string.testPeriodExpiredDialogMessage),
                ((TextView) Device.latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void purchasedShowsAlreadyPurchasedAndRestarts() {
        // Records a purchase of the full version in the test store, so the launch finds it.
        StoreForTests.buy("lanvalin_fullversion", "f325dc67c5ef92760c8d60f609d47cbf");
        MainActivity main = Device.launch();
        AlertDialog dialog = Device.latestDialog();
        assertEquals(main.getString(R.string.alreadyPurchasedMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(ActivationHelper.isActivatedByInAppPurchase(main));
        // Its neutral button starts SplashActivity again and finishes the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent restart = Device.nextStarted(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
