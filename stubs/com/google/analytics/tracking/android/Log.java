/* Stand-in for Google Analytics' Log: logs nothing. */
package com.google.analytics.tracking.android;

public class Log {

    public static void e(String message) {
    }
}
