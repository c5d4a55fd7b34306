/*
 * Wraps ArrayAdapter so that both the closed spinner row and each drop-down row use
 * BaseApplication.TYPE_FACE_NORMAL; the casts require each row view to be a TextView.
 */
package eu.lanvalin.android.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;

/**
 * A string adapter for spinners whose rows use the app's normal font.
 */
public class TypefaceArrayAdapter extends ArrayAdapter<String> {

	public TypefaceArrayAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The typeface is set on every call, recycled views included, so no row falls back to the
		// default font.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setTypeface(BaseApplication.TYPE_FACE_NORMAL);
		return tv;
	}
}
