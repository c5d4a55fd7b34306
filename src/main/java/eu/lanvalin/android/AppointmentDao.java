/*
 * Maps Appointment to the APPOINTMENT table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, and bindValues writes an entity into an insert or update statement. readKey
 * and the two readEntity overloads read a cursor row back. Reads and writes use the column
 * positions listed in Properties, and the cursor offset points at this entity's first column. The
 * session passed to the second constructor is handed to each attached entity, so that
 * Appointment.getCalendarPhone can resolve its calendar.
 */
package eu.lanvalin.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APPOINTMENT.
*/
public class AppointmentDao extends AbstractDao<Appointment, Long> {

    public static final String TABLENAME = "APPOINTMENT";

    /**
     * Properties of entity Appointment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Location = new Property(2, String.class, "location", false, "LOCATION");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
        public final static Property Color = new Property(5, int.class, "color", false, "COLOR");
        public final static Property IsAllDay = new Property(6, int.class, "isAllDay", false, "IS_ALL_DAY");
        /**
         * A plain column: the table declares no foreign-key constraint, and the relation is
         * resolved in Appointment.
         */
        public final static Property CalendarId = new Property(7, Long.class, "calendarId", false, "CALENDAR_ID");
    };

    /**
     * Stays null with the one-argument constructor, so entities attached through such a DAO get no
     * session.
     */
    private DaoSession daoSession;


    public AppointmentDao(DaoConfig config) {
        super(config);
    }
    
    public AppointmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the boxed or object fields (id, title, location, calendar id) may be NULL; the
        // primitive fields always carry a value.
        db.execSQL("CREATE TABLE " + constraint + "'APPOINTMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'LOCATION' TEXT," + // 2: location
                "'START_TIME' INTEGER NOT NULL ," + // 3: startTime
                "'END_TIME' INTEGER NOT NULL ," + // 4: endTime
                "'COLOR' INTEGER NOT NULL ," + // 5: color
                "'IS_ALL_DAY' INTEGER NOT NULL ," + // 6: isAllDay
                "'CALENDAR_ID' INTEGER);"); // 7: calendarId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPOINTMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Appointment entity) {
        // The statement is reused between entities, so clearing comes first: an unbound parameter
        // then counts as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so column ordinal 0 is bound at index 1.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
        // Primitive fields are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getColor());
        stmt.bindLong(7, entity.getIsAllDay());
 
        Long calendarId = entity.getCalendarId();
        if (calendarId != null) {
            stmt.bindLong(8, calendarId);
        }
    }

    @Override
    protected void attachEntity(Appointment entity) {
        super.attachEntity(entity);
        // Runs whenever the DAO attaches an entity and gives it the session used for lazy relation
        // loading.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Example: with offset 0 the key comes from column 0, and a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Appointment readEntity(Cursor cursor, int offset) {
        // Primitive columns are read without a null check because the table forbids NULL in them.
        Appointment entity = new Appointment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // location
            cursor.getLong(offset + 3), // startTime
            cursor.getLong(offset + 4), // endTime
            cursor.getInt(offset + 5), // color
            cursor.getInt(offset + 6), // isAllDay
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // calendarId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Appointment entity, int offset) {
        // Overwrites only the persisted fields; in-memory fields such as type or rrule keep their
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.getLong(offset + 3));
        entity.setEndTime(cursor.getLong(offset + 4));
        entity.setColor(cursor.getInt(offset + 5));
        entity.setIsAllDay(cursor.getInt(offset + 6));
        entity.setCalendarId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Appointment entity, long rowId) {
        // The SQLite row id becomes the key, so an entity inserted with a null id holds its id
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Appointment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refill an existing entity in place through the
        // three-argument readEntity.
        return true;
    }
    
}
