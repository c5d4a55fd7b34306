/*
 * Android screen that creates a new event in the device calendar provider or edits an existing
 * one, then writes its attendees and reminders. onCreate wires the views, seeds startCal and
 * endCal, and fills the calendar spinner through initCalSpinner once calendar permissions are
 * granted. When an Appointment extra is present, preFillViews loads that event's row, guests,
 * reminders and repeat rule into the same views. The finish menu item calls insertEvent, which
 * builds one ContentValues from the views and the shared start/end calendars, then writes the
 * Events, Attendees and Reminders rows. It then evicts the loader cache and asks the application
 * to sync.
 */
package eu.lanvalin.android.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.classes.CalData;
import eu.lanvalin.android.classes.KeyValueAdapter;
import eu.lanvalin.android.classes.SpaceTokenizer;
import eu.lanvalin.android.classes.TimeString;
import eu.lanvalin.android.classes.TimeStringAdapter;
import eu.lanvalin.android.classes.TypefaceArrayAdapter;
import eu.lanvalin.android.fragments.DateDialogFragment;
import eu.lanvalin.android.helper.CalendarsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also acts as the date and time listener. DateDialogFragment instances are handed startCal or
 * endCal, and the picked values come back through onDateSet and onTimeSet.
 */
public class NewEventActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private EditText eventTitle;
    private EditText eventPlace;
    private CheckBox cb_allDay;
    private Button btn_dateStart;
    private Button btn_timeStart;
    private Button btn_dateEnd;
    private Button btn_timeEnd;
    private MultiAutoCompleteTextView eventGuests;
    private EditText eventDescr;
    private Spinner spinnerStatus;
    private Spinner spinnerPrivacy;
    private Spinner spinnerReminderTime;
    private Spinner spinnerReminderType;
    private LinearLayout llSpinnerBackground;
    private Button btn_AddReminder;
    private Button btn_removeReminder;
    private LinearLayout llNewEvent;
    private LinearLayout llReminder;
    private FrameLayout flButtonDelete;
    private Button btnDelete;
    private Spinner calSpinner;
    private ArrayList<String> calTitles;
    private ArrayList<String> calIDs;

    private Spinner recurringFrequency;
    private EditText count;
    private CheckBox unlimited;

    private KeyValueAdapter keyValAdapter;

    // Placeholder Event object to manipulate if app wants to edit something
    private Appointment editAppointment;

    /**
     * Start of the event being edited. The date and time callbacks, the all-day checkbox and
     * insertEvent all change this object in place, and insertEvent switches it to UTC for all-day
     * events.
     */
    private Calendar startCal;

    /**
     * End of the event. It is kept at least as late as startCal only by the check in
     * onOptionsItemSelected, not by the pickers.
     */
    private Calendar endCal;

    /**
     * Earliest start seen by this screen, from prefill or a save. insertEvent uses it with
     * endCacheUpdateDate to evict loader days when the event does not repeat.
     */
    private Calendar startCacheUpdateDate;

    /**
     * Latest end seen by this screen. It widens the cache eviction range so the days of both the
     * old and the new event times are reloaded.
     */
    private Calendar endCacheUpdateDate;

    private LinearLayout llRemindersContainer;

    /**
     * Once true, moving the start time no longer drags the end time along. It becomes true when
     * the user picks an end time or when an existing event is prefilled.
     */
    private boolean isEndTimeSet = false;

    private int currentTimeType = 0; // 0 = default, 1 = Start, 2 = End

    //EXTRA keys for putExtra/hasExtra
    public static final String EXTRA_KEY_IS_RECURRING = "isRecurring";
    public static final String EXTRA_KEY_ID = "ID";
    /**
     * When present, this extra both seeds the start date and sends the save through the insert
     * path instead of the update path.
     */
    public static final String EXTRA_KEY_DATE = "date";
    public static final String EXTRA_KEY_APPOINTMENT_OBJECT = "appointmentObj";
    public static final String EXTRA_KEY_APPOINTMENT_START = "appointmentstart";
    public static final String EXTRA_KEY_APPOINTMENT_END = "appointmentend";

    /**
     * Tags handed to DateDialogFragment. onDateSet compares the picker view's tag against them,
     * and onTimeSet compares currentTimeType against them.
     */
    private static final int START_TAG = 1;
    private static final int END_TAG = 2;

    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_EDIT = 2;
    /**
     * Result codes for the caller: RESULT_ADDED is set after any save, edits included, and
     * RESULT_DELETED is set after a confirmed delete.
     */
    public static final int RESULT_DELETED = 3;
    public static final int RESULT_ADDED = 4;

    private int oldCalIDsSize;
    private HashMap calHash = new HashMap();

    private static final int DATE_DIALOG_ID = 1;
    private static final int TIME_DIALOG_ID = 2;
    /**
     * ID of the calendar the event is saved to. It starts as "0", is updated by the calendar
     * spinner, and initCalSpinner reselects it whenever the spinner is rebuilt.
     */
    private String calID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event);

        Bundle extras = getIntent().getExtras();

        ActionBar actionBar = getActionBar();
        actionBar.hide();
        actionBar.show();
        actionBar.setTitle(getResources().getString(R.string.newEventTitleLabel));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        calSpinner = (Spinner) findViewById(R.id.calendarSpinner);
        eventTitle = (EditText) findViewById(R.id.editTextTitle);
        eventPlace = (EditText) findViewById(R.id.editTextPlace);
        btn_dateStart = (Button) findViewById(R.id.dateButtonStart);
        btn_timeStart = (Button) findViewById(R.id.timeButtonStart);
        btn_dateEnd = (Button) findViewById(R.id.dateButtnEnd);
        btn_timeEnd = (Button) findViewById(R.id.timeButtonEnd);
        cb_allDay = (CheckBox) findViewById(R.id.checkboxAllDay);
        eventGuests = (MultiAutoCompleteTextView) findViewById(R.id.editTextGuests);
        eventDescr = (EditText) findViewById(R.id.editTextDescr);
        spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
        spinnerPrivacy = (Spinner) findViewById(R.id.spinnerPrivacy);
        llSpinnerBackground = (LinearLayout) findViewById(R.id.llSpinnerBackground);
        btn_AddReminder = (Button) findViewById(R.id.buttonAddReminder);
        btn_removeReminder = (Button) findViewById(R.id.buttonRemoveReminder);
        llNewEvent = (LinearLayout) findViewById(R.id.llNewEvent);
        llRemindersContainer = (LinearLayout) findViewById(R.id.ll_activity_new_event_reminders_container);
        llReminder = (LinearLayout) findViewById(R.id.llReminder);
        flButtonDelete = (FrameLayout) findViewById(R.id.llBtnDelete);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        recurringFrequency = (Spinner) findViewById(R.id.recurringSpinner);

        // Position 0 means no repetition, so the end section is hidden and the count is reset.
        // Spinners deliver their first selection after layout, by which time count and unlimited
        // below are assigned.
        recurringFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
                if(position == 0) {
                    NewEventActivity.this.findViewById(R.id.end).setVisibility(View.GONE);
                    NewEventActivity.this.unlimited.setChecked(true);
                    NewEventActivity.this.count.setText(null);
                }else  {
                    NewEventActivity.this.findViewById(R.id.end).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // leave it empty
            }
        });

        count = (EditText) findViewById(R.id.rtt);
        unlimited = (CheckBox) findViewById(R.id.unlimited);
        unlimited.setOnCheckedChangeListener(onUnlimitedCheckedListener);
        count.addTextChangedListener(countTextWatcher);

        final TypefaceArrayAdapter statusAdapter = new TypefaceArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, getResources()
                        .getStringArray(R.array.status_array));

        final TypefaceArrayAdapter privacyAdapter = new TypefaceArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, getResources()
                        .getStringArray(R.array.privacy_array));

        spinnerPrivacy.setAdapter(privacyAdapter);
        spinnerStatus.setAdapter(statusAdapter);

        // The start comes from the date extra if present, otherwise from the application's stored
        // pre-fill date, otherwise from the current time in the Europe/Berlin zone. The extra and
        // the stored date are cloned so the edits here do not change the originals.
        Calendar preFillDate = BaseApplication.getInstance().getDateForAddNewEvent();
        if (extras != null && extras.containsKey(EXTRA_KEY_DATE)) {
            startCal = (Calendar) ((Calendar) extras.get(EXTRA_KEY_DATE)).clone();
            endCal = (Calendar) startCal.clone();
        } else {
            if (preFillDate == null) {
                startCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"),
                        Locale.GERMANY);
                endCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"),
                        Locale.GERMANY);
            } else {
                startCal = (Calendar) preFillDate.clone();
                endCal = (Calendar) startCal.clone();
            }
        }
        // The end gets the start's hour and minute, then its millisecond field is set to the
        // start's milliseconds plus 1,800,000. A lenient Calendar rolls that over, so a start of
        // 09:15:00.000 gives an end of 09:45. A start of 23:50 gives an end of 00:20 on the next
        // day, and the date button below shows that next day.
        endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
        endCal.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND) + 1000 * 60
                * 30); // add 30 minutes
        btn_dateStart.setText(formatDate(startCal));
        btn_dateEnd.setText(formatDate(endCal));
        btn_timeStart.setText(formatTime(startCal));
        btn_timeEnd.setText(formatTime(endCal));

        // May only ask for permissions and return. In that case the spinner is filled later from
        // onRequestPermissionsResult.
        initCalSpinner();

        // Contacts for Autocomplete
        ArrayList<Map<String, String>> contacts = PopulatePeopleList();

        // Each contact row is a map with "Name" and "Email" keys, as built by PopulatePeopleList,
        // shown in the two text views of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                contacts,
                R.layout.autocomplete_contacts,
                new String[] { "Name", "Email" },
                new int[] { R.id.contName, R.id.contEmail });

        eventGuests.setAdapter(adapter);
        eventGuests.setTokenizer(new SpaceTokenizer());

        // Clickability
        btn_AddReminder.setClickable(true);

        // Each click inflates a fresh reminder row whose own remove button deletes just that row
        // from llRemindersContainer. insertEvent later reads every child of that container.
        btn_AddReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();

                LinearLayout r = (LinearLayout) inflater.inflate(R.layout.reminder, null);
                setupAddNewReminder(r, false, 0, null, true);

                llRemindersContainer.addView(r);
            }
        });

        // Removes the view found by the llReminder ID from the llNewEvent layout. Rows added
        // through the add button get their own listener in setupAddNewReminder instead.
        btn_removeReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout toRemove = (LinearLayout) findViewById(R.id.llReminder);
                LinearLayout parent = (LinearLayout) findViewById(R.id.llNewEvent);
                parent.removeView(toRemove);

            }
        });

        // click Listener for guest list
        eventGuests.setOnItemClickListener(new OnItemClickListener() { // Listening to details

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field shows the chosen row's string form. This strips that text, drops the
                // final character and appends the row's Email value plus a space. The field then
                // holds space-separated addresses, which addGuests splits on single spaces.
                Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                String key = parent.getItemAtPosition(position).toString();
                String emails = eventGuests.getText().toString();
                emails = emails.replace(key, "");
                emails = emails.substring(0, emails.length() - 1) + item.get("Email") + " ";
                eventGuests.setText(emails);
                eventGuests.setSelection(eventGuests.getText().length());
            }
        });

        // Opens the date dialog for the start or end calendar. The first argument 1 equals
        // DATE_DIALOG_ID, and the tag tells onDateSet which calendar to update.
        OnClickListener DateDialogListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                DateDialogFragment datePicker = null;
                switch (v.getId()) {

                case R.id.dateButtonStart:
                    datePicker = DateDialogFragment.newInstance(1, START_TAG, startCal);
                    break;

                case R.id.dateButtnEnd:
                    datePicker = DateDialogFragment.newInstance(1, END_TAG, endCal);
                    break;
                }

                datePicker.show(fm, "date");
            }

        };

        // Records which time button was pressed in currentTimeType, because onTimeSet decides
        // between start and end from that field rather than from a tag.
        OnClickListener TimeDialogListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                DateDialogFragment datePicker = null;

                switch (v.getId()) {

                case R.id.timeButtonStart:
                    datePicker = DateDialogFragment.newInstance(TIME_DIALOG_ID,
                            START_TAG, startCal);
                    currentTimeType = START_TAG;
                    break;

                case R.id.timeButtonEnd:
                    datePicker = DateDialogFragment.newInstance(TIME_DIALOG_ID,
                            END_TAG, endCal);
                    currentTimeType = END_TAG;
                    break;
                }

                datePicker.show(fm, "time");
            }

        };

        // Checking pins the start to the 00:00 label and the end to the 23:59 label using the
        // CalendarsHelper calls, and locks the time buttons. Unchecking only unlocks the buttons;
        // the zeroed times stay until changed.
        cb_allDay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_timeStart.setEnabled(false);
                    btn_timeStart.setText("00:00");
                    CalendarsHelper.setCalendarToZero(startCal);
                    btn_timeEnd.setEnabled(false);
                    btn_timeEnd.setText("23:59");
                    CalendarsHelper.setCalendarToLastTime(endCal);
                } else {
                    btn_timeStart.setEnabled(true);
                    btn_timeEnd.setEnabled(true);
                }
            }
        });

        btn_dateStart.setOnClickListener(DateDialogListener);
        btn_dateEnd.setOnClickListener(DateDialogListener);
        btn_timeStart.setOnClickListener(TimeDialogListener);
        btn_timeEnd.setOnClickListener(TimeDialogListener);
        // Sets up the reminder row built into the layout with default spinners and wires its
        // remove button to ReminderOnClickListener.
        setupAddNewReminder(llReminder, false, 0, null, true);

        // Prefill views if application wants to edit an event
        if (extras != null && extras.containsKey(
                EXTRA_KEY_APPOINTMENT_OBJECT)) {

            // Edit mode: the serialized appointment supplies the event ID, and preFillViews then
            // overwrites the defaults chosen above with the stored event's values.
            editAppointment = ((Appointment) extras.getSerializable(
                    EXTRA_KEY_APPOINTMENT_OBJECT));

            preFillViews(editAppointment);

            // disable the time buttons if all-day is true
            if (editAppointment.isAllDay()) {
                btn_timeStart.setEnabled(false);
                btn_timeEnd.setEnabled(false);
            }
        }
    }

    /**
     * Checking "unlimited" clears the repeat count. The count watcher is detached during the
     * clear, because its text change would otherwise uncheck the box again at once.
     */
    private CompoundButton.OnCheckedChangeListener onUnlimitedCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                count.removeTextChangedListener(countTextWatcher);
                NewEventActivity.this.count.setText(null);
                count.addTextChangedListener(countTextWatcher);
            }
        }
    };

    /**
     * Any edit of the count unchecks "unlimited". The checkbox listener is detached around
     * setChecked, which keeps the two listeners from triggering each other.
     */
    private TextWatcher countTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int textLength) {
            unlimited.setOnCheckedChangeListener(null);
            unlimited.setChecked(false);
            unlimited.setOnCheckedChangeListener(onUnlimitedCheckedListener);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onRestart() {
        // Rebuilds the calendar list when the user returns to this screen, so calendars changed
        // elsewhere show up.
        super.onRestart();
        initCalSpinner();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts and stops the analytics activity tracking together with the activity's visible
        // lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only the first grant result is checked, which is READ_CALENDAR in the request made by
        // initCalSpinner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initCalSpinner();
        }

    }


    /**
     * Fills the calendar spinner with the IDs from CalendarsHelper and their display names from
     * the provider, and keeps calID selected. It is called from onCreate, onRestart and after a
     * permission grant, so each call replaces the adapter and the listener.
     */
    private void initCalSpinner() {

        // The permission request is asynchronous, so this pass stops until access is granted;
        // onRequestPermissionsResult then rebuilds the spinner.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
             (checkSelfPermission(android.Manifest.permission.READ_CALENDAR) !=
              PackageManager.PERMISSION_GRANTED ||
              checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) !=
              PackageManager.PERMISSION_GRANTED)) {


            ActivityCompat.requestPermissions(this, new String[]
                               { "android.permission.READ_CALENDAR",
                                 "android.permission.WRITE_CALENDAR" }, 1000);
            return;
        }

        // Runs before the ID list is read, so the list reflects the application's current view of
        // the active calendars.
        BaseApplication.getInstance().checkActiveCalendars();

        calIDs = CalendarsHelper.getAllCalendarIds();

        // With no calendars this screen finishes and opens MainActivity with the "noCal" extra.
        if (calIDs.size() == 0) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("noCal", "noCal");
            this.finish();
            startActivity(intent);
        }

        String[] calProjection =
        { CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars._ID };

        // Builds an IN clause from the IDs. For IDs 3 and 7 the loop gives "_id IN ( 3,7,", and
        // trimming the last character and adding ")" gives "_id IN ( 3,7)".
        String whereStatement = "_id IN ( ";

        for (int i = 0; i < calIDs.size(); i++) {
            whereStatement += calIDs.get(i) + ",";
        }

        // remove last ","
        whereStatement =
                whereStatement.substring(0, whereStatement.length() - 1) + ")";

        // Column 0 is the display name and column 1 the calendar ID, matching calProjection; each
        // CalData is built from them in that order.
        Cursor calCursor = getApplicationContext().getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                calProjection,
                whereStatement,
                null,
                null);

        ArrayList<CalData> calDataList = new ArrayList<CalData>();

        while (calCursor.moveToNext()) {
            calDataList.add(new CalData(calCursor.getString(0), calCursor.getString(1)));
        }
        calCursor.close();

        // The adapter also receives llSpinnerBackground, a view outside the spinner.
        keyValAdapter = new KeyValueAdapter(this, calDataList, llSpinnerBackground);

        calSpinner.setAdapter(keyValAdapter);
        // A rebuilt list keeps the calendar chosen before
        for (int i = 0; i < keyValAdapter.getCount(); i++) {
            // Selects the entry whose ID equals calID, so a rebuild after onRestart or a
            // permission grant keeps the earlier choice. If calID is still "0" and no entry
            // matches, the spinner keeps its default position.
            if (keyValAdapter.getIDFromIndex(i).equals(calID)) {
                calSpinner.setSelection(i);
            }
        }
        // calID is the only place insertEvent reads the target calendar from, so this listener
        // must stay in sync with the adapter.
        calSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                calID = keyValAdapter.getIDFromIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Fills the two spinners of one reminder row. With preFill it selects the stored method and
     * lead time, and with addNewBtnClick it wires the row's remove button to take the row out of
     * llRemindersContainer.
     */
    private void setupAddNewReminder(final LinearLayout ll, boolean preFill, int time,
            String method, boolean addNewBtnClick) {
        if (addNewBtnClick) {
            (ll).findViewById(R.id.buttonRemoveReminder).setOnClickListener(new
                    ReminderOnClickListener(ll));
        }

        Spinner spinnerTime = (Spinner) (ll).findViewById(R.id.spinnerReminderTime);
        Spinner spinnerType = (Spinner) (ll).findViewById(R.id.spinnerReminderType);

        String[] timeArray = getResources().getStringArray(R.array.reminderTime_array);

        // DropDown Adapter for TimeStrings
        ArrayList<TimeString> timeStrings = new ArrayList<TimeString>();
        // Converts each label into minutes by its leading number and its unit word. For example, a
        // label of 2 with the hour word gives 120, 1 with the day word gives 1440, and 1 with the
        // week word gives 10080. Labels with none of the three unit words are taken as minutes.
        for (int i = 0; i < timeArray.length; i++) {
            // Integer.parseInt throws NumberFormatException if a label does not start with an
            // integer followed by a space or the end of the text.
            int multiplier = Integer.parseInt(timeArray[i].split(" ")[0]); // get first number of String

            if (timeArray[i].contains(getString(R.string.hourName))) {
                multiplier *= 60; // 60 minutes
            } else if (timeArray[i].contains(getString(R.string.dayName))) {
                multiplier *= 24; // 24 hours
                multiplier *= 60; // 60 minutes
            } else if (timeArray[i].contains(getString(R.string.weekName))) {
                multiplier *= 7;
                multiplier *= 24; // 24 hours
                multiplier *= 60; // 60 minutes
            }
            timeStrings.add(new TimeString(multiplier, timeArray[i]));
        }

        TimeStringAdapter tsa = new TimeStringAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, timeStrings);
        spinnerTime.setAdapter(tsa);

        spinnerType.setAdapter(new TypefaceArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, getResources()
                        .getStringArray(R.array.reminderType_array)));

        // Default lead time is the entry at index 3 of the array, which is overridden below when
        // prefilling.
        spinnerTime.setSelection(3);

        if (preFill) {
            // Method "1" maps to the first type entry and "2" to the second, mirroring
            // addReminders, which writes position 0 as 1 and position 1 as 2.
            if (method.equals("1")) {
                spinnerType.setSelection(0);
            } else if (method.equals("2")) {
                spinnerType.setSelection(1);
            }
            spinnerTime.setSelection(tsa.getIndexForTime(time));
        }

    }

    /**
     * The Reminder OnClickListner class.<br>
     */
    private class ReminderOnClickListener implements OnClickListener {

        /**
         * The row this listener removes; each row gets its own instance.
         */
        private LinearLayout parent;

        /**
         * The Constructor.
         */
        public ReminderOnClickListener(final LinearLayout ll) {
            parent = ll;
        }

        @Override
        public void onClick(final View v) {
            // Removes the row from llRemindersContainer, so insertEvent no longer writes a
            // reminder for it.
            if (parent != null) {
                llRemindersContainer.removeView(parent);
            }
        }
    }

    /**
     * The ReminderViews class.<br>
     */
    public class ReminderViews {

        public Spinner timeSpiner;
        public Spinner type;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_finish) {
            // Equal start and end pass the check; an end before the start only shows the dialog
            // and keeps the screen open.
            if (startCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                // A date extra means insert. Other extras mean edit of editAppointment. No extras
                // means insert. Bundle.getLong returns 0 for a missing ID, and the insert path
                // does not use the ID.
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey(EXTRA_KEY_DATE)) {
                        insertEvent(false, getIntent().getExtras().getLong(EXTRA_KEY_ID));
                    } else {
                        insertEvent(true, editAppointment.getId());
                    }
                } else {
                    insertEvent(false, 0);
                }
                // Set after both inserts and edits, so callers cannot tell the two apart from the
                // result code.
                setResult(RESULT_ADDED);
                finish();
            } else {
                showNegativeTimeDialog();
            }
            return true;

        } else if (id == R.id.action_cancel) {
            finish();
            return true;
        }

        return true;
    }

    /**
     * Updates the year, month and day of the calendar chosen by the picker's tag and keeps its
     * time. The label is built in the same form as formatDate.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {

        SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());
        SimpleDateFormat monthFormatter = new SimpleDateFormat("LLL", Locale.getDefault());
        String dayString = dayFormatter.format(startCal.getTime());
        String monthString = monthFormatter.format(startCal.getTime());
        // The weekday and month names are formatted again after set, because the first values
        // above come from the old start date.
        if ((Integer) view.getTag() == START_TAG) {
            startCal.set(Calendar.YEAR, year);
            startCal.set(Calendar.MONTH, monthOfYear);
            startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            dayString = dayFormatter.format(startCal.getTime());
            monthString = monthFormatter.format(startCal.getTime());
            btn_dateStart.setText(dayString + ", " + dayOfMonth + ". " + monthString + ". " + year + " ");

        } else if ((Integer) view.getTag() == END_TAG) {
            endCal.set(Calendar.YEAR, year);
            endCal.set(Calendar.MONTH, monthOfYear);
            endCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            dayString = dayFormatter.format(endCal.getTime());
            monthString = monthFormatter.format(endCal.getTime());
            btn_dateEnd.setText(dayString + ", " + dayOfMonth + ". " + monthString + ". " + year + " ");
        }
    }

    /**
     * Sets the start or end time chosen by the last time button. When the end has not been picked
     * yet, the end follows the start with the same 30-minute shift as in onCreate.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if (currentTimeType == START_TAG) {
            btn_timeStart.setText(pad(hourOfDay) + ":"
                    + pad(minute));
            startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCal.set(Calendar.MINUTE, minute);
            // For example, picking 14:40 as start while the end is untouched gives an end of 15:10
            // on the end date.
            if (!isEndTimeSet) {
                endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endCal.set(Calendar.MINUTE, minute);
                endCal.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND)
                        + 1000 * 60 * 30); // add 30 minutes
                btn_timeEnd.setText(formatTime(endCal));
            }
        } else if (currentTimeType == END_TAG) {
            // After the first manual end time, later start changes leave the end alone.
            isEndTimeSet = true;
            endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCal.set(Calendar.MINUTE, minute);
            btn_timeEnd.setText(pad(hourOfDay) + ":"
                    + pad(minute));
        }

    }

    /**
     * Zero-pads to two digits for the hh:mm labels: 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + String.valueOf(c);
        }
    }

    /**
     * Reads every email row from the contacts provider into maps with "Name" and "Email" keys for
     * the guest autocomplete. It returns an empty list when the query yields no cursor.
     */
    public ArrayList<Map<String, String>> PopulatePeopleList() {

        ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        ContentResolver cr = getContentResolver();

        Cursor emailCur = cr.query(
                CommonDataKinds.Email.CONTENT_URI,
                null, null, null, null);

        if (emailCur != null) {
            while (emailCur.moveToNext()) {
                String name =
                        emailCur.getString(
                        emailCur.getColumnIndex(CommonDataKinds.Email.DISPLAY_NAME));
                String emailAddress =
                        emailCur.getString(
                        emailCur.getColumnIndex(CommonDataKinds.Email.DATA));

                // Add the contact to the ArrayList
                Map<String, String> element = new HashMap<String, String>();
                element.put("Name", name);
                element.put("Email", emailAddress);

                contacts.add(element);
            }
            emailCur.close();
        }

        return contacts;
    }

    /**
     * Writes the screen's state to the calendar provider: an update of row editID when isEdit is
     * true, otherwise an insert. Attendees and reminders are rewritten from the views. Because
     * all-day handling changes startCal and endCal in place, each call depends on them holding the
     * values shown on screen.
     */
    public void insertEvent(boolean isEdit, long editID) {

        String eventTimeZone = TimeZone.getDefault().getID();

        int privacy = 0;
        int status = 0;

        boolean isAllDay = cb_allDay.isChecked();
        // Privacy positions 0, 1 and 2 map to access levels 0, 2 and 3, which CalendarContract
        // defines as default, private and public. preFillViews applies the reverse mapping.
        int selected = spinnerPrivacy.getSelectedItemPosition();

        switch (selected) {
        case 0:
            privacy = 0;
            break;

        case 1:
            privacy = 2;
            break;

        case 2:
            privacy = 3;
            break;
        }

        // Position 0 stores availability 0 (busy) and position 1 stores 1 (free), the
        // CalendarContract values.
        selected = spinnerStatus.getSelectedItemPosition();

        switch (selected) {
        case 0:
            status = 0;
            break;

        case 1:
            status = 1;
            break;
        }

        ContentResolver cr = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        // All-day events are stored in UTC. The end moves forward one day before the helper call
        // that the all-day checkbox uses for 00:00, so the end lands on the start of the following
        // day.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        if (isAllDay) {
            startCal.setTimeZone(tz);
            CalendarsHelper.setCalendarToZero(startCal);

            endCal.setTimeZone(tz);
            endCal.add(Calendar.DAY_OF_YEAR, 1);
            CalendarsHelper.setCalendarToZero(endCal);

            eventTimeZone = "UTC";
        }

        // Widens the eviction range so it covers both the prefilled times and the times being
        // saved.
        if (startCacheUpdateDate == null || startCal.before(startCacheUpdateDate)) {
            startCacheUpdateDate = (Calendar) startCal.clone();
        }

        if (endCacheUpdateDate == null || endCal.after(endCacheUpdateDate)) {
            endCacheUpdateDate = (Calendar) endCal.clone();
        }

        // An empty title is stored as "NewEvent".
        if (eventTitle.getText().toString().length() == 0) {
            values.put(Events.TITLE, "NewEvent");
        } else {
            values.put(Events.TITLE, eventTitle.getText().toString());
        }
        values.put(Events.DESCRIPTION, eventDescr.getText().toString());
        values.put(Events.EVENT_LOCATION, eventPlace.getText().toString());
        values.put(Events.ACCESS_LEVEL, privacy);
        values.put(Events.AVAILABILITY, status);
        values.put(Events.ALL_DAY, isAllDay);
        values.put(Events.EVENT_TIMEZONE, eventTimeZone);
        values.put(Events.CALENDAR_ID, calID);

        // Spinner positions 1 to 4 give DAILY, WEEKLY, MONTHLY and YEARLY. Weekly with an empty
        // count gives "FREQ=WEEKLY;", and weekly with count 5 gives "FREQ=WEEKLY;COUNT=5;".
        // Position 0 produces no rule.
        String FREQ = "";
        String FREQ_VALUE = "";

        int rfItemPosition  = recurringFrequency.getSelectedItemPosition();

        switch (rfItemPosition) {
            case 1:
                FREQ_VALUE = "DAILY";
                break;
            case 2:
                FREQ_VALUE = "WEEKLY";
                break;
            case 3:
                FREQ_VALUE = "MONTHLY";
                break;
            case 4:
                FREQ_VALUE = "YEARLY";
            break;
        }

        if (!FREQ_VALUE.isEmpty()) {
            if (count.getText() == null || count.getText().toString().isEmpty()) {
                FREQ = FREQ_VALUE + ";";
            } else {
                FREQ = FREQ_VALUE + ";COUNT=" + count.getText().toString()+";";
            }
        }

        // Without a rule, the appointment object is marked as not repeating.
        if(!FREQ.isEmpty()) {
            values.put(Events.RRULE, "FREQ="+FREQ);
        } else if(editAppointment != null) {
            editAppointment.setIsRecurring(false);
        }

        // Repeating events are stored with DTSTART and DURATION, and DTEND is cleared. Single
        // events are stored with DTSTART and DTEND, and DURATION and RRULE are cleared, so an edit
        // can switch a row between the two forms.
        final boolean hasRrule = values.containsKey(Events.RRULE);
        if(hasRrule) {
            // On edit, the appointment's stored RDATE is written back with the rule.
            if (isEdit && editAppointment != null &&
                editAppointment.getRdate() != null) {
                values.put(Events.RDATE, editAppointment.getRdate());
            }

            if(!values.containsKey(Events.RRULE)) {
                values.put(Events.RRULE, editAppointment.getRrule());
            }

            values.put(Events.DTEND, (String)null);

            if (editAppointment != null &&
                    editAppointment.getRecurringStartTime() != null) {

                // When editing a repeating event, DTSTART keeps the series start from the
                // appointment instead of the occurrence shown in startCal, so the series does not
                // move to the opened occurrence.
                Calendar tmpStart = BaseApplication.getInstance().getNewCalendar();
                tmpStart.setTimeInMillis(editAppointment.getRecurringStartTime());
                tmpStart.setTimeZone(tz);

                if (!isAllDay) {
                    // When an all-day series becomes timed, the start is moved back by the zone's
                    // raw offset plus its DST savings. For a zone one hour ahead of UTC that uses
                    // a one-hour DST saving, this subtracts two hours.
                    if (editAppointment.isAllDay()) {
                        //change start time to event time in its own timezone
                        TimeZone tzDefault = TimeZone.getTimeZone(eventTimeZone);
                        tmpStart.add(Calendar.MILLISECOND,
                                -(tzDefault.getRawOffset() +
                                  tzDefault.getDSTSavings()));
                    }
                    values.put(Events.DTSTART, tmpStart.getTimeInMillis());
                } else {
                    CalendarsHelper.setCalendarToZero(tmpStart);
                    values.put(Events.DTSTART, tmpStart.getTimeInMillis());
                }
            } else {
                values.put(Events.DTSTART, startCal.getTimeInMillis());
            }

            // Duration in whole seconds as an RFC 5545 period. A 10:00 to 10:30 event gives 1800
            // and "P1800S". An all-day event spans the full day added above, which gives
            // "P86400S".
            Long recDuration =
                Long.valueOf((endCal.getTimeInMillis() -
                              startCal.getTimeInMillis())/1000);

            values.put(Events.DURATION,  "P"+ recDuration + "S");

        } else {
            values.put(Events.DURATION,  (String) null);
            values.put(Events.RRULE,  (String) null);

            values.put(Events.DTSTART, startCal.getTimeInMillis());
            values.put(Events.DTEND, endCal.getTimeInMillis());
        }

        // update event
        if (isEdit) {

            // Without WRITE_CALENDAR on Android M and later, nothing is written on the edit path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // update an existing event
            cr.update(Events.CONTENT_URI, values,
                    Events._ID + " = " + editID,
                    new String[]{});

            // remove all guests
            cr.delete(CalendarContract.Attendees.CONTENT_URI,
                    CalendarContract.Attendees.EVENT_ID + " = " + editID,
                    new String[]{});

            // add guests again
            addGuests(editID);

            // remove all reminders
            cr.delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + " = " + editID,
                    new String[]{});

            // add all reminders again
            for (int i = 0; i < llRemindersContainer.getChildCount(); i++) {
                // Reminders are re-added from the rows in llRemindersContainer after the old ones
                // are deleted, so removed rows vanish and changed rows replace their old values.
                LinearLayout tempLl = (LinearLayout) llRemindersContainer.getChildAt(i);
                addReminders(editID, tempLl, true);
            }

        } else {

            // The provider returns the new row's URI, and its last path segment is the event ID
            // used for the attendee and reminder rows.
            Uri eventUri = cr.insert(Events.CONTENT_URI, values);
            long eventID = Long.parseLong(eventUri.getLastPathSegment());

            addGuests(eventID);

            // add reminders
            for (int i = 0; i < llRemindersContainer.getChildCount(); i++) {
                LinearLayout tempLl = (LinearLayout) llRemindersContainer.getChildAt(i);
                addReminders(eventID, tempLl, false);
            }
        }

        // ask adapter to evict days in range
        if (hasRrule) {
            // A repeating event can touch any day, so the whole loader cache is cleared. A single
            // event only evicts the days from the earliest start to the latest end seen here.
            AppointmentsLoader.getInstance(this).resetCache();
        } else {
            AppointmentsLoader.getInstance(this).resetRange(
                    startCacheUpdateDate, endCacheUpdateDate);
        }
        // Runs after both inserts and updates so the application can refresh from the provider.
        BaseApplication.getInstance().syncEvents();
    }

    /**
     * Inserts one attendee row per address in the guest field for the given event.
     */
    public void addGuests(long eventID) {

        ContentResolver cr = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        // Splitting on single spaces turns doubled spaces into empty tokens; tokens of two
        // characters or fewer are skipped, and the trailing space left by the autocomplete adds no
        // extra row.
        String[] emails = eventGuests.getText().toString().split(" ");
        for (int i = 0; i < emails.length; i++) {
            // The same ContentValues is reused, and both keys are overwritten before each insert.
            if (emails[i].length() > 2) {
                values.put(CalendarContract.Attendees.EVENT_ID, eventID);
                values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, emails[i]);
                cr.insert(CalendarContract.Attendees.CONTENT_URI, values);
            }
        }
    }

    /**
     * Writes one reminder row from a reminder layout's two spinners, using the minutes stored in
     * the selected TimeString.
     */
    public void addReminders(long eventID, LinearLayout myll, boolean isEdit) {

        Spinner spinnerTime = (Spinner) myll.findViewById(R.id.spinnerReminderTime);
        Spinner spinnerType = (Spinner) myll.findViewById(R.id.spinnerReminderType);

        int minutesToReminder = ((TimeString) spinnerTime.getSelectedItem()).getTime();
        int selected = spinnerType.getSelectedItemPosition();
        int reminderType = 1;

        // Type position 0 becomes method 1 and position 1 becomes method 2; CalendarContract
        // defines these as alert and email.
        switch (selected) {
        case 0:
            reminderType = 1;
            break;

        case 1:
            reminderType = 2;
            break;
        }

        ContentResolver cr = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.METHOD, reminderType);
        values.put(CalendarContract.Reminders.MINUTES, minutesToReminder);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * Loads the event row for the appointment's ID and fills every field, the repeat controls,
     * guests and reminders, then shows the delete button. The target calendar is selected last and
     * the spinner is made non-clickable.
     */
    public void preFillViews(final Appointment a) {
        String calIDReference = "0";
        String[] mProjection =
        { Events._ID, Events.TITLE, Events.EVENT_LOCATION, CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, Events.EVENT_COLOR,
                Events.DTSTART, Events.DTEND, Events.ALL_DAY, CalendarContract.Calendars.CALENDAR_COLOR,
                Events.DESCRIPTION, Events.CALENDAR_ID, Events.AVAILABILITY, Events.ACCESS_LEVEL, Events.RRULE };

        String selection = Events._ID + " = " + a.getId();
        String[] selectionArgs = new String[]
        {};

        // Set before any time is shown, so onTimeSet will not move the loaded end when the start
        // time is changed later.
        isEndTimeSet = true; // set flag to true to prevent changing endCal when prefilling start time

        Cursor mCur = getApplicationContext().getContentResolver().query(
                Events.CONTENT_URI,
                mProjection,
                selection,
                selectionArgs,
                Events.DTSTART + " ASC");
        while (mCur.moveToNext()) {
            eventTitle.setText(mCur.getString(1));
            eventDescr.setText(mCur.getString(10));
            if (mCur.getInt(8) != 0) {
                cb_allDay.setChecked(true);
            }
            calIDReference = String.valueOf(mCur.getLong(11));
            eventPlace.setText(mCur.getString(2));

            Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone(
                        "Europe/Berlin"), Locale.GERMANY);
            startTime.setTimeInMillis(mCur.getLong(6));

            Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone(
                        "Europe/Berlin"), Locale.GERMANY);
            // The start that is kept is the appointment's own start time, which for a repeating
            // event is the opened occurrence rather than the stored DTSTART.
            startTime.setTimeInMillis(a.getStartTime());

            endTime = BaseApplication.getInstance().getNewCalendar();
            endTime.setTimeInMillis( a.getEndTime());

            startCal = startTime;
            endCal = endTime;
            // Seeding the cache range with the loaded times means a save that moves the event also
            // evicts the days it used to cover.
            startCacheUpdateDate = (Calendar) startTime.clone();
            endCacheUpdateDate = (Calendar) endCal.clone();

            btn_dateStart.setText(formatDate(startTime));
            btn_timeStart.setText(formatTime(startTime));
            btn_dateEnd.setText(formatDate(endTime));
            btn_timeEnd.setText(formatTime(endTime));
            // Stored availability is used directly as the status position, which matches
            // insertEvent for busy (0) and free (1).
            spinnerStatus.setSelection(mCur.getInt(12));

            int accessLevel = mCur.getInt(13);
            switch (accessLevel) {

            case CalendarContract.Events.ACCESS_DEFAULT:
                spinnerPrivacy.setSelection(0);
                break;

            case CalendarContract.Events.ACCESS_PRIVATE:
                spinnerPrivacy.setSelection(1);
                break;

            case CalendarContract.Events.ACCESS_PUBLIC:
                spinnerPrivacy.setSelection(2);
                break;
            }

            // prefill guests
            preFillGuests(a.getId());

            // prefill reminders
            preFillReminders(a.getId());

            // make delete button visible and set its only onclicklistener
            flButtonDelete.setVisibility(Button.VISIBLE);
            // The delete button is wired only here, so it acts only in edit mode and always
            // deletes this appointment's ID after confirmation.
            btnDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAppointmentDialog(a.getId());
                }
            });

            // Parses the rule's parts. For "FREQ=WEEKLY;COUNT=5" the FREQ part checks "unlimited"
            // and selects position 2, then the COUNT part sets the count to "5", and the count
            // watcher unchecks "unlimited". This relies on FREQ coming first: a COUNT part before
            // FREQ would be cleared by that later setChecked.
            String rrule = mCur.getString(14);


            if(rrule != null && !rrule.isEmpty()) {
                //freq => each value == each pos. in spinner
                String[] rules = rrule.split(";");
                for(String s : rules) {
                    String[] t_s = s.split("=");
                    if(t_s[0].equals("FREQ")) {
                        unlimited.setChecked(true);
                        switch (t_s[1]) {
                            case "DAILY":
                                recurringFrequency.setSelection(1);
                                break;
                            case "WEEKLY":
                                recurringFrequency.setSelection(2);
                                break;
                            case "MONTHLY":
                                recurringFrequency.setSelection(3);
                                break;
                            case "YEARLY":
                                recurringFrequency.setSelection(4);
                                break;
                            default:
                                break;
                        }
                    } else if(t_s[0].equals("COUNT")) {
                        count.setText(t_s[1]);
                    }

                }

            }
        }
        mCur.close();

        // prefill Calendar
        for (int i = 0; i < keyValAdapter.getCount(); i++) {
            // Compares the calendar ID read from the event row with each adapter entry.
            // keyValAdapter must already be built by initCalSpinner.
            if (((CalData) keyValAdapter.getItem(i)).getCalID().equals(calIDReference)) {
                calSpinner.setSelection(i);
                // Prevents the user from moving the existing event to another calendar through the
                // spinner.
                calSpinner.setClickable(false);
            }
        }

    }

    /**
     * Rebuilds the guest field as space-separated addresses with a trailing space, the same format
     * addGuests splits when saving.
     */
    private void preFillGuests(long eventID) {

        String selection = CalendarContract.Attendees.EVENT_ID + " = " + eventID;
        String[] mProjection =
        { "attendeeEmail" };
        String[] selectionArgs = new String[]
        {};

        Cursor mCur = getContentResolver().query(
                CalendarContract.Attendees.CONTENT_URI,
                mProjection,
                selection,
                selectionArgs,
                Events.DTSTART + " ASC");

        String attendees = "";

        while (mCur.moveToNext()) {
            attendees += mCur.getString(0);
            attendees += " ";
        }
        mCur.close();

        eventGuests.setText(attendees);

    }

    /**
     * Loads the stored reminders into rows. The first goes into the built-in llReminder row, and
     * each later one is inflated and appended to llRemindersContainer.
     */
    private void preFillReminders(long eventID) {

        String selection = CalendarContract.Reminders.EVENT_ID + " = " + eventID;
        ContentResolver cr = getApplicationContext().getContentResolver();
        String[] mProjection =
        { "method", "minutes" };
        String[] selectionArgs = new String[]
        {};

        Cursor mCur = getContentResolver().query(
                CalendarContract.Reminders.CONTENT_URI,
                mProjection,
                selection,
                selectionArgs,
                null);

        int counter = 0;

        while (mCur.moveToNext()) {

            String method = mCur.getString(0);
            int minutes = mCur.getInt(1);

            // Rows after the first get their remove buttons wired here. The built-in row was wired
            // in onCreate, so it is passed false.
            if (counter > 0) {

                LayoutInflater inflater = getLayoutInflater();

                LinearLayout r = (LinearLayout) inflater.inflate(R.layout.reminder, null);
                setupAddNewReminder(r, true, minutes, method, true);

                llRemindersContainer.addView(r);
            } else {
                setupAddNewReminder(llReminder, true, minutes, method, false);
            }
            counter++;
        }
        mCur.close();
    }

    /**
     * Asks for confirmation, then deletes the event and closes the screen; the negative button
     * only dismisses.
     */
    private void deleteAppointmentDialog(final long ID) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getResources().getString(R.string.newEventDeleteDialogTitle));
        b.setMessage(getResources().getString(R.string.newEventDeleteDialogMessage));

        b.setPositiveButton(getResources().getString(R.string.newEventDeleteDialogPositive),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAppointment(ID);
                        dialog.dismiss();
                    }
                });

        b.setNegativeButton(getResources().getString(R.string.newEventDeleteDialogNegative),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        b.create().show();
    }

    /**
     * Shown by the finish action when the start is after the end, leaving every field as entered.
     */
    private void showNegativeTimeDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getResources().getString(R.string.negativeTimeDialogTitle));
        b.setMessage(getResources().getString(R.string.negativeTimeDialogMessage));

        b.setNeutralButton(getResources().getString(R.string.negativeTimeDialogBtnOk),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        b.create().show();
    }

    /**
     * Deletes the Events row by ID, asks the application to sync, and returns RESULT_DELETED to
     * the caller.
     */
    private void deleteAppointment(long ID) {
        ContentResolver cr = getApplicationContext().getContentResolver();
        cr.delete(Events.CONTENT_URI,
                Events._ID + " = " + ID,
                new String[]
                { });

        BaseApplication.getInstance().syncEvents();
        Intent result = new Intent();
        setResult(RESULT_DELETED, result);
        finish();
    }

    /**
     * Produces the button label: short weekday, comma, day of month, dot, short standalone month,
     * dot, the year and a trailing space, all in the default locale. onDateSet builds the same
     * form by hand.
     */
    private String formatDate(Calendar cal) {
        SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());
        SimpleDateFormat monthFormatter = new SimpleDateFormat("LLL", Locale.getDefault());
        String dayString = dayFormatter.format(cal.getTime());
        String monthString = monthFormatter.format(cal.getTime());
        return dayString + ", " + cal.get(Calendar.DAY_OF_MONTH) + ". " + monthString + ". "
                + cal.get(Calendar.YEAR) + " ";
    }

    /**
     * 24-hour hh:mm from the calendar's own zone. For example, 9 hours and 5 minutes give "09:05".
     */
    private String formatTime(Calendar cal) {
        return pad(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                + pad(cal.get(Calendar.MINUTE));
    }

}
