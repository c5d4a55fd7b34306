package eu.lanvalin.android;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of DateDialogFragment. It carries the tag (start or end) of the time it edits.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private int tag;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
