/*
 * Shows one day of a calendar as an hour list with a strip of all-day items above it. reload
 * gathers the day's Google events for calendarID and the day's holidays into appointmentsForDay,
 * then posts a scroll to the current time. Grouping is deferred to setUserVisibleHint, which runs
 * once per created view: it builds an AppointmentsForDayGroupHelper, packs the all-day items into
 * width-limited rows, and hands the rest to the events view. Every all-day item placed raises
 * allDayAppointmentsScrollOffset, which getYScrollPosition adds to the scroll target. onCreateView
 * must run first, because reload needs the views and the arguments it reads.
 */
package eu.lanvalin.android.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseLogger;
import eu.lanvalin.android.R;
import eu.lanvalin.android.activities.NewEventActivity;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.helper.AppointmentsForDayGroupHelper;
import eu.lanvalin.android.views.ViewAppointmentsHoursItemAllDay;
import eu.lanvalin.android.views.ViewAppointmentsHoursListEvents;
import eu.lanvalin.android.views.ViewAppointmentsListHours;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows events in the dayview
 *
 */
public class AppointmentsHoursListFragment extends TermnicAppointmentsBaseFragment {

	/**
	 * Bundle key for the calendar ID read by parseArguments; the day itself is stored under the
	 * Calendar class name instead.
	 */
	public static final String ARGUMENT_ID = "ID";
	private View mainView;
	private ViewAppointmentsListHours viewEventHoursListHours;
	private ViewAppointmentsHoursListEvents viewEventHoursListEvents;
	private ScrollView eventHoursList;
	private Calendar calendar;
	private LinearLayout allDayAppointments;
	private ScrollView sv_allDayAppointments;

	/**
	 * Grows by one all-day item height for each all-day view added, not for each row, and shifts
	 * the time scroll target down by that amount.
	 */
	private int allDayAppointmentsScrollOffset = 0;
	/**
	 * Stays null until reload runs; setUserVisibleHint checks it so a hint that arrives before the
	 * view exists does nothing.
	 */
	private ArrayList<Appointment> appointmentsForDay;
	
