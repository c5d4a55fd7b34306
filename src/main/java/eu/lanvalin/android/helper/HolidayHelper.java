/*
 * Queries the Holiday table through greenDAO, opening a new session on each call. Chained where
 * clauses are combined with AND, so each method narrows the rows by Type, Year, State, title or
 * StartTime. The vacation queries keep Type 3 rows, and the time-window queries leave them out.
 * The title queries pick the German or the English title column from the language stored by
 * SharedPreferenceHelper.
 */
package eu.lanvalin.android.helper;

import android.content.Context;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.DaoSession;
import eu.lanvalin.android.Holiday;
import eu.lanvalin.android.HolidayDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HolidayHelper {

	private HolidayHelper() {

	}

	/**
	 * Returns every row, whatever its type, year or state.
	 */
	public static List<Holiday> getAllHolidays() {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		return dao.loadAll();
	}
	
	/**
	 * Narrows getVacationsByYear to one state string.
	 */
	public static List<Holiday> getVacations(int year, String state) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		return dao.queryBuilder()
				.where(HolidayDao.Properties.Type.eq(3))
				.where(HolidayDao.Properties.Year.eq(year))
				.where(HolidayDao.Properties.State.eq(state)).list();
	}
	
	/**
	 * Unlike getVacations, this returns the Type 3 rows of every state for the year.
	 */
	public static List<Holiday> getVacationsByYear(int year) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		return dao.queryBuilder()
				.where(HolidayDao.Properties.Type.eq(3))
				.where(HolidayDao.Properties.Year.eq(year)).list();
	}
	
	public static List<Holiday> getVacationsByTitle(int year, String title, Context context) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		// Comparison is on lowercased locale strings. A stored German language, "de_DE" or the
		// default "de", selects Title_de, as Holiday.getTitle does; any other uses Title_en.
		if (SharedPreferenceHelper.getLanguage(context).toString().toLowerCase()
				.startsWith(Locale.GERMAN.toString())) {
			return dao.queryBuilder()
					.where(HolidayDao.Properties.Type.eq(3))
					.where(HolidayDao.Properties.Year.eq(year))
					.where(HolidayDao.Properties.Title_de.eq(title)).list();
		} else {
			return dao.queryBuilder()
					.where(HolidayDao.Properties.Type.eq(3))
					.where(HolidayDao.Properties.Year.eq(year))
					.where(HolidayDao.Properties.Title_en.eq(title)).list();
		}
	}
	
	/**
	 * Applies the same filter as getVacationsByTitle with the title condition inverted. Because
	 * this is an SQL inequality, rows whose selected title column is NULL are not returned either.
	 */
	public static List<Holiday> getInvalidVacationsByTitle(int year, String title, Context context) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		if (SharedPreferenceHelper.getLanguage(context).toString().toLowerCase()
				.startsWith(Locale.GERMAN.toString())) {
			return dao.queryBuilder()
					.where(HolidayDao.Properties.Type.eq(3))
					.where(HolidayDao.Properties.Year.eq(year))
					.where(HolidayDao.Properties.Title_de.notEq(title)).list();
		} else {
			return dao.queryBuilder()
					.where(HolidayDao.Properties.Type.eq(3))
					.where(HolidayDao.Properties.Year.eq(year))
					.where(HolidayDao.Properties.Title_en.notEq(title)).list();
		}
	}
	
	/**
	 * Only StartTime is tested, inclusively at both ends, so an entry is returned only when it
	 * starts within [starttime, endtime].
	 */
	public static ArrayList<Holiday> getHolidaysAndVacationsForStarttimeAndEndtime(long starttime, long endtime) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		return (ArrayList<Holiday>) dao.queryBuilder()
				.where(HolidayDao.Properties.StartTime.between(starttime, endtime))
				.where(HolidayDao.Properties.Type.notEq(3)).list();
	}
	
	/**
	 * Uses the same window as the method above but also drops Type 4, so for equal bounds its
	 * result is a subset of that method's result.
	 */
	public static ArrayList<Holiday> getHolidaysForStarttimeAndEndtime(long starttime, long endtime) {
		DaoSession daoSession = BaseApplication.getInstance().getDaoMaster()
				.newSession();
		HolidayDao dao = daoSession.getHolidayDao();
		return (ArrayList<Holiday>) dao.queryBuilder()
				.where(HolidayDao.Properties.StartTime.between(starttime, endtime))
				.where(HolidayDao.Properties.Type.notEq(3))
				.where(HolidayDao.Properties.Type.notEq(4)).list();
	}

}
