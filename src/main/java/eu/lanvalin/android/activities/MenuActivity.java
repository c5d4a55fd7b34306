/*
 * Abstract base activity that wraps whatever layout a subclass sets with a left sliding menu and
 * handles that menu's entries. Each setContentView overload calls init after the layout is in
 * place, so init can attach the menu and look up the menu and toolbar views by id. Menu clicks
 * arrive in onSlidingMenuClicked, which opens activities or web pages or shows dialogs and then
 * closes the menu. Dialog choices are stored through SharedPreferenceHelper and passed to the
 * subclass through confChanged, onCalendarChanged and onAutoChangeDayToggled. Subclasses assign
 * btnToday before calling showTodayButton or hideTodayButton.
 */
package eu.lanvalin.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.CalendarPhone;
import eu.lanvalin.android.R;
import eu.lanvalin.android.animator.TodayButtonAnimator;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.classes.ConfChanged;
import eu.lanvalin.android.classes.EventsForStartUpLoadingTask;
import eu.lanvalin.android.helper.ActivationHelper;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;
import eu.lanvalin.android.interfaces.NewDataLoaded;
import eu.lanvalin.android.views.View_Menu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class MenuActivity extends FragmentActivity
		implements View_Menu.OnSlidingMenuClickedListener, NewDataLoaded{

	/**
	 * Tags passed to createCustomDialogView so it knows which stored setting decides the row that
	 * shows its check mark.
	 */
	private static final int DIALOG_LANG = 1;
	private static final int DIALOG_FIRSTDAY = 2;
	private static final int DIALOG_COUNTRY = 3;

	/**
	 * Created in init, so it stays null until a setContentView overload has run.
	 */
	private SlidingMenu slidingMenu;
	private View_Menu slidingMenuContent;
	
	private Button menuBtnToday;
	private TextView tvShowAppoinments;
	private ImageView ivLogo;

	private AlertDialog firstDayOfWeekDialog;
	/**
	 * Holds the language dialog or the country dialog, whichever was built last; the row handlers
	 * of both dialogs cancel the dialog stored here.
	 */
	private AlertDialog langDialog;

	/**
	 * Set by subclasses; it is handed unchanged to the animator in showTodayButton and
	 * hideTodayButton.
	 */
	protected  View btnToday;

	private TodayButtonAnimator todayButtonAnimator = new TodayButtonAnimator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set here in onCreate, before any content view exists; init adds the
		// menu later.
		Window window = getWindow();

		if (window != null) {
			// Dont let Android to turn off the display
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Full screen
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			View view2 = window.getDecorView();

			// Dim the system bars
			if (view2 != null)
				view2.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// init runs after super so that findViewById sees the new layout; calling setContentView a
		// second time builds and attaches a second sliding menu.
		super.setContentView(view, params);
		init();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		init();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		BaseApplication.getInstance().checkActiveCalendars();

		slidingMenuContent = new View_Menu(this);
		slidingMenuContent.setOnSlidingMenuClickedListener(this);

		slidingMenu = new SlidingMenu(this);

		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setFadeDegree(.25f);
		slidingMenu.setShadowWidthRes(R.dimen.menu_shadow);
		slidingMenu.setShadowDrawable(R.drawable.shadow3);
		// SLIDING_CONTENT wraps the activity's content view, which is why init has to run after
		// the layout is set.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(slidingMenuContent);

		menuBtnToday = (Button) findViewById(R.id.menu_btn_today);
		tvShowAppoinments = (TextView) findViewById(R.id.menu_tv_show_appointment);
		// The label is set from the stored flag, so it reads "hide" while appointments are shown
		// and "show" while they are hidden.
		setTextOfShowAppoinmentsField(SharedPreferenceHelper.isShowAppoinmentsActivated(this));

		ivLogo = (ImageView) findViewById(R.id.menu_iv_logo);
		String logo = ActivationHelper.getLogo(getApplicationContext());
		// A null or empty logo path falls back to the splash drawable.
		if (logo != null && logo.length() > 0) {
			setLogo(logo);
		} else {
			noLogo();
		}

		menuBtnToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subclass handles the jump to today first, and then the menu is closed.
				onHomeClicked();
				slidingMenu.toggle(true);
			}
		});

		// The behind offset is the part of the content that stays visible while the menu is open.
		// With a 1080 px screen and a 300 px addon, 780 px of content stay visible and the menu is
		// 300 px wide.
		int menuWidth = (int) (BaseApplication.getInstance().getScreenSize().x - getResources()
				.getDimension(R.dimen.hidden_menu_width_addon));

		slidingMenu.setBehindOffset(menuWidth);

		// activity specific
		View b = findViewById(R.id.btn_menu);
		// Only some layouts have a menu button, so the lookup can return null.
		if (b != null) {
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slidingMenu.toggle(true);
				}
			});
		}

		RelativeLayout newAppointment = (RelativeLayout) findViewById(R.id.btn_newAppointment);
		RelativeLayout search = (RelativeLayout) findViewById(R.id.btn_search);
		if (search != null) {
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Search and new appointment both show the no-calendar dialog instead of
					// opening their activity while no calendar is selected.
					if (CalendarsHelper.hasNoCalendars()) {
						showNoCalenderSpecifiedDialog();
					} else {
						Intent i = new Intent(getApplicationContext(),
								SearchActivity.class);
						startActivity(i);
					}
				}
			});
		}

		if (newAppointment != null) {
			newAppointment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CalendarsHelper.hasNoCalendars()) {
						showNoCalenderSpecifiedDialog();
					} else {
						Intent i = new Intent(getApplicationContext(),
								NewEventActivity.class);
						// Request code 1; the result is not handled in this class.
						startActivityForResult(i, 1);
					}
				}
			});
		}

		// Only the presence of the "noCal" extra matters; its value is ignored.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("noCal")) {
			showNoCalenderSpecifiedDialog();
		}

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			TextView tvAge = (TextView) findViewById(R.id.menu_tv_item6);

			// Builds a label such as "<version label> 3.2 (42)" from the package's version name
			// and code; if the package lookup fails, the entry keeps its text from the layout.
			String versionName = getString(R.string.version) + " "
					+ info.versionName + " ("
					+ info.versionCode + ")";
			tvAge.setText(versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The vacation entry and its divider show only for the country "germany"; any other stored
		// value, including null, hides them.
		if (!"germany".equals(SharedPreferenceHelper.getCountry(getApplicationContext()))) {
			findViewById(R.id.menu_tv_item3).setVisibility(View.GONE);
			findViewById(R.id.View01).setVisibility(View.GONE);
		} else {
			findViewById(R.id.menu_tv_item3).setVisibility(View.VISIBLE);
			findViewById(R.id.View01).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSlidingMenuClicked(int id) {
		// Dispatches on the id of the clicked menu view. Both menu_tv_item1 and llMenuItems open
		// the activation screen. Whatever id arrives, including an unknown one, the menu is closed
		// at the end.
		if (id == R.id.menu_tv_item1) {
			Intent activationIntent = new Intent(this, ActivationActivity.class);
			startActivity(activationIntent);
		} else if (id == R.id.llMenuItems) {
			Intent activationIntent = new Intent(this, ActivationActivity.class);
			startActivity(activationIntent);
		} else if (id == R.id.menu_tv_item2) {
			ShowCalendarDialog();
		} else if (id == R.id.menu_tv_item3) {
			startActivity(new Intent(this, VacationActivity.class));
		} else if (id == R.id.menu_tv_item4) {
			ShowImprint();
		} else if (id == R.id.menu_item_help) {
			ShowFaq();
		} else if (id == R.id.menu_tv_item6) {
			// version entry, nothing to open
		} else if (id == R.id.menu_tv_item7) {
			ShowFirstDayOfWeekDialog();
		} else if (id == R.id.menu_tv_item8) {
			ShowLanguageDialog();
		} else if (id == R.id.menu_tv_show_appointment) {
			showAppointments();
		} else if (id == R.id.menu_tv_item_country) {
			showCountryDialog();
		} else if (id == R.id.menu_tv_auto_scroll_day) {
			showToggleAutoDayDialog();
		}

		slidingMenu.toggle(true);
	}

	private void showAppointments() {
		// Flips the stored flag. The label is set to the new state, and the subclass gets
		// SHOW_APPOINTMENTS when appointments were hidden before, otherwise HIDE_APPOINTMENTS.
		boolean showAppointments = SharedPreferenceHelper
				.isShowAppoinmentsActivated(this);
		setTextOfShowAppoinmentsField(!showAppointments);
		SharedPreferenceHelper.setShowAppointmentActivated(this, !showAppointments);

		if (!showAppointments) {
			confChanged(ConfChanged.SHOW_APPOINTMENTS);
		} else {
			confChanged(ConfChanged.HIDE_APPOINTMENTS);
		}
	}

	/**
	 * The label names the action the next click will perform: false gives the "show" text and true
	 * gives the "hide" text.
	 */
	public void setTextOfShowAppoinmentsField(boolean showAppoinments) {
		if(tvShowAppoinments != null) {
			if(!showAppoinments) {
				tvShowAppoinments.setText(R.string.menu_show_appointment);
			} else {
				tvShowAppoinments.setText(R.string.menu_hide_appointment);
			}
		}
	}

	private void ShowFirstDayOfWeekDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View.OnClickListener myhandler = new View.OnClickListener() {
			public void onClick(View v) {

				// Row ids are array positions set in createCustomDialogView, so
				// FirstDayOfWeekArray must list Sunday first and Monday second; other ids leave
				// the dialog open.
				if (v.getId() == 0) {
					SharedPreferenceHelper.setFirstDayOfWeek(getApplicationContext(), Calendar.SUNDAY);
					setFirstDayOfWeek();
					firstDayOfWeekDialog.cancel();
				} else if (v.getId() == 1) {
					SharedPreferenceHelper.setFirstDayOfWeek(getApplicationContext(), Calendar.MONDAY);
					setFirstDayOfWeek();
					firstDayOfWeekDialog.cancel();
				}
			}
		};

		builder.setView((LinearLayout) createCustomDialogView(
				getResources().getStringArray(R.array.FirstDayOfWeekArray),
				myhandler, DIALOG_FIRSTDAY));

		builder.setTitle(R.string.FirstDayOfWeekDialog);

		firstDayOfWeekDialog = builder.create();
		firstDayOfWeekDialog.show();
	}

	private void ShowLanguageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View.OnClickListener myhandler = new View.OnClickListener() {
			public void onClick(View v) {
				// Row 0 stores Locale.GERMANY. Row 1 stores Locale.US but applies Locale.ENGLISH
				// to the resources; createCustomDialogView only checks for the "en" part of the
				// stored value.
				if (v.getId() == 0) {
					SharedPreferenceHelper.setLanguage(getApplicationContext(),
							Locale.GERMANY);
					setLocale(Locale.GERMANY);
					langDialog.cancel();
				} else if (v.getId() == 1) {
					SharedPreferenceHelper.setLanguage(getApplicationContext(),
							Locale.US);
					setLocale(Locale.ENGLISH);
					langDialog.cancel();
				}
			}
		};

		builder.setView((LinearLayout) createCustomDialogView(
				getResources().getStringArray(R.array.languageArray), myhandler,
				DIALOG_LANG));
		builder.setTitle(R.string.language);
		langDialog = builder.create();
		langDialog.show();
	}

	private void showCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View.OnClickListener myhandler = new View.OnClickListener() {
			public void onClick(View v) {
				// Rows 0, 1 and 2 map to "germany", "uk" and "us", in the order of countryArray.
				if (v.getId() == 0) {
					SharedPreferenceHelper.setCountry(getApplicationContext(),
							"germany");
					langDialog.cancel();
				} else if (v.getId() == 1) {
					SharedPreferenceHelper.setCountry(getApplicationContext(), "uk");
					langDialog.cancel();
				} else if (v.getId() == 2) {
					SharedPreferenceHelper.setCountry(getApplicationContext(), "us");
					langDialog.cancel();
				}
				// Runs on every row click, including one with an unknown id, and reloads events
				// for whatever country is now stored.
				setCountry();
			}
		};

		builder.setView((LinearLayout) createCustomDialogView(
				getResources().getStringArray(R.array.countryArray), myhandler,
				DIALOG_COUNTRY));
		builder.setTitle(R.string.menu_country);
		langDialog = builder.create();
		langDialog.show();
	}

	private void ShowCalendarDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources()
				.getString(R.string.calendarDialogTitle));

		// A vertical list of one row per visible calendar; it goes inside the scroll view only
		// when at least one calendar exists.
		final LinearLayout ll = new LinearLayout(this);

		ScrollView sv = new ScrollView(this);

		CheckBox syncVacationCheckBox = new CheckBox(this);
		syncVacationCheckBox.setChecked(true);

		ll.setOrientation(LinearLayout.VERTICAL);
		List<String> calTitles = new ArrayList<>();
		List<String> calIds = new ArrayList<>();
		List<Integer> calColors = new ArrayList<>();

		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { Calendars._ID, Calendars.NAME,
				Calendars.CALENDAR_COLOR, Calendars.ACCOUNT_NAME };

		Cursor calCursor = null;

		// On API 23 and above, without READ_CALENDAR, read and write access are requested with
		// code 1000 and the method returns without showing any dialog.
		if (Build.VERSION.SDK_INT >= 23) {
			int hasPermission = checkSelfPermission(Manifest.permission.READ_CALENDAR);

			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {
						Manifest.permission.READ_CALENDAR,
						Manifest.permission.WRITE_CALENDAR
				};
				ActivityCompat.requestPermissions(this, permissions, 1000);
				return;
			}

		}

		// Only visible calendars are listed, ordered by id. Cursor columns follow the projection:
		// 0 id, 1 name, 2 color, 3 account name.
		calCursor = cr.query(
				Calendars.CONTENT_URI,
				projection,
				Calendars.VISIBLE + " = 1",
				null,
				Calendars._ID + " ASC");
		if (calCursor.moveToFirst()) {
			do {
				calIds.add(String.valueOf(calCursor.getLong(0)));
				// When the name is null, the account name becomes the title. The else branch's
				// condition is always true when the name is non-null, so each row adds exactly one
				// title and one color, and the three lists stay index-aligned with calIds.
				if (calCursor.getString(1) == null) { // AccountName
					calTitles.add(calCursor.getString(3));
					calColors.add(calCursor.getInt(2));
				} else if (calCursor.getString(1) != null
						|| calCursor.getString(3) != null) {
					calTitles.add(calCursor.getString(1));
					calColors.add(calCursor.getInt(2));
				}
			} while (calCursor.moveToNext());
		}
		calCursor.close();
		final List<CheckBox> calBoxes = new ArrayList<CheckBox>();
		for (int i = 0; i < calIds.size(); i++) {
			// Each row holds a color swatch, the title and a checkbox. The checkbox id is the row
			// index and its tag is the calendar id string, and a tap anywhere on the row toggles
			// the box.
			final LinearLayout calLinearLayout = new LinearLayout(this);
			calLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			calLinearLayout
			.setPadding(10, 10, 10, 10);

			TextView calName = new TextView(this);
			calName.setText(calTitles.get(i));
			calName.setGravity(Gravity.CENTER);

			final CheckBox calBox = new CheckBox(this);
			calBox.setId(i);
			calBox.setTag(calIds.get(i));
			calBox.setText("");

			calLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (calBox.isChecked()) {
						calBox.setChecked(false);
					} else {
						calBox.setChecked(true);
					}

				}
			});

			// The swatch is a non-clickable checkbox with a transparent button, showing only the
			// calendar color through its background.
			CheckBox calBoxColor = new CheckBox(this);
			calBoxColor.setClickable(false);
			calBoxColor.setButtonDrawable(android.R.color.transparent);
			calBoxColor.setBackgroundColor(BaseApplication.getInstance().addNoAlphaToColor(calColors.get(i)));
			calBoxColor.setWidth(BaseApplication.getInstance().convertDpToPx(25));
			calBoxColor.setHeight(BaseApplication.getInstance().convertDpToPx(25));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 10, 0);
			calBoxColor.setLayoutParams(lp);

			// A box starts checked when CalendarsHelper already returns this calendar with a
			// non-null name.
			CalendarPhone myCal = CalendarsHelper.getCalendarById(Long
					.valueOf(calBox.getTag().toString()));
			if (myCal != null) {
				if (myCal.getName() != null) {
					calBox.setChecked(true);
				}
			}

			calBoxes.add(calBox);

			calLinearLayout.addView(calBoxColor);
			calLinearLayout.addView(calName);
			calLinearLayout.addView(calBox);

			ll.addView(calLinearLayout);

		}

		// With no visible calendar, a message takes the place of the list; the OK handler then
		// saves an empty list.
		if (calIds.size() > 0) {
			sv.addView(ll);
			builder.setView(sv);
		} else {
			TextView noCalenderTextView = new TextView(getApplicationContext());
			noCalenderTextView.setText(getResources().getString(
					R.string.noCalActive));
			noCalenderTextView.setTextColor(getResources()
					.getColor(R.color.black));
			noCalenderTextView.setTextSize(18);
			noCalenderTextView.setPadding(10, 10, 10, 10);
			builder.setView(noCalenderTextView);
		}

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Collects the tag ids of the checked boxes. For example, with three rows and the
				// first and third checked, it saves those two ids in row order.
				List<Long> calIds = new ArrayList<>();
				for (int i = 0; i < calBoxes.size(); i++) {
					CheckBox calBox = calBoxes.get(i);
					Long calId = Long.valueOf(calBox.getTag().toString());
					if (calBox.isChecked()) {
						calIds.add(calId);
					}
				}

				CalendarsHelper.saveCalendarsById(calIds);

				TextView myTV = (TextView) findViewById(R.id.menu_tv_item2);

				// Active calendars are re-read after saving, so the count in the label reflects
				// the new selection, as in "<maintain text> (2 <active text> )".
				BaseApplication.getInstance().checkActiveCalendars();
				myTV.setText(getResources().getString(R.string.maintaincalender)
						+  " (" + CalendarsHelper.getNumberOfCalendars()
						+ " " + getResources().getString(R.string.active)
						+ " )");

				// The appointment cache is cleared before the subclass is told, so a reload in
				// onCalendarChanged does not use stale data.
				AppointmentsLoader.getInstance(MenuActivity.this).resetCache();

				onCalendarChanged();
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel saves nothing and only re-reads the active calendars.
				BaseApplication.getInstance().checkActiveCalendars();
				dialog.cancel();
			}
		});

		builder.show();
	}

	public abstract void onCalendarChanged();

	private void ShowImprint() {
		// A bundled asset page, so no network check is made, unlike the FAQ.
		Intent webviewIntent = new Intent(this, WebViewActivity.class);
		webviewIntent.putExtra("URL",
				"file:///android_asset/html/lanvalinImprint.html");
		startActivity(webviewIntent);
	}

	private void ShowFaq() {
		// The FAQ page is remote, so a missing connection shows a message instead of opening the
		// web view.
		if (!isNetworkStatusAvialable(getApplicationContext())) {
			showNoNetworkMessage();
		} else {
			Intent webviewIntent = new Intent(this, WebViewActivity.class);
			webviewIntent
			.putExtra("URL",
					"http://www.calendar-vendor.example/index.php/de/werbekalender/app-3-monatskalender?id=337");
			startActivity(webviewIntent);
		}
	}

	private void ShowAbout() {
		if (!isNetworkStatusAvialable(getApplicationContext())) {
			showNoNetworkMessage();
		} else {
			Intent webviewIntent = new Intent(this, WebViewActivity.class);
			webviewIntent
			.putExtra("URL",
					"http://www.calendar-vendor.example/index.php/de/unternehmen");
			startActivity(webviewIntent);
		}
	}

	private void showToggleAutoDayDialog() {
		Dialog d = new Dialog(this);
		d.setContentView(R.layout.dialog_toggle_auto_day);
		d.setTitle(getString(R.string.change_day_title));

		Switch autoSwitchDay = (Switch) d.findViewById(R.id.auto_change_day_switch);
		// The switch starts from the stored value. Each change is stored at once and passed to the
		// subclass; the dialog defines no buttons.
		autoSwitchDay.setChecked(SharedPreferenceHelper.shouldAutoSwitchDay(getApplicationContext()));
		autoSwitchDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				SharedPreferenceHelper.setAutoSwitchDay(getApplicationContext(), isChecked);
				onAutoChangeDayToggled(isChecked);
			}
		});

		d.show();
	}

	@SuppressWarnings("unused")
	private void checkNetwork() {
		if (!isNetworkStatusAvialable(getApplicationContext())) {
			showNoNetworkMessage();
		}
	}

	private void showNoNetworkMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.noInternetConnectionAvailable))
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					@SuppressWarnings("unused") int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true only when a connectivity manager exists and its active network reports
	 * connected; a missing manager or no active network gives false.
	 */
	private static boolean isNetworkStatusAvialable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();

			if (netInfos != null) {
				if (netInfos.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	private void updateAppointments(Calendar calendar) {
		BaseApplication.getInstance().getNewCalendar();
	}

	private void setFirstDayOfWeek() {
		// Only notifies the subclass; the caller has already stored the new day.
		confChanged(ConfChanged.FIRSTDAY);
	}

	private void setLocale(final Locale locale) {
		final Resources resources = getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final Configuration config = resources.getConfiguration();
		// Changes this activity's resource configuration in place, then updates the
		// application-level locale, then tells the subclass through LANGUAGE so it can refresh its
		// texts.
		config.locale = locale;
		resources.updateConfiguration(config, metrics);
		BaseApplication.getInstance().setLocale();
		confChanged(ConfChanged.LANGUAGE);
	}

	private void setCountry() {
		// Starts a loading task for the newly stored country with "all" arguments and this
		// activity as the last argument; newDataLoaded here does nothing unless a subclass
		// overrides it.
		EventsForStartUpLoadingTask eventTask = new EventsForStartUpLoadingTask(
				getApplicationContext(),
				SharedPreferenceHelper.getCountry(getApplicationContext()), "all",
				"all", null, true, true, this);

		eventTask.execute();
	}

	@SuppressWarnings("deprecation")
	private View createCustomDialogView(String[] array,
			View.OnClickListener handler, int tag) {

		LayoutInflater mInflater = getLayoutInflater();
		LinearLayout listView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_custom, null);

		// The stored language is lowercased and matched by substring, so a value such as "de_de"
		// contains "de" and checks row 0.
		String lang = SharedPreferenceHelper.getLanguage(getApplicationContext()).toString()
				.toLowerCase();

		for (int i = 0; i < array.length; i++) {
			LinearLayout customDialogView = (LinearLayout) mInflater.inflate(
					R.layout.textview_dialog, null);
			CheckBox customDialogChecBox = (CheckBox) customDialogView
					.findViewById(R.id.dialogCheckBox);

			if (tag == DIALOG_FIRSTDAY) {
				if (SharedPreferenceHelper.getFirstDayOfWeek(
						getApplicationContext()) == Calendar.SUNDAY && i == 0) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				} else if (SharedPreferenceHelper
						.getFirstDayOfWeek(
								getApplicationContext()) == Calendar.MONDAY && i == 1) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				}
			} else if (tag == DIALOG_LANG) {

				if (lang.contains(Locale.GERMAN.toString().toLowerCase())
						&& i == 0) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				} else if (lang.contains(Locale.ENGLISH.toString().toLowerCase())
						&& i == 1) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				}
			} else if (tag == DIALOG_COUNTRY) {

				if (SharedPreferenceHelper.getCountry(getApplicationContext()).equals(
						"germany") && i == 0) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				} else if (SharedPreferenceHelper.getCountry(getApplicationContext())
						.equals("uk") && i == 1) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				} else if (SharedPreferenceHelper.getCountry(getApplicationContext())
						.equals("us") && i == 2) {
					customDialogChecBox.setVisibility(View.VISIBLE);
				}
			}

			TextView customDialogTextView = (TextView) customDialogView
					.findViewById(R.id.dialogTextView);

			customDialogTextView.setText(array[i]);
			customDialogView.setId(i);
			customDialogView.setClickable(true);
			customDialogView.setOnClickListener(handler);

			listView.addView(customDialogView);

			// The last row gets no divider after it.
			if (i != array.length - 1) {
				listView.addView(mInflater.inflate(R.layout.dialog_divider,
						null));
			}
		}
		return listView;
	}

	public void showNoCalenderSpecifiedDialog() {

		// A cancelable message dialog with a single button that closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.noCalSpecTitle));

		builder.setMessage(
				getResources().getString(R.string.noCalSpecText))
				.setCancelable(true)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setLogo(String logoPath) {
		// The path is parsed as a URI. runOnUiThread runs the update immediately when called on
		// the UI thread, as it is from init.
		final Uri path = Uri.parse(logoPath);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ivLogo.setImageURI(path);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void noLogo() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.splash));
			}
		});
	}

	/**
	 * Called with the setting that changed: first day of week, language, or appointment
	 * visibility.
	 */
	public abstract void confChanged(ConfChanged confChanged);

	/**
	 * Empty default, so this activity can be passed as the callback in setCountry; subclasses may
	 * override it.
	 */
	@Override
	public void newDataLoaded() { }

	/**
	 * Callback when auto scroll day is toggled
	 * @param checked
	 */
	public abstract void onAutoChangeDayToggled(boolean checked);

	/**
	 * The user clicked on the today button
	 */
	public abstract void onHomeClicked();

	/**
	 * A new event has been added to the calendar
	 */
	public abstract void onNewEventAdded();

	/**
	 * Fades the today button in
	 */
	protected void showTodayButton() {
		// The animator receives btnToday as it stands, so subclasses need to have assigned it
		// first.
		todayButtonAnimator.showTodayButton(btnToday);
	}

	/**
	 * Fades the today button out
	 */
	protected void hideTodayButton() {
		todayButtonAnimator.hideTodayButton(btnToday);
	}
}
