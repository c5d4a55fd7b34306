/*
 * Draws all twelve months of a year in a grid of three columns and four rows, below a strip
 * reserved for year buttons. It supports pinch zoom up to 2x and panning while zoomed. Every month
 * is drawn through drawMatrix, which onScale scales around the pinch focus and onScroll
 * translates, and hitTest clamps the translation after each change. A tap on the unzoomed grid
 * maps x and y to a month, reports it to the click listener and records it as the date for a new
 * event. updateCalendar drops any zoom before rebuilding the months.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.R;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewYear extends ViewCalendarBase implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, CalendarMonth.LoadAppointmentFinishedListener {

	/**
	 * The allowed zoom range; at the minimum the view counts as unzoomed.
	 */
	private static final float MIN_SCALE_FACTOR = 1.0f;
	private static final float MAX_SCALE_FACTOR = 2.0f;
	private ArrayList<CalendarMonth> calendarMonths = new ArrayList<CalendarMonth>();
	private GestureDetector gestureDetector;
	private float itemHeight;
	private float itemWidth;
	private Calendar currentCalendar;
	private OnCalendarClickedListener clickListener;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Accumulated zoom and pan, applied to the canvas in onDraw; identity while unzoomed.
	 */
	private Matrix drawMatrix = new Matrix();
	/**
	 * Running product of the detector's per-step factors, compared against the limits in onScale
	 * and in isScaled.
	 */
	private float scaleFactor = MIN_SCALE_FACTOR;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Focus of the previous scale step, so each step can also pan by how far the pinch centre
	 * moved.
	 */
	private float lastFocusX = 0;
	private float lastFocusY = 0;
	/**
	 * Height of the top strip kept free for year buttons; month rows start below it, and long
	 * presses or taps inside it are ignored.
	 */
	private float calendarYearButtonOffset;

	public ViewYear(Context context) {
		super(context);
		init();
	}

	public ViewYear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewYear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(0xffffffff);
		for (int i = 0; i < 12; i++) {
			calendarMonths.add(i, new CalendarMonth(getContext(), true, this));
		}
		calendarYearButtonOffset = getResources().getDimension(
				R.dimen.calendar_year_buttons_offset);
	}

	public void setYear(Calendar today, Calendar currentCalendar,
			OnCalendarClickedListener listener) {
		this.clickListener = listener;
		this.currentCalendar = (Calendar) currentCalendar.clone();

		for (int i = 0; i < calendarMonths.size(); i++) {
			CalendarMonth cm = calendarMonths.get(i);
			Calendar cal = (Calendar) currentCalendar.clone();
			// From the 1st, so that a short month does not roll over into the next
			cal.set(Calendar.DAY_OF_MONTH, 1);
			// Calendar.MONTH is zero-based, so i from 0 to 11 covers January to December of
			// currentCalendar's year.
			cal.set(Calendar.MONTH, i);

			cm.buildCalendar(today, cal, i % 2 != 0);
		}
	}

	@Override
	public void updateCalendar(Calendar today, Calendar currentCalendar) {
		// Resetting first shows the new year unzoomed, which also re-enables taps, since
		// onSingleTapUp ignores them while scaled.
		resetZoom();
		setYear(today, currentCalendar, this.clickListener);

		for (CalendarMonth cm : calendarMonths) {
			cm.refreshBoundsElements();
		}
	}

	private void resetZoom() {
		drawMatrix = new Matrix();
		scaleFactor = MIN_SCALE_FACTOR;
		lastFocusX = 0;
		lastFocusY = 0;
	}

	@Override
	public Calendar getCurrentCalendar() {
		return this.currentCalendar;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		scaleDetector = new ScaleGestureDetector(getContext(), this);
		gestureDetector = new GestureDetector(getContext(), this);

		viewWidth = w;
		viewHeight = h;

		// For example, h = 1000 with an offset of 100 gives rows 225 high.
		itemHeight = (h-calendarYearButtonOffset) / 4f;
		itemWidth = (w) / 3f;

		for (int i = 0; i < calendarMonths.size(); i++) {
			CalendarMonth month = calendarMonths.get(i);
			// For i = 7, monthLine is 2 and the column is 7 - 6 = 1, so the month starts at x =
			// itemWidth and y = 2 * itemHeight + offset.
			int monthLine = i / 3;
			month.setBounds((i - monthLine * 3) * itemWidth, monthLine
					* itemHeight+calendarYearButtonOffset, itemWidth, itemHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// concat combines the zoom with the canvas's existing transform, and the save/restore pair
		// keeps it from affecting later drawing.
		canvas.concat(drawMatrix);
		for (CalendarMonth cm : calendarMonths) {
			cm.draw(canvas, onLongPressed);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE) {
			if (onLongPressed) {
				longPressFinished();
			}
		}
		// Both detectors are called on separate lines, so each sees every event; a
		// short-circuiting || would skip the gesture detector whenever scaling handled the event.
		boolean scaleHandled = scaleDetector.onTouchEvent(event);
		boolean gestureHandled = gestureDetector.onTouchEvent(event);
		return (scaleHandled || gestureHandled)
				|| super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(e.getY()>calendarYearButtonOffset){
			longPressStart();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (isScaled()) {
			// Scroll distances are the previous position minus the current one, so negating them
			// moves the content with the finger.
			drawMatrix.postTranslate(-distanceX, -distanceY);
			hitTest();
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!isScaled()) {
			if(e.getY()>calendarYearButtonOffset){
				// Example: with itemWidth 300, itemHeight 225 and an offset of 100, a tap at (650,
				// 600) gives row 500 / 225 = 2 and column 2, so index 8 (September).
				int index = ((int)(e.getY()-calendarYearButtonOffset) / (int)itemHeight) * 3 + (int) (e.getX() / itemWidth);
				// A tap at the very bottom edge can give row 4, which lands past index 11 and is
				// rejected here.
				if (index < calendarMonths.size()) {

					Calendar cal = calendarMonths.get(index).getCurrentCalendar();
					clickListener.onMonthClicked(cal);
					BaseApplication.getInstance().setDateForAddNewEvent(cal);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		lastFocusX = detector.getFocusX();
		lastFocusY = detector.getFocusY();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Factors compound across steps, for example 1.5 then 1.5 gives 2.25, which is then
		// clamped to 2.
		scaleFactor *= detector.getScaleFactor();
		if (scaleFactor < MIN_SCALE_FACTOR) {
			// Pinching below 1x drops the zoom completely; returning false tells the detector the
			// step was not used.
			resetZoom();
			return false;
		} else if (scaleFactor > MAX_SCALE_FACTOR) {
			// Only the stored factor is capped; this step adds no scaling to the matrix.
			scaleFactor = MAX_SCALE_FACTOR;
			return false;
		}
		Matrix matrix = new Matrix();

		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		// Moving the focus to the origin, scaling, and moving back keeps the point under the
		// fingers fixed while zooming.
		matrix.postTranslate(-focusX, -focusY);
		matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor());

		// move back to the focus point, plus the focus movement since the last step
		float panX = focusX - lastFocusX + focusX;
		float panY = focusY - lastFocusY + focusY;

		matrix.postTranslate(panX, panY);
		// postConcat applies this step after the existing transform, so steps compound in screen
		// coordinates.
		drawMatrix.postConcat(matrix);

		// validate pan position
		hitTest();

		// store focus coords
		lastFocusX = focusX;
		lastFocusY = focusY;

		invalidate();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	// clamps the translation so the scaled content stays inside the view
	private boolean hitTest() {
		// Example: with an x scale of 2 and a view width of 600, the x translation is kept within
		// -600 to 0.
		float values[] = new float[9];
		drawMatrix.getValues(values);
		// check left
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];
		float positionX = values[Matrix.MTRANS_X];
		if (positionX > 0) {
			values[Matrix.MTRANS_X] = 0;
		}

		// check right
		float maxRight = -viewWidth * (scaleX - 1);

		// check if translation goes past the right edge
		if (positionX < maxRight) {
			values[Matrix.MTRANS_X] = maxRight;
		}

		// check top
		float positionY = values[Matrix.MTRANS_Y];
		// check if translation goes past the top edge
		if (positionY > 0) {
			values[Matrix.MTRANS_Y] = 0;
		}

		// check bottom
		float maxBottom = -viewHeight * (scaleY - 1);
		// check if translation goes past the bottom edge
		if (positionY < maxBottom) {
			values[Matrix.MTRANS_Y] = maxBottom;
		}
		drawMatrix.setValues(values);
		return true;
	}

	public boolean isScaled() {
		return scaleFactor > MIN_SCALE_FACTOR;
	}

	@Override
	public void appoinmentsLoaded() {
		invalidate();

	}

	@Override
	public void refreshView() {
		// The preference is read on each refresh and pushed to all twelve months before redrawing.
		boolean show = SharedPreferenceHelper
				.isShowAppoinmentsActivated(getContext());
		for (CalendarMonth cm : calendarMonths) {
			cm.setShowAppointments(show);
		}
		invalidate();
	}
}
