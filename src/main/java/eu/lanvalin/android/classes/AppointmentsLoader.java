/*
 * Reads event instances from the Android Calendar provider for a time range and groups them in a
 * MultiValueMap keyed by the day keys from AppointmentsHelper.getKeyForCalendar. Day, week and
 * month lookups share a per-month cache keyed by month key. Only getGoogleEventsForMonth fills
 * that cache. Day and week lookups read from it, and when a month is missing or older than five
 * minutes they run a direct range query whose result is not cached. Holidays from HolidayHelper
 * become all-day appointments, which are added to day lists or week maps. resetCache and
 * resetRange drop cached months so the next month request queries again.
 */
package eu.lanvalin.android.classes;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.CalendarContract.Instances;

import androidx.collection.ArrayMap;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.BaseLogger;
import eu.lanvalin.android.CalendarPhone;
import eu.lanvalin.android.Holiday;
import eu.lanvalin.android.R;
import eu.lanvalin.android.helper.AppointmentsHelper;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.HolidayHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

public class AppointmentsLoader {

	private static final String TAG = AppointmentsLoader.class.getSimpleName();
	
	/**
	 * Callback handed a map of appointments keyed by day key.
	 */
	public interface AppointmentsLoadedListener {
	    void appoinmentsLoaded(MultiValueMap<String,Appointment> appointments);
	}
	/**
	 * Listener handed to the startup loading task in loadAllEventsForStartup.
	 */
	public interface OnAppointmentsLoadedListener {
	    void onAppointmentsLoaded();
	}
	
	/**
	 * The Context from the first getInstance call; it supplies the content resolver and the
	 * holiday color and title resources.
	 */
	private Context con;
	
	private static AppointmentsLoader instance;
	
	/**
	 * The cursor reads in getGoogleEventsFromStartToEnd use these positions by index, so
	 * reordering or inserting columns changes what every setter receives; index 14 repeats END and
	 * serves as the end-time fallback.
	 */
	private String[] eventsProjection;
	
	/**
	 * Month key to cached day-keyed appointments for that month; entries expire through
	 * MonthCacheObject.isOutdated.
	 */
	private final ArrayMap<String, MonthCacheObject> cache;
	
	private AppointmentsLoader(Context con){
		cache = new ArrayMap<>();
		eventsProjection = new String[]{
													    Instances.EVENT_ID,				//0
														Instances.TITLE,				//1		
														Instances.EVENT_LOCATION,		//2
														Instances.OWNER_ACCOUNT,		//3
														Instances.CALENDAR_DISPLAY_NAME,//4
														Instances.EVENT_COLOR,			//5
														Instances.BEGIN,				//6
														Instances.END,					//7
														Instances.ALL_DAY,				//8
														Instances.CALENDAR_COLOR,		//9
														Instances.START_DAY,			//10
														Instances.END_DAY,				//11
														Instances.LAST_DATE,			//12
														Instances.CALENDAR_ID,			//13
                                                        Instances.END,                  //14
														Instances.RDATE,				//15
														Instances.RRULE,                //16
														Instances.DTSTART				//17
													    };
		this.con = con;
	}
	/**
	 * Passes the current year from BaseApplication's calendar to the task as a decimal string.
	 */
	public void loadAllEventsForStartup(Context context, final OnAppointmentsLoadedListener listener){
	    String year = ""+BaseApplication.getInstance().getNewCalendar().get(Calendar.YEAR);
        new EventsForStartUpLoadingTask(context,"all","all",year,listener,false,false,null).execute();
	}

	/**
	 * Appending start and end millis to the Instances URI makes the provider return expanded
	 * instances, including recurrences, that overlap the range. With an empty Id list there is no
	 * calendar filter. A single 0 means all calendar ids from CalendarsHelper, and any other ids
	 * are listed as given. For example, Id {3,7} with title "abc" gives "calendar_id IN (3,7) AND
	 * title LIKE '%abc%' AND deleted != 1". Each event is keyed by its clamped start day, or under
	 * every day it spans when splitSeveralDayEvent is true.
	 */
	private MultiValueMap<String, Appointment> getGoogleEventsFromStartToEnd(Calendar start, Calendar end, String title, boolean splitSeveralDayEvent, int... Id){
	    MultiValueMap<String,Appointment> mapContainer = new MultiValueMap<String, Appointment>();
	    long startMillis = start.getTimeInMillis();
	    long endMillis   = end.getTimeInMillis();
	    String ss = String.valueOf(startMillis);
	    String es = String.valueOf(endMillis);
	    Builder builder = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, startMillis);
		ContentUris.appendId(builder, endMillis);
	    Uri instances = builder.build();
		
