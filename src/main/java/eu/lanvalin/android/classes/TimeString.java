package eu.lanvalin.android.classes;

/**
 * A reminder time: the minutes before the event and the label shown for them.
 */
public class TimeString {

	private int time;
	private String title;

	public TimeString(int time, String title) {
		this.time = time;
		this.title = title;
	}

	public int getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}
}
