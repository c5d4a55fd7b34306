/*
 * Holds one phone calendar (its id, name and color), which CalendarPhoneDao writes and reads in
 * that column order; being Serializable lets instances go through Java serialization.
 */
package eu.lanvalin.android;

import java.io.Serializable;

/**
 * Entity mapped to table CALENDAR_PHONE: a device calendar, keyed by the device's calendar id.
 */
public class CalendarPhone implements Serializable {

    /**
     * Null until stored; CalendarPhoneDao.updateKeyAfterInsert then fills in the row id.
     */
    private Long id;
    private String name;
    private int color;

    public CalendarPhone() {
    }

    public CalendarPhone(Long id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