	    String selection = "";
	    boolean selectionAsAnd = false;
	    if ( Id.length > 0 ){
	        // first check if we have 0 "ID" and if so just use all IDs
	        if ( Id.length == 1 && Id[0] == 0 ){
	            int[] ids = CalendarsHelper.getAllCalendarIdsInts();
	            // If no calendars exist, selection stays empty and only the deleted filter below
	            // is applied.
	            if ( ids.length > 0 ){
	                selection = calendarIdsToSelection("calendar_id IN (",ids);
	                selection += ")";
	                selectionAsAnd = true;
	            }
	        }else{
	            // if we have IDs we add them to the selection
	            selection = calendarIdsToSelection("calendar_id IN (",Id);
	            selection += ")";
	            selectionAsAnd = true;
	        }
	    }
	    if ( title != null ){
	        if ( selectionAsAnd )
	            selection += " AND ";
	        selection += "title LIKE '%"+title+"%'";
	        selectionAsAnd = true;
	    }
        // The deleted filter is always added; selectionAsAnd only decides whether an AND is needed
        // to join it.
        if ( selectionAsAnd )
            selection += " AND deleted != 1";
        else
            selection += "deleted != 1";
	    
	    ContentResolver resolver = con.getContentResolver();

        Cursor query;
        if ( title != null ){
            // searches are limited to 1000 results
            BaseLogger.e("HAVE TITLE - LIMIT 1000");
            // The limit is carried inside the sort-order string passed to the provider.
            query = resolver.query(instances, eventsProjection, selection, null, Instances.BEGIN+" ASC limit 1000");
        }else{
            // no search term --> no limit
            BaseLogger.e("NO TITLE - NO LIMIT!");
            query = resolver.query(instances, eventsProjection, selection, null, Instances.BEGIN+" ASC");
        }
 
        final int SKIP_ALL_DAY_EVENT_BECAUSE_ENDS_AT_THE_SAME_MOMENT = 1;
        final int NORMAL_EVENT = 0;

