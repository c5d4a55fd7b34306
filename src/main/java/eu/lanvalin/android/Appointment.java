/*
 * Holds one calendar appointment. The eight fields from id to calendarId are the persisted columns
 * that AppointmentDao binds and reads by position. The remaining fields are set by callers and
 * live only in memory. The CalendarPhone relation is stored as calendarId: getCalendarPhone loads
 * the phone calendar through the DaoSession that AppointmentDao.attachEntity injects, then caches
 * it with the key it was loaded for. An entity built with a constructor and never attached through
 * the DAO has no session, so resolving its relation throws DaoException.
 */
package eu.lanvalin.android;

import android.content.Context;

import de.greenrobot.dao.DaoException;

import eu.lanvalin.android.models.BaseAppointment;

/**
 * Entity mapped to table APPOINTMENT, with a to-one relation to its CalendarPhone. The other
 * fields describe the event instance read from the calendar provider and are kept in memory only.
 */
public class Appointment extends BaseAppointment {

    /**
     * Null until the row is inserted; AppointmentDao.updateKeyAfterInsert then writes the row id
     * back here.
     */
    private Long id;
    private String title;
    private String location;
    private long startTime;
    private long endTime;
    private int color;
    /**
     * Kept as an int to match the INTEGER NOT NULL column; isAllDay() reads any non-zero value as
     * true.
     */
    private int isAllDay;
    /**
     * Both a stored column and the key that getCalendarPhone resolves against CalendarPhone ids.
     */
    private Long calendarId;

    /**
     * From here on the fields have no column in APPOINTMENT, so an entity built by readEntity
     * leaves them at their defaults.
     */
    private int type;
    private String googleAccountName;
    private String googleDisplayName;
    private boolean isRecurring;
    private String rdate;
    private String rrule;
    private Long recurringStartTime;
    private boolean isHoliday;
    private boolean noAppointmentsFound;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * The cached relation target and the calendarId it was loaded for; the two are always written
     * together under the object's lock.
     */
    private CalendarPhone calendarPhone;
    private Long calendarPhone__resolvedKey;

    public Appointment() {
    }

    /**
     * Parameter order matches the column order in which AppointmentDao.readEntity reads the
     * cursor.
     */
    public Appointment(Long id, String title, String location, long startTime, long endTime, int color, int isAllDay, Long calendarId) {
        this.id = id;
        this.title = title;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.isAllDay = isAllDay;
        this.calendarId = calendarId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on first access. */
    public CalendarPhone getCalendarPhone() {
        // Reloads whenever the cached key is null or differs from calendarId. Example: after a
        // load for calendarId 3 the cached key is 3; a later setCalendarId(5) makes the keys
        // differ, so the next call loads id 5.
        Long __key = this.calendarId;
        if (calendarPhone__resolvedKey == null || !calendarPhone__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the assignment of the object and its key is
            // synchronized.
            CalendarPhone calendarPhoneNew = daoSession.getCalendarPhoneDao().load(__key);
            synchronized (this) {
                calendarPhone = calendarPhoneNew;
                calendarPhone__resolvedKey = __key;
            }
        }
        return calendarPhone;
    }

    public void setCalendarPhone(CalendarPhone calendarPhone) {
        synchronized (this) {
            this.calendarPhone = calendarPhone;
            // Keeps calendarId in step with the new object so bindValues stores the matching key;
            // a null phone clears the key.
            calendarId = calendarPhone == null ? null : calendarPhone.getId();
            calendarPhone__resolvedKey = calendarId;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getTitle(Context mContext) {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIsAllDay() {
        return isAllDay;
    }

    @Override
    public boolean isAllDay() {
        // Example: a stored value of 1 or 2 gives true, and 0 gives false.
        return isAllDay != 0;
    }

    public void setIsAllDay(int isAllDay) {
        this.isAllDay = isAllDay;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setGoogleAccountName(String googleAccountName) {
        this.googleAccountName = googleAccountName;
    }

    public void setGoogleDisplayName(String googleDisplayName) {
        this.googleDisplayName = googleDisplayName;
    }

    public void setIsRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public Long getRecurringStartTime() {
        return recurringStartTime;
    }

    public void setRecurringStartTime(Long recurringStartTime) {
        this.recurringStartTime = recurringStartTime;
    }

    public boolean getIsHoliday() {
        return isHoliday;
    }

    public void setIsHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    public boolean getNoAppointmentsFound() {
        return noAppointmentsFound;
    }

    public void setNoAppointmentsFound(boolean noAppointmentsFound) {
        this.noAppointmentsFound = noAppointmentsFound;
    }

}
