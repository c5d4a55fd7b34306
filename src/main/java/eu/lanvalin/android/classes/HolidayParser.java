/*
 * Converts the backend's holiday JSON into a flat list of Holiday objects. parseHolidays walks
 * each array entry: optional "states" hold per-state vacations and local events, and every entry
 * must carry "globalevents", which is read without a has() check. Any "event" node may be a single
 * object or an array, and both forms go through the same create helpers, all appending to the one
 * shared list. Vacations expand into one entry per day plus a spanning entry, and local events are
 * skipped when the list already holds an entry with the same German title and start time, so list
 * order decides which duplicate survives.
 */
package eu.lanvalin.android.classes;

import android.content.Context;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.Holiday;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayParser {

    /**
     * Returns an empty list for a null array. A missing required key anywhere throws
     * JSONException, and no partial list is returned.
     */
    public ArrayList<Holiday> parseHolidays (JSONArray arrayObject, Context con) throws JSONException {


        ArrayList<Holiday> list = new ArrayList<Holiday>();

        if (arrayObject != null) {

            for (int i = 0; i < arrayObject.length(); i++) {

                JSONObject obj = arrayObject.getJSONObject(i);

                if (obj.has("states")) {

                    JSONObject states = obj.getJSONObject("states");
                    // The "state" child must be an array; a single object here throws.
                    JSONArray statesArr = states.getJSONArray("state");



                    for (int j = 0; j < statesArr.length(); j++) {

                        // The state's "title" is what the helpers receive as their state argument,
                        // so it ends up in Holiday.state.
                        JSONObject stateObj = statesArr.getJSONObject(j);

                        // get the title, the rest depends on the format of the nodes below: "vacations" & "localevents"

                        String title = stateObj.getString("title");

                        // there are vacations
                        if (stateObj.has("vacations")) {
                            JSONObject vacationsObj = stateObj.getJSONObject("vacations");

                            // get() returns whatever the node holds, so the instanceof checks
                            // below accept both a list of events and a lone event; a node of any
                            // other type adds nothing.
                            Object tmpEvent = vacationsObj.get("event");

                            JSONArray vactionEventsArray;

                            if (tmpEvent instanceof JSONArray) {

                                vactionEventsArray = (JSONArray) tmpEvent;


                                for (int k = 0; k < vactionEventsArray.length(); k++) {
                                    JSONObject holidaysObj = vactionEventsArray.getJSONObject(k);
                                    // create the vacation event and one event per day of the vacation
                                    createHolidayFromVactionNode(con, list, title, holidaysObj);
                                }

                            } else if (tmpEvent instanceof JSONObject) {

                                createHolidayFromVactionNode(con, list,title, (JSONObject) tmpEvent);
                            }
                        }


                        // check for local events
                        if (stateObj.has("localevents")) {

                            JSONObject locEventsObj = stateObj.getJSONObject("localevents");

                            // Unlike vacations, local events may omit "event" without throwing.
                            if (locEventsObj.has("event")) {

                                Object tmpEvent = locEventsObj.get("event");
                                JSONArray eventsArray;

                                if (tmpEvent instanceof JSONArray) {

                                    eventsArray = (JSONArray) tmpEvent;

                                    for (int m = 0; m < eventsArray.length(); m++) {

                                        JSONObject localEventObj = eventsArray.getJSONObject(m);
                                        createHolidayFromLocalEventNode(con, list, title, localEventObj);
                                    }

                                } else if (tmpEvent instanceof JSONObject) {
                                    createHolidayFromLocalEventNode(con, list,title, (JSONObject) tmpEvent);
                                }

                            }
                        }

                    }

                }

                // This is read outside the "states" branch, so every array entry needs a
                // "globalevents" object with an "event" child, or the whole parse fails.
                JSONObject globalEvents = obj.getJSONObject("globalevents");

                Object tmpEvent = globalEvents.get("event");

                JSONArray globalEventsArray;

                if (tmpEvent instanceof JSONArray) {

                    globalEventsArray = (JSONArray) tmpEvent;

                    for (int n = 0; n < globalEventsArray.length(); n++) {

                        JSONObject jsonEvent = globalEventsArray.getJSONObject(n);

                        createHolidayFromGlobalHolidayNode(con, list, jsonEvent);
                    }
                } else if (tmpEvent instanceof JSONObject) {
                    JSONObject jsonEvent = (JSONObject) tmpEvent;

                    createHolidayFromGlobalHolidayNode(con, list, jsonEvent);
                }

            }


        }



        return list;
    }

    /**
     * Global entries get the fixed state "global" and have no type or year set.
     */
    private void createHolidayFromGlobalHolidayNode(Context con, ArrayList<Holiday> list, JSONObject jsonEvent) throws JSONException {
        JSONObject event = jsonEvent;

        JSONObject titleObj = event.getJSONObject("title");

        Holiday singleHoliday = new Holiday();
        singleHoliday.setState("global");
        singleHoliday.setIsGlobal(true);
        singleHoliday.setTitle(titleObj.getString("de"));
        singleHoliday.setTitle_de(titleObj.getString("de"));
        singleHoliday.setTitle_en(titleObj.getString("en"));
        singleHoliday.setStartTime(jsonDateToMillis(event.getString("startdate")));
        singleHoliday.setEndTime(jsonDateToMillis(event.getString("enddate")));

        list.add(singleHoliday);
    }

    /**
     * The state parameter receives the state's title from parseHolidays. Each vacation adds its
     * per-day entries first and then one spanning entry.
     */
    private void createHolidayFromVactionNode(Context con, ArrayList<Holiday> list,String state, JSONObject eventObj) throws JSONException {
        JSONObject event = eventObj;

        JSONObject titlObj = event.getJSONObject("title");


        Calendar startCal = BaseApplication.getInstance().getNewCalendar();
        Calendar endCal = BaseApplication.getInstance().getNewCalendar();

        // Both bounds come from jsonDateToMillis, so they are midnights of the given days.
        startCal.setTimeInMillis(jsonDateToMillis(event.getString("startdate")));
        endCal.setTimeInMillis(jsonDateToMillis(event.getString("enddate")));


        // first create one single day event for every day of the vacation


        Calendar tmpCal = BaseApplication.getInstance().getNewCalendar();
        tmpCal.setTimeInMillis(startCal.getTimeInMillis());

        // Loops while tmpCal lies between start and end, both inclusive. For a vacation from the
        // 1st to the 3rd of a month this adds three type-4 entries (1st, 2nd, 3rd). If end is
        // before start, the loop adds none, and only the spanning entry below is produced.
        while (
                (tmpCal.after(startCal) || tmpCal.getTimeInMillis() == startCal.getTimeInMillis())
                &&
                (tmpCal.before(endCal) || tmpCal.getTimeInMillis() == endCal.getTimeInMillis())
                ) {
            // create the holiday

            Holiday singleHoliday = new Holiday();
            singleHoliday.setState(state);
            singleHoliday.setType(4);// single event
            // The year is read from tmpCal on each pass, so every day entry carries the year of
            // its own day.
            singleHoliday.setYear(tmpCal.get(Calendar.YEAR));
            singleHoliday.setIsGlobal(false);
            singleHoliday.setTitle(titlObj.getString("de"));
            singleHoliday.setTitle_de(titlObj.getString("de"));
            singleHoliday.setTitle_en(titlObj.getString("en"));
            // A day entry starts and ends at the same instant, the midnight of that day.
            singleHoliday.setStartTime(tmpCal.getTimeInMillis());
            singleHoliday.setEndTime(tmpCal.getTimeInMillis());
            list.add(singleHoliday);

            // move on to the next day of the vacation

            tmpCal.set(Calendar.DAY_OF_YEAR, tmpCal.get(Calendar.DAY_OF_YEAR)+1);
        }

        // One type-3 entry covering the whole vacation follows the per-day entries, with its year
        // taken from the start date.
        Holiday singleHoliday = new Holiday();
        singleHoliday.setState(state);
        singleHoliday.setType(3);// vacation
        Calendar yearCal = BaseApplication.getInstance().getNewCalendar();
        yearCal.setTimeInMillis(jsonDateToMillis(event.getString("startdate")));
        singleHoliday.setYear(yearCal.get(Calendar.YEAR));
        singleHoliday.setIsGlobal(false);
        singleHoliday.setTitle(titlObj.getString("de"));
        singleHoliday.setTitle_de(titlObj.getString("de"));
        singleHoliday.setTitle_en(titlObj.getString("en"));
        singleHoliday.setStartTime(jsonDateToMillis(event.getString("startdate")));
        singleHoliday.setEndTime(jsonDateToMillis(event.getString("enddate")));

        list.add(singleHoliday);

    }

    /**
     * Local events get no type or year and span the node's own start and end dates.
     */
    public void createHolidayFromLocalEventNode(Context con, ArrayList<Holiday> list, String state, JSONObject eventObj) throws JSONException {

        JSONObject localEventObj = eventObj;
        JSONObject titleObj = localEventObj.getJSONObject("title");

        Holiday singleHoliday = new Holiday();
        singleHoliday.setIsGlobal(false);
        singleHoliday.setState(state);
        singleHoliday.setTitle(titleObj.getString("de"));
        singleHoliday.setTitle_de(titleObj.getString("de"));
        singleHoliday.setTitle_en(titleObj.getString("en"));
        singleHoliday.setStartTime(jsonDateToMillis(localEventObj.getString("startdate")));
        singleHoliday.setEndTime(jsonDateToMillis(localEventObj.getString("enddate")));

        // Checks everything appended so far, including vacation days and global events, by German
        // title and start time. The first entry with a given title and start time stays, and later
        // local events that match it are dropped.
        if (!holidayListContains(list, titleObj.getString("de"), singleHoliday.getStartTime(), con)) {

            list.add(singleHoliday);

        }
    }

    /**
     * Linear scan that returns on the first match; entries with a null German title never match.
     * Because each local event scans the whole list, work grows with the square of the number of
     * entries.
     */
    public boolean holidayListContains(ArrayList<Holiday> list,String title, long startTimeInMillis, Context con) {

        boolean isContained = false;
        for (int i = 0; i < list.size() ;i++) {

            Holiday singleHoliday = list.get(i);

            if (singleHoliday.getTitle_de() != null && singleHoliday.getTitle_de().equals(title)) {
                if (singleHoliday.getStartTime() == startTimeInMillis) {
                    isContained = true;
                    return isContained;
                }
            }

        }


        return isContained;
    }

    // return true if there are updates available
    public boolean parseLastUpdate(JSONObject object, Context con){

        // Returns true only when the server's "last_updated" time is strictly after the stored
        // one. Both strings must follow this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tmpLastUpdate = "";

        if (object != null) {
            try {
                tmpLastUpdate = object.getString("last_updated");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The stored value is the one EventsForStartUpLoadingTask saves after a full load.
        String lastUpdate = SharedPreferenceHelper.getLastUpdate(con);

        // Each Date starts as the current time and keeps it if its parse does not happen or fails.
        // Both parses sit in one try, so a bad online string leaves the local one unparsed too.
        // The two defaults are created in order, so dateOnline is never after dateLocal, and the
        // result is false.
        Date dateOnline = new Date();
        Date dateLocal = new Date();

        try {
            dateOnline = sdf.parse(tmpLastUpdate);
            dateLocal = sdf.parse(lastUpdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateOnline.after(dateLocal)) {

            return true;

        } else {

            return false;

        }
    }

    // helper functions

    private long jsonDateToMillis(String jsonDateString) {

        // Parses a "yyyy-MM-dd" string in the application's locale to midnight of that day in the
        // default time zone. Leniency lets out-of-range parts roll over, so day 32 of a month
        // moves into the next month.
        Locale loc = BaseApplication.getInstance().getLocale();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",loc);

        sdf.setLenient(true);

        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(jsonDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate.getTime();
    }
}
