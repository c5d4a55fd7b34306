/*
 * Lays out, draws and hit-tests one calendar month on a Canvas: a title band with month and year,
 * a band of weekday labels, and five rows of eight cells, each row being a week-number cell
 * followed by seven day cells. The public buildCalendar fills the cells for a month, setBounds or
 * refreshBoundsElements turns them into pixel positions, draw paints them and onClick maps a tap
 * back to a month, a week or a day for the OnCalendarClickedListener. Text positions depend on the
 * cell texts, so a layout pass must follow every build before drawing. Each build also starts an
 * AsyncTask that loads the month's appointments. On the main thread it then adds colored dots to
 * the cells, lays them out and notifies the LoadAppointmentFinishedListener.
 */
package eu.lanvalin.android.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import de.greenrobot.dao.DaoException;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.CalendarPhone;
import eu.lanvalin.android.Holiday;
import eu.lanvalin.android.OnCalendarClickedListener;
import eu.lanvalin.android.R;
import eu.lanvalin.android.helper.AppointmentsHelper;
import eu.lanvalin.android.helper.HolidayHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * One instance keeps its cell objects for its whole life; each build rewrites their texts, flags
 * and types in place, and each layout pass rewrites their rectangles and text anchors.
 */
public class CalendarMonth {

    /**
     * Holidays and vacations of the shown month. Each entry gets a Calendar set to its start time
     * so the day loop can compare it with the day being filled.
     */
    private ArrayList<Holiday> holidayList;
    private CalendarDrawObject monthNameObject = new CalendarDrawObject();
    /**
     * The eight header labels: index 0 is the week column, 1 to 7 are the weekdays in the order
     * chosen by the first-day-of-week preference.
     */
    private ArrayList<CalendarDayDrawObject> dayLabels = new ArrayList<>();
    /**
     * The 40 grid cells in row-major order, with index = row * 8 + column. Column 0 of each row is
     * the week-number cell. The objects are created once in setDays and only their fields change
     * between builds.
     */
    private ArrayList<CalendarDayDrawObject> days = new ArrayList<>();
    private boolean yearMode;
    private Paint monthNamePaint, monthNamePaintRed, dayPaintWhite, dayPaintRed, dayPaint;
    private Paint dayPaintCombinedDay, dayPaintCombinedDayDarkGrey, dayPaintCombinedDayRed ;
    /**
     * Maps a day of the month to its cell and is replaced by every build. A combined cell is
     * stored under both of its dates, so two keys can point to the same object.
     */
    private SparseArray<CalendarDayDrawObject> calendarDrawObjectForDayOfMonth = new SparseArray<>();
    private Paint vacationPaint, backgroundDayLabelsPaint, backgroundMonthNameDaysPaint;
    private Paint backgroundDaySelectedPaint, backgroundDayCurrentWeek;
    private OnCalendarClickedListener clickListener;
    private float cellWidth, cellHeight;
    private RectF backgroundDaysBounds, backgroundDayLabelBounds, backgroundMonthNameBounds;
    private boolean isHighlighted;
    private boolean showAppointments;
    /**
     * Top-left corner of the month area, kept so refreshBoundsElements can run again without new
     * bounds. appoinmentDotLength is the side of one square appointment dot in pixels.
     */
    private float startX, startY, appoinmentDotLength;
    /**
     * A single drawable shared by all cells; refreshBoundsElements moves it over today's cell and
     * draw paints it there.
     */
    private Drawable slideBackground;
    private Calendar today;
    /**
     * First day of the shown month at 00:00:00.000, set by buildCalendar. onClick and the
     * appointment loader both start from it.
     */
    private Calendar currentCalendar = null;
    private Paint weekNumberPaint, weekNumberSelectedPaint;
    private Paint dayPaintSaturdayGrey, dayLabelPaintSaturdayGrey, dayLabelPaint, dayLabelPaintMiddleGrey, dayLabelPaintRed;
    /**
     * Cells per grid row and per label row: the week-number cell plus seven days.
     */
    private static final int NUMBER_OF_LABEL_PER_WEEK = 8;
    private LoadAppointmentFinishedListener finishedListener;
    private Context context;
    /**
     * The appointment loader of the latest build, or null once it has finished or been cancelled.
     */
    private AsyncTask<Void, Void, Void> currentAppointmentsLoaderTask;
    /**
     * Assigned only in setDayLabels, so the preference in effect at construction governs labels,
     * day columns and the fitting checks for the lifetime of this object.
     */
    private int firstDayOfWeek;

    /**
     * Gates the log output of the week computations.
     */
    private boolean debugging = false;
    private Paint dayPaintCombinedBlue;
    private Paint dayPaintCombinedWhite;

    /**
     * The constructor builds all paints, labels and cells right away. The grid stays empty until
     * buildCalendar runs and has no positions until setBounds runs.
     */
    public CalendarMonth(Context context, boolean yearMode, LoadAppointmentFinishedListener finishedListener) {
        this.context = context;
        this.yearMode = yearMode;
        this.finishedListener = finishedListener;
        init(this.yearMode);
    }

    /**
     * Creates the paints and drawables and the cells for the day labels and the days.
     *
     * @param yearMode
     */
    private void init(boolean yearMode) {

        // Colors
        final int darkGrey = context.getResources().getColor(R.color.dark_grey);
        final int saturdayGrey = context.getResources().getColor(R.color.saturday_grey);
        final int middleGrey = context.getResources().getColor(R.color.middle_grey);
        final int black = context.getResources().getColor(R.color.black);
        final int red = context.getResources().getColor(R.color.red);
        final int currentWeekBackgroundColor = context.getResources().getColor(R.color.current_week_background);

        // Vacation
        vacationPaint = new Paint();
        // Yellow at alpha 125 of 255 is roughly half transparent, so day numbers stay readable on
        // vacation cells.
        vacationPaint.setColor(Color.argb(125, 255, 255, 0));

        // Monat
        monthNamePaint = new Paint();
        monthNamePaint.setTypeface(BaseApplication.TYPE_FACE_EXTRA_BOLD);
        monthNamePaint.setAntiAlias(true);
        monthNamePaint.setColor(darkGrey);
        if (yearMode) {
            monthNamePaint.setTextSize(context.getResources().getDimension(R.dimen.headline_font_size_year_mode));
        } else {
            monthNamePaint.setTextSize(context.getResources().getDimension(R.dimen.headline_font_size));
        }
        // Paint's copy constructor carries over typeface, anti-aliasing and text size, so each
        // variant made this way differs from its source only in the color set after it.
        monthNamePaintRed = new Paint(monthNamePaint);
        monthNamePaintRed.setColor(red);

        // Day Label (Mon, Tue, Wed ...)
        dayLabelPaint = new Paint();
        dayLabelPaint.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
        dayLabelPaint.setAntiAlias(true);
        dayLabelPaint.setColor(darkGrey);
        if (yearMode) {
            dayLabelPaint.setTextSize(context.getResources().getDimension(R.dimen.day_label_font_size_year_mode));
        } else {
            dayLabelPaint.setTextSize(context.getResources().getDimension(R.dimen.day_label_font_size));
        }
        // Label variants: middle grey for the week column header, red for Sunday, Saturday grey
        // for Saturday; draw picks among them by the label's dayOfWeek.
        dayLabelPaintMiddleGrey = new Paint(dayLabelPaint); // Calendar week dayLabelPaint
        dayLabelPaintMiddleGrey.setColor(middleGrey);
        dayLabelPaintRed = new Paint(dayLabelPaint);    // Sunday dayLabelPaint
        dayLabelPaintRed.setColor(red);
        dayLabelPaintSaturdayGrey = new Paint(dayLabelPaint);   // Saturday dayLabelPaint
        dayLabelPaintSaturdayGrey.setColor(saturdayGrey);

        // Tage / Wochenzahlen
        dayPaint = new Paint();
        dayPaint.setTypeface(BaseApplication.TYPE_FACE_EXTRA_BOLD);
        dayPaint.setAntiAlias(true);
        dayPaint.setColor(black);
        if (yearMode) {
            dayPaint.setTextSize(context.getResources().getDimension(R.dimen.calendar_font_size_year_mode));
        } else {
            dayPaint.setTextSize(context.getResources().getDimension(R.dimen.calendar_font_size));
        }
        // Week numbers share the day font but use lighter greys; the selected variant keeps the
        // number grey on the grey selection background.
        weekNumberPaint = new Paint(dayPaint);  // Calendar week dayPaint
        weekNumberPaint.setColor(middleGrey);
        weekNumberSelectedPaint = new Paint(weekNumberPaint);
        weekNumberSelectedPaint.setColor(saturdayGrey);

        dayPaintWhite = new Paint(dayPaint);    // Selected dayPaint
        dayPaintWhite.setColor(Color.WHITE);
        dayPaintRed = new Paint(dayPaint);  // Sunday dayPaint
        dayPaintRed.setColor(red);
        dayPaintSaturdayGrey = new Paint(dayPaint); // Saturday dayPaint
        dayPaintSaturdayGrey.setColor(saturdayGrey);

        // Tage / Wochenzahlen Combined Day
        dayPaintCombinedDay = new Paint();
        dayPaintCombinedDay.setTypeface(BaseApplication.TYPE_FACE_EXTRA_BOLD);
        dayPaintCombinedDay.setAntiAlias(true);
        dayPaintCombinedDay.setColor(black);
        if (yearMode) {
            dayPaintCombinedDay.setTextSize(context.getResources().getDimension(R.dimen.calendar_combined_days_font_size_year_mode));
        } else {
            dayPaintCombinedDay.setTextSize(context.getResources().getDimension(R.dimen.calendar_combined_days_font_size));
        }
        // The combined-day paints come from their own text size resource, because a combined cell
        // holds two numbers and a divider in the space of one.
        dayPaintCombinedDayDarkGrey = new Paint(dayPaintCombinedDay);  // Saturday dayPaint
        dayPaintCombinedDayDarkGrey.setColor(darkGrey);
        dayPaintCombinedDayRed = new Paint(dayPaintCombinedDay);   // Sunday dayPaint
        dayPaintCombinedDayRed.setColor(red);

        dayPaintCombinedWhite = new Paint(dayPaintCombinedDay);
        dayPaintCombinedWhite.setColor(Color.WHITE);
        dayPaintCombinedBlue = new Paint(dayPaintCombinedDay);
        dayPaintCombinedBlue.setColor(Color.BLUE);

        // Hintergründe
        backgroundDayLabelsPaint = new Paint();
        backgroundMonthNameDaysPaint = new Paint();
        backgroundDaySelectedPaint = new Paint();
        backgroundDaySelectedPaint.setColor(middleGrey);
        backgroundDayCurrentWeek = new Paint();
        backgroundDayCurrentWeek.setColor(currentWeekBackgroundColor);

        // Year mode uses smaller fonts and a smaller dot size than month mode; everything else in
        // init is the same for both modes.
        slideBackground = context.getResources().getDrawable(R.drawable.cal_slider);
        if (yearMode) {
            appoinmentDotLength = context.getResources().getDimensionPixelSize(R.dimen.appointment_dot_length_year_mode);
        } else {
            appoinmentDotLength = context.getResources().getDimensionPixelSize(R.dimen.appointment_dot_length);
        }
        // Labels come first because setDayLabels also reads the first-day-of-week preference that
        // buildCalendar relies on later.
        setDayLabels();
        setDays();
    }

