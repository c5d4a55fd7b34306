/*
 * Stores the app's settings and sync markers in Android SharedPreferences, with a getter and a
 * setter for each setting, keyed by the constants below. When a key was never written, each getter
 * returns a fixed default, such as null for the MD5 and update markers and true for the
 * first-start and auto-switch flags. Each setter writes one key per editor. All of them except
 * setAutoSwitchDay use commit, which writes to disk before returning, and the boolean that commit
 * returns is not checked.
 */
package eu.lanvalin.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

/**
 * The typed accessors all use the "lanvalin_preferences" file. The Save/Load/Remove helpers below
 * take any file name.
 */
public class SharedPreferenceHelper {
	
	/**
	 * Public keys can be used elsewhere with the generic helpers below; private keys appear only
	 * in this class's accessors.
	 */
	public static final String LANVALIN_PREFERENCES = "lanvalin_preferences";
	public static final String LAST_HOLIDAY_MD5 = "last_holiday_md5";
	private static final String LAST_ALLDATA_MD5 = "last_alldata_md5";
	public static final String LAST_SCHOOLHOLIDAY_MD5 = "last_schoolholiday_md5";
	public static final String LANGUAGE = "language";
	public static final String COUNTRY = "country";
	public static final String STATE = "state";
	public static final String FIRST_DAY_OF_WEEK = "first_day_of_week";
	public static final String LAST_UPDATE = "last_update";
	private static final String LAST_STATE_CHOSEN = "last_state_chosen";
	public static final String SCHOOLHOLIDAY_FIST_START = "schoolholiday_first_start";
	private static final String SHOW_APPOINMENTS_ACTIVATED = "show_appoinments_activated";
	private static final String SHOULD_AUTO_CHANGE_DAY = "SHOULD_AUTO_CHANGE_DAY";

	
	private static final SharedPreferences getSharedPreferences( Context context ) {
		return getSharedPreferencesByKey(context, LANVALIN_PREFERENCES);
	}
	
	/**
	 * Mode 0 is the value of Context.MODE_PRIVATE, so this opens a file the same way the generic
	 * helpers below do, and both see the same data for one file name.
	 */
	protected static final SharedPreferences getSharedPreferencesByKey( Context context , String key) {
		return context.getSharedPreferences(key, 0);
	}
	
	public static final String getLastHolidayMD5( Context context ) {
		return getSharedPreferences(context).getString(LAST_HOLIDAY_MD5, null);
	}
	
	public static final void setLastHolidayMD5( Context context, String md5 ) {
		getSharedPreferences(context).edit().putString(LAST_HOLIDAY_MD5, md5).commit();
	}

	public static final void setLastSchoolHolidayMD5( Context context, String md5 ) {
		getSharedPreferences(context).edit().putString(LAST_SCHOOLHOLIDAY_MD5, md5).commit();
	}

	public static final String getLastSchoolHolidayMD5( Context context ) {
		return getSharedPreferences(context).getString(LAST_SCHOOLHOLIDAY_MD5, null);
	}

	public static final void setIsSchoolHolidayFirstStart( Context context, boolean isSchoolHolidayFirstStart ) {
		getSharedPreferences(context).edit().putBoolean(SCHOOLHOLIDAY_FIST_START, isSchoolHolidayFirstStart).commit();
	}

	public static final boolean isSchoolHolidayFirstStart( Context context ) {
		// Reads true until false has been stored, so a fresh install counts as a first start.
		return getSharedPreferences(context).getBoolean(SCHOOLHOLIDAY_FIST_START, true);
	}

	public static final int getFirstDayOfWeek( Context context ) {
		// Defaults to the Calendar.MONDAY constant when unset.
		return getSharedPreferences(context).getInt(FIRST_DAY_OF_WEEK, Calendar.MONDAY);
	}

	public static final void setLastChosenState( Context context , int position) {
		getSharedPreferences(context).edit().putInt(LAST_STATE_CHOSEN, position).commit();
	}

	/**
	 * Returns the stored list position, or 0 when none was saved. This is a position, separate
	 * from the state name kept by setState.
	 */
	public static final int getLastChosenState( Context context ) {
		return getSharedPreferences(context).getInt(LAST_STATE_CHOSEN, 0);
	}

