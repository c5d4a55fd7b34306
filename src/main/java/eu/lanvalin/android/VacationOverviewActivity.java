/*
 * Screen with a vacation list view whose action bar title is built from the year and state passed
 * in the launching intent. onCreate sets the layout before init so that findViewById can find the
 * list.
 */
package eu.lanvalin.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class VacationOverviewActivity extends Activity {

    private ListView lvVacationOverview;

    public void init(){
        lvVacationOverview = (ListView) findViewById(R.id.vacationListView);
        // The intent must carry extras, or this line throws; a missing year reads as 0 and a
        // missing title as null.
        int year = getIntent().getExtras().getInt("year");
        String state = getIntent().getExtras().getString("title");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The title reads as the resource text, then " - ", then the state, a space and the year.
        actionBar.setTitle(getString(R.string.vacationOverviewTitle) + " - " + state + " " + year);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_holiday);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vacation_overview, menu);
        return true;
    }
}
