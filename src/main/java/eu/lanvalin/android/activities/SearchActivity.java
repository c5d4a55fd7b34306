/*
 * Lets the user search calendar appointments by title over a very wide date range and lists the
 * matches under a header. A search starts either in onCreate from the intent's TITLE extra or from
 * the search field in the action bar, and both paths go through loadAppoinments. That method
 * cancels any running search, shows the progress dialog and runs a SearchAppoinmentsLoader in the
 * background. On completion, setAppointmentList fills llData and scrolls to the first match at or
 * after a reference time, and resetValues clears the scroll state. Dismissing the progress dialog
 * while a search is still referenced cancels it and reopens the search field.
 */
package eu.lanvalin.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Log;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.adapter.OrderAdapter;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Search Screen Activity Class
 * 
 * @category    Activities
 */
public class SearchActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Index of the result to select after a search. It stays at 0 when no match needs scrolling,
     * and resetValues sets it back to 0 once a search ends.
     */
    private int scrollToPosition = 0;

    /**
     * Reference start time in milliseconds, taken from the intent's "date" extra; 0 means none. It
     * is cleared when the first search completes or is cancelled, so later searches compare
     * against a zeroed calendar.
     */
    private long clickedAppointmentStartTime = 0;

    private String extraTitle;

    /**
     * The search task currently running, or null when none runs. loadAppoinments uses it to cancel
     * a previous search, and onDismiss uses it to tell whether a search is still in progress.
     */
    private AsyncTask<Void, Void, ArrayList<Appointment>> currentSearchAppoinmentsLoader;

    private ProgressDialog progressDialog;

    private OrderAdapter adapter;

    private LinearLayout llData;

    private ListView resultList;

    /**
     * Text of the last search; onActivityResult reuses it to run the same search again.
     */
    private String searchTextValue;

    /**
     * Set in onPrepareOptionsMenu and null until then, which onDismiss checks before re-expanding
     * the field.
     */
    private MenuItem menu_search;

    private KeyboardOpenHelper keyboardOpenHelperSearchText;

    private EditText searchText;

    ActionBar actionBar;

    InputMethodManager imm;

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        /* Init Layout */
        setContentView(R.layout.activity_search);
        /* Init some variables */
        progressDialog = DialogHelper.getProgressDialog(this, getString(R.string.searchRunningTitle), getString(R.string.searchRunningMsg));
        // The activity listens to its own progress dialog so that closing it mid-search can cancel
        // the task.
        progressDialog.setOnDismissListener(this);
        // custom ActionBar
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.show();
            actionBar.setTitle(getResources().getString(R.string.searchButtonText));
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        llData = (LinearLayout) findViewById(R.id.llData);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The list view comes from a separate layout inflated without a parent. It is placed into
        // llData only when results arrive.
        View inflate = layoutInflater.inflate(R.layout.fragment_listview_appointment, null, false);
        resultList = ((ListView) inflate.findViewById(R.id.appointment_lv_hours));

        // With a TITLE extra the search runs at once; "date" becomes the reference time for the
        // scroll position, and a null or empty title starts no search.
        if (getIntent().hasExtra("TITLE")){
            extraTitle = getIntent().getExtras().getString("TITLE");
            searchTextValue = extraTitle;
            long id = getIntent().getExtras().getLong("id");
            clickedAppointmentStartTime = getIntent().getExtras().getLong("date");
            if(extraTitle != null && extraTitle.length() > 0){
                loadAppoinments(extraTitle, id);
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem menu_search = menu.findItem(R.id.action_search);
        // The search field lives inside the action view of the search menu item. It is kept in a
        // field because the listeners below and onDismiss need it later.
        EditText searchText = (EditText) menu_search.getActionView().findViewById(R.id.search_text);
        this.searchText = searchText;
        if(extraTitle != null) searchText.setText(extraTitle);
        keyboardOpenHelperSearchText = new KeyboardOpenHelper(this, searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If triggered by an enter key, this is the event; otherwise, this is null.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Both the Enter key (IME_NULL) and the keyboard's search action run the
                    // search. The action bar then shows the formatted search title, the field
                    // collapses and the keyboard hides. Every action returns true, so the field
                    // consumes them all.
                    searchTextValue = SearchActivity.this.searchText.getText().toString();
                    loadAppoinments(searchTextValue, 0);
                    String title = String.format(getResources().getString(R.string.searchButtonTextAfterSearch), searchTextValue);
                    actionBar.setTitle(title);
                    menu_search.collapseActionView();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });
        menu_search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Expanding the field focuses it and asks the helper to open the keyboard,
                // retrying when the first attempt fails.
                SearchActivity.this.searchText.requestFocusFromTouch();
                keyboardOpenHelperSearchText.openKeyboard();
                return true;
            }

            @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                imm.hideSoftInputFromWindow(SearchActivity.this.searchText.getWindowToken(),0);
                // The next expand opens the keyboard again.
                keyboardOpenHelperSearchText.keyboardOpen = false;
                return true;
            }
        });
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // The search view is expanded every time the menu is prepared, so the field opens as soon
        // as the action bar menu first shows.
        menu_search = menu.findItem(R.id.action_search);
        menu_search.expandActionView();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Searches all Appointments with the given title over the whole date range
     *
     */
    private void loadAppoinments(String title, long currentId) {
        // Old headers and results are removed first, so the screen stays empty while the new
        // search runs.
        llData.removeAllViews();

        // Only the year, month and day are set on both bounds; the other fields keep whatever
        // getNewCalendar returned.
        Calendar startTime = BaseApplication.getInstance().getNewCalendar();
        /* Create starting point at year 0 */
        startTime.set(0, 0, 0);
        Calendar endTime = BaseApplication.getInstance().getNewCalendar();
        /* Create end point at year 9999 */
        endTime.set(9999, 0, 0);

        // The old task is cancelled before the field is reassigned. Its onCancelled runs later on
        // the main thread, when the field already holds the new task, so the new search keeps its
        // reference.
        if (currentSearchAppoinmentsLoader != null) {
            /* Abort currentLoader if it is running */
            currentSearchAppoinmentsLoader.cancel(true);
        }
        // The dialog is shown only when it is not already visible, so a search started during
        // another one doesn't show it twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        /* Execute Async Task */
        currentSearchAppoinmentsLoader = new SearchAppoinmentsLoader(startTime, endTime, title).execute();

    }

    /**
     * Workerthread to search all Appointments with a title in a given range
     * 
     * @category Async Task
     */
    private class SearchAppoinmentsLoader extends AsyncTask<Void, Void, ArrayList<Appointment>> {

        private Calendar start;
        private Calendar end;
        private String title;

        public SearchAppoinmentsLoader(Calendar start, Calendar end, String title) {
            this.start = start;
            this.end = end;
            this.title = title;
        }

        /**
         * Runs on a background thread; the result list is handed to onPostExecute on the main
         * thread.
         */
        @Override protected ArrayList<Appointment> doInBackground(Void... param) {
            return AppointmentsLoader.getInstance(SearchActivity.this).searchGoogleEventsForTitle(start, end, title, 0);
        }

        /**
         * Runs only for a task that was not cancelled. The list is built first. The reference is
         * then cleared before the dialog is dismissed, so onDismiss sees null and does not treat
         * this dismissal as the user aborting. Finally resetValues drops the reference time.
         */
        @Override protected void onPostExecute(ArrayList<Appointment> result) {
            super.onPostExecute(result);
            Log.e("Got appoinments");
            setAppointmentList(result);
            currentSearchAppoinmentsLoader = null;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            resetValues();
        }

        @Override protected void onCancelled() {
            // A newer search that replaced this one keeps its reference and values.
            if (currentSearchAppoinmentsLoader == this) {
                currentSearchAppoinmentsLoader = null;
                resetValues();
            }
            super.onCancelled();
        }
    }

    /**
     * Shows the found Appointments and scrolls to the first one not before the reference time
     *
     * @param datas The Appointment array
     */
    private void setAppointmentList(ArrayList<Appointment> datas) {

        // The reference is the clicked appointment's start time when one was given; otherwise the
        // calendar is set by CalendarsHelper.setCalendarToZero.
        Calendar compareCalendar = BaseApplication.getInstance().getNewCalendar();
        if(clickedAppointmentStartTime != 0){
            compareCalendar.setTimeInMillis(clickedAppointmentStartTime);
        }else{
            CalendarsHelper.setCalendarToZero(compareCalendar);
        }

        Calendar entryCalendar = BaseApplication.getInstance().getNewCalendar();
        // The index ends at the first entry whose start is at or after the reference, or at the
        // last entry if none is. For start times 10, 20, 30 and reference 25 it stops at 2; with
        // reference 40 it also ends at 2. An empty list leaves -1, which becomes 0.
        scrollToPosition = -1;
        for(int i=0; i<datas.size(); i++) {
            scrollToPosition = i;
            entryCalendar.setTimeInMillis(datas.get(i).getStartTime());
            if (entryCalendar.compareTo(compareCalendar) >= 0) {
                break;
            }
        }
        if (scrollToPosition < 0) {
            scrollToPosition = 0;
        }
        // Matches get a result header followed by the list; no matches get only a header with the
        // no-result text.
        if(datas.size() > 0){

            //add header for result:
            TextView experienceTextFragment = new TextView(getApplicationContext());
            experienceTextFragment.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
            experienceTextFragment.setTextSize(20);
            experienceTextFragment.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            experienceTextFragment.setTag("head");
            experienceTextFragment.setText(getResources().getString(R.string.searchResultTitle));
            llData.addView(experienceTextFragment);


            adapter = new OrderAdapter(getApplicationContext(), R.layout.item_appointment,R.id.itemappoint_tv_title, datas, false, false, this, true, null, "");
            resultList.setAdapter(adapter);
            // The list may still hang in the inflated layout or in a former container. addView
            // throws when a child already has a parent, so it is detached first.
            if(resultList.getParent() != null) ((ViewGroup)resultList.getParent()).removeAllViews();
            llData.addView(resultList);
        }else{
            //add header for result:
            TextView experienceTextFragment = new TextView(getApplicationContext());
            experienceTextFragment.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
            experienceTextFragment.setTextSize(20);
            experienceTextFragment.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            experienceTextFragment.setTag("head");
            experienceTextFragment.setText(getResources().getString(R.string.searchBadResult));
            llData.addView(experienceTextFragment);
        }

        // Index 0 is already at the top, so only a later position needs a selection.
        if (scrollToPosition > 0) {
            resultList.setSelection(scrollToPosition);
        }
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        /* Reload the search for the request codes 1 and 2 on result codes 3 and 4 */
        if (requestCode == 2 || requestCode == 1) {
            // searchTextValue holds the last typed search, or the TITLE extra before any.
            if (resultCode == 3) {
                // By this time clickedAppointmentStartTime has normally been reset, so the
                // repeated search scrolls relative to the zeroed calendar.
                loadAppoinments(searchTextValue, 0);
            }
            if (resultCode == 4) {
                loadAppoinments(searchTextValue, 0);
            }
        }
    }

    @Override public void onDismiss(DialogInterface paramDialogInterface) {
        if(paramDialogInterface == progressDialog){
            // A dismissal while a task is still referenced means the search did not finish. It is
            // cancelled, the default title comes back and the search field opens again for a new
            // query.
            if(currentSearchAppoinmentsLoader != null){
                currentSearchAppoinmentsLoader.cancel(true);
                searchText.requestFocus();
                if( actionBar!= null){
                    actionBar.setTitle(getResources().getString(R.string.searchButtonText));
                }
                if(menu_search != null){
                    menu_search.expandActionView();
                }
            }
        }
    }

    /**
     * Object Class to handle keyboard showing up if it does not show
     *
     * @category Handler Class
     */
    public static class KeyboardOpenHelper {
        /**
         * Counts every attempt over the helper's whole life and is never reset. Once five attempts
         * have happened, a failed attempt no longer schedules a retry.
         */
        private int retrys = 0;
        private InputMethodManager imm;
        private View view;
        /**
         * True after showSoftInput succeeded; while true, openKeyboard does nothing until the
         * collapse listener clears it.
         */
        private boolean keyboardOpen = false;

        public KeyboardOpenHelper(Context context, View view) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            this.view = view;
        }

        /**
         * Each call counts one attempt. A failed attempt within the first four schedules another
         * call after 100 ms on the main looper. Success or a fifth failure restarts input on the
         * view instead. For example, failing attempts one to four retry, and the fifth ends in
         * restartInput.
         */
        public void openKeyboard() {
            if (!keyboardOpen) {
                retrys++;
                keyboardOpen = imm.showSoftInput(view, 0, null);
                if ((!keyboardOpen) && retrys <= 4) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            openKeyboard();
                        }
                    }, 100);
                } else {
                    imm.restartInput(view);
                }
            }
        }
    }

    /**
     * Reset values to default - after finished or canceled
     */
    public void resetValues() {
        // Called after a search finishes or its current task is cancelled, so a later search
        // starts without the scroll position and reference time of this one.
        scrollToPosition = 0;
        clickedAppointmentStartTime = 0;
    }
}
