package eu.lanvalin.android.classes;

/**
 * conf change that trigger event
 */
public enum ConfChanged {
	LANGUAGE,
	FIRSTDAY,
	SHOW_APPOINTMENTS,
	HIDE_APPOINTMENTS,
    COUNTRY
}
