// Stand-in for Google Maps (play-services-maps): CameraPosition, where the map camera looks
// (a = target) and how close (b = zoom level).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }
}
