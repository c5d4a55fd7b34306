/*
 * Maps Holiday objects to and from rows of the HOLIDAY table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's nine fields into a prepared statement
 * in column order, and the two readEntity forms read them back from a cursor starting at a given
 * offset. The key type is Void and every key method here returns null.
 */
package eu.lanvalin.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table HOLIDAY.
*/
public class HolidayDao extends AbstractDao<Holiday, Void> {

    public static final String TABLENAME = "HOLIDAY";

    /**
     * Properties of entity Holiday.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable and its offset in readEntity,
         * while bindValues uses ordinal + 1; moving one column means changing all of these.
         */
        public final static Property Title_de = new Property(0, String.class, "title_de", false, "TITLE_DE");
        public final static Property Title_en = new Property(1, String.class, "title_en", false, "TITLE_EN");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property Year = new Property(6, Integer.class, "year", false, "YEAR");
        public final static Property Lang = new Property(7, String.class, "lang", false, "LANG");
        public final static Property IsGlobal = new Property(8, Boolean.class, "isGlobal", false, "IS_GLOBAL");
    };


    public HolidayDao(DaoConfig config) {
        super(config);
    }
    
    public HolidayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, which does not
        // fail when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The first six columns are NOT NULL; YEAR, LANG and IS_GLOBAL may be null, and IS_GLOBAL
        // stores a boolean as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'HOLIDAY' (" + //
                "'TITLE_DE' TEXT NOT NULL ," + // 0: title_de
                "'TITLE_EN' TEXT NOT NULL ," + // 1: title_en
                "'STATE' TEXT NOT NULL ," + // 2: state
                "'TYPE' INTEGER NOT NULL ," + // 3: type
                "'START_TIME' INTEGER NOT NULL ," + // 4: startTime
                "'END_TIME' INTEGER NOT NULL ," + // 5: endTime
                "'YEAR' INTEGER," + // 6: year
                "'LANG' TEXT," + // 7: lang
                "'IS_GLOBAL' INTEGER);"); // 8: isGlobal
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOLIDAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Holiday entity) {
        // Needed because the nullable columns are bound only when set; cleared parameters go in as
        // NULL, whereas without this a null year, lang or isGlobal would keep the previous
        // entity's value.
        stmt.clearBindings();
 
        // Bind indices start at 1, so column ordinal 0 uses index 1; bindString rejects a null
        // title or state instead of storing it.
        stmt.bindString(1, entity.getTitle_de());
 
        stmt.bindString(2, entity.getTitle_en());
 
        stmt.bindString(3, entity.getState());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());
 
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(7, year);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(8, lang);
        }
 
        Boolean isGlobal = entity.getIsGlobal();
        if (isGlobal != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(9, isGlobal ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Holiday readEntity(Cursor cursor, int offset) {
        // Reads nine columns from the offset onward and turns SQL NULL into Java null for the
        // three nullable ones; with offset 2, year is read from cursor column 8. Any nonzero
        // IS_GLOBAL value reads as true.
        Holiday entity = new Holiday( //
            cursor.getString(offset + 0), // title_de
            cursor.getString(offset + 1), // title_en
            cursor.getString(offset + 2), // state
            cursor.getInt(offset + 3), // type
            cursor.getLong(offset + 4), // startTime
            cursor.getLong(offset + 5), // endTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // year
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lang
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isGlobal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Holiday entity, int offset) {
        // Same mapping as the other readEntity, but it fills an existing object and overwrites
        // every field, setting the nullable ones to null when their column is NULL.
        entity.setTitle_de(cursor.getString(offset + 0));
        entity.setTitle_en(cursor.getString(offset + 1));
        entity.setState(cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
        entity.setYear(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLang(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsGlobal(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Holiday entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Holiday entity) {
        // With no key column, every entity gets null.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
