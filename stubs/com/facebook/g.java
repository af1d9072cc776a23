// Stand-in for the Facebook Android SDK: FacebookSdk (sdkInitialize). No Facebook service here; it only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class g {

    public static void a(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
