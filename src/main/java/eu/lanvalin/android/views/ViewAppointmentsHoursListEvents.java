/*
 * Shows one day as a vertical time grid: 25 hour dividers, with a tappable block laid over them
 * for each appointment, placed by start time and sized by that day's duration. init() must run
 * first, because it computes the pixel measures, adds the dividers and installs the tap listener.
 * setAppointments() only stores the day and the grouping helper and registers this view as a
 * pre-draw listener. On the next pre-draw pass, onPreDraw() reads the laid-out width, replaces the
 * earlier appointment views and splits the width across the overlap columns the helper reports. A
 * short tap on the grid opens NewEventActivity to create an event, and a click on a block opens it
 * to edit that appointment.
 */
package eu.lanvalin.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.activities.NewEventActivity;
import eu.lanvalin.android.helper.AppointmentsForDayGroupHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class ViewAppointmentsHoursListEvents extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener{

    /**
     * Length of one day in milliseconds (86,400,000, which fits in an int). An appointment whose
     * duration for the shown day equals this value is treated as all-day and pinned to the 0:00
     * line.
     */
    private static final long durationAllDay = 60*60*1000*24;
    /**
     * Minimum block height as a fraction of one hour cell. With a 120 px cell, no block is drawn
     * shorter than 30 px, whatever its duration.
     */
    private static final float DEFAULT_MIN_HOURS = 0.25f;

    /**
     * Passed to Appointment.getDuration(day) to get the length of each appointment that falls on
     * the shown day.
     */
    private Calendar day;
    /**
     * Taken from getWidth() in onPreDraw, because it is still 0 before the first layout.
     */
    private int viewWidth;
    private AppointmentsForDayGroupHelper appointmentsForDayGroupHelper;

    /**
     * The measures below are in pixels and are set by setMeasureValues(). Until init() runs they
     * are 0.
     */
    private int hourDividerHeight;
    private float marginTop;
    private float startY;
    private float cellHeight;
    private int marginLeft;

    /**
     * Holds only the appointment blocks, so a new pass can remove exactly these views and leave
     * the hour dividers in place.
     */
    private ArrayList<ViewAppointmentsHoursItem> appoinmentViews = new ArrayList<>();
    private ArrayList<TextView> hourTvList = new ArrayList<>();

    public ViewAppointmentsHoursListEvents(Context context) {
        super(context);
    }

    public ViewAppointmentsHoursListEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewAppointmentsHoursListEvents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another 25 dividers and replaces the touch listener, so it is meant to run
     * once, before the appointments are placed.
     */
    public void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        setMeasureValues(displayMetrics);
        int marginRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);

        float currentY = startY;

        // Adds one divider per hour boundary from 0:00 to 24:00 inclusive. The first sits at
        // startY and each next one a cellHeight lower, e.g. 40, 160, 280 … px with startY 40 and
        // cellHeight 120.
        for(int i = 0; i<25;i++){
            View view = layoutInflater.inflate(R.layout.component_appointments_hours_list_divider,null);
            //TODO: Check if it is DP or Pixel
            view.setY(currentY);
            // Set the Margin to the Dimens of the HourTextViews
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,hourDividerHeight);
            // The left margin equals the one given to appointment blocks, so dividers and blocks
            // start at the same x.
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            addView(view, layoutParams);
            currentY += cellHeight;
        }

        // Counts a gesture as a tap only when the time from down to up is under 200 ms. A tap
        // presets the new event to the hour under the finger.
        this.setOnTouchListener(new OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;

            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Only the difference between the down and up times is used, so the fixed
                        // time zone does not change the result.
                        Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
                        startClickTime = currentCal.getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
                        long clickDuration = currentCal.getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            // cellYPassedToday is the number of hours since 0:00 as a fraction.
                            // For example, with marginTop 40 px and cellHeight 120 px, a tap at y
                            // = 340 gives 300 / 120 = 2.5, which floors to hour 2.
                            float y = event.getY() - marginTop;            // minus marginTop,because we start at 0:00
                            float cellYPassedToday = y / cellHeight;

                            Intent intent = new Intent(getContext(), NewEventActivity.class);
                            // Starts from the day chosen in the application, or from now if none
                            // is set. It is cloned so that setting the hour does not change the
                            // shared calendar.
                            Calendar dateTime = BaseApplication.getInstance().getDateForAddNewEvent();
                            if (dateTime == null) {
                                dateTime = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
                            } else {
                                dateTime = (Calendar) dateTime.clone();
                            }

                            // Minutes and seconds are zeroed so the new event starts on a full
                            // hour.
                            dateTime.set(Calendar.MINUTE, 0);
                            dateTime.set(Calendar.SECOND, 0);
                            dateTime.set(Calendar.HOUR_OF_DAY, (int) Math.floor(cellYPassedToday));

                            intent.putExtra("date", dateTime);
                            Context context = getContext();
                            // From an Activity, request code 1 lets that activity tell a new-event
                            // result apart from an edit, which uses code 2. Any other context
                            // starts the activity without a result.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 1);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                }
                // Returns true for every event, including ACTION_DOWN; without that the view would
                // not receive the matching ACTION_UP.
                return true;
            }
        });
    }


    /**
     * Converts dp to pixels by screen density; at density 2, for example, 20 dp becomes 40 px and
     * 5 dp becomes 10 px. cellHeight comes from a dimension resource that is already in pixels.
     */
    private void setMeasureValues(DisplayMetrics displayMetrics) {
        marginTop = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);

        startY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        cellHeight = getResources().getDimension(R.dimen.default_appointments_hours_list_item_height);
        marginLeft = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        hourDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
    }


    /**
     * Set all Appointments to list
     * @param helper the grouped appointments of the day
     * @param calendar the day to show
     */
    public void setAppointments(AppointmentsForDayGroupHelper helper, Calendar calendar) {
        // The day is always replaced. With a null helper, the previous helper and blocks stay and
        // no new layout pass is scheduled.
        this.day = calendar;

        if(helper!=null){
            this.appointmentsForDayGroupHelper = helper;
            // Layout waits for the next pre-draw, when the view's width is known.
            this.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }


    /**
     * Removes only the tracked blocks, then empties the list so the next pass starts from none.
     */
    private void removeOldEventItemtViews() {
        Iterator<ViewAppointmentsHoursItem> iterator = appoinmentViews.iterator();
        while (iterator.hasNext()){
            removeView(iterator.next());
        }
        appoinmentViews.clear();
    }

    /**
     * measureValuesForAppointment is dereferenced, so every appointment passed here needs an entry
     * in the helper's map.
     */
    private void addAppointmentToView(final Appointment appointment, AppointmentsForDayGroupHelper.MeasureValuesForAppointment measureValuesForAppointment) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ViewAppointmentsHoursItem view = (ViewAppointmentsHoursItem) layoutInflater.inflate(
                R.layout.component_appointments_hours_list_item, null);

        //set the appointment values to the view
        view.setTitle(appointment.getTitle());
        view.setColor(appointment.getColor());
        view.setY(getYPositonForAppointment(appointment));


        // Calculate the width for the view
        int width = viewWidth;
        // With one column the block takes the full width at x 0. With more, the width is divided
        // by the column count and x is shifted by the column index; e.g. a 300 px width with 3
        // columns and index 2 gives width 100 and x 200.
        if (measureValuesForAppointment.numberOfColumns > 1){
            width = viewWidth / measureValuesForAppointment.numberOfColumns;
            view.setX(width * measureValuesForAppointment.columnIndex);
        }

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(width,
                getHeightForAppointment(appointment));

        // On top of setX, the left margin moves the block right by the same amount as the
        // dividers.
        layoutParams.leftMargin = 0 + marginLeft ;
        // Tracked so that removeOldEventItemtViews() can take it out on the next pass.
        appoinmentViews.add(view);


        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the appointment as a Serializable under "appointmentObj" so
                // NewEventActivity opens it for editing, using request code 2 when started from an
                // Activity.
                Intent intent = new Intent(getContext(), NewEventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("appointmentObj", appointment);
                intent.putExtras(bundle);
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 2);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        addView(view, layoutParams);
    }




    @Override
    protected void onFinishInflate() {


        super.onFinishInflate();
    }


    /**
     * Converts the milliseconds that fall on this day into hours times cellHeight, e.g. 90 minutes
     * with a 120 px cell gives 1.5 × 120 = 180 px. A zero or negative duration leaves the height
     * at 0, which is then raised to the minimum.
     */
    private int getHeightForAppointment(Appointment appointment) {
        long durationToday = appointment.getDuration(day);
        int height = 0;
        if (durationToday > 0) {
            height = (int) (((durationToday / 1000f) / 60f / 60f) * cellHeight);
        }

        // check if the Height is smaller then minimum height
        if(height < (cellHeight*DEFAULT_MIN_HOURS)){
            height = (int) (cellHeight * DEFAULT_MIN_HOURS);
        }
        return height;
    }

    /**
     * Places the block at startY, plus half a divider height (integer division), plus the start
     * hour and minute fraction in cells. For example, with startY 40, a 40 px divider and a 120 px
     * cell, a 14:30 start gives 40 + 20 + 1680 + 60 = 1800. The start time is read in a fixed time
     * zone.
     */
    private float getYPositonForAppointment(Appointment appointment) {
        Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
        currentCal.setTimeInMillis(appointment.getStartTime());
        float minutesInCell = (currentCal.get(Calendar.MINUTE)/60f) * cellHeight;
        float pos = startY+hourDividerHeight/2+(currentCal.get(Calendar.HOUR_OF_DAY)) * cellHeight + minutesInCell;

        Calendar endDate = BaseApplication.getInstance().getNewCalendar();;
        endDate.setTimeInMillis(appointment.getEndTime());
        Calendar currentDayEnd = (Calendar) endDate.clone();
        currentDayEnd.set(Calendar.HOUR, 0);
        currentDayEnd.set(Calendar.MINUTE, 0);
        currentDayEnd.set(Calendar.SECOND, 0);
        currentDayEnd.set(Calendar.MILLISECOND, 0);

        Calendar currentDayStart = (Calendar) endDate.clone();
        currentDayStart.set(Calendar.HOUR,23);

        // Moves the block up to the 0:00 line when its end hour, in milliseconds, equals the
        // duration reported for this day, or when that duration is a full day.
        if(endDate.get(Calendar.HOUR_OF_DAY)*60*60*1000 == appointment.getDuration(day)){
            pos = startY + hourDividerHeight / 2;
        }else if(appointment.getDuration(day) == durationAllDay){ // If the appointment is a allDay event
            pos = startY + hourDividerHeight / 2;
        }


        return pos;
    }

    /**
     * Walks groups, then subgroups, then appointments. Each appointment is added with the measure
     * values that the helper's map holds for it, and both branches add every appointment of the
     * subgroup.
     */
    private void addAppointmentsToView() {
        // Remove old Calender info from View
        removeOldEventItemtViews();

        // Add Event Views to calender
        AppointmentsForDayGroupHelper.AppointmentSubGroup appointmentSubGroup;
        HashMap<Appointment, AppointmentsForDayGroupHelper.MeasureValuesForAppointment> measureValues = appointmentsForDayGroupHelper.getMeasureValuesByAppointment();
        for(AppointmentsForDayGroupHelper.AppointmentGroup appointmentGroup : appointmentsForDayGroupHelper.getAppointmentsGrouped()){
            ArrayList<AppointmentsForDayGroupHelper.AppointmentSubGroup> subGroups = appointmentGroup.getAppointments();

            for (int j = 0; j<subGroups.size();j++){
                appointmentSubGroup = subGroups.get(j);
                ArrayList<Appointment> appointments = appointmentSubGroup.getAppointments();

                if(appointments.size() == 1){
                    Appointment appointment = appointments.get(0);
                    addAppointmentToView(appointment, measureValues.get(appointment));
                }else{
                    for (int k = 0; k< appointments.size();k++){
                        Appointment appointment = appointments.get(k);
                        addAppointmentToView(appointment, measureValues.get(appointment));
                    }
                }
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        viewWidth = getWidth();

        addAppointmentsToView();

        // Unregistering makes the layout run once per setAppointments() call instead of before
        // every frame. Returning false skips the current frame so the new blocks are drawn in the
        // next one.
        getViewTreeObserver().removeOnPreDrawListener(this);
        return false; // cancel this drawing pass, the added views are drawn in the next one
    }



    public ArrayList<TextView> getHourTvList() {
        return hourTvList;
    }

    public void setHourTvList(ArrayList<TextView> hourTvList) {
        this.hourTvList = hourTvList;
    }
}
