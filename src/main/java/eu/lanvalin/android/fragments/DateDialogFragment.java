/*
 * Shows a date or time picker for NewEventActivity. newInstance packs the dialog type, a tag and a
 * Calendar into the arguments; onCreateDialog reads the Calendar's fields and builds the picker
 * that type selects, with the hosting activity as its listener. The tag is set on the picker so
 * that callback can tell which field is being edited. The casts require the host to be
 * NewEventActivity.
 */
package eu.lanvalin.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import eu.lanvalin.android.CustomTimePickerDialog;
import eu.lanvalin.android.activities.NewEventActivity;

import java.util.Calendar;

public class DateDialogFragment extends DialogFragment {

	/**
	 * Values for the "type" argument, matched in onCreateDialog's switch.
	 */
	private static final int TIME_DIALOG_ID = 2;
	private static final int DATE_DIALOG_ID = 1;
	private int year;
	private int month;
	private int day;
	private int minute;
	private int hour;
	
	/**
	 * New instance of DateDialogFragment with type, tag (identifier)
	 * and current setting of time
	 */
	public static DateDialogFragment newInstance(int type, int tag, Calendar cal){

		DateDialogFragment fragment = new DateDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("tag", tag);
		args.putSerializable("cal", cal);
		fragment.setArguments(args);
		
		return fragment;
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		int type = this.getArguments().getInt("type");
		int tag = this.getArguments().getInt("tag");
		
		// load current settings
		Calendar cal = (Calendar) this.getArguments().getSerializable("cal");
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		
		switch (type) {
		case DATE_DIALOG_ID:
			DatePickerDialog dataPickerDialog = new DatePickerDialog(
					getActivity(),
					(NewEventActivity) getActivity(), 
					year, 
					month, 
					day);
			// Only the spinner is shown, without the calendar grid.
			dataPickerDialog.getDatePicker().setCalendarViewShown(false);
			dataPickerDialog.getDatePicker().setTag(tag);
			return dataPickerDialog;
		case TIME_DIALOG_ID:
			CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					getActivity(),
					(NewEventActivity) getActivity(),
					hour,
					minute,
					true);
			timePickerDialog.setTag(tag);
			return timePickerDialog;

		default:
			break;
		}

		// Any other type yields no dialog.
		return null;
	}

}
