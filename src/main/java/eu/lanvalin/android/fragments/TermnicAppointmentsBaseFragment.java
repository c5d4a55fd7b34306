/*
 * Abstract fragment base that keeps an optional indicator view and makes each subclass implement
 * reload().
 */
package eu.lanvalin.android.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class TermnicAppointmentsBaseFragment extends Fragment {
    private View indicator;
    public View getIndicator() {
		return indicator;
	}

	public void setIndicator(View indicator) {
		this.indicator = indicator;
	}

	public abstract void reload();

}
