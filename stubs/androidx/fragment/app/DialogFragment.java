/* Stand-in for androidx.fragment (served only as an AAR): the framework's android.app.DialogFragment. */
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.fragmentManager, tag);
    }
}
