// Stand-in for Play services location: Geofence, here only its "never expires" duration.
package com.google.android.gms.location;

public interface Geofence {
    long NEVER_EXPIRE = -1L;
}
