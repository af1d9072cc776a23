// Stand-in for the Facebook Android SDK: AppLinkData (fetchDeferredAppLinkData and its CompletionHandler).
// No Facebook service here: it logs the request and reports that there is no deferred app link (null).
package com.facebook.b;

import android.content.Context;
import android.util.Log;

public final class a_2 {

    public interface a_3 {
        void a(a_2 appLinkData);
    }

    public static void a(Context context, a_3 completionHandler) {
        Log.i("AppLinkData", "fetchDeferredAppLinkData " + context.getPackageName() + ": none");
        // The handler runs at once on the calling thread, before a returns; the SDK fetches in the
        // background and calls it later.
        completionHandler.a(null);
    }
}