    /**
     * Creates the 40 cells for five rows of eight. The row count is fixed at five, so a month
     * touching six weeks has to be folded by buildCalendar.
     */
    private void setDays() {
        for (int i = 0; i < 40; i++) {
            days.add(i, new CalendarDayDrawObject());
        }
    }

    /**
     * Creates the Labels (Mon, Tue,...) or (KW, So, Mo, Di,...) for Header of Calendar
     */
    private void setDayLabels() {

        // Only Calendar.SUNDAY switches to the Sunday-first order; any other stored value gives
        // Monday first.
        firstDayOfWeek = SharedPreferenceHelper.getFirstDayOfWeek(context);

        for (int i = 0; i < NUMBER_OF_LABEL_PER_WEEK; i++) {
            CalendarDayDrawObject calendarLabel = new CalendarDayDrawObject();
            if (i == 0) {
                // 0. Position is always the calendar week
                calendarLabel.text = context.getString(R.string.abbreviation_calendar_week);
            } else if (firstDayOfWeek == Calendar.SUNDAY) {
                switch (i) {
                    case 1:
                        calendarLabel.text = context.getString(R.string.abbreviation_sunday);
                        calendarLabel.dayOfWeek = Calendar.SUNDAY;
                        break;
                    case 2:
                        calendarLabel.text = context.getString(R.string.abbreviation_monday);
                        calendarLabel.dayOfWeek = Calendar.MONDAY;
                        break;
                    case 3:
                        calendarLabel.text = context.getString(R.string.abbreviation_tuesday);
                        calendarLabel.dayOfWeek = Calendar.TUESDAY;
                        break;
                    case 4:
                        calendarLabel.text = context.getString(R.string.abbreviation_wednesday);
                        calendarLabel.dayOfWeek = Calendar.WEDNESDAY;
                        break;
                    case 5:
                        calendarLabel.text = context.getString(R.string.abbreviation_thursday);
                        calendarLabel.dayOfWeek = Calendar.THURSDAY;
                        break;
                    case 6:
                        calendarLabel.text = context.getString(R.string.abbreviation_friday);
                        calendarLabel.dayOfWeek = Calendar.FRIDAY;
                        break;
                    case 7:
                        calendarLabel.text = context.getString(R.string.abbreviation_saturday);
                        calendarLabel.dayOfWeek = Calendar.SATURDAY;
                        break;
                }
            } else {
                switch (i) {
                    case 1:
                        calendarLabel.text = context.getString(R.string.abbreviation_monday);
                        calendarLabel.dayOfWeek = Calendar.MONDAY;
                        break;
                    case 2:
                        calendarLabel.text = context.getString(R.string.abbreviation_tuesday);
                        calendarLabel.dayOfWeek = Calendar.TUESDAY;
                        break;
                    case 3:
                        calendarLabel.text = context.getString(R.string.abbreviation_wednesday);
                        calendarLabel.dayOfWeek = Calendar.WEDNESDAY;
                        break;
                    case 4:
                        calendarLabel.text = context.getString(R.string.abbreviation_thursday);
                        calendarLabel.dayOfWeek = Calendar.THURSDAY;
                        break;
                    case 5:
                        calendarLabel.text = context.getString(R.string.abbreviation_friday);
                        calendarLabel.dayOfWeek = Calendar.FRIDAY;
                        break;
                    case 6:
                        calendarLabel.text = context.getString(R.string.abbreviation_saturday);
                        calendarLabel.dayOfWeek = Calendar.SATURDAY;
                        break;
                    case 7:
                        calendarLabel.text = context.getString(R.string.abbreviation_sunday);
                        calendarLabel.dayOfWeek = Calendar.SUNDAY;
                        break;
                }
            }
            // Indexes 1 to 7 also carry dayOfWeek, which draw uses to color Saturday and Sunday
            // labels; index 0 has only text.
            dayLabels.add(i, calendarLabel);
        }
    }

    /**
     * Fills the day cells of the given month: visibility, holidays, vacations, today and the
     * current week, and starts loading the appointments.
     *
     * @param today
     * @param month
     * @param highlight
     */
    public void buildCalendar(Calendar today, Calendar month, boolean highlight) {

        // Highlighting swaps the two background colors: the highlighted month gets a white title
        // and day area with a light grey label band, any other month the reverse. draw also
        // switches the title to red.
        this.isHighlighted = highlight;
        if (this.isHighlighted) {
            backgroundMonthNameDaysPaint.setColor(Color.WHITE);
            backgroundDayLabelsPaint.setColor(context.getResources().getColor(R.color.light_grey));
        } else {
            backgroundMonthNameDaysPaint.setColor(context.getResources().getColor(R.color.light_grey));
            backgroundDayLabelsPaint.setColor(Color.WHITE);
        }

        // The preference is read again on every build, so toggling it takes effect with the next
        // build.
        setShowAppointments(SharedPreferenceHelper.isShowAppoinmentsActivated(context));

        // Both are copied, so the time zeroing below and the later setMinimalDaysInFirstWeek call
        // on today do not touch the caller's objects.
        this.today = (Calendar) today.clone();
        this.currentCalendar = (Calendar) month.clone();

        // Start time is always the first day of the month - but with "00:00:00:000" as times.
        if (currentCalendar.get(Calendar.DAY_OF_MONTH) != 1) {
            this.currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        // Set all time to 0
        this.currentCalendar.set(Calendar.MILLISECOND, 0);
        this.currentCalendar.set(Calendar.SECOND, 0);
        this.currentCalendar.set(Calendar.MINUTE, 0);
        this.currentCalendar.set(Calendar.HOUR_OF_DAY, 0);

        // Zeroing the time matters beyond the holiday query. The day loop starts from a copy of
        // currentCalendar and compares each day with holiday start times to the millisecond.
        this.currentCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // End time is always the current month last day with "23:59:59:999" as times
        Calendar endCal = (Calendar) this.currentCalendar.clone();
        // endCal is the inclusive end of the holiday query. For a 30-day month it becomes the 30th
        // at 23:59:59.999.
        endCal.set(Calendar.MILLISECOND, 999);
        endCal.set(Calendar.SECOND, 59);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.HOUR_OF_DAY, 23);

        //Last day of month is now:
        endCal.set(Calendar.DATE, endCal.getActualMaximum(Calendar.DATE));

        // The query covers exactly the shown month, so holidays falling in the hidden days of the
        // first or last row are never loaded.
        holidayList = HolidayHelper.getHolidaysAndVacationsForStarttimeAndEndtime(this.currentCalendar.getTimeInMillis(), endCal.getTimeInMillis());
        for (Holiday holiday : holidayList) {
            // The compareTo in the day loop compares these calendars' time values with the day
            // being filled.
            Calendar calendar = BaseApplication.getInstance().getNewCalendar();
            calendar.setTimeInMillis(holiday.getStartTime());
            holiday.setCalendar(calendar);
        }

        // Generate Title
        String calendarMonthNamed = BaseApplication.getInstance().getMonthName(this.currentCalendar);
        // The title is the month name, a space and the year. refreshBoundsElements measures this
        // text to center it.
        this.monthNameObject.text = calendarMonthNamed + " " + this.currentCalendar.get(Calendar.YEAR);

        // Fills the cells only. Positions are not recomputed here, so the caller has to run
        // setBounds or refreshBoundsElements before the next draw.
        buildCalendar();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the previous month's
        // appointments never add dots to the rebuilt cells.
        if (currentAppointmentsLoaderTask != null) {
            currentAppointmentsLoaderTask.cancel(true);
        }
        // The task reads currentCalendar in the background, which by now holds the month of this
        // build.
        currentAppointmentsLoaderTask = new AppointmentLoader().execute();
    }

