/*
 * Builds the list screen for one day or one week of appointments, driven entirely by the fragment
 * arguments read in onCreateView. For the appointment type it inflates the list, adds a header
 * naming the selected calendar or all calendars, and loads appointments through
 * AppointmentsLoader. Holidays are added when all calendars are shown. A week's map is flattened
 * into one list plus a parallel list of day keys. It then installs either an OrderAdapter or a
 * single full-height message row from showListEmptyMessage. Any overscroll listener must be handed
 * in through setOverScrolledFinishedListener before the view is created, or week mode never
 * receives it.
 */
package eu.lanvalin.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.CalendarPhone;
import eu.lanvalin.android.R;
import eu.lanvalin.android.adapter.OrderAdapter;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.views.ListViewOverscroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

public class ListViewFragment extends TermnicAppointmentsBaseFragment {
	public static String ARG_SECTION_NUMBER;
	public static final String TAG_HOLIDAY = "holiday";
	public static final String TAG_APPOINTMENT  = "appointment";
	private static final String TAG = "ListViewFragment";
	private static final int HOURS = 1;
	private static final int APPOINTMENT = 0;
	/**
	 * Holds the "TYPE" argument; only APPOINTMENT (0) builds a view, and HOURS (1) takes no branch
	 * here.
	 */
	private int TYPE;
	private OrderAdapter adapter;
	private int[] rainbow;
	final private SimpleDateFormat sdfDiff = new SimpleDateFormat("MM", BaseApplication.getInstance().getLocale());
	private ListViewOverscroll listView;
	/**
	 * Read from "ISDAY"; only when true is currentCalendar taken from the arguments, and
	 * appointments are loaded only when it is set.
	 */
	private boolean isDayFragment;
    private TextView tv_header;
	private Calendar currentCalendar;
	/**
	 * Selected calendar id; 0 is kept when the argument is absent and means all calendars.
	 */
	private int ID = 0;
	private String weekOrDay = "";
	private boolean isNospec = false;
	private boolean noAppointmentFound;
	private ListViewOverscroll.OnOverScrolledFinishedListener overScrolledFinishedListener;
	/**
	 * Index-aligned with the appointments list passed to the adapter in week mode: entry n is the
	 * map key the n-th appointment came from.
	 */
	private ArrayList<String> appointmentsWeekDayKeys = new ArrayList<String>();
	/**
	 * Set only when ID is 0; it switches in holiday loading and the all-calendars wording of the
	 * empty messages.
	 */
	private boolean isAllCalendars = false;
	
