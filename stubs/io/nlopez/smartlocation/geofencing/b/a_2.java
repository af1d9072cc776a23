// Stand-in for SmartLocation: a geofence transition (a() = the zone, transitionType = 1 entered,
// 2 left).
package io.nlopez.smartlocation.geofencing.b;

public class a_2 {
    private final io.nlopez.smartlocation.geofencing.a.a_2 geofence;
    public final int transitionType;

    public a_2(io.nlopez.smartlocation.geofencing.a.a_2 geofence, int transitionType) {
        this.geofence = geofence;
        this.transitionType = transitionType;
    }

    public io.nlopez.smartlocation.geofencing.a.a_2 a() {
        return geofence;
    }
}
