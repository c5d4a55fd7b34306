/*
 * Shows a whole year as a calendar that the user can flip a year forward or back, and returns a
 * month to the caller. RenderYearInBackgroundTask builds three ViewYear views, for the shown year
 * and the years on either side, and stacks them in the GestureInterpreter. A fling rotates the
 * three references and runs a FlipAnimaton; onAnimationEnd then rebuilds the side view whose year
 * has gone stale. The flip is blocked by animationRunning and by the side-year loading flags. When
 * the activity finishes, the caller receives result code 3 with either the clicked month or the
 * shown year's calendar.
 */
package eu.lanvalin.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.R;
import eu.lanvalin.android.animator.FlipAnimaton;
import eu.lanvalin.android.classes.ConfChanged;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.DayChangedBroadcastReceiver;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.views.GestureInterpreter;
import eu.lanvalin.android.views.ViewYear;

import java.util.Calendar;

public class YearActivity extends MenuActivity 
implements OnCalendarClickedListener, GestureInterpreter.OnLanvalinGestureListener, Animation.AnimationListener {
	
	/**
	 * The shown year and the years one before and after it. The side views stay invisible behind
	 * it. Each reference is null until its background task has finished.
	 */
	private ViewYear currentYear, lastYear, nextYear;
	/**
	 * Base date of the shown year; the side years are derived from it by adding or subtracting one
	 * year, and it is reset after each flip.
	 */
	private Calendar currentYearCalendar;
	/**
	 * Passed to every render as today's date; the day-change receiver replaces it before
	 * recreating the activity.
	 */
	private Calendar today;
	private GestureInterpreter gestureInterpreter;
	/**
	 * These start true so flings are ignored until the first renders finish; each task's
	 * constructor sets its flag again and onPostExecute clears it.
	 */
	private boolean isLoadingNextYear = true;
	private boolean isLoadingLastYear = true;
	private boolean isLoadingCurrentYear = true;
	private ProgressBar pbLoadingYear;
	/**
	 * Set when a flip starts and cleared in onAnimationEnd, so another fling cannot rotate the
	 * views mid-animation.
	 */
	private boolean animationRunning = false;
	private enum LoadingType {RENDER_CURRENT_YEAR, RENDER_LAST_YEAR, RENDER_NEXT_YEAR};
	/**
	 * Set by onMonthClicked so that finish does not overwrite the clicked month with the shown
	 * year.
	 */
	private boolean resultWasSet = false;
	
	/**
	 * Registered only while the activity is resumed and auto day change is on; a new day triggers
	 * recreate, which rebuilds every view from onCreate.
	 */
	private DayChangedBroadcastReceiver dayChangedBroadcastReceiver = new DayChangedBroadcastReceiver() {
		@Override
		public void onDayChanged() {
			today = BaseApplication.getInstance().getNewCalendar();
			recreate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year);
		
		// btnToday is inherited from MenuActivity; tapping it jumps back to the current year.
		btnToday = findViewById(R.id.btn_home);
		btnToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHomeClicked();
			}
		});
		
		today = BaseApplication.getInstance().getNewCalendar();
		CalendarsHelper.setCalendarToZero(today);
		buildLayout();
	}
	
	/**
	 * Build the layout for this activity
	 */
	private void buildLayout() {
		this.gestureInterpreter = (GestureInterpreter) findViewById(R.id.gesture_interpreter);
		this.gestureInterpreter.setOnLanvalinGestureListener(this, true);
		
		pbLoadingYear = (ProgressBar) findViewById(R.id.pb_activity_year_loading_year);
		
		// The caller must pass a Calendar under "intent_extra_month"; it is cloned so that
		// flipping years never changes the caller's object.
		currentYearCalendar = (Calendar) ((Calendar) getIntent().getExtras().get("intent_extra_month")).clone();
		
		loadCalendars();
	}
	
	/**
	 * Start rendering the calenders in the background
	 */
	public void loadCalendars() {
		// Render current year
		new RenderYearInBackgroundTask(LoadingType.RENDER_CURRENT_YEAR).execute();
		
		// Render next year
		new RenderYearInBackgroundTask(LoadingType.RENDER_NEXT_YEAR).execute();
		
		// Render last year
		new RenderYearInBackgroundTask(LoadingType.RENDER_LAST_YEAR).execute();
	}

	@Override
	public void onHomeClicked() {
		// Reset to now even while views are still loading, so a task that has not yet run
		// doInBackground builds around the current date.
		this.currentYearCalendar = BaseApplication.getInstance().getNewCalendar();
		
		if(currentYear != null && nextYear != null && lastYear != null) {
			// Set the current calendar to the first day of the current month
			CalendarsHelper.setCalendarToZero(this.currentYearCalendar);
			// With the day set to 1, both the base calendar and the date for new events point at
			// the first of this month.
			this.currentYearCalendar.set(Calendar.DAY_OF_MONTH, 1);
			BaseApplication.getInstance().setDateForAddNewEvent(this.currentYearCalendar);
			
			// Render the current year
			this.currentYear.updateCalendar(today, this.currentYearCalendar);
			// Only the visible view is invalidated here; the side views below are updated but stay
			// hidden.
			this.currentYear.invalidate();
			
			// Set the next year to be the one after the current year
			Calendar nextYearCal = (Calendar) currentYearCalendar.clone();
			// set(YEAR) keeps month and day, so with a base of 1 March of year Y, nextYearCal
			// becomes 1 March of Y+1 and lastYearCal 1 March of Y-1.
			nextYearCal.set(Calendar.YEAR, currentYearCalendar.get(Calendar.YEAR) + 1);
			this.nextYear.updateCalendar(today, nextYearCal);
			
			// And the last year should be the one before the current year
			Calendar lastYearCal = (Calendar) currentYearCalendar.clone();
			lastYearCal.set(Calendar.YEAR, currentYearCalendar.get(Calendar.YEAR) - 1);
			this.lastYear.updateCalendar(today, lastYearCal);
		}
		
		this.hideTodayButton();
	}
	
	@Override
	public void onCalendarChanged() {
		this.rebuildYears();
	}
	
	private void rebuildYears() {
		// Only once all three views are loaded. Each view keeps its shown year; only today is
		// refreshed.
		if(currentYear == null || nextYear == null || lastYear == null) {
			return;
		}
		this.currentYear.updateCalendar(today, currentYearCalendar);
		this.nextYear.updateCalendar(today, nextYear.getCurrentCalendar());
		this.lastYear.updateCalendar(today, lastYear.getCurrentCalendar());
	}
	
	@Override
	public void onDayClicked(Calendar c) {
		
	}
	
	@Override
	public void onMonthClicked(Calendar c) {
		Intent i = new Intent();
		i.putExtra("intent_extra_month", (Calendar) c.clone());
		// Result code 3 carries the clicked month; resultWasSet stops finish from replacing it
		// with the shown year.
		setResult(3, i);
		this.resultWasSet = true;
		finish();
	}
	
	@Override
	public void onCalenderWeekClicked(Calendar cal) {
		// Not used in this activity
	}

	@Override
	public void onFling(GestureInterpreter.FlingDirection direction) {
		// A flip needs both neighbours, so flings are dropped while an animation runs or while
		// either side view is still being built.
		if(!animationRunning && !isLoadingNextYear && !isLoadingLastYear) {
			if(direction == GestureInterpreter.FlingDirection.RIGHT) {
				animateCalendarRightLeft(false);
			}
			else if(direction == GestureInterpreter.FlingDirection.LEFT) {
				animateCalendarRightLeft(true);
			}
		}
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onWipe(GestureInterpreter.FlingDirection direction) {
		// A wipe is handled exactly like a fling.
		this.onFling(direction);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Other animations skip the year update but still refresh the today button below.
		if(animation instanceof FlipAnimaton) {
			FlipAnimaton flipAnim = (FlipAnimaton) animation;
			
			// The references were already rotated when the flip started, so currentYear is now the
			// incoming view, and its calendar becomes the new base.
			this.currentYearCalendar = (Calendar) currentYear.getCurrentCalendar().clone();
			BaseApplication.getInstance().setDateForAddNewEvent(currentYearCalendar);
			// After a forward flip, nextYear holds the view that was two years back. It is reset
			// to one year past the new base and hidden. For example, flipping from Y to Y+1 turns
			// the old Y-1 view into Y+2. A backward flip mirrors this.
			if(flipAnim.isForward()) {
				Calendar nYear = (Calendar) currentYearCalendar.clone();
				nYear.set(Calendar.YEAR, nYear.get(Calendar.YEAR) + 1);
				
				nextYear.updateCalendar(today, nYear);
				
				nextYear.setVisibility(View.INVISIBLE);
			}
			else {
				Calendar lYear = (Calendar) currentYearCalendar.clone();
				lYear.set(Calendar.YEAR, lYear.get(Calendar.YEAR) - 1);
				
				lastYear.updateCalendar(today, lYear);
				
				lastYear.setVisibility(View.INVISIBLE);
			}
			this.animationRunning = false;
		}
		
		this.hideOrShowTodayButton();
	}
	
	/**
	 * Check if the set and the current date are in the same year, if not, show the button to get back to the current year,
	 * if yes, hide this button
	 */
	private void hideOrShowTodayButton() {
		int monthValue = currentYearCalendar.get(Calendar.YEAR);
		int nowDate = today.get(Calendar.YEAR);
		
		// The two bounds together mean equality, so the button is hidden only when the shown year
		// equals today's year.
		if(monthValue <= nowDate && monthValue >= nowDate) {
			this.hideTodayButton();
		}
		else {
			this.showTodayButton();
		}
	}
	
	
	@Override
	public void finish() {
		// Returns the shown year's calendar with code 3 unless a month click already set the
		// result; no result is set if the current view never loaded.
		if(!resultWasSet && this.currentYear != null) {
			Intent i = new Intent();
			i.putExtra("intent_extra_month", (Calendar) currentYear.getCurrentCalendar().clone());
			setResult(3, i);
		}
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a launched activity redraws the three views, with today refreshed and
		// their years kept.
		this.rebuildYears();
	}
	
	/**
	 * Builds one ViewYear in doInBackground, then swaps it into the layout in onPostExecute on the
	 * UI thread. The constructor touches the progress bar, so the task must be created on the UI
	 * thread.
	 */
	private class RenderYearInBackgroundTask extends AsyncTask<Void, Void, Void> {
		private LoadingType loadingType;
		// Built in the background; it takes the place of the shown view in onPostExecute.
		private ViewYear view;
		
		public RenderYearInBackgroundTask(LoadingType type) {
			// The flag is raised at construction rather than when the task runs, so flings are
			// blocked from the moment a load is requested.
			if(type == LoadingType.RENDER_NEXT_YEAR) {
				isLoadingNextYear = true;
			}
			else if(type == LoadingType.RENDER_LAST_YEAR) {
				isLoadingLastYear = true;
			}
			else {
				isLoadingCurrentYear = true;
			}
			
			pbLoadingYear.setVisibility(View.VISIBLE);
			this.loadingType = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// currentYearCalendar is cloned when the task runs, so changes to it made after
			// construction are still picked up.
			if(loadingType == LoadingType.RENDER_NEXT_YEAR) {
				// Set and render the next year
				Calendar nYear = (Calendar) currentYearCalendar.clone();
				nYear.set(Calendar.YEAR, currentYearCalendar.get(Calendar.YEAR) + 1);
				
				view = new ViewYear(getApplicationContext());
				view.setYear(today, nYear, YearActivity.this);
			}
			else if(loadingType == LoadingType.RENDER_LAST_YEAR) {
				// Set and render the last year
				Calendar lYear = (Calendar) currentYearCalendar.clone();
				lYear.set(Calendar.YEAR, currentYearCalendar.get(Calendar.YEAR) - 1);
				
				view = new ViewYear(getApplicationContext());
				view.setYear(today, lYear, YearActivity.this);
			}
			else {
				// Set and render the current year
				view = new ViewYear(getApplicationContext());
				view.setYear(today, currentYearCalendar, YearActivity.this);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(loadingType == LoadingType.RENDER_NEXT_YEAR) {
				// Replaces any previous next-year view with the new one, which is added invisible.
				gestureInterpreter.removeView(nextYear);
				nextYear = view;
				nextYear.setVisibility(View.INVISIBLE);
				gestureInterpreter.addView(nextYear, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				isLoadingNextYear = false;
			}
			else if(loadingType == LoadingType.RENDER_LAST_YEAR) {
				gestureInterpreter.removeView(lastYear);
				lastYear = view;
				lastYear.setVisibility(View.INVISIBLE);
				gestureInterpreter.addView(lastYear, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				isLoadingLastYear = false;
			}
			else {
				// Unlike the side views, the current year is added visible.
				gestureInterpreter.removeView(currentYear);
				currentYear = view;
				gestureInterpreter.addView(currentYear, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	
				isLoadingCurrentYear = false;
			}
			
			// Hide the loading indicator
			if(! isLoadingLastYear && ! isLoadingNextYear && ! isLoadingCurrentYear) {
				pbLoadingYear.setVisibility(View.GONE);
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Animate the fling from right to left or left to right and change the calendars
	 * @param lr true to flip forward to the next year, false to flip back to the last year
	 */
	private void animateCalendarRightLeft(boolean lr) {
		// Set before the references rotate, so onFling ignores further gestures until
		// onAnimationEnd clears it.
		animationRunning = true;
		Animation anim;
		if(lr) {
			// Flips around the view's centre to the next year, then rotates the references: from
			// last Y-1, current Y, next Y+1 to last Y, current Y+1, next holding the old Y-1 view.
			anim = new FlipAnimaton(currentYear, nextYear, currentYear.getWidth()/2, currentYear.getHeight()/2, true);
			
			ViewYear tmpCalendar = lastYear;
			lastYear = currentYear;
			currentYear = nextYear;
			nextYear = tmpCalendar;
		}
		else {
			// Mirror of the forward case: from last Y-1, current Y, next Y+1 to next Y, current
			// Y-1, last holding the old Y+1 view.
			anim = new FlipAnimaton(currentYear, lastYear, currentYear.getWidth()/2, currentYear.getHeight()/2, false);
			
			ViewYear tmp = nextYear;
			nextYear = currentYear;
			currentYear = lastYear;
			lastYear = tmp;
		}
		anim.setAnimationListener(this);
		this.gestureInterpreter.startAnimation(anim);
	}

	@Override
	public void confChanged(ConfChanged whatHasChanged) {
		// Hiding appointments only redraws the existing views, while language, showing
		// appointments and first day of week rebuild all three around the shown year.
		switch(whatHasChanged) {
		case HIDE_APPOINTMENTS:
			currentYear.refreshView();
			lastYear.refreshView();
			nextYear.refreshView();
			break;
		case LANGUAGE:
		case SHOW_APPOINTMENTS:
		case FIRSTDAY:
			// The new first day of week goes onto today and the base calendar before the tasks
			// clone them.
			int firstDay = SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext());
			today.setFirstDayOfWeek(firstDay);
			currentYearCalendar = (Calendar) currentYear.getCurrentCalendar().clone();
			currentYearCalendar.setFirstDayOfWeek(firstDay);
			loadCalendars();
			break;
		default:
			break;
		
		}
	}

	@Override
	public void onNewEventAdded() {
		// Not used in this component
	}

	@Override
	public void onAutoChangeDayToggled(boolean enableAutoChangeDay) {
		if(enableAutoChangeDay) {
			// Turning the option on registers the receiver at once. Turning it off unregisters it
			// and ignores the exception thrown when it was not registered.
			registerReceiver(dayChangedBroadcastReceiver, DayChangedBroadcastReceiver.getIntentFilter());
		}
		else {
			try {
				unregisterReceiver(dayChangedBroadcastReceiver);
			}
			catch(IllegalArgumentException e) { /* Will be raised if receiver was not enabled */}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Should the receiver to auto change the date be enabled now?
		if(SharedPreferenceHelper.shouldAutoSwitchDay(getApplicationContext())) {
			// Registered on each resume and released in onPause, so day changes are handled only
			// while the activity is in front.
			registerReceiver(dayChangedBroadcastReceiver, DayChangedBroadcastReceiver.getIntentFilter());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Disable the broadcast notifier
		try {
			unregisterReceiver(dayChangedBroadcastReceiver);
		}
		catch(IllegalArgumentException e) { /* Will be raised if receiver was not enabled */}
	}

	@Override
	public void newDataLoaded() {
		// New data triggers the same full rebuild as a first-day-of-week change, keeping the year
		// now shown.
		int firstDay = SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext());
		today.setFirstDayOfWeek(firstDay);
		currentYearCalendar = (Calendar) currentYear.getCurrentCalendar().clone();
		currentYearCalendar.setFirstDayOfWeek(firstDay);
		loadCalendars();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Not used
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Not used
		
	}

}
