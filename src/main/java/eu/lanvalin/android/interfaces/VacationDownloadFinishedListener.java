/*
 * Declares one no-argument callback, run with no payload when a vacation download ends.
 */
package eu.lanvalin.android.interfaces;

public interface VacationDownloadFinishedListener {

    void vacationDownloadFinished();

}
