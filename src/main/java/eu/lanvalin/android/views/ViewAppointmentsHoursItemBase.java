package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class ViewAppointmentsHoursItemBase extends RelativeLayout {

    protected TextView eventName;

    protected ViewAppointmentsHoursItemBase(Context context) {
        super(context);
    }

    protected ViewAppointmentsHoursItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ViewAppointmentsHoursItemBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Subclasses bind their child views (such as eventName) before the superclass hook runs.
        // setTitle and measureText depend on eventName being set here.
        initViews();
        super.onFinishInflate();
    }

    protected int makeColorDarker(int colorToChange) {
        int red = Color.red(colorToChange);
        int blue = Color.blue(colorToChange);
        int green = Color.green(colorToChange);

        // Each channel is scaled to 60% and truncated, e.g. 200 becomes 120. Color.rgb returns an
        // opaque color, so any alpha is dropped.
        double percent = 0.6;
        red *= percent;
        green *= percent;
        blue *= percent;

        return Color.rgb(red, green, blue);
    }

    protected int makeColorLighter(int colorToChange) {
        int red = Color.red(colorToChange);
        int blue = Color.blue(colorToChange);
        int green = Color.green(colorToChange);

        float percent = 1.5f;
        // Each channel is scaled by 1.5 and clamped at 255, e.g. 100 becomes 150 and 200 becomes
        // 255.
        red = (int) Math.min(255, red *percent);
        green = (int) Math.min(255, green *percent);
        blue = (int) Math.min(255, blue *percent);
        return Color.rgb(red, green, blue);
    }

    /**
     * @param text Set the Title of the Item
     */
    public void setTitle(String text){
        eventName.setText(text);
    }

    /**
     * Measure the width of the title text
     *
     * @return the width of the title in pixels, rounded up
     */
    public int measureText() {
        // Rounded up so a width taken from this value never falls short of the text by a fraction
        // of a pixel.
        return (int) Math.ceil(eventName.getPaint().measureText(eventName.getText().toString()));
    }

    /**
     * Set the Color for the item
     *
     * @param color the color to apply
     */
    public abstract void setColor(int color);

    /**
     * Initialize all needed views
     */
    protected abstract void initViews();
}
