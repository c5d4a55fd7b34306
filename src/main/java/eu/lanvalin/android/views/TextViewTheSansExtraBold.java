/*
 * A TextView that, in every constructor, sets BaseApplication's extra-bold typeface and turns on
 * anti-aliased text paint.
 */
package eu.lanvalin.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.lanvalin.android.BaseApplication;

public class TextViewTheSansExtraBold extends TextView {

	private Context c;

	public TextViewTheSansExtraBold(Context context) {
		super(context);
		init(context);
	}

	public TextViewTheSansExtraBold(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TextViewTheSansExtraBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context ctx) {
		// In the layout editor preview both steps are skipped and the default typeface stays.
		if (!isInEditMode()) {
			c = ctx;
			setTypeface(BaseApplication.TYPE_FACE_EXTRA_BOLD);
			getPaint().setAntiAlias(true);
        }
	}

}