	/**
	 * Passed to getGoogleEventsForDay to choose whose events are loaded.
	 */
	private int calendarID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Reset so that a newly created view groups and shows the day again on its next visible
		// hint, with its all-day rows counted anew.
		appointmentsWhereGrouped = false;
		// Without this reset, the offset from the previous view's all-day rows would be added
		// again to the scroll target.
		allDayAppointmentsScrollOffset = 0;
		// Load layout of event hours list
		mainView = inflater.inflate(R.layout.fragment_appointments_hours_list, null);
		// Views must be looked up before setUpViews, since reload posts its scroll onto
		// eventHoursList.
		initializeViews(mainView);
		setUpViews();
		// A visible hint that came before the view was created groups the day now
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		return mainView;
	}

	/**
	 * Initialize Views after layout is loaded
	 * @param view
	 */
	private void initializeViews(View view) {
		viewEventHoursListHours = (ViewAppointmentsListHours) view.findViewById(R.id.v_view_appointments_hours_list_hours);
		viewEventHoursListEvents = (ViewAppointmentsHoursListEvents) view
				.findViewById(R.id.v_view_appointments_hours_list_events);
		// The events view is initialised here, before setAppointments can be called on it during
		// grouping.
		viewEventHoursListEvents.init();
		eventHoursList = (ScrollView) view.findViewById(R.id.sv_appointments_hours_list);
		
		allDayAppointments = (LinearLayout) view.findViewById(R.id.ll_appointments_hours_list_all_day);
		sv_allDayAppointments = (ScrollView) view.findViewById(R.id.sv_appointments_hours_list_all_day);
	}

	/**
	 * Set up Views for the content
	 */
	private void setUpViews() {
		parseArguments();
		reload();
	}

	private void parseArguments() {
		if (getArguments() != null) {
			// reload reads this calendar right away, so the fragment must be given these arguments
			// before its view is created.
			calendar = (Calendar) getArguments().getSerializable(Calendar.class.getName());
			calendarID = getArguments().getInt(ARGUMENT_ID);
		}
	}

	/**
	 * Example with an item height of 100 px, no all-day items and 14:30: -100 + 14*100 + 30/60*100
	 * = 1350, so one hour row above the current time stays in view. Two all-day items of 40 px
	 * raise this to 1430. The int casts drop fractions at each step.
	 */
	private int getYScrollPosition(Calendar currentTime) {
		float fontSize;
        int pixelItemHeight;
        
		// Resources need an attached activity; when it is missing, the height is 0 and only the
		// all-day offset is returned.
		if(getActivity() != null) {
            pixelItemHeight = getResources().getDimensionPixelSize(R.dimen.default_appointments_hours_list_item_height);
            fontSize = pixelItemHeight;
        } else {
            fontSize = 0;
        }

		float itemHeight = fontSize;

        //hours and minutes times the item height, shifted up by one item and down by the all-day rows
        return (int) ((int) ((int) (-itemHeight + allDayAppointmentsScrollOffset) + currentTime.get(Calendar.HOUR_OF_DAY) * itemHeight) + currentTime.get(Calendar.MINUTE) / 60.0f * itemHeight);
	}

	/**
	 * Reload view
	 */
	@Override
	public void reload() {
		AppointmentsLoader appointmentsLoader = AppointmentsLoader.getInstance(getActivity());

        // Calendar.MONTH is zero-based and is passed unchanged, so the loader receives the same
        // convention.
        Collection<Appointment> googleEventsForDay = appointmentsLoader.getGoogleEventsForDay(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),this.calendarID);
        appointmentsForDay = new ArrayList<Appointment>();

        // With no events the list stays empty, but holidays are still added below.
        if(googleEventsForDay != null)
            appointmentsForDay.addAll(googleEventsForDay);

        // Holidays go into the same list, so grouping sees them beside events and uses their
        // holiday flag to leave them without a click handler.
        appointmentsLoader.addHolidayAppointmentsForDay(appointmentsForDay, calendar);

		// Grouping is not repeated here; a reload after grouping replaces the list, but it is
		// grouped again only once a new view resets appointmentsWhereGrouped.
		scrollToCurrentTime();
	}

	/**
	 * Scroll to current hour and minute
	 */
	private void scrollToCurrentTime() {

		// get current time (date doesn't matter)
		eventHoursList.post(new Runnable() {

			@Override
			public void run() {
				// Only hour and minute are read, taken in the Europe/Berlin zone whatever the
				// device zone is.
				Calendar timeNow = Calendar.getInstance(TimeZone
						.getTimeZone("Europe/Berlin"), Locale.GERMANY);

                int y = getYScrollPosition(timeNow);

				// This runs from the posted runnable, so when onCreateView groups synchronously,
				// the offset from all-day rows is already included.
				eventHoursList.setScrollY(y);
			}
		});

	}

    /**
     * Set after a grouping pass; cleared only in onCreateView.
     */
    private boolean appointmentsWhereGrouped;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// only execute when visible of the user
		if(isVisibleToUser) {
			// setUserVisibleHint can arrive before the view is created, so appointmentsForDay may
			// still be null; onCreateView then asks again. The flag keeps all-day rows from being
			// added twice.
			if(!appointmentsWhereGrouped && appointmentsForDay != null) {
            /*
             * Modify appointments (group, lane-group, consecutive groups,...)
             * pass them to HoursList.
             */
                AppointmentsForDayGroupHelper appointments = new AppointmentsForDayGroupHelper(appointmentsForDay, calendar);
                // All-day items are laid out first, into their own rows, before the grouped day
                // goes to the events view.
                addAllDayAppoinments(appointments);
				viewEventHoursListEvents.setAppointments(appointments, calendar);
				appointmentsWhereGrouped = true;
			}
		}
	}

    /**
     * Packs all-day items greedily into rows. Example, with 990 px usable and 10 px margins:
     * widths 400 and 500 fit (900 < 990 - 10), then 300 brings the sum to 1200, which is over 990
     * - 20. The first two are flushed as row one, i is stepped back, and the 300 item is measured
     * again and starts row two, which the loop after the while adds. An item that alone overflows
     * an empty row is placed alone and not retried.
     */
    private void addAllDayAppoinments(AppointmentsForDayGroupHelper appointmentsGroup) {


        //inflate item-view
        LayoutInflater inflater = getLayoutInflater(null);
        int i = 0;
        int newRows = 0;
        int allDayViewItemHeight = 0;

        //Get the corresponding ID to default-height
        allDayViewItemHeight = getResources().getDimensionPixelSize(R.dimen.default_appointments_hours_list_item_height_all_day);

        //margins in pixels
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 5 dp converted to pixels, so spacing scales with screen density; all four margins share
        // this value.
        int margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5, metrics);
        int margin_right = margin_top;
        int margin_bottom = margin_top;
        int margin_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5  , metrics);

        BaseLogger.i("marginLeft: " + margin_left);

        // First row container; more rows are created as items overflow, and all rows are attached
        // to allDayAppointments at the end.
        LinearLayout addedAllDayLLs = new LinearLayout(getActivity().getApplicationContext());
        addedAllDayLLs.setLayoutParams(allDayAppointments.getLayoutParams());

        Point new_size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(new_size);
        DisplayMetrics display_width = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display_width);
        // Usable width is the full display width minus the outer left and right margins.
        int display_width_real = display_width.widthPixels - margin_left - margin_right;

        BaseLogger.i("Initial Width: "+display_width.widthPixels);
        BaseLogger.i("Initial Width minus border margines: "+display_width_real);

        ArrayList<LinearLayout> addedAllDayLLs_List = new ArrayList<LinearLayout>();
        addedAllDayLLs_List.add(addedAllDayLLs);


        BaseLogger.i("Number of appointments :"+appointmentsGroup.getAppointmentsAllDay().size());

        ArrayList<Appointment> items = new ArrayList<Appointment>();
        ArrayList<ViewAppointmentsHoursItemAllDay> items_View = new ArrayList<ViewAppointmentsHoursItemAllDay>();

        int width_accumulation = 0;
        boolean append_last = false;

        i=0;

        while(i<appointmentsGroup.getAppointmentsAllDay().size()){

            BaseLogger.i("--------------------------------------------------------------");
            BaseLogger.i("i : "+i);

            final Appointment appointment = (Appointment) appointmentsGroup.getAppointmentsAllDay().get(i);

            //create ViewAppointmentsHoursItemAllDay object
            ViewAppointmentsHoursItemAllDay allDayView = (ViewAppointmentsHoursItemAllDay) inflater
                    .inflate(
                            R.layout.compononent_appointments_hours_list_item_all_day,
                            null);

            //set text and color
            allDayView.setTitle(checkTitle(appointment.getTitle(), display_width_real));
            allDayView.setColor(appointment.getColor());

            //init LayoutParams of ViewAppointmentsHoursItemAllDay object
            ViewGroup.LayoutParams  item_allDayView_LayoutParams = new ViewGroup.LayoutParams(0,0);

            //set LayoutParams of ViewAppointmentsHoursItemAllDay and measure its wrapped size
            allDayView.setLayoutParams(item_allDayView_LayoutParams);

            // Measured with UNSPECIFIED specs so the measured width is the view's natural width
            // for its title.
            allDayView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

            width_accumulation = width_accumulation + allDayView.getMeasuredWidth();

            // The limit shrinks by one left margin for each item already in the row, to leave room
            // for the gaps between items.
            if(width_accumulation < (display_width_real-(items.size()*margin_left))){
                items.add(appointment);
                items_View.add(allDayView);
            }
            else {
                // Gruppe direkt hinzufügen, allDayObjekt hinzufügen und neue accumulation anfangen

                append_last = false;
                // An empty row means this single item is wider than the limit; it is placed alone,
                // and append_last stops it from being retried.
                if(items.size() == 0){
                    items.add(appointment);
                    items_View.add(allDayView);
                    append_last = true;
                }

                for (int j = 0; j < items.size(); j++) {


                    // Margins depend on the item's place in the row and on whether this is the
                    // first row; see setLayoutParams.
                    LinearLayout.LayoutParams allDayLLs_LayoutParams = setLayoutParams(j,allDayViewItemHeight,items.size(),newRows,margin_left,margin_top,margin_right,margin_bottom);

                    // Holidays stay non-clickable; other items open NewEventActivity with the
                    // appointment under "appointmentObj", using request code 2.
                    if (!items.get(j).getIsHoliday()) {
                        final Appointment clickedAppointment = items.get(j);

                        items_View.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        NewEventActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("appointmentObj", clickedAppointment);

                                intent.putExtras(bundle);

                                getActivity().startActivityForResult(intent, 2);
                            }
                        });
                    }

                    // Items always go into the newest row, the one being filled.
                    addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).addView(
                            items_View.get(j), allDayLLs_LayoutParams);

                    allDayAppointmentsScrollOffset = allDayAppointmentsScrollOffset
                            + allDayViewItemHeight;
                }

                // Stretches or shrinks the just-filled row so its children span the usable width
                // minus the gaps between them.
                setWidthDifference(addedAllDayLLs_List, (display_width_real - ((items.size() - 1) * margin_right)));

                // Empty row that becomes the target for the next items.
                LinearLayout addedAllDayLLs2 = new LinearLayout(getActivity().getApplicationContext());
                addedAllDayLLs2.setLayoutParams(allDayAppointments.getLayoutParams());
                addedAllDayLLs_List.add(addedAllDayLLs2);

                newRows++;
                items.clear();
                items_View.clear();

                // the current item did not fit, so handle it again in the new row
                if(!append_last){
                    // Cancels the i++ below, so the item that overflowed is inflated and measured
                    // again for the new row.
                    i--;
                }

                width_accumulation = 0;
            }

            i++;

        }
        //items_View and items must be added and the method must be executed, because the for-Loop add group after all views to the accumulation
        for (int j = 0; j < items.size(); j++) {

            BaseLogger.i("Appointment-Text : "+items.get(j).getTitle());
            // Flushes the items left over after the loop into the last row; the same margin, click
            // and offset rules as in the loop apply.
            LinearLayout.LayoutParams allDayLLs_LayoutParams = setLayoutParams(j,allDayViewItemHeight,items.size(),newRows,margin_left,margin_top,margin_right,margin_bottom);
            BaseLogger.i("LayoutParams : "+allDayLLs_LayoutParams.leftMargin+" , "+ allDayLLs_LayoutParams.rightMargin);

            if (!items.get(j).getIsHoliday()) {
                final Appointment clickedAppointment = items.get(j);

                items_View.get(j).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                NewEventActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("appointmentObj", clickedAppointment);

                        intent.putExtras(bundle);

                        getActivity().startActivityForResult(intent, 2);
                    }
                });
            }

            addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).addView(
                    items_View.get(j), allDayLLs_LayoutParams);

            allDayAppointmentsScrollOffset = allDayAppointmentsScrollOffset
                    + allDayViewItemHeight;
        }

        // With no items left, the last row has no children and setWidthDifference changes nothing.
        setWidthDifference(addedAllDayLLs_List, (display_width_real - ((items.size()-1) * margin_right)));


        //view added All LinearLayout to all_day_appointments
        for (int k = 0; k < addedAllDayLLs_List.size(); k++) {
            // Rows are attached in the order they were filled, giving one vertical line per row.
            allDayAppointments.addView(addedAllDayLLs_List.get(k));
        }


        //configure posterior attributes of ScrollView behind the rectangle-views
        LinearLayout.LayoutParams sv_item_allDayView_LayoutParams = new LinearLayout.LayoutParams(0,0);
        int sv_item_allDayView_LayoutParams_height = 0;
        int sv_item_allDayView_LayoutParams_height_margins = margin_top;
        // The scroll area behind the rows spans the whole display width, margins included.
        int sv_item_allDayView_LayoutParams_width = display_width.widthPixels;

        // Height shows one, two or at most three rows; further rows must be scrolled. With 60 px
        // items and 10 px margins this gives 60+20=80, 120+30=150 or 180+40=220.
        if(newRows == 0) {

            // items_View still holds the last row's views here; it is empty only when the day has
            // no all-day items at all.
            if(!items_View.isEmpty()){
                sv_item_allDayView_LayoutParams_height = items_View.get(0).getMeasuredHeight();
            } else{
                // With no all-day items, a sample item titled "Test" is measured so the strip
                // still keeps the height of one row.
                Appointment temp_appointment = new Appointment();
                temp_appointment.setTitle("Test");
                //create ViewAppointmentsHoursItemAllDay object
                ViewAppointmentsHoursItemAllDay allDayView = (ViewAppointmentsHoursItemAllDay) inflater.inflate(R.layout.compononent_appointments_hours_list_item_all_day, null);
                //set text and color
                allDayView.setTitle(checkTitle(temp_appointment.getTitle(), display_width_real));
                allDayView.setColor(temp_appointment.getColor());
                //init LayoutParams of ViewAppointmentsHoursItemAllDay object
                ViewGroup.LayoutParams temp_allDayView_LayoutParams = new ViewGroup.LayoutParams(0,0);
                //set LayoutParams of ViewAppointmentsHoursItemAllDay and measure its wrapped size
                allDayView.setLayoutParams(temp_allDayView_LayoutParams);

                allDayView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

                sv_item_allDayView_LayoutParams_height = allDayView.getMeasuredHeight();
            }


            sv_item_allDayView_LayoutParams.height = sv_item_allDayView_LayoutParams_height + sv_item_allDayView_LayoutParams_height_margins * 2;
            sv_item_allDayView_LayoutParams.width = sv_item_allDayView_LayoutParams_width;

            sv_allDayAppointments.setLayoutParams(sv_item_allDayView_LayoutParams);
        }else if(newRows == 1) {

            // The height comes from the first child of the first row, measured earlier; rows after
            // it are assumed to be just as tall.
            sv_item_allDayView_LayoutParams_height = addedAllDayLLs_List.get(0).getChildAt(0).getMeasuredHeight()*2 + sv_item_allDayView_LayoutParams_height_margins * 3;

            sv_item_allDayView_LayoutParams.height = sv_item_allDayView_LayoutParams_height;
            sv_item_allDayView_LayoutParams.width = sv_item_allDayView_LayoutParams_width;

            sv_allDayAppointments.setLayoutParams(sv_item_allDayView_LayoutParams);
        }else{

            sv_item_allDayView_LayoutParams_height = addedAllDayLLs_List.get(0).getChildAt(0).getMeasuredHeight()*3 + sv_item_allDayView_LayoutParams_height_margins * 4;

            sv_item_allDayView_LayoutParams.height = sv_item_allDayView_LayoutParams_height;
            sv_item_allDayView_LayoutParams.width = sv_item_allDayView_LayoutParams_width;

            sv_allDayAppointments.setLayoutParams(sv_item_allDayView_LayoutParams);
        }
    }

    /**
     * Width wraps content and height is the fixed all-day item height. Every item gets left and
     * bottom margins, only the last item in a row gets a right margin, and only the first row gets
     * a top margin. Example, for three items in a later row: (L,0,0,B), (L,0,0,B), (L,0,R,B).
     */
    private LinearLayout.LayoutParams setLayoutParams(int j, int allDayViewItemHeight, int items_Size, int newLinearLayouts, int margin_left, int margin_top, int margin_right, int margin_bottom ){
        LinearLayout.LayoutParams allDayLLs_LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, allDayViewItemHeight);

        if(items_Size == 1){
            if(newLinearLayouts == 0){
                allDayLLs_LayoutParams.setMargins(margin_left, margin_top, margin_right, margin_bottom);
            }else{
                allDayLLs_LayoutParams.setMargins(margin_left, 0, margin_right, margin_bottom);
            }
        }else if(items_Size == 2){
            if(newLinearLayouts == 0){
                if(j == 0){
                    allDayLLs_LayoutParams.setMargins(margin_left, margin_top, 0, margin_bottom);
                }else{
                    allDayLLs_LayoutParams.setMargins(margin_left, margin_top, margin_right, margin_bottom);
                }
            }else{
                if(j == 0){
                    allDayLLs_LayoutParams.setMargins(margin_left, 0, 0, margin_bottom);
                }else{
                    allDayLLs_LayoutParams.setMargins(margin_left, 0, margin_right, margin_bottom);
                }
            }
        }else{
            if(newLinearLayouts == 0){
                if(j == 0){
                    allDayLLs_LayoutParams.setMargins(margin_left,margin_top, 0,margin_bottom);
                }else if(j>0 && j<items_Size-1){
                    allDayLLs_LayoutParams.setMargins(margin_left,margin_top, 0,margin_bottom);
                }else{
                    allDayLLs_LayoutParams.setMargins(margin_left,margin_top, margin_right,margin_bottom);
                }
            }else{
                if(j == 0){
                    allDayLLs_LayoutParams.setMargins(margin_left,0, 0,margin_bottom);
                }else if(j>0 && j<items_Size-1){
                    allDayLLs_LayoutParams.setMargins(margin_left,0, 0,margin_bottom);
                }else{
                    allDayLLs_LayoutParams.setMargins(margin_left,0, margin_right,margin_bottom);
                }
            }
        }
        return allDayLLs_LayoutParams;
    }

    /**
     * Text bounds come from a plain TextView's paint, not the item view's, so the measured width
     * can differ from what is drawn. A shorter title is kept whole before the dots.
     */
    private String checkTitle(String title, int display_width_real) {
        //check length of title and show dots at the end
        TextView myTextView = new TextView(getActivity().getApplicationContext());

        // Erstellen eines Rect-Objekts
        Rect textBounds = new Rect();

        // Abrufen der Begrenzungen des Textes
        myTextView.getPaint().getTextBounds(title, 0, title.length(), textBounds);

        //if the title is at least as wide as the available width, cut it to at most 35 characters
        if(textBounds.width() >= display_width_real){
            // Example: a 50-character title that measures too wide becomes its first 35 characters
            // plus "...", 38 characters in all; a 20-character title that is too wide keeps all 20
            // and gets "...".
            title = title.substring(0,Math.min(35, title.length()))+"...";
        }
        return title;
    }

    /**
     * Adjusts only the newest row. It sums the children's measured widths and spreads the gap
     * evenly by integer division. Example: a limit of 990 with children of 400 and 500 gives 90,
     * so they become 445 and 545; with a gap of 91, 1 px of the remainder is left over. A negative
     * gap shrinks the children.
     */
    private void setWidthDifference(ArrayList<LinearLayout> addedAllDayLLs_List, int maximum_Width) {
        //Calculation of full real Width (necessary by size differences too
        int widthOfLinearLayout = 0;
        for(int k = 0; k < addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildCount(); k++){

            widthOfLinearLayout = widthOfLinearLayout + addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildAt(k).getMeasuredWidth();
            BaseLogger.i("Width of "+k+" "+widthOfLinearLayout);
        }
        //End: Calculation of full real Width (necessary by size differences too)


        //set Width of Child-Views of LinearLayouts if it necessary by width differences
        int widthDifference = (maximum_Width-widthOfLinearLayout);

        // The child-count check keeps an empty last row from dividing by zero.
        if(widthDifference != 0 && addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildCount() != 0){
            int individualWidthDifference = (widthDifference/addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildCount());
            for(int k = 0; k < addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildCount(); k++){

                int currentChildWidth = addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildAt(k).getMeasuredWidth();

                ViewGroup.LayoutParams updatesParams = addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildAt(k).getLayoutParams();
                // The new width builds on the measured width, not on the width already in the
                // params, which is 0 for these views.
                updatesParams.width = currentChildWidth + individualWidthDifference;

                BaseLogger.i("Fixed Width of "+k+" "+updatesParams.width);
                addedAllDayLLs_List.get(addedAllDayLLs_List.size() - 1).getChildAt(k).setLayoutParams(updatesParams);
            }
        }
    }
}
