/* Stand-in for App Center crash reporting: reports nothing. */
package com.microsoft.appcenter.crashes;

public class Crashes {
}
