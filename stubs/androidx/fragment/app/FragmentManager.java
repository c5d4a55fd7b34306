/* Stand-in for androidx.fragment (served only as an AAR): hands on to the framework's FragmentManager. */
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class FragmentManager {

    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }
}
