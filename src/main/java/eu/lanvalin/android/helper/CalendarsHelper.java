/*
 * Mirrors the device's visible calendars into the local CalendarPhone table and reads them back
 * from it. Calendars come from the platform calendar provider through the application's content
 * resolver. Each call to getCalendarPhoneDao opens a new DAO session, which the store and lookup
 * methods use. saveCalendars and saveCalendarsById delete the whole table before inserting, so
 * after each save the table holds only that save's calendars. Two static helpers also move a
 * Calendar to the first or the last millisecond of its day.
 */
package eu.lanvalin.android.helper;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.CalendarPhone;
import eu.lanvalin.android.CalendarPhoneDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarsHelper {
	private CalendarsHelper(){
	}
	
	public static final void loadAndSaveAllAvailableCalendars() {
		ArrayList<CalendarPhone> allCalendars = loadAllAvailableCalendars();
		saveCalendars(allCalendars);
	}

	private static ArrayList<CalendarPhone> loadAllAvailableCalendars() {
		ArrayList<CalendarPhone> retVal = new ArrayList<CalendarPhone>();
		// The column order here fixes the cursor indexes used below: 0 is the id, 1 the name, 2
		// the color and 3 the account name.
		String[] projection = new String[] { Calendars._ID,
				Calendars.NAME, Calendars.CALENDAR_COLOR,
				Calendars.ACCOUNT_NAME};
		Cursor calendarCursor = BaseApplication.getInstance().getContentResolver().query(Calendars.CONTENT_URI,
				projection, Calendars.VISIBLE + " = 1", null, Calendars._ID
						+ " ASC");
		// A null cursor or an empty result gives an empty list. The cursor is closed afterwards
		// whether or not it held rows.
		if (calendarCursor != null && calendarCursor.moveToFirst()) {
			do {
				CalendarPhone calendar = new CalendarPhone();
				calendar.setId(calendarCursor.getLong(0));
				// A calendar with no NAME takes its account name instead.
				if ( calendarCursor.getString(1) == null ) {
					calendar.setName(calendarCursor.getString(3));
				} else {
					calendar.setName(calendarCursor.getString(1));
				}
				calendar.setColor(BaseApplication.getInstance().addNoAlphaToColor(calendarCursor.getInt(2)));
				retVal.add(calendar);
			} while (calendarCursor.moveToNext());
		}
		if (calendarCursor != null) {
			calendarCursor.close();
		}
		return retVal;
	}

	public static final void saveCalendars(ArrayList<CalendarPhone> allCalendars) {
		CalendarPhoneDao dao = getCalendarPhoneDao();
		dao.deleteAll();
		dao.insertInTx(allCalendars);
	}
	
	public static final ArrayList<String> getAllCalendarIds() {
		List<CalendarPhone> allCalendars = getAllCalendars();
		ArrayList<String> retVal = new ArrayList<String>();
		for (CalendarPhone calendarPhone : allCalendars) {
			retVal.add(calendarPhone.getId().toString());
		}
		return retVal;
	}
	
	public static final int[] getAllCalendarIdsInts() {
        List<CalendarPhone> allCalendars = getAllCalendars();
        // Long ids are narrowed with intValue, so an id beyond int range wraps to a different
        // value.
        int[] retVal = new int[allCalendars.size()];
        for ( int i=0; i < allCalendars.size(); i++ ) {
            retVal[i] = allCalendars.get(i).getId().intValue();
        }
        return retVal;
    }
	
	public static final List<CalendarPhone> getAllCalendars() {
		CalendarPhoneDao dao = getCalendarPhoneDao();
		return dao.loadAll();
	}

	public static final CalendarPhoneDao getCalendarPhoneDao() {
		return BaseApplication.getInstance().getDaoMaster().newSession().getCalendarPhoneDao();
	}
	
	public static final boolean hasNoCalendars() {
		return getCalendarPhoneDao().count() == 0;
	}
	
	public static final long getNumberOfCalendars() {
		return getCalendarPhoneDao().count();
	}
	
	public static final CalendarPhone getCalendarById(long id) {
		return getCalendarPhoneDao().load(id);
	}

	/**Starts on 0:00:00:000
	 * */
	public static void setCalendarToZero(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**Ends on 23:59:59:999
	 * */
	public static void setCalendarToLastTime(Calendar calendar) {
		calendar.set(Calendar.MILLISECOND, 999);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
	}

	/**
	 * Clears the table first, then stores only the requested ids that match a currently visible
	 * calendar, in the order of calendarIds. Unknown ids are skipped. Each match is removed from
	 * the candidate list, so a repeated id is stored once. An empty list leaves the table empty.
	 */
	public static final void saveCalendarsById(List<Long> calendarIds) {
		CalendarPhoneDao dao = getCalendarPhoneDao();
		dao.deleteAll();
		
		ArrayList<CalendarPhone> listOfAllPhoneCalendars = loadAllAvailableCalendars();
		ArrayList<CalendarPhone> newListToStore = new ArrayList<CalendarPhone>();
		
		
		for (Long id : calendarIds) {
			CalendarPhone tmp = null;
            for (CalendarPhone phoneC : listOfAllPhoneCalendars) {
            	if ( id == null ? phoneC.getId() == null : id.equals(phoneC.getId()) ) {
            		tmp = phoneC;
            		break;
            	}
            }
            if ( tmp != null ) {
    			listOfAllPhoneCalendars.remove(tmp);
    			newListToStore.add(tmp);
            }
		}
		
		dao.insertInTx(newListToStore);
	}

}
