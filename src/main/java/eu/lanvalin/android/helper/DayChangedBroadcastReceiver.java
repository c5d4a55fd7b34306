package eu.lanvalin.android.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls onDayChanged when the system reports a new date, a changed time or time zone.
 */
public abstract class DayChangedBroadcastReceiver extends BroadcastReceiver {

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onDayChanged();
	}

	public abstract void onDayChanged();
}
