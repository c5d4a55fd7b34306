/* Stand-in for App Center: starts no service and sends nothing. */
package com.microsoft.appcenter;

import android.app.Application;

public class AppCenter {

    public static void start(Application application, String appSecret, Class<?>... services) {
    }
}
