/*
 * Holds one holiday or vacation period: German and English titles, a state, a type, start and end
 * times, a year, a language and a global flag. getTitle(Context) picks one of the two titles by
 * the language that SharedPreferenceHelper stores. The title and calendar fields are set by
 * callers and are not among the constructor's parameters.
 */
package eu.lanvalin.android;

import android.content.Context;

import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Entity mapped to table HOLIDAY. The title and the calendar are kept in memory only.
 */
public class Holiday {

    private String title_de;
    private String title_en;
    private String state;
    private int type;
    private long startTime;
    private long endTime;
    /**
     * Boxed, so it may be null, unlike the primitive type and times.
     */
    private Integer year;
    private String lang;
    /**
     * A boxed Boolean that may be null, which is distinct from false.
     */
    private Boolean isGlobal;

    private String title;
    private Calendar calendar;

    public Holiday() {
    }

    /**
     * Sets every field except title and calendar, which stay null.
     */
    public Holiday(String title_de, String title_en, String state, int type, long startTime, long endTime, Integer year, String lang, Boolean isGlobal) {
        this.title_de = title_de;
        this.title_en = title_en;
        this.state = state;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.year = year;
        this.lang = lang;
        this.isGlobal = isGlobal;
    }

    /**
     * The German title while the stored language is German ("de" or "de_DE"), the English one
     * otherwise; HolidayHelper.getVacationsByTitle matches titles by the same rule.
     */
    public String getTitle(Context context) {
        // Example: a stored language of "de_DE" lowercases to "de_de", which starts with "de", so
        // the German title is returned; "en_GB" gives the English one.
        if (SharedPreferenceHelper.getLanguage(context).toString().toLowerCase()
                .startsWith(Locale.GERMAN.toString())) {
            return title_de;
        }
        return title_en;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_de() {
        return title_de;
    }

    public void setTitle_de(String title_de) {
        this.title_de = title_de;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(Boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

}
