/*
 * Touches pass through to children until one pointer has moved at least the system touch slop
 * since its first move event; then onInterceptTouchEvent claims the gesture. From that point
 * onTouchEvent feeds every event to a GestureDetector whose callbacks land in this class. Flings
 * are reduced to their dominant axis and sent to onFling. Slower drags lock to one axis, sum the
 * scroll distance and call onWipe once the sum passes a twentieth of the screen. Both the
 * intercept path and the touch path clear the shared drag state on up or cancel, so each gesture
 * starts fresh.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import eu.lanvalin.android.BaseApplication;

/**
 * A FrameLayout that takes over single-finger drags from its children and reports them as fling or
 * wipe directions to OnLanvalinGestureListener.
 */
public class GestureInterpreter extends FrameLayout implements GestureDetector.OnGestureListener {

    public GestureInterpreter(Context context) {
        super(context);
        init();
    }

    public GestureInterpreter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GestureInterpreter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Platform minimum distance in pixels before a movement counts as a drag.
     */
    private int touchSlop;
    private GestureDetector gestureDetector;
    private boolean isFlingGesture = false;
    private boolean isDragging = false;
    /**
     * Boxed so that null can mean no move event has been seen yet in this gesture; it is set on
     * the first ACTION_MOVE, not on ACTION_DOWN.
     */
    private Float firstMoveX = null;
    private Float firstMoveY = null;
    private boolean containsYearViews;
    /**
     * Null until an onScroll call with unequal axis components, then fixed for the rest of the
     * gesture.
     */
    private DragDirection dragDirection;
    /**
     * Running sum along the locked axis, cleared when the direction reverses or while the other
     * axis is active.
     */
    private float currentHorizontalScrollDistance;
    private float currentVerticalScrollDistance;
    /**
     * A twentieth of the screen along each axis, e.g. 96 px for a screen 1920 px tall.
     */
    private int MINIMAL_VERTICAL_SCROLL_DISTANCE;
    private int MINIMAL_HORIZONTAL_SCROLL_DISTANCE;

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), this);
        Point screenSize = BaseApplication.getInstance().getScreenSize();
        MINIMAL_VERTICAL_SCROLL_DISTANCE = screenSize.y / 20;
        MINIMAL_HORIZONTAL_SCROLL_DISTANCE = screenSize.x / 20;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // With two or more pointers the gesture is never intercepted, so multi-finger input stays
        // with the children.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        // A visible ViewYear that reports isScaled keeps every touch for itself; this check runs
        // only when the listener was registered with containsYearViews.
        if (containsYearViews) {
            int childCount = getChildCount();
            for (int i = 0 ; i < childCount ; i++) {
                View childView = getChildAt(i);
                if (childView.getVisibility() == VISIBLE) {
                    if (childView instanceof ViewYear) {
                        ViewYear viewYearView = ((ViewYear) childView);
                        if (viewYearView.isScaled()) {
                            return false;
                        }
                    }
                }
            }
        }
        switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            currentHorizontalScrollDistance = 0;
            currentVerticalScrollDistance = 0;
            dragDirection = null;
            isFlingGesture = false;
            firstMoveX = null;
            firstMoveY = null;
            isDragging = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            if (isDragging) {
                return true;
            }
            // The first move only records the origin, so drag distance is measured from it rather
            // than from the down position.
            if (firstMoveX == null || firstMoveY == null) {
                firstMoveX = ev.getX();
                firstMoveY = ev.getY();
            }
            else {
                float dX = ev.getX() - firstMoveX;
                float dY = ev.getY() - firstMoveY;
                // With a slop of 24 px, a move of 24 px on either axis starts dragging. Returning
                // true from then on routes the rest of the gesture to onTouchEvent, and the
                // children receive ACTION_CANCEL.
                if (Math.abs(dX) >= touchSlop || Math.abs(dY) >= touchSlop) {
                    isDragging = true;
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first, and returning true keeps this view receiving the
        // rest of the gesture.
        gestureDetector.onTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            currentHorizontalScrollDistance = 0;
            currentVerticalScrollDistance = 0;
            dragDirection = null;
            isFlingGesture = false;
            firstMoveX = null;
            firstMoveY = null;
            isDragging = false;
        };
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (onLanvalinGestureListener != null) {
            FlingDirection flingDirection = null;
            // Ties go to the vertical axis, and zero or negative velocity counts as up or left;
            // velocityX -800 with velocityY 300 gives LEFT.
            boolean fromTopToBottom = Math.abs(velocityY) >= Math.abs(velocityX);
            if (fromTopToBottom) {
                if (velocityY <= 0) {
                    flingDirection = FlingDirection.TOP;
                }
                else {
                    flingDirection = FlingDirection.BOTTOM;
                }
            }
            else {
                if (velocityX <= 0) {
                    flingDirection = FlingDirection.LEFT;
                }
                else {
                    flingDirection = FlingDirection.RIGHT;
                }
            }
            isFlingGesture = true;
            onLanvalinGestureListener.onFling(flingDirection);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The event that locks the axis is not itself added to the sum; equal magnitudes leave the
        // axis unlocked and that event ignored.
        if (dragDirection == null) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                dragDirection = DragDirection.HORIZONTAL;
            }
            else if (Math.abs(distanceX) < Math.abs(distanceY)) {
                dragDirection = DragDirection.VERTICAL;
            }
        }
        else {
            // GestureDetector reports distance as previous minus current position, so positive
            // values mean the finger moved up or left.
            if (dragDirection.equals(DragDirection.HORIZONTAL)) {
                distanceY = 0;
            }
            else if (dragDirection.equals(DragDirection.VERTICAL)) {
                distanceX = 0;
            }
            if (dragDirection == DragDirection.VERTICAL) {
                currentHorizontalScrollDistance = 0;
                // On the vertical axis a step against the current sum resets the sum before
                // adding, so after a reversal counting restarts from that step.
                if (currentVerticalScrollDistance < 0 && distanceY > 0 || currentVerticalScrollDistance > 0 && distanceY < 0) {
                    currentVerticalScrollDistance = 0;
                }
                currentVerticalScrollDistance += distanceY;
                // Crossing the threshold does not reset the sum, so onWipe fires again on each
                // further scroll event while the sum stays past it.
                if (currentVerticalScrollDistance > MINIMAL_VERTICAL_SCROLL_DISTANCE) {
                    if (onLanvalinGestureListener != null) {
                        onLanvalinGestureListener.onWipe(FlingDirection.TOP);
                    }
                }
                else if (currentVerticalScrollDistance < -MINIMAL_VERTICAL_SCROLL_DISTANCE) {
                    if (onLanvalinGestureListener != null) {
                        onLanvalinGestureListener.onWipe(FlingDirection.BOTTOM);
                    }
                }
            }
            else if (dragDirection == DragDirection.HORIZONTAL) {
                currentVerticalScrollDistance = 0;
                // The horizontal axis adds before checking for reversal, so a reversing step
                // clears the sum entirely: 30 plus -10 gives 20, which then becomes 0.
                currentHorizontalScrollDistance += distanceX;
                if (currentHorizontalScrollDistance < 0 && distanceX > 0 || currentHorizontalScrollDistance > 0 && distanceX < 0) {
                    currentHorizontalScrollDistance = 0;
                }
                if (currentHorizontalScrollDistance > MINIMAL_HORIZONTAL_SCROLL_DISTANCE) {
                    if (onLanvalinGestureListener != null) {
                        onLanvalinGestureListener.onWipe(FlingDirection.LEFT);
                    }
                }
                else if (currentHorizontalScrollDistance < -MINIMAL_HORIZONTAL_SCROLL_DISTANCE) {
                    if (onLanvalinGestureListener != null) {
                        onLanvalinGestureListener.onWipe(FlingDirection.RIGHT);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Shared by the fling and wipe callbacks.
     */
    public enum FlingDirection {

        LEFT, RIGHT, TOP, BOTTOM

    };

    public enum DragDirection {
        HORIZONTAL, VERTICAL
    }

    public interface OnLanvalinGestureListener {
        public void onFling(FlingDirection direction);

        public void onWipe(FlingDirection direction);
    }

    private OnLanvalinGestureListener onLanvalinGestureListener;

    public OnLanvalinGestureListener getOnLanvalinGestureListener() {
        return onLanvalinGestureListener;
    }

    /**
     * The flag turns on the scaled ViewYear check during interception.
     */
    public void setOnLanvalinGestureListener(OnLanvalinGestureListener onLanvalinGestureListener, boolean containsYearViews) {
        this.onLanvalinGestureListener = onLanvalinGestureListener;
        this.containsYearViews = containsYearViews;
    }

}
