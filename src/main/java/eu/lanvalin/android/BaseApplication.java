/*
 * Application subclass that sets up process-wide state once at start-up and then acts as a
 * statically reachable hub for the rest of the app. onCreate stores the singleton, loads two asset
 * typefaces into static fields, applies the stored language to the resources, opens the local DAO
 * database and then rewrites stored calendar colors to be fully opaque. setLocale must run before
 * month names are read, and initDatabase must run before any getDaoMaster call. Other methods
 * bundle calendar-provider checks, sync requests, keyboard, dialog and vibration helpers, and a
 * flag-and-listener pair that reports when a vacation download has finished.
 */
package eu.lanvalin.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eu.lanvalin.android.billing.NewBillingHelper;
import eu.lanvalin.android.classes.FontsOverride;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.interfaces.VacationDownloadFinishedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    public static int DEMO_TIME = 2;

    public static String ONE_EIGHT = "¹/₈";
    public static String TWO_NINTH = "²/₉";

    public static int CALENDAR_TYPE_LANVALIN = 0;
    public static int CALENDAR_TYPE_GOOGLE = 1;

    /**
     * Set in onCreate, so they are null until the application object has been created.
     */
    public static Typeface TYPE_FACE_EXTRA_BOLD;
    public static Typeface TYPE_FACE_NORMAL;


    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    private static BaseApplication instance;
    /**
     * One shared progress dialog; null means none is showing, which the show and remove methods
     * rely on to avoid stacking or dismissing twice.
     */
    private ProgressDialog activityIndicator;
    /**
     * Indexed by Calendar.MONTH, so index 0 is January; setLocale reloads it so names follow the
     * chosen language.
     */
    private String[] monthNames;

    /**
     * Holds a clone, so later changes to the caller's Calendar do not move this date.
     */
    private Calendar dateForAddNewEvent;
    private boolean isVacationDownloadFinished = false;
    private VacationDownloadFinishedListener vacationDownloadFinishedListener;
    private Vibrator vibrator;
    private DaoMaster daoMaster;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        TYPE_FACE_EXTRA_BOLD = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/TheSans-LT8ExtraBold.otf");
        TYPE_FACE_NORMAL = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/TheSans-LT7Bold.otf");

        FontsOverride.setDefaultFont(getApplicationContext(), "MONOSPACE" ,TYPE_FACE_NORMAL);

        monthNames = getResources().getStringArray(R.array.month_names);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // setLocale reloads monthNames after changing the configuration, so the array read just
        // above is replaced.
        setLocale();

        // Must come before setCorrectColorsOfCalendars, which calls getDaoMaster and would get
        // null otherwise.
        initDatabase();

        NewBillingHelper.getInstance(this, null);

        setCorrectColorsOfCalendars();
    }

    /**
     * Runs on every start: loads each stored CalendarPhone, forces its alpha byte to 0xff via
     * addNoAlphaToColor and writes all rows back in one transaction; rows already opaque are
     * rewritten unchanged, and an empty table gives an empty write.
     */
    private void setCorrectColorsOfCalendars(){
        DaoSession daoSession = getDaoMaster().newSession();
        CalendarPhoneDao calendarPhoneDao = daoSession.getCalendarPhoneDao();
        List<CalendarPhone> allCalendars = calendarPhoneDao.loadAll();
        for (CalendarPhone tempCalendar : allCalendars) {
            int newCol = addNoAlphaToColor(tempCalendar.getColor());
            tempCalendar.setColor(newCol);
        }
        calendarPhoneDao.insertOrReplaceInTx(allCalendars);
    }

    /**
     * Makes one checkCalendar query per calendar and passes on only those whose provider row is
     * visible.
     */
    public void checkActiveCalendars(){
        List <CalendarPhone> allCalendars = CalendarsHelper.getAllCalendars();
        ArrayList<CalendarPhone> filteredCalendars = new ArrayList<CalendarPhone>();

        for(CalendarPhone tempCal: allCalendars){
            if(checkCalendar(tempCal.getId())){
               filteredCalendars.add(tempCal);
            }
        }
        CalendarsHelper.saveCalendars(filteredCalendars);
    }

    /**
     * Queries the provider row for calID with the selection visible = 1 and returns true only when
     * exactly one row comes back; a null cursor or no row gives false. A null calID fails when
     * unboxed for withAppendedId.
     */
    public boolean checkCalendar(Long calID) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calID);

        String[] projection = new String[] {};

        String visibleClause = "visible = " + " 1";


        Cursor result = getApplicationContext().getContentResolver().query(uri, projection,
                visibleClause, new String[]{}, null);

        // The cursor is closed before returning on both outcomes.
        boolean visible = result != null && result.getCount() == 1;
        if (result != null) {
            result.close();
        }
        if (visible) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests a manual calendar sync for each device account whose calendar authority reports a
     * syncable state above 0; accounts reporting 0 (not syncable) or a negative (unknown) state
     * are skipped.
     */
    public void syncEvents(){
        AccountManager am = AccountManager.get(this);
        for (Account account : am.getAccounts()) {
            if (ContentResolver.getIsSyncable(account,
                    CalendarContract.AUTHORITY) > 0) {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(account,
                        CalendarContract.AUTHORITY, extras);
            }
        }
    }

    /**
     * When the stored locale's string is exactly de_de or en_us on API 21 and later, it is
     * replaced by a Locale built from separate language and country parts; any other value passes
     * through unchanged. The resource configuration is then updated and monthNames reloaded, so
     * getMonthName follows the new language.
     */
    public void setLocale(){
        Locale currentLanguage = SharedPreferenceHelper.getLanguage(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (currentLanguage.toString().equals("de_de")) {
                currentLanguage = new Locale("de", "DE");
            } else if (currentLanguage.toString().equals("en_us")) {
                currentLanguage = new Locale("en", "US");
            }
        }
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = currentLanguage;
        res.updateConfiguration(conf, dm);
        monthNames = getResources().getStringArray(R.array.month_names);

    }

    /**
     * Fixed German locale, independent of the language applied in setLocale.
     */
    public static Locale getLocale(){
        return Locale.GERMAN;
    }

    /**
     * Opens or creates the database named lanvalin-db and keeps a single DaoMaster for the app's
     * lifetime; getWritableDatabase runs on the calling thread, which is the main thread during
     * onCreate.
     */
    private void initDatabase() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "lanvalin-db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
    }

    public Point getScreenSize(){
        Display display = ((WindowManager)getSystemService(
                WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Focus is requested first so the input method has a focused view to attach to.
     */
    public void showSoftKeyboard(EditText editText){
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(EditText editText){
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 10 dp at density 1.5 gives 15.0 + 0.5 =
     * 15.5, which becomes 15; 3 dp gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public int convertDpToPx(int dp){
        return (int) ((double) (dp * getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * A network that is still connecting also counts, so true does not mean traffic can pass yet.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The array must hold twelve entries, because Calendar.MONTH runs from 0 to 11.
     */
    public String getMonthName(Calendar calendar){
        return monthNames[calendar.get(Calendar.MONTH)];
    }

    /**
     * Posts to the main looper, so it can be called from any thread. A dialog is created only when
     * none is showing and the activity is not finishing, so repeated calls keep the first dialog
     * and its message. Exceptions are printed and swallowed.
     */
    public void showActivityIndicator(final Activity activity, final String message){
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(activityIndicator == null && !activity.isFinishing()){
                        activityIndicator = ProgressDialog.show(activity, getResources().getString(R.string.loading_title), message, true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also posted to the main looper, so it runs after any show posted earlier; clearing the field
     * lets the next show create a new dialog.
     */
    public void removeActivityIndicator(){
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(activityIndicator != null) {
                        activityIndicator.dismiss();
                        activityIndicator = null;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    public void showToast(final Activity activity, final String msg){

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }



    public DaoMaster getDaoMaster(){
        return this.daoMaster;
    }

    public void setDateForAddNewEvent(Calendar date) {
        dateForAddNewEvent = (Calendar) date.clone();
    }

    /**
     * Returns the stored clone itself, or null if nothing has been set yet.
     */
    public Calendar getDateForAddNewEvent(){
        return dateForAddNewEvent;
    }

    /**
     * Current time in the Europe/Berlin zone with German locale; the first day of the week comes
     * from the stored preference, not from the locale.
     */
    public Calendar getNewCalendar(){
        Calendar newCalendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
        newCalendar.setFirstDayOfWeek(SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext()));
        return newCalendar;
    }

    public void vibrateLongPress() {
        // Vibration length is 50 milliseconds.
        vibrator.vibrate(50);
    }

    public boolean isVacationDownloadFinished() {
        return isVacationDownloadFinished;
    }

    /**
     * The listener fires on every call with true, repeated ones included; false only clears the
     * flag. A listener registered after the flag became true gets no callback, so it also has to
     * read isVacationDownloadFinished.
     */
    public void setDownloadFinished(boolean isVacationDownloadFinished) {
        this.isVacationDownloadFinished = isVacationDownloadFinished;
        if(isVacationDownloadFinished){
            if(this.vacationDownloadFinishedListener != null)
                this.vacationDownloadFinishedListener.vacationDownloadFinished();
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null removes it.
     */
    public void setVacationDownloadFinishedListener(VacationDownloadFinishedListener vacationDownloadFinishedListener) {
        this.vacationDownloadFinishedListener = vacationDownloadFinishedListener;
    }

    /**
     * ORs in a full alpha byte and keeps the RGB bits: 0x00336699 becomes 0xff336699, and an
     * already opaque color is unchanged.
     */
    public int addNoAlphaToColor(int oldColor){
        return oldColor | 0xff000000;
    }


    public String getEncodedPublicKey() throws Exception{
        String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

        return base64PublicKey;
    }

}