	public ListViewFragment() {
		;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View rootView = null;
		// getArguments() must carry "TYPE", "ISDAY", "weekOrDay" and "isNospec"; weekOrDay must be
		// non-null because equals is called on it at once.
		TYPE = getArguments().getInt("TYPE");
		isDayFragment = getArguments().getBoolean("ISDAY");
		weekOrDay  = getArguments().getString("weekOrDay");
		isNospec = getArguments().getBoolean("isNospec");	
		boolean isWeek = weekOrDay.equals("week");
		if(isDayFragment) {
			currentCalendar  = (Calendar) getArguments().getSerializable(Calendar.class.getName());
		}
		if(getArguments().containsKey("ID")) {
			ID = getArguments().getInt("ID");
		}
		RelativeLayout noAppointmentLayout = null;
		listView = null;
		// For any TYPE other than APPOINTMENT nothing is inflated, the loading block is skipped
		// and onCreateView returns null.
		if(TYPE == APPOINTMENT) {
			rootView = inflater.inflate(
						R.layout.fragment_listview_appointment,container,false);
			noAppointmentLayout = (RelativeLayout) inflater.inflate(R.layout.item_no_appointment_found, container,false);
			listView = (ListViewOverscroll) rootView.findViewById(R.id.appointment_lv_hours);
			// Day lists cannot be overscrolled; week lists forward to the listener stored earlier,
			// so calling setOverScrolledFinishedListener after this point has no effect on the
			// current view.
			if(!isWeek) {
				listView.disableOverScrollMode();
			} else {
				if(overScrolledFinishedListener != null) {
					listView.setOverScrolledFinishedListener(overScrolledFinishedListener);
				}
			}
            String text = "";
            // An id with no matching calendar leaves the header text empty instead of failing.
            if(ID != 0) {
                CalendarPhone calendarPhone = CalendarsHelper.getCalendarById(ID);
                if(calendarPhone != null) {
                    text = calendarPhone.getName();
                }
            } else {
                text = getResources().getString(R.string.allCalendars);

				isAllCalendars = true;
            }

			Context context = getActivity().getApplicationContext();
			tv_header = new TextView(context);
			tv_header.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
			tv_header.setTextSize(20);
			tv_header.setGravity(Gravity.CENTER);
			tv_header.setText(text);
			tv_header.setTag("head");
			// The header is added before any adapter is set; showListEmptyMessage later subtracts
			// this header's height so the message fills the rest of the list.
			listView.addHeaderView(tv_header);
		}
		
		AppointmentsLoader instance = AppointmentsLoader.getInstance(getActivity());
		ArrayList<Appointment> appointments = new ArrayList<Appointment>();
		
		if(TYPE == APPOINTMENT) {
			if(isDayFragment && this.currentCalendar != null) {
				if(isWeek) {
					// Week lookup passes the week of year, day of year, month and year of
					// currentCalendar plus the calendar id, and returns appointments grouped under
					// string keys.
					MultiValueMap<String,Appointment> appointmentsMap = instance.getGoogleEventsForWeek(this.currentCalendar.get(Calendar.WEEK_OF_YEAR),this.currentCalendar.get(Calendar.DAY_OF_YEAR), this.currentCalendar.get(Calendar.MONTH),this.currentCalendar.get(Calendar.YEAR),ID);
					if(isAllCalendars) {
						instance.addHolidayAppointmentsForWeek(appointmentsMap,currentCalendar);
					}
					Set<String> keys = appointmentsMap.keySet();
					List<String> list = new ArrayList<String>(keys);
					// A view created again pairs the keys of its own list only
					appointmentsWeekDayKeys.clear();
					// Keys are sorted as strings, and each key is added once per appointment under
					// it. For example, keys "1" with one appointment and "2" with two give
					// appointments [a1, b1, b2] and keys ["1", "2", "2"].
					Collections.sort(list);
					for(String key : list) {
						for(Appointment a : appointmentsMap.getCollection(key)) {
							appointments.add(a);
							appointmentsWeekDayKeys.add(key);
						}
					}
					
				} else {
					Collection<Appointment> resultAppointments = instance.getGoogleEventsForDay(this.currentCalendar.get(Calendar.DAY_OF_MONTH),this.currentCalendar.get(Calendar.MONTH),this.currentCalendar.get(Calendar.YEAR),ID);
					// A null day result is treated like an empty day.
					if(resultAppointments != null) {
						appointments.addAll(resultAppointments);
					}
					if(isAllCalendars) {
						instance.addHolidayAppointmentsForDay(appointments, currentCalendar);
					}
				}
			}
			if(appointments.size() == 0) {
				noAppointmentFound = true;
			} else {
				noAppointmentFound = false;
			}
			
			// Having no calendars at all takes priority over the no-appointments message, so the
			// user sees that reason first.
			if(CalendarsHelper.getAllCalendarIds().size() == 0) {
				showListEmptyMessage(getString(R.string.noActiveCalendarFound));
			} else {
				if(noAppointmentFound) {
		
					// The inflated no-appointment layout only supplies this text view; the visible
					// message is shown through showListEmptyMessage below.
					TextView tvNoAppointmentFound =  (TextView) noAppointmentLayout.findViewById(R.id.tvNoAppointmentFound);
					
					// Day messages show the date as dd.MM.yyyy between two localized parts; week
					// messages put the week-of-year number there instead.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",BaseApplication.getInstance().getLocale());
					tvNoAppointmentFound.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
					String text = "";
					if(!isWeek) {
						if(isAllCalendars) {
							text = getResources().getString(R.string.noAppointmentFoundMessageAllCalendarsPart1Day) + " ";
							text+=sdf.format(currentCalendar.getTime()) + " ";
							text+=getResources().getString(R.string.noAppointmentFoundMessageAllCalendarsPart2Day);
						} else {
							text = getResources().getString(R.string.noAppointmentFoundMessagePart1Day) + " ";
							text+=sdf.format(currentCalendar.getTime()) + " ";
							text+=getResources().getString(R.string.noAppointmentFoundMessagePart2Day);
						}
						
					} else {
						if(isAllCalendars) {
							text = getResources().getString(R.string.noAppointmentFoundMessageAllCalendarsPart1Week) + " ";
							text+=currentCalendar.get(Calendar.WEEK_OF_YEAR) + " ";
							text+=getResources().getString(R.string.noAppointmentFoundMessageAllCalendarsPart2Week);
						} else {
							text = getResources().getString(R.string.noAppointmentFoundMessagePart1Week) + " ";
							text+=currentCalendar.get(Calendar.WEEK_OF_YEAR) + " ";
			
							text+=getResources().getString(R.string.noAppointmentFoundMessagePart2Week);
						}

					}
					tvNoAppointmentFound.setText(text);
					showListEmptyMessage(text);
				} else {
					if(isWeek) {
						Context context = getActivity().getApplicationContext();
						adapter = new OrderAdapter(context, R.layout.item_appointment, R.id.itemappoint_tv_title, appointments,appointmentsWeekDayKeys,isAllCalendars,true,getActivity(),false,currentCalendar,weekOrDay);
						listView.setAdapter(adapter);
						// The adapter is given the row height that the list view computes for this
						// many items, so the week rows are sized to the list.
						adapter.setInWeekMode(listView.getItemHeightofListView(appointments.size()));
					
					} else {
						Context context = getActivity().getApplicationContext();
						adapter = new OrderAdapter(context, R.layout.item_appointment, R.id.itemappoint_tv_title, appointments,isAllCalendars,true,getActivity(),false,currentCalendar,weekOrDay);
						listView.setAdapter(adapter);
					}	
				}
				
			}
			
		}
		
		return rootView;
		
	}
	
	/**
	 * Replaces whatever adapter the list had with a one-row ArrayAdapter showing message; listView
	 * must already exist, so this is only valid after the appointment layout was inflated.
	 */
	public void showListEmptyMessage(String message) {
		ArrayList<String> displayData = new ArrayList<String>();
		displayData.add(message);
		ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_nospec,R.id.itemhour_tv_nospecText,displayData) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The row's minimum height is the list's measured height minus the header's. For
				// example, 800 px minus a 60 px header gives 740 px, so the single message fills
				// the visible area below the header.
				int parentHeight = parent.getMeasuredHeight();
				if(tv_header != null) {
					parentHeight-=tv_header.getMeasuredHeight();
				}
				view.setMinimumHeight(parentHeight);
				return view;
			}
		};
		listView.setAdapter(itemAdapter);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	public void setOverScrolledFinishedListener(
			ListViewOverscroll.OnOverScrolledFinishedListener overScrolledFinishedListener) {
		this.overScrolledFinishedListener = overScrolledFinishedListener;
		
	}
	/**
	 * Does nothing; content is built only once per view, in onCreateView.
	 */
	@Override
	public void reload() {
	}

	
}
