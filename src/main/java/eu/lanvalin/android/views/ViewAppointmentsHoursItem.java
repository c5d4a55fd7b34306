/*
 * A timed appointment row: initViews binds the divider, the content area and the name view.
 * setColor paints the divider in the full color, the name in a darker shade from the base class,
 * and the content area in the color at reduced opacity.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import eu.lanvalin.android.R;

public class ViewAppointmentsHoursItem extends ViewAppointmentsHoursItemBase {

    public ViewAppointmentsHoursItem(Context context) {
        super(context);
    }

    public ViewAppointmentsHoursItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewAppointmentsHoursItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setColor(int color) {
        // Uses the views found by initViews, so it needs that binding in place first.
        leftEventDivider.setBackgroundColor(color);
        eventName.setTextColor(makeColorDarker(color));
        ColorDrawable d = new ColorDrawable(color);
        // 77 of 255, about 30% opacity.
        d.setAlpha(77);
        rightEventContent.setBackgroundDrawable(d);
    }

    private View leftEventDivider;
    private View rightEventContent;

    @Override
    protected void initViews() {
        leftEventDivider = findViewById(R.id.v_left_appointment_divider);
        rightEventContent = findViewById(R.id.v_right_appointment_content);
        eventName = (TextView) findViewById(R.id.tv_appointment_name);
    }

}
