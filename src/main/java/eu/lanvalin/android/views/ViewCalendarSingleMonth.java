/*
 * Shows one month by handing layout, drawing and hit testing to a CalendarMonth, and feeding it
 * this view's size, touches and refresh requests. setMonth() stores a copy of the month and builds
 * the grid; onSizeChanged() creates the gesture detector and gives CalendarMonth its bounds.
 * Single taps go to CalendarMonth.onClick. Long presses use the base class to mark the view and
 * clear that mark 3000 ms after the finger lifts. onDraw passes the long-press flag so the grid
 * can be drawn differently while it is set.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.classes.CalendarMonth;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.util.Calendar;

public class ViewCalendarSingleMonth extends ViewCalendarBase implements
        GestureDetector.OnGestureListener, CalendarMonth.LoadAppointmentFinishedListener {

    private GestureDetector gestureDector;
    private CalendarMonth calendarMonth;
    private Calendar currentCalendar;
    private Calendar tmpClickedDay;
    private OnCalendarClickedListener clickListener;

    public ViewCalendarSingleMonth(Context context) {
        super(context);
        init();
    }

    public ViewCalendarSingleMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewCalendarSingleMonth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.WHITE);
        calendarMonth = new CalendarMonth(this.getContext(),false,this);
    }

    public void setMonth(Calendar today,Calendar currentMonth, OnCalendarClickedListener onCalendarClickedListener){
        clickListener = onCalendarClickedListener;
        // Cloned so that later changes to the caller's calendar do not move this view's month.
        this.currentCalendar = (Calendar) currentMonth.clone();
        calendarMonth.setClickListener(onCalendarClickedListener);
        calendarMonth.buildCalendar(today, currentCalendar, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated on every size change, and passed the full width and height so CalendarMonth
        // lays its cells out over the whole view.
        gestureDector = new GestureDetector(this.getContext(),this);
        calendarMonth.setBounds(0,0,w,h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Drawing receives onLongPressed, which stays true until the base class runnable resets it
        // and redraws.
        calendarMonth.draw(canvas,onLongPressed);
    }

    @Override
    public void updateCalendar(Calendar today,Calendar currentActiveCal) {
        // Reuses the stored click listener; setMonth() copies the new month again, and the bounds
        // are refreshed because the grid was rebuilt.
        setMonth(today, currentActiveCal, clickListener);
        calendarMonth.refreshBoundsElements();
        invalidate(); // force to redraw view
    }

    @Override
    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Any up, cancel or outside action during a long press schedules the reset after
        // LONG_PRESS_ACTIVE_AFTER_ON_UP_TIME. The event still goes to the gesture detector
        // afterwards.
        if ((action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_OUTSIDE) && onLongPressed) {
            // The touch ended or left the view during a long press, finish the long press
            longPressFinished();
        }
        return gestureDector.onTouchEvent(event);
    }

    public void setWeekActive(Calendar clickedDay) {

        calendarMonth.setWeekActive(clickedDay);

    }

    public void setDayActive(Calendar clickedDay) {
        calendarMonth.setDayActive(clickedDay);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent event) {

        longPressStart();
    }



    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true from onDown makes GestureDetector keep tracking the gesture, so it can
        // report a later tap or long press.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        calendarMonth.onClick(event.getX(), event.getY(), true);
        // Redraws at once so the state CalendarMonth changed for the tapped cell shows.
        invalidate();
        return true;
    }

    @Override
    public void appoinmentsLoaded() {
        // Called by CalendarMonth when its appointments have loaded, so the month is redrawn with
        // them.
        invalidate();
    }

    @Override
    public void refreshView() {

        // Reads the preference on each refresh, so a change to it shows after the next
        // refreshView() call.
        boolean showAppointments = SharedPreferenceHelper.isShowAppoinmentsActivated(this.getContext());
        calendarMonth.setShowAppointments(showAppointments);

        invalidate();
    }

    public void setCurrentCalendar(Calendar currentCalendar){
        this.currentCalendar = (Calendar) currentCalendar.clone();
    }
}
