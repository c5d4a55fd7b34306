/*
 * Shows a list of vacations for one year and one title. onCreate reads the "year" and "title"
 * extras from the launching intent, then calls init. init sets the action bar title, fetches the
 * matching vacations through HolidayHelper, parses them into VacationObj items and binds them to
 * the list through a VacationAdapter. init reads pickedYear and pickedTitle, so both must be set
 * before it is called.
 */
package eu.lanvalin.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import eu.lanvalin.android.R;
import eu.lanvalin.android.adapter.VacationAdapter;
import eu.lanvalin.android.classes.VacationObj;
import eu.lanvalin.android.helper.HolidayHelper;

import java.util.ArrayList;

public class VacationOverviewActivity extends Activity {
	
	private int pickedYear;
	private String pickedTitle;
	private ListView lvVacationOverview;
	
	
	public void init() {
		this.lvVacationOverview = (ListView) findViewById(R.id.vacationListView);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// The title is the overview string, then " - ", then the picked title and year separated
		// by a space.
		actionBar.setTitle(getString(R.string.vacationOverviewTitle) + " - " + pickedTitle + " " + pickedYear);
		
		ArrayList<VacationObj> vacationList = VacationObj.parseVacations(
				HolidayHelper.getVacationsByTitle(this.pickedYear, this.pickedTitle, getApplicationContext())
				, null,
				null,
				false, 
				getApplicationContext());
		VacationAdapter vacationAdapter = new VacationAdapter(
				getApplicationContext(), 
				R.layout.item_vacation, 
				R.id.tvVacationTitle, 
				vacationList,
				1, 
				pickedTitle, 
				null);
		
		
		lvVacationOverview.setAdapter(vacationAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_holiday);
		
		// getExtras() returns null when the intent carries no extras, which makes this line throw;
		// a missing "year" reads as 0.
		pickedYear = this.getIntent().getExtras().getInt("year");
		pickedTitle = this.getIntent().getExtras().getString("title");
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vacation_overview, menu);
		return true;
	}

}
