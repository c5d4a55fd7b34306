/*
 * Declares one no-argument callback for implementers to react to newly loaded data.
 */
package eu.lanvalin.android.interfaces;

public interface NewDataLoaded {

    public void newDataLoaded();

}