	public static final void setState( Context context, String state ) {
		getSharedPreferences(context).edit().putString(STATE, state).commit();
	}

	public static final String getState( Context context ) {
		// Falls back to a fixed state name when no state was saved.
		return getSharedPreferences(context).getString(STATE, "Baden-W\u00fcrttemberg");
	}

	public static final void setLastAllDataMD5( Context context, String md5 ) {
		getSharedPreferences(context).edit().putString(LAST_ALLDATA_MD5, md5).commit();
	}

	public static final String getLastAllDataMD5( Context context ) {
		return getSharedPreferences(context).getString(LAST_ALLDATA_MD5, null);
	}

	public static final void setLastUpdate( Context context, String timeStamp ) {
		getSharedPreferences(context).edit().putString(LAST_UPDATE, timeStamp).commit();
	}

	public static final String getLastUpdate( Context context ) {
		return getSharedPreferences(context).getString(LAST_UPDATE, null);
	}

	public static final void setFirstDayOfWeek( Context context, int firstDayOfWeek ) {
		getSharedPreferences(context).edit().putInt(FIRST_DAY_OF_WEEK, firstDayOfWeek).commit();
	}

	public static final Locale getLanguage(Context context) {
		// Defaults to "de". The whole stored string becomes the Locale's language, so a stored
		// "de_DE" comes back as language "de_de" with no country.
		String string = getSharedPreferences(context).getString(LANGUAGE, Locale.GERMAN.toString());
		return new Locale(string);
	}

	public static final void setLanguage(Context context,Locale newLocale){
		// Stores Locale.toString(), which joins the language with any country and variant using
		// underscores, for example "en_GB" for Locale.UK.
		getSharedPreferences(context).edit().putString(LANGUAGE, newLocale.toString()).commit();
	}

	public static final void setCountry(Context context, String country) {
		getSharedPreferences(context).edit().putString(COUNTRY, country).commit();
	}

	public static final String getCountry( Context context ) {
		return getSharedPreferences(context).getString(COUNTRY, "germany");
	}

	/**
	 * Unlike the typed accessors, these helpers take the file name as their last argument and open
	 * that file with MODE_PRIVATE on each call.
	 */
	public static void SavePreferences(Context context, String key, String value,  String preferences) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void SavePreferencesBoolean(Context context,
			String key, boolean value,  String preferences) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String LoadPreferences(Context context, String key, String Default,  String preferences){
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, Default);
	}

	/**
	 * The primitive result is boxed, so the Boolean returned is never null.
	 */
	public static Boolean LoadPreferencesBoolean(Context context, String key, boolean Default, String preferences) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, Default);
	}

	/**
	 * Removing a key that is not present changes nothing, but commit still runs.
	 */
	public static void RemovePreferences(Context context, String key, String preferences) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Removes every key in the named file. Passing LANVALIN_PREFERENCES also wipes the values kept
	 * by the typed accessors above.
	 */
	public static void RemoveAllPreferencesForPref( Context context, String preferences ) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static boolean isShowAppoinmentsActivated(Context context) {
		// Stays off until it is explicitly enabled, because the default is false.
		return getSharedPreferences(context).getBoolean(SHOW_APPOINMENTS_ACTIVATED, false);
	}

	public static void setShowAppointmentActivated(Context context, boolean showAppointmentsActivated) {
		getSharedPreferences(context).edit().putBoolean(SHOW_APPOINMENTS_ACTIVATED, showAppointmentsActivated).commit();
	}

    public static boolean shouldAutoSwitchDay(Context context) {
        // Defaults to true when never set. The key string is uppercase, unlike the other keys.
        return getSharedPreferences(context).getBoolean(SHOULD_AUTO_CHANGE_DAY, true);
    }

    public static void setAutoSwitchDay(Context context, boolean should) {
        // Uses apply, which updates the in-memory values at once and writes to disk in the
        // background. A read right afterwards sees the new value, but the write can be lost if the
        // process dies first.
        getSharedPreferences(context).edit().putBoolean(SHOULD_AUTO_CHANGE_DAY, should).apply();
    }
}
