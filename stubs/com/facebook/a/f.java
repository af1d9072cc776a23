// Stand-in for the Facebook Android SDK: AppEventsLogger (activateApp). No Facebook service here; it only logs.
package com.facebook.a;

import android.app.Application;
import android.util.Log;

public final class f {

    public static void a(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
