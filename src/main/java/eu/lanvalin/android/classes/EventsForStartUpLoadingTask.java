/*
 * Refreshes the stored holidays in the background. doInBackground fetches holiday JSON for one
 * country, state and year through BackendJSON, turns its "values" array into Holiday rows with
 * HolidayParser and replaces the whole Holiday table, recording the outcome in flags.
 * onPostExecute then reads those flags on the main thread: it shows a toast for an empty answer,
 * either marks the application download as finished or notifies the appointments listener, and
 * finally calls NewDataLoaded. The flags are written only in the background step and read only
 * afterwards, and AsyncTask runs the two steps in that order.
 */
package eu.lanvalin.android.classes;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.BaseLogger;
import eu.lanvalin.android.Holiday;
import eu.lanvalin.android.HolidayDao;
import eu.lanvalin.android.R;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.interfaces.NewDataLoaded;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsForStartUpLoadingTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private String country;
    private String state;
    private String year;
    /**
     * Timestamp from the response's "last_update" field; it is saved to shared preferences only
     * for full loads.
     */
    private String lastUpdate;

    private boolean ignoreModifiedSince;
    private NewDataLoaded newDataLoaded;
    private boolean isFailedConn = false;
    private boolean isAllData;
    /**
     * Set when the backend answered with an empty string; onPostExecute turns it into a toast.
     */
    private boolean noDataReceived = false;

    private AppointmentsLoader.OnAppointmentsLoadedListener appointmentsLoadedListener;

    /**
     * appointmentsLoadedListener must be non-null whenever isAllData is false, because
     * onPostExecute calls it without a check in that case; newDataLoaded may be null.
     */
    public EventsForStartUpLoadingTask(Context newcontext, String newCountry, String newState, String newYear,
                                       AppointmentsLoader.OnAppointmentsLoadedListener appointmentsLoadedListener,
                                       boolean isAllData, boolean ignoreModifiedSince, NewDataLoaded newDataLoaded) {

        context = newcontext;
        country = newCountry;
        state = newState;
        year = newYear;

        this.ignoreModifiedSince = ignoreModifiedSince;
        this.isAllData = isAllData;
        this.appointmentsLoadedListener = appointmentsLoadedListener;
        this.newDataLoaded = newDataLoaded;
    }

    @Override
    protected Void doInBackground(String... param) {
        // load holidays from the backend, parse them and replace the stored ones

        HolidayDao holidayDao = BaseApplication.getInstance().getDaoMaster().newSession().getHolidayDao();

        holidayDao.loadAll();

        ArrayList<Holiday> newHolidayList = new ArrayList<>();
        HolidayParser holidayParser = new HolidayParser();

        BackendJSON json = new BackendJSON(context);

        try {
            String resultJSON = json.getholiday(country, state, year, context, ignoreModifiedSince);

            // Three outcomes: a non-empty body replaces the stored holidays, null counts as a
            // failed connection and leaves stored rows untouched, and an empty string clears the
            // table without inserting anything.
            if (resultJSON != null && resultJSON.length() > 0) {

                JSONObject obj = new JSONObject(resultJSON);

                lastUpdate = obj.getString("last_update");
                JSONArray arr = obj.getJSONArray("values");
                newHolidayList = holidayParser.parseHolidays(arr, context);

                // Rows are deleted only after "last_update", "values" and every holiday have been
                // read, so a malformed body throws JSONException before any stored row is removed.
                holidayDao.deleteAll();
                holidayDao.insertInTx(newHolidayList);

                // Only full loads advance the saved update time.
                if (isAllData) {
                    SharedPreferenceHelper.setLastUpdate(context, lastUpdate);
                }

            } else if (resultJSON == null) {
                isFailedConn = true;
            } else {
                holidayDao.deleteAll();
                noDataReceived = true;
            }

        } catch (JSONException e) {
            // on error the listeners are still notified in onPostExecute
            isFailedConn = true;

            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v){
        super.onPostExecute(v);

        // A duration of 1 equals Toast.LENGTH_LONG.
        if (noDataReceived) {
            Toast.makeText(context,context.getResources().getString(R.string.toast_nodatarec),1).show();
        }

        // Full loads report completion to the application, and partial loads report to the
        // appointments listener instead, so exactly one of the two is told.
        if (isAllData) {
            BaseApplication.getInstance().setDownloadFinished(true);
        } else {
            appointmentsLoadedListener.onAppointmentsLoaded();
        }

        // Called after either branch above, so listeners hear about success, empty and failed
        // loads alike.
        if (newDataLoaded != null) {
            newDataLoaded.newDataLoaded();
        } else {
            BaseLogger.e("NewDataLoaded is null");
        }
    }
}
