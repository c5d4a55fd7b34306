/*
 * Startup screen that makes sure the calendar and contacts permissions are granted before opening
 * the main screen. On API 21 and above it first starts crash reporting. doAfterCrashesSent is the
 * hub: onCreate calls it, and onRequestPermissionsResult calls it again once the answer is
 * positive. Missing permissions lead to a request for all four. On the first run it loads and
 * saves the calendars and waits for the startup events to load; otherwise it goes straight on.
 * After a 500 ms delay it starts the vacation loading task and replaces itself with MainActivity.
 */
package eu.lanvalin.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import eu.lanvalin.android.AppConfig;
import eu.lanvalin.android.R;
import eu.lanvalin.android.classes.AppointmentsLoader;
import eu.lanvalin.android.classes.EventsForStartUpLoadingTask;
import eu.lanvalin.android.helper.CalendarsHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

public class SplashActivity extends Activity {

	/**
	 * Request code sent with the permission request and checked again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS = 3331;
	/**
	 * Private preferences holding the "firstrun" flag; set in onCreate before doAfterCrashesSent
	 * reads it.
	 */
	SharedPreferences prefs = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prefs = getSharedPreferences("eu.lanvalin.android", Context.MODE_PRIVATE);
		if (Build.VERSION.SDK_INT >= 21) {
            AppCenter.start(getApplication(), AppConfig.APP_CENTER_APP_ID , Crashes.class);
		}
		doAfterCrashesSent();
	}

	@Override public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void checkForVacationUpdate() {

		// Starts AsyncTask to load the vacations for the stored country
		new EventsForStartUpLoadingTask(getApplicationContext(), SharedPreferenceHelper.getCountry(getApplicationContext()), "all", "all", null, true, false, null).execute();
	}

	private void startDelayed() {
		// The posted task runs on the main thread half a second later. It starts the vacation
		// update and then the main screen.
		Handler handlerOpenStartActivity = new Handler(Looper.getMainLooper());

		handlerOpenStartActivity.postDelayed(new Runnable() {
			public void run() {
				checkForVacationUpdate();
				showMain();
			}
		}, 500);
	}

	private void showMain() {
		// finish removes the splash from the back stack, so pressing back in MainActivity does not
		// return here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// The results follow the order of the request array. Startup continues once the calendar
		// and contacts permissions are granted, whatever the answer for external storage;
		// otherwise the user is asked again. With fewer than four results nothing happens.
		if(requestCode == PERMISSIONS && grantResults.length > 3){
			boolean granted1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean granted2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
			boolean granted3 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
			if(granted1 && granted2 && granted3) doAfterCrashesSent();
			else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PERMISSIONS);
		}

	}

	private void doAfterCrashesSent(){
        // Only the two calendar permissions and READ_CONTACTS are checked here; external storage
        // is requested but never required.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			final AppointmentsLoader appointmentsLoader = AppointmentsLoader.getInstance(this);

			// The flag defaults to true and is committed as false before the event load completes.
			// An interrupted first load is therefore not repeated on the next start. The delayed
			// start then waits for the loader's callback.
			boolean firstrun = prefs.getBoolean("firstrun", true);
			if (firstrun) {
                //on first run load and save all calendars, then load the events
				CalendarsHelper.loadAndSaveAllAvailableCalendars();
                prefs.edit().putBoolean("firstrun", false).commit();
				appointmentsLoader.loadAllEventsForStartup(getApplicationContext(), new AppointmentsLoader.OnAppointmentsLoadedListener() {
					@Override
					public void onAppointmentsLoaded() {
						startDelayed();
					}
				});
			} else {
				startDelayed();
			}
		}else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSIONS);
		}
	}

}
