/* Stand-in for androidx.fragment (served only as an AAR): the framework's android.app.Fragment. */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;

public class Fragment extends android.app.Fragment {

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return onGetLayoutInflater(savedInstanceState);
    }
}
