package eu.lanvalin.android.classes;

import android.content.Context;
import android.graphics.Typeface;

import eu.lanvalin.android.BaseLogger;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces of Typeface (e.g. "MONOSPACE") with the app's font, so
 * that views asking for that default get the app's font.
 */
public final class FontsOverride {

	private FontsOverride() {
	}

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface newTypeface) {
		try {
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// The platform keeps its own default then.
			BaseLogger.e(e);
		}
	}
}
