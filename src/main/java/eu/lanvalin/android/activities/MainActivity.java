/*
 * Shows a month calendar and four neighbouring calendars (one year back, one year ahead, one step
 * back, one step ahead), which swipes bring in with a cross-fade or a flip animation, and gates
 * use behind purchase, activation or trial checks. reInitAllCalendars is the central rebuild: it
 * inflates the layout again, finds all five views again, repositions them around a date and reruns
 * the licence check. It is called on create, on day change, on data or event changes and after
 * child activities return. A single animationRunning flag blocks new gestures until the running
 * transition's end callback has restored the five view references and refilled the neighbours.
 */
package eu.lanvalin.android.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.R;
import eu.lanvalin.android.animator.FlipAnimaton;
import eu.lanvalin.android.billing.BillingUpdateListener;
import eu.lanvalin.android.billing.NewBillingHelper;
import eu.lanvalin.android.classes.ConfChanged;
import eu.lanvalin.android.helper.ActivationHelper;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.DayChangedBroadcastReceiver;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.views.GestureInterpreter;
import eu.lanvalin.android.views.ViewCalendarThreeMonth;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends MenuActivity implements View.OnClickListener, OnCalendarClickedListener, GestureInterpreter.OnLanvalinGestureListener, Animation.AnimationListener, BillingUpdateListener {

	/**
	 * Result codes REQUEST_MENU and the literal 1 both lead to onNewEventAdded in
	 * onActivityResult.
	 */
	private static final int REQUEST_MENU = 2;
	private static final int START_DAY_ACTIVITY_FOR_DAY_REQUEST_CODE = 100;
	private static final int START_DAY_ACTIVITY_FOR_WEEK_REQUEST_CODE = 101;
	private static final int START_YEAR_ACTIVITY_REQUEST_CODE = 102;
	/**
	 * The key is shared by outgoing intents and returned results, and carries a serialized
	 * Calendar in both directions.
	 */
	public static final String INTENT_EXTRA_CURRENT_TIME = "intent_extra_month";
	/**
	 * A child activity returns this result code, together with INTENT_EXTRA_CURRENT_TIME, to make
	 * this screen jump to a new selection.
	 */
	public static final int EXCHANGE_CURRENT_SELECTED_TIME = 3;

	/**
	 * The long literals keep the product out of int range: 1000*60*60*24*30 = 2,592,000,000, which
	 * is above Integer.MAX_VALUE (2,147,483,647) and would overflow as int.
	 */
	private static final long THIRTY_DAYS_IN_MILLIS = 1000L * 60L * 60L * 24L * 30L;
	private static final long TEST_DURATION = THIRTY_DAYS_IN_MILLIS;

	private ViewCalendarThreeMonth calendarMain;
	private ViewCalendarThreeMonth calendarLastYear;
	private ViewCalendarThreeMonth calendarNextYear;
	private ViewCalendarThreeMonth calendarLastThreeMonths;
	private ViewCalendarThreeMonth calendarNextThreeMonths;

	private Animator fadeIn;
	private Animator fadeOut;
	/**
	 * Set when a fade or flip starts and cleared in its end callback; onFling ignores every
	 * gesture while it is true.
	 */
	private boolean animationRunning = false;

	/**
	 * Built in setup and passed as the first argument to every setMonths and updateCalendar call.
	 */
	private Calendar today;

	/**
	 * Kept so that onBillingUpdate can dismiss the dialog if a purchase arrives while it is
	 * showing.
	 */
	private AlertDialog noActivationDialog;

	SharedPreferences prefs;

	private GestureInterpreter gestureInterpreter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing null makes setup position the main calendar on today.
		reInitAllCalendars(null);

	}

	public void initViews() {
		// Replacing the content view discards the old hierarchy, so every view field below must be
		// looked up again; references kept from before would point at detached views.
		setContentView(R.layout.activity_main);

		gestureInterpreter = (GestureInterpreter) findViewById(R.id.gesture_interpreter);
		gestureInterpreter.setOnLanvalinGestureListener(this, false);

		calendarMain = (ViewCalendarThreeMonth) findViewById(R.id.calendar_main);
		calendarLastYear = (ViewCalendarThreeMonth) findViewById(R.id.calendar_last_year);
		calendarNextYear = (ViewCalendarThreeMonth) findViewById(R.id.calendar_next_year);
		calendarLastThreeMonths = (ViewCalendarThreeMonth) findViewById(R.id.calendar_last_three_months);
		calendarNextThreeMonths = (ViewCalendarThreeMonth) findViewById(R.id.calendar_next_three_months);

		btnToday = findViewById(R.id.btn_home);
		btnToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both arguments are today, so the main calendar returns to the current month; the
				// neighbours are then derived from it again.
				calendarMain.updateCalendar(today, today);
				buildNextCalendars();
			}
		});
	}

	public void setup(Calendar date) {
		// Both animators are loaded once per rebuild and reused by every fade; animateCalendar
		// retargets them each time.
		fadeIn = AnimatorInflater.loadAnimator(getApplicationContext(), android.R.animator.fade_in);
		fadeOut = AnimatorInflater.loadAnimator(getApplicationContext(), android.R.animator.fade_out);

		today = BaseApplication.getInstance().getNewCalendar();
		CalendarsHelper.setCalendarToZero(today);
		// The first-day-of-week preference is applied here and to an incoming date, so every
		// calendar handed to the views uses the same week start.
		today.setFirstDayOfWeek(SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext()));

		// Now when everything is set, we can setup the calendars.

		if (date != null) {
			date.setFirstDayOfWeek(SharedPreferenceHelper.getFirstDayOfWeek(getApplicationContext()));
			// The view receives date before its day-of-month is forced to 1 below; only the
			// add-event date is set to the first of the month.
			calendarMain.setMonths(today, date, this);
			CalendarsHelper.setCalendarToZero(date);
			date.set(Calendar.DATE, 1);
			BaseApplication.getInstance().setDateForAddNewEvent(date);
		} else {
			calendarMain.setMonths(today, today, this);
		}

		// Must run after calendarMain.setMonths, because the neighbours are derived from the main
		// calendar's current value.
		initCalendars();
		// Runs on every rebuild, so the activation dialogs can appear again after any
		// reInitAllCalendars call.
		checkAppStatus();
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
	 * Without the full version, billing is queried with this activity as listener, and
	 * onBillingUpdate reacts to the answer. With the full version but no activation, the user is
	 * first offered a trial; once in demo mode, only expiry triggers a dialog. An activated full
	 * version passes with no dialog.
	 */
	private void checkAppStatus() {
		boolean isActivated = ActivationHelper.isActivated(getApplicationContext());
		if (!ActivationHelper.isFullversion(getApplicationContext())) {
			NewBillingHelper.getInstance(BaseApplication.getInstance(), this);
		} else if( !isActivated ) {
			// The full version wasn't activated
			if( ! ActivationHelper.isDemo(getApplicationContext())) {
				// The user wasn't asked so far, if he wants to run the app as a trial
				showNotActivatedDialog();
				// Otherwise he is running in demo mode. The application is valid only for a limited time.
			} else if( isTestPeriodExpired()) {
				showTestPeriodExpired();
			}
		}
	}

	private boolean isTestPeriodExpired() {

		// If the package lookup fails, installTime stays -1, so expiry falls at TEST_DURATION - 1
		// ms after the epoch and the trial counts as expired.
		long installTime = -1;
		try {
		    installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
		}

		Date currentDate = new Date(System.currentTimeMillis());
		Date expireDate = new Date(installTime + TEST_DURATION);
		// For an install at time T, this returns true only once the clock is strictly past T +
		// 2,592,000,000 ms.
		return currentDate.after(expireDate);
	}

	/**
	 * Called after the main calendar has changed. It stores the first day of the shown month as
	 * the default date for a new event, and shows the today button only when today lies outside
	 * the window from two months before to two months after the main calendar.
	 */
	private void onMainCalendarChanged() {
		Calendar currentMonth = (Calendar) calendarMain.getCurrentCalendar().clone();

		Calendar currentMonthMinusTwo = (Calendar) currentMonth.clone();
		// A lenient Calendar rolls an out-of-range month into the year, so January (0) - 2 becomes
		// November of the previous year.
		currentMonthMinusTwo.set(Calendar.MONTH, currentMonthMinusTwo.get(Calendar.MONTH) - 2);
		Calendar currentMonthPlusTwo = (Calendar) currentMonth.clone();
		currentMonthPlusTwo.set(Calendar.MONTH, currentMonthPlusTwo.get(Calendar.MONTH) + 2);

		// Set this month as current selection to add a new event
		CalendarsHelper.setCalendarToZero(currentMonth);
		currentMonth.set(Calendar.DATE, 1);
		BaseApplication.getInstance().setDateForAddNewEvent(currentMonth);

		// This month is visible -> we can hide the "today" button
		if(today.getTimeInMillis() > currentMonthMinusTwo.getTimeInMillis() && today.getTimeInMillis() < currentMonthPlusTwo.getTimeInMillis()) {
			hideTodayButton();
		} else {
			showTodayButton();
		}
	}

	/**
	 * Used on a fresh layout: setMonths also registers this activity as listener, whereas
	 * buildNextCalendars only calls updateCalendar on views that are already set up.
	 */
	private void initCalendars() {
		Calendar currentMonth = (Calendar) calendarMain.getCurrentCalendar().clone();
		Calendar nextYear = (Calendar) currentMonth.clone();
		Calendar lastYear = (Calendar) currentMonth.clone();
		Calendar nextThreeMonths = (Calendar) currentMonth.clone();
		Calendar lastThreeMonths = (Calendar) currentMonth.clone();

		setupOtherCalendars(nextYear, lastYear, nextThreeMonths, lastThreeMonths);

		calendarLastYear.setMonths(today, lastYear, this);
		calendarNextYear.setMonths(today, nextYear, this);
		calendarNextThreeMonths.setMonths(today, nextThreeMonths, this);
		calendarLastThreeMonths.setMonths(today, lastThreeMonths, this);

		// Only the main calendar stays visible; a neighbour becomes visible only when a gesture
		// brings it in.
		hideOtherCalendars();
	}

	private void hideOtherCalendars() {
		calendarLastYear.setVisibility(View.INVISIBLE);
		calendarNextYear.setVisibility(View.INVISIBLE);
		calendarNextThreeMonths.setVisibility(View.INVISIBLE);
		calendarLastThreeMonths.setVisibility(View.INVISIBLE);
	}

	private void buildNextCalendars() {
		Calendar currentMain = (Calendar) calendarMain.getCurrentCalendar().clone();
		Calendar nextYear = (Calendar) currentMain.clone();
		Calendar lastYear = (Calendar) currentMain.clone();
		Calendar nextMonth = (Calendar) currentMain.clone();
		Calendar lastMonth = (Calendar) currentMain.clone();

		setupOtherCalendars(nextYear, lastYear, nextMonth, lastMonth);

		calendarLastYear.updateCalendar(today, lastYear);
		calendarNextYear.updateCalendar(today, nextYear);
		calendarNextThreeMonths.updateCalendar(today, nextMonth);
		calendarLastThreeMonths.updateCalendar(today, lastMonth);

		hideOtherCalendars();
	}

	/**
	 * Shifts the clones in place, by one year or one month each. With March of year Y as main:
	 * last year is March Y-1, next year March Y+1, and the month neighbours are February and
	 * April.
	 */
	private void setupOtherCalendars(Calendar nextYear, Calendar lastYear, Calendar nextMonth, Calendar lastMonth) {
		lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR) - 1);
		nextYear.set(Calendar.YEAR, nextYear.get(Calendar.YEAR) + 1);
		nextMonth.set(Calendar.MONTH, nextMonth.get(Calendar.MONTH) + 1);
		lastMonth.set(Calendar.MONTH, lastMonth.get(Calendar.MONTH) - 1);
	}

	/**
	 * Cross-fades the new calendarMain in and the outgoing view out. The end callback puts the old
	 * view back at the origin, brings the main view to the front, refills all four neighbours from
	 * the new main and shows only the main view, then clears the lock.
	 */
	private void animateCalendar(final ViewCalendarThreeMonth calendarToAnimate, float deltaX, float deltaY) {

		animationRunning = true;

		// onFling has already reassigned calendarMain to the incoming view, so the fade-in targets
		// the calendar being revealed.
		fadeIn.setTarget(calendarMain);
		fadeOut.setTarget(calendarToAnimate);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(fadeIn, fadeOut);
		set.setDuration(getResources().getInteger(R.integer.fade_in_fade_out_animation_duration));
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				calendarToAnimate.setX(0);
				calendarToAnimate.setY(0);
				calendarMain.bringToFront();
				buildNextCalendars();
				setNextCalendarVisibility(calendarMain);
				onMainCalendarChanged();

				animationRunning = false;

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}

	/**
	 * Rotates the three year views. Forward, the old main becomes last year, next year becomes
	 * main, and the old last-year view takes the next-year slot until onAnimationEnd refills it;
	 * backward mirrors this. calendarMain is swapped at once, so onMainCalendarChanged already
	 * sees the new year before the flip ends.
	 */
	private void animateCalendarRightLeft(boolean rightLeft) {
		animationRunning = true;

		FlipAnimaton animaton;
		if (rightLeft) {
			animaton = new FlipAnimaton(calendarMain, calendarNextYear, calendarMain.getWidth() / 2, calendarMain.getHeight() / 2, true);

			ViewCalendarThreeMonth temp = calendarLastYear;
			calendarLastYear = calendarMain;
			calendarMain = calendarNextYear;
			calendarNextYear = temp;
		} else {
			animaton = new FlipAnimaton(calendarMain, calendarLastYear, calendarMain.getWidth() / 2, calendarMain.getHeight() / 2, false);

			ViewCalendarThreeMonth temp = calendarNextYear;
			calendarNextYear = calendarMain;
			calendarMain = calendarLastYear;
			calendarLastYear = temp;
		}

		animaton.setAnimationListener(this);
		gestureInterpreter.startAnimation(animaton);

		onMainCalendarChanged();
	}

	/**
	 * Looks only at the ViewCalendarThreeMonth children of the gesture view: the given view and
	 * the main view become visible, all others invisible, and visibility is set only when it
	 * differs.
	 */
	private void setNextCalendarVisibility(ViewCalendarThreeMonth subCalendar) {
		for( int i = 0; i < gestureInterpreter.getChildCount(); i++) {
			View v = gestureInterpreter.getChildAt(i);
			if( v instanceof ViewCalendarThreeMonth) {
				if( v.equals(subCalendar) || v.equals(calendarMain)) {
					if( v.getVisibility() != View.VISIBLE) {
						v.setVisibility(View.VISIBLE);
					}
				} else if( v.getVisibility() != View.INVISIBLE){
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onWipe(GestureInterpreter.FlingDirection wipeDirection) {
		onFling(wipeDirection);
	}

	@Override
	public void onFling(GestureInterpreter.FlingDirection flingDirection) {

		// Gestures that arrive during a transition are dropped, not queued.
		if( !animationRunning) {

			int deltaX = 0;
			int deltaY = 0;
			ViewCalendarThreeMonth subCalendar = null;
			ViewCalendarThreeMonth oldCalendar = calendarMain;
			Point screenSize = BaseApplication.getInstance().getScreenSize();

			switch (flingDirection) {
				case TOP:
					deltaY = -screenSize.y;
					subCalendar = calendarNextThreeMonths;
					// The old main takes over the slot the incoming view leaves, so the five
					// fields still hold five distinct views; buildNextCalendars later refills that
					// slot relative to the new main.
					calendarNextThreeMonths = calendarMain;
					break;
				case BOTTOM:
					deltaY = screenSize.y;
					subCalendar = calendarLastThreeMonths;
					calendarLastThreeMonths = calendarMain;
					break;
				case LEFT:
					deltaY = 0;
					deltaX = 0;
					// Horizontal flings go through the flip path and leave subCalendar null, so
					// the fade block below is skipped.
					animateCalendarRightLeft(true);
					break;
				case RIGHT:
					deltaY = 0;
					deltaX = 0;
					animateCalendarRightLeft(false);
					break;
			}
			if (subCalendar != null) {
				// The incoming view is made visible before it becomes main and before the fade
				// starts, so it is on screen when the fade-in begins.
				setNextCalendarVisibility(subCalendar);
				calendarMain = subCalendar;
				animateCalendar(oldCalendar, deltaX, deltaY);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onMonthClicked(Calendar month) {
		Intent intent = new Intent(this, YearActivity.class);
		intent.putExtra(INTENT_EXTRA_CURRENT_TIME, month);

		startActivityForResult(intent, START_YEAR_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onDayClicked(Calendar day) {
		Intent intent = new Intent(this, DayActivity.class);
		intent.putExtra(INTENT_EXTRA_CURRENT_TIME, day);
		intent.putExtra("weekOrDay", "day");
		startActivityForResult(intent, START_DAY_ACTIVITY_FOR_DAY_REQUEST_CODE);
	}

	@Override
	public void onCalenderWeekClicked(Calendar calendar) {
		// Moves the tapped date to the first day of its week, according to the calendar's own week
		// start, before opening the week view.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		Intent intent = new Intent(this, DayActivity.class);
		intent.putExtra(INTENT_EXTRA_CURRENT_TIME, calendar);
		intent.putExtra("weekOrDay", "week");
		startActivityForResult(intent, START_DAY_ACTIVITY_FOR_WEEK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checks run in this order: the menu and code 1 always reload, whatever the result; then
		// any RESULT_OK jumps back to today; then the three child screens may send back a new
		// selection. Their other result codes do nothing, and every remaining request rebuilds on
		// today.
		if (requestCode == REQUEST_MENU || requestCode == 1) {
			onNewEventAdded();
		} else if( resultCode == RESULT_OK) {
			calendarMain.updateCalendar(today, today);
			buildNextCalendars();
		} else if (requestCode == START_YEAR_ACTIVITY_REQUEST_CODE || requestCode == START_DAY_ACTIVITY_FOR_DAY_REQUEST_CODE || requestCode == START_DAY_ACTIVITY_FOR_WEEK_REQUEST_CODE) {
			if (resultCode == EXCHANGE_CURRENT_SELECTED_TIME && data.hasExtra(INTENT_EXTRA_CURRENT_TIME)) {
				Calendar newCalendar = (Calendar) data.getSerializableExtra(INTENT_EXTRA_CURRENT_TIME);
				if (newCalendar != null) {
					reInitAllCalendars(newCalendar);
				}
			}
		} else {
			reInitAllCalendars(today);
		}
	}

	@Override
	public void onHomeClicked() {
		// Builds the first day of the current month from a fresh calendar, sets it as the
		// add-event date and moves the main view there.
		Calendar calendar = (Calendar) BaseApplication.getInstance().getNewCalendar();
		CalendarsHelper.setCalendarToZero(calendar);
		calendar.set(Calendar.DATE, 1);
		BaseApplication.getInstance().setDateForAddNewEvent(calendar);

		calendarMain.updateCalendar(today, calendar);
		buildNextCalendars();
	}

	@Override
	public void onCalendarChanged() {
		rebuildAllCalendars();
	}

	/**
	 * Refreshes all five views in place, each keeping its own current month, without changing the
	 * layout or the selection.
	 */
	private void rebuildAllCalendars() {
		calendarMain.updateCalendar(today, calendarMain.getCurrentCalendar());
		calendarNextYear.updateCalendar(today, calendarNextYear.getCurrentCalendar());
		calendarLastYear.updateCalendar(today, calendarLastYear.getCurrentCalendar());
		calendarNextThreeMonths.updateCalendar(today, calendarNextThreeMonths.getCurrentCalendar());
		calendarLastThreeMonths.updateCalendar(today, calendarLastThreeMonths.getCurrentCalendar());
	}

	@Override
	public void confChanged(ConfChanged whatChanged) {
		// The clone is taken before any rebuild, because reInitAllCalendars replaces calendarMain.
		Calendar currentSelection = (Calendar) calendarMain.getCurrentCalendar().clone();

		switch (whatChanged) {
			case SHOW_APPOINTMENTS:
				calendarMain.updateCalendar(today, calendarMain.getCurrentCalendar());
				buildNextCalendars();
				break;
			// A new week start or language needs a full rebuild, which keeps the current
			// selection; HIDE_APPOINTMENTS only redraws the existing views.
			case FIRSTDAY:
			case LANGUAGE:
				reInitAllCalendars(currentSelection);
				break;
			case HIDE_APPOINTMENTS:
				calendarMain.refreshView();
				calendarLastYear.refreshView();
				calendarNextYear.refreshView();
				calendarNextThreeMonths.refreshView();
				calendarLastThreeMonths.refreshView();
		}
	}

	/**
	 * Handles toggle button to change to day automatically or not
	 * Registers or unregisters broadcast receiver and handles it.
	 * Broadcast Receiver is needed to get updates
	 * @param autoChangeDay means: whether calendar should update at every day or not
	 */
	@Override
	public void onAutoChangeDayToggled(boolean autoChangeDay) {
		if (autoChangeDay) {
			this.registerReceiver(dayChangedReceiver, DayChangedBroadcastReceiver.getIntentFilter());
			return;
		}
		else {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, which happens when the toggle is switched off without having been on.
			try{this.unregisterReceiver(dayChangedReceiver);} catch(IllegalArgumentException ignore){}
		}
	}

	/**
	 * The views must exist before setup, which reads and configures them.
	 */
	public void reInitAllCalendars(Calendar date) {
		initViews();
		setup(date);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Only flip animations are handled here. The year slot that received the old outer view is
	 * refilled one year from the new main, and both month neighbours are derived again from it;
	 * hiding them and clearing the lock ends the transition.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation instanceof FlipAnimaton) {
			FlipAnimaton flipA = (FlipAnimaton) animation;

			Calendar currentOne =  (Calendar) calendarMain.getCurrentCalendar().clone();

			if (flipA.isForward()) {
				Calendar nextYearOne = (Calendar) currentOne.clone();
				nextYearOne.set(Calendar.YEAR, nextYearOne.get(Calendar.YEAR) + 1);
				calendarNextYear.updateCalendar(today, nextYearOne);
				calendarNextYear.setVisibility(View.INVISIBLE);
			} else {
				Calendar lastYearOne = (Calendar) currentOne.clone();
				lastYearOne.set(Calendar.YEAR, lastYearOne.get(Calendar.YEAR) - 1);
				calendarLastYear.updateCalendar(today, lastYearOne);
				calendarLastYear.setVisibility(View.INVISIBLE);
			}

			Calendar nextMonth = (Calendar) currentOne.clone();
			nextMonth.set(Calendar.MONTH, nextMonth.get(Calendar.MONTH) + 1);
			Calendar lastMonth = (Calendar) currentOne.clone();
			lastMonth.set(Calendar.MONTH, lastMonth.get(Calendar.MONTH) - 1);
			calendarNextThreeMonths.updateCalendar(today, nextMonth);
			calendarNextThreeMonths.setVisibility(View.INVISIBLE);
			calendarLastThreeMonths.updateCalendar(today, lastMonth);
			calendarLastThreeMonths.setVisibility(View.INVISIBLE);
			animationRunning = false;
		}
	}


	// region -------- Dialogs --------

	public void showNotActivatedDialog() {
		// Choosing the trial sets demo mode and rebuilds, so the next checkAppStatus checks trial
		// expiry instead of showing this dialog again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.noActivationDialogTitle));
		builder.setMessage(getResources().getString(R.string.noActivationDialogMessage));
		builder.setNeutralButton(getResources().getString(R.string.noActivationDialogButtonTrial), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				ActivationHelper.setIsDemo(getApplicationContext(), true);
				reInitAllCalendars(null);
			}
		});

		buildActivationButton(builder);

		buildOnCancelListener(builder);
		noActivationDialog = builder.create();
		noActivationDialog.show();
	}

	public void showAlreadyPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.alreadyPurchasedTitle));
		builder.setMessage(getResources().getString(R.string.alreadyPurchasedMessage));
		builder.setNeutralButton(getResources().getString(R.string.alreadyPurchasedButtonTitle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				// The purchase is confirmed by restarting through SplashActivity, which replaces
				// this activity.
				Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
				finish();
				startActivity(restartIntent);
			}
		});

		builder.create().show();
	}

	private void buildActivationButton(AlertDialog.Builder builder) {
		builder.setPositiveButton(getResources().getString(R.string.noActivationDialogButtonActivate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				Intent settingsIntent = new Intent(getApplicationContext(), ActivationActivity.class);
				startActivity(settingsIntent);
				finish();
			}
		});
	}

	private void showTestPeriodExpired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.noActivationDialogTitle));
		builder.setMessage(getResources().getString(R.string.testPeriodExpiredDialogMessage));

		buildActivationButton(builder);

		buildOnCancelListener(builder);

		builder.create().show();
	}

	/**
	 * Cancelling an activation dialog finishes the activity, so a dialog dismissed with Back does
	 * not leave the calendar usable.
	 */
	private void buildOnCancelListener(AlertDialog.Builder builder) {
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	// endregion

	//region ---------- Lifecycle ---------


	@Override
	protected void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause keeps the receiver active only while the
		// activity is in the foreground.
		if (SharedPreferenceHelper.shouldAutoSwitchDay(this.getApplicationContext())) {
			this.registerReceiver(dayChangedReceiver, DayChangedBroadcastReceiver.getIntentFilter());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver may not be registered when the preference is off, so the exception is
		// ignored.
		try{this.unregisterReceiver(dayChangedReceiver);} catch(IllegalArgumentException ignore){}
	}

	//endregion


	//region ---------- [boilerplate] Broadcast Receiver ---------------------------------------------

	private DayChangedBroadcastReceiver dayChangedReceiver = new DayChangedBroadcastReceiver() {
		@Override
		public void onDayChanged() {
			// Rebuilding with null positions the main calendar on the new current day.
			MainActivity.this.reInitAllCalendars(null);
			Log.d("UpdateTime", "update called in main");
		}
	};

	//endregion [boilerplate]

	/**
	 * Will be called by the activity when new data is loaded and the main calendar and the others
	 * has to be updated
  	 */
	@Override
	public void newDataLoaded() {
		// The selection is cloned before reInitAllCalendars replaces calendarMain, so the rebuild
		// keeps the same month.
		reInitAllCalendars((Calendar) calendarMain.getCurrentCalendar().clone());
	}

	@Override
	public void onNewEventAdded() {
		reInitAllCalendars((Calendar) calendarMain.getCurrentCalendar().clone());
	}

	@Override
	public void onBillingUpdate() {
		// Without an in-app purchase, an expired trial gets the expiry dialog and any other case
		// gets the activation offer. With one, the purchase is stored, any open activation dialog
		// is closed and the user is sent to restart.
		if( !ActivationHelper.isActivatedByInAppPurchase(getApplicationContext())) {
			// the application wasn't activated by in app purchase. We have to check, why
			if (isTestPeriodExpired()) {
				// The user is testing the application and the trial period is expired. He has to pay
				showTestPeriodExpired();
			} else {
				showNotActivatedDialog();
			}
		} else {
			// The application was activated by in app purchase
			// Register the activation
			ActivationHelper.setActivatedByInAppPurchase(getApplicationContext(), true);
			// If the "noActivation" dialog is showing => hide it
			if (noActivationDialog != null && noActivationDialog.isShowing()){
				noActivationDialog.dismiss();
			}
			// show a dialog and inform the user
			showAlreadyPurchaseDialog();
		}
	}

}
