/*
 * Supplies a spinner with calendar entries, showing each calendar's name and, when its details can
 * be read, the account name and colour from the system calendar provider. getView builds the
 * closed spinner row and repaints the surrounding llSpinnerBackground layout in that calendar's
 * colour. getDropDownView builds list rows in which a non-clickable checkbox serves as a colour
 * swatch. Both look up details through getDataForCalendar, which queries the provider on every
 * call.
 */
package eu.lanvalin.android.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;

import java.util.ArrayList;

public class KeyValueAdapter implements SpinnerAdapter {

    /**
     * Items must be CalData. The constructor accepts a raw list, so a wrong element type only
     * fails when an item is read.
     */
    ArrayList<CalData> calData;
    Context context;
    private LinearLayout llSpinnerBackground;

    public KeyValueAdapter(Context context, ArrayList calData, LinearLayout llSpinnerBackground) {
        this.context = context;
        this.calData = calData;
        this.llSpinnerBackground = llSpinnerBackground;
    }

    /**
     * Observers are not kept, so changes to calData are never announced to the spinner.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return calData.size();
    }

    @Override
    public Object getItem(int i) {
        return calData.get(i);
    }

    public String getIDFromIndex(int Index) {
        return calData.get(Index).getCalID();
    }

    /**
     * Every item reports id 0, which matches hasStableIds returning false.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A fresh layout is inflated on each call, and the recycled view is not reused.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CalData data = calData.get(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.calspinner_spinner, null);

        TextView tv1 = (TextView) layout.findViewById(R.id.spinnerText1);
        tv1.setText(data.getCalName());
        tv1.setTextSize(18);
        tv1.setTextColor(context.getResources().getColor(android.R.color.white));

        TextView tv2 = (TextView) layout.findViewById(R.id.spinnerText2);
        // Null here means no permission, no match or no provider data; the second line then stays
        // empty and the default font is kept.
        Pair<String, String> rowData = getDataForCalendar(data.getCalID());

        if (rowData != null) {
            tv2.setText(rowData.first);
            tv2.setTextSize(15);
            tv2.setTextColor(context.getResources().getColor(android.R.color.white));

            tv1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));
            tv2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));

            // The colour travels as a decimal string in the pair and is parsed back here. Negative
            // ARGB values survive because parseInt accepts a leading minus.
            int bkgColor = Integer.parseInt(rowData.second);
            // The outer container takes the colour, not the row, so the most recent getView call
            // decides it.
            llSpinnerBackground.setBackgroundColor(BaseApplication.getInstance().addNoAlphaToColor(bkgColor));
        }

        return layout;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return calData.isEmpty();
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        CalData data = calData.get(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.calspinner_dropdown, null);

        CheckBox cb = (CheckBox) layout.findViewById(R.id.cb1);
        // The checkbox only displays state, so taps go to the row.
        cb.setClickable(false);

        TextView tv1 = (TextView) layout.findViewById(R.id.text1);
        tv1.setText(data.getCalName());
        tv1.setTextSize(18);
        tv1.setTextColor(context.getResources().getColor(android.R.color.black));

        TextView tv2 = (TextView) layout.findViewById(R.id.text2);
        Pair<String, String> rowData = getDataForCalendar(data.getCalID());

        if (rowData != null) {
            tv2.setText(rowData.first);
            tv2.setTextSize(15);
            tv2.setTextColor(context.getResources().getColor(android.R.color.darker_gray));

            // Hides the check mark so the checkbox background shows as a plain colour swatch.
            cb.setButtonDrawable(android.R.color.transparent);

            int bkgColor = Integer.parseInt(rowData.second);
            cb.setBackgroundColor(BaseApplication.getInstance().addNoAlphaToColor(bkgColor));

            layout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
        }

        // Unlike getView, the font is set even when no calendar details were found.
        tv1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));
        tv2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));

        return layout;
    }

    /**
     * Returns the account name and the colour as a decimal string for the visible calendar whose
     * _ID equals calID. Returns null when the permission is missing, the query yields no cursor or
     * no visible calendar matches. calID must be a decimal number, or Long.parseLong throws.
     */
    public Pair<String, String> getDataForCalendar(String calID) {
        String[] projection =
                new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_COLOR,
                        CalendarContract.Calendars.ACCOUNT_NAME
                };

        // From M on, calendar access is a runtime permission, so it is checked before querying; on
        // earlier releases the query runs directly.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) !=  PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        Cursor calCursor =
                context.getContentResolver().
                        query(CalendarContract.Calendars.CONTENT_URI,
                                projection,
                                CalendarContract.Calendars.VISIBLE + " = 1",
                                null,
                                CalendarContract.Calendars._ID + " ASC");

        if (calCursor != null) {
            // Scans rows in ascending _ID order and closes the cursor on both the match path and
            // the no-match path.
            if (calCursor.moveToFirst()) {
                do {
                    // Column indexes follow the projection order: 0 is _ID, 1 the colour, 2 the
                    // account name.
                    long id = calCursor.getLong(0);

                    if (id == Long.parseLong(calID)) {
                        int color = calCursor.getInt(1);
                        String accountName = calCursor.getString(2);

                        Pair<String, String> returnValue = new Pair<>(accountName, "" + color);
                        calCursor.close();
                        return returnValue;
                    }

                } while (calCursor.moveToNext());
            }
            calCursor.close();
        }
        return null;
    }
}
