/*
 * Loads the page whose address arrives in the "URL" intent extra into a WebView and reports the
 * activity's start and stop to EasyTracker analytics. The other MenuActivity callbacks are
 * required overrides with empty bodies.
 */
package eu.lanvalin.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.R;
import eu.lanvalin.android.classes.ConfChanged;

public class WebViewActivity extends MenuActivity {

	private WebView www;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		www = (WebView) findViewById(R.id.webView1);
		
		// The extra must be a String; any other type makes this cast throw, and an intent with no
		// extras fails on getExtras().
		String url = (String) this.getIntent().getExtras().get("URL");
		
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// another app.
		www.setWebViewClient(new WebViewClient());
		// Together with overview mode and the wide viewport, the minimal initial scale zooms the
		// page out so its full width fits the screen.
		www.setInitialScale(1);
	    www.getSettings().setLoadWithOverviewMode(true);
	    www.getSettings().setUseWideViewPort(true);
	    www.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    www.setScrollbarFadingEnabled(false);
		www.loadUrl(url);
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
	public void onCalendarChanged() {
		// Not used in this activity
	}
	
	@Override
	public void onNewEventAdded() {
		// Not used in this activity
	}

	@Override
	public void onAutoChangeDayToggled(boolean enableAutoChangeDay) {
		// Not used in this activity
		
	}

	@Override
	public void onHomeClicked() {
		// Not used in this activity
		
	}

	@Override
	public void confChanged(ConfChanged confChanged) {
		// Not used in this activity
		
	}

	@Override
	public void newDataLoaded() {
		// Not used in this activity
		
	}
}
