/*
 * Draws today's day of the month inside a stroked rectangle, both in the today-button color.
 * onSizeChanged computes the inset rectangle, reads the day from BaseApplication's calendar
 * factory and places the text at the center. onDraw only paints those stored values, so the number
 * shown is the day at the last size change.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.R;

public class TodayButtonView extends View {

    public TodayButtonView(Context context) {
        super(context);
        init();
    }

    public TodayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TodayButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Paint outterBorderPaint;
    private Paint numberPaint;
    private float borderWidth;
    /**
     * Stays empty until the first onSizeChanged.
     */
    private String currentDayString = "";
    private RectF outterBorderRect;
    private PointF numberPoint;

    private void init() {
        borderWidth = getResources().getDimension(R.dimen.today_button_border_width);
        outterBorderPaint = new Paint();
        outterBorderPaint.setColor(getResources().getColor(R.color.today_button_color));
        outterBorderPaint.setStrokeWidth(borderWidth);
        outterBorderPaint.setStyle(Paint.Style.STROKE);
        
        numberPaint = new Paint();
        numberPaint.setColor(getResources().getColor(R.color.today_button_color));
        numberPaint.setTypeface(BaseApplication.TYPE_FACE_EXTRA_BOLD);
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(getResources().getDimension(R.dimen.today_button_text_size));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same padding on all sides, derived from the width
        float padding = w * 0.125f;
        outterBorderRect = new RectF(padding, padding, w - padding, h - padding);
        
        currentDayString = BaseApplication.getInstance().getNewCalendar().get(Calendar.DAY_OF_MONTH) + "";
        Rect bounds = new Rect();
        numberPaint.getTextBounds(currentDayString, 0, currentDayString.length(), bounds);
        // Centers the glyph bounds horizontally.
        float textX = (w - bounds.width()) / 2f;
        // bounds.top is negative, so height minus bottom equals the ascent above the baseline, and
        // adding half the spare height centers the glyph box. With top -30, bottom 0 and h 80, the
        // baseline lands at 30 + 25 = 55.
        float textY = bounds.height() - bounds.bottom + (h - bounds.height()) / 2f;
        numberPoint = new PointF(textX, textY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Relies on onSizeChanged having run, since that fills both the rectangle and the text
        // point.
        canvas.drawRect(outterBorderRect, outterBorderPaint);
        canvas.drawText(currentDayString, numberPoint.x, numberPoint.y, numberPaint);
    }
}