        while (query.moveToNext()) {
        	final Appointment appointment = new Appointment();
    		appointment.setType(0);
    		appointment.setId(query.getLong(0));
        	appointment.setTitle(query.getString(1));
        	appointment.setLocation(query.getString(2));
        	appointment.setGoogleAccountName(query.getString(3));
        	
        	appointment.setGoogleDisplayName(query.getString(4));
        	
        	
        	
            CalendarPhone cal = CalendarsHelper.getCalendarById(query.getInt(13));
            if ( cal != null ){
                appointment.setCalendarPhone(cal);
            }
        	

        	// An event color of 0 is taken as unset, so the calendar color from column 9 is used
        	// instead.
        	if ( query.getInt(5) == 0 ){
        		appointment.setColor( BaseApplication.getInstance().addNoAlphaToColor(query.getInt(9)) );
        	}else{
        		appointment.setColor( BaseApplication.getInstance().addNoAlphaToColor(query.getInt(5)) );
        	}

        	appointment.setStartTime(query.getLong(6));
        	// Column 14 is END again, read as a string and parsed; if both reads give 0,
        	// setEndTime is never called for this row.
        	if ( query.getLong(7) == 0 ){
        	    // fall back to column 14 when the end time is 0
        	    if ( query.getLong(14) != 0 ){
        	        appointment.setEndTime(Long.parseLong(query.getString(14)));
        	    }
        	}else{
        	    appointment.setEndTime(query.getLong(7));
        	}
        	
        	
        	// Either an RDATE or an RRULE value is enough to mark the event as recurring.
        	if ( isReccuringEvent(query.getString(15),query.getString(16)) ){
        		// recurring event
        		appointment.setIsRecurring(true);
        		appointment.setRdate(query.getString(15));
        		appointment.setRrule(query.getString(16));

        		// DTSTART is only available on recurring events
        		appointment.setRecurringStartTime(query.getLong(17));
        	}else{
        		appointment.setIsRecurring(false);
        	}
        	appointment.setIsHoliday(false);
        	appointment.setNoAppointmentsFound(false);
        	
        	// DAY EVENT HANDLING
        	
        	appointment.setIsAllDay(query.getInt(8));
        	int allDayEventHandling = NORMAL_EVENT;
        	// All-day times are truncated with setCalendarToZero. The end is then moved back 1 ms,
        	// so an end at the zero time of day D+1 falls inside day D and the event is not listed
        	// under D+1.
        	if (appointment.isAllDay()){
                Calendar startDate = appointment.getStartTimeAsCalendar();
                CalendarsHelper.setCalendarToZero(startDate);
                Calendar endDate = appointment.getEndTimeAsCalendar();
                CalendarsHelper.setCalendarToZero(endDate);
                
                // An all-day event whose truncated end equals the range start, such as one for the
                // day before the range, would otherwise be listed on the first day, so it is
                // skipped entirely.
                if (endDate.getTimeInMillis() == startMillis ){
        	        // skip all-day events that end exactly at the start of the range
        	        allDayEventHandling = SKIP_ALL_DAY_EVENT_BECAUSE_ENDS_AT_THE_SAME_MOMENT;
        	    }else{
                    appointment.setStartTime(startDate.getTimeInMillis());
                    //Reduce one msec
                    endDate.add(Calendar.MILLISECOND, -1);
                    appointment.setEndTime(endDate.getTimeInMillis());
        	    }
        	}
        	
        	// Clamping to the range makes events that started earlier or end later get keys only
        	// for days inside the queried range.
        	if ( allDayEventHandling == NORMAL_EVENT ){
        	    final Calendar startDate = appointment.getStartTimeAsCalendar();
        	    if ( startDate.getTimeInMillis() < startMillis ){
        	        // event started before our start time and this would show it only later than shown date
        	        startDate.setTimeInMillis(startMillis);
        	    }
        	    final Calendar endDate = appointment.getEndTimeAsCalendar();
                if ( endDate.getTimeInMillis() > endMillis ){
                    // event ended after our end time, forcing it to last screen possible moment
                    endDate.setTimeInMillis(end.getTimeInMillis());
                }
                final Calendar startDateUntilLastMoment = (Calendar) startDate.clone();
                CalendarsHelper.setCalendarToLastTime(startDateUntilLastMoment);
                // If splitting is off, or the end is not after the last moment of the start day,
                // the event is stored once under its start day.
                if ( !splitSeveralDayEvent || !startDateUntilLastMoment.before(endDate) ){
                    mapContainer.put(AppointmentsHelper.getKeyForCalendar(startDate), appointment );
                }else{
                    // Walks from the zero time of the start day through the end day, e.g. 10:00 on
                    // day 1 to 09:00 on day 3 puts the same Appointment under the keys for days 1,
                    // 2 and 3.
                    final Calendar dummyDate = (Calendar) startDate.clone();
                    CalendarsHelper.setCalendarToZero(dummyDate);
                    while (dummyDate.before(endDate) || dummyDate.equals(endDate) ){
        				mapContainer.put(AppointmentsHelper.getKeyForCalendar(dummyDate), appointment );
        				dummyDate.add(Calendar.DAY_OF_YEAR, 1 );
        			}
                }
        	}
		}
        query.close();
        
