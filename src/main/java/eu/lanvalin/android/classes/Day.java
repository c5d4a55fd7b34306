/*
 * Groups private fields for one calendar day: date parts, time, texts, holiday and appointment
 * flags, and one appointment.
 */
package eu.lanvalin.android.classes;

import eu.lanvalin.android.Appointment;

public class Day {

	private int month;
	private int year;
	private int time;
	private int dayOfMonth;

	private String text;
	private String title;

	private boolean isHoliday;
	private boolean hasAppointment;

	private Appointment appointment;
}
