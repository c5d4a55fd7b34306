package eu.lanvalin.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import eu.lanvalin.android.BaseApplication;

import java.util.Calendar;

public abstract class ViewCalendarBase extends View {

    /**
     * Milliseconds the long-press state stays active after the finger is lifted.
     */
    protected static final int LONG_PRESS_ACTIVE_AFTER_ON_UP_TIME = 3000;

    public ViewCalendarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCalendarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewCalendarBase(Context context) {
        super(context);
    }

    /**
     * A handler for refresh the view
     * when the longpress time is over
     */
    protected Handler longPressedFinishedHandler;

    /**
     * invalidate only schedules a redraw, so the redraw already sees the flag cleared.
     */
    protected Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            onLongPressed = false;
        }
    };

    /**
     * True if a Long press was performed
     * on this view
     */
    protected boolean onLongPressed;

    /**
     * Performs start for a long press.
     * <p/>
     * Marks the view as long pressed, cancels a pending reset,
     * redraws the view and vibrates
     */
    protected void longPressStart() {
        // Created lazily on the thread that starts the long press.
        if (longPressedFinishedHandler == null) {
            longPressedFinishedHandler = new Handler();
        }
        onLongPressed = true;

        // Cancels a pending reset so a new long press within the delay is not cut short.
        longPressedFinishedHandler.removeCallbacks(longPressRunnable);

        invalidate();
        BaseApplication.getInstance().vibrateLongPress();
    }

    /**
     * Schedules the reset of the long press state
     * after the configured time
     */
    protected void longPressFinished() {
        // Requires longPressStart to have run first, otherwise the handler is null.
        longPressedFinishedHandler.postDelayed(longPressRunnable, LONG_PRESS_ACTIVE_AFTER_ON_UP_TIME);
    }

    public abstract void updateCalendar(Calendar today, Calendar currentMonth);

    public abstract Calendar getCurrentCalendar();

    public abstract void refreshView();
}
