/*
 * Shows vacation entries in item_vacation rows in one of two layouts, picked by the type passed at
 * construction. The overview layout shows the state plus a date range, or "-" when a date is
 * unset. The list layout shows the date range and title, and tapping a row opens
 * VacationOverviewActivity for that vacation's title and starting year.
 */
package eu.lanvalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.activities.VacationOverviewActivity;
import eu.lanvalin.android.classes.VacationObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VacationAdapter extends ArrayAdapter<VacationObj> {

    private ArrayList<VacationObj> vacations;
    private Context context;
    private int type;
    private Activity activity;
    private String title;

    /**
     * Values for the constructor's type argument; any other value is drawn like TYPE_OVERVIEW.
     */
    public final static int TYPE_OVERVIEW = 1;
    public final static int TYPE_LIST = 2;
    private String[] stateArray;

    public VacationAdapter(Context context, int textViewResourceId, int resource, ArrayList<VacationObj> al, int type, String title, Activity activity) {
        super(context, textViewResourceId, resource, al);
        this.vacations = al;
        this.context = context;
        this.type = type;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_vacation, null);
        }

        VacationObj vacationObj = vacations.get(position);

        // Formats epoch milliseconds as day and month with a trailing dot, in the device's default
        // locale, for example "24.12.".
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.");

        LinearLayout llVacationItem = v.findViewById(R.id.llVacationItem);
        TextView tvVacationDate = v.findViewById(R.id.tvVacationDate);
        TextView tvVacationTitle = v.findViewById(R.id.tvVacationTitle);

        // The bold font is loaded from the app's assets on every bind and applied to both text
        // views.
        tvVacationDate.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));
        tvVacationTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));

        switch (type) {
            case TYPE_OVERVIEW:
            // Because default shares this branch, an unknown type falls back to the overview
            // layout.
            default:
                tvVacationDate.setText(vacationObj.getState());

                // A start or end of 0 counts as not set, so the range is shown only when both are
                // non-zero; otherwise the row shows "-".
                if (vacationObj.getStartdate() != 0 && vacationObj.getEnddate() != 0) {
                    tvVacationTitle.setText(formatter.format(vacationObj.getStartdate()) + " - " + formatter.format(vacationObj.getEnddate()));
                } else {
                    tvVacationTitle.setText("-");
                }
                break;
            case TYPE_LIST:
                tvVacationDate.setText(formatter.format(vacationObj.getStartdate()) + " - " + formatter.format(vacationObj.getEnddate()));
                tvVacationTitle.setText(vacationObj.getTitle());

                // The click listener is attached only in list mode. Since the type is fixed for
                // the adapter, recycled rows never mix the two modes.
                llVacationItem.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The year sent on is taken from the start date in the application's
                        // calendar. A vacation that starts in late December and ends in January
                        // therefore opens the overview for the December year.
                        Calendar instance = BaseApplication.getInstance().getNewCalendar();
                        instance.setTimeInMillis(vacationObj.getStartdate());

                        int year = instance.get(Calendar.YEAR);
                        Intent switchToVacationOverview = new Intent(activity, VacationOverviewActivity.class);
                        switchToVacationOverview.putExtra("title", vacationObj.getTitle());
                        switchToVacationOverview.putExtra("year", year);
                        activity.startActivity(switchToVacationOverview);
                    }
                }));

                break;
        }

        return v;
    }

}
