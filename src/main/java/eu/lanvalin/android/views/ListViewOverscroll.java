/*
 * A ListView that allows vertical overscroll up to 100 dp and reports when an overscroll that
 * reached that limit settles back to rest, saying whether it came from the top or the bottom.
 * onOverScrolled records the direction the first time scrollY exactly equals the limit. The next
 * callback with scrollY at zero fires the matching listener method, at most once per 250 ms, and
 * then rearms. getItemHeightofListView is separate: it totals the measured heights of adapter
 * rows.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewOverscroll extends ListView {

    /**
     * In dp; init multiplies it by the screen density, so a density of 2.0 gives 200 px.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    private int maxYOverscrollDistance;
    private boolean disableOverScrollMode;

    public ListViewOverscroll(Context context) {
        super(context);
        init();
    }

    public ListViewOverscroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListViewOverscroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Forces overscroll on, so overScrollBy and onOverScrolled run even where the platform
        // default would suppress overscroll.
        setOverScrollMode(ListViewOverscroll.OVER_SCROLL_ALWAYS);

        final float density = getContext().getResources().getDisplayMetrics().density;

        maxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    /**
     * After this call, overScrollBy passes the caller's vertical limit through instead of the
     * dp-based one.
     */
    public void disableOverScrollMode() {
        disableOverScrollMode = true;
    }

    /**
     * True once an overscroll reached the full limit and its direction was recorded; cleared when
     * the list returns to zero.
     */
    private boolean firstOverScrolledCalled = false;
    private OverScrolledDirection overScrolledDirection;
    /**
     * Starts at construction time, so a return to zero within 250 ms of creation fires nothing.
     */
    private long lastTimeListenerCalled = System.currentTimeMillis();
    private static final long LAST_TIME_LISTENER_BOUNDARY = 250;
    
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Only an exact hit on the limit arms detection; negative scrollY is past the top and
        // positive is past the bottom, and an overscroll that stops short is never recorded.
        if (!firstOverScrolledCalled && scrollY == maxYOverscrollDistance || (!firstOverScrolledCalled && scrollY == -maxYOverscrollDistance)) {
            // Scroll top
            if (scrollY == -maxYOverscrollDistance) {
                overScrolledDirection = OverScrolledDirection.FROM_TOP;
            }
            // Scroll bottom
            else if (scrollY == maxYOverscrollDistance) {
                overScrolledDirection = OverScrolledDirection.FROM_BOTTOM;
            }
            firstOverScrolledCalled = true;
        }
        else if (scrollY == 0 && System.currentTimeMillis() - lastTimeListenerCalled > LAST_TIME_LISTENER_BOUNDARY) {
            // Stejny listener se nemuze volat dvakrat minimalne za jednotku casu
            if (overScrolledDirection == OverScrolledDirection.FROM_BOTTOM) {
                // Only the 250 ms window gates this branch: a zero scroll inside the window leaves
                // the recorded direction in place for a later one, and the timestamp moves only
                // when a listener actually runs.
                if (overScrolledFinishedListener != null) {
                    overScrolledFinishedListener.onOverScrolledTopFinishedBottom();
                    lastTimeListenerCalled = System.currentTimeMillis();
                }
            }
            else if (overScrolledDirection == OverScrolledDirection.FROM_TOP) {
                if (overScrolledFinishedListener != null) {
                    overScrolledFinishedListener.onOverScrolledTopFinishedTop();
                    lastTimeListenerCalled = System.currentTimeMillis();
                }
            }
            // This rearms detection for the next pull, which has to reach the limit again.
            firstOverScrolledCalled = false;
            overScrolledDirection = null;
        }
    }

    private enum OverScrolledDirection {
        FROM_TOP, FROM_BOTTOM
    }

    public void setOverScrolledFinishedListener(OnOverScrolledFinishedListener overScrolledFinishedListener) {
        this.overScrolledFinishedListener = overScrolledFinishedListener;
    }

    private OnOverScrolledFinishedListener overScrolledFinishedListener;

    public interface OnOverScrolledFinishedListener {
        public void onOverScrolledTopFinishedBottom();

        public void onOverScrolledTopFinishedTop();
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // With the mode disabled, the caller's values go through unchanged.
        if (disableOverScrollMode) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        // Otherwise the vertical overscroll limit is replaced by the dp-based one, which is also
        // the value onOverScrolled compares scrollY against.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxYOverscrollDistance, isTouchEvent);
    }
    
    /**
     * Sums the heights of the first count rows. Each row is created through the adapter with no
     * recycled view and measured without constraints, so it reports its natural height; a null
     * adapter gives 0.
     */
    public int getItemHeightofListView(int count){
        ListAdapter adapter = getAdapter();
        int totalItemsHeight = 0;
        if(adapter != null){
            for (int i = 0; i < count; i++) {
                final View item = getAdapter().getView(i, null, this);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }
        }
        return totalItemsHeight;
    }
}
