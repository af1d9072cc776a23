// Stand-in for Google Maps (play-services-maps): the map's UI settings (GoogleMap.c()). The code
// switches four map controls on or off through a/b/c/d(boolean); they are kept here by that letter.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * The flags are only stored and nothing reads them, so switching a control changes nothing on
     * this map, unlike the real settings.
     */
    private final boolean[] enabled = {true, true, true, true};

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }

    public void d(boolean on) {
        enabled[3] = on;
    }
}
