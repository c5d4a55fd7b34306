/*
 * Draws the hour label column next to the day grid. For each entry of the hours array it adds a
 * right-aligned hour label and a grey ":30" label half a cell lower, one cell per hour from 20 dp
 * down. init() builds all labels once, from each constructor. The view is also its own touch
 * listener: a tap shorter than 200 ms opens NewEventActivity preset to the tapped hour, clamped to
 * 0–23.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;
import eu.lanvalin.android.activities.NewEventActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ViewAppointmentsListHours extends RelativeLayout implements View.OnTouchListener {


    private float viewFullHeight;
    private float cellHeight;
    private int marginTop;

    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;

    public ViewAppointmentsListHours(Context context) {
        super(context);
        init();
    }

    public ViewAppointmentsListHours(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAppointmentsListHours(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);

        String[] hoursArray;

        //Check if we are in edit Mode or not
        if (this.isInEditMode()) {
            // isInEditMode() is true when the view is rendered by the layout editor; there a
            // literal list of 25 labels, 00:00 to 24:00, is shown instead of the string array
            // resource.
            hoursArray = new String[]{"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00","24:00"};
        } else {
            hoursArray = getResources().getStringArray(R.array.hours);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        cellHeight = getResources().getDimension(R.dimen.default_appointments_hours_list_item_height);

        // The labels start 20 dp down and step by the same cell-height dimension that
        // ViewAppointmentsHoursListEvents uses, so each hour label lines up with its divider.
        float currentY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        // A 0 dp margin converts to 0 px, so the labels end at the right edge.
        int marginRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
        marginTop = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);

        for (String hour : hoursArray) {

            // Add the -:00 hours to the view
            TextView textView = new TextView(this.getContext());
            textView.setText(hour);
            //TODO: Check if it is DP or Pixel
            textView.setY(currentY);
            // Stores the label's starting y as its tag, so it can be read back later.
            textView.setTag(textView.getY());
            textView.setGravity(Gravity.RIGHT);
            // Set the Margin to the Dimens of the HourTextViews
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,marginRight,0);
            addView(textView,layoutParams);


            // Add the :30 TextViews to the view
            textView = new TextView(this.getContext());
            textView.setText(":30");
            textView.setTextColor(Color.LTGRAY);
            //TODO: Check if it is DP or Pixel
            textView.setY(currentY + (cellHeight / 2));
            textView.setGravity(Gravity.RIGHT);
            // The ":30" label reuses the hour label's LayoutParams object. With cellHeight 120 px
            // and a 40 px start, hour labels sit at 40, 160 … px and ":30" labels at 100, 220 …
            // px.
            addView(textView, layoutParams);
            currentY+= cellHeight;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long clickDuration = System.currentTimeMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    // With marginTop 40 px and cellHeight 120 px, a tap at y = 400 gives 360 / 120
                    // = 3.0, which maps to 03:00.
                    float y = event.getY()-marginTop;            // minus marginTop,because we start at 0:00
                    float cellYPassedToday = y / cellHeight;

                    Intent intent = new Intent(this.getContext(),NewEventActivity.class);
                    Calendar dateTime = BaseApplication.getInstance().getDateForAddNewEvent();
                    if(dateTime == null){
                        dateTime = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
                    }else{
                        dateTime = (Calendar) dateTime.clone();
                    }

                    dateTime.set(Calendar.MINUTE,0);
                    dateTime.set(Calendar.SECOND, 0);
                    // A tap above 0:00 or below the last hour stays on the day's first or last hour
                    dateTime.set(Calendar.HOUR_OF_DAY, Math.max(0, Math.min(23, (int) Math.floor(cellYPassedToday))));

                    intent.putExtra("date", dateTime);
                    // Always started with startActivity, so no result comes back to the caller,
                    // unlike the grid view.
                    this.getContext().startActivity(intent);
                }
                break;
            }
            // Returning true for down and up keeps the up event coming to this listener. Any other
            // action, such as a move, is left unconsumed.
            default:
                return false;
        }
        return true;
    }
}
