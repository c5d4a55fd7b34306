/*
 * Converts Calendars to yyyy-MM-dd day keys and yyyy-MM month keys with two formatters built once
 * with the application locale, and converts day keys back. Day keys are recognised only by their
 * length of 10, and cutting fixed positions from a day key yields the same month key that
 * getMonthKeyForCalendar formats for that day.
 */
package eu.lanvalin.android.helper;

import eu.lanvalin.android.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class AppointmentsHelper {
	
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT, BaseApplication.getLocale());
	private static final String DATE_FORMAT_MONTH = "yyyy-MM";
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT_MONTH = new SimpleDateFormat(DATE_FORMAT_MONTH, BaseApplication.getLocale());
	
	
	public static final String getKeyForCalendar( Calendar cal ) {
		return SIMPLE_DATE_FORMAT.format( cal.getTime());
	}
	
	/**
	 * If the key is not 10 characters long or fails to parse, the fresh application calendar is
	 * returned without any date taken from the key.
	 */
	public static final Calendar getCalendarForKey( String appoinmentKey ) {
		Calendar cal = BaseApplication.getInstance().getNewCalendar();
		if ( appoinmentKey.length() == 10 ) {
			try {
				cal.setTime(SIMPLE_DATE_FORMAT.parse(appoinmentKey));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return cal;
	}

	/**
	 * A key ending in "-07" gives 7, and keys of any other length give -1. Non-digit characters in
	 * the last two places make Integer.parseInt throw.
	 */
	public static int getDayFromKey( String appoinmentKey ) {
		if ( appoinmentKey.length() == 10 ) {
			return Integer.parseInt( appoinmentKey.substring( appoinmentKey.length() - 2 ) );
		}
		return -1;
	}
	
	/**
	 * Drops the trailing "-dd" so only the month key is left; keys of any other length give null.
	 */
	public static String getMonthKeyFormKey( String appoinmentKey ) {
		if ( appoinmentKey.length() == 10 ) {
			return appoinmentKey.substring( 0, appoinmentKey.length() - 3 );
		}
		return null; 
	}
	
	public static String getMonthKeyForCalendar(Calendar cal) {
        return SIMPLE_DATE_FORMAT_MONTH.format( cal.getTime());
    }

}