        return mapContainer;
	}
	
	/**
	 * Appends the ids comma-separated without closing the parenthesis, so callers add ")";
	 * ("calendar_id IN (", 4, 5) returns "calendar_id IN (4,5", and an empty list returns sql
	 * unchanged.
	 */
	private String calendarIdsToSelection(String sql, int... idList){
	    for ( int i = 0 ; i < idList.length ; i++ ){
            sql += idList[i];
            // adding , between calendars but not at end
            if ( i < idList.length - 1 )
                sql += ",";
        }
	    return sql;
	}
	
	/**
	 * On a cache miss this queries just the one day for ID and returns that day's collection,
	 * which is null when the day has no events; the result is not cached. On a hit it filters the
	 * cached month's entry by ID.
	 */
	public Collection<Appointment> getGoogleEventsForDay(int day, int month, int year, int ID) {
	    Calendar startdate = BaseApplication.getInstance().getNewCalendar();
	    startdate.set(Calendar.DAY_OF_MONTH, day);
	    startdate.set(Calendar.MONTH, month);
	    startdate.set(Calendar.YEAR, year);

	    CalendarsHelper.setCalendarToZero(startdate);
	    
	    Calendar enddate = (Calendar) startdate.clone();
	    // Calendar is lenient here: day+1 past month end rolls into the next month, and SECOND set
	    // to -1 steps one second back from the next day's start.
	    enddate.set(Calendar.DAY_OF_MONTH, day+1);
	    enddate.set(Calendar.SECOND, -1);

	    String key = AppointmentsHelper.getKeyForCalendar(startdate);

	    String monthKey = AppointmentsHelper.getMonthKeyFormKey(key);
	    
        MonthCacheObject mcObject = cache.get(monthKey);
        
        if ( mcObject == null || mcObject.isOutdated() ){
            MultiValueMap<String,Appointment> startToEndEvents = getGoogleEventsFromStartToEnd(startdate, enddate, null, true, ID);
            
            return startToEndEvents.getCollection(key);            
        }
	    
	    Collection<Appointment> appointments = mcObject.getMonth().getCollection(key);
	    if ( appointments != null ){
            return filterAppointmentsById(ID, appointments);
	    }
	    return null;
	}

    /**
     * For ID > 0, returns a new list holding only non-null appointments from that calendar. For 0
     * or below, it returns the given collection itself, not a copy.
     */
    public Collection<Appointment> filterAppointmentsById(int ID, Collection<Appointment> appointments) {
        Collection<Appointment> tmpList = new ArrayList<Appointment>();
        if ( ID > 0 ){
            // filter list with ID
            for (Appointment appointment : appointments){
                if ( appointment != null ){
                    if ( appointment.getCalendarId() == ID ){
                        tmpList.add(appointment);
                    }
                }
            }
            return tmpList;
        }else{
            return appointments;
        }
    }
	
	/**
	 * Return Appointments for week related to given Calendar
	 * @param week
	 * @param day
	 * @param month
	 * @param year
	 * @return 
	 */
	public MultiValueMap<String,Appointment> getGoogleEventsForWeek(int week,int day,int month,int year, int ID) {	
	    
	    // Builds the first day of the week from the given fields; weekStart keeps that day because
	    // startdate is advanced in the loop below.
	    Calendar startdate = BaseApplication.getInstance().getNewCalendar();
	    startdate.set(Calendar.WEEK_OF_YEAR, week );
	    startdate.set(Calendar.DAY_OF_YEAR, day );
	    startdate.set(Calendar.MONTH, month);
	    startdate.set(Calendar.YEAR, year);
	    CalendarsHelper.setCalendarToZero(startdate);
	    Calendar weekStart = (Calendar) startdate.clone();
	    
	    String key = AppointmentsHelper.getKeyForCalendar(startdate);
	    String monthKey = AppointmentsHelper.getMonthKeyFormKey(key);
	    
	    boolean startToEndNeeded = false;
	    
	    MultiValueMap<String,Appointment> appointments = new MultiValueMap<String, Appointment>();
	    
	    MonthCacheObject mcObject = cache.get(monthKey);
	    
	    if ( mcObject == null || mcObject.isOutdated() ){
	        startToEndNeeded = true;	        
	    }else{
    	    MultiValueMap<String,Appointment> mcMonth = mcObject.getMonth();
    	    
            String cacheKey; 
    	    String cacheMonthKey;
    	    
    	    // Reads the seven days from cache. When a day falls in another month, that month's
    	    // entry is used, and if it is missing or outdated the loop stops and the whole week is
    	    // queried, discarding what was already gathered.
    	    for ( int i = 0 ; i < 7 ; i++){
    	        cacheKey = AppointmentsHelper.getKeyForCalendar(startdate);
                cacheMonthKey = AppointmentsHelper.getMonthKeyFormKey(cacheKey);
                if ( !monthKey.equals(cacheMonthKey) ){
                    // if our monthKey changed because of our day
                    mcObject = cache.get(cacheMonthKey);
                    if (  mcObject != null && ( mcObject.isOutdated() == false ) ){
                        mcMonth = mcObject.getMonth();
                    }else{
                        startToEndNeeded = true;
                        break;
                    }
                }
                Collection<Appointment> appointmentCollection = mcMonth.getCollection(cacheKey);
                if ( appointmentCollection != null ){
                    appointments.putAll(cacheKey, filterAppointmentsById(ID, appointmentCollection));
                }
                startdate.add(Calendar.DAY_OF_YEAR, 1);
    	    }
	    }

	    if ( startToEndNeeded ){
	        // full week load needed 
	        Calendar starttmpCal = (Calendar) weekStart.clone();	    
	        Calendar endtmpCal = (Calendar) starttmpCal.clone();
	        // Setting MILLISECOND to -1 on a zeroed calendar gives one millisecond before the
	        // following week's start; the week result is not cached.
	        endtmpCal.add(Calendar.WEEK_OF_YEAR, 1);
	        // end one millisecond before the next week
	        endtmpCal.set(Calendar.MILLISECOND, -1);
	        
	        appointments = getGoogleEventsFromStartToEnd(starttmpCal, endtmpCal, null, true, ID);
	    } 


	    return appointments;
	    
	}
	
	/**
	 * Inserts the day's holidays at the front of the given list and returns that same list.
	 */
	public ArrayList<Appointment> addHolidayAppointmentsForDay(ArrayList<Appointment> appointmentList, Calendar currentCal){
	    appointmentList.addAll(0, getHolidaysForDayOrWeekAsAppointment(currentCal, false));
	    return appointmentList;
	}
    
    /**
     * A day range runs from the zeroed day to setCalendarToLastTime; a week range runs seven days
     * from the zeroed day, minus 1 ms.
     */
    public List<Appointment> getHolidaysForDayOrWeekAsAppointment(Calendar currentCal, boolean week){
        Calendar starttmpCal = (Calendar) currentCal.clone();
        CalendarsHelper.setCalendarToZero(starttmpCal);
        
        Calendar endtmpCal; 
        if (!week){
            endtmpCal = (Calendar) currentCal.clone();
            CalendarsHelper.setCalendarToLastTime(endtmpCal);
        }else{
            endtmpCal = (Calendar) starttmpCal.clone();
            
            endtmpCal.add(Calendar.WEEK_OF_YEAR, 1 );
            
            // end one millisecond before the next week
            endtmpCal.add(Calendar.MILLISECOND, -1);
        }
        
        ArrayList<Holiday> holidays = HolidayHelper.getHolidaysForStarttimeAndEndtime(starttmpCal.getTimeInMillis(),endtmpCal.getTimeInMillis());
        
        return convertHolidaysToAppoinments(holidays);
    }

    /**
     * Each holiday becomes an all-day appointment in R.color.red whose start and end are both set
     * to its zeroed start day, so start equals end.
     */
    private ArrayList<Appointment> convertHolidaysToAppoinments(ArrayList<Holiday> holidays) {
        ArrayList<Appointment> appointmentList = new ArrayList<Appointment>();
        for ( Holiday holiday : holidays ){
            Calendar holidayDate = BaseApplication.getInstance().getNewCalendar();
            holidayDate.setTimeInMillis(holiday.getStartTime());
            Appointment holidayAppointment = new Appointment();
            holidayAppointment.setIsAllDay(1);
            holidayAppointment.setColor(con.getResources().getColor(R.color.red));
            holidayAppointment.setTitle(holiday.getTitle(con));

            Calendar startDate = (Calendar) holidayDate.clone();
            CalendarsHelper.setCalendarToZero(startDate);
            holidayAppointment.setStartTime(startDate.getTimeInMillis());
            Calendar endDate = (Calendar) holidayDate.clone();
            CalendarsHelper.setCalendarToZero(endDate);
            holidayAppointment.setEndTime(endDate.getTimeInMillis());
            holidayAppointment.setIsHoliday(true);
            holidayAppointment.setNoAppointmentsFound(false);
            appointmentList.add(holidayAppointment);
        }
        return appointmentList;
    }
	
	/**
	 * On a miss or expiry this queries from the first of the month to one second before the next
	 * month, across all calendar ids, split per day, and stores the result under the month key.
	 */
	public MultiValueMap<String,Appointment> getGoogleEventsForMonth(Calendar currentCal){

	    String monthKey = AppointmentsHelper.getMonthKeyForCalendar(currentCal);
	    MonthCacheObject mcObject = cache.get(monthKey);
	    
	    MultiValueMap<String,Appointment> calendarMap;
	    
	    if ( mcObject == null || mcObject.isOutdated() ){
    		Calendar tmpStartCal = (Calendar) currentCal.clone();
    		
    		// start at the first day of the month
    		tmpStartCal.set(Calendar.DAY_OF_MONTH, 1 );
		    CalendarsHelper.setCalendarToZero(tmpStartCal);

		    
		    // end one second before the first day of the next month
		    Calendar tmpEndCal = (Calendar) tmpStartCal.clone();
		    // For the last month of the year, MONTH + 1 rolls over leniently into the first month
		    // of the next year.
		    tmpEndCal.set(Calendar.MONTH, tmpStartCal.get(Calendar.MONTH)+1 );
    		
		    tmpEndCal.set(Calendar.SECOND, -1);
		    calendarMap = getGoogleEventsFromStartToEnd(tmpStartCal, tmpEndCal, null, true, CalendarsHelper.getAllCalendarIdsInts());
            mcObject = new MonthCacheObject(calendarMap);
            cache.put(monthKey, mcObject);
	    }
    	return mcObject.getMonth();
	}
	public ArrayList<Appointment> searchGoogleEventsForTitle(Calendar starttime, Calendar endtime, String searchTerm, int... Id) {
        // Runs of characters other than ASCII letters and digits become "_", which LIKE matches as
        // any single character, so "team-meeting" searches "team_meeting". Multi-day events are
        // not split, so each result appears once.
        MultiValueMap<String,Appointment> startToEndEvents = getGoogleEventsFromStartToEnd(starttime, endtime, searchTerm.replaceAll("[^a-zA-Z0-9]+","_"),false, Id);
        Set<String> keys = startToEndEvents.keySet();

        List<String> dates = new ArrayList<String>(keys);
        // Keys are sorted as strings, so result order follows the key format from
        // AppointmentsHelper.
        Collections.sort(dates);
        ArrayList<Appointment> appointmentList = new ArrayList<Appointment>();
        for ( String key : dates ){
            for ( Appointment appoinment : startToEndEvents.getCollection(key) ){
                appointmentList.add(appoinment);
            }
        }
 
        
        return appointmentList;
	}
	
    /**
     * Returns the IDs of all calendars
     * @param con context
     */
    public ArrayList<String> getAllCalIDs(Context con) {
        return CalendarsHelper.getAllCalendarIds();
    }

    /**
     * Adds each holiday to the caller's map under the key of its start day.
     */
    public void addHolidayAppointmentsForWeek(MultiValueMap<String, Appointment> appointmens, Calendar currentCal) {
        List<Appointment> holidaysList = getHolidaysForDayOrWeekAsAppointment(currentCal, true);
        for (Appointment appointment : holidaysList){
            appointmens.put(AppointmentsHelper.getKeyForCalendar(appointment.getStartTimeAsCalendar()), appointment);
        }
    }
    /**
     * Creates the instance on the first call; Contexts passed on later calls are ignored.
     */
    public static AppointmentsLoader getInstance(Context con){
		if ( instance == null )
			instance = new AppointmentsLoader(con);
		return instance;
	}
    public void resetCache() {
        cache.clear();
    }
    /**
     * Removes one month key per step and advances the caller's start calendar in place. A start on
     * day 15 of month M and an end on day 5 of month M+2 removes M and M+1 but not M+2.
     */
    public void resetRange(Calendar startCacheUpdateDate, Calendar endCacheUpdateDate) {
        String key;
        while(startCacheUpdateDate.before(endCacheUpdateDate)){
            key = AppointmentsHelper.getMonthKeyForCalendar(startCacheUpdateDate);

            cache.remove(key);
            // 1 added for next month
            startCacheUpdateDate.add(Calendar.MONTH, 1);
        }
    }
    /**
     * Holds one month's appointments together with the time it was built.
     */
    private class MonthCacheObject{
        private static final long EXPIRE_TIME = 5*60*1000;
        private MultiValueMap<String, Appointment> month;
        private long lastUpdate;
        public MonthCacheObject(MultiValueMap<String, Appointment> month2) {
            this.month = month2;
            lastUpdate = System.currentTimeMillis();
        }
        public boolean isOutdated(){
            // Outdated once more than 300000 ms (five minutes) have passed since construction.
            return ( System.currentTimeMillis()-lastUpdate > EXPIRE_TIME);
        }
        public MultiValueMap<String, Appointment> getMonth() {
            return month;
        }
    }

    public boolean isReccuringEvent(String RDATE, String RRULE) {
        return (RRULE != null || RDATE != null );
    }
}
