/*
 * Builds the screen's single fragment from currentCalendar in showCurrentCalendar. That method
 * runs on create and again on every change: week paging by overscroll, the today button, returns
 * from child screens, calendar, event or data changes, and settings changes. Each run first
 * normalizes the date and shares it with the application as the default for new events. A
 * day-changed receiver is registered in onResume when automatic day switching is on and removed in
 * onPause; it jumps back to today. finish puts a copy of the shown date into the result for
 * MainActivity.
 */
package eu.lanvalin.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.classes.ConfChanged;
import eu.lanvalin.android.fragments.AppointmentsHoursListFragment;
import eu.lanvalin.android.fragments.ListViewFragment;
import eu.lanvalin.android.fragments.TermnicAppointmentsBaseFragment;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.DayChangedBroadcastReceiver;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.views.ListViewOverscroll;

import java.util.Calendar;

/**
 * Shows one day as a list of hours ("weekOrDay" "day") or one week as a list of appointments
 * ("week"), for all calendars. Leaving it hands the shown date back to MainActivity.
 */
public class DayActivity extends MenuActivity implements ListViewOverscroll.OnOverScrolledFinishedListener {

	/**
	 * The shown date, normalized by each showCurrentCalendar run; in week mode, onHomeClicked and
	 * confChanged place it on the first day of the week.
	 */
	private Calendar currentCalendar;
	private boolean isWeek;

	private DayChangedBroadcastReceiver dayChangedReceiver = new DayChangedBroadcastReceiver() {
		@Override
		public void onDayChanged() {
			onHomeClicked();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day);

		isWeek = "week".equals(getIntent().getStringExtra("weekOrDay"));
		// Must be present in the intent, because showCurrentCalendar clones it.
		currentCalendar = (Calendar) getIntent().getSerializableExtra(MainActivity.INTENT_EXTRA_CURRENT_TIME);

		btnToday = findViewById(R.id.btn_home);
		btnToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHomeClicked();
			}
		});
		showCurrentCalendar();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Replaces the shown fragment with a new one for currentCalendar.
	 */
	private void showCurrentCalendar() {
		// Normalized before it is shared or passed on, so the fragment and the range check below
		// start from the same value.
		CalendarsHelper.setCalendarToZero(currentCalendar);
		BaseApplication.getInstance().setDateForAddNewEvent(currentCalendar);

		Bundle arguments = new Bundle();
		arguments.putSerializable(Calendar.class.getName(), currentCalendar);
		arguments.putInt(AppointmentsHoursListFragment.ARGUMENT_ID, 0);
		TermnicAppointmentsBaseFragment fragment;
		if (isWeek) {
			// Week mode gives the list fragment these fixed arguments and listens for its
			// overscroll to page by weeks.
			arguments.putInt("TYPE", 0);
			arguments.putBoolean("ISDAY", true);
			arguments.putString("weekOrDay", "week");
			arguments.putBoolean("isNospec", false);
			ListViewFragment listViewFragment = new ListViewFragment();
			listViewFragment.setOverScrolledFinishedListener(this);
			fragment = listViewFragment;
		} else {
			fragment = new AppointmentsHoursListFragment();
		}
		fragment.setArguments(arguments);
		// The only page, visible from the start; the hours list groups and shows its day then.
		fragment.setUserVisibleHint(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.day_content, fragment).commit();

		Calendar today = BaseApplication.getInstance().getNewCalendar();
		Calendar end = (Calendar) currentCalendar.clone();
		// The shown range is one day or one week long, starting at currentCalendar.
		end.add(isWeek ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR, 1);
		// The range is half-open, so a today equal to end counts as outside and shows the button.
		if (today.before(currentCalendar) || !today.before(end)) {
			showTodayButton();
		} else {
			hideTodayButton();
		}
	}

	private void moveWeek(int weeks) {
		// Shifts the date in place by whole weeks, for example one week later for 1.
		currentCalendar.add(Calendar.WEEK_OF_YEAR, weeks);
		showCurrentCalendar();
	}

	@Override
	public void onOverScrolledTopFinishedBottom() {
		// Overscrolling past the bottom moves forward one week; past the top, in the next method,
		// moves back one week.
		moveWeek(1);
	}

	@Override
	public void onOverScrolledTopFinishedTop() {
		moveWeek(-1);
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		// A clone, so MainActivity receives its own copy.
		result.putExtra(MainActivity.INTENT_EXTRA_CURRENT_TIME, (Calendar) currentCalendar.clone());
		setResult(MainActivity.EXCHANGE_CURRENT_SELECTED_TIME, result);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for request codes 1 and 2 only, whatever the result code.
		if (requestCode == 1 || requestCode == 2) {
			showCurrentCalendar();
		}
	}

	@Override
	public void onHomeClicked() {
		Calendar today = BaseApplication.getInstance().getNewCalendar();
		if (isWeek) {
			// In week mode, today moves to the first day of its week so that the shown week starts
			// there.
			today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
		}
		currentCalendar = today;
		showCurrentCalendar();
	}

	@Override
	public void onCalendarChanged() {
		showCurrentCalendar();
	}

	@Override
	public void onNewEventAdded() {
		showCurrentCalendar();
	}

	@Override
	public void newDataLoaded() {
		showCurrentCalendar();
	}

	@Override
	public void confChanged(ConfChanged confChanged) {
		if (isWeek) {
			// Applies the first weekday from settings and moves the date back onto it before the
			// redraw.
			currentCalendar.setFirstDayOfWeek(SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext()));
			currentCalendar.set(Calendar.DAY_OF_WEEK, currentCalendar.getFirstDayOfWeek());
		}
		showCurrentCalendar();
	}

	@Override
	public void onAutoChangeDayToggled(boolean autoChangeDay) {
		if (autoChangeDay) {
			registerReceiver(dayChangedReceiver, DayChangedBroadcastReceiver.getIntentFilter());
		} else {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is ignored here.
			try { unregisterReceiver(dayChangedReceiver); } catch (IllegalArgumentException ignore) { }
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SharedPreferenceHelper.shouldAutoSwitchDay(getApplicationContext())) {
			registerReceiver(dayChangedReceiver, DayChangedBroadcastReceiver.getIntentFilter());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered only while automatic switching is on, so the exception is
		// expected otherwise.
		try { unregisterReceiver(dayChangedReceiver); } catch (IllegalArgumentException ignore) { }
	}
}
