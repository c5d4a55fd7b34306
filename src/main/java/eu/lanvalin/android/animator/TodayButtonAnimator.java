/*
 * Shows and hides the today button with a 300 ms alpha fade; each call sets the final visibility
 * at once and plays the fade over it.
 */
package eu.lanvalin.android.animator;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades the today button in and out.
 */
public class TodayButtonAnimator {

    private static final long DURATION = 300;

    public void showTodayButton(View button) {
        fade(button, View.VISIBLE, 0f, 1f);
    }

    public void hideTodayButton(View button) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        fade(button, View.INVISIBLE, 1f, 0f);
    }

    private void fade(View button, int visibility, float from, float to) {
        // A null button, or one already in the target state, is left alone, so repeated calls do
        // not restart the fade.
        if (button == null || button.getVisibility() == visibility) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        button.setVisibility(visibility);
        button.startAnimation(animation);
    }
}
