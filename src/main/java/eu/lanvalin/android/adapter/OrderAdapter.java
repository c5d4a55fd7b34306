/*
 * Binds a list of appointments to item_appointment rows and picks the weekday and date text from
 * one of three sources. With no clickedDay each row shows its own start day and a full date. In
 * week mode, switched on by setInWeekMode, the day comes from the key at the same position in
 * appointmentsWeekDayKeys. Otherwise every row shows clickedDay. getView wires the search button
 * and the row tap, hands the text and colours to fillAppointView, and in week mode pads the last
 * row so the list fills its parent.
 */
package eu.lanvalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.activities.NewEventActivity;
import eu.lanvalin.android.activities.SearchActivity;
import eu.lanvalin.android.helper.AppointmentsHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows are recycled by the ListView, so every per-row setting made in getView (visibility,
 * listeners, filler) is set or cleared on each bind rather than left from an earlier item.
 */
public class OrderAdapter extends ArrayAdapter<Appointment> {

    private ArrayList<Appointment> datas;
    private Context context;
    private Activity activity;
    private boolean isAllCalendars;
    private boolean isListViewFragment;
    private Calendar clickedDay;
    /**
     * Holds one key per position, parallel to datas; it is read only in week mode, so week mode
     * needs the second constructor.
     */
    private ArrayList<String> appointmentsWeekDayKeys;
    private boolean isSearchActivity;
    private String isWeekOrDay;
    private boolean inWeekMode;
    /**
     * Pixel height the rows take together, supplied by setInWeekMode; the last row is padded by
     * the gap between this and the parent's measured height.
     */
    private int heightOfAllElements;

    public OrderAdapter(Context context,
                        int textViewResourceId,
                        int resource,
                        ArrayList<Appointment> al,
                        boolean isAllCalendarsVar,
                        boolean isListViewFragmentVar,
                        Activity activityVar,
                        boolean isSearchActivityVar,
                        Calendar clickedDay,
                        String isWeekOrDay){
        super(context, textViewResourceId, resource, al);
        this.datas = al;
        this.isAllCalendars = isAllCalendarsVar;
        this.context = context;
        this.isListViewFragment = isListViewFragmentVar;
        this.activity = activityVar;
        this.clickedDay = clickedDay;
        this.isSearchActivity = isSearchActivityVar;
        this.isWeekOrDay = isWeekOrDay;
        this.inWeekMode = false;

        int items = al.size();
    }

