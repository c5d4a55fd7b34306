/*
 * Adapts a list of TimeString items for a spinner. It reuses ArrayAdapter's view creation but
 * takes count, items and label text from its own tsData list instead of ArrayAdapter's internal
 * array. getIndexForTime maps a minute value back to a position so callers can preselect an entry.
 */
package eu.lanvalin.android.classes;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TimeStringAdapter extends ArrayAdapter {

    ArrayList<TimeString> tsData;
    Context context;

    /**
     * Nothing is passed to the super list, so ArrayAdapter's own add and clear methods don't
     * change what is shown. resId must be a layout whose root is a TextView, because super.getView
     * relies on that.
     */
    public TimeStringAdapter(Context context,int resId, ArrayList<TimeString> tsData) {
        super(context, resId);
        this.context = context;
        this.tsData = tsData;
    }

    @Override
    public int getCount() {
        return tsData.size();
    }

    @Override
    public Object getItem(int i) {
        return tsData.get(i);
    }

    /**
     * Returns the last position whose time equals min, or 1 when none matches. With times 0, 15
     * and 30, a min of 30 gives 2 and a min of 45 gives 1.
     */
    public int getIndexForTime(int min) {

        int index = 1;

        for (int i = 0; i < tsData.size(); i++) {

            if (tsData.get(i).getTime() == min) {
                index = i;
            }
        }

        return index;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TimeString data = tsData.get(i);



        LayoutInflater inflater = LayoutInflater.from(context);

        // super.getView first sets the text from getItem(i).toString(); the title replaces it
        // right after.
        TextView tv = (TextView) super.getView(i,view, viewGroup);

        tv.setText(data.getTitle());
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));



        return tv;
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
        return tsData.isEmpty();
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Drop-down rows reuse the closed-view layout, since super.getView is called here rather
        // than super.getDropDownView.
        TextView tv = (TextView) super.getView(i,view, viewGroup);
        tv.setText(tsData.get(i).getTitle());
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TheSans-LT7Bold.otf"));


        return tv;
    }

    /**
     * Observers are dropped, so notifyDataSetChanged reaches no attached view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }
}
