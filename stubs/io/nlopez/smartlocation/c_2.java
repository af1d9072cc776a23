// Stand-in for SmartLocation: the listener told each geofence entered or left.
package io.nlopez.smartlocation;

public interface c_2 {
    void a(io.nlopez.smartlocation.geofencing.b.a_2 transition);
}
