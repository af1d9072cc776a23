/*
 * Wraps the transition object passed to the constructor and returns it unchanged from
 * getTransition.
 */
package com.lordedex.ui.event;

public class GeofenceEvent {

    private io.nlopez.smartlocation.geofencing.b.a_2 transition;

    public GeofenceEvent(io.nlopez.smartlocation.geofencing.b.a_2 transition) {
        this.transition = transition;
    }

    public io.nlopez.smartlocation.geofencing.b.a_2 getTransition() {
        return transition;
    }
}
