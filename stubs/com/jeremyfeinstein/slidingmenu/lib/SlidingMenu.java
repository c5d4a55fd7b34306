/*
 * Stand-in for the SlidingMenu library: a small working menu. Attached to an activity it holds the
 * activity's content and lays the menu over it from the left, leaving the behind offset of the
 * content in view; toggle shows or hides the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int behindOffset;
    private int mode;
    private boolean slidingEnabled;
    private float fadeDegree;
    private int shadowWidthRes;
    private int shadowDrawableRes;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setShadowWidthRes(int shadowWidthRes) {
        this.shadowWidthRes = shadowWidthRes;
    }

    public void setShadowDrawable(int shadowDrawableRes) {
        this.shadowDrawableRes = shadowDrawableRes;
    }

    /**
     * Moves the views of the activity's content into this menu and puts the menu in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The menu starts hidden above the content.
     */
    public void setMenu(View menu) {
        if (this.menu != null) {
            removeView(this.menu);
        }
        this.menu = menu;
        menu.setVisibility(View.GONE);
        addView(menu, menuLayoutParams());
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        if (menu != null) {
            menu.setLayoutParams(menuLayoutParams());
        }
    }

    private LayoutParams menuLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        return params;
    }

    private boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    public void toggle(boolean animate) {
        if (menu != null) {
            menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
            menu.bringToFront();
        }
    }
}
