// Stand-in for Fabric (io.fabric.sdk.android.Fabric.with): no Fabric service here; it logs the kits it is given.
package io.a.a.a;

import android.content.Context;
import android.util.Log;

public final class c_2 {

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
