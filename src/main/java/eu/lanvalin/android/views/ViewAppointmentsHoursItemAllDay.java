/*
 * An all-day appointment row: only the name view is bound. setColor puts white text on a
 * background that is a lighter shade of the color at reduced opacity, applied to the row itself.
 * The row also holds a line number assigned by the caller.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.lanvalin.android.R;

public class ViewAppointmentsHoursItemAllDay extends ViewAppointmentsHoursItemBase {

    public ViewAppointmentsHoursItemAllDay(Context context) {
        super(context);
    }

    public ViewAppointmentsHoursItemAllDay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewAppointmentsHoursItemAllDay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setColor(int color) {
        eventName.setTextColor(Color.WHITE);
        ColorDrawable d = new ColorDrawable(makeColorLighter(color));
        // 100 of 255, about 39% opacity.
        d.setAlpha(100);
        // The background goes on the row itself, because no separate content view is bound here.
        ViewAppointmentsHoursItemAllDay.this.setBackgroundDrawable(d);
    }

    @Override
    protected void initViews() {
        eventName = (TextView) findViewById(R.id.tv_appointment_name);
    }
    
    /**
     * Stored for callers; nothing in this class reads it.
     */
    private int lineNumber;

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

}