    /**
     * Read by draw for the vacation fill and the dot condition. buildCalendar overwrites it from
     * the preference on every build.
     */
    public void setShowAppointments(boolean showAppoinments) {
        this.showAppointments = showAppoinments;
    }

    /**
     * Builds the view objects for the calendar. The calendar has the width of
     * 1 (label column) + 7 (days); each row holds one week.
     */
    private void buildCalendar() {
        // True only when today lies in the shown month and year; only then does the loop look for
        // a today cell.
        boolean calendarMonthDayIsToday = false;

        if ((today.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)) && (today.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR))) {
            calendarMonthDayIsToday = true;
        }
        // A fresh map per build, so day keys of the previous month never survive into this one.
        calendarDrawObjectForDayOfMonth = new SparseArray<>();

        Calendar startCal = (Calendar) currentCalendar.clone();
        // With one minimal day, the week containing the 1st is week 1 of the month, so
        // WEEK_OF_MONTH counts every row the month touches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startCal.setMinimalDaysInFirstWeek(1);
        }

        Calendar endCal = (Calendar) startCal.clone();
        // endCal counts weeks with Monday first, whatever the preference is. The hasToCombineDays
        // checks below redo the fit for the preferred first day.
        endCal.setFirstDayOfWeek(Calendar.MONDAY);
        // On a lenient Calendar, month + 1 in December rolls over to January of the next year.
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        // endCal becomes the last day of the shown month. Example at UTC+1 in January: 1 February
        // 00:00 minus 1 hour gives 31 January 23:00, and minus 1 second gives 22:59:59. At offset
        // 0 or below the result is 31 January 23:59:59. hasToCombineDays reads the month length
        // from endCal's DAY_OF_MONTH.
        int milliOffset = (endCal.get(Calendar.ZONE_OFFSET) + endCal.get(Calendar.DST_OFFSET));
        // Integer division drops partial hours, so a 5.5-hour offset gives 5. Math.max keeps
        // negative offsets at 0.
        int hourOffset = Math.max(0, milliOffset / 60000 / 60);
        endCal.set(Calendar.HOUR, endCal.get(Calendar.HOUR) - hourOffset);
        endCal.set(Calendar.SECOND, endCal.get(Calendar.SECOND) - 1);
        // Pins endCal to the shown month's year after the hour and second steps above.
        endCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            endCal.setMinimalDaysInFirstWeek(1);
        }
        if (endCal.get(Calendar.MONTH) == 6 && debugging) {
            Log.d("", "");
        }
        // countWeeks is the number of Monday-first rows the month touches. Example with minimal
        // days 1: a 31-day month whose 1st is a Saturday spans 1–2, 3–9, 10–16, 17–23, 24–30 and
        // 31, so countWeeks is 6.
        int countWeeks = endCal.get(Calendar.WEEK_OF_MONTH);
        if (debugging) Log.d("iii", "1.) WEEK OF MONTH/Month/Year : " + endCal.get(Calendar.WEEK_OF_MONTH) + "/" + endCal.get(Calendar.MONTH) + "/" + endCal.get(Calendar.YEAR));

        // At most 5 week rows are shown
        boolean combineFirstTwoWeekOfMonths = false;
        if (countWeeks == 5) {
            // nothing to adjust
        } else if (countWeeks < 5) {
            // Use a fifth row if the days of the month don't fit into the counted weeks
            if (hasToCombineDays(startCal, endCal, countWeeks * 7)) {
                // Example with Sunday as the first day of week: a 28-day February starting on a
                // Monday counts 4 Monday-first weeks. It starts at offset 1 of a Sunday-first row,
                // and 28 + 1 - 28 = 1 day would overflow, so a fifth row is used.
                countWeeks = 5;
            }
        } else {
            // Six or more rows have to fit into five. In the Saturday example above, with Monday
            // first, offset 5 plus 31 days minus 35 cells is 1, so the month is folded.
            if (hasToCombineDays(startCal, endCal, 35)) {

                // The grid starts at the first day of week 2, so week 1 never gets a row of its
                // own. Its days appear only as the upper numbers of combined cells. In the
                // Saturday example, with Monday-first weeks, the rows start at 3, 10, 17, 24 and
                // 31.
                startCal.set(Calendar.WEEK_OF_MONTH, 2);
                if (debugging) Log.d("iii", "2.) S E T  WEEK OF MONTH/Month/Year : " + startCal.get(Calendar.WEEK_OF_MONTH) + "/" + startCal.get(Calendar.MONTH) + "/" + startCal.get(Calendar.YEAR));

                // Start with the first day of the second week; the days of the last week
                // are shown combined with the days of the first week.
                if (firstDayOfWeek == Calendar.SUNDAY) {
                    startCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                } else {
                    startCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                }
                // Read in the day loop to decide which week-2 days are turned into combined cells.
                combineFirstTwoWeekOfMonths = true;
            }
            // The grid has only five rows, so the count is held at five here whether or not
            // folding was needed.
            countWeeks = 5;
        }

        // Check if CalendarDayDrawObject according week 5 should be hidden
        boolean findeHider = countWeeks < 5;

        // SET ALL CALENDAR DAYS (UNTIL SUNDAY) OF THE LAST ROW TO INVISIBLE
        for (int dayIndex = 1, length = 8; dayIndex < length; dayIndex++) {
            // Row index 4 is the fifth row. Its day cells are hidden when only four rows are used,
            // and made visible again after a previous four-row month. Its week-number cell is not
            // touched here.
            CalendarDayDrawObject objectDaysLast = getDay(4, dayIndex);
            if (findeHider) {
                objectDaysLast.visible = false;
            } else {
                objectDaysLast.visible = true;
            }
        }

        // ... now build calendar.
        for (int w = 0; w < countWeeks; w++) {

            // Week numbers come from a German calendar, so the labels follow its week numbering
            // no matter what the user's first day of week is.
            Calendar newStartCal = Calendar.getInstance(Locale.GERMANY);
            // GERMANY-locale calendars number weeks with Monday first and at least four days in
            // week 1, so this label can differ from startCal's own WEEK_OF_YEAR.
            newStartCal.setTime(startCal.getTime());
            int _calendarWeek = newStartCal.get(Calendar.WEEK_OF_YEAR);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startCal.setMinimalDaysInFirstWeek(1);
                // today gets the same minimal-days setting as startCal, so the week comparison
                // below uses matching week numbering. This changes only the field copy.
                today.setMinimalDaysInFirstWeek(1);
            }
            // Week of year of the row's first day. The inner loop fills days while startCal stays
            // in this week.
            int startCalBackup = startCal.get(Calendar.WEEK_OF_YEAR);
            boolean isTodayCurrentWeek = false;
            if (today.get(Calendar.WEEK_OF_YEAR) == startCalBackup && today.get(Calendar.WEEK_OF_MONTH) == startCal.get(Calendar.WEEK_OF_MONTH)) {
                isTodayCurrentWeek = true;
            }

            // SET THE CALENDAR DAYS (PREVIOUS AND NEXT MONTH) OF THE CALENDAR AS EMPTY/INVISIBLE DAYS
            if (w == 0 || w == countWeeks - 1) {

                // The first and last rows can start or end outside the month. Clearing them first
                // leaves the cells of neighbouring months blank and hidden, because the inner loop
                // fills in-month days only.
                for (int dayIndex = 1, length = 8; dayIndex < length; dayIndex++) {
                    CalendarDayDrawObject objectDays = getDay(w, dayIndex);
                    objectDays.text = "";
                    objectDays.isToday = false;
                    objectDays.type = CalendarDayDrawObject.CalendarDayDrawObjectType.DAY;
                    // Hidden cells keep isCurrentWeek, because draw also paints the current-week
                    // band on hidden cells, so the band spans the whole row.
                    objectDays.isCurrentWeek = isTodayCurrentWeek;
                    objectDays.visible = false;
                }
            }

            // SET THE CALENDAR WEEK LABELS
            String calendarWeekLabel = String.valueOf(_calendarWeek);
            // One-digit weeks are zero-padded, so week 5 becomes "05". onClick and setWeekActive
            // parse the text back with Integer.valueOf.
            if (calendarWeekLabel.length() < 2) {
                calendarWeekLabel = '0' + calendarWeekLabel;
            }
            CalendarDayDrawObject objectWeek = getWeekLabel(w);
            objectWeek.text = calendarWeekLabel;
            objectWeek.type = CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER;
            objectWeek.selected = false;
            objectWeek.isCurrentWeek = isTodayCurrentWeek;
            // This objectWeek is now visible
            objectWeek.visible = true;

            // ITERATE DAYS WITHIN A CALENDAR WEEK
            while (startCal.get(Calendar.WEEK_OF_YEAR) == startCalBackup && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH))

            {
                // The loop moves one day at a time until startCal leaves the row's week or the
                // month. The month check also ends the last row at the month's final day.
                boolean isSunday = startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

                // Column of the day; with Monday as first day of week Sunday is the last column
                int calendarDayOfWeek = 7;

                // With Sunday first, DAY_OF_WEEK 1 (Sunday) to 7 (Saturday) is the column itself.
                // Otherwise Monday (2) to Saturday (7) shift to columns 1 to 6, and Sunday keeps
                // the default 7.
                if (firstDayOfWeek == Calendar.SUNDAY) {
                    calendarDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
                } else {
                    if (!isSunday) {
                        calendarDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK) - 1;
                    }
                }

                CalendarDayDrawObject objectDay = null;
                if (calendarDayOfWeek > -1) {
                    objectDay = getDay(w, calendarDayOfWeek);
                }

                if (objectDay != null) {
                    // w 0-5   d 0-7

                    ArrayList<Holiday> clonedHolidayList = (ArrayList) holidayList.clone();
                    // The copy above is made for each day, so removals on it never shrink
                    // holidayList for the following days.
                    boolean hasAdditionalHolidays = false;
                    boolean isHoliday = false;
                    boolean hasVacation = false;

                    for (int index = 0; index < clonedHolidayList.size(); index++) {
                        // Calendar.compareTo compares time values, so an entry matches only when
                        // its start time equals this day's 00:00:00.000 to the millisecond.
                        if (startCal.compareTo(clonedHolidayList.get(index).getCalendar()) == 0) {
                            // The global flag is taken from the last matching entry, whatever its
                            // type.
                            hasAdditionalHolidays = clonedHolidayList.get(index).getIsGlobal();

                            // Type 4 is a vacation
                            if (clonedHolidayList.get(index).getType() == 4) {
                                // A vacation counts only for the user's stored state and only in
                                // year mode. Any other vacation entry marks neither a holiday nor
                                // a vacation.
                                if (clonedHolidayList.get(index).getState().equals(SharedPreferenceHelper.getState(context))) {
                                    if (yearMode) {
                                        hasVacation = true;
                                    }
                                }
                            } else {
                                isHoliday = true;
                            }

                            // Once a vacation has been found, later matches are no longer removed.
                            // The scan stops as soon as both a vacation and a holiday are known.
                            if (!hasVacation) {
                                // The next entry moves into this index, so it is looked at next.
                                clonedHolidayList.remove(index);
                                index--;
                            }
                            if (hasVacation && isHoliday) {
                                break;
                            }
                        }
                    }

                    // The holiday type decides the number color in draw: red for global, grey for
                    // local. null means the weekday colors apply.
                    if (isHoliday) {
                        if (hasAdditionalHolidays) {
                            objectDay.holidayType = CalendarDayDrawObject.HolidayType.GLOBAL_HOLIDAY;
                        } else {
                            objectDay.holidayType = CalendarDayDrawObject.HolidayType.LOCAL_HOLIDAY;
                        }
                    } else {
                        objectDay.holidayType = null;
                    }

                    objectDay.isVacation = hasVacation;
                    objectDay.isToday = false;
                    objectDay.selected = false;
                    objectDay.isCurrentWeek = isTodayCurrentWeek;
                    // Flags from the previous build are reset here. The dots are cleared before
                    // this build's loader adds its own.
                    objectDay.resetAppointmentDots();

                    // Used in draw() to colour Saturdays and Sundays
                    objectDay.dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);

                    int currentDay = startCal.get(Calendar.DAY_OF_MONTH);
                    // The key is the day of month. In a folded month, the week-1 date is added as
                    // a second key to the same cell below.
                    calendarDrawObjectForDayOfMonth.append(currentDay, objectDay);
                    objectDay.visible = true;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startCal.setMinimalDaysInFirstWeek(1);
                    }
                    if (debugging) Log.d("iii", "5.)WEEK OF MONTH/Month/Year : " + startCal.get(Calendar.WEEK_OF_MONTH) + "/" + startCal.get(Calendar.MONTH) + "/" + startCal.get(Calendar.YEAR));

                    // Folding applies to week-2 days above 7, which are exactly the weekdays that
                    // also occur in week 1 seven days earlier. In the Saturday example, 8 and 9
                    // fold with 1 and 2, while 3 to 7 have no week-1 counterpart and stay plain.
                    if (combineFirstTwoWeekOfMonths && (startCal.get(Calendar.WEEK_OF_MONTH) == 2) && (currentDay > 7)) {
                        // In case that the first week need two days, we have to set
                        // two days within the first week.
                        //
                        // 1. Create a new Calendar object and only change the week of month
                        Calendar cal = (Calendar) startCal.clone();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cal.setMinimalDaysInFirstWeek(1);
                        }
                        // Setting week of month 1 on a copy keeps the weekday and gives the same
                        // weekday one week earlier.
                        cal.set(Calendar.WEEK_OF_MONTH, 1);
                        if (debugging) Log.d("iii", "6.)S E T WEEK OF MONTH/Month/Year : " + cal.get(Calendar.WEEK_OF_MONTH) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.YEAR));


                        // Day of month of the same weekday in the first week
                        int currentDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

                        // Makes the earlier date reachable through getDay(int) too, so
                        // appointments on it land in this cell.
                        calendarDrawObjectForDayOfMonth.append(currentDayOfMonth, objectDay);

                        String currentDayOfMonthAsString = String.valueOf(currentDayOfMonth);
                        String currentDayAsString = String.valueOf(currentDay);
                        // The earlier date is the upper-left number (text) and the later date the
                        // lower-right one (extraText). onClick and setDayActive depend on text
                        // being the earlier date.
                        objectDay.text = currentDayOfMonthAsString;
                        objectDay.extraText = currentDayAsString;
                        objectDay.type = CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY;
                        if (calendarMonthDayIsToday) {
                            // The cell counts as today when today is either of its two dates.
                            boolean startCalDay = today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) &&
                                    today.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
                            boolean endCalDay = today.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR) &&
                                    today.get(Calendar.YEAR) == startCal.get(Calendar.YEAR);
                            if (startCalDay || endCalDay) {
                                objectDay.isToday = true;
                            } else {
                                objectDay.isToday = false;
                            }
                        }

                    } else {
                        objectDay.text = String.valueOf(currentDay);
                        objectDay.type = CalendarDayDrawObject.CalendarDayDrawObjectType.DAY;
                        if (calendarMonthDayIsToday) {
                            // Compares day of year and year, so a day with the same number in
                            // another year never matches.
                            if (today.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR) &&
                                    today.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
                                objectDay.isToday = true;
                            }
                        }
                    }
                }
                // Add one day to startCal for next step
                startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) + 1);
            }
        }
    }

    /**
     * Returns true when the month, started at its 1st's offset in a row of the preferred first
     * day, runs past daysAvailable cells. The month length comes from endCal's day of month, so
     * endCal must sit on the month's last day. Example with Monday first: a 30-day month starting
     * on a Sunday has offset 6, and 30 + 6 - 35 = 1 > 0.
     */
    private boolean hasToCombineDays(Calendar startCal, Calendar endCal, int daysAvailable) {
        int daysOfMonth = endCal.get(Calendar.DAY_OF_MONTH);
        int startDayOfHowWeek;

        if (firstDayOfWeek == Calendar.SUNDAY) {
            // Sunday-first offset: DAY_OF_WEEK minus 1, so Sunday gives 0 and Saturday gives 6.
            startDayOfHowWeek = startCal.get(Calendar.DAY_OF_WEEK) - 1;
        } else {
            // Monday-first offset: Sunday gives 6, and Monday (2) to Saturday (7) give 0 to 5.
            if (startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                startDayOfHowWeek = 6;
            else
                startDayOfHowWeek = startCal.get(Calendar.DAY_OF_WEEK) - 2;
        }

        int notAvaiableDays = daysOfMonth + startDayOfHowWeek - daysAvailable;
        return notAvaiableDays > 0;
    }

    /**
     * Returns the first day of the shown month.
     *
     * @return
     */
    public Calendar getCurrentCalendar() {
        // Returns the field itself, so changes by a caller reach onClick and any loader started
        // later.
        return this.currentCalendar;
    }

    /**
     * Both branches give index w * 8. w must be a row from 0 to 4.
     */
    public CalendarDayDrawObject getWeekLabel(int w) {
        if (w == 0) {
            return days.get(w);
        } else {
            return days.get(w * NUMBER_OF_LABEL_PER_WEEK);
        }
    }

    /**
     * Index w * 8 + d, where d 0 is the week cell and 1 to 7 are the days. Values outside these
     * ranges land on the wrong cell or fail in ArrayList.get.
     */
    public CalendarDayDrawObject getDay(int w, int d) {
        if (w == 0) {
            return days.get(d);
        } else {
            return days.get(w * NUMBER_OF_LABEL_PER_WEEK + d);
        }
    }

    /**
     * Turns an appointment key into a day of month through AppointmentsHelper, then looks it up
     * like getDay(int).
     */
    public CalendarDayDrawObject getDay(String appoinmentKey) {
        return getDay(AppointmentsHelper.getDayFromKey(appoinmentKey));
    }

    /**
     * Only the day number is used; month and year are not checked, so a Calendar from another
     * month selects the cell with the same day number.
     */
    public CalendarDayDrawObject getDay(Calendar cal) {
        return getDay(cal.get(Calendar.DATE));
    }

    public CalendarDayDrawObject getDay(int dayOfMonth) {
        // dayOfMonth is compared with the number of mapped days, which equals the month length
        // when every day has a cell. null comes back for days outside that range, for unmapped
        // days and for hidden cells.
        if (dayOfMonth > 0 && dayOfMonth <= calendarDrawObjectForDayOfMonth.size()) {
            CalendarDayDrawObject objectDay = calendarDrawObjectForDayOfMonth.get(dayOfMonth);
            if (objectDay != null && objectDay.visible) {
                return objectDay;
            }
        }
        return null;
    }

    /**
     * Sets the month width/height and positions all elements according their dates.
     */
    public void setBounds(float startX, float startY, float width, float height) {

        this.startX = startX;
        this.startY = startY;

        // Eight equal columns: the week number plus seven days.
        this.cellWidth = width / NUMBER_OF_LABEL_PER_WEEK;

        // Example with height 600: the title band is 84, calendarHeight 516 and cellHeight 86. The
        // label band takes height / 10 = 60, so the five rows use 430 of the 456 pixels below it.
        float monthNameHeight = height * 0.14f;
        float calendarHeight = height - monthNameHeight;
        this.cellHeight = calendarHeight / 6;

        // Background for month + year Name
        this.backgroundMonthNameBounds = new RectF(startX, startY, startX + width, startY + monthNameHeight);

        // Background for weekdays ( « KW Mo Di Mi Do Fr Sa So) »)
        this.backgroundDayLabelBounds = new RectF(backgroundMonthNameBounds.left, backgroundMonthNameBounds.bottom,
                backgroundMonthNameBounds.right, backgroundMonthNameBounds.bottom + (height / 10));
        // Background for days (beneath month name and month days
        this.backgroundDaysBounds = new RectF(startX, backgroundDayLabelBounds.bottom, backgroundDayLabelBounds.right, startY + height);

        // Positions depend on the cell texts, so this pass has to run again after every build.
        refreshBoundsElements();
    }

    /**
     * Turns the stored bounds into text baselines, cell rectangles, divider paths and dot
     * rectangles. It reads the band rectangles from setBounds and the title text from
     * buildCalendar, so both must have run before.
     */
    public void refreshBoundsElements() {

        // Set month name
        Rect bounds = new Rect();
        monthNamePaint.getTextBounds(this.monthNameObject.text, 0, this.monthNameObject.text.length(), bounds);
        // Centers the title horizontally, with equal space left and right of its measured width.
        final float startHeaderTextX = startX + (this.backgroundMonthNameBounds.width() - bounds.width()) / 2;
        // getTextBounds reports top as negative and bottom below the baseline, so height minus
        // bottom is the part above the baseline. Adding half the free space places the glyph box
        // in the middle of the band.
        final float startHeaderTextY = startY + (bounds.height() - bounds.bottom) + ((this.backgroundMonthNameBounds.height() - bounds.height()) / 2);
        this.monthNameObject.point = new PointF(startHeaderTextX, startHeaderTextY);
        // Tap area of the title, from the glyph tops to their descent. onClick tests against it,
        // and onPostExecute takes its presence as a sign that layout has run.
        this.monthNameObject.rect = new RectF(startHeaderTextX, startHeaderTextY - bounds.height() + bounds.bottom, startHeaderTextX + bounds.width(), startHeaderTextY + bounds.bottom);

        // Set width of a day as point for orientation to the x position
        Rect dayBounds = new Rect();  // Day: Number width and number height
        // "31" serves as the width of a two-digit day number, and one-digit numbers and labels are
        // aligned to its right edge. Example: a cellWidth of 50 with "31" 20 wide leaves a margin
        // of 15, so a 9-wide "7" starts at left + 26 and ends at left + 35, like "31".
        dayPaint.getTextBounds("31", 0, 2, dayBounds);

        // Calendar label for days
        for (int i = 0; i < dayLabels.size(); i++) {
            CalendarDayDrawObject obj = dayLabels.get(i);

            Rect rect = new Rect();
            dayLabelPaint.getTextBounds(obj.text, 0, obj.text.length(), rect);

            // Labels are right-aligned to the same edge as the day numbers below them, using the
            // "31" box of their column.
            float startTextX = startX + cellWidth * i + ((cellWidth - dayBounds.width()) / 2) + dayBounds.width() - rect.width();
            float startTextY;

            // The label baseline centers the measured label box in the label band.
            startTextY = backgroundMonthNameBounds.bottom + rect.height()
                    + ((backgroundDayLabelBounds.height() - rect.height()) / 2);

            // Text ist set
            obj.point = new PointF(startTextX, startTextY);
        }

        for (int i = 0; i < days.size(); i++) {
            CalendarDayDrawObject obj = days.get(i);
            // Row is i / 8 and column i % 8; for example, index 19 is row 2, column 3.
            int currentWeekOfMonthIndex = i / NUMBER_OF_LABEL_PER_WEEK;
            int dayOfWeekIndex = i - (currentWeekOfMonthIndex * NUMBER_OF_LABEL_PER_WEEK);

            float cellLeft = startX + dayOfWeekIndex * cellWidth;
            float cellTop = backgroundDayLabelBounds.bottom + currentWeekOfMonthIndex * cellHeight;
            // Every cell gets a rectangle, hidden or not, because draw paints the selection and
            // current-week backgrounds of hidden cells too.
            RectF rect = new RectF(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
            obj.rect = rect;

            if (obj.visible) {
                bounds = new Rect();
                dayPaint.getTextBounds(obj.text, 0, obj.text.length(), bounds);
                if (obj.type != CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {
                    float startTextX = rect.left;
                    float startTextY = rect.top;

                    // Two-digit numbers are centered, and single digits use the "31" alignment
                    // above.
                    if (obj.text.length() > 1) {
                        startTextX += (cellWidth - bounds.width()) / 2;
                    } else {
                        startTextX += ((cellWidth - dayBounds.width()) / 2) + dayBounds.width() - bounds.width();
                    }
                    // The baseline places the measured text box in the vertical middle of the
                    // cell.
                    startTextY += bounds.height() + ((cellHeight - bounds.height()) / 2);

                    // Text ist set
                    obj.point = new PointF(startTextX, startTextY);
                } else {
                    Rect combinedDayTextBounds1 = new Rect();
                    dayPaintCombinedDay.getTextBounds(obj.text, 0, obj.text.length(), combinedDayTextBounds1);
                    Rect combinedDayTextBounds2 = new Rect();
                    dayPaintCombinedDay.getTextBounds(obj.extraText, 0, obj.extraText.length(), combinedDayTextBounds2);

                    // Margins of the "31" box inside the cell. The upper number starts at the
                    // box's top-left and the lower number ends at its bottom-right.
                    float dayNumberMarginX = (cellWidth - dayBounds.width()) / 2;
                    float dayNumberMarginY = (cellHeight - dayBounds.height()) / 2;

                    float combinedDayTextStartX1 = rect.left + dayNumberMarginX;
                    float combinedDayTextStartY2 = rect.top + combinedDayTextBounds1.height() + dayNumberMarginY;

                    float combinedDayTextEndY2 = rect.top + cellHeight - dayNumberMarginY;
                    float combinedDayTextEndX2 = rect.left + cellWidth - combinedDayTextBounds2.width() - dayNumberMarginX;

                    // Points
                    obj.firstNumberPoint = new PointF(combinedDayTextStartX1, combinedDayTextStartY2);
                    obj.secondNumberPoint = new PointF(combinedDayTextEndX2, combinedDayTextEndY2);

                    // Divider Path
                    obj.dividerPath = new Path();
                    // The divider is a closed slanted bar: its top edge runs from the middle point
                    // to middle + padding, and its bottom edge sits one offset further left. With
                    // "31" 40 wide, offset 5 and padding 4 give a top edge from center + 5 to
                    // center + 9 and a bottom edge from center - 4 to center.
                    float combinedDayTextDividerPadding = dayBounds.width() / 10f;
                    float combinedDayTextDividerOffset = dayBounds.width() / 8f;
                    float combinedDayTextDividerMiddleX = (rect.left + (cellWidth / 2)) + combinedDayTextDividerOffset;
                    float combinedDayTextDividerEndY1 = rect.top + dayNumberMarginY;

                    obj.dividerPath.moveTo(combinedDayTextDividerMiddleX, combinedDayTextDividerEndY1);
                    obj.dividerPath.lineTo(combinedDayTextDividerMiddleX + combinedDayTextDividerPadding, combinedDayTextDividerEndY1);
                    obj.dividerPath.lineTo(combinedDayTextDividerMiddleX - combinedDayTextDividerOffset, (rect.top + cellHeight) - dayNumberMarginY);
                    obj.dividerPath.lineTo(combinedDayTextDividerMiddleX - combinedDayTextDividerOffset - combinedDayTextDividerPadding, (rect.top + cellHeight) - dayNumberMarginY);
                    obj.dividerPath.lineTo(combinedDayTextDividerMiddleX, combinedDayTextDividerEndY1);
                }

                if (obj.isToday) {
                    // There is only one drawable, so the last today cell laid out decides where it
                    // sits.
                    slideBackground.setBounds((int) rect.left, (int) rect.top, (int) (rect.left + cellWidth), (int) (rect.top + cellHeight));
                }

                // Places any dots the cell already has. Dots added later by the loader are placed
                // by its onPostExecute.
                setBoundsOfAppoinmentDots(obj);
            }
        }
    }

    /**
     * Dot rectangles are derived from the cell rect and the text anchors set in
     * refreshBoundsElements, so this runs only after the cell's text position is known.
     */
    private void setBoundsOfAppoinmentDots(CalendarDayDrawObject obj) {

        // ------------  APPOINTMENTS PAINT-STUFF
        if (obj.hasAppointments()) {
            if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER) return;

            List<CalendarDayDrawObject.AppoinmentDot> appoinmentDots = obj.getAppoinmentDots();
            int appoinmentDotCount = appoinmentDots.size();

            float appoinmentRectLeft = 0;
            float appoinmentRectTop = 0;

            Rect dayBounds = new Rect();  // Day: Number width and number height
            dayPaint.getTextBounds("31", 0, 2, dayBounds);

            if (this.yearMode) {

                // Year mode shows at most three dots in a row under the number, month mode at most
                // four in a column to its right. Dots beyond the limit get no rectangle here.
                if (appoinmentDotCount > 3) {
                    appoinmentDotCount = 3;
                }

                // n dots with one dot length between each span (2n - 1) * L. Three dots with L = 4
                // span 20 pixels, so the row starts 10 left of the cell center, with dots at
                // offsets 0, 8 and 16.
                appoinmentRectLeft = obj.rect.left + (obj.rect.width() / 2) - (((appoinmentDotCount * appoinmentDotLength) + ((appoinmentDotCount - 1) * appoinmentDotLength)) / 2);

            } else {

                if (appoinmentDotCount > 4) {
                    appoinmentDotCount = 4;
                }

                // The same span formula, applied vertically, centers the column on the cell's
                // middle.
                appoinmentRectTop = (obj.rect.top + obj.rect.height() / 2) - (((appoinmentDotCount * appoinmentDotLength) + ((appoinmentDotCount - 1) * appoinmentDotLength)) / 2);

                if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {

                    // x lies halfway between the right end of a "31"-wide box after the first
                    // number and the cell's right edge, minus half a dot.
                    appoinmentRectLeft = obj.firstNumberPoint.x + dayBounds.width() + (obj.rect.right - (obj.firstNumberPoint.x + dayBounds.width())) / 2 - appoinmentDotLength / 2;

                } else {
                    // For a one-digit day only half the "31" width is added after point.x;
                    // two-digit days use the full width.
                    if (obj.text.length() == 1) {
                        appoinmentRectLeft = (obj.point.x + dayBounds.width() / 2f) + ((obj.rect.right - (obj.point.x + dayBounds.width() / 2f)) / 2) - appoinmentDotLength / 2;
                    } else {
                        appoinmentRectLeft = (obj.point.x + dayBounds.width()) + ((obj.rect.right - (obj.point.x + dayBounds.width())) / 2) - appoinmentDotLength / 2;
                    }
                }
            }

            for (int i = 0; i < appoinmentDotCount; i++) {

                CalendarDayDrawObject.AppoinmentDot appoinmentDot = appoinmentDots.get(i);
                if (yearMode) {

                    // Dots are placed in a row below the day number
                    if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {
                        // The row sits midway between the lower number's baseline, or the plain
                        // baseline, and the cell bottom, centered on that line by half a dot.
                        appoinmentRectTop = (obj.secondNumberPoint.y + ((obj.rect.bottom - obj.secondNumberPoint.y) / 2)) - (appoinmentDotLength / 2);
                    } else {
                        appoinmentRectTop = (obj.point.y + ((obj.rect.bottom - obj.point.y) / 2)) - (appoinmentDotLength / 2);
                    }

                    // Neighbouring dots are 2 * L apart: one dot plus one gap.
                    appoinmentDot.rect = new RectF(appoinmentRectLeft + (i * appoinmentDotLength * 2), appoinmentRectTop, appoinmentRectLeft + appoinmentDotLength + (i * appoinmentDotLength * 2), appoinmentRectTop + appoinmentDotLength);

                } else {

                    // Dots are placed in a column right of the day number
                    float dotTop = appoinmentRectTop + (i * appoinmentDotLength * 2);

                    // In month mode every dot shares the same x, and the tops step down by 2 * L
                    // from the centered start.
                    appoinmentDot.rect = new RectF(appoinmentRectLeft, dotTop, appoinmentRectLeft + appoinmentDotLength, dotTop + appoinmentDotLength);
                }
            }
        }

        // ---------- APPOINTMENTS PAINT-STUFF END
    }

    /**
     * Draw all constants of the calendar and the day items within it the canvas.
     *
     * @param canvas
     */
    public void draw(Canvas canvas, boolean highlightDaysWithAppointments) {

        // Draw header Background (month and year)
        canvas.drawRect(backgroundMonthNameBounds, backgroundMonthNameDaysPaint);
        // Draw weekdays labels background
        canvas.drawRect(backgroundDayLabelBounds, backgroundDayLabelsPaint);
        // Draw weeks
        canvas.drawRect(backgroundDaysBounds, backgroundMonthNameDaysPaint);

        // Draw Month and year (je nach Hervorhebung)
        if (this.isHighlighted) {
            // Highlighted months draw their title in red; the backgrounds were already chosen in
            // buildCalendar.
            canvas.drawText(this.monthNameObject.text, this.monthNameObject.point.x, this.monthNameObject.point.y, monthNamePaintRed);
        } else {
            canvas.drawText(this.monthNameObject.text, this.monthNameObject.point.x, this.monthNameObject.point.y, monthNamePaint);
        }

        // First row (weekdays label)
        for (int i = 0; i < dayLabels.size(); i++) {
            CalendarDayDrawObject obj = dayLabels.get(i);

            if (i == 0) {
                // Column 0 is the week header and always uses middle grey.
                canvas.drawText(obj.text, obj.point.x, obj.point.y, dayLabelPaintMiddleGrey);
                continue;
            }
            // Day Label (Mon, Tue, Wed ...)
            if (obj.dayOfWeek == Calendar.SUNDAY) {
                // Red for SUNDAY
                canvas.drawText(obj.text, obj.point.x, obj.point.y, dayLabelPaintRed);
            } else if (obj.dayOfWeek == Calendar.SATURDAY) {
                // Grey/platinum for Saturday
                canvas.drawText(obj.text, obj.point.x, obj.point.y, dayLabelPaintSaturdayGrey);
            } else {
                canvas.drawText(obj.text, obj.point.x, obj.point.y, dayLabelPaint);
            }
        }

        // All days of month in calendar as little numbers
        for (CalendarDayDrawObject obj : days) {
            // Hidden cells still show the selection or the current-week band, so a selected or
            // current row looks continuous across days outside the month.
            if (!obj.visible) {
                if (obj.selected) {
                    canvas.drawRect(obj.rect, backgroundDaySelectedPaint);
                } else if (obj.isCurrentWeek) {
                    canvas.drawRect(obj.rect, backgroundDayCurrentWeek);
                }
                continue;
            }


            // In year mode with appointments shown, the vacation fill replaces the selection and
            // current-week backgrounds.
            if (yearMode && obj.isVacation && showAppointments) {
                canvas.drawRect(obj.rect, vacationPaint);
            } else {

                if (obj.selected) {
                    canvas.drawRect(obj.rect, backgroundDaySelectedPaint);
                } else if (obj.isCurrentWeek) {
                    canvas.drawRect(obj.rect, backgroundDayCurrentWeek);
                }
            }

            if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER) {
                // Left week number
                if (obj.selected) {
                    // Auch in der Grauen Cell soll der Text grau bleiben. Nicht anpassen!
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, weekNumberSelectedPaint);
                } else {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, weekNumberPaint);
                }

            } else if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {

                // Combined cells pick their paint by holiday type first and weekday second.
                // Selection does not change their color.
                Paint combinedDayPaint = dayPaintCombinedDay;

                if (obj.holidayType == CalendarDayDrawObject.HolidayType.GLOBAL_HOLIDAY) {
                    combinedDayPaint = dayPaintCombinedDayRed;
                } else if (obj.holidayType == CalendarDayDrawObject.HolidayType.LOCAL_HOLIDAY) {
                    combinedDayPaint = dayPaintCombinedDayDarkGrey;
                } else if (obj.dayOfWeek == Calendar.SUNDAY) {
                    combinedDayPaint = dayPaintCombinedDayRed;
                } else if (obj.dayOfWeek == Calendar.SATURDAY) {
                    combinedDayPaint = dayPaintCombinedDayDarkGrey;
                }

                // Combined_day 1/2
                canvas.drawText(obj.text, obj.firstNumberPoint.x, obj.firstNumberPoint.y, combinedDayPaint);

                // Combined_day 2/2
                canvas.drawText(obj.extraText, obj.secondNumberPoint.x, obj.secondNumberPoint.y, combinedDayPaint);

                // Divider
                canvas.drawPath(obj.dividerPath, combinedDayPaint);

            } else {
                // Inside bold numbers
                if (obj.holidayType == CalendarDayDrawObject.HolidayType.GLOBAL_HOLIDAY) {
                    // The order settles conflicts. A global holiday is red; a local holiday is
                    // grey unless it falls on a Sunday, which falls through to red. A selected day
                    // turns white only when no holiday or weekend color applies.
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaintRed);
                } else if (obj.holidayType == CalendarDayDrawObject.HolidayType.LOCAL_HOLIDAY && obj.dayOfWeek != Calendar.SUNDAY) {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaintSaturdayGrey);
                } else if (obj.dayOfWeek == Calendar.SUNDAY) {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaintRed);
                } else if (obj.dayOfWeek == Calendar.SATURDAY) {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaintSaturdayGrey);
                } else if (obj.selected) {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaintWhite);
                } else {
                    canvas.drawText(obj.text, obj.point.x, obj.point.y, dayPaint);
                }
            }

            // Appointment markers
            if (showAppointments && !highlightDaysWithAppointments || (!showAppointments && highlightDaysWithAppointments)) {
                // Dots appear when exactly one of showAppointments and
                // highlightDaysWithAppointments is true; with both true or both false none are
                // drawn.
                if (obj.hasAppointments() && obj.type != CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER) {

                    List<CalendarDayDrawObject.AppoinmentDot> appoinmentDots = obj.getAppoinmentDots();
                    for (CalendarDayDrawObject.AppoinmentDot appoinmentDot : appoinmentDots) {
                        // Dots without a rectangle, beyond the limit or not yet laid out, are
                        // skipped.
                        if (appoinmentDot.rect != null) {
                            canvas.drawRect(appoinmentDot.rect, appoinmentDot.paint);
                        }
                    }
                }
            }

            if (obj.isToday) {
                // Drawn last, so the today marker lies over the number and dots of today's cell.
                slideBackground.draw(canvas);
            }

        }
    }

    public void setClickListener(OnCalendarClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Tests the title first, then the cells in index order, so the first visible cell containing
     * the point handles the tap. Nothing happens without a listener.
     */
    public void onClick(float x, float y, boolean highlight) {
        if (clickListener == null) return;

        // The title rect comes from refreshBoundsElements, which must have run before taps arrive.
        if (monthNameObject.rect.contains(x, y)) {
            clickListener.onMonthClicked(currentCalendar);
        } else {
            for (int index = 0; index < days.size(); index++) {
                CalendarDayDrawObject obj = days.get(index);
                if (obj.visible && obj.rect.contains(x, y)) {
                    Calendar clonedCal = (Calendar) currentCalendar.clone();

                    // The label's week number is applied to a copy of the 1st of the month. The
                    // copy then steps back to its first day of week.
                    if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER) {
                        // OPEN CALENDAR WEEK  (horizontal)

                        // A first week shown in December belongs to the next year, a last week
                        // shown in January to the year before
                        int week = Integer.valueOf(obj.text);
                        // Example: a "01" label in a December month moves the copy of December 1st
                        // a year ahead before week 1 is set. Labels above 50 in January move it a
                        // year back.
                        if (week == 1 && clonedCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                            clonedCal.add(Calendar.YEAR, 1);
                        } else if (week > 50 && clonedCal.get(Calendar.MONTH) == Calendar.JANUARY) {
                            clonedCal.add(Calendar.YEAR, -1);
                        }
                        // Setting WEEK_OF_YEAR keeps the copy's weekday. The loop below then steps
                        // back by up to six days to the copy's own first day of week.
                        clonedCal.set(Calendar.WEEK_OF_YEAR, week);
                        // Go back to the first day of the week
                        while (clonedCal.get(Calendar.DAY_OF_WEEK) != clonedCal.getFirstDayOfWeek())
                            clonedCal.add(Calendar.DATE, -1);

                        clickListener.onCalenderWeekClicked(clonedCal);
                        if (highlight) {
                            // index / 8 is the tapped row.
                            setWeekActive(index / 8);
                        }
                    } else {
                        // OPEN SINGLE DAY INDIVIDUAL (vertical)

                        // Text as day of month
                        clonedCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(obj.text));
                        final Calendar additionalDay = (Calendar) clonedCal.clone();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            additionalDay.setMinimalDaysInFirstWeek(1);
                        }
                        // A copy one week later. For a combined cell, whose text is the earlier
                        // date, this is its lower date.
                        additionalDay.set(Calendar.WEEK_OF_MONTH, additionalDay.get(Calendar.WEEK_OF_MONTH) + 1);
                        if (debugging) Log.d("iii", "7.)S E T/GET WEEK OF MONTH/Month/Year : " + additionalDay.get(Calendar.WEEK_OF_MONTH) + "/" + additionalDay.get(Calendar.MONTH) + "/" + additionalDay.get(Calendar.YEAR));

                        // Only combined cells ask which date is meant. Plain cells report
                        // clonedCal directly.
                        if (obj.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {

                            // Let the user choose which of the two combined days to open
                            Locale currentLocale = BaseApplication.getLocale();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d. MMMM yyyy", currentLocale);
                            // Both dates are formatted as weekday, day, month name and year in the
                            // app's locale. Item 0 is the earlier date, matching which == 0 below.
                            CharSequence[] items = new CharSequence[]{simpleDateFormat.format(clonedCal.getTime()), simpleDateFormat.format(additionalDay.getTime())};
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                            final Calendar finalClonedCal = clonedCal;
                            final Calendar finalAdditionalDay = additionalDay;
                            alertDialogBuilder.setTitle(this.context.getResources().getString(R.string.combinedDayDialogTitle));
                            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        clickListener.onDayClicked(finalClonedCal);
                                    } else {
                                        clickListener.onDayClicked(finalAdditionalDay);
                                    }
                                }
                            });
                            // The dialog cannot be dismissed without choosing one of the two
                            // dates.
                            alertDialogBuilder.setCancelable(false);
                            // show returns at once, so the code after it runs before a choice is
                            // made.
                            alertDialogBuilder.show();
                        } else {

                            clickListener.onDayClicked(clonedCal);
                        }

                        if (highlight) {
                            setDayActive(index);
                        }
                    }
                    BaseApplication application = BaseApplication.getInstance();
                    // For a plain day this stores the tapped date, for a combined cell its earlier
                    // date, and for a week label the week's first day.
                    application.setDateForAddNewEvent(clonedCal);
                    return;
                }
            }
        }
    }

    // HORIZONTAL CLICK
    public void setWeekActive(Calendar day) {
        // WEEK_OF_YEAR follows the given Calendar's own week settings and is compared with each
        // row label's numeric value. When no row matches, the selection stays unchanged.
        final int weekOfYear = day.get(Calendar.WEEK_OF_YEAR);
        for (int i = 0; i < 5; i++) {
            CalendarDayDrawObject week = getWeekLabel(i);
            if (Integer.valueOf(week.text) == weekOfYear) {
                setWeekActive(i);
                return;
            }
        }
    }

    /**
     * Selects all cells of the given week row and deselects all others.
     *
     * @param weekNumber row index of the week
     */
    private void setWeekActive(int weekNumber) {
        // Example: row 2 selects indices 16 to 23, the week cell and its seven days; every other
        // cell is deselected.
        final int firstDayOfWeekIndexInCalendar = weekNumber * 8;
        final int lastDayOfWeekIndexInCalendar = firstDayOfWeekIndexInCalendar + 8 - 1; // week label plus 7 days

        for (int i = 0; i < days.size(); i++) {
            CalendarDayDrawObject obj = days.get(i);
            if (i >= firstDayOfWeekIndexInCalendar && i <= lastDayOfWeekIndexInCalendar) {
                obj.selected = true;
            } else {
                obj.selected = false;
            }
        }
    }

    // VERTICAL CLICK
    public void setDayActive(Calendar day) {
        // Matches on the day of month only; the month of the given Calendar is not checked.
        final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);

        // Iterate over the week rows
        for (int weekIndex = 0; weekIndex < 5; weekIndex++) {

            // Iterate over the cells of a row
            for (int dayIndex = 0; dayIndex < 8; dayIndex++) {

                CalendarDayDrawObject objectDay = getDay(weekIndex, dayIndex);

                // A cell matches on its text. A combined cell also matches on extraText, its later
                // date. The number is parsed only for visible non-week cells, whose text is always
                // a number. Every other cell, hidden ones included, is deselected.
                if (objectDay.visible && objectDay.type != CalendarDayDrawObject.CalendarDayDrawObjectType.WEEK_NUMBER
                        && Integer.valueOf(objectDay.text) == dayOfMonth) {
                    objectDay.selected = true;
                } else if (objectDay.visible && objectDay.type == CalendarDayDrawObject.CalendarDayDrawObjectType.COMBINED_DAY) {
                    objectDay.selected = Integer.valueOf(objectDay.extraText) == dayOfMonth;
                } else {
                    objectDay.selected = false;
                }
            }
        }
    }

    /**
     * Selects exactly the cell at dayIndex and deselects the other 39. Indexes outside 0 to 39
     * deselect everything.
     */
    private void setDayActive(int dayIndex) {
        for (int i = 0; i < days.size(); i++) {
            CalendarDayDrawObject obj = days.get(i);
            if (i == dayIndex) {
                obj.selected = true;
            } else {
                obj.selected = false;
            }
        }
    }

    /**
     * Called on the main thread once a loader has added and laid out the dots of its build.
     */
    public interface LoadAppointmentFinishedListener {
        void appoinmentsLoaded();
    }

    /**
     * Loads the month's appointments off the main thread. One dot per calendar is added to each
     * day cell and laid out on the main thread afterwards, where the cells are drawn and reset.
     */
    private class AppointmentLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Appointments keyed by a date string that getDay(String) turns into a cell. Written in
         * doInBackground and read in onPostExecute.
         */
        private MultiValueMap<String, Appointment> appointments;

        /**
         * Runs off the main thread and reads currentCalendar, which holds the month of the build
         * that started this task.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // Appointments of this month, keyed by day
            appointments = AppointmentsLoader.getInstance(CalendarMonth.this.context).getGoogleEventsForMonth(currentCalendar);

            return null;
        }

        /**
         * Adds one dot per calendar to each day that has appointments.
         *
         * @param appointments
         */
        private void addAppoinmentDotsToDay(MultiValueMap<String, Appointment> appointments) {
            // Keys whose day has no visible cell get a null cell and are skipped.
            for (String dateStringKey : appointments.keySet()) {
                CalendarDayDrawObject objectDay = getDay(dateStringKey);
                Collection<Appointment> dayAppointments = appointments.getCollection(dateStringKey);

                if (objectDay != null && dayAppointments != null) {
                    for (Appointment appointment : dayAppointments) {
                        CalendarPhone calendarPhone;
                        try {
                            // A greenDAO entity without a session throws DaoException when
                            // resolving a relation. The fallback attaches a new session from the
                            // DaoMaster and tries once more.
                            calendarPhone = appointment.getCalendarPhone();
                        } catch (DaoException e) {
                            appointment.__setDaoSession(BaseApplication.getInstance().getDaoMaster().newSession());
                            calendarPhone = appointment.getCalendarPhone();
                        }

                        if (calendarPhone != null) {
                            List<CalendarDayDrawObject.AppoinmentDot> appoinmentDots = objectDay.getAppoinmentDots();
                            // One dot per calendar per day: an appointment whose calendar already
                            // has a dot on that day adds nothing.
                            if (appoinmentDots.isEmpty() || !appointmentsDotsContainsCalendar(appoinmentDots, calendarPhone)) {
                                Paint paint = new Paint();
                                // Each dot gets its own Paint in the calendar's color, which draw
                                // uses as is.
                                paint.setColor(calendarPhone.getColor());
                                CalendarDayDrawObject.AppoinmentDot appoinmentDot = objectDay.new AppoinmentDot();
                                appoinmentDot.calendarId = calendarPhone.getId();
                                appoinmentDot.paint = paint;
                                objectDay.addAppoinmentDots(appoinmentDot);
                            }
                        }
                        // Checks cancellation after each appointment, so a cancelled task stops
                        // adding dots.
                        if (isCancelled()) return;
                    }
                }
            }
            if (isCancelled()) return;
        }

        /**
         * Calendars are matched by id, the value stored in calendarId when a dot is created.
         */
        private boolean appointmentsDotsContainsCalendar(List<CalendarDayDrawObject.AppoinmentDot> appoinmentDots, CalendarPhone calendarPhone) {
            for (CalendarDayDrawObject.AppoinmentDot appoinmentDot : appoinmentDots) {
                if (appoinmentDot.calendarId == calendarPhone.getId()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs on the main thread, like buildCalendar and draw, so dots are added and laid out
         * between frames.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty result adds no dots, but the listener is still notified.
            if (appointments.size() > 0) {
                addAppoinmentDotsToDay(appointments);
            }
            // A title rect shows that layout has run. Without one, the dots get their rectangles
            // in the next refreshBoundsElements.
            if (monthNameObject.rect != null) {
                for (CalendarDayDrawObject objectDay : days) {
                    if (objectDay.visible) {
                        CalendarMonth.this.setBoundsOfAppoinmentDots(objectDay);
                    }
                }
            }
            // Runs after the dot layout, so anything the listener triggers sees the placed dots.
            if (finishedListener != null) {
                finishedListener.appoinmentsLoaded();
            }

            // Marks that no loader is running, so the next build has nothing to cancel.
            currentAppointmentsLoaderTask = null;
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel has been requested.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Clears the reference here as well so that a cancelled task is not kept, unless a
            // newer task has taken its place.
            if (currentAppointmentsLoaderTask == this) {
                currentAppointmentsLoaderTask = null;
            }
        }
    }
}
