/* Stand-in for androidx.fragment (served only as an AAR): an Activity whose fragments are the framework's. */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
