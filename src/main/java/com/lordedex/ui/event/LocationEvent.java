/*
 * Carries one map coordinate as a LatLng, set at construction and read back unchanged.
 */
package com.lordedex.ui.event;

import com.google.android.gms.maps.model.LatLng;

public class LocationEvent {
    private LatLng location;

    public LocationEvent(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }

}
