/*
 * Data-access session that builds one DAO for each of three entity types from a shared config map
 * and registers each DAO under its entity class. Each config is cloned before its identity scope
 * is set up, so every session has its own entity cache. clear empties all three caches without
 * touching the database.
 */
package eu.lanvalin.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig holidayDaoConfig;
    private final DaoConfig calendarPhoneDaoConfig;
    private final DaoConfig appointmentDaoConfig;

    private final HolidayDao holidayDao;
    private final CalendarPhoneDao calendarPhoneDao;
    private final AppointmentDao appointmentDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the master's template configs; a map
        // without an entry for the DAO class throws a NullPointerException here.
        holidayDaoConfig = daoConfigMap.get(HolidayDao.class).clone();
        holidayDaoConfig.initIdentityScope(type);

        calendarPhoneDaoConfig = daoConfigMap.get(CalendarPhoneDao.class).clone();
        calendarPhoneDaoConfig.initIdentityScope(type);

        appointmentDaoConfig = daoConfigMap.get(AppointmentDao.class).clone();
        appointmentDaoConfig.initIdentityScope(type);

        holidayDao = new HolidayDao(holidayDaoConfig, this);
        calendarPhoneDao = new CalendarPhoneDao(calendarPhoneDaoConfig, this);
        appointmentDao = new AppointmentDao(appointmentDaoConfig, this);

        registerDao(Holiday.class, holidayDao);
        registerDao(CalendarPhone.class, calendarPhoneDao);
        registerDao(Appointment.class, appointmentDao);
    }
    
    /**
     * Drops cached entities only, so later loads build fresh objects from the database rows.
     */
    public void clear() {
        holidayDaoConfig.getIdentityScope().clear();
        calendarPhoneDaoConfig.getIdentityScope().clear();
        appointmentDaoConfig.getIdentityScope().clear();
    }

    public HolidayDao getHolidayDao() {
        return holidayDao;
    }

    public CalendarPhoneDao getCalendarPhoneDao() {
        return calendarPhoneDao;
    }

    public AppointmentDao getAppointmentDao() {
        return appointmentDao;
    }

}
