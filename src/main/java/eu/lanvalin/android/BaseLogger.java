/*
 * Static logging helpers that write any object's string form, null included, under one shared tag.
 */
package eu.lanvalin.android;

import android.util.Log;

public class BaseLogger {

    private static final String LOG_TAG = "Lanvalin";

    public static void i(Object obj){
        Log.i(LOG_TAG, "" + obj);
    }

    public static void e(Object obj){
        Log.e(LOG_TAG, "" + obj);
    }
}
