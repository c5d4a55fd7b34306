/*
 * Extends the shared text, rectangle and point drawing data with per-cell state for a calendar
 * grid: cell kind, day flags, divider path, number positions, holiday kind and a list of
 * appointment dots. The dot list is private. Callers add dots one at a time, clear them with
 * resetAppointmentDots and read them through a read-only view, so hasAppointments reflects the
 * dots added since the last reset.
 */
package eu.lanvalin.android.classes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarDayDrawObject extends CalendarDrawObject {
	public int dayOfWeek;
	public Path dividerPath;
	public PointF firstNumberPoint;
	public String extraText;
	public PointF secondNumberPoint;
	public CalendarDayDrawObjectType type;
	public boolean visible = false;
	public boolean isToday = false;
	public boolean isVacation = false;
	public boolean selected = false;
	public boolean isCurrentWeek = false;
	
	private ArrayList<AppoinmentDot> appoinmentDots = new ArrayList<AppoinmentDot>();
	public HolidayType holidayType;
	
	public static enum CalendarDayDrawObjectType{
		WEEK_NUMBER,
		DAY,
		COMBINED_DAY
	}
	public static enum HolidayType{
		LOCAL_HOLIDAY,
		GLOBAL_HOLIDAY
	}

	public boolean hasAppointments() {
		return appoinmentDots.size() > 0;
	}

	public void resetAppointmentDots() {
		// Assigns a fresh list rather than clearing, so a view obtained earlier keeps showing the
		// old dots.
		appoinmentDots = new ArrayList<CalendarDayDrawObject.AppoinmentDot>();
		
	}
	
	public void addAppoinmentDots(AppoinmentDot appoinmentDot){
		appoinmentDots.add(appoinmentDot);
	}

    public List<AppoinmentDot> getAppoinmentDots() {
        return Collections.unmodifiableList(appoinmentDots);
    }
	
	public class AppoinmentDot{
		public Paint paint;
		public RectF rect;
		public Long calendarId;
	}
}
