package eu.lanvalin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.SplashActivity;

/**
 * The start: runs the app under Robolectric as its host, from SplashActivity to the main screen,
 * and saves a picture of each screen and dialog it shows under target/screens.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.setUp();
        List<File> screens = new ArrayList<>();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screens.add(Device.screenshot(splash.getWindow().getDecorView(), "1-splash"));
        Device.grantRequestedPermissions(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Device.nextStarted(splash)).setup().get();

        // The purchase check answers unpaid: its dialog lies over the calendar.
        AlertDialog dialog = Device.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        screens.add(Device.screenshot(main.getWindow().getDecorView(), "2-main"));
        screens.add(Device.screenshot(dialog.getWindow().getDecorView(), "3-not-activated-dialog"));

        // Trying the app, once the holidays of the stored country are in, with its appointments
        // shown from the menu
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.waitFor(() -> BaseApplication.getInstance().isVacationDownloadFinished());
        main.findViewById(R.id.btn_menu).performClick();
        Device.waitFor(() -> true);
        screens.add(Device.screenshot(main.getWindow().getDecorView(), "4-menu"));
        main.findViewById(R.id.menu_tv_show_appointment).performClick();
        Device.waitFor(() -> true);
        screens.add(Device.screenshot(main.getWindow().getDecorView(), "5-main-with-appointments"));

        for (File screen : screens) {
            System.out.println("screen: " + screen.getAbsolutePath());
        }
    }
}
