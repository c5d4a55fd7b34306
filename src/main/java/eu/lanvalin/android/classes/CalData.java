/*
 * Holds a calendar's name and id as strings; the constructor takes the name first.
 */
package eu.lanvalin.android.classes;

public class CalData {

	private String calID;
	private String calName;

	public CalData(String calName, String calID){
		this.calID = calID;
		this.calName = calName;
	}

	public String getCalID() {
		return calID;
	}

	public String getCalName() {
		return calName;
	}
}
