/*
 * Shows three consecutive months stacked top to bottom: the month before the given date, the month
 * of that date, and the month after. Each month is drawn by its own CalendarMonth, which owns one
 * third of the view height. setMonths fills the months and stores the click listener that
 * updateCalendar later reuses. onSizeChanged lays out the bands and creates the gesture detector
 * that onTouchEvent relies on. A single tap picks a band from its y coordinate, and long presses
 * toggle the base class's onLongPressed flag that onDraw passes to every month.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewCalendarThreeMonth extends ViewCalendarBase implements
		GestureDetector.OnGestureListener, CalendarMonth.LoadAppointmentFinishedListener {

	/**
	 * Index 0 is the previous month, 1 the current and 2 the next; the objects are created once in
	 * init and rebuilt in place by setMonths.
	 */
	private ArrayList<CalendarMonth> calendarMonths = new ArrayList<CalendarMonth>();
	private GestureDetector gestureDetector;
	/**
	 * One third of the view height, used both to lay out the bands and to turn a tap's y into a
	 * month index.
	 */
	private float itemHeight;
	private Calendar currentCalendar;
	private OnCalendarClickedListener clickListener;

	public ViewCalendarThreeMonth(Context context) {
		super(context);
		init();
	}

	public ViewCalendarThreeMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewCalendarThreeMonth(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(0xffffffff);
		for (int i = 0; i < 3; i++) {
			calendarMonths
					.add(i, new CalendarMonth(getContext(), false, this));
		}
	}

	public void setMonths(Calendar today, Calendar currentCalendar,
			OnCalendarClickedListener listener) {
		this.clickListener = listener;
		// Kept as a copy, so getCurrentCalendar is not tied to the caller's object.
		this.currentCalendar = (Calendar) currentCalendar.clone();
		
		Calendar lastMonthCalendar = (Calendar) currentCalendar.clone();
		// Moving to the 1st before shifting the month avoids lenient rollover: 31 March minus one
		// month would be 31 February, which becomes 3 March in a non-leap year.
		lastMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);

		Calendar cal1 = (Calendar) lastMonthCalendar.clone();
		// In January this sets MONTH to -1, which the lenient Calendar normalizes to December of
		// the previous year; likewise 12 becomes January of the next year.
		cal1.set(Calendar.MONTH, cal1.get(Calendar.MONTH) - 1);

		Calendar cal2 = (Calendar) lastMonthCalendar.clone();
		Calendar cal3 = (Calendar) lastMonthCalendar.clone();
		cal3.set(Calendar.MONTH, cal3.get(Calendar.MONTH) + 1);

		CalendarMonth calendarMonth_1 = calendarMonths.get(0);
		calendarMonth_1.setClickListener(listener);
		calendarMonth_1.buildCalendar(today, cal1, false);

		CalendarMonth calendarMonth_2 = calendarMonths.get(1);
		calendarMonth_2.setClickListener(listener);
		calendarMonth_2.buildCalendar(today, cal2, true);

		CalendarMonth calendarMonth_3 = calendarMonths.get(2);
		calendarMonth_3.setClickListener(listener);
		calendarMonth_3.buildCalendar(today, cal3, false);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gestureDetector = new GestureDetector(getContext(), this);
		// For example, h = 900 gives bands 300 high starting at y 0, 300 and 600.
		itemHeight = h / 3f;

		for (int i = 0; i < calendarMonths.size(); i++) {
			CalendarMonth month = calendarMonths.get(i);
			month.setBounds(0, itemHeight * i, w, itemHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CalendarMonth cm : calendarMonths) {
			cm.draw(canvas, onLongPressed);
		}
	}

	@Override
	public void updateCalendar(Calendar today, Calendar currentCalendar) {
		// Reuses the listener stored by the last setMonths, then refreshes each month's element
		// bounds so they match the rebuilt months.
		setMonths(today, currentCalendar, clickListener);
		for (CalendarMonth cm : calendarMonths) {
			cm.refreshBoundsElements();
		}
		invalidate();
	}

	@Override
	public Calendar getCurrentCalendar() {
		return this.currentCalendar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The long-press state ends on any finishing action before the event reaches the gesture
		// detector.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE) {
			if (onLongPressed) {
				longPressFinished();
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so the view keeps receiving the later events that
		// make taps and long presses detectable.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		longPressStart();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// For example, y 650 with bands 300 high gives index 2; a y of exactly 900 would give 3,
		// which the size check rejects.
		int index = (int) (e.getY() / itemHeight);
		if (index < calendarMonths.size()) {
			CalendarMonth month = calendarMonths.get(index);
			month.onClick(e.getX(), e.getY(), false);
			return true;
		}
		return false;
	}

	@Override
	public void appoinmentsLoaded() {
		invalidate();
	}

	@Override
	public void refreshView() {
		// The preference is read on each refresh and pushed to all three months before redrawing.
		boolean show = SharedPreferenceHelper
				.isShowAppoinmentsActivated(getContext());
		for (CalendarMonth cm : calendarMonths) {
			cm.setShowAppointments(show);
		}
		invalidate();
	}
}
