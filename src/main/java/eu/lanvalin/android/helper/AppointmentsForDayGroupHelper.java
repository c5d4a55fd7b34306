/*
 * Lays out one day's appointments for display in columns. All-day appointments are set aside
 * first. Timed ones are clustered into groups whose combined time ranges overlap, and within each
 * group into sub-groups of appointments that start within 15 minutes of the sub-group's earliest
 * one. Measurement then gives each timed appointment a column index and column count, stored in a
 * map keyed by the appointment. The constructor does all the work in that order, and the getters
 * return the live internal collections.
 */
package eu.lanvalin.android.helper;

import eu.lanvalin.android.Appointment;
import eu.lanvalin.android.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AppointmentsForDayGroupHelper {


    /**
     * Used only by AppointmentSubGroup.isInside, to handle a sub-group whose first appointment
     * starts on a different day than the one being shown.
     */
    private Calendar clickedDay;

    private ArrayList<AppointmentGroup> appointmentsGrouped = new ArrayList<AppointmentGroup>();

    private ArrayList<Appointment> appointmentsAllDay = new ArrayList<Appointment>();
    /**
     * Keyed by the Appointment object itself, so lookups depend on Appointment's equals and
     * hashCode; all-day appointments never get an entry.
     */
    private HashMap<Appointment,MeasureValuesForAppointment> measureValuesByAppointment = new HashMap<Appointment, MeasureValuesForAppointment>();

    public AppointmentsForDayGroupHelper(ArrayList<Appointment> appointments,Calendar clickedDay) {
        this.clickedDay = clickedDay;
        groupAppointments(appointments);
        // Must run after grouping, because it walks appointmentsGrouped.
        setMeasureValuesForAppointsments();
    }

    /**
     * Each timed appointment joins the first group whose current range it collides with, or else
     * starts a new group. Groups are never merged later, so input order affects the result: an
     * appointment bridging two existing groups joins only the first.
     */
    private void groupAppointments(ArrayList<Appointment> appointments) {
        appointmentsGrouped = new ArrayList<AppointmentGroup>();
        for(Appointment appointment : appointments) {
            if(appointment.isAllDay()) {
                appointmentsAllDay.add(appointment);
            } else {
                if (appointmentsGrouped.size() == 0) {
                    addNewAppointmentGroupWithAppointment(appointment);
                } else {
                    boolean isInsideOneGroup = false;
                    for (AppointmentGroup appointmentGroup : appointmentsGrouped) {
                        if (appointmentGroup.isInside(appointment)) {
                            appointmentGroup.addAppointment(appointment);
                            isInsideOneGroup = true;
                            break;
                        }
                    }
                    if (!isInsideOneGroup) {
                        addNewAppointmentGroupWithAppointment(appointment);
                    }
                }
            }
        }
    }
    /**
     * columnIndex is the appointment's position in its sub-group, which is sorted by start time,
     * and numberOfColumns is the sub-group size. For example, a sub-group of three gives indices
     * 0, 1 and 2, each with 3 columns. The first appointment of every later sub-group (j > 0, i ==
     * 0) may have its column count replaced by checkIfAppointmentHasToReduceItsSize.
     */
    private void setMeasureValuesForAppointsments() {
        for(AppointmentGroup appointmentGroup : appointmentsGrouped) {
            ArrayList<AppointmentSubGroup> appointmentSubGroups = appointmentGroup.getAppointments();
            for(int j = 0;j < appointmentSubGroups.size();j++) {
                ArrayList<Appointment> appointmentSubGroupAppointments = appointmentSubGroups.get(j).getAppointments();
                for(int i = 0;i < appointmentSubGroupAppointments.size();i++) {
                    Appointment appointment = appointmentSubGroupAppointments.get(i);
                    MeasureValuesForAppointment appointmentMeasurement = new MeasureValuesForAppointment();
                    appointmentMeasurement.columnIndex = i;
                    appointmentMeasurement.numberOfColumns = appointmentSubGroupAppointments.size();
                    if(j > 0) {
                        AppointmentSubGroup previousSubGroup = appointmentSubGroups.get(j-1);
                        if(i > 0) {
                            if(previousSubGroup.getAppointments().size() > i) {
                                Appointment previousAppointment = previousSubGroup.getAppointments().get(i);
                            }
                        } else {
                            checkIfAppointmentHasToReduceItsSize(appointment,appointmentMeasurement);

                            Appointment previousAppointment = previousSubGroup.getAppointments().get(0);
                        }
                    }
                    measureValuesByAppointment.put(appointment,appointmentMeasurement);
                }
            }
        }
    }
    /**
     * Scans every sub-group of every group, its own included. For each appointment after the first
     * in a sub-group of two or more, a collision sets numberOfColumns to that sub-group's size,
     * and the last match wins. For example, a lone 10:00–11:00 appointment colliding with the
     * second item of a two-item sub-group running 10:30–11:30 gets 2 columns.
     */
    private void checkIfAppointmentHasToReduceItsSize(Appointment appointment,MeasureValuesForAppointment appointmentMeasurement) {
        for(AppointmentGroup appointmentGroup : appointmentsGrouped) {
            ArrayList<AppointmentSubGroup> appointmentSubGroups = appointmentGroup.getAppointments();
            for(int j = 0;j < appointmentSubGroups.size();j++) {
                ArrayList<Appointment> appointmentSubGroupAppointments = appointmentSubGroups.get(j).getAppointments();
                if(appointmentSubGroupAppointments.size() > 1) {
                    for (int i = 1; i < appointmentSubGroupAppointments.size(); i++) {
                        Appointment appointmentToCompareWith = appointmentSubGroupAppointments.get(i);
                        if(collidesWithOtherAppointment(appointment,appointmentToCompareWith.getStartTime(),appointmentToCompareWith.getEndTime())) {
                            appointmentMeasurement.numberOfColumns = appointmentSubGroupAppointments.size();
                        }
                    }

                }
            }
        }
    }
    /**
     * Collides when the appointment starts inside [start, end), or starts at or before start and
     * ends after it. Touching edges do not count: 9:00–10:00 against 10:00–11:00 fails both tests.
     */
    private boolean collidesWithOtherAppointment(Appointment appointment,long startTimeOfOtherAppointment,long endTimeOfOtherAppointment) {
        if(appointment.getStartTime() >= startTimeOfOtherAppointment && appointment.getStartTime() < endTimeOfOtherAppointment) {
            return true;
        } else if(appointment.getStartTime() <= startTimeOfOtherAppointment && appointment.getEndTime() > startTimeOfOtherAppointment) {
            return true;
        }
        return false;
    }
    private void addNewAppointmentGroupWithAppointment(Appointment appointment) {
        AppointmentGroup newAppointmentGroup = new AppointmentGroup();
        newAppointmentGroup.addAppointment(appointment);
        appointmentsGrouped.add(newAppointmentGroup);
    }
    public ArrayList<AppointmentGroup> getAppointmentsGrouped() {
        return appointmentsGrouped;
    }
    public abstract class AppointmentBaseGroup {
        /**
         * MAX_VALUE and 0 make the first added appointment set both bounds.
         */
        protected long earliestStartTime = Long.MAX_VALUE;
        protected long latestEndTime = 0;

        public abstract void addAppointment(Appointment appointment);

        public abstract boolean isInside(Appointment appointment);

        protected void setEarliestStartTime(long startTime) {
            if(startTime < earliestStartTime) {
                earliestStartTime = startTime;
            }
        }
        protected void setLatestEndTime(long endTime) {
            if(endTime > latestEndTime) {
                latestEndTime = endTime;
            }
        }
    }
    public class AppointmentGroup extends AppointmentBaseGroup {

        private ArrayList<AppointmentSubGroup> appointmentSubGroups = new ArrayList<AppointmentSubGroup>();

        public AppointmentGroup() {
            super();
        }
        /**
         * The appointment goes into the first sub-group whose isInside accepts it; otherwise it
         * opens a new sub-group.
         */
        @Override
        public void addAppointment(Appointment appointment) {
            for(int i = 0;i < appointmentSubGroups.size();i++) {
                AppointmentSubGroup appointmentSubGroup = appointmentSubGroups.get(i);
                boolean isInside = appointmentSubGroup.isInside(appointment);
                if(isInside) {
                    appointmentSubGroup.addAppointment(appointment);
                    setEarliestStartTime(appointment.getStartTime());
                    setLatestEndTime(appointment.getEndTime());
                    return;
                }
            }
            AppointmentSubGroup subGroup = new AppointmentSubGroup();
            subGroup.addAppointment(appointment);
            appointmentSubGroups.add(subGroup);
            // The group's range widens with every appointment, in a new sub-group or an existing one.
            setEarliestStartTime(appointment.getStartTime());
            setLatestEndTime(appointment.getEndTime());

        }

        public ArrayList<AppointmentSubGroup> getAppointments() {
            return this.appointmentSubGroups;
        }
        @Override
        public boolean isInside(Appointment appointment) {
           // Tested against the group's accumulated range, which grows as appointments join, so
           // later appointments can attach through earlier ones.
           return collidesWithOtherAppointment(appointment,this.earliestStartTime,this.latestEndTime);
        }

    }

    public class AppointmentSubGroup extends AppointmentBaseGroup {
        /**
         * Fifteen minutes in milliseconds, 900000.
         */
        private static final int MINUTES_OFFSET = 15 *60 * 1000; //15 minutes
        private ArrayList<Appointment> appointments = new ArrayList<Appointment>();

        public AppointmentSubGroup() {
            super();
        }

        @Override
        public void addAppointment(Appointment appointment) {
            boolean added = false;
            for(int i = 0; i < appointments.size();i++) {
                Appointment appointmentToInsert = appointment;
                Appointment appointmentToCompare = appointments.get(i);

                // Strict less-than keeps the list sorted by start time, and places equal start
                // times after the existing ones, so index 0 is always the earliest start.
                if(appointmentToInsert.getStartTime() < appointmentToCompare.getStartTime()) {
                    appointments.add(i,appointmentToInsert);
                    added = true;
                    break;
                }
            }
            if(!added) {
                appointments.add(appointment);
            }
            setEarliestStartTime(appointment.getStartTime());
            setLatestEndTime(appointment.getEndTime());
        }
        @Override
        public boolean isInside(Appointment appointment) {
            // An empty sub-group accepts nothing, which is why AppointmentGroup adds to a new
            // sub-group directly instead of asking isInside.
            if(appointments.size() > 0) {
                Appointment matchToOtherAppointment = appointments.get(0);
                Calendar startTimeMatchAppointment = BaseApplication.getInstance().getNewCalendar();
                startTimeMatchAppointment.setTimeInMillis(matchToOtherAppointment.getStartTime());
                Calendar startTimeNewAppointment = BaseApplication.getInstance().getNewCalendar();
                startTimeNewAppointment.setTimeInMillis(appointment.getStartTime());
                // Midnight of the shown day, on a clone so clickedDay itself is not changed.
                Calendar clickedDayCalendar = (Calendar) clickedDay.clone();
                clickedDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                clickedDayCalendar.set(Calendar.MINUTE, 0);
                clickedDayCalendar.set(Calendar.SECOND, 0);
                clickedDayCalendar.set(Calendar.MILLISECOND, 0);
                // When the sub-group's first appointment starts on another day of the year, the
                // new one matches if it starts at most 15 minutes after this midnight, earlier
                // starts included. Otherwise it must start within 15 minutes either side of the
                // first one: 9:00 against 9:10 matches, against 9:20 does not.
                if (startTimeMatchAppointment.get(Calendar.DAY_OF_YEAR) != clickedDayCalendar.get(Calendar.DAY_OF_YEAR)) {
                    if (appointment.getStartTime() - clickedDayCalendar.getTimeInMillis() <= MINUTES_OFFSET) {
                        return true;
                    }
                } else {
                    if (Math.abs(appointment.getStartTime() - matchToOtherAppointment.getStartTime()) <= MINUTES_OFFSET) {
                        return true;
                    }
                }
            }
            return false;

        }
        public ArrayList<Appointment> getAppointments() {
            return appointments;
        }


    }
    public class MeasureValuesForAppointment {

        /**
         * Filled per timed appointment by setMeasureValuesForAppointsments; marginIndex is left at
         * 0 there.
         */
        public int marginIndex = 0;
        public int columnIndex = 0;
        public int numberOfColumns = 0;
    }
    /**
     * Returns the internal map itself, so changes by the caller affect this helper.
     */
    public HashMap<Appointment,MeasureValuesForAppointment> getMeasureValuesByAppointment() {
        return measureValuesByAppointment;
    }
    public ArrayList<Appointment> getAppointmentsAllDay() {
        return appointmentsAllDay;
    }

}
