/*
 * Carries a map camera target position and zoom level, exposed read-only through getters.
 */
package com.lordedex.ui.event;

import com.google.android.gms.maps.model.LatLng;

public class CameraEvent {

    private LatLng position;
    private float zoom;

    public LatLng getPosition() {
        return position;
    }

    public float getZoom() {
        return zoom;
    }
}
