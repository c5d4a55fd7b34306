/*
 * Shows school vacations for a state and year chosen in two action bar spinners, using data from
 * HolidayHelper. If the vacation download has not finished, a progress dialog shows and the
 * activity registers as the BaseApplication listener. vacationDownloadFinished then dismisses the
 * dialog, shows the list and unregisters. Each spinner selection re-renders the list, and the
 * state choice is saved in preferences. The refresh button marks the download unfinished, starts a
 * new loading task and waits in the same way.
 */
package eu.lanvalin.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.adapter.VacationAdapter;
import eu.lanvalin.android.classes.EventsForStartUpLoadingTask;
import eu.lanvalin.android.classes.VacationObj;
import eu.lanvalin.android.helper.DialogHelper;
import eu.lanvalin.android.helper.HolidayHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.interfaces.VacationDownloadFinishedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Controller wich displays all vacation activites
 */
public class VacationActivity extends Activity implements VacationDownloadFinishedListener {

    /**
     * Calendar taken at start; its year is the first entry of the year spinner and the initial
     * picked year.
     */
    private Calendar now;
    private TextView tvNoVacationsFound;
    private ArrayList<VacationObj> vacationList = new ArrayList<VacationObj>();
    private ListView lvVacation;
    private ProgressDialog progressDialog;
    private Spinner stateSpinner, yearSpinner;
    private int pickedYear;
    private String pickedState;
    /**
     * State shown until the state spinner makes its first selection.
     */
    private static final String startingState = "Baden-Württemberg";
    private boolean isErrorPage = false;

    private void init() {
        // The views are looked up before initiateVacationDownloadDialog, which may display the
        // list at once.
        lvVacation = ((ListView) findViewById(R.id.vacationListView));
        tvNoVacationsFound = (TextView) findViewById(R.id.tvNoVacationsFound);
        ActionBar actionBar1 = getActionBar();
        if (actionBar1 != null) {
            actionBar1.setDisplayShowTitleEnabled(false);
            actionBar1.setDisplayShowHomeEnabled(false);
        }
        now = BaseApplication.getInstance().getNewCalendar();
        pickedYear = now.get(Calendar.YEAR);
        pickedState = startingState;
        initiateVacationDownloadDialog();
    }

    /**
     * Displays vacations, by parsing according to picked state and year
     */
    private void displayVacations() {
        List<String> vacTitle = null;
        String vacDate = null;
        // The list is rebuilt from HolidayHelper data for the current picked year and state and
        // replaces the previous one.
        vacationList = VacationObj.parseVacations(HolidayHelper.getVacations(pickedYear, pickedState), vacTitle,
                vacDate,
                false, getApplicationContext());
        // An empty result switches to the no-vacations text instead of the list.
        setupListViewAdapter(new VacationAdapter(getApplicationContext(), R.layout.item_vacation, R.id.tvVacationTitle,
                vacationList, 2,
                null, this));
    }

    @Override public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_holiday);
        init();
    }

    @Override protected void onDestroy() {
        // A download still running no longer calls back into this screen.
        if (progressDialog != null) progressDialog.dismiss();
        // Unregistering also drops the application's reference to this activity.
        BaseApplication.getInstance().setVacationDownloadFinishedListener(null);
        super.onDestroy();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_holiday, menu);
        // spinnerContainer menuitem
        MenuItem item = menu.findItem(R.id.spinnerContainer);
        // spinnerContainer menu actionview
        View actionView = item.getActionView();
        //refresh onClickListener - redownload calendar
        if (actionView instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout)actionView;
            ImageView refreshBtn = (ImageView) rl.findViewById(R.id.refreshBtn);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                // The finished flag is cleared first, so initiateVacationDownloadDialog shows the
                // progress dialog instead of the old data. The new loading task later reports
                // completion through the registered listener.
                public void onClick(View v) {
                    BaseApplication.getInstance().setDownloadFinished(false);
                    new EventsForStartUpLoadingTask(getApplicationContext(), "all", "all", "all", null, true, true, null).execute();
                    initiateVacationDownloadDialog();
                    BaseApplication.getInstance().setVacationDownloadFinishedListener(VacationActivity.this);
                }
            });
        }
        // Runs after the refresh button is wired and fills both spinners inside the same action
        // view.
        setupSpinners(item);
        return true;
    }

    public void setupSpinners(MenuItem item) {
        View actionView = item.getActionView();

        if (actionView instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout)actionView;
            setupStateSpinner((Spinner) rl.findViewById(R.id.stateSpinner));
            setupYearSpinner((Spinner) rl.findViewById(R.id.yearSpinner));
        }
    }

    public void setupStateSpinner(final Spinner stateSpinner) {
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(this, R.array.german_states,
                android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A selection stores both the index and the state name in preferences and re-renders
            // the list for the new state.
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                pickedState = (String)stateSpinner.getItemAtPosition(position);
                displayVacations();
                SharedPreferenceHelper.setLastChosenState(getApplicationContext(), position);
                SharedPreferenceHelper.setState(getApplicationContext(), pickedState);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the index saved on the last visit; the selection listener then renders that
        // state.
        stateSpinner.setSelection(SharedPreferenceHelper.getLastChosenState(getApplicationContext()));
    }

    public void setupYearSpinner(final Spinner yearSpinner) {
        List<String> years = new ArrayList<String>();
        // Offers five consecutive years starting with the current one, from year Y to Y+4. No
        // selection is set, so the spinner starts on the current year.
        int year = now.get(Calendar.YEAR);

        for(int i = 0; i < 5; i++){
            years.add(year + "");
            year++;
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner holds the years as strings, so the chosen entry is parsed back into
                // a number.
                pickedYear = Integer.parseInt((String)yearSpinner.getItemAtPosition(position));
                displayVacations();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void initiateVacationDownloadDialog(){
        // While the download is unfinished, the dialog shows and display waits for
        // vacationDownloadFinished; otherwise the list is built at once.
        if (!BaseApplication.getInstance().isVacationDownloadFinished()) {
            progressDialog = DialogHelper.getProgressDialog(this, getString(R.string.vacationsDownloadingTitle), getString(R.string.vacationsDownloadingMsg));
            progressDialog.show();
            BaseApplication.getInstance().setVacationDownloadFinishedListener(this);
        } else {
            displayVacations();
        }
    }

    public void setupListViewAdapter(VacationAdapter vacationAdapter) {
        // Nothing happens before both views exist. An empty adapter is never attached, so the list
        // only becomes hidden.
        if (lvVacation != null && tvNoVacationsFound != null) {
            if (vacationAdapter.getCount() == 0) {
                lvVacation.setVisibility(View.GONE);
                tvNoVacationsFound.setVisibility(View.VISIBLE);
            } else {
                lvVacation.setAdapter(vacationAdapter);
                lvVacation.setVisibility(View.VISIBLE);
                tvNoVacationsFound.setVisibility(View.GONE);
                lvVacation.invalidate();
            }
        }
    }

    /**
     * The listener is removed after displaying, so later download completions do not call this
     * screen.
     */
    @Override public void vacationDownloadFinished() {
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        displayVacations();
        BaseApplication.getInstance().setVacationDownloadFinishedListener(null);
    }
}
