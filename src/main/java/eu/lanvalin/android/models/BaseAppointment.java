/*
 * Abstract appointment model: subclasses provide the title, start and end times in epoch
 * milliseconds, the all-day flag and a type code. The shared methods derive three things from
 * those times: how much of a given day the appointment covers, a localized duration text, and
 * Calendar views of the start and end. Every Calendar here comes from BaseApplication's
 * getNewCalendar before its time is set, so day boundaries follow whatever zone and settings that
 * factory gives.
 */
package eu.lanvalin.android.models;

import android.content.Context;
import android.text.format.DateUtils;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;

import java.io.Serializable;
import java.util.Calendar;

public abstract class BaseAppointment implements Serializable {

	public abstract String getTitle(Context mContext);
	
	public abstract void setTitle(String title);
	
	public abstract long getStartTime();
	
	public abstract void setStartTime(long startTimeMillis);
	
	public abstract long getEndTime();
	
	public abstract void setEndTime(long endTimeMillis);
	
	public abstract boolean isAllDay();
	
	public abstract int getType();
	
	public abstract void setType(int type);
	
	/**
	 * Returns how much of this appointment falls on the given day. Days are compared by year and
	 * day of the year, and a null calendar gives 0.
	 */
	public long getDuration(Calendar calendar) {
		if (calendar != null) {
			Calendar startTimeCal = BaseApplication.getInstance().getNewCalendar();
			startTimeCal.setTimeInMillis(getStartTime());
			Calendar endTimeCal = BaseApplication.getInstance().getNewCalendar();
			endTimeCal.setTimeInMillis(getEndTime());
			
			Calendar startTimeCalTruncated = (Calendar) startTimeCal.clone();
			Calendar endTimeCalTruncated = (Calendar) endTimeCal.clone();
			endTimeCalTruncated.set(Calendar.HOUR, 0);
			endTimeCalTruncated.set(Calendar.MINUTE, 0);
			endTimeCalTruncated.set(Calendar.SECOND, 0);
			endTimeCalTruncated.set(Calendar.MILLISECOND, 0);
			
			Calendar endTimeCalEnd = (Calendar) endTimeCal.clone();
			
			endTimeCalEnd.set(Calendar.HOUR, 23);
			
			// Year times 1000 plus day of year gives a day key that orders correctly across years,
			// because day of year never exceeds 366; day 45 of year 2020 gives 2020045.
			int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
			int startDay = startTimeCal.get(Calendar.YEAR) * 1000 + startTimeCal.get(Calendar.DAY_OF_YEAR);
			int endDay = endTimeCal.get(Calendar.YEAR) * 1000 + endTimeCal.get(Calendar.DAY_OF_YEAR);
			// A day strictly between the start and end days counts as one whole day,
			// DAY_IN_MILLIS.
			if (day > startDay && day < endDay) { // Tzn. událost začala dříve a skončila později
				return DateUtils.DAY_IN_MILLIS;
			}
			// On the start day the whole span from start to end is returned; this test comes
			// before the end-day test, so a same-day appointment also lands here.
			if (day == startDay) { // Tzn. začátek byl tento den
				return getEndTime() - getStartTime();
			}
			// On the end day only whole hours from midnight to the end are counted, with minutes
			// dropped: an end at 14:45 gives 14 * 3,600,000 = 50,400,000 ms.
			if (day == endDay) { // Tzn. konec byl tento den
				return endTimeCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
			}
		}
		// Days outside the span and a null calendar both end up here.
		return 0;
	}
	
	/**
	 * Formats end minus start in the largest fitting unit plus one smaller remainder, with unit
	 * words taken from string resources. For example, 135 minutes gives "2 <hour> 15 <minute>",
	 * and 1,560 minutes gives "1 <day> 2 <hour>", with leftover minutes dropped once days are
	 * shown.
	 */
	public String getDurationAsString(Context ctx) {
		long difference = getEndTime() - getStartTime();
		String stringUnit = ctx.getString(R.string.timeUnitMinute);
		boolean moreHour = false;
		boolean moreMins = false;
		int minutesLeftFinal = 0;
		int hoursLeftFinal = 0;
		// Integer division truncates to whole minutes, so a span under one minute shows as 0
		// minutes.
		long timeValue = (difference / DateUtils.MINUTE_IN_MILLIS);
		
		if (isAllDay()) {
			// All-day spans are divided by 1,440 minutes per day; a result of one or less, zero
			// included, is shown as a single day.
			timeValue /= DateUtils.DAY_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
			stringUnit = ctx.getString(R.string.timeUnitDays);
			if (timeValue <= 1) {
				stringUnit = ctx.getString(R.string.timeUnitDay);
				timeValue = 1;
			}
		}
		else if (timeValue >= 60) {
			stringUnit = ctx.getString(R.string.timeUnitHour);
			moreMins = true;
			
			// Minutes past the last whole hour, e.g. 135 - 2 * 60 = 15.
			minutesLeftFinal = (int) (timeValue - ((timeValue / 60) * 60));
			
			timeValue /= 60;
			
			if (timeValue >= 24) {
				stringUnit = ctx.getString(R.string.timeUnitDay);
				moreHour = true;
				
				// Hours past the last whole day, e.g. 26 - 24 = 2.
				hoursLeftFinal = (int) (timeValue - ((timeValue / 24) * 24));
				
				timeValue /= 24;
				
				// The plural day unit is used only from two days upward.
				if (timeValue >= 2) {
					stringUnit = ctx.getString(R.string.timeUnitDays);
				}
			}
		}
		StringBuilder stringResult = new StringBuilder();
		stringResult.append(timeValue);
		stringResult.append(' ');
		stringResult.append(stringUnit);
		// Only the remainder of the next smaller unit is appended, and only when it is non-zero.
		if (moreHour) {
			if (hoursLeftFinal > 0) {
				stringResult.append(' ').append(hoursLeftFinal).append(' ').append(ctx.getString(R.string.timeUnitHour));
			}
		}
		else if (moreMins) {
			if (minutesLeftFinal > 0) {
				stringResult.append(' ').append(minutesLeftFinal).append(' ').append(ctx.getString(R.string.timeUnitMinute));
			}
		}
		return stringResult.toString();
	}

	/**
	 * Builds a Calendar from the application's factory, set to the start time.
	 */
	public Calendar getStartTimeAsCalendar() {
		Calendar startTimeCalendar = BaseApplication.getInstance().getNewCalendar();
		startTimeCalendar.setTimeInMillis(getStartTime());
		return startTimeCalendar;
	}

	/**
	 * Same as the start variant, but set to the end time.
	 */
	public Calendar getEndTimeAsCalendar() {
		Calendar endTimeCalendar = BaseApplication.getInstance().getNewCalendar();
		endTimeCalendar.setTimeInMillis(getEndTime());
		return endTimeCalendar;
	}
	
}