    /**
     * Same as the first constructor but also stores the per-position week-day keys that
     * fillAppointView reads in week mode.
     */
    public OrderAdapter(Context context,
                        int textViewResourceId,
                        int resource,
                        ArrayList<Appointment> al,
                        ArrayList<String> adapterHelperVar,
                        boolean isAllCalendarsVar,
                        boolean isListViewFragmentVar,
                        Activity activityVar,
                        boolean isSearchActivityVar,
                        Calendar clickedDay,
                        String isWeekOrDay){
        this(context, textViewResourceId, resource, al, isAllCalendarsVar, isListViewFragmentVar, activityVar, isSearchActivityVar, clickedDay, isWeekOrDay);
        this.appointmentsWeekDayKeys = adapterHelperVar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ImageButton searchButton;
        final FrameLayout searchIconLayout;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_appointment, null);
        }

        // The row's content comes from datas, the same list handed to the ArrayAdapter superclass.
        final Appointment appointment = datas.get(position);

        if (appointment != null) {

            final RelativeLayout itemLayout = (RelativeLayout) v.findViewById(R.id.itemappoint_ll);
            final boolean isHoliday;


            // A holiday row counts as one only when all calendars are shown; with a single
            // calendar isHoliday stays false even for holiday entries.
            if (isAllCalendars && datas.get(position).getIsHoliday()) {
                isHoliday = true;

            } else {
                isHoliday = false;

            }

            searchIconLayout = (FrameLayout) v.findViewById(R.id.llSearchIcon);
            searchButton = (ImageButton) v.findViewById(R.id.imgBtnSearch);

            // The search button appears only in the list-view fragment and never on a holiday row;
            // otherwise its listener is cleared so a recycled row cannot start a search for an
            // earlier item.
            if (isListViewFragment && isHoliday == false) {

                searchIconLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setClickable(true);
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearchEvent(appointment);
                    }
                });
            } else {

                searchIconLayout.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
                searchButton.setOnClickListener(null);
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Holiday rows ignore taps. The appointment is read again from datas at click
                    // time, and placeholder entries marked getNoAppointmentsFound do not open the
                    // editor.
                    if (!isHoliday) {
                        if (datas != null){
                            Appointment clickedAppointment = datas.get(position);
                            if (clickedAppointment != null && !clickedAppointment.getNoAppointmentsFound()) {
                                startEditEventIntent(clickedAppointment);
                            }
                        }
                    }
                }
            });

            fillAppointView(context, appointment, v, this.clickedDay, this.inWeekMode, position);
        } else {
            TextView tv = new TextView(getContext());
            tv.setText(("No Appointment!"));
        }


        // A recycled row gives up the filler it had as the last item
        View oldFill = v.findViewWithTag("fill");
        if (oldFill != null) {
            ((ViewGroup) v).removeView(oldFill);
        }

        // in week mode the last item is stretched so the list fills its parent
        if (this.inWeekMode && position == (datas.size() - 1)) {

            // Uses the parent's last measured height. For example, a 1200 px parent and
            // heightOfAllElements of 900 give a 300 px filler; at 1200 or more no filler is added.
            int heightAllElementsListview = parent.getMeasuredHeight();

            if (this.heightOfAllElements < heightAllElementsListview) {

                View emptyViewForFillListview = new View(getContext());
                emptyViewForFillListview.setTag("fill");
                int neededElementHeight = heightAllElementsListview - this.heightOfAllElements;

                // The filler is added as a child of the row itself, so the row's root view must be
                // a LinearLayout whenever this branch runs.
                LinearLayout layoutFillLayout = (LinearLayout) v;
                layoutFillLayout.addView(emptyViewForFillListview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, neededElementHeight));

            }
        }

        return v;
    }

    /**
     * Writes the weekday, date, time and title into the row's views and tints the row background
     * and the day and date text with the appointment's colour.
     */
    public void fillAppointView(Context context, final Appointment appointment, View v, Calendar clickedDay, boolean inWeekMode, final int position) {
            TextView day = (TextView) v.findViewById(R.id.itemappoint_tv_dateName);
            TextView date = (TextView) v.findViewById(R.id.itemappoint_tv_dateDate);
            TextView title = (TextView) v.findViewById(R.id.itemappoint_tv_title);
            TextView locTime = (TextView) v.findViewById(R.id.itemappoint_tv_time);

            final int tvColor = appointment.getColor();

            RelativeLayout rlColored = v.findViewById(R.id.itemappoint_ll);

            rlColored.setBackgroundColor(tvColor);
            day.setTextColor(tvColor);
            date.setTextColor(tvColor);

        // The user's chosen language drives the weekday name and date format, while the start time
        // below is formatted with the application locale.
        Locale language = SharedPreferenceHelper.getLanguage(context);

        if (day != null) {
            String sDayName;
            if (clickedDay == null) {
                day.setGravity(Gravity.LEFT);
            }

                // Picks the day to name: the appointment's own start time when no day was clicked,
                // the week-day key for this position in week mode, or the clicked day.
                if (clickedDay == null) {
                    Calendar calendarStart = BaseApplication.getInstance().getNewCalendar();
                    calendarStart.setTimeInMillis(appointment.getStartTime());
                    sDayName = calendarStart.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, language);

                } else if (inWeekMode) {
                    String sCalendarKey = appointmentsWeekDayKeys.get(position);
                    Calendar calendarSDayName = AppointmentsHelper.getCalendarForKey(sCalendarKey);
                    sDayName = calendarSDayName.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, language);
                } else {
                    sDayName = clickedDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, language);
                }

                // Weekday names are cut to two letters and upper-cased, so an English short name
                // such as "Mon" becomes "MO".
                if (sDayName.length() > 2) {
                    sDayName = sDayName.substring(0, 2);
                }

                day.setText(sDayName.toUpperCase(language));
            }



            if (date != null) {
                SimpleDateFormat formatter = null;
                Date dateObj = null;

                // Without a clicked day the date carries month and year ("dd.MM.yy"); both other
                // modes show only the day of month, taken from the same source as the weekday.
                if (clickedDay == null) {
                    formatter = new SimpleDateFormat("dd.MM.yy", language);
                    date.setGravity(Gravity.LEFT);
                    dateObj = appointment.getStartTimeAsCalendar().getTime();

                } else if (inWeekMode) {
                    formatter = new SimpleDateFormat("dd", language);
                    String sCalendarKey = appointmentsWeekDayKeys.get(position);
                    Calendar calendarDate = AppointmentsHelper.getCalendarForKey(sCalendarKey);
                    dateObj = calendarDate.getTime();

                } else {
                    formatter = new SimpleDateFormat("dd", language);
                    long milliTime = clickedDay.getTimeInMillis();
                    dateObj = new Date(milliTime);
                }

                date.setText(formatter.format(dateObj));
            }


            if (locTime != null) {
                // All-day appointments show a fixed label; others show the start as "HH:mm"
                // followed by the duration string in parentheses.
                if (appointment.isAllDay()) {
                    locTime.setText(context.getString(R.string.timeUnitAllDay));
                } else {
                    Locale locale = BaseApplication.getInstance().getLocale();
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", locale);
                    String time = formatter.format(appointment.getStartTime());
                    locTime.setText(time + " (" + appointment.getDurationAsString(context) + ")");
                }
            }

            if (title != null) {
                title.setText(appointment.getTitle());
            }
        }

    /**
     * Opens SearchActivity with the appointment's title, start time in milliseconds and id as
     * extras. FLAG_ACTIVITY_NEW_TASK lets the adapter's context start an activity even when that
     * context is not an Activity.
     */
    public void startSearchEvent(Appointment appointment) {
          //Starts new Activity
        if (appointment != null) {
            Intent intent = new Intent();
            intent.setClass(context, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", appointment.getTitle());

            intent.putExtra("date", appointment.getStartTime());
            intent.putExtra("id", appointment.getId());

            context.startActivity(intent);
        }
    }

    /**
     * Opens NewEventActivity for editing, passing the appointment as a Serializable extra. The
     * result goes back to the stored activity under request code 2.
     */
    public void startEditEventIntent(Appointment appointment) {
        if (appointment != null) {
            int sRequestCode = 2;
            Intent appointIntent = new Intent(activity,
                    NewEventActivity.class);
            Bundle appointBundl = new Bundle();
            appointBundl.putSerializable("appointmentObj", appointment);
            appointIntent.putExtras(appointBundl);

            activity.startActivityForResult(appointIntent, sRequestCode);
        }
    }

    /**
     * Turns week mode on for the rest of this adapter's life; nothing here turns it off again. It
     * should be called before the rows are bound, so the height is known when the last row is
     * drawn.
     */
    public void setInWeekMode(int heightOfAllElements) {
        this.inWeekMode = true;
        this.heightOfAllElements = heightOfAllElements;
    }
}
