// Stand-in for SmartLocation: the listener told each new location.
package io.nlopez.smartlocation;

import android.location.Location;

public interface d_2 {
    void a(Location location);
}
