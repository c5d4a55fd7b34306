/* Stand-in for androidx.core (served only as an AAR): hands on to the framework's MotionEvent. */
package androidx.core.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
