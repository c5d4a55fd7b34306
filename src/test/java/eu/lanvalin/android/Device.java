package eu.lanvalin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.HolidayBackend;
import com.android.billingclient.api.StoreForTests;
import device.CalendarProvider;
import device.ContactsProvider;
import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.SplashActivity;
import eu.lanvalin.android.billing.NewBillingHelper;
import eu.lanvalin.android.classes.AppointmentsLoader;

/**
 * The device's part for the start and the tests: the app counts as installed now, the network is
 * up (Robolectric's default), the calendar and contacts stand-ins are registered and hold one
 * visible calendar, a few events and a contact, and the backend stand-in runs on loopback. It also
 * drives the app the way a user and the system do: granting permissions, letting time pass, and
 * following the screens the app starts.
 */
public final class Device {

    public static final long CALENDAR_ID = 1;
    public static final int CALENDAR_COLOR = 0xFF1976D2;
    private static HolidayBackend backend;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() throws IOException {
        if (backend == null) {
            backend = HolidayBackend.start();
        }
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        addCalendar(CALENDAR_ID, "Privat");

        addEvent("Zahnarzt", 0, 10, 60, false);
        addEvent("Team-Meeting", 1, 14, 90, false);
        addEvent("Konferenz", 3, 0, 0, true);

        ContentResolver resolver = app().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, "Max Mustermann");
        contact.put(ContactsContract.CommonDataKinds.Email.DATA, "max@example.org");
        resolver.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, contact);
    }

    /** A visible calendar of the device, in a colour of its own. */
    public static void addCalendar(long id, String name) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars._ID, id);
        calendar.put(CalendarContract.Calendars.NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, id == CALENDAR_ID ? CALENDAR_COLOR : 0xFF388E3C);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "erika@example.org");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "erika@example.org");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        app().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    /**
     * An event in the device calendar, days from today at the given hour; all-day events are
     * stored in UTC from midnight to midnight, as the calendar provider keeps them.
     */
    public static long addEvent(String title, int days, int hour, int minutes, boolean allDay) {
        Calendar start = Calendar.getInstance(allDay ? java.util.TimeZone.getTimeZone("UTC") : java.util.TimeZone.getDefault());
        Calendar today = Calendar.getInstance();
        start.clear();
        start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + days, hour, 0);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + (allDay ? Duration.ofDays(1) : Duration.ofMinutes(minutes)).toMillis());
        event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        return Long.parseLong(app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }

    /**
     * Runs the main looper and lets time pass until the condition holds; background tasks (the
     * app's AsyncTasks and the backend) go on meanwhile.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = condition.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The app's screen that the given one started next, past the system's own screens. */
    public static Intent nextStarted(Activity activity) {
        return waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            }
            return next;
        });
    }

    /**
     * Launches the app from SplashActivity, grants the permissions it asks for and returns the
     * MainActivity it opens.
     */
    public static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantRequestedPermissions(splash);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
    }

    /**
     * Answers the last permission request of the activity as a user who grants it; external
     * storage is refused, as newer Android versions always do.
     */
    public static void grantRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(request.requestedPermissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Ends the app's process between tests: its singletons start anew, the store holds no
     * purchase.
     */
    public static void endProcess() throws ReflectiveOperationException {
        waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        for (Class<?> singleton : new Class<?>[]{NewBillingHelper.class, AppointmentsLoader.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StoreForTests.clear();
    }

    /** Launches the app and chooses to try it in the purchase check's dialog. */
    public static MainActivity tryApp() {
        MainActivity main = launch();
        latestDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static android.app.AlertDialog latestDialog() {
        return waitFor(org.robolectric.shadows.ShadowAlertDialog::getLatestAlertDialog);
    }

    /** A private field of the app's object, read the way the app's own code holds it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        try {
            for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(object);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger tap at the view's coordinates. */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sliding menu and taps one of its entries. */
    public static void menu(Activity activity, int item) {
        activity.findViewById(eu.lanvalin.android.R.id.btn_menu).performClick();
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view into target/screens/name.png and returns the file. */
    public static File screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
