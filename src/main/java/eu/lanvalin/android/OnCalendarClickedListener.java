/*
 * Callback through which a calendar view reports a tapped day, month or calendar week, each passed
 * as a Calendar.
 */
package eu.lanvalin.android;

import java.util.Calendar;

public interface OnCalendarClickedListener {
    void onDayClicked(Calendar day);
    void onMonthClicked(Calendar month);
    void onCalenderWeekClicked(Calendar releaseTimePointerCal);
}
